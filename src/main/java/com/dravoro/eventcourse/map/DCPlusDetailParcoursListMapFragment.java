/*
 * Shows a list of course titles read from an app-private file, and reports the chosen course's URL
 * to the host activity. onAttach binds the activity as the callback before the view exists.
 * onCreateView then inflates the layout and applies the optional background. It deserializes the
 * stored course list and turns each course into a title/URL row. The click handler maps the
 * clicked position back to that row and forwards its URL with the fixed tag "MAP".
 */
package com.dravoro.eventcourse.map;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dravoro.eventcourse.R;
import com.dravoro.eventcourse.matrice.DCParcoursDTO;
import com.dravoro.eventcourse.util.BackgroundUtils;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class DCPlusDetailParcoursListMapFragment extends Fragment {
	/**
	 * Sent as the second argument of every callback, whichever row was clicked.
	 */
	private static final String TAG_DETAIL = "MAP";
	private static final String TAG_TITRE = "TITRE";
	private static final String TAG_URL = "URL";
	/**
	 * One map per row, holding the title and URL keys. Its index equals the ListView position,
	 * because the adapter is built directly on this list.
	 */
	ArrayList<HashMap<String, String>> listItem;
	ParcoursListSelectedListener mCallback;
    private ArrayList<DCParcoursDTO> mParcoursDTOs = null;
	

    // Container Activity must implement this interface
    public interface ParcoursListSelectedListener {
        public void parcoursListLineSelected(String url, String tag);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	// A host that does not implement the interface fails here at attach time, with a
        	// message naming it, rather than later on the first click.
        	mCallback = (ParcoursListSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ParcoursListSelectedListener");
        }
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.plus_detail_list, null);
		BitmapDrawable bg = BackgroundUtils.loadBackground(getActivity());
		if (bg != null) {
			// setBackground exists only from API 16. On older devices the layout keeps its own
			// background even when one was loaded.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.root);
				ll.setBackground(bg);
			}
		}
		
        ListView list = (ListView) rootView.findViewById(R.id.list);
        
		listItem = new ArrayList<HashMap<String, String>>();
		FileInputStream fint = null;

		try {
			// Any failure, such as a missing file, an unreadable stream or a wrong class, is only
			// printed. mParcoursDTOs then keeps its previous value, null on first creation.
			fint = getActivity().openFileInput("DCParcoursDTO");
			ObjectInputStream is = new ObjectInputStream(fint);
			mParcoursDTOs = (ArrayList<DCParcoursDTO>) is.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fint != null) {
				try {
					fint.close();
				} catch (Exception e) {}
			}
		}
		
		// When nothing was read, listItem stays empty and the screen shows an empty list instead
		// of failing.
		if (mParcoursDTOs != null) {
			for(DCParcoursDTO infoParcoursDTO : mParcoursDTOs) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(TAG_TITRE, infoParcoursDTO.getTitre());
					map.put(TAG_URL, infoParcoursDTO.getUrl());
					listItem.add(map);
			} 
		}
		// Only the title is bound to a view. The URL stays in the map so the click handler can
		// read it.
		SimpleAdapter adapter = new SimpleAdapter (getActivity(), listItem, R.layout.list_item_titre, new String[] {TAG_TITRE}, new int[] {R.id.titre});
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					HashMap<String, String> item = listItem.get(position);
					mCallback.parcoursListLineSelected(item.get(TAG_URL),TAG_DETAIL);
		        }
		});				
		return rootView;
	}
}
