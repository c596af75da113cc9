/*
 * Runs on the IntentService's worker thread and fetches the matrice again. It picks an image name
 * from the device type, orientation and screen size, maps that name to the matrice's URL and
 * copies the file. The name is recorded only after the copy completes, and service_key is cleared
 * even when a step fails.
 */
package com.dravoro.eventcourse.matrice;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dravoro.eventcourse.R;
import com.dravoro.eventcourse.util.PreferencesUtils;

/**
 * Stores the configuration's splash image that fits this screen in the private file named after
 * it (its Dim... name), and that name under image_key. service_key is true while it works, so the
 * splash is not shown from a half-written file.
 */
public class DCSplashService extends IntentService {

	public DCSplashService() {
		super("DCSplashService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		PreferencesUtils.setBoolean(this, R.string.service_key, true);
		try {
			DCMatriceDTO matrice = MatriceIntentService.lireMatrice(this);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			boolean paysage = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			String nom = nomImage(getResources().getBoolean(R.bool.isTablet), paysage, metrics.widthPixels, metrics.heightPixels);
			String url = urlImage(matrice, nom);
			if (url != null) {
				MatriceIntentService.telecharge(this, url, nom);
				PreferencesUtils.setString(this, R.string.image_key, nom);
			}
		} catch (Exception e) {
			Log.e("DCSplashService", "Splash", e);
		}
		// Cleared after success and after a logged failure alike.
		PreferencesUtils.setBoolean(this, R.string.service_key, false);
	}

	/**
	 * Tablets take the large image of their orientation; phones, locked to portrait, the
	 * smallest image at least as wide as the screen.
	 */
	static String nomImage(boolean tablette, boolean paysage, int largeur, int hauteur) {
		if (tablette) {
			return paysage ? "Dim2208x1242" : "Dim1242x2208";
		}
		// Example: a phone 720 pixels wide passes the 320 and 640 tests and gets Dim750x1334. A
		// phone 640 by 1136 gets Dim640x1136, and a tablet in landscape gets Dim2208x1242 whatever
		// its size.
		if (largeur <= 320) {
			return "Dim320x480";
		}
		if (largeur <= 640) {
			return hauteur <= 960 ? "Dim640x960" : "Dim640x1136";
		}
		return largeur <= 750 ? "Dim750x1334" : "Dim1242x2208";
	}

	private static String urlImage(DCMatriceDTO matrice, String nom) {
		switch (nom) {
			case "Dim320x480":
				return matrice.getDim320x480();
			case "Dim640x960":
				return matrice.getDim640x960();
			case "Dim640x1136":
				return matrice.getDim640x1136();
			case "Dim750x1334":
				return matrice.getDim750x1334();
			case "Dim2208x1242":
				return matrice.getDim2208x1242();
			// Of the names nomImage returns, only Dim1242x2208 reaches here.
			default:
				return matrice.getDim1242x2208();
		}
	}
}
