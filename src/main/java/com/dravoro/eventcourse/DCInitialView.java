/*
 * Puts up a loading dialog that cannot be dismissed, listens for MatriceIntentService's result
 * broadcast, then starts that service. Only the broadcast closes the dialog, and its ok flag
 * decides whether the activity finishes or shows an error.
 */
package com.dravoro.eventcourse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dravoro.eventcourse.matrice.MatriceIntentService;
import com.dravoro.eventcourse.util.PreferencesUtils;

/**
 * First launch: has MatriceIntentService fetch and store the event configuration, records
 * initial_key once it is stored, and hands back to MainActivity.
 */
public class DCInitialView extends Activity {

	private ProgressDialog progressDialog;

	/**
	 * Runs on the main thread once per broadcast, and the dialog is always dismissed first,
	 * whatever the outcome.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			progressDialog.dismiss();
			if (intent.getBooleanExtra(MatriceIntentService.EXTRA_OK, false)) {
				PreferencesUtils.setBoolean(DCInitialView.this, R.string.initial_key, true);
				finish();
			} else {
				// On failure the activity stays open under the alert and initial_key is left
				// unset.
				afficheMsgErr(getString(R.string.Impossible));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.show();

		// Registered before the service starts, so a result that is sent quickly is not missed.
		registerReceiver(receiver, new IntentFilter(MatriceIntentService.ACTION_RECEIVER));
		startService(new Intent(this, MatriceIntentService.class));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void afficheMsgErr(String message) {
		new AlertDialog.Builder(this).setTitle("Erreur").setMessage(message).setNeutralButton("Fermer", null).show();
	}
}
