/*
 * Lists the races of one event, sorted by title, and lets the user open each one's results.
 * onCreate reads the event number and starts DownloaderAsyncTask, whose loadData fetches all
 * result entries and keeps in listItem only those whose NUM_EVT matches. onPostExecute then calls
 * downloaderFinished to sort the rows, bind their titles to the ListView and install the click
 * handler. A tap asks the host either for the race's result list or for a PDF viewer address, so
 * the host activity must implement ResultatDetailSelectedListener.
 */
package com.dravoro.eventcourse.resultat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dravoro.eventcourse.JSONParser;
import com.dravoro.eventcourse.R;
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

public class DCResultatDetailFragment extends Fragment {

	/**
	 * One map per race with NUM_EVT, NUM_COURSE, COURSE, FICHIER and SORT; the adapter and the
	 * click handler read this same list, so its order after sorting is the order on screen.
	 */
	ArrayList<HashMap<String, String>> listItem;

	private static final String TAG_NUM_EVT = "NUM_EVT";
	private static final String TAG_NUM_COURSE = "NUM_COURSE";
	private static final String TAG_TITRE = "COURSE";
	private static final String TAG_PDF = "FICHIER";
	/**
	 * Sort key column, filled by loadData with the race title.
	 */
	private static final String TAG_SORT = "SORT";

	public static final String ARG_NUMBER = "number";

	ResultatDetailSelectedListener mCallback;
	private DownloaderAsyncTask task;
	String mCurrentNum = new String();

	private ProgressDialog progressDialog;
	private ListView listView;
	private View mView;

	/**
	 * Container Activity must implement this interface
	 */
	public interface ResultatDetailSelectedListener {
		public void resultatDetailLineSelected(String num, String titre);

		public void resultatPdfLineSelected(String mCurrentUrl);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host without the listener fails here at attach time instead of at the first tap.
			mCallback = (ResultatDetailSelectedListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement ResultatDetailSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.plus_detail_list, null);

		BitmapDrawable bitmapDrawable = BackgroundUtils
				.loadBackground(getActivity());
		if (null != bitmapDrawable) {
			// setBackground needs API 16, so older devices keep the layout's own background.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				LinearLayout layout = (LinearLayout) mView
						.findViewById(R.id.root);
				layout.setBackground(bitmapDrawable);
			}
		}

		listView = (ListView) mView.findViewById(R.id.list);

		// The view can be recreated after the data has loaded; the adapter is then rebuilt from
		// listItem. While the download runs, onPostExecute fills the list instead.
		if (task.getStatus() == AsyncTask.Status.FINISHED && !listItem.isEmpty()) {
			downloaderFinished();
		}

		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelled when the fragment goes, not with its view, so a view back from the back stack
		// gets the rows.
		if (task != null) {
			// isDetached() is passed as mayInterruptIfRunning, so the download thread is
			// interrupted only when the fragment was detached; a cancelled task skips
			// onPostExecute.
			task.cancel(isDetached());
		}
		progressDialog.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The event number is compared as text with each entry's NUM_EVT, so "5" does not match
		// "05".
		mCurrentNum = getArguments().getString(ARG_NUMBER);

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setInverseBackgroundForced(true);
		progressDialog.show();

		listItem = new ArrayList<HashMap<String, String>>();

		task = new DownloaderAsyncTask();
		task.execute();
	}

	private void downloaderFinished() {
		// Sorting happens in place on listItem, which keeps click positions in step with the
		// adapter. String.compareTo is case-sensitive, so "Trail" sorts before "marche" because
		// uppercase letters come first.
		Collections.sort(listItem, new Comparator<HashMap<String, String>>() {
			// sort arraylist
			@Override
			public int compare(HashMap<String, String> e1,
					HashMap<String, String> e2) {
				return e1.get(TAG_SORT).compareTo(e2.get(TAG_SORT));
			}
		});

		/**
		 * Updating parsed JSON data into ListView
		 */
		SimpleAdapter listItemAdapter = new SimpleAdapter(getActivity(),
				listItem, R.layout.list_item_titre, new String[] { TAG_TITRE },
				new int[] { R.id.titre });

		listView.setAdapter(listItemAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				// The position indexes the sorted listItem, the same list the SimpleAdapter shows.
				HashMap<String, String> map = listItem.get(position);
				String fichierPdf = map.get(TAG_PDF);
				// An empty FICHIER means there is no PDF, so results are opened by race number.
				// Otherwise the file is shown through the Google Docs viewer, its address encoded.
				if (fichierPdf.equals("")) {
					mCallback.resultatDetailLineSelected(map.get(TAG_NUM_COURSE),
							map.get(TAG_TITRE));
				} else {
					// Uri.encode escapes the file address so it stays one query value, e.g.
					// dir/res 1.pdf is sent after url= as dir%2Fres%201.pdf.
					String url = "http://docs.google.com/viewer?embedded=true&url="
							+ Uri.encode(map.get(TAG_PDF));
					mCallback.resultatPdfLineSelected(url);
				}
			}
		});
	}

	private void afficheMsgErr(final String message) {
		// The download threads call this too: the dialog is built on the UI thread.
		final Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setTitle("Erreur")
						.setMessage(message).setNeutralButton("Fermer", null).show();
			}
		});
	}

	/**
	 * Runs on the download thread: fetches every entry from the RESULTATLURL address and keeps
	 * only those of this event. A failed fetch shows a dialog and leaves json null, so the task
	 * still reports success and an empty list is shown.
	 */
	private void loadData() {
		JSONParser jParser = new JSONParser();

		JSONObject json = null;
		try {
			String url = PreferencesUtils.getString(getActivity().getApplicationContext(),
					R.string.RESULTATLURL, getString(R.string.RESULTATLURL));
			json = jParser.getJSONFromUrl(url);
		} catch (JSONException e) {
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

		if (json != null) {
			try {

				Iterator<?> it = json.keys();
				while (it.hasNext()) {
					String key = (String) it.next();

					if (json.get(key) instanceof JSONObject) {
						// All four fields are required: a missing key throws JSONException, which
						// ends the loop and keeps the rows added so far.
						JSONObject ligne = json.getJSONObject(key);
						// Récupérer les nœuds
						String titre = ligne.getString(TAG_TITRE);
						String num = ligne.getString(TAG_NUM_EVT);
						String pdf = ligne.getString(TAG_PDF);
						String course = ligne.getString(TAG_NUM_COURSE);

						if (num.equals(mCurrentNum)) {
							// Tables
							HashMap<String, String> map = new HashMap<String, String>();

							map.put(TAG_NUM_EVT, num);
							map.put(TAG_NUM_COURSE, course);
							map.put(TAG_TITRE, titre);
							map.put(TAG_PDF, pdf);
							// The title doubles as the sort key.
							map.put(TAG_SORT, titre);
							listItem.add(map);

						}

					}
				}
			} catch (JSONException e) {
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
			progressDialog.dismiss();
			if (error != null) {
				// loadData handles its own fetch and JSON failures, so only an exception escaping
				// it leads here.
				afficheMsgErr(getString(R.string.Impossible));
			} else {
				downloaderFinished();
			}
		}
	}

}
