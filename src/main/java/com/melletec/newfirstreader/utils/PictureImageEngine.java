package com.melletec.newfirstreader.utils;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector's image loader: the picked paths (a file path or a content:// uri) are shown
 * with the platform's own ImageView.setImageURI.
 */
public class PictureImageEngine implements ImageEngine {

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // setImageURI decodes on the calling thread, with no caching and no downsampling.
        imageView.setImageURI(Uri.parse(url));
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // the preview shows a long image in longImageView and hides imageView
        if (longImageView != null && longImageView.getVisibility() == View.VISIBLE) {
            longImageView.setImage(ImageSource.uri(url));
        } else {
            // Any other case, including a null longImageView, falls back to the plain ImageView.
            loadImage(context, url, imageView);
        }
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // Folder covers and grid thumbnails use the same full-size load as the preview.
        loadImage(context, url, imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView);
    }
}
