/*
 * Shows the address from the ARG_URL argument in a WebView, with a loading dialog that opens in
 * onCreate and closes once the page finishes loading.
 */
package com.dravoro.eventcourse.resultat;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravoro.eventcourse.R;

@SuppressLint("SetJavaScriptEnabled")
public class DCResultatDetailPdfFragment extends Fragment {

	/**
	 * Argument key for the address; onCreate reads it, so the caller must set it before the
	 * fragment is created.
	 */
	public final static String ARG_URL = "url";

	String mCurrentUrl = new String();
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.web_view, null);

		WebView myWebView = (WebView) view.findViewById(R.id.webview);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished can run more than once, for example after a redirect; later calls
				// dismiss a dialog already gone.
				progressDialog.dismiss();
			}
		});

		myWebView.getSettings().setJavaScriptEnabled(true);
		// Cached content is used even when expired, and the network only when nothing is cached,
		// so a page seen before may show its old copy.
		myWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		myWebView.loadUrl(mCurrentUrl);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurrentUrl = getArguments().getString(ARG_URL);

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setInverseBackgroundForced(true);
		progressDialog.show();
	}
}
