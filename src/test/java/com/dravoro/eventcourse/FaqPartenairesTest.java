package com.dravoro.eventcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.ListView;

import com.dravoro.eventcourse.FAQ.DCPlusDetailFaqReponseFragment;

import org.junit.Test;

/** The partners page and the FAQ, read from their XML feeds. */
public class FaqPartenairesTest extends Appli {

    @Test
    public void faqListeLesQuestionsEtMontreLaReponseAvecSonLien() throws Exception {
        MainActivity activite = demarreConfigure();
        ouvreMenu(activite, 2);
        tape(liste(activite), 2);
        ListView questions = liste(activite);
        assertEquals(3, questions.getAdapter().getCount());
        // Accented text must arrive unchanged in the row's question view.
        assertEquals("Où retirer mon dossard ?", texte(questions, 0, R.id.question));
        // the parser hands the text around an entity in pieces
        assertEquals("Y a-t-il des vestiaires & des douches ?", texte(questions, 2, R.id.question));

        tape(questions, 0);
        assertTrue(contenu(activite) instanceof DCPlusDetailFaqReponseFragment);
        WebView reponse = contenu(activite).getView().findViewById(R.id.webview);
        String page = pageChargee(reponse);
        // The page is passed as the assertion message, so a failure prints the HTML that was
        // actually rendered.
        assertTrue(page, page.contains("Où retirer mon dossard ?"));
        // the answer's pieces joined, the link rebuilt from its href
        assertTrue(page, page.contains("Au village de la course, la veille du départ. <br/>"
                + "<a href=\"http://127.0.0.1:8089/pages/acces.html\">Cliquez ici</a>"));
    }

    @Test
    public void partenairesGroupesSousLeursTitres() throws Exception {
        MainActivity activite = demarreConfigure();
        ouvreMenu(activite, 3);
        WebView vue = contenu(activite).getView().findViewById(R.id.webview);
        // The partners HTML reaches the WebView later, so the test waits until pageChargee returns
        // something before reading it.
        attends(() -> pageChargee(vue) != null);
        String page = pageChargee(vue);
        int officiels = page.indexOf("Partenaires officiels");
        // The ampersand is looked for escaped as &amp; here because this is raw HTML, whereas the
        // FAQ question was read as TextView text.
        int fournisseurs = page.indexOf("Fournisseurs &amp; soutiens");
        assertTrue(officiels >= 0 && fournisseurs > officiels);
        // partenaire2.png must fall between the two titles, so it is in the first group;
        // partenaire3.png must come after the second title.
        assertTrue(page.indexOf("partenaire2.png") > officiels && page.indexOf("partenaire2.png") < fournisseurs);
        assertTrue(page.indexOf("partenaire3.png") > fournisseurs);
        assertTrue(page.contains("<a href='http://127.0.0.1:8089/pages/histoire.html'>"));
        // split gives one more piece than there are matches, so length - 1 counts the Style1
        // paragraphs, which must number exactly 2.
        assertEquals(2, page.split("<p class='Style1'>").length - 1);
    }
}
