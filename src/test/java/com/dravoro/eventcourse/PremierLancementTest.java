/*
 * Covers first launch and the screens reached from the drawer. On a first run MainActivity starts
 * DCInitialView. Once the configuration service has run, the setup screen finishes and leaves its
 * flag, start date and home logo in app storage. MainActivity, resumed, then builds a six-entry
 * drawer and shows the home fragment. The other tests use demarreConfigure and check the home
 * countdown and slides, an HTML page, and an HTML list whose rows open a browser, a page or a
 * nested list. The last test checks that a failed configuration leaves the app unset.
 */
package com.dravoro.eventcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoro.eventcourse.MenuHTML.DCHTMLListView;
import com.dravoro.eventcourse.MenuHTML.DCHTMLView;
import com.dravoro.eventcourse.accueil.DCAccueilFragment;
import com.dravoro.eventcourse.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** First launch, home screen, drawer menu, HTML page and HTML list. */
public class PremierLancementTest extends Appli {

    @Test
    public void premierLancementStockeLaConfigurationPuisMontreMenuEtAccueil() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent initial = activiteDemarree(main.get());
        // Nothing is configured yet, so the first activity MainActivity starts must be the setup
        // screen.
        assertEquals(DCInitialView.class.getName(), initial.getComponent().getClassName());

        ActivityController<DCInitialView> setup = Robolectric.buildActivity(DCInitialView.class, initial).setup();
        // The configuration service is run explicitly here; the assertions below depend on it
        // having finished.
        lanceServiceDemande();
        // The setup screen closes itself once the configuration is stored.
        assertTrue(setup.get().isFinishing());
        assertTrue(PreferencesUtils.getBoolean(setup.get(), R.string.initial_key, false));
        // The start date is stored as text exactly as shown here, and the countdown test below
        // overwrites the same key.
        assertEquals("15/03/2027 09:00:00", PreferencesUtils.getString(setup.get(), R.string.STARTDATE, null));
        // The home logo is saved as a file named LOGOACCUEIL in app storage, and it must not be
        // empty.
        assertTrue(setup.get().getFileStreamPath("LOGOACCUEIL").length() > 0);

        // Pause and resume make MainActivity run onResume again after setup; idle then runs the
        // tasks it posted.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu();
        // Six drawer entries; index 4 is the results entry that ResultatsTest opens with
        // ouvreMenu(activite, 4).
        assertEquals(6, menu.size());
        assertEquals("Résultats", menu.getItem(4).getTitle().toString());
        // The icon of entry 5 arrives later, so the test waits for it; the cast assumes it is a
        // BitmapDrawable.
        attends(() -> menu.getItem(5).getIcon() != null && ((BitmapDrawable) menu.getItem(5).getIcon()).getBitmap() != null);
        assertTrue(contenu(main.get()) instanceof DCAccueilFragment);
    }

    @Test
    public void accueilMontreLogoCompteARebourEtDiapositives() throws Exception {
        MainActivity activite = demarreConfigure();
        TextView mois = activite.findViewById(R.id.textMois);
        // the stored start date is in the future: some months are left
        attends(() -> !mois.getText().toString().isEmpty());
        // The month count must parse as a whole number that is not negative.
        assertTrue(Integer.parseInt(mois.getText().toString()) >= 0);
        assertNotNull(((ImageView) activite.findViewById(R.id.icone)).getDrawable());
        TextView diapo = activite.findViewById(R.id.slideInfo);
        assertEquals("Le départ - Promenade du bord de mer", diapo.getText().toString());
        attends(() -> ((ImageView) activite.findViewById(R.id.image1)).getDrawable() != null);
        WebView info = activite.findViewById(R.id.actu);
        // The news view is pointed at info.html on the event server.
        assertEquals("http://127.0.0.1:8089/info.html", shadowOf(info).getLastLoadedUrl());
    }

    @Test
    public void comptesAZeroUneFoisLaDatePassee() throws Exception {
        MainActivity activite = demarreConfigure();
        // A start date in the past is stored, and the home screen is then reopened through entry 0
        // so it reads the new date.
        PreferencesUtils.setString(activite, R.string.STARTDATE, "01/01/2020 10:00:00");
        ouvreMenu(activite, 0);
        TextView secondes = activite.findViewById(R.id.textSeconde);
        // Once the date has passed, the countdown shows 00 instead of a negative value, and the
        // values are read at once with no wait.
        assertEquals("00", secondes.getText().toString());
        assertEquals("00", ((TextView) activite.findViewById(R.id.textMois)).getText().toString());
    }

    @Test
    public void rubriqueHtmlMontreSaPage() {
        MainActivity activite = demarreConfigure();
        ouvreMenu(activite, 1);
        assertTrue(contenu(activite) instanceof DCHTMLView);
        WebView page = contenu(activite).getView().findViewById(R.id.webview);
        // Entry 1 is a single HTML page loaded from the server's pages folder.
        assertEquals("http://127.0.0.1:8089/pages/reglement.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void listeHtmlOuvrePageNavigateurModuleEtListeImbriquee() {
        MainActivity activite = demarreConfigure();
        ouvreMenu(activite, 2);
        assertTrue(contenu(activite) instanceof DCHTMLListView);
        ListView liste = contenu(activite).getView().findViewById(R.id.list);
        // Seven rows: row 1 opens an outside browser, and row 6 opens a nested list.
        assertEquals(7, liste.getAdapter().getCount());
        assertEquals("Site de la ville", texte(liste, 1, R.id.titre));

        tape(liste, 1);
        Intent navigateur = activiteDemarree(activite);
        assertEquals(Intent.ACTION_VIEW, navigateur.getAction());
        assertEquals("http://127.0.0.1:8089/pages/ville.html", navigateur.getDataString());
        // The browser intent leaves the app's own screen in place.
        assertTrue(contenu(activite) instanceof DCHTMLListView);

        tape(liste, 6);
        ListView imbriquee = contenu(activite).getView().findViewById(R.id.list);
        assertEquals("Accès et parking", texte(imbriquee, 0, R.id.titre));
        tape(imbriquee, 0);
        WebView page = contenu(activite).getView().findViewById(R.id.webview);
        // The nested list's row opens its page inside the app, not in a browser.
        assertEquals("http://127.0.0.1:8089/pages/acces.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void sansServeurLaConfigurationResteAFaire() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent initial = activiteDemarree(main.get());
        ActivityController<DCInitialView> setup = Robolectric.buildActivity(DCInitialView.class, initial).setup();
        // a configuration that cannot be read: the setup screen stays and says so
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(com.dravoro.eventcourse.matrice.MatriceIntentService.ACTION_RECEIVER));
        shadowOf(Looper.getMainLooper()).idle();
        // The setup screen stays open, and the configured flag is still false.
        assertFalse(setup.get().isFinishing());
        assertFalse(PreferencesUtils.getBoolean(setup.get(), R.string.initial_key, false));
        main.pause().resume();
        // After resume without a configuration the drawer has no entries.
        assertEquals(0, ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().size());
    }
}
