/*
 * Runs an event home screen: a countdown to the event start date, a slideshow of slide records
 * read from an app-private file, and a web view whose page is polled in the background.
 * onCreateView builds all of it, runs the countdown ticker once and starts the slideshow. onResume
 * reloads the logo, background and start date and restarts the ticker, and onPause stops both the
 * ticker and the page polling. Once a poll returns a line, displayInfo turns true, so the ticker
 * switches to the info panel and stops rescheduling itself, and links in the page open in an
 * external activity.
 */
package com.dravoro.eventcourse.accueil;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dravoro.eventcourse.R;
import com.dravoro.eventcourse.matrice.DCSlideDTO;
import com.dravoro.eventcourse.util.BackgroundUtils;
import com.dravoro.eventcourse.util.PreferencesUtils;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * Accueil fragment
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class DCAccueilFragment extends Fragment implements ViewSwitcher.ViewFactory {

	/**
	 * Host activity cast in onCreateView; PerformInfoTask asks it whether the network is online
	 * before fetching.
	 */
	AccueilListener mCallback;
	/**
	 * Reused on every tick to hold the current time for comparison with startCalendar.
	 */
	Calendar mCalendar;
	Calendar startCalendar;

	/**
	 * Interface definition for callback to be invoked by host activity
	 */
	public interface AccueilListener {
		boolean isNetworkOnline();
	}

	/**
	 * Fallback start date used when the stored date fails to parse; Calendar months are
	 * zero-based, so DMONTH 1 is the second month.
	 */
	private static final int DSEC = 0;
	private static final int DMIN = 0;
	private static final int DHOUR = 10;
	private static final int DDAY = 15;
	private static final int DMONTH = 1;
	private static final int DYEAR = 2015;

	private TimerTask mDoAsynchronousTask;
	private ImageView logoView;
	private DateTime dateEvenement;
	private ViewSwitcher infoSwitch;
	private WebView infoWeb;
	private ImageView logoInfo;
	private ViewSwitcher switcher;

	private String mAppName;

	// Slideshow control data
	private int m_imageIndex;
	/**
	 * The slideshow alternates between these two views, loading the next image into whichever one
	 * is about to be shown.
	 */
	private ImageView image1, image2;
	private TextView mSlideInfo;

	private final Handler m_HandlerImage = new Handler();
	private TypedArray m_ImageIds;
	private Runnable m_SlideshowTask; // Tasks to be run at specified interval

	/**
	 * Loaded from the serialized file in onCreateView; onStart and the slideshow index into it, so
	 * they need at least one element.
	 */
	private ArrayList<DCSlideDTO> mslideDTOs;
	/**
	 * Stays null until the web page first finishes loading; onResume treats non-null as a sign
	 * that polling had started and must resume.
	 */
	private Timer mTimer;
	/**
	 * Set true only by PerformInfoTask when a fetch returns a line; nothing here sets it back to
	 * false.
	 */
	private boolean displayInfo = false;

	// Refresh timer UI
	private TextView textViewJ;
	private TextView textViewMois;
	private TextView textViewH;
	private TextView textViewS;
	private TextView textViewM;
	private View mView;

	private Handler mHandler;
	private Runnable mTicker;

	/**
	 * Gates the ticker's self-rescheduling: true from onResume, false from onPause.
	 */
	private boolean mHandlerRun;

	private static final int SECS_IN_HOUR = 60 * 60;
	private static final int SECS_IN_DAY = SECS_IN_HOUR * 24;
	private static final int SECS_IN_MIN = 60;

	/**
	 * Inflate the layout for this fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (AccueilListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " must implement AccueilListener");
		}

		// Read from the launching intent; the ticker compares it with two names to shift the hour
		// display.
		mAppName = (String) getActivity().getIntent().getSerializableExtra("app_name");

		mView = inflater.inflate(R.layout.accueil_view, null);

		logoView = (ImageView) mView.findViewById(R.id.icone);
		logoInfo = (ImageView) mView.findViewById(R.id.iconeInfo);

		Bitmap bitmap = BackgroundUtils.loadLogo(getActivity());
		if (bitmap != null) {
			// Scaled to a fixed 700 by 130 pixels regardless of the logo's own aspect ratio.
			logoView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 700, 130, false));
		}

		infoSwitch = (ViewSwitcher) mView.findViewById(R.id.ViewSwitcherInfo);

		// Handle WebView content
		infoWeb = (WebView) mView.findViewById(R.id.actu);
		infoWeb.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Polling starts only when the finished URL equals the original URL, so finishing
				// any other URL, such as a redirect target, does not start it; each match restarts
				// the timer.
				if (url.equals(infoWeb.getOriginalUrl())) {
					callCheckPageAsynchronousTask(url);
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				Log.d("onReceivedError", "Error");
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				Log.d("onReceivedHttpError", "Error");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (displayInfo) {
					if (url.startsWith("http://")) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
						return true;
					} else {
						return false;
					}
				}
				return false;
			}
		});

		infoWeb.getSettings().setJavaScriptEnabled(true);
		infoWeb.setBackgroundColor(Color.TRANSPARENT);
		// Cache is bypassed so each load shows the current page content.
		infoWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		infoWeb.loadUrl(PreferencesUtils.getString(getActivity().getApplicationContext(), R.string.INFOACCUEIL, getString(R.string.INFOACCUEIL)));

		// Image view sliding
		switcher = (ViewSwitcher) mView.findViewById(R.id.ViewSwitcher);
		Animation slideIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
		// Each slide animation lasts 2.5 s, half of the 5 s slideshow period.
		slideIn.setDuration(2500);

		Animation slideOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
		slideOut.setDuration(2500);

		switcher.setInAnimation(slideIn);
		switcher.setOutAnimation(slideOut);

		// Slideshow controls
		m_ImageIds = getActivity().getResources().obtainTypedArray(R.array.arr_images);

		image1 = (ImageView) mView.findViewById(R.id.image1);
		image2 = (ImageView) mView.findViewById(R.id.image2);
		mSlideInfo = (TextView) mView.findViewById(R.id.slideInfo);

		// Event start date
		startCalendar = GregorianCalendar.getInstance();

		String dateEvent;
		DateFormat formatter;
		Date startDate;
		try {
			dateEvent = PreferencesUtils.getString(getActivity().getApplicationContext(), R.string.STARTDATE, getString(R.string.STARTDATE));
			formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			startDate = formatter.parse(dateEvent);

			startCalendar.setTime(startDate);
			dateEvenement = new DateTime(startDate);
		} catch (ParseException e) {
			// Default event date
			startCalendar.set(Calendar.YEAR, DYEAR);
			startCalendar.set(Calendar.MONTH, DMONTH);
			startCalendar.set(Calendar.DAY_OF_MONTH, DDAY);
			startCalendar.set(Calendar.HOUR_OF_DAY, DHOUR);
			startCalendar.set(Calendar.MINUTE, DMIN);
			startCalendar.set(Calendar.SECOND, DSEC);

			startDate = startCalendar.getTime();
			dateEvenement = new DateTime(startDate);
		}

		// Count down timers UI
		textViewMois = (TextView) mView.findViewById(R.id.textMois);
		textViewJ = (TextView) mView.findViewById(R.id.textJour);
		textViewH = (TextView) mView.findViewById(R.id.textHeure);
		textViewM = (TextView) mView.findViewById(R.id.textMinute);
		textViewS = (TextView) mView.findViewById(R.id.textSeconde);

		// Fond semi-transparent
		LinearLayout texHeaderView = (LinearLayout) mView.findViewById(R.id.headerMois);
		// Alpha 50 of 255 leaves the header background about 20% opaque.
		texHeaderView.getBackground().setAlpha(50);

		// Fond semi-transparent
		texHeaderView = (LinearLayout) mView.findViewById(R.id.headerJour);
		texHeaderView.getBackground().setAlpha(50);

		// Fond semi-transparent
		texHeaderView = (LinearLayout) mView.findViewById(R.id.headerHeure);
		texHeaderView.getBackground().setAlpha(50);

		// Fond semi-transparent
		texHeaderView = (LinearLayout) mView.findViewById(R.id.headerMinute);
		texHeaderView.getBackground().setAlpha(50);

		// Fond semi-transparent
		texHeaderView = (LinearLayout) mView.findViewById(R.id.headerSeconde);
		texHeaderView.getBackground().setAlpha(50);

		// Read DCSlideDTOs from disk
		FileInputStream fis = null;
		try {
			// The file holds a serialized ArrayList of slides; on any failure the error is printed
			// and mslideDTOs keeps its previous value.
			fis = getActivity().openFileInput("DCSlideDTO");
			ObjectInputStream ois = new ObjectInputStream(fis);
			mslideDTOs = (ArrayList<DCSlideDTO>) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}

		mHandler = new Handler();
		mCalendar = Calendar.getInstance();

		mTicker = new Runnable() {
			public void run() {
				if (displayInfo) {
					infoSwitch.setDisplayedChild(1);
					try {
						Bitmap bitmap = BackgroundUtils.loadLogo(getActivity());
						if (bitmap != null) {
							logoInfo.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 700, 130, false));
						}

					} catch (Exception e) {
						Log.d("Exception load logo", e.getMessage());
					}
				} else {
					mCalendar.setTimeInMillis(System.currentTimeMillis());

					// Milliseconds until the start; toSeconds truncates, so with 900 ms left it
					// gives 0 and the zero branch shows "00" everywhere.
					long timeLeft = startCalendar.getTimeInMillis() - mCalendar.getTimeInMillis();

					if (TimeUnit.MILLISECONDS.toSeconds(timeLeft) > 0) {

						DateTime today = DateTime.now();

						// Period split into years, months, days and time; years are never
						// displayed, so a gap of 1 year 2 months shows "02" months.
						Period period = new Period(today.toLocalDateTime(), dateEvenement.toLocalDateTime(), PeriodType.yearMonthDayTime());
						period.normalizedStandard();

						textViewMois.setText(String.format("%02d", period.getMonths()));
						textViewJ.setText(String.format("%02d", period.getDays()));
						int h = period.getHours();
						// These two app names show one hour more than the computed period.
						if (mAppName.equals("Marathon06") || mAppName.equals("PromClassic")) {
							h += 1;
						}
						textViewH.setText(String.format("%02d", h));
						textViewM.setText(String.format("%02d", period.getMinutes()));
						textViewS.setText(String.format("%02d", period.getSeconds()));
					} else {
						textViewMois.setText("00");
						textViewJ.setText("00");
						textViewH.setText("00");
						textViewM.setText("00");
						textViewS.setText("00");
					}

					if (mHandlerRun) {
						// Come back at the next full second to refresh the UI.
						long now = SystemClock.uptimeMillis();
						// Aligns to the next whole second of uptime: with now 12345 the next tick
						// is 12345 + 655 = 13000.
						long next = now + (1000 - now % 1000);

						mHandler.postAtTime(mTicker, next);
					}
				}
			}
		};
		// First run fills the fields right away; mHandlerRun is still false here, so repeating
		// ticks begin only with onResume.
		mTicker.run();

		// Init slideshow
		m_SlideshowTask = new Runnable() {
			public void run() {
				// Even indices load into image2 and odd into image1, then showNext flips the
				// switcher to reveal the freshly loaded view.
				DCSlideDTO slide = mslideDTOs.get(m_imageIndex);

				mSlideInfo.setText(slide.getTitre() + " - " + slide.getSstitre());

				if (m_imageIndex % 2 == 0) {
					Picasso.with(getActivity()).load(slide.getUrl()).into(image2);
				}

				if (m_imageIndex % 2 != 0) {
					Picasso.with(getActivity()).load(slide.getUrl()).into(image1);
				}

				m_imageIndex++;

				// Wraps to the start: with three slides the index goes 0, 1, 2, 0.
				if (m_imageIndex > (mslideDTOs.size() - 1))
					m_imageIndex = 0;

				// Reposted before showNext, so the slideshow repeats every 5 s until onDestroyView
				// removes the callback.
				m_HandlerImage.postDelayed(this, 5000);

				switcher.showNext();
			}
		};

		m_HandlerImage.post(m_SlideshowTask);

		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Releases the typed array obtained in onCreateView and stops the slideshow; the ticker
		// was already stopped by onPause.
		m_ImageIds.recycle();
		m_HandlerImage.removeCallbacks(m_SlideshowTask);
	}

	@Override
	public View makeView() {
		return null;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Restarts the slideshow state: first slide in image1, last slide in image2, and child 0
		// shown.
		m_imageIndex = 0;
		DCSlideDTO firstSlide = mslideDTOs.get(0);
		DCSlideDTO lastSlide = mslideDTOs.get(mslideDTOs.size() - 1);
		Picasso.with(getActivity()).load(firstSlide.getUrl()).into(image1);

		Picasso.with(getActivity()).load(lastSlide.getUrl()).into(image2);

		switcher.setDisplayedChild(0);

	}

	@Override
	public void onResume() {
		super.onResume();

		Bitmap bitmap = BackgroundUtils.loadLogo(getActivity());
		if (bitmap != null) {
			logoView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 700, 130, false));
		}
		BitmapDrawable backgroundDrawable = BackgroundUtils.loadBackground(getActivity());
		if (backgroundDrawable != null) {
			// setBackground exists only from API 16; older devices keep the layout's background.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mView.setBackground(backgroundDrawable);
			}
		}

		// Event start date
		startCalendar = GregorianCalendar.getInstance();
		String dateEvent;
		DateFormat formatter;
		Date startDate;

		try {
			dateEvent = PreferencesUtils.getString(getActivity().getApplicationContext(), R.string.STARTDATE, getString(R.string.STARTDATE));
			formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			startDate = formatter.parse(dateEvent);
			startCalendar.setTime(startDate);
		} catch (ParseException e) {
			// Default event date
			startCalendar.set(Calendar.YEAR, DYEAR);
			startCalendar.set(Calendar.MONTH, DMONTH);
			startCalendar.set(Calendar.DAY_OF_MONTH, DDAY);
			startCalendar.set(Calendar.HOUR_OF_DAY, DHOUR);
			startCalendar.set(Calendar.MINUTE, DMIN);
			startCalendar.set(Calendar.SECOND, DSEC);

			startDate = startCalendar.getTime();
		}
		dateEvenement = new DateTime(startDate);

		// Count down timers UI
		textViewJ = (TextView) mView.findViewById(R.id.textJour);
		textViewH = (TextView) mView.findViewById(R.id.textHeure);
		textViewM = (TextView) mView.findViewById(R.id.textMinute);
		textViewS = (TextView) mView.findViewById(R.id.textSeconde);

		// Re-enables rescheduling; the 1 ms delay starts the ticker loop through the handler.
		mHandlerRun = true;
		mHandler.postDelayed(mTicker, 1);

		// The info check that onPause stopped starts again, once the page has loaded
		if (mTimer != null) {
			callCheckPageAsynchronousTask(infoWeb.getOriginalUrl());
		}
	}

	@Override
	public void onPause() {
		mHandlerRun = false;

		if (mTimer != null) {
			// Stops polling; the timer cannot be reused after cancel, which is why
			// callCheckPageAsynchronousTask creates a new one.
			mTimer.purge();
			mTimer.cancel();
		}
		super.onPause();
	}

	/**
	 * Cancels any earlier timer so only one poll runs at a time, then fetches immediately and
	 * every 50 s. The timer thread posts to a handler created on the calling thread, so each
	 * AsyncTask is started from there, on the thread-pool executor.
	 */
	private void callCheckPageAsynchronousTask(final String url) {
		final Handler handler = new Handler();
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mDoAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						try {
							PerformInfoTask performBackgroundTask = new PerformInfoTask();
							performBackgroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
						} catch (Exception e) {
							Log.d("Exception", e.toString());
						}
					}
				});
			}
		};
		// execute every 50000 ms
		mTimer.schedule(mDoAsynchronousTask, 0, 50000);
	}

	/**
	 * Fetches the info URL off the main thread and reports through displayInfo whether it returned
	 * anything.
	 */
	private class PerformInfoTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result (offline, error or empty body) leaves displayInfo unchanged.
			if (result != null) {
				displayInfo = true;
			}
		}

		@Override
		protected String doInBackground(String... urls) {
			String returnValue = null;
			// Skips the network entirely when the host reports being offline.
			if (!mCallback.isNetworkOnline()) {
				returnValue = null;
			} else {
				try {
					String url = urls[0];

					// Only the first line matters; its presence, not its content, decides the
					// result.
					BufferedReader rd = new BufferedReader(new InputStreamReader(new URL(url).openStream()));
					String line;
					if ((line = rd.readLine()) != null) {
						returnValue = line;
					}
					rd.close();

				} catch (Exception e) {
					Log.d("Exception get InfoView", e.toString());
					returnValue = null;
				}
			}
			return returnValue;
		}
	}
}
