/*
 * Fills the screen with the stored splash bitmap, cropped to cover it, and closes after DUREE
 * milliseconds whether or not the image could be read.
 */
package com.dravoro.eventcourse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileInputStream;

/**
 * Shows the splash image stored by DCSplashService in the private file named by the "image"
 * extra, then closes itself.
 */
public class DCSplashFragment extends Activity {

	public static final String ARG_IMAGE = "image";
	/**
	 * Milliseconds the splash stays up before finish runs.
	 */
	private static final int DUREE = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		setContentView(imageView);

		try {
			FileInputStream fichier = openFileInput(getIntent().getStringExtra(ARG_IMAGE));
			Bitmap bitmap = BitmapFactory.decodeStream(fichier);
			fichier.close();
			imageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			// A missing extra, a missing file or an undecodable image is only logged, and the
			// empty view still closes on time.
			Log.d("DCSplashFragment", e.toString());
		}

		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, DUREE);
	}
}
