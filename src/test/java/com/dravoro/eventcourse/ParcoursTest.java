/*
 * Checks the routes screen end to end and the KML handler on its own. The first test opens a route
 * from the list and waits for its track to appear as a Polyline overlay on the osmdroid MapView,
 * then checks the point count and the first point. The second test feeds an inline KML string
 * straight to JSONParserKML through a SAX reader. It then reads the parsed longitudes and
 * latitudes back through the class's static getXMLData.
 */
package com.dravoro.eventcourse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.dravoro.eventcourse.map.DCPlacemarkDTO;
import com.dravoro.eventcourse.map.JSONParserKML;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** Routes: the stored routes, and a route's KML drawn as a line on the map. */
public class ParcoursTest extends Appli {

    @Test
    public void listeDesParcoursPuisLeTraceSurLaCarte() throws Exception {
        // the map's tiles would come from outside: offline for them
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activite = demarreConfigure();
        ouvreMenu(activite, 2);
        tape(liste(activite), 3);
        ListView parcours = liste(activite);
        // Two routes, with the half-marathon in row 1; row 0 is the one drawn below.
        assertEquals(2, parcours.getAdapter().getCount());
        assertEquals("Semi-marathon", texte(parcours, 1, R.id.titre));

        tape(parcours, 0);
        MapView carte = (MapView) contenu(activite).getView();
        // The track is added after its KML has been fetched and parsed, so the test waits for any
        // overlay and then treats the first one as the Polyline.
        attends(() -> !carte.getOverlays().isEmpty());
        List<GeoPoint> points = ((Polyline) carte.getOverlays().get(0)).getActualPoints();
        assertEquals(31, points.size());
        assertEquals(43.695, points.get(0).getLatitude(), 1e-6);
        // The first point has latitude 43.695 and longitude 7.282, so the track stores latitude
        // and longitude the right way round, not in the KML's longitude-first order.
        assertEquals(7.282, points.get(0).getLongitude(), 1e-6);
        // The map centre's longitude, 7.262, differs from the first point's 7.282, so the map is
        // not centred on the route's start.
        assertEquals(7.262, carte.getMapCenter().getLongitude(), 0.001);
    }

    @Test
    public void chaqueTupleDeCoordonneesDevientUnPoint() throws Exception {
        SAXParserFactory fabrique = SAXParserFactory.newInstance();
        // The KML here has no namespace, so this setting must not stop the handler from seeing the
        // bare coordinates element.
        fabrique.setNamespaceAware(true);
        XMLReader lecteur = fabrique.newSAXParser().getXMLReader();
        lecteur.setContentHandler(new JSONParserKML());
        // The text has a leading newline and spaces, a blank line and a third altitude value in
        // each tuple; only longitude and latitude must be kept, and the blank line must add no
        // point.
        lecteur.parse(new InputSource(new StringReader("<kml><coordinates>\n 7.1,43.7,0\n7.2,43.8,12\n\n7.3,43.9,0</coordinates></kml>")));
        // The result is read from the class after parsing, not from the handler instance given to
        // the reader.
        DCPlacemarkDTO points = JSONParserKML.getXMLData();
        assertEquals(List.of("7.1", "7.2", "7.3"), points.getLongitude());
        assertEquals(List.of("43.7", "43.8", "43.9"), points.getLatitude());
    }
}
