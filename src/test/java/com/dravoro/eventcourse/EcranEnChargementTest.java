/*
 * Checks that a screen whose download is still running can be left, or pushed aside and brought
 * back, and still end up sound. misDeCotePuisRevenu runs a navigation step, covers the new screen
 * with an empty Fragment on the back stack, pops it off again, and then waits until
 * chargementAffiche is false. clic packs a row tap into a Runnable so that step can be handed over
 * before it runs. The first test checks that each returning screen holds its full list. The second
 * checks that leaving a loading screen leaves no loading dialog open.
 */
package com.dravoro.eventcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;

/** Screens left while their download runs. */
public class EcranEnChargementTest extends Appli {

    /** Opens a screen and, before its download ends, puts it on the back stack; then comes back to it. */
    private static void misDeCotePuisRevenu(MainActivity activite, Runnable ouvre) throws InterruptedException {
        // The step runs first, so the screen's download is already under way when the screen is
        // covered.
        ouvre.run();
        FragmentManager pile = activite.getSupportFragmentManager();
        // addToBackStack is what lets popBackStackImmediate bring the covered screen back; the
        // empty Fragment only holds R.id.flContent in the meantime.
        pile.beginTransaction().addToBackStack(null).replace(R.id.flContent, new Fragment()).commit();
        // commit only schedules the transaction, and executePendingTransactions applies it now, so
        // the pop below finds the entry on the stack.
        pile.executePendingTransactions();
        pile.popBackStackImmediate();
        // Callers read the list straight after this returns, so the wait must end only once the
        // loading indicator is gone.
        attends(() -> !chargementAffiche());
    }

    private static Runnable clic(AdapterView<?> liste, int position) {
        // The row view is built from the adapter with no view to recycle, so the click works
        // whether or not the row is laid out; 0 is passed as the row id.
        return () -> liste.performItemClick(liste.getAdapter().getView(position, null, liste), position, 0);
    }

    @Test
    public void unEcranRevenuDeLaPileMontreSesDonnees() throws Exception {
        MainActivity activite = demarreConfigure();
        ouvreMenu(activite, 2);
        // Drawer entry 2, then row 2 of its list; the restored list must still hold its 3 rows.
        misDeCotePuisRevenu(activite, clic(liste(activite), 2));
        assertEquals(3, liste(activite).getAdapter().getCount());

        ouvreMenu(activite, 2);
        misDeCotePuisRevenu(activite, clic(liste(activite), 5));
        ListView evenements = liste(activite);
        assertEquals(3, evenements.getAdapter().getCount());
        misDeCotePuisRevenu(activite, clic(evenements, 1));
        // The photo screen counts as loaded once its grid has an adapter; no row count is checked.
        attends(() -> ((GridView) contenu(activite).getView().findViewById(R.id.gridPhoto)).getAdapter() != null);

        ouvreMenu(activite, 5);
        misDeCotePuisRevenu(activite, clic(liste(activite), 1));
        assertEquals(3, liste(activite).getAdapter().getCount());

        NavigationView menu = activite.findViewById(R.id.nav_view);
        // The menu item is fired by its id, 4, straight through performIdentifierAction instead of
        // through ouvreMenu.
        misDeCotePuisRevenu(activite, () -> menu.getMenu().performIdentifierAction(4, 0));
        ListView resultats = liste(activite);
        assertEquals(3, resultats.getAdapter().getCount());
        misDeCotePuisRevenu(activite, clic(resultats, 1));
        ListView courses = liste(activite);
        assertEquals(2, courses.getAdapter().getCount());
        misDeCotePuisRevenu(activite, clic(courses, 0));
        // The last screen in this chain holds 100 rows.
        assertEquals(100, liste(activite).getAdapter().getCount());
    }

    @Test
    public void quitterUnEcranEnChargementFermeSonDialogue() throws Exception {
        MainActivity activite = demarreConfigure();
        NavigationView menu = activite.findViewById(R.id.nav_view);
        menu.getMenu().performIdentifierAction(3, 0);
        // Item 3 is left for item 1 before its load can finish.
        menu.getMenu().performIdentifierAction(1, 0);
        pompe();
        assertFalse(chargementAffiche());

        ouvreMenu(activite, 2);
        // This tap starts a load, and the menu item below replaces the screen before that load
        // ends.
        clic(liste(activite), 4).run();
        menu.getMenu().performIdentifierAction(1, 0);
        pompe();
        assertFalse(chargementAffiche());
    }
}
