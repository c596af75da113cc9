/*
 * Both the public call and subclasses go through one Picasso request built on the view's context.
 * The two-argument form passes size 0 and no callback, so the image keeps its own dimensions.
 */
package com.dravoro.eventcourse;

import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads an image from its URL into an image view in the background.
 */
public class ImageDownloader {

    public void download(String url, ImageView imageView) {
        download(url, imageView, 0, null);
    }

    /**
     * The one loading path: a positive size crops the image to a square of that many pixels, and
     * the callback, when given, hears when the image is in.
     */
    protected void download(String url, ImageView imageView, int taille, Callback callback) {
        RequestCreator requete = Picasso.with(imageView.getContext()).load(url);
        if (taille > 0) {
            requete = requete.resize(taille, taille).centerCrop();
        }
        // Picasso accepts a null callback, so the plain form simply gets no notice.
        requete.into(imageView, callback);
    }
}
