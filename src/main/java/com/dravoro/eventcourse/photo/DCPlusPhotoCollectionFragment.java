/*
 * Shows the photos of one collection as a grid. onCreate reads the screen width and the collection
 * number from the arguments, shows a progress dialog and starts a background task. That task
 * builds the CollectionAdapter and calls loadData, which fetches the collection's JSON and fills
 * both the adapter and listItem with the same URLs in the same order. When the task finishes, or
 * when a view is created after it already finished with items, downloaderFinished binds the
 * adapter and opens the detail activity for a tapped photo. Fetch and parse errors are shown in
 * alert dialogs on the UI thread.
 */
package com.dravoro.eventcourse.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.dravoro.eventcourse.JSONParser;
import com.dravoro.eventcourse.R;
import com.dravoro.eventcourse.util.BackgroundUtils;
import com.dravoro.eventcourse.util.PreferencesUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class DCPlusPhotoCollectionFragment extends Fragment {
	CollectionSelectedListener mCallback;
	CollectionAdapter photoAdapter;
	public static final String ARG_NUMBER = "number";
	private GridView gridView;
	String mCurrentNum= new String();
	private ProgressDialog progressDialog;
	private DownloaderAsyncTask task;
	/**
	 * One map per photo, kept parallel to the adapter's list so that a grid position indexes both.
	 */
	ArrayList<HashMap<String, String>> listItem;
	private int width;
	protected ImageButton button;
	/**
	 * Key read from each JSON entry and reused as the key in the per-photo maps.
	 */
	private static final String TAG_IMG="IMG";

	public interface CollectionSelectedListener {
		public void backLineSelected();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.collection_photo, null);
		BitmapDrawable background=BackgroundUtils.loadBackground(getActivity());
		if(background!=null){
			// setBackground needs API 16; older devices keep the layout's own background.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(background);}
		}
		
		gridView = (GridView) view.findViewById(R.id.gridPhoto);
				// Affiche la grille des photos, une fois le téléchargement fini
				if (task.getStatus() == AsyncTask.Status.FINISHED && !listItem.isEmpty()) {
					downloaderFinished();
				}
		 return view;
		
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Read the Width
		DisplayMetrics metrics = new DisplayMetrics();
		// widthPixels is in pixels. It is passed to CollectionAdapter, which picks 200, 140 or 90
		// pixel cells from it.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		//Read the argument of the previous fragment
		mCurrentNum=getArguments().getString(ARG_NUMBER);

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setInverseBackgroundForced(true);
		progressDialog.show();
		listItem = new ArrayList<HashMap<String, String>>();
		
		// This must follow the creation of listItem above, because loadData and the status check
		// in onCreateView both rely on the task and the list existing.
		task = new DownloaderAsyncTask();
		task.execute();

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		//Cancel the background process when the fragment goes: a view back from the back stack
		//gets the photos
		if (task != null)
			task.cancel(isDetached());
		// A cancelled task skips onPostExecute, so the dialog is dismissed here as well.
		progressDialog.dismiss();
	}
	
	private void downloaderFinished() {

		gridView.setAdapter(photoAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				//Open the detail photo activity with an intent
				HashMap<String,String> map=listItem.get(position);
				Intent intent= new Intent(getActivity(), DCPlusPhotoDetail.class);
				// The detail activity receives the photo URL under the key url, with its spaces
				// already encoded.
				intent.putExtra("url", map.get(TAG_IMG));
				
				// Start the new activity
				startActivity(intent);
			}
		});
	
	}
	
	
	private void afficheMsgErr(final String msg) {
		// Affiche un message d'erreur, sur le fil de l'interface : loadData le demande depuis le
		// fil du téléchargement
		final Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setTitle("Erreur")
						.setMessage(msg).setNeutralButton("Fermer", null).show();
			}
		});
	}

	private void loadData() {
		JSONParser jParser = new JSONParser();
		String url;
	
		// Récupération du json
		JSONObject json = null;
		try {
			// The collection number passed in the arguments is appended to the base URL read
			// through PreferencesUtils.
			url = PreferencesUtils.getString(
					getActivity().getApplicationContext(), R.string.PHOTOCOLLECTIONURL,
					getString(R.string.PHOTOCOLLECTIONURL))+mCurrentNum;
			json = jParser.getJSONFromUrl(url);
		} catch (JSONException jsonErr) {
			afficheMsgErr("JSONException");
		} catch (UnsupportedEncodingException e) {
			afficheMsgErr("UnsupportedEncodingException");
		} catch (ClientProtocolException e) {
			afficheMsgErr("ClientProtocolException");
		} catch (IOException e) {
			afficheMsgErr(getString(R.string.Impossible));
		} catch (Exception e) {
			afficheMsgErr(getString(R.string.Impossible));
		}
		// Test si le fichier existe
		if (json != null) {
			// Get text json
			try {
				Iterator<?> keys = json.keys();
				while (keys.hasNext()) {

					String key = (String) keys.next();
					// Only object values become photos; any other value under a key is skipped.
					// Grid order follows the JSONObject's key iteration.
					if (json.get(key) instanceof JSONObject) {

						JSONObject ligne = json.getJSONObject(key);
						String urlPhoto = ligne.getString(TAG_IMG);
						// Conversion URL
						urlPhoto=urlPhoto.replace(" ","%20");

						// Log
						Log.i("URL PHOTO: ",urlPhoto);

						// Ajout de l'URL dans la liste
						HashMap<String, String> map = new HashMap<String, String>();
						
						map.put(TAG_IMG, urlPhoto);
						listItem.add(map);
						photoAdapter.add(urlPhoto);
						
						}
					}
			} catch (JSONException jsonErr) {
				afficheMsgErr("JSONException");
			}
		}
	}

	private class DownloaderAsyncTask extends AsyncTask<Void, Void, Void> {

		private String error = null;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				
				 // Created here, on the worker thread, so that it exists before loadData adds URLs
				 // to it.
				 photoAdapter = new CollectionAdapter(getActivity());
				 photoAdapter.width(width);
				loadData();
			} catch (Exception e) {
				// Only exceptions that loadData does not catch itself land here; the caught ones
				// have already shown their own dialog.
				error = e.getMessage();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (error != null) {
				afficheMsgErr(getString(R.string.Impossible));
			} else {
				// Binds the grid even when no photo was found, which leaves the grid empty.
				downloaderFinished();
			}
		}
	}

}
