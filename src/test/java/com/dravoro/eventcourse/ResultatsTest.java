/*
 * Walks the results screens: events, then the races of an event, then either paged results or a
 * PDF file. It also covers bib and name search, the runner's detail with its share intent, and
 * failing feeds. ouvreCourse chains the three taps, and cherche types a query and waits for the
 * list's adapter object to change, since each successful search sets a new adapter on the same
 * ListView. The failure tests point a stored URL at INCOMPLET, or at a path the server lacks,
 * through PreferencesUtils. They then expect either fewer rows or an alert naming the exception.
 */
package com.dravoro.eventcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoro.eventcourse.resultat.DCResultatCoureurFragment;
import com.dravoro.eventcourse.resultat.DCResultatDetailCourseFragment;
import com.dravoro.eventcourse.resultat.DCResultatDetailPdfFragment;
import com.dravoro.eventcourse.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

/** Results: events, races, paged results, search, runner detail with share, PDF results. */
public class ResultatsTest extends Appli {

    /** Opens event position, then race position, and returns the results screen. */
    private static MainActivity ouvreCourse(int evenement, int course) throws InterruptedException {
        MainActivity activite = demarreConfigure();
        ouvreMenu(activite, 4);
        // The event and race arguments are row positions in the lists as shown, newest event
        // first.
        tape(liste(activite), evenement);
        tape(liste(activite), course);
        return activite;
    }

    private static void cherche(MainActivity activite, String texte) throws InterruptedException {
        // The cast requires the results fragment to be on screen, so cherche must follow
        // ouvreCourse or an equivalent tap chain.
        DCResultatDetailCourseFragment resultats = (DCResultatDetailCourseFragment) contenu(activite);
        ListView avant = resultats.getListView();
        Object ancien = avant.getAdapter();
        EditText recherche = resultats.getView().findViewById(R.id.search);
        entre(recherche, texte);
        // The wait ends only when a new adapter is set, so this helper only suits searches that
        // replace the list; the failing-search test waits on the loading indicator instead.
        attends(() -> avant.getAdapter() != ancien);
    }

    @Test
    public void evenementsPuisCoursesPuisResultatsPagines() throws Exception {
        MainActivity activite = demarreConfigure();
        ouvreMenu(activite, 4);
        ListView evenements = liste(activite);
        // one line an event, newest first
        assertEquals(3, evenements.getAdapter().getCount());
        assertEquals("Trail des Collines", texte(evenements, 0, R.id.titre));
        assertEquals("Course de la Baie", texte(evenements, 1, R.id.titre));
        assertEquals("Corrida de Noël", texte(evenements, 2, R.id.titre));
        assertEquals("(06-Nice)", texte(evenements, 1, R.id.texte));

        tape(evenements, 1);
        ListView courses = liste(activite);
        assertEquals(2, courses.getAdapter().getCount());
        assertEquals("10 km", texte(courses, 0, R.id.titre));
        assertEquals("Semi-marathon", texte(courses, 1, R.id.titre));

        tape(courses, 0);
        ListView resultats = liste(activite);
        assertEquals(100, resultats.getAdapter().getCount());
        // The first page holds 100 rows starting at rank 1.
        assertEquals("1", texte(resultats, 0, R.id.classement));

        DCResultatDetailCourseFragment page = (DCResultatDetailCourseFragment) contenu(activite);
        // The fragment's private nbResultat total is read by reflection; 130 results give a page
        // of 100 and a page of 30.
        attends(() -> (int) ReflectionHelpers.getField(page, "nbResultat") == 130);
        // no page before the first one
        Object premiere = resultats.getAdapter();
        page.getView().findViewById(R.id.buttonBack).performClick();
        pompe();
        // Back on the first page must not reload anything, so the very same adapter object is
        // still set.
        assertSame(premiere, resultats.getAdapter());

        page.getView().findViewById(R.id.buttonNext).performClick();
        attends(() -> resultats.getAdapter() != premiere);
        assertEquals(30, resultats.getAdapter().getCount());
        // The second page holds 130 - 100 = 30 rows, starting at rank 101.
        assertEquals("101", texte(resultats, 0, R.id.classement));

        // no page after the last one
        Object seconde = resultats.getAdapter();
        page.getView().findViewById(R.id.buttonNext).performClick();
        pompe();
        // Next on the last page leaves the adapter object untouched.
        assertSame(seconde, resultats.getAdapter());

        page.getView().findViewById(R.id.buttonBack).performClick();
        attends(() -> resultats.getAdapter() != seconde);
        assertEquals(100, resultats.getAdapter().getCount());
    }

    @Test
    public void rechercheParDossardPuisCoureurEtPartage() throws Exception {
        MainActivity activite = ouvreCourse(1, 0);
        liste(activite);
        // 1210 is matched as a bib number and gives a single row, ranked 10.
        cherche(activite, "1210");
        ListView resultats = ((ListFragment) contenu(activite)).getListView();
        assertEquals(1, resultats.getAdapter().getCount());
        assertEquals("10", texte(resultats, 0, R.id.classement));

        tape(resultats, 0);
        assertTrue(contenu(activite) instanceof DCResultatCoureurFragment);
        TextView rang = contenu(activite).getView().findViewById(R.id.classcategorie);
        // The detail shows the category rank out of the race's 130 runners, in upper case.
        assertTrue(rang.getText().toString().startsWith("10 SUR 130 DANS LA CATEGORIE "));
        TextView dossard = contenu(activite).getView().findViewById(R.id.classindivisuel);
        assertTrue(dossard.getText().toString().startsWith("DOSSARD 1210\t TEMPS "));
        assertTrue(((TextView) contenu(activite).getView().findViewById(R.id.libre1)).getText().toString().startsWith("Club "));

        // Share is fired through the options menu with a RoboMenuItem carrying the action_share
        // id.
        activite.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_share));
        Intent choix = activiteDemarree(activite);
        assertEquals(Intent.ACTION_CHOOSER, choix.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT, and the shared text is taken from
        // that inner intent.
        String texte = ((Intent) choix.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The share text combines the rank, 10, with the race name, 10 km.
        assertTrue(texte, texte.startsWith("J'ai terminé 10 sur la course 10 km avec un temps de "));
    }

    @Test
    public void rechercheParNomAvecEspaceEtRechercheSansResultat() throws Exception {
        MainActivity activite = ouvreCourse(1, 0);
        liste(activite);
        cherche(activite, "le roux");
        ListView resultats = ((ListFragment) contenu(activite)).getListView();
        assertTrue(resultats.getAdapter().getCount() >= 1);
        // Both words of "le roux" reach the search, so the first row is that runner.
        assertEquals("LE ROUX Anne", texte(resultats, 0, R.id.name));

        cherche(activite, "Personne");
        // With no match the list is simply emptied; the registrants search shows a dialog in that
        // case instead.
        assertEquals(0, resultats.getAdapter().getCount());
    }

    @Test
    public void uneLigneIncompleteNEmpechePasLesAutres() throws Exception {
        MainActivity activite = demarreConfigure();
        // The same menu lists 3 events from the normal feed; here one line is incomplete, so 2
        // rows remain.
        PreferencesUtils.setString(activite, R.string.RESULTATLURL, INCOMPLET + "resultats/courses.json");
        ouvreMenu(activite, 4);
        assertEquals(2, liste(activite).getAdapter().getCount());
        // The failing line also raises an alert naming JSONException, while the other rows stay
        // listed.
        attends(() -> "JSONException".equals(alerte()));
    }

    @Test
    public void uneRechercheEnEchecGardeLaListeAfficheeEtLeDit() throws Exception {
        MainActivity activite = ouvreCourse(1, 0);
        ListView resultats = liste(activite);
        Object page = resultats.getAdapter();
        // the answer stops at a rank that is no number: the list shown stays, a tap gives its runner
        PreferencesUtils.setString(activite, R.string.SEARCHRESULTATBYNOM, INCOMPLET + "resultats/nom?NUM_COURSE=");
        entre(contenu(activite).getView().findViewById(R.id.search), "martin");
        attends(() -> !chargementAffiche());
        // After the failed search the same adapter is still set, so the earlier page stays on
        // show.
        assertSame(page, resultats.getAdapter());
        tape(resultats, 0);
        TextView dossard = contenu(activite).getView().findViewById(R.id.classindivisuel);
        // Row 0 of the kept page still opens a runner, bib 1201.
        assertTrue(dossard.getText().toString().startsWith("DOSSARD 1201\t"));

        activite.onBackPressed();
        liste(activite);
        // Back on the results, the URL is pointed at a path the server does not have, and the
        // alert must name ClientProtocolException.
        PreferencesUtils.setString(activite, R.string.SEARCHRESULTATBYNOM, "http://127.0.0.1:8089/absent?NUM_COURSE=");
        entre(contenu(activite).getView().findViewById(R.id.search), "martin");
        attends(() -> "ClientProtocolException".equals(alerte()));
    }

    @Test
    public void courseAvecFichierOuvreLeFichier() throws Exception {
        MainActivity activite = ouvreCourse(0, 0);
        assertTrue(contenu(activite) instanceof DCResultatDetailPdfFragment);
        WebView vue = contenu(activite).getView().findViewById(R.id.webview);
        // Race 0 of event 0 has a file instead of results, and the file's address is passed
        // URL-encoded as the url parameter of the loaded page.
        assertTrue(shadowOf(vue).getLastLoadedUrl().endsWith("url=http%3A%2F%2F127.0.0.1%3A8089%2Fresultats%2Fmarche.pdf"));
    }
}
