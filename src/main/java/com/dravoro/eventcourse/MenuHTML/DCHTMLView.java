/*
 * Loads the rubrique's urlPath into a web view with JavaScript turned on. The SuppressLint
 * annotation silences the lint warning that enabling JavaScript raises.
 */
package com.dravoro.eventcourse.MenuHTML;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravoro.eventcourse.R;
import com.dravoro.eventcourse.matrice.DCRubriqueDTO;

/**
 * Shows the page of the rubrique passed in the activity's "DCRubriqueDTO" extra.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DCHTMLView extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.web_view, null);
		// Read from the host activity's intent, not from the fragment's arguments, so the host
		// must carry this extra.
		DCRubriqueDTO rubrique = (DCRubriqueDTO) getActivity().getIntent().getSerializableExtra("DCRubriqueDTO");

		WebView webView = (WebView) view.findViewById(R.id.webview);
		// Links followed in the page stay in this view.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		// A null urlPath, which MatriceIntentService stores when the entry has none, is passed on
		// as it is.
		webView.loadUrl(rubrique.getUrlPath());
		return view;
	}
}
