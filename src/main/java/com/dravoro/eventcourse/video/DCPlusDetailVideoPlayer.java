/*
 * Streams the video whose URL arrives in the ARG_URL intent extra, playing it in a VideoView with
 * standard media controls. A progress dialog is shown before playback starts. It is dismissed when
 * the player is prepared, when the player reports an error, or when the activity is destroyed.
 */
package com.dravoro.eventcourse.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dravoro.eventcourse.R;

public class DCPlusDetailVideoPlayer extends Activity {
    /**
     * Intent extra holding the URL of the video to play.
     */
    public static final String ARG_URL = "url";

    /**
     * Replaced in onCreate by the intent extra.
     */
    String mCurrentUrl = new String();

    protected ImageButton button;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra is read as a Serializable and cast; a String passed with putExtra meets this.
        mCurrentUrl = (String) this.getIntent().getSerializableExtra(ARG_URL);

        this.setContentView(R.layout.video_player);
        progressDialog = new ProgressDialog(this);

        VideoView vidView = (VideoView) findViewById(R.id.video);

        MediaController vidControl = new MediaController(this);

        // The controller is placed over the video view and drives its playback.
        vidControl.setAnchorView(vidView);
        vidControl.setMediaPlayer(vidView);
        // The loading dialog stays up until the player is prepared, fails, or the screen goes.
        vidView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                progressDialog.dismiss();
            }
        });
        vidView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressDialog.dismiss();
                // the video view then tells the user
                return false;
            }
        });

        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setInverseBackgroundForced(true);
        progressDialog.show();

        // Uri.parse does not validate the address; a bad URL shows up later through the error
        // listener.
        Uri vidUri = Uri.parse(mCurrentUrl);

        vidView.setMediaController(vidControl);
        vidView.setVideoURI(vidUri);
        vidView.requestFocus();
        // start() may be called before the stream is prepared; VideoView begins playback once
        // preparation ends.
        vidView.start();

    }

    @Override
    protected void onDestroy() {
        // Dismissed before super so the dialog's window does not outlive the activity.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
