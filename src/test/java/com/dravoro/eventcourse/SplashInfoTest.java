package com.dravoro.eventcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.dravoro.eventcourse.matrice.DCSplashService;
import com.dravoro.eventcourse.util.PreferencesUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Refresh, splash image, info panel. */
public class SplashInfoTest extends Appli {

    /** A launch after setup: the refresh it asks for, and the splash service that its end starts. */
    private static void lancementAvecRafraichissement() {
        demarreConfigure();
        Robolectric.buildActivity(MainActivity.class).setup();
        lanceServiceDemande();
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(DCSplashService.class.getName(), splash.getComponent().getClassName());
        lanceServiceDemande();
    }

    @Test
    public void leLancementSuivantMontreLeSplashPuisLeFerme() {
        lancementAvecRafraichissement();
        assertEquals("Dim320x480", PreferencesUtils.getString(RuntimeEnvironment.getApplication(), R.string.image_key, ""));

        MainActivity suivant = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent splash = activiteDemarree(suivant);
        assertEquals(DCSplashFragment.class.getName(), splash.getComponent().getClassName());
        assertEquals("Dim320x480", splash.getStringExtra("image"));
        ActivityController<DCSplashFragment> ecran = Robolectric.buildActivity(DCSplashFragment.class, splash).setup();
        assertNotNull(((ImageView) ((ViewGroup) ecran.get().findViewById(android.R.id.content)).getChildAt(0)).getDrawable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(ecran.get().isFinishing());
    }

    @Test
    @Config(qualifiers = "w800dp-h400dp-xhdpi")
    public void grandTelephonePrendLaGrandeImage() {
        lancementAvecRafraichissement();
        assertEquals("Dim1242x2208", PreferencesUtils.getString(RuntimeEnvironment.getApplication(), R.string.image_key, ""));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletteNeMontreQueLImageDeSonOrientation() {
        lancementAvecRafraichissement();
        assertEquals("Dim2208x1242", PreferencesUtils.getString(RuntimeEnvironment.getApplication(), R.string.image_key, ""));
        MainActivity paysage = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Dim2208x1242", activiteDemarree(paysage).getStringExtra("image"));

        RuntimeEnvironment.setQualifiers("+port");
        MainActivity portrait = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(activiteDemarree(portrait));
    }

    private static ViewSwitcher accueilApresInfo(String urlInfo) throws InterruptedException {
        MainActivity activite = demarreConfigure();
        PreferencesUtils.setString(activite, R.string.INFOACCUEIL, urlInfo);
        ouvreMenu(activite, 0);
        WebView info = activite.findViewById(R.id.actu);
        // the page has loaded, as the web view would tell its client
        shadowOf(info).getWebViewClient().onPageFinished(info, urlInfo);
        pompe();
        return activite.findViewById(R.id.ViewSwitcherInfo);
    }

    @Test
    public void uneLigneDInfoMontreLePanneauInfo() throws Exception {
        ViewSwitcher panneau = accueilApresInfo("http://127.0.0.1:8089/actu.html");
        attends(() -> panneau.getDisplayedChild() == 1);
        assertNotNull(((ImageView) panneau.findViewById(R.id.iconeInfo)).getDrawable());
    }

    @Test
    public void uneReponseVideLaisseLeCompteARebours() throws Exception {
        ViewSwitcher panneau = accueilApresInfo("http://127.0.0.1:8089/info.html");
        pompe();
        pompe();
        assertEquals(0, panneau.getDisplayedChild());
    }
}
