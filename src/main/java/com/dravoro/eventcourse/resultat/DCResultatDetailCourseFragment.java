/*
 * Shows one race's results as a paged list of runners, with a search box and Back and Next
 * buttons. onCreate reads the race number and title from the arguments and starts two downloads
 * side by side: DownloaderResultatTask fetches the total count into nbResultat, and
 * DownloaderAsyncTask fetches a page of up to pas rows starting at pos into listItem, which
 * downloaderFinished turns into the list adapter. The Enter key and the buttons each swap in a
 * fresh listItem and start a new page download, whose URL loadResult builds from pos, pas and
 * searchText. A tapped row goes to the host activity, which must implement
 * ResultatDetailCourseSelectedListener.
 */
package com.dravoro.eventcourse.resultat;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dravoro.eventcourse.JSONParser;
import com.dravoro.eventcourse.R;
import com.dravoro.eventcourse.util.BackgroundUtils;
import com.dravoro.eventcourse.util.PreferencesUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class DCResultatDetailCourseFragment extends ListFragment {

	/**
	 * Holds the count rows from loadResultat, each map with only the NB_RESULTAT key. It is
	 * created once in onCreate and never cleared, so only its first entry is read.
	 */
	ArrayList<HashMap<String, String>> listResultat;

	private static final String TAG_GENERAL = "GENERAL";
	private static final String TAG_DOSSARD = "DOSSARD";
	private static final String TAG_TEMPS = "TEMPS";
	private static final String TAG_NOM = "NOM";
	private static final String TAG_PRENOM = "PRENOM";
	private static final String TAG_CAT = "CAT";
	private static final String TAG_TOTAL_CAT = "TOTAL_CAT";
	private static final String TAG_CLASS_CAT = "CLASS_CAT";
	private static final String TAG_LIBRE1 = "LIBRE1";
	private static final String TAG_LIBRE2 = "LIBRE2";
	private static final String TAG_LIBRE3 = "LIBRE3";
	private static final String TAG_LIBRE4 = "LIBRE4";
	private static final String TAG_LIBRE5 = "LIBRE5";
	private static final String TAG_NB_RESULTAT = "NB_RESULTAT";
	private static final String TAG_SORT = "SORT";

	public static final String ARG_NUMBER = "number";
	public static final String ARG_TITRE = "titre";

	ResultatDetailCourseSelectedListener mCallback;
	private DownloaderAsyncTask task;
	String mCurrentNum = new String();
	String mTitre = new String();

	private DownloaderResultatTask taskResult;
	/**
	 * Total rows for the race, from the count download; it stays 0 until that download succeeds.
	 */
	int nbResultat;

	public static final int NBRESULT = 100;
	/**
	 * pas is the page size sent as &pas= and pos the offset sent as &debut=. pos moves only by
	 * whole steps of pas, never drops below 0, and stays below nbResultat once Next has moved it.
	 */
	int pas;
	int pos;

	private EditText search;
	protected ImageButton button;
	protected ImageButton back;
	protected ImageButton next;

	private ProgressDialog progressDialog;

	private String searchText = null;

	/**
	 * Rows of the page being downloaded; a new list is put here before each download, so a new
	 * page never mixes with the previous one.
	 */
	private ArrayList<DCCoureurDTO> listItem;

	/**
	 * Container Activity must implement this interface
	 */
	public interface ResultatDetailCourseSelectedListener {
		public void resultatDetailCoureurSelected(DCCoureurDTO coureur);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The host is cast once here, so a host without the listener fails at attach time
			// rather than on the first tap.
			mCallback = (ResultatDetailCourseSelectedListener) context;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(context.toString()
					+ " must implement ResultatDetailCourseSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.resultat_course_fragment, null);

		BitmapDrawable bitmapDrawable = BackgroundUtils
				.loadBackground(getActivity());
		if (null != bitmapDrawable) {
			// View.setBackground exists only from API 16 (Jelly Bean), so older devices keep the
			// layout's own background.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view.findViewById(R.id.root).setBackground(bitmapDrawable);
			}
		}

		search = (EditText) view.findViewById(R.id.search);
		back = (ImageButton) view.findViewById(R.id.buttonBack);
		next = (ImageButton) view.findViewById(R.id.buttonNext);

		Drawable dr = getResources().getDrawable(R.drawable.ic_action_search);
		// The cast assumes ic_action_search is a bitmap resource; the icon is redrawn at 30 by 30
		// pixels and placed at the start of the search field.
		Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
		Drawable d = new BitmapDrawable(getResources(),
				Bitmap.createScaledBitmap(bitmap, 30, 30, true));
		search.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

		search.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Acting only on ACTION_DOWN runs one search per Enter press and not a second on
				// release; other keys return false so the field still handles them.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
						// searchText is never cleared here. While it is set, loadResult builds a
						// search URL that carries no pas or debut, so Back and Next repeat the
						// same search.
						searchText = search.getText().toString();

						listItem = new ArrayList<DCCoureurDTO>();
						progressDialog.show();
						// The progress dialog shown just before is closed in
						// DownloaderAsyncTask.onPostExecute.
						task = new DownloaderAsyncTask();
						task.execute();
						result = true;
						break;
					}
				}
				return result;
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back moves one page toward the start and does nothing on the first page. With
				// pas 100, pos 200 becomes 100, while pos 0 stays 0 and nothing is downloaded.
				if (pos >= pas) {
					pos -= pas;
					listItem = new ArrayList<DCCoureurDTO>();
					progressDialog.show();
					task = new DownloaderAsyncTask();
					task.execute();
				}
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Next runs only if the following page starts before the total. With nbResultat
				// 250, pos 100 becomes 200 (rows 200 to 249), but from pos 200 the test 300 < 250
				// fails. While the count is still 0, Next does nothing.
				if (pos + pas < nbResultat) {
					pos += pas;
					listItem = new ArrayList<DCCoureurDTO>();
					progressDialog.show();
					task = new DownloaderAsyncTask();
					task.execute();
				}
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelled when the fragment goes, not with its view: a list back from the back stack
		// gets the page.
		if (task != null) {
			// isDetached() is passed as mayInterruptIfRunning, so a running download thread is
			// interrupted only when the fragment was detached; a cancelled task skips
			// onPostExecute.
			task.cancel(isDetached());
		}
		if (taskResult != null) {
			taskResult.cancel(isDetached());
		}
		progressDialog.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The caller must supply both arguments: the race number is appended to every download URL
		// and the title is copied into each runner row.
		mCurrentNum = getArguments().getString(ARG_NUMBER);
		mTitre = getArguments().getString(ARG_TITRE);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setInverseBackgroundForced(true);
		progressDialog.show();

		listItem = new ArrayList<DCCoureurDTO>();
		listResultat = new ArrayList<HashMap<String, String>>();

		pas = NBRESULT;
		pos = 0;

		// The two tasks are independent and may finish in either order; the page does not wait for
		// the count, which only gates Next and is attached to tapped rows.
		taskResult = new DownloaderResultatTask();
		taskResult.execute();

		task = new DownloaderAsyncTask();
		task.execute();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The row shown: after a failed download listItem no longer holds the list on screen.
		DCCoureurDTO item = (DCCoureurDTO) l.getItemAtPosition(position);
		// The count is attached only at tap time, so a row tapped before the count download ends
		// carries 0.
		item.setNbResultat(String.valueOf(nbResultat));
		mCallback.resultatDetailCoureurSelected(item);
	}

	private void downloaderFinished() {
		// The adapter wraps the listItem present now; a later download puts a new list in that
		// field, so the adapter on screen keeps the old one until this runs again.
		CoureurAdapter listItemAdapter = new CoureurAdapter(getActivity(),
				listItem);

		setListAdapter(listItemAdapter);
	}

	/**
	 * Any text Double.parseDouble accepts counts as numeric, so "42", "4.2", "1e3" and digits with
	 * surrounding spaces all pass; empty text or null gives false.
	 */
	public boolean isNumeric(String str) {
		boolean result = false;
		try {
			Double.parseDouble(str);
			result = true;
		} catch (Exception e) {
		}
		return result;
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
	 * Runs on the download thread: builds one URL, fetches it, and appends a DCCoureurDTO to
	 * listItem for each object-valued entry of the reply. A failed fetch shows a dialog and leaves
	 * json null, so no rows are added and the task still reports success, which puts an empty list
	 * on screen.
	 */
	private void loadResult() {
		JSONParser jParser = new JSONParser();

		String url;

		JSONObject json = null;
		try {
			if (searchText == null) {
				// Page URL example: with race number 12, pas 100 and pos 200, the base address is
				// followed by 12&pas=100&debut=200.
				url = PreferencesUtils
						.getString(getActivity().getApplicationContext(),
								R.string.RESULTATDETAIL,
								getString(R.string.RESULTATDETAIL))
						+ mCurrentNum
						+ "&pas="
						+ pas
						+ "&debut=" + pos;
			} else {
				// A numeric entry searches by bib number, appended as typed; any other entry
				// searches by name, form-encoded as UTF-8.
				if (isNumeric(searchText)) {
					url = PreferencesUtils
							.getString(getActivity().getApplicationContext(),
									R.string.SEARCHRESULTATBYDOSSARD,
									getString(R.string.SEARCHRESULTATBYDOSSARD))
							+ mCurrentNum + "&SEARCH_DOSSARD=" + searchText;
				} else {
					url = PreferencesUtils
							.getString(getActivity().getApplicationContext(),
									R.string.SEARCHRESULTATBYNOM,
									getString(R.string.SEARCHRESULTATBYNOM))
							+ mCurrentNum + "&SEARCH_NOM=" + URLEncoder.encode(searchText, "UTF-8");
				}
			}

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

				// Entries are taken in the order json.keys() yields them, and values that are not
				// objects are skipped.
				Iterator<?> it = json.keys();
				while (it.hasNext()) {
					String key = (String) it.next();

					if (json.get(key) instanceof JSONObject) {
						// Every field read below is required: a missing key throws JSONException,
						// which ends the loop and keeps the rows added so far.
						JSONObject ligne = json.getJSONObject(key);
						// Récupérer les nœuds

						String num = ligne.getString(TAG_GENERAL);
						String dossard = ligne.getString(TAG_DOSSARD);
						String temps = ligne.getString(TAG_TEMPS);
						String nom = ligne.getString(TAG_NOM);
						String prenom = ligne.getString(TAG_PRENOM);
						String total_cat = ligne.getString(TAG_TOTAL_CAT);
						String cat = ligne.getString(TAG_CAT);
						String class_cat = ligne.getString(TAG_CLASS_CAT);
						String libre1 = ligne.getString(TAG_LIBRE1);
						String libre2 = ligne.getString(TAG_LIBRE2);
						String libre3 = ligne.getString(TAG_LIBRE3);
						String libre4 = ligne.getString(TAG_LIBRE4);
						String libre5 = ligne.getString(TAG_LIBRE5);
						String sort;
						// GENERAL must be an integer string, since Integer.parseInt otherwise
						// throws NumberFormatException, which the JSONException handler does not
						// take, so it leaves loadResult. The padding gives four digits below 1000:
						// 7 becomes 0007, 42 becomes 0042, 512 becomes 0512, and 1234 stays as is.
						if (Integer.parseInt(num) < 10) {
							sort = "000" + num;
						} else if (Integer.parseInt(num) > 9
								&& Integer.parseInt(num) < 100) {
							sort = "00" + num;
						} else if (Integer.parseInt(num) > 99
								&& Integer.parseInt(num) < 1000) {
							sort = "0" + num;
						} else {
							sort = num;
						}
						// Tables
						DCCoureurDTO item = new DCCoureurDTO();

						item.setNOM(nom);
						item.setPRENOM(prenom);
						item.setDOSSARD(dossard);
						item.setTEMPS(temps);
						item.setGENERAL(num);
						item.setTOTAL_CAT(total_cat);
						item.setCAT(cat);
						item.setCLASS_CAT(class_cat);
						item.setLIBRE1(libre1);
						item.setLIBRE2(libre2);
						item.setLIBRE3(libre3);
						item.setLIBRE4(libre4);
						item.setLIBRE5(libre5);
						// Every row gets the same race title, taken from the arguments.
						item.setCourse(mTitre);

						listItem.add(item);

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
				loadResult();
			} catch (Exception e) {
				// Only exceptions that escape loadResult reach this handler, such as the
				// NumberFormatException from a non-integer GENERAL; failures loadResult handles
				// itself are already shown and leave error null.
				error = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismissed whatever the outcome, since only a page download closes this dialog.
			progressDialog.dismiss();
			if (error != null) {
				// Only an error whose message equals R.string.error shows the "Aucun" dialog. Any
				// other error says the data could not be loaded, and keeps the previous adapter.
				if (error.equals(getString(R.string.error)))
					new AlertDialog.Builder(getActivity())
							.setMessage(getString(R.string.Aucun))
							.setNeutralButton("Fermer", null).show();
				else
					afficheMsgErr(getString(R.string.Impossible));
			} else {
				// Success rebuilds the adapter from listItem, even when it holds no rows.
				downloaderFinished();
			}
		}
	}

	/**
	 * Called on the UI thread after the count download, so nbResultat is written on the same
	 * thread the button handlers read it from.
	 */
	private void downloaderResultatFinished() {
		// Uses the first count entry, whose NB_RESULTAT value must be an integer. A failed count
		// leaves no entry, and nbResultat stays 0.
		if (!listResultat.isEmpty())
			nbResultat = Integer.parseInt(listResultat.get(0).get(TAG_NB_RESULTAT));
	}

	/**
	 * Fetches the race's count and stores one map per object-valued entry of the reply. Unlike the
	 * page download, its address comes straight from the RESULTATCOURSE string resource followed
	 * by the race number, not through PreferencesUtils.
	 */
	private void loadResultat() {
		JSONParser jParser = new JSONParser();

		JSONObject json = null;
		try {
			String url = getString(R.string.RESULTATCOURSE) + mCurrentNum;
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
						JSONObject ligne = json.getJSONObject(key);
						// Récupérer les nœuds

						String nbResultat = ligne.getString(TAG_NB_RESULTAT);

						// Tables
						HashMap<String, String> map = new HashMap<String, String>();

						// Kept as text here; downloaderResultatFinished parses it later.
						map.put(TAG_NB_RESULTAT, nbResultat);

						listResultat.add(map);
					}
				}
			} catch (JSONException e) {
				afficheMsgErr("JSONException");
			}
		}
	}

	/**
	 * This task never touches the progress dialog; only the page download closes it.
	 */
	private class DownloaderResultatTask extends AsyncTask<Void, Void, Void> {

		private String error = null;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				loadResultat();
			} catch (Exception e) {
				error = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (error != null) {
				afficheMsgErr(getString(R.string.Impossible));
			} else {
				downloaderResultatFinished();
			}
		}
	}

}
