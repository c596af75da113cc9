/*
 * Shows the full result of one runner and lets the user share it as plain text. onCreateView
 * inflates the layout and applies a background bitmap when one loads and the platform supports
 * setBackground. It then reads the serialized record from the hosting activity's intent and fills
 * the text views through displayCoureur. onCreate enables the options menu, so onCreateOptionsMenu
 * adds the share entry, and choosing it builds a send intent from that same record. openShareMenu
 * dereferences the record, so it depends on onCreateView having found one.
 */
package com.dravoro.eventcourse.resultat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravoro.eventcourse.R;
import com.dravoro.eventcourse.util.BackgroundUtils;

public class DCResultatCoureurFragment extends Fragment {
    /**
     * Key used both for the arguments bundle and for the activity intent extra that onCreateView
     * reads.
     */
    private static final String ARG_COUREURDTO = "DCCOUREURDTO";

    private OnFragmentInteractionListener mListener;

    private DCCoureurDTO mCoureurDTO;

    public DCResultatCoureurFragment() {
    }

    /**
     * Only coureurDto is stored, and param2 is ignored. onCreateView takes the record from the
     * activity's intent, not from these arguments.
     */
    public static DCResultatCoureurFragment newInstance(String coureurDto, String param2) {
        DCResultatCoureurFragment fragment = new DCResultatCoureurFragment();
        Bundle args = new Bundle();
        args.putString(ARG_COUREURDTO, coureurDto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_view, null);

        BitmapDrawable bitmapDrawable = BackgroundUtils.loadBackground(getActivity());
        // setBackground exists only from API 16, so older devices keep the layout's own
        // background, as does a failed load.
        if (bitmapDrawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.findViewById(R.id.root).setBackground(bitmapDrawable);
        }

        // The cast requires the extra to be a DCCoureurDTO. When the extra is absent, the view is
        // returned with its layout defaults.
        mCoureurDTO = (DCCoureurDTO) getActivity().getIntent().getSerializableExtra(ARG_COUREURDTO);
        if(mCoureurDTO != null) {
            displayCoureur(rootView);
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.share_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            openShareMenu();
        }
        // The share action is not reported as consumed. Control falls through to the base handler,
        // which returns false by default.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Forwards the Uri only while a listener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Fills the detail text views from mCoureurDTO. Concatenation turns a null field into the text
     * "null". For example, ranking "12", count "340" and category "V1" give "12 SUR 340 DANS LA
     * CATEGORIE V1".
     */
    private void displayCoureur(View view){
        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(mCoureurDTO.getNOM() + " " + mCoureurDTO.getPRENOM());
        name.setBackgroundColor(Color.BLACK);
        // The alpha applies to the color drawable just set, giving a 50 of 255 dark band behind
        // the name.
        name.getBackground().setAlpha(50);

        TextView classIndividuel = (TextView) view.findViewById(R.id.classindivisuel);
        // Bib and time share one line, separated by a tab.
        classIndividuel.setText("DOSSARD " + mCoureurDTO.getDOSSARD() + "\t TEMPS " + mCoureurDTO.getTEMPS());

        TextView classCategorie = (TextView) view.findViewById(R.id.classcategorie);
        classCategorie.setBackgroundColor(Color.BLACK);
        classCategorie.getBackground().setAlpha(50);
        classCategorie.setText(mCoureurDTO.getGENERAL() + " SUR " + mCoureurDTO.getNbResultat() + " DANS LA CATEGORIE " + mCoureurDTO.getCAT());

        // A null extra leaves that text view with whatever the layout defines.
        if(mCoureurDTO.getLIBRE1() != null) {
            TextView libre1 = (TextView) view.findViewById(R.id.libre1);
            libre1.setText(mCoureurDTO.getLIBRE1());
        }

        if(mCoureurDTO.getLIBRE2() != null) {
            TextView libre2 = (TextView) view.findViewById(R.id.libre2);
            libre2.setText(mCoureurDTO.getLIBRE2());
        }

        if(mCoureurDTO.getLIBRE3() != null) {
            TextView libre3 = (TextView) view.findViewById(R.id.libre3);
            libre3.setText(mCoureurDTO.getLIBRE3());
        }

        if(mCoureurDTO.getLIBRE4() != null) {
            TextView libre4 = (TextView) view.findViewById(R.id.libre4);
            libre4.setText(mCoureurDTO.getLIBRE4());
        }

        if(mCoureurDTO.getLIBRE5() != null) {
            TextView libre5 = (TextView) view.findViewById(R.id.libre5);
            libre5.setText(mCoureurDTO.getLIBRE5());
        }

    }

    /**
     * Builds a plain-text send intent and lets the user pick the target app through a chooser
     * titled with the share_text string. For example, ranking "12", course "10 km" and time
     * "00:45:10" give "J'ai terminé 12 sur la course 10 km avec un temps de 00:45:10".
     */
    public void openShareMenu() {
        String position = mCoureurDTO.getGENERAL();
        String course = mCoureurDTO.getCourse();
        String temps = mCoureurDTO.getTEMPS();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "J'ai terminé " + position + " sur la course " + course + " avec un temps de " + temps);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_text)));
    }

    /**
     * Callback for a host that wants the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
