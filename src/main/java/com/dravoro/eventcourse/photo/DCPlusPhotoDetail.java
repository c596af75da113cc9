/*
 * Sets a single image view, scaled to fit whole inside the screen, as the content. ImageDownloader
 * then fills it at the image's own size, without a callback.
 */
package com.dravoro.eventcourse.photo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.dravoro.eventcourse.ImageDownloader;

/**
 * Shows one photo, whose address is the "url" extra, full size.
 */
public class DCPlusPhotoDetail extends Activity {

    public static final String ARG_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        new ImageDownloader().download(getIntent().getStringExtra(ARG_URL), imageView);
    }
}
