/*
 * Loads optional images that the app keeps in its private files area: a background stored as
 * BACKGROUND and a logo stored as LOGOACCUEIL. Each loader opens the file once only to test
 * whether it exists, then closes it and opens it again to decode. When the file is missing, both
 * return null. A background file that does not decode falls back to the bundled home_background
 * drawable.
 */
package com.dravoro.eventcourse.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.dravoro.eventcourse.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class BackgroundUtils {

    /**
     * Returns null when no BACKGROUND file exists or when reading it throws; callers check for
     * null before using the result.
     */
    public static BitmapDrawable loadBackground(Activity activity) {

        BitmapDrawable background = null;
        FileInputStream fint = null;
        boolean fileExists = true;

        try {
            // This open serves only as the existence test; the stream is closed and opened afresh
            // before decoding.
            fint = activity.getApplicationContext().openFileInput(
                    "BACKGROUND");
        } catch (FileNotFoundException n) {
            fileExists = false;
        }

        if (fileExists) {
            try {
                fint.close();
                fint = activity.getApplicationContext().openFileInput(
                        "BACKGROUND");
                Bitmap bitmap = BitmapFactory.decodeStream(fint);

                // decodeStream returns null for data that is not an image; the packaged drawable
                // is used in that case.
                if (bitmap != null) {
                    background = new BitmapDrawable(activity.getResources(),
                            bitmap);
                } else {
                    Bitmap backgroundBitmap = BackgroundUtils
                            .loadBackgroundResource(activity);
                    background = new BitmapDrawable(activity.getResources(),
                            backgroundBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Errors on close are ignored, so a drawable that has already been built is still
                // returned.
                try {
                    if (fint != null) {
                        fint.close();
                    }
                } catch (Exception e) {
                }
            }

        }
        return background;
    }

    private static Bitmap loadBackgroundResource(Activity activity) {
        Bitmap image = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.home_background);
        return image;

    }

    /**
     * Unlike loadBackground, there is no fallback: the result is null both when the file is
     * missing and when it does not decode.
     */
    public static Bitmap loadLogo(Activity activity) {

        Bitmap logo = null;
        FileInputStream fint = null;
        boolean fileExists = true;

        try {
            fint = activity.getApplicationContext().openFileInput("LOGOACCUEIL");
        } catch (FileNotFoundException n) {
            fileExists = false;
        }

        if (fileExists) {
            try {
                fint.close();
                fint = activity.getApplicationContext().openFileInput("LOGOACCUEIL");
                logo = BitmapFactory.decodeStream(fint);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fint != null) {
                        fint.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return logo;
    }

}
