/*
 * Builds an osmdroid map in onCreateView and starts a background task that downloads and
 * SAX-parses the KML. Back on the main thread, it either draws the points as a polyline centred on
 * them or shows an error alert. The map view follows the fragment through onResume and onPause,
 * and the task is cancelled when the view is destroyed.
 */
package com.dravoro.eventcourse.map;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravoro.eventcourse.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polyline;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Draws the route of the KML file given in ARG_URL as a line on a map, centred on the route.
 */
public class DCPlusDetailParcoursMapFragment extends Fragment {

	public static final String ARG_URL = "url";
	/**
	 * Initial zoom level, set before any route is known; once the route is drawn, only the centre
	 * moves.
	 */
	private static final double ZOOM = 13.0;

	private MapView mapView;
	private DownloaderAsyncTask task;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set before the MapView exists, since osmdroid sends this user agent with its tile
		// requests.
		Configuration.getInstance().setUserAgentValue(getActivity().getPackageName());
		mapView = new MapView(getActivity());
		mapView.setTileSource(TileSourceFactory.MAPNIK);
		mapView.setMultiTouchControls(true);
		mapView.getController().setZoom(ZOOM);

		task = new DownloaderAsyncTask();
		task.execute(getArguments().getString(ARG_URL));
		return mapView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (task != null) {
			// Cancelling keeps onPostExecute from running against a view that is gone; the
			// argument says whether the running thread may also be interrupted.
			task.cancel(isDetached());
		}
	}

	private void afficheMsgErr(String message) {
		new AlertDialog.Builder(getActivity()).setTitle("Erreur").setMessage(message).setNeutralButton("Fermer", null).show();
	}

	private void dessineParcours(DCPlacemarkDTO placemark) {
		ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
		// Latitude and longitude are parallel lists of decimal strings, and index i of each forms
		// point i. The longitude list therefore needs at least as many entries as the latitude
		// list.
		for (int i = 0; i < placemark.getLatitude().size(); i++) {
			points.add(new GeoPoint(Double.parseDouble(placemark.getLatitude().get(i)),
					Double.parseDouble(placemark.getLongitude().get(i))));
		}
		Polyline ligne = new Polyline(mapView);
		ligne.setPoints(points);
		ligne.getOutlinePaint().setColor(getResources().getColor(R.color.smniceColor));
		mapView.getOverlays().add(ligne);
		mapView.getController().setCenter(BoundingBox.fromGeoPointsSafe(points).getCenterWithDateLine());
		mapView.invalidate();
	}

	private class DownloaderAsyncTask extends AsyncTask<String, Void, DCPlacemarkDTO> {

		@Override
		protected DCPlacemarkDTO doInBackground(String... urls) {
			try {
				SAXParserFactory saxPF = SAXParserFactory.newInstance();
				saxPF.setNamespaceAware(true);
				XMLReader xmlR = saxPF.newSAXParser().getXMLReader();
				xmlR.setContentHandler(new JSONParserKML());
				// The result lives in static state on JSONParserKML, so it is reset to null before
				// parsing. onPostExecute treats null, or a placemark with no latitudes, as a
				// failure.
				JSONParserKML.setXMLData(null);
				InputStream input = new URL(urls[0]).openStream();
				try {
					xmlR.parse(new InputSource(input));
				} finally {
					input.close();
				}
			} catch (Exception e) {
				Log.e("DCPlusDetailParcoursMap", "KML", e);
			}
			return JSONParserKML.getXMLData();
		}

		@Override
		protected void onPostExecute(DCPlacemarkDTO placemark) {
			if (placemark == null || placemark.getLatitude().isEmpty()) {
				afficheMsgErr(getString(R.string.Impossible));
			} else {
				dessineParcours(placemark);
			}
		}
	}
}
