/*
 * Shows one FAQ entry, passed in the question and response arguments, as a styled HTML page in a
 * web view. onCreate copies both arguments into fields and onCreateView builds the page from them,
 * so the fragment must be created with those arguments set.
 */
package com.dravoro.eventcourse.FAQ;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dravoro.eventcourse.R;
import com.dravoro.eventcourse.util.PreferencesUtils;

/**
 * A fragment showing one FAQ question and its response in a web view.
 */
public class DCPlusDetailFaqReponseFragment extends Fragment {

	FaqDetailResponseSelectedListener mCallback;

	public interface FaqDetailResponseSelectedListener {
		public void backLineSelected();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public static final String ARG_QUESTION = "question";
	public static final String ARG_RESPONSE = "response";
	/**
	 * Replaced in onCreate by the argument value, which is null if the argument is absent.
	 */
	String mCurrentQuestion = new String();
	String mCurrentResponse = new String();

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public DCPlusDetailFaqReponseFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.web_view, null);
		WebView wv = (WebView) rootView.findViewById(R.id.webview);

		String text = "";
		// The question is HTML-encoded, while the response goes in as it is, since the FAQ parser
		// already delivers it as HTML with encoded text, line breaks and links.
		text += "<p class='Style1'>"+TextUtils.htmlEncode(String.valueOf(mCurrentQuestion))+"</p>";
		text += "<table align='left' border='0' cellpadding='2' cellspacing='2'><tbody><tr>";
		text += "<td align='left' style='vertical-align:top;color:white;'>"+mCurrentResponse;
		text += "<br></td>";
		text += "</tr></tbody></table></br>";

		// Background image URL for the page body, from preferences with the BACKGROUND string
		// resource as default.
		String url = PreferencesUtils.getString(getActivity().getApplicationContext(), R.string.BACKGROUND, getString(R.string.BACKGROUND));

		String html =         "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"> <html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"he\" lang=\"he\"><head><style type=\"text/css\" media=\"all\">"
		+".grostitre {color: #EC722E;font-size: 18px;font-weight: bold;text-transform: uppercase;}"
				+".Style1 {color: white;font-size: 16px;font-weight: bold;text-transform: uppercase;padding:5px;background: rgb(160,203,228);}"
				+".Style1 sup {font-size: 12px;text-transform: none;}"
                                +".gris{color: #3F3F3F;font-size: 18px;font-weight: bold;}"
				+"</style><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /></head><body style='font-size:14px;font-family : Helvetica;background:URL("+url+");'>"+
				"</head>\n"+
				" <div style='text-align: center;'><div style='text-align: left;'>"+text+""+
				"</html>";
		// The page is loaded from the string itself, declared as UTF-8 text/html.
		wv.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null, so the fragment has to be given an arguments bundle
		// before it is created.
		mCurrentQuestion = getArguments().getString(ARG_QUESTION);
		mCurrentResponse = getArguments().getString(ARG_RESPONSE);
	}
}
