/*
 * Picks a square thumbnail size from the screen width given to width. It then switches the cell's
 * switcher to the image once Picasso reports success.
 */
package com.dravoro.eventcourse;

import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.squareup.picasso.Callback;

/**
 * Loads a grid thumbnail sized to its cell, then shows child 1 (the image) of the cell's switcher
 * in place of child 0 (the progress bar).
 */
public class ImageSmallDownloader extends ImageDownloader {

    private int widthScreen;

    public void width(int size) {
        widthScreen = size;
    }

    public void download(String url, ImageView imageView, final ViewSwitcher switcher) {
        // Same cell sizes as CollectionAdapter
        int taille = widthScreen > 700 ? 200 : (widthScreen > 400 ? 140 : 90);
        download(url, imageView, taille, new Callback() {
            @Override
            public void onSuccess() {
                switcher.setDisplayedChild(1);
            }

            @Override
            public void onError() {
            }
        });
    }
}
