/*
 * Binds a list of runner result records to list rows, one row per record showing ranking, full
 * name and time. The constructor keeps the same list it hands to the ArrayAdapter base, and
 * getItem and getView read that list directly. getView reuses recycled rows through a holder
 * stored as the view's tag. Rows alternate between two translucent black shades by position
 * parity.
 */
package com.dravoro.eventcourse.resultat;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravoro.eventcourse.R;

import java.util.List;

public class CoureurAdapter extends ArrayAdapter<DCCoureurDTO>  {

    private final List<DCCoureurDTO> list;
    private LayoutInflater mInflater;

    public CoureurAdapter(Activity context, List<DCCoureurDTO> list) {
        super(context, R.layout.list_item_resultat_course, list);
        this.list = list;
        mInflater = context.getLayoutInflater();
    }

    @Override
    public int getViewTypeCount() {
        // A list view refuses fewer than one view type, which an empty result would give.
        return Math.max(list.size(), 1);
    }
    @Override
    public int getPosition(DCCoureurDTO item) {
        return super.getPosition(item);
    }

    @Override
    public DCCoureurDTO getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list rather than
        // the record itself.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // A null view means no recycled row is available, so only then is the layout inflated and
        // its three text views looked up; later calls reuse them from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.list_item_resultat_course,null);
            holder.classement = (TextView) view.findViewById(R.id.classement);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.time = (TextView) view.findViewById(R.id.time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Each null check lets the layout lack that id without a crash; the row then simply omits
        // the field.
        if(holder.classement != null){
            holder.classement.setText(list.get(position).getGENERAL());
        }
        if(holder.name != null){
            holder.name.setText(list.get(position).getNOM() +" "+ list.get(position).getPRENOM());
        }
        if(holder.time != null){
            holder.time.setText(list.get(position).getTEMPS());
        }

        // Alternate row shading
        if (position % 2 == 1)
        {
            view.setBackgroundColor(Color.BLACK);
            view.getBackground().setAlpha(50);
        }
        else
        {
            view.setBackgroundColor(Color.BLACK);
            view.getBackground().setAlpha(25);
        }
        return view;
    }

    /**
     * Caches the row's text views so scrolling does not repeat findViewById for each bind.
     */
    static class ViewHolder {
        protected TextView classement;
        protected TextView name;
        protected TextView time;
    }
}
