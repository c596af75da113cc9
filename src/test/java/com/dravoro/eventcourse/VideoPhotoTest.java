package com.dravoro.eventcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;
import android.widget.ViewSwitcher;

import com.dravoro.eventcourse.photo.DCPlusPhotoDetail;
import com.dravoro.eventcourse.util.PreferencesUtils;
import com.dravoro.eventcourse.video.DCPlusDetailVideoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Videos with thumbnails and the player; photo events, a collection and a photo. */
public class VideoPhotoTest extends Appli {

    @Test
    public void videosAvecVignettesPuisLecteur() throws Exception {
        MainActivity activite = demarreConfigure();
        ouvreMenu(activite, 2);
        tape(liste(activite), 4);
        ListView videos = liste(activite);
        assertEquals(2, videos.getAdapter().getCount());
        assertEquals("L'arrivée 2024", texte(videos, 1, R.id.titre));
        ImageView vignette = videos.getAdapter().getView(0, null, videos).findViewById(R.id.image);
        attends(() -> vignette.getDrawable() != null);

        tape(videos, 0);
        Intent lecture = activiteDemarree(activite);
        assertEquals(DCPlusDetailVideoPlayer.class.getName(), lecture.getComponent().getClassName());
        DCPlusDetailVideoPlayer lecteur = Robolectric.buildActivity(DCPlusDetailVideoPlayer.class, lecture).setup().get();
        VideoView video = lecteur.findViewById(R.id.video);
        assertEquals("http://127.0.0.1:8089/videos/depart.mp4", shadowOf(video).getVideoURIString());
    }

    @Test
    public void leLecteurFermeSonChargementSurErreurEtEnPartant() {
        Intent lecture = new Intent(RuntimeEnvironment.getApplication(), DCPlusDetailVideoPlayer.class)
                .putExtra("url", "http://127.0.0.1:8089/videos/depart.mp4");
        DCPlusDetailVideoPlayer lecteur = Robolectric.buildActivity(DCPlusDetailVideoPlayer.class, lecture).setup().get();
        shadowOf((VideoView) lecteur.findViewById(R.id.video)).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(chargementAffiche());

        Robolectric.buildActivity(DCPlusDetailVideoPlayer.class, lecture).setup().destroy();
        assertFalse(chargementAffiche());
    }

    @Test
    public void unePhotoSansImageNEmpechePasLesAutres() throws Exception {
        MainActivity activite = demarreConfigure();
        PreferencesUtils.setString(activite, R.string.PHOTOCOLLECTIONURL, INCOMPLET + "photos/collection?NUM_COURSE=");
        ouvreMenu(activite, 2);
        tape(liste(activite), 5);
        tape(liste(activite), 1);
        attends(() -> contenu(activite).getView() != null
                && ((GridView) contenu(activite).getView().findViewById(R.id.gridPhoto)).getAdapter() != null);
        assertEquals(1, ((GridView) contenu(activite).getView().findViewById(R.id.gridPhoto)).getAdapter().getCount());
        attends(() -> "JSONException".equals(alerte()));
    }

    @Test
    public void evenementsPhotosPuisGrillePuisPhoto() throws Exception {
        MainActivity activite = demarreConfigure();
        ouvreMenu(activite, 2);
        tape(liste(activite), 5);
        ListView evenements = liste(activite);
        assertEquals("Trail des Collines", texte(evenements, 0, R.id.titre));
        assertEquals("Corrida de Noël", texte(evenements, 2, R.id.titre));

        tape(evenements, 1);
        attends(() -> contenu(activite).getView() != null
                && ((GridView) contenu(activite).getView().findViewById(R.id.gridPhoto)).getAdapter() != null);
        GridView grille = contenu(activite).getView().findViewById(R.id.gridPhoto);
        assertEquals(3, grille.getAdapter().getCount());
        // the image's name has a space: the cell shows the image once it is in
        ViewSwitcher cellule = (ViewSwitcher) grille.getAdapter().getView(0, null, grille);
        attends(() -> cellule.getDisplayedChild() == 1);

        grille.performItemClick((View) cellule, 0, 0);
        Intent photo = activiteDemarree(activite);
        assertEquals("http://127.0.0.1:8089/photos/images/arrivee%201.png", photo.getStringExtra("url"));
        DCPlusPhotoDetail detail = Robolectric.buildActivity(DCPlusPhotoDetail.class, photo).setup().get();
        ImageView image = (ImageView) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        attends(() -> image.getDrawable() != null);
    }
}
