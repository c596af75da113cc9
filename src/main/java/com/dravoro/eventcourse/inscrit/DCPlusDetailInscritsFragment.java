/*
 * Builds a two-row menu whose titles come from the string resources inscrire and verif, shows it
 * over an optional background, and passes the title of the tapped row to the host activity through
 * InscritsSelectedListener. onAttach stores the activity as the listener before onCreateView
 * installs the click handler, so the handler can rely on mCallback being set. The rows and the
 * adapter are rebuilt each time the view is created.
 */
package com.dravoro.eventcourse.inscrit;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dravoro.eventcourse.R;
import com.dravoro.eventcourse.util.BackgroundUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DCPlusDetailInscritsFragment extends Fragment {

	/**
	 * The same key is used to fill each row map and in the adapter's from-array, so the adapter
	 * finds the title under it.
	 */
	private static final String TAG_TITRE = "TITRE";
	/**
	 * Refilled in every onCreateView. The click handler indexes it by list position, which works
	 * because the adapter shows this same list in the same order.
	 */
	ArrayList<HashMap<String, String>> listItem;
	InscritsSelectedListener mCallback;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (InscritsSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement InscritsSelectedListener");
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// It is inflated with a null parent, so no layout params from the container are applied to
		// the root view.
		View view = inflater.inflate(
				R.layout.plus_detail_list,
				null);
		BitmapDrawable bitmapDrawable = BackgroundUtils.loadBackground(getActivity());
		// View.setBackground exists only from API 16 (JELLY_BEAN), hence the version check. Below
		// that, or when no background loads, the layout keeps its own background.
		if (bitmapDrawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(bitmapDrawable);
		}
		
		ListView listView = (ListView) view.findViewById(R.id.list);
		listItem = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> inscrireMap = new HashMap<String, String>();
		inscrireMap.put(TAG_TITRE, getString(R.string.inscrire));
		listItem.add(inscrireMap);
		HashMap<String, String> verifMap = new HashMap<String, String>();
		verifMap.put(TAG_TITRE, getString(R.string.verif));
		listItem.add(verifMap);
		
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), listItem,
				R.layout.list_item_titre, new String[] { TAG_TITRE }, new int[] {
						R.id.titre });
		listView.setAdapter(adapter);
	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// selection d'une ligne
				HashMap<String, String> map = listItem.get(position);
				
				// The listener receives the localized title text, not the position: row 0 gives
				// getString(R.string.inscrire) and row 1 gives getString(R.string.verif).
				mCallback.inscritsLineSelected(map.get(TAG_TITRE));
			}
		});
		
		return view;
	}

	/**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
	
	public interface InscritsSelectedListener {

        /**
         * Callback for when an item has been selected.
         */
		
        public void inscritsLineSelected(String titre);
    }
}
