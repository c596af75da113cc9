/*
 * Lists the videos of one rubrique, the DCRubriqueDTO passed in the activity's intent, by fetching
 * its feed in a background task. onCreate shows a progress dialog. onCreateView builds the view
 * and starts the task, which creates the VideoAdapter, parses the feed and adds each video both to
 * listItem and to the adapter. onPostExecute dismisses the dialog, then shows an error or binds
 * the adapter together with a click handler. The click handler hands the tapped video's URL to the
 * host activity.
 */
package com.dravoro.eventcourse.video;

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

import com.dravoro.eventcourse.R;
import com.dravoro.eventcourse.matrice.DCRubriqueDTO;
import com.dravoro.eventcourse.util.BackgroundUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DCPlusDetailVideoFragment extends Fragment {

    private static final String TAG_NOM = "NOM";
    private static final String TAG_URL = "URL";
    private static final String TAG_PHOTO = "PHOTO";
    /**
     * Row maps in feed order. Entry i matches adapter row i because the same loop fills both.
     */
    ArrayList<HashMap<String, String>> listItem;

    /**
     * Read from the intent extra "DCRubriqueDTO"; its URL path is the address of the feed.
     */
    private DCRubriqueDTO mRubrique;

    /**
     * Set in onAttach; receives the URL of the tapped video.
     */
    VideoSelectedListener mCallback;

    private DownloaderAsyncTask task;

    private ProgressDialog progressDialog;

    /**
     * Created on the background thread in doInBackground and bound to the list only after the task
     * has ended.
     */
    VideoAdapter videoAdapter;

    private ListView listView;

    public interface VideoSelectedListener {
        public void videoLineSelected(String url);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; any other activity fails here with a
            // message that names it.
            mCallback = (VideoSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement VideoSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.detail_list, null);
        // Must be set before the task runs, because loadData reads its URL path.
        mRubrique = (DCRubriqueDTO) getActivity().getIntent().getSerializableExtra("DCRubriqueDTO");
        BitmapDrawable background = BackgroundUtils
                .loadBackground(getActivity());
        if (background != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.setBackground(background);
        }
        listView = (ListView) rootView.findViewById(R.id.list);

        // Started from onCreateView, so each new view of this fragment downloads the feed again.
        task = new DownloaderAsyncTask();
        task.execute();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setInverseBackgroundForced(true);
        progressDialog.show();
        listItem = new ArrayList<HashMap<String, String>>();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The running thread is interrupted only when the fragment is detached. The cancelled
        // task never reaches onPostExecute, so its dialog is dismissed here.
        if (task != null)
            task.cancel(isDetached());
        progressDialog.dismiss();
    }

    private void downloaderFinished() {

        // Runs in onPostExecute, after loadData has filled the adapter.
        listView.setAdapter(videoAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes listItem, which holds its rows in the same order as
                // videoAdapter.
                HashMap<String, String> map = listItem.get(position);

                mCallback.videoLineSelected(map.get(TAG_URL));
            }
        });
    }

    private void afficheMsgErr(String msg) {
        new AlertDialog.Builder(getActivity()).setTitle("Erreur")
                .setMessage(msg).setNeutralButton("Fermer", null).show();
    }

    /**
     * Runs on the background thread. If parsing throws, videos stays null and the loop below
     * throws, which doInBackground catches.
     */
    private void loadData() {
        ArrayList<DCVideoDTO> videos = null;
        try {
            JSONParserVideo parser = new JSONParserVideo(
                    mRubrique.getUrlPath());
            
            // parse wraps network and XML failures in a RuntimeException, which the Throwable
            // catch receives.
            videos = parser.parse();
        } catch (Throwable t) {
            Log.e("SMNice", t.getMessage(), t);
            afficheMsgErr(getString(R.string.Impossible));
        }

        for (DCVideoDTO video : videos) {
            String nom = video.getNom();
            String url = video.getLien();
            String photo = video.getImageURLString();

            // creating new HashMap
            HashMap<String, String> map = new HashMap<String, String>();

            // adding each child node to HashMap key => value
            map.put(TAG_NOM, nom);
            map.put(TAG_URL, url);
            map.put(TAG_PHOTO, photo);

            // The map and the adapter entry are added together so that their positions stay
            // aligned.
            listItem.add(map);
            videoAdapter.add(photo,nom);
        }

    }

    private class DownloaderAsyncTask extends AsyncTask<Void, Void, Void> {

        private String error = null;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A new adapter on each run, so its rows come only from this download.
                videoAdapter = new VideoAdapter(getActivity());
                loadData();
            } catch (Exception e) {
                // Holds the exception's message; onPostExecute then shows the error dialog instead
                // of the list.
                error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog was shown in onCreate; it is dismissed here on both success and failure.
            progressDialog.dismiss();
            if (error != null) {
                afficheMsgErr(getString(R.string.Impossible));
            } else {
                downloaderFinished();
            }
        }

    }

}
