/*
 * Downloads the FAQ feed once per fragment instance and lists its questions; tapping a row hands
 * that row's question and response to the host activity. onCreate shows a progress dialog and
 * starts DownloaderAsyncTask, whose background step parses the feed and fills listItem with one
 * map per question; onPostExecute dismisses the dialog and binds the rows. Because listItem and
 * the task outlive the view, onCreateView binds the rows itself when the view is recreated after
 * the download has finished.
 */
package com.dravoro.eventcourse.FAQ;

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

import com.dravoro.eventcourse.R;
import com.dravoro.eventcourse.util.BackgroundUtils;
import com.dravoro.eventcourse.util.PreferencesUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * A fragment showing the list of FAQ questions downloaded from the FAQ feed.
 */
public class DCPlusDetailFaqFragment extends Fragment {

	/**
	 * Set in onAttach from the host activity, which must implement FaqSelectedListener or
	 * attaching fails.
	 */
	FaqSelectedListener mCallback;
	private static final String TAG_QUESTION = "QUESTION";
	private static final String TAG_RESPONSE = "RESPONSE";

	// Container Activity must implement this interface
	public interface FaqSelectedListener {
		public void faqLineSelected(String question, String response);
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (FaqSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement FaqSelectedListener");
		}
	}
	private ListView listView;
	private ProgressDialog progressDialog;

	/**
	 * One map per question, keyed by TAG_QUESTION and TAG_RESPONSE; created in onCreate and filled
	 * on the background thread.
	 */
	ArrayList<HashMap<String, String>> listItem ;
	DCFaqDTO data;

	private DownloaderAsyncTask task;
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public DCPlusDetailFaqFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.detail_list, null);
		BitmapDrawable drawable = BackgroundUtils.loadBackground(getActivity());
		if (drawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			rootView.setBackground(drawable);
		}

		listView = (ListView) rootView.findViewById(R.id.list);

		// rows are bound here only once the download has ended; until then onPostExecute binds them
		if (task.getStatus() == AsyncTask.Status.FINISHED && !listItem.isEmpty()) {
			downloaderFinished();
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancelled when the fragment goes, not with its view: a view back from the back stack gets the rows
		if (task != null) {
			// Interrupts the running thread only when the fragment is detached; in both cases
			// onPostExecute is no longer called.
			task.cancel(isDetached());
		}
		progressDialog.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setInverseBackgroundForced(true);
		progressDialog.show();


		listItem = new ArrayList<HashMap<String, String>>();
		task = new DownloaderAsyncTask();
		task.execute();

	}

	/**
	 * Binds the QUESTION value of each map to the row's question text view; the same listItem
	 * backs the click handler, so a row's position indexes straight into it.
	 */
	private void downloaderFinished() {

		// updating listview
		SimpleAdapter listAdapter = new SimpleAdapter(
				getActivity(), listItem, R.layout.list_item_faq,
				new String[] { TAG_QUESTION }, new int[] {R.id.question });
		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				HashMap<String,String> item = listItem.get(position);
				// Passes the response as built by JSONParserFaq, already HTML with line breaks and
				// links.
				mCallback.faqLineSelected(item.get(TAG_QUESTION), item.get(TAG_RESPONSE));
			}
		});
	}
	private void afficheMsgErr(String message)
	{
		new AlertDialog.Builder(getActivity()).setTitle("Erreur").setMessage(message).setNeutralButton("Fermer", null).show();
	}

	/**
	 * Runs on the background thread: reads the feed URL from preferences, defaulting to the
	 * FAQLURL string resource, parses it as ISO-8859-1, then pairs the parsed questions and
	 * responses by index into listItem.
	 */
	private void loadData(){
		try {
			String url = PreferencesUtils.getString(getActivity().getApplicationContext(), R.string.FAQLURL, getString(R.string.FAQLURL));
			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			saxPF.setNamespaceAware(true);
			SAXParser saxP = saxPF.newSAXParser();

			XMLReader xmlR = saxP.getXMLReader();

			URL urlXML = new URL(url);

			JSONParserFaq handler = new JSONParserFaq();     

			xmlR.setContentHandler(handler);

			Reader reader = new InputStreamReader(urlXML.openStream(), "iso8859-1");
			try {
				InputSource is = new InputSource(reader);
				is.setEncoding("iso8859-1");
				xmlR.parse(is);
			} finally {
				reader.close();
			}

		} catch (Throwable t) {
			Log.e("SMNice", t.getMessage(), t);
			afficheMsgErr(getString(R.string.Impossible));
		}

		data =JSONParserFaq.getXMLData();

		// The question at index i is paired with the response at the same index; e.g. questions
		// Q0, Q1 and responses R0, R1 give rows {Q0, R0} and {Q1, R1}.
		for (int i=0; i < data.getQuestion().size(); i++){ 
			String question  = data.getQuestion().get(i);
			String response  = data.getReponse().get(i);

			Log.i("MESSAGE REPONSE : ",response );

			// creating new HashMap
			HashMap<String, String> map = new HashMap<String, String>();

			// adding each child node to HashMap key => value
			map.put(TAG_QUESTION, question);
			map.put(TAG_RESPONSE, response);

			// adding HashList to ArrayList
			listItem.add(map);
		}	
	}

	private class DownloaderAsyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Message of an exception loadData let through; when set, onPostExecute shows the error
		 * dialog instead of binding rows.
		 */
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
				afficheMsgErr(getString(R.string.Impossible));
			} else {
				downloaderFinished();
			}
		}

	}

}
