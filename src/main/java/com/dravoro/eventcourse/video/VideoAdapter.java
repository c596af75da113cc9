/*
 * Backs a list of videos with two parallel lists, thumbnail URLs and titles, filled through add.
 * getView inflates a list_item_video row or reuses one, sets its title, and starts an
 * ImageDownloader on the thumbnail URL on every bind.
 */
package com.dravoro.eventcourse.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravoro.eventcourse.ImageDownloader;
import com.dravoro.eventcourse.R;

import java.util.ArrayList;

public class VideoAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * itemList and titleList always have the same length, because add appends to both; index i in
     * one matches index i in the other.
     */
    ArrayList<String> itemList = new ArrayList<String>();
    ArrayList<String> titleList = new ArrayList<String>();

    public VideoAdapter(Context c) {
        mContext = c;
    }

    public void add(String path, String title) {
        itemList.add(path);
        titleList.add(title);
    }

    public int getCount() {
        // The row count is the number of add calls.
        return itemList.size();
    }

    public Object getItem(int position) {
        // No item objects are exposed; callers keep their own row data by position.
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // Builds a list item with the video title and its thumbnail
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = convertView;
        // A row is inflated only when the list has none to recycle.
        if (convertView == null) {
            v = inflater.inflate(R.layout.list_item_video, null);
        }

        // Gettin text view
        TextView txt = (TextView) v.findViewById(R.id.titre);
        txt.setText(titleList.get(position));

        // Download the thumbnail into the image view
        ImageView imageView = (ImageView) v.findViewById(R.id.image);
        ImageDownloader imageDownloader = new ImageDownloader();
        // A new ImageDownloader is made on every bind, including for recycled rows.
        imageDownloader.download(itemList.get(position), imageView);

        return v;
    }

}
