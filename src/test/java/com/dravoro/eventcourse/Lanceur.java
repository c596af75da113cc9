/*
 * Runs the app as a user would and saves two screens as PNG files, without asserting anything. If
 * MainActivity asks for the setup activity, the test starts it, runs the service it requests, and
 * then takes MainActivity through pause and resume. It then lets the main looper and background
 * threads work for a while, draws the window's decor view into a bitmap, opens the drawer and
 * draws it again. Native graphics mode and the fixed w400dp-h720dp-xhdpi qualifier give real
 * pixels at a fixed size.
 */
package com.dravoro.eventcourse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would, with Robolectric as its host (run by start.sh, which starts the
 * event server first): MainActivity, the setup screen and the configuration service it starts,
 * then the home screen and the drawer saved as PNG files under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
public class Lanceur {

    @Test
    public void lance() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent setup = shadowOf(main.get()).getNextStartedActivity();
        // With no started activity the configuration is already stored, so the setup screen is
        // skipped.
        if (setup != null) {
            Robolectric.buildActivity(DCInitialView.class, setup).setup();
            Appli.lanceServiceDemande();
            // Pause and then resume take MainActivity through onResume again, now that setup has
            // run.
            main.pause().resume();
        }
        // 30 rounds give the main looper 3 seconds of simulated time in 100 ms steps, and give the
        // background threads 1.5 seconds of real time to deliver their results.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        capture(main.get().getWindow().getDecorView(), "target/ecran-accueil.png");
        ((DrawerLayout) main.get().findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        capture(main.get().getWindow().getDecorView(), "target/ecran-menu.png");
    }

    private static void capture(View racine, String fichier) throws Exception {
        // The bitmap takes the view's laid-out size; createBitmap throws if either side is 0, so
        // the view must already be laid out.
        Bitmap image = Bitmap.createBitmap(racine.getWidth(), racine.getHeight(), Bitmap.Config.ARGB_8888);
        racine.draw(new Canvas(image));
        // FileOutputStream does not create directories, so target/ must already exist.
        try (FileOutputStream sortie = new FileOutputStream(new File(fichier))) {
            // PNG is lossless, so the quality value 100 has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 100, sortie);
        }
        System.out.println("Screen saved: " + fichier);
    }
}
