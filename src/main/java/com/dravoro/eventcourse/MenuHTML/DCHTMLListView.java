/*
 * Builds one title-only row per child of the rubrique, in list order. A tap passes the child at
 * the same position to the listener captured in onAttach. The BackgroundUtils image is applied
 * only when one loads.
 */
package com.dravoro.eventcourse.MenuHTML;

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
import com.dravoro.eventcourse.matrice.DCRubriqueDTO;
import com.dravoro.eventcourse.util.BackgroundUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the entries of the rubrique passed in the activity's "DCRubriqueDTO" extra. A tap hands
 * the entry to the host, which must implement OnListHTMLInteractionListener.
 */
public class DCHTMLListView extends Fragment {

	private static final String TAG_TITRE = "TITRE";
	/**
	 * Set in onAttach, before onCreateView can install the click listener that uses it.
	 */
	private OnListHTMLInteractionListener mListener;

	public interface OnListHTMLInteractionListener {
		public void onListHTMLInteraction(DCRubriqueDTO rubriqueDTO);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnListHTMLInteractionListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with a message naming the host, so a host without the interface fails as
			// soon as the fragment attaches rather than on the first tap.
			throw new ClassCastException(activity.toString() + " must implement OnListHTMLInteractionListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.plus_detail_list, null);
		BitmapDrawable background = BackgroundUtils.loadBackground(getActivity());
		// View.setBackground exists only from API 16, so older devices keep the layout's own
		// background.
		if (background != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(background);
		}

		// Read from the host activity's intent, not from the fragment's arguments, so the host
		// must carry this extra.
		final DCRubriqueDTO rubrique = (DCRubriqueDTO) getActivity().getIntent().getSerializableExtra("DCRubriqueDTO");
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		for (DCRubriqueDTO entree : rubrique.getRubriqueDTOs()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(TAG_TITRE, entree.getTitre());
			listItem.add(map);
		}

		ListView listView = (ListView) view.findViewById(R.id.list);
		listView.setAdapter(new SimpleAdapter(getActivity(), listItem, R.layout.list_item_titre,
				new String[] { TAG_TITRE }, new int[] { R.id.titre }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Row positions match indexes in getRubriqueDTOs because the rows were built from
				// that list in the same order.
				mListener.onListHTMLInteraction(rubrique.getRubriqueDTOs().get(position));
			}
		});
		return view;
	}
}
