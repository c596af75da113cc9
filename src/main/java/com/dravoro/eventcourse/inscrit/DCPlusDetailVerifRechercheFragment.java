/*
 * Searches the runners of one race by name. The race number arrives in the ARG_NUMBER argument,
 * and pressing Enter in the search field starts a background download whose URL joins a base read
 * from preferences, that number and the encoded search text. onCreate must run first, because it
 * reads the argument and builds the progress dialog and the list that the key handler uses.
 * loadData fills listItem off the UI thread; onPostExecute then sorts the rows by name and binds
 * them to the ListFragment's list, or shows a message if loadData threw. Each search replaces
 * listItem, and destroying the view cancels the running task.
 */
package com.dravoro.eventcourse.inscrit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;

import com.dravoro.eventcourse.JSONParser;
import com.dravoro.eventcourse.R;
import com.dravoro.eventcourse.util.BackgroundUtils;
import com.dravoro.eventcourse.util.PreferencesUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class DCPlusDetailVerifRechercheFragment extends ListFragment {

	ArrayList<HashMap<String, String>> listItem;
	private ProgressDialog progressDialog;
	private static final String TAG_DOSSIER = "DOSSIER";
	private static final String TAG_NAISSANCE = "NAISSANCE";
	private static final String TAG_VILLE = "VILLE";
	private static final String TAG_NOM = "NOM";
	private static final String TAG_PRENOM = "PRENOM";
	/**
	 * Replaced in onCreate by the ARG_NUMBER argument. It is appended directly after the base URL,
	 * with no separator.
	 */
	String mCurrentNum = new String();
	private EditText search;
	protected ImageButton button;
	private DownloaderAsyncTask task;
	/**
	 * Null until the first Enter press. loadData encodes it, so a download only starts after the
	 * key handler has set it.
	 */
	private String searchText = null;
	

	/**
	 * onCreate reads this key through getArguments(), so the fragment must be created with an
	 * arguments Bundle.
	 */
	public static final String ARG_NUMBER = "number";
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.detail_verif_fragment,
				null);
		
		BitmapDrawable bitmapDrawable = BackgroundUtils.loadBackground(getActivity());
		if (bitmapDrawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(bitmapDrawable);
		}
		
		search = (EditText) view.findViewById(R.id.search);	
		
		Drawable icon = getResources().getDrawable(R.drawable.ic_action_search);
        // Rescale the magnifier
		Bitmap bitmap = ((BitmapDrawable)icon).getBitmap();
	    // Scaled to a fixed 30x30 pixels rather than density units, so the icon looks smaller on
	    // denser screens. It is placed on the left of the field. The cast above assumes the
	    // resource is a bitmap drawable.
	    Drawable drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 30, 30, true));
        search.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		
		// Ecouteur de bouton entrée
		search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// La touche entrée a été appuyée?
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){	 
					// Only ACTION_DOWN passes the check, so one Enter press (down, then up) starts
					// one search, not two. The keyboard is hidden first so it does not cover the
					// dialog or the results.
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
					// Read on the UI thread before the task starts; loadData then reads it from
					// the worker thread.
					searchText = search.getText().toString();
					// A fresh list for each search, so rows from an earlier search are not mixed
					// in. The adapter shown on screen keeps the old list until downloaderFinished
					// sets a new one.
					listItem = new ArrayList<HashMap<String, String>>();
					
					progressDialog.show();
					
					task = new DownloaderAsyncTask();
					task.execute();
					// Returning true consumes the Enter key, so the EditText does not handle it as
					// well.
					return true;    
				}
				return false;
			}
		});
		return view;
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
				// This catches only exceptions that escape loadData. loadData catches its own
				// download and JSON errors, so in those cases error stays null and whatever rows
				// were collected are shown.
				error=e.getMessage();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (error != null) {
				// Shown when loadData threw something it did not catch itself; the text is
				// R.string.Aucun.
				new AlertDialog.Builder(getActivity())
				.setMessage(getString(R.string.Aucun))
				.setNeutralButton("Fermer", null).show();
			}
			else {
				downloaderFinished();
			}
		}
	}
	/** fin THREAD **/
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The argument is mayInterruptIfRunning, so the worker thread is interrupted only if the
		// fragment is already detached.
		if (task != null)
			task.cancel(isDetached());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getArguments() must be non-null here, or this line throws.
		mCurrentNum = getArguments().getString(ARG_NUMBER);
		
		// Keeps the soft keyboard hidden when the window gets focus.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setInverseBackgroundForced(true);
		
		// Makes listItem non-null before any search; each Enter press replaces it.
		listItem = new ArrayList<HashMap<String, String>>();
	}
	
	private void downloaderFinished() {
		
		// trie des coureurs par ordre alphabetique
		Collections.sort(listItem, new Comparator<HashMap<String, String>>() {

			@Override
			public int compare(HashMap<String, String> e1,
					HashMap<String, String> e2) {
				// Compares the combined "NOM PRENOM" string with String.compareTo, so the order is
				// case-sensitive by character code: "Zola Emile" sorts before "durand Luc".
				return e1.get(TAG_NOM).compareTo(e2.get(TAG_NOM));
			}
		});
		
		// application de l'adapter sur les items de la listView
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), listItem,
				R.layout.list_item_verif, new String[] { TAG_NOM, TAG_DOSSIER, TAG_NAISSANCE, TAG_VILLE }, new int[] {
						R.id.nom, R.id.dossier, R.id.naissance, R.id.ville });
		// setListAdapter binds to the ListFragment's list, so the inflated layout must contain a
		// ListView with id android.R.id.list.
		setListAdapter(adapter);
	}
	
	private void afficheMsgErr(String message){
		new AlertDialog.Builder(getActivity())
		.setTitle("Erreur") 
		.setMessage(message)
		.setNeutralButton("Fermer", null).show();
	}
	
	private void loadData() {
		JSONParser jParser = new JSONParser();
		JSONObject json = null;
		
		try {
			// URLEncoder uses form encoding, so "Le Gall" becomes "Le+Gall". An empty search still
			// sends SEARCH_NOM with an empty value.
			String url = PreferencesUtils.getString(getActivity().getApplicationContext(), R.string.RECHERCHECOUREUR, getString(R.string.RECHERCHECOUREUR)) + mCurrentNum + "&SEARCH_NOM=" + URLEncoder.encode(searchText, "UTF-8");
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
					// Only object-valued top-level keys become rows; all other values are skipped.
					// JSONObject key order is not defined, which is why downloaderFinished sorts
					// the rows.
					if (json.get(key) instanceof JSONObject) {		
						JSONObject ligne = json.getJSONObject(key);
						
						// A missing field makes getString throw JSONException, which ends the
						// loop; rows added before that stay in listItem.
						String dossier = ligne.getString(TAG_DOSSIER);
						String naissance = ligne.getString(TAG_NAISSANCE);
						String ville = ligne.getString(TAG_VILLE);
						String nom = ligne.getString(TAG_NOM);
						String prenom = ligne.getString(TAG_PRENOM);
						
						// PRENOM is kept only inside this combined name, which is both displayed
						// and used as the sort key.
						nom = nom + " " + prenom;
						
						Log.i("MESSAGE NOM : ", nom);
						
						HashMap<String, String> map = new HashMap<String, String>();
						// adding each child node to HashMap key => value
						map.put(TAG_DOSSIER, dossier);
						map.put(TAG_NAISSANCE, naissance);
						map.put(TAG_VILLE, ville);
						map.put(TAG_NOM, nom);
						
		
						// adding HashList to ArrayList
						listItem.add(map);
						
					 }
				}
			} catch (JSONException e) {
				afficheMsgErr("JSONException");
			}
		}
	}
}
