/*
 * Feeds a grid with one cell per photo URL, each cell a ViewSwitcher holding a progress spinner as
 * child 0 and an ImageView as child 1. Callers add URLs and set the screen width before the grid
 * binds. getView then sizes new cells from that width and starts a fresh ImageSmallDownloader for
 * the cell's URL, handing it both the ImageView and the switcher.
 */
package com.dravoro.eventcourse.photo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.dravoro.eventcourse.ImageSmallDownloader;

import java.util.ArrayList;

public class CollectionAdapter extends BaseAdapter {
	private Context mContext;
	ArrayList<String> itemList = new ArrayList<String>();
	private ViewSwitcher view;
	/**
	 * Screen width in pixels, set through width(). Left at 0, it falls into the 400-and-below case
	 * and gives 90-pixel cells.
	 */
	private int widthScreen;

	public CollectionAdapter(Context c) {
		mContext = c;
	}
	// Add a new item before rendering the gridview
	public void add(String path) {
		itemList.add(path);
	}
	//Get the screen width
	public  void width(int size){widthScreen=size;}
	
	public int getCount() {
		return itemList.size();
	}
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	// create or reuse a ViewSwitcher for each item referenced by the adapter
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
		
			view= new ViewSwitcher(mContext);
			view.setPadding(10, 10, 10, 10);
			// Progress bar
			ProgressBar progress = new ProgressBar(mContext);
			// Sizes in pixels follow the screen width: above 700 gives 200, above 400 gives 140,
			// 400 and below gives 90.
			if(widthScreen>700){
				progress.setLayoutParams(new AbsListView.LayoutParams(200, 200));
				progress.setPadding(50, 50, 50, 50);
			}else{
				if(widthScreen>400){
				progress.setLayoutParams(new AbsListView.LayoutParams(140, 140));
				progress.setPadding(30, 30, 30, 30);
				}
				
				if(widthScreen<=400){
					progress.setLayoutParams(new AbsListView.LayoutParams(90, 90));
					progress.setPadding(30, 30, 30, 30);
				}
			}
			
			view.addView(progress);
		
			// ImageView that will contain the image
			ImageView imageView = new ImageView(mContext);
			if(widthScreen>700){
				imageView.setLayoutParams(new AbsListView.LayoutParams(200, 200));
			}else{
				if(widthScreen>400){
				imageView.setLayoutParams(new AbsListView.LayoutParams(140, 140));
				}
				
				if(widthScreen<=400){
					imageView.setLayoutParams(new AbsListView.LayoutParams(90, 90));
				}
			}
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(10, 10, 10, 10);
			view.addView(imageView);
		} else {
			// A recycled cell keeps its children and their sizes; only the displayed child and the
			// download are reset below.
			view = (ViewSwitcher) convertView;
		}
		ImageView imageV = (ImageView) view.getChildAt(1);
		// Show the spinner again, because a recycled switcher may still be displaying the previous
		// photo.
		view.setDisplayedChild(0);
		// Start loading the image
		ImageSmallDownloader downloader = new ImageSmallDownloader();
		downloader.width(widthScreen);
		// The position indexes itemList directly, in the order add() was called.
		downloader.download(itemList.get(position), imageV, view);
		return view;
	}
}
