package com.dravoro.eventcourse.inscrit;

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

/**
 * Downloads the race list and shows it newest first. A click hands the row's NUM_COURSE to the
 * host, which must implement VerifSelectedListener.
 */
public class DCPlusDetailVerifFragment extends Fragment {
	
	private ListView listView;
	ArrayList<HashMap<String, String>> listItem;
	private ProgressDialog progressDialog;
	private static final String TAG_NUM = "NUM_COURSE";
	private static final String TAG_DEP = "DEP";
	private static final String TAG_LIEU = "LIEU";
	private static final String TAG_DATE = "DATE";
	private static final String TAG_COURSE = "COURSE";
	private static final String TAG_DP = "DP";
	private static final String TAG_SORT = "SORT";
	VerifSelectedListener mCallback;
	private DownloaderAsyncTask task;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (VerifSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement VerifSelectedListener");
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.plus_detail_list,
				null);
		BitmapDrawable bitmapDrawable = BackgroundUtils.loadBackground(getActivity());
		if (bitmapDrawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.root);
			linearLayout.setBackground(bitmapDrawable);
		}
		
		listView = (ListView) view.findViewById(R.id.list);
		
		// onCreate runs before this, so listItem is never null. When the view is rebuilt after a
		// finished download, the adapter is rebuilt from the rows already held instead of
		// downloading again; while the download runs, onPostExecute binds them.
		if (task.getStatus() == AsyncTask.Status.FINISHED && !listItem.isEmpty())
			downloaderFinished();
		
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setInverseBackgroundForced(true);
		progressDialog.show();
		// Must exist before the task starts, because loadData appends rows to it from the
		// background thread.
		listItem = new ArrayList<HashMap<String, String>>();
		task = new DownloaderAsyncTask();
		task.execute();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelled when the fragment goes, not with its view, so a view back from the back stack
		// gets the rows. A cancelled AsyncTask never reaches onPostExecute: the dialog goes here.
		if (task != null)
			task.cancel(isDetached());
		progressDialog.dismiss();
	}

	/** THREAD GET DATA **/
	private class DownloaderAsyncTask extends AsyncTask<Void, Void, Void> {
		
		private String error=null;

		public DownloaderAsyncTask() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {				
				loadData();	
			} catch (final Exception e) {
				// An exception whose message is null leaves error null, so the list is then shown
				// with whatever rows were added.
				error=e.getMessage();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (error != null) {
				afficheMsgErr(getString(R.string.Impossible));
			}
			else {
				downloaderFinished();
			}
			
		}
	}
	/** fin THREAD **/
	private void downloaderFinished() {
		
		// trie des cours par ordre croissant
		Collections.sort(listItem, new Comparator<HashMap<String, String>>() {

			@Override
			public int compare(HashMap<String, String> e1,
					HashMap<String, String> e2) {
				// The keys are fixed-width YYMMDD digit strings, so string order is date order.
				// The two-digit year keeps this true only within one century.
				return e1.get(TAG_SORT).compareTo(e2.get(TAG_SORT));
			}
		});
		// trie des cours par ordre decroissant
		Collections.reverse(listItem);
		// application de l'adapter sur les items de la listView
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), listItem,
				R.layout.list_item_inscrits, new String[] { TAG_COURSE,TAG_DATE, TAG_DP }, new int[] {
						R.id.titre, R.id.date, R.id.texte });
		listView.setAdapter(adapter);
	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// selection d'une course
				HashMap<String, String> map = listItem.get(position);
				
				// The position matches listItem because the adapter wraps this same sorted list.
				mCallback.verifLineSelected(map.get(TAG_NUM));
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
	
	private void loadData() {
		JSONParser jParser = new JSONParser();
		JSONObject json = null;
		
		try {
			String url = PreferencesUtils.getString(getActivity().getApplicationContext(), R.string.LISTECOUREUR, getString(R.string.LISTECOUREUR));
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
				Iterator<?> keys = json.keys();
				while( keys.hasNext() ){
					String key = (String)keys.next();
					// Only object-valued top-level entries become rows. Key order is not defined,
					// which is why the list is sorted afterwards.
					if (json.get(key) instanceof JSONObject) {		
						JSONObject ligne = json.getJSONObject(key);
						
						String lieu = ligne.getString(TAG_LIEU);
						String dep = ligne.getString(TAG_DEP);
						// For example, DEP "01" and LIEU "Lieu" give "(01-Lieu)".
						String dp = "(" + dep + "-" + lieu + ")";
						String num = ligne.getString(TAG_NUM);
						String date = ligne.getString(TAG_DATE);
						String course = ligne.getString(TAG_COURSE);
						// cle de tri AAMMJJ a partir d'une date JJ/MM/AA
						String sort = date.substring(6, 8).concat(date.substring(3, 5)).concat(date.substring(0, 2));
						
						Log.i("MESSAGE NUMERO INSCRITS : ", num);
						
						HashMap<String, String> map = new HashMap<String, String>();
						// adding each child node to HashMap key => value
						map.put(TAG_DP, dp);
						map.put(TAG_NUM, num);
						map.put(TAG_DATE, date);
						map.put(TAG_COURSE, course);
						map.put(TAG_SORT, sort);
		
						// adding HashList to ArrayList
						listItem.add(map);
					 }
				}
			} catch (JSONException e) {
				afficheMsgErr("JSONException");
			}
		}
	}
	
	/**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
	
	public interface VerifSelectedListener {

        /**
         * Callback for when an item has been selected.
         */
		
        public void verifLineSelected(String numero);
    }
}
