/*
 * Downloads the partner feed for the rubrique passed to the activity, builds an HTML page of
 * titled tables of linked images and shows it in a web view. onCreateView reads the rubrique and
 * the web view, then onStart shows a progress dialog and runs DownloaderAsyncTask, whose
 * background step parses the feed and leaves the page body in text; onPostExecute dismisses the
 * dialog and either shows an error or wraps text in a styled page. Every onStart begins a new
 * download, and onDestroyView cancels the running one.
 */
package com.dravoro.eventcourse.Partenaire;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dravoro.eventcourse.R;
import com.dravoro.eventcourse.matrice.DCRubriqueDTO;
import com.dravoro.eventcourse.util.PreferencesUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * A fragment showing the partners of the current rubrique in a web view.
 */
public class DCPartenaireFragment extends Fragment{

	private DCRubriqueDTO mRubrique;
	private ProgressDialog progressDialog;
	private WebView webview;
	private String text;
	private DownloaderAsyncTask task;

	DCPartenaireDTO data;
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public DCPartenaireFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.web_view, null);
		// Read here because onStart, which starts the download that needs its URL, runs after
		// onCreateView.
		mRubrique = (DCRubriqueDTO) getActivity().getIntent().getSerializableExtra("DCRubriqueDTO");
		webview = (WebView) view.findViewById(R.id.webview);
		return view;
	}

	@Override
	public void onStart() {

		super.onStart();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setInverseBackgroundForced(true);
		progressDialog.show();
		task = new DownloaderAsyncTask();
		task.execute();  

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (task != null) {
			// Interrupts the running thread only when the fragment is detached; either way
			// onPostExecute is no longer called.
			task.cancel(isDetached());
			// onStart shows a new dialog with the new task
			progressDialog.dismiss();
		}

	}


	/**
	 * Runs on the main thread after the download; the body built in loadData is placed inside a
	 * page whose background image URL comes from preferences, falling back to the BACKGROUND
	 * string resource.
	 */
	private void downloaderFinished() {
		String url = PreferencesUtils.getString(getActivity().getApplicationContext(), R.string.BACKGROUND, getString(R.string.BACKGROUND));
		String html =         "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"> <html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"he\" lang=\"he\"><head><style type=\"text/css\" media=\"all\">"
		+".grostitre {color: #EC722E;font-size: 18px;font-weight: bold;text-transform: uppercase;}"
				+".Style1 {color: white;font-size: 16px;font-weight: bold;text-transform: uppercase;padding:5px;background: rgb(160,203,228);}"
				+".Style1 sup {font-size: 12px;text-transform: none;}"
				+".gris{color: #3F3F3F;font-size: 18px;font-weight: bold;}"
				+"</style><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /></head><body style='font-size:14px;font-family : Helvetica;background:URL("+url+");'>"+
				"</head>\n"+
				" <div style='text-align: center;'><div style='text-align: left;'>"+text+
				"</html>";
		webview.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);
	}
	private void afficheMsgErr(String message)
	{
		new AlertDialog.Builder(getActivity()).setTitle("Erreur").setMessage(message).setNeutralButton("Fermer", null).show();
	}

	/**
	 * Runs on the background thread: parses the feed at the rubrique URL with the partner handler,
	 * then turns the three parallel lists into HTML and stores it in text.
	 */
	private void loadData(){
		String dernierTitre = "";
		try {
			String url = mRubrique.getUrlPath();
			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			saxPF.setNamespaceAware(true);
			SAXParser saxP = saxPF.newSAXParser();

			XMLReader xmlR = saxP.getXMLReader();

			URL urlXML = new URL(url);

			JSONParserPartenaire handler = new JSONParserPartenaire();     

			xmlR.setContentHandler(handler);

			// The feed is decoded as ISO-8859-1, and the input source states the same encoding.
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

		data =JSONParserPartenaire.getXMLData();

		String html = "";
		// number of images on the current table row
		int cnt =0;

		for (int i=0; i < data.getTitre().size(); i++){ 
			String titre  = data.getTitre().get(i);
			String lien = data.getLien().get(i);
			String srcImg = data.getImg().get(i);
			//creation page web personnalise 
			Log.i("MESSAGE TITRE : ",titre );

			// a new title closes the table of the previous one
			if (dernierTitre.equals(titre) ||dernierTitre.equals("")  ) {

			} else {
				html += "</tr></tbody></table></br>";
			}

			// The first entry and every title change open a heading and a new table; e.g. titles
			// A, A, B give heading A with two cells, a closed table, then heading B.
			if (dernierTitre.equals("")) {
				html += "<p class='Style1'>"+TextUtils.htmlEncode(String.valueOf(titre))+"</p>";
				html += "<table align='center' border='0' cellpadding='2' cellspacing='2'><tbody><tr>";
				dernierTitre = titre;
			} else if (!dernierTitre.equals(titre)) {
				html += "<p class='Style1'>"+TextUtils.htmlEncode(String.valueOf(titre))+"</p>";
				html += "<table align='center' border='0' cellpadding='2' cellspacing='2'><tbody><tr>";
				dernierTitre = titre;
			}

			// Link and image URL are HTML-encoded before going into the attributes; String.valueOf
			// turns a null into the text "null".
			html += "<td align='center' style='vertical-align:top'><a href='"+TextUtils.htmlEncode(String.valueOf(lien))+"'>";
			html += "<img style='border: 0px solid ;' alt='' src='"+TextUtils.htmlEncode(String.valueOf(srcImg))+"'></a><br><br><br></td>";

			cnt += 1;
			// cnt is reset after every cell, so each image sits on its own row.
			if (cnt == 1){
				html += "</tr><tr>";
				cnt = 0;
			}
		}
		text = html;
	}

	private class DownloaderAsyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Message of an exception loadData let through; when set, onPostExecute shows the error
		 * dialog instead of loading the page.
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
