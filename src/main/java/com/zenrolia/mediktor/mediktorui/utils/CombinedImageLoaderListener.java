/*
 * Glide request listener that hides the given progress bar when an image load ends, on success or
 * failure. Both callbacks return false, so Glide still does its own handling afterwards: the
 * loaded image, or the error drawable on failure, goes to the target.
 */
package com.zenrolia.mediktor.mediktorui.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Hides an image's progress bar once its load ends, whether it succeeded or failed.
 */
public class CombinedImageLoaderListener implements RequestListener<Drawable> {
    protected ProgressBar progressBar;

    public CombinedImageLoaderListener(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        progressBar.setVisibility(View.GONE);
        // Returning true here would keep Glide from putting its error drawable on the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        progressBar.setVisibility(View.GONE);
        return false;
    }
}
