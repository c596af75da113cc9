/*
 * Downloads a JSON object of result lines from a URL and lists one row per event, newest first.
 * onCreate shows a progress dialog and starts the background task, which fills listItem with one
 * map per nested JSON object. onPostExecute then dismisses the dialog and calls
 * downloaderFinished, which sorts, keeps one row per run of equal event numbers in newItem, and
 * binds the adapter. onCreateView rebinds newItem when it already holds rows, so a recreated view
 * shows the earlier result without a new download. A tapped row passes its event number to the
 * host activity, which onAttach requires to implement ResultatSelectedListener.
 */
package com.dravoro.eventcourse.resultat;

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
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dravoro.eventcourse.JSONParser;
import com.dravoro.eventcourse.R;
import com.dravoro.eventcourse.util.BackgroundUtils;
import com.dravoro.eventcourse.util.PreferencesUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class DCResultatFragment extends Fragment {

    private static final String TAG_NUM_EVT = "NUM_EVT";
    private static final String TAG_EVENEMENT = "EVENEMENT";
    private static final String TAG_DATE = "DATE";
    private static final String TAG_DEP = "DEP";
    private static final String TAG_LIEU = "LIEU";
    /**
     * Key of the "(DEP-LIEU)" summary built by the task from two JSON fields.
     */
    private static final String TAG_RESUM = "RESUM";
    /**
     * Key of the derived yymmdd sort string; it is stored in each row but not shown.
     */
    private static final String TAG_SORT = "SORT";
    /**
     * Raw rows filled on the background thread, one map per JSON object; emptied once
     * downloaderFinished has copied the kept rows into newItem.
     */
    ArrayList<HashMap<String, String>> listItem;
    /**
     * Rows shown in the list and looked up on click. Positions in the list view index this list,
     * because the adapter is built from it.
     */
    ArrayList<HashMap<String, String>> newItem;

    /**
     * Set in onAttach; receives the NUM_EVT of the tapped row.
     */
    ResultatSelectedListener mCallback;
    private ListView listView;
    private View mView;

    private TextView message;

    private ProgressDialog progressDialog;

    private DownloaderAsyncTask task;

    public interface ResultatSelectedListener {
        public void resultatLineSelected(String url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView =  inflater.inflate(R.layout.fragment_list_view, null);

        listView = (ListView) mView.findViewById(R.id.track_list);
        message = (TextView) mView.findViewById(R.id.message);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes newItem, the same list the SimpleAdapter was built on.
                HashMap<String, String> map = newItem.get(position);

                mCallback.resultatLineSelected(map.get(TAG_NUM_EVT));
            }
        });

        // When newItem already has rows, the adapter is rebuilt from them. listItem was cleared,
        // so calling downloaderFinished again adds no rows.
        if (!newItem.isEmpty()) downloaderFinished();

        return mView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelled when the fragment goes, not with its view, so a view back from the back stack
        // gets the rows. The running thread is interrupted only when the fragment is detached.
        if (task != null)
            task.cancel(isDetached());
        progressDialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The download starts in onCreate, so it runs once per fragment instance, not once per
        // view. The dialog is dismissed in onPostExecute, or in onDestroy.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setInverseBackgroundForced(true);
        progressDialog.show();
        listItem = new ArrayList<HashMap<String, String>>();
        newItem = new ArrayList<HashMap<String, String>>();

        task = new DownloaderAsyncTask();
        task.execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; any other activity fails here with a
            // message that names it.
            mCallback = (ResultatSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ResultatSelectedListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        BitmapDrawable background = BackgroundUtils
                .loadBackground(getActivity());
        // setBackground exists only from API 16, hence the version check; mView stays null until
        // onCreateView has run.
        if (background != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && mView != null) {
            mView.setBackground(background);
        }
    }

    private void downloaderFinished() {

        // Sorts ascending on the yymmdd string. Strings of equal length made only of digits
        // compare as text in date order, so 240131 comes before 240201.
        Collections.sort(listItem, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(final HashMap<String, String> o1,
                               final HashMap<String, String> o2) {
                return o1.get(TAG_SORT).compareTo(o2.get(TAG_SORT));
            }
        });

        // Newest first, keeping only one line per event
        Collections.reverse(listItem);
        // Holds the event number of the last row kept; null means no row has been kept yet.
        String evtcourant = null;
        // Only neighbouring rows are compared: a row is kept when its NUM_EVT differs from the row
        // before it. Numbers A, A, B, A give A, B, A.
        for (int i = 0; i < listItem.size(); i++) {
            HashMap<String, String> map = listItem.get(i);
            if (evtcourant == null) {
                evtcourant = map.get(TAG_NUM_EVT);
                newItem.add(map);
            } else {
                if (!evtcourant.equals(map.get(TAG_NUM_EVT))) {
                    evtcourant = map.get(TAG_NUM_EVT);
                    newItem.add(map);
                }
            }
        }
        // Emptied so that a later call from onCreateView does not add these rows to newItem again.
        listItem.clear();

        // EVENEMENT, DATE and RESUM fill the titre, date and texte views of each row, matched by
        // position in the two arrays.
        SimpleAdapter adapter = new SimpleAdapter(this.getActivity(),
                newItem, R.layout.list_item_resultat, new String[] {
                TAG_EVENEMENT, TAG_DATE,
                TAG_RESUM },
                new int[] { R.id.titre, R.id.date,
                        R.id.texte });
        listView.setAdapter(adapter);

    }

    private void afficheMsgErr(final String msg) {
        // The download threads call this too: the dialog is built on the UI thread.
        final Activity activity = getActivity();
        // Needs the fragment attached, because getActivity() supplies both the thread hop and the
        // dialog's context.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle("Erreur")
                        .setMessage(msg).setNeutralButton("Fermer", null).show();
            }
        });
    }

    private class DownloaderAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set only when an exception escapes the parsing; onPostExecute then shows the text
         * message instead of binding the list.
         */
        private String error = null;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Creating JSON Parser instance
                JSONParser jParser = new JSONParser();
                JSONObject json = null;
                try {
                    // The URL comes from PreferencesUtils, given the RESULTATLURL resource id and
                    // that resource's string.
                    String url = PreferencesUtils
                            .getString(
                                    getActivity()
                                            .getApplicationContext(),
                                    R.string.RESULTATLURL,
                                    getString(R.string.RESULTATLURL));

                    // getting JSON string from URL
                    json = jParser.getJSONFromUrl(url);
                } catch (JSONException e) {
                    // Each of these catches shows a dialog and leaves json null. No rows are added
                    // and error stays null, so onPostExecute still binds an empty list.
                    afficheMsgErr("JSONException");
                } catch (UnsupportedEncodingException e) {
                    afficheMsgErr("UnsupportedEncodingException");
                } catch (ClientProtocolException e) {
                    afficheMsgErr("ClientProtocolException");
                } catch (IOException e) {
                    afficheMsgErr(getString(R.string.Impossible));
                } catch (Exception e) {
                    afficheMsgErr(getString(R.string.Impossible));
                }

                if (json != null) {
                    try {
                        // Only top-level values that are themselves objects become rows; other
                        // values are skipped. Key order does not matter, because the rows are
                        // sorted later.
                        Iterator<?> keys = json.keys();

                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            if (json.get(key) instanceof JSONObject) {
                                JSONObject ligne = json
                                        .getJSONObject(key);
                                // Storing each json item in variable

                                String numEvt = ligne
                                        .getString(TAG_NUM_EVT);
                                String evenement = ligne
                                        .getString(TAG_EVENEMENT);
                                // DATE is read as dd?mm?yy and needs at least 8 characters. For
                                // example, "31/12/24" gives the sort key "241231". A shorter value
                                // makes substring throw, which the outer catch turns into error.
                                String date = ligne.getString(TAG_DATE);
                                String lieu = ligne.getString(TAG_LIEU);
                                String dep = ligne.getString(TAG_DEP);
                                // For example, DEP "13" and LIEU "Arles" give "(13-Arles)".
                                String resum = "(" + dep + "-" + lieu
                                        + ")";

                                // Sort key from a dd?mm?yy date: yymmdd
                                String sort = date.substring(6, 8).concat(
                                        date.substring(3, 5)).concat(
                                        date.substring(0, 2));
                                Log.i("MESSAGE NUMERO : ", numEvt);
                                // creating new HashMap
                                HashMap<String, String> map = new HashMap<String, String>();

                                // adding each child node to HashMap key
                                // => value
                                map.put(TAG_NUM_EVT, numEvt);
                                map.put(TAG_EVENEMENT, evenement);
                                map.put(TAG_DATE, date);
                                map.put(TAG_RESUM, resum);
                                map.put(TAG_SORT, sort);

                                // Written on the background thread. It is read in onPostExecute on
                                // the UI thread only after this method has returned.
                                listItem.add(map);

                            }
                        }
                        onProgressUpdate(100);

                    } catch (JSONException e) {
                        afficheMsgErr("JSONException");
                    }

                }
            } catch (Exception e) {
                // Any failure not caught above lands here, such as a line that lacks one of the
                // five fields.
                error = e.getMessage();
            }
            return null;
        }

		protected void onProgressUpdate(Integer... values) {
		}

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground, so views and the adapter can be touched
            // here.
            progressDialog.dismiss();
            if (error != null) {
                // message is assigned in onCreateView, so it is still null if no view has been
                // created yet.
                if (message != null) {
                    message.setText(getString(R.string.Impossible));
                }
            } else {
                downloaderFinished();
            }
        }

    }

}
