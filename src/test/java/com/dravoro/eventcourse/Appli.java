/*
 * Base for the app's Robolectric tests: a BeforeClass method starts two local HTTP servers once,
 * and static helpers do what Android would otherwise do in the background. Services run by taking
 * the next queued start, building the service and idling its worker looper. Screens are reached
 * through demarreConfigure, ouvreMenu and liste, then inspected with texte, pageChargee, alerte
 * and chargementAffiche. Most helpers idle the main looper so posted work and broadcasts land
 * before they return.
 */
package com.dravoro.eventcourse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoro.eventcourse.matrice.MatriceIntentService;
import com.dravoro.eventcourse.util.PreferencesUtils;

import java.io.File;
import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import evenement.ServeurEvenement;

/**
 * What the tests share: the event server from stubs/ on the port the resources name, and the
 * host's part of running the app (services, loopers, taps).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Appli {

    /**
     * Kept per class loader, so a new sandbox sees false again; hence the BindException catch
     * below.
     */
    private static boolean serveurDemarre;

    /** A second event server, whose feeds hold faults: src/test/resources/incomplet. */
    protected static final String INCOMPLET = "http://127.0.0.1:" + (ServeurEvenement.PORT + 1) + "/";

    @BeforeClass
    public static void demarreServeur() throws Exception {
        if (!serveurDemarre) {
            try {
                ServeurEvenement.demarre(new File("stubs/data"), ServeurEvenement.PORT);
                ServeurEvenement.demarre(new File("src/test/resources/incomplet"), ServeurEvenement.PORT + 1);
            } catch (BindException dejaDemarre) {
                // started by an earlier Robolectric sandbox, which reloads this class
            }
            // Also set when the ports were already bound, so later test classes in this loader
            // skip the attempt.
            serveurDemarre = true;
        }
    }

    /** Pumps the main looper until the condition holds, at most about ten seconds. */
    protected static void attends(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the main looper's clock by 100 ms and sleeps 25 ms of real time so
        // background threads can progress. 200 rounds come to at most 20 s of looper time and 5 s
        // of sleep.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        // Fails the test rather than returning when the condition never held.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Runs the IntentService that the app asked for last, as Android would, and delivers its broadcast. */
    protected static void lanceServiceDemande() {
        // Removes the intent from the queue, so each call consumes one start. With none queued,
        // the intent is null and this call fails.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<?> service = Robolectric.buildService(classe(intent), intent).create().startCommand(0, 1);
        // IntentService hands the intent to a private worker looper. Idling that looper runs
        // onHandleIntent, and idling the main looper then delivers any broadcast it sent.
        Looper looper = ReflectionHelpers.getField(service.get(), "mServiceLooper");
        shadowOf(looper).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Service> classe(Intent intent) {
        try {
            // A class missing from the test classpath becomes an AssertionError, so the test fails
            // with the cause.
            return (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The configuration stored as on a first launch, then MainActivity started and resumed. */
    protected static MainActivity demarreConfigure() {
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), MatriceIntentService.class));
        lanceServiceDemande();
        // Set by hand, as DCInitialView does after its service reports success.
        PreferencesUtils.setBoolean(RuntimeEnvironment.getApplication(), R.string.initial_key, true);
        // setup runs create, start, post-create, resume and visible, in that order.
        ActivityController<MainActivity> controleur = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // the refresh that onResume asks for
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        return controleur.get();
    }

    /** Opens the drawer item at this position as a tap on it would. */
    protected static void ouvreMenu(MainActivity activite, int position) {
        android.support.design.widget.NavigationView nav = activite.findViewById(R.id.nav_view);
        // Uses position as the menu item id, so it opens the right item only while item ids equal
        // their positions.
        nav.getMenu().performIdentifierAction(position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Fragment contenu(MainActivity activite) {
        return activite.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /** The list of the screen shown, once its adapter is set. */
    protected static ListView liste(MainActivity activite) throws InterruptedException {
        attends(() -> contenu(activite) != null && contenu(activite).getView() != null);
        View vue = contenu(activite).getView();
        // Takes a ListFragment's own list first, else the view's list, else its track_list.
        ListView liste = contenu(activite) instanceof ListFragment ? ((ListFragment) contenu(activite)).getListView()
                : vue.findViewById(R.id.list) != null ? vue.findViewById(R.id.list) : vue.findViewById(R.id.track_list);
        attends(() -> liste.getAdapter() != null);
        return liste;
    }

    /** Lets what is under way finish: a few hundred milliseconds of looper and threads. */
    protected static void pompe() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Four rounds: 400 ms of looper time and 400 ms of real sleep.
            Thread.sleep(100);
        }
    }

    /** Types the text in the field, then Enter. */
    protected static void entre(EditText champ, String texte) {
        champ.setText(texte);
        // Only the key-down event is sent, so handlers that act on key-up see nothing.
        champ.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    protected static void tape(AdapterView<?> liste, int position) {
        // Builds a fresh row view for the click, so the listener receives that view rather than
        // the one on screen, with 0 as the row id.
        liste.performItemClick(liste.getAdapter().getView(position, null, liste), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the view with this id in row position of the list. */
    protected static String texte(AdapterView<?> liste, int position, int id) {
        // A new row view from the adapter, bound to that position.
        View ligne = liste.getAdapter().getView(position, null, liste);
        return ((TextView) ligne.findViewById(id)).getText().toString();
    }

    /** The page a web view shows: data handed to loadData as a URL ends at its first '#'. */
    protected static String pageChargee(WebView vue) {
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(vue).getLastLoadDataWithBaseURL();
        if (page != null) {
            return page.data;
        }
        // Example: the data "<p>a</p>#fin" gives "<p>a</p>". With neither kind of load, the result
        // is null.
        return shadowOf(vue).getLastLoadData() == null ? null : shadowOf(vue).getLastLoadData().data.split("#")[0];
    }

    /** The message of the last alert shown. */
    protected static String alerte() {
        // String.valueOf turns a missing message into the text null.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Whether a loading dialog is still up. */
    protected static boolean chargementAffiche() {
        // Counts only ProgressDialog instances that are still showing among every dialog shown so
        // far.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    protected static Intent activiteDemarree(Activity activite) {
        // Removes and returns the next intent the activity started, or null when none is queued.
        return shadowOf(activite).getNextStartedActivity();
    }
}
