package com.dravoro.eventcourse.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dravoro.eventcourse.JSONParser;
import com.dravoro.eventcourse.R;
import com.dravoro.eventcourse.matrice.DCRubriqueDTO;
import com.dravoro.eventcourse.util.BackgroundUtils;
import com.dravoro.eventcourse.util.PreferencesUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists events with photos. A tap passes the event's NUM_COURSE to the host activity.
 */
public class DCPlusPhotoFragment extends Fragment {
	PhotoSelectedListener mCallback;
	private ListView listView;
	private DCRubriqueDTO mRubrique;
	private ProgressDialog progressDialog;
	private DownloaderAsyncTask task;

	// TAG
	private static final String TAG_DATE = "DATE";
	private static final String TAG_TITRE = "EVENEMENT";
	private static final String TAG_COURSE = "COURSE";
	private static final String TAG_NUM = "NUM_COURSE";
	private static final String TAG_SORT = "SORT";
	ArrayList<HashMap<String, String>> listItem;

	// Container Activity must implement this interface
	public interface PhotoSelectedListener {
		public void photoLineSelected(String position);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement PhotoSelectedListener, or attaching fails with this
		// message.
		try {
			mCallback = (PhotoSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement PhotoSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.detail_list, null);

		// Récupération de la rubrique
		mRubrique = (DCRubriqueDTO) getActivity().getIntent().getSerializableExtra("DCRubriqueDTO");

		// Chargement du fond d'écran
		BitmapDrawable background = BackgroundUtils
				.loadBackground(getActivity());
		if (background != null) {
			// Apply the background to the layout
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(background);
			}
		}
		//Create the list
		listView = (ListView) view.findViewById(R.id.list);
		//Affect the view once the download has ended; until then onPostExecute does
		if (task.getStatus() == AsyncTask.Status.FINISHED && !listItem.isEmpty()) {
			downloaderFinished();
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Create the progressDialog
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setInverseBackgroundForced(true);
		progressDialog.show();
		//Instanciate the arrayList
		listItem = new ArrayList<HashMap<String, String>>();
		//Lancement du téléchargement
		task = new DownloaderAsyncTask();
		task.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelled when the fragment goes, not with its view, so a view back from the back stack
		// gets the rows. isDetached() decides whether the worker thread is interrupted. A cancelled
		// task never reaches onPostExecute, so its dialog is dismissed here.
		if (task != null)
			task.cancel(isDetached());
		progressDialog.dismiss();
	}

	private void downloaderFinished() {
		//Order the items of the list
		Collections.sort(listItem, new Comparator<HashMap<String, String>>() {
			@Override
			public int compare(HashMap<String, String> e1,
					HashMap<String, String> e2) {
				// Keys are yymmdd strings, so string order is date order within one century.
				return e1.get(TAG_SORT).compareTo(e2.get(TAG_SORT));
			}
		});
		// Most recent first
		Collections.reverse(listItem);
		//Define and affect the adapter  of the list
		SimpleAdapter listAdapter = new SimpleAdapter(getActivity(), listItem,
				R.layout.list_item_photo, new String[] { TAG_TITRE, TAG_DATE,
						TAG_COURSE }, new int[] { R.id.titre, R.id.date,
						R.id.texte });

		listView.setAdapter(listAdapter);
		// Transmission de la sélection à l'activité
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				//Gets the HashMap where are stored the data
				HashMap<String, String> map = listItem.get(position);
				//Tranfert the number to the container activity
				mCallback.photoLineSelected(map.get(TAG_NUM));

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

	/**
	 * Runs on the background thread. When fetching fails, json stays null and the list stays
	 * empty.
	 */
	private void loadData() {
		JSONParser jParser = new JSONParser();
		String url;
		// Récupération du json
		JSONObject json = null;
		try {
			url = PreferencesUtils.getString(
					getActivity().getApplicationContext(), R.string.PHOTOLURL,
					getString(R.string.PHOTOLURL));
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
			// On récupere le json
			try {
				Iterator<?> keys = json.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					if (json.get(key) instanceof JSONObject) {
						JSONObject ligne = json.getJSONObject(key);
						// Récupération des valeurs
						String num = ligne.getString(TAG_NUM);
						String titre = ligne.getString(TAG_TITRE);
						String date = ligne.getString(TAG_DATE);
						String texte = ligne.getString(TAG_COURSE);
						// Clé de tri construite à partir de la date
						// (année, mois, jour)
						String sort = date.substring(6, 8)
								.concat(date.substring(3, 5))
								.concat(date.substring(0, 2));
						// Log
						Log.i("MESSAGE NUMERO PHOTO : ", num);
						// Insertion dans une HashMap les données
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_NUM, num);
						map.put(TAG_TITRE, titre);
						map.put(TAG_DATE, date);
						map.put(TAG_COURSE, texte);
						map.put(TAG_SORT, sort);
						// Ajout de la HashMap dans le tableau
						listItem.add(map);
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
				loadData();
			} catch (Exception e) {
				error = e.getMessage();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Arrêt de la boite de dialogue
			progressDialog.dismiss();
			if (error != null) {
				// Reached only for exceptions that escape loadData, such as a date that is too
				// short.
				afficheMsgErr(getString(R.string.Impossible));
			} else {
				downloaderFinished();
			}
		}
	}
}
