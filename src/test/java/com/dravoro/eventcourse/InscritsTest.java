/*
 * Checks the registrants screens. The drawer entry opens a two-row list: row 0 loads the
 * registration page in an HTML view, and row 1 opens a race list sorted newest first. Picking a
 * race opens a search field. Each search must replace the list's adapter with name matches sorted
 * A to Z, send a name containing a space intact, and show the Aucun dialog when nothing matches.
 */
package com.dravoro.eventcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dravoro.eventcourse.MenuHTML.DCHTMLView;
import com.dravoro.eventcourse.inscrit.DCPlusDetailVerifRechercheFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Registrants: registration page, races newest first, registrants searched by name. */
public class InscritsTest extends Appli {

    @Test
    public void inscrireOuvreLaPageDInscription() throws Exception {
        MainActivity activite = demarreConfigure();
        ouvreMenu(activite, 5);
        ListView lignes = liste(activite);
        // Row 0 leads to the registration page and row 1 to the race list used by the next test.
        assertEquals(2, lignes.getAdapter().getCount());
        tape(lignes, 0);
        assertTrue(contenu(activite) instanceof DCHTMLView);
        WebView page = contenu(activite).getView().findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:8089/inscription.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void coursesPuisRechercheDesInscritsParNom() throws Exception {
        MainActivity activite = demarreConfigure();
        ouvreMenu(activite, 5);
        tape(liste(activite), 1);
        ListView courses = liste(activite);
        assertEquals(3, courses.getAdapter().getCount());
        // newest first
        assertEquals("Trail 20 km", texte(courses, 0, R.id.titre));
        // The date is shown with a two-digit year, and the place goes in the texte view between
        // brackets.
        assertEquals("07/06/27", texte(courses, 0, R.id.date));
        assertEquals("(06-Grasse)", texte(courses, 0, R.id.texte));

        tape(courses, 1);
        assertTrue(contenu(activite) instanceof DCPlusDetailVerifRechercheFragment);
        EditText recherche = contenu(activite).getView().findViewById(R.id.search);
        entre(recherche, "ma");
        ListView inscrits = liste(activite);
        // More than one match is needed for the order check inside the loop to mean anything.
        assertTrue(inscrits.getAdapter().getCount() > 1);
        for (int i = 0; i < inscrits.getAdapter().getCount(); i++) {
            // Names are compared in upper case, so the lower-case input "ma" must match
            // case-insensitively.
            assertTrue(texte(inscrits, i, R.id.nom).toUpperCase().contains("MA"));
            if (i > 0) {
                // Each name is compared with the one before it; compareTo <= 0 allows equal names
                // and requires ascending order.
                assertTrue(texte(inscrits, i - 1, R.id.nom).compareTo(texte(inscrits, i, R.id.nom)) <= 0);
            }
        }
        // a typed name with a space reaches the server whole
        Object avant = inscrits.getAdapter();
        entre(recherche, "le roux");
        // The wait ends only when a new adapter object is set, so the count below belongs to the
        // new search.
        attends(() -> inscrits.getAdapter() != avant);
        assertEquals(1, inscrits.getAdapter().getCount());
        // Exactly one row, whose name begins with LE ROUX and a space, so both words of the input
        // were used together.
        assertTrue(texte(inscrits, 0, R.id.nom).startsWith("LE ROUX "));

        entre(recherche, "Personne");
        // nobody found: the "Aucun" message
        attends(() -> activite.getString(R.string.Aucun).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }
}
