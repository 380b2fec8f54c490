/*
 * Picasso callback that reveals the zoomable image view and hides its loading spinner when a load
 * ends. Success and error are handled the same way, so the spinner is removed even when a load
 * fails.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.view.View;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

class PhotoLoadCallback implements Callback {
	final ImageViewTouch imageView;
	final ProgressBar progressBar;

	PhotoLoadCallback(PhotoPagerAdapter adapter, ImageViewTouch imageView, ProgressBar progressBar) {
		this.imageView = imageView;
		this.progressBar = progressBar;
	}

    @Override
    public void onSuccess() {
    	imageView.setVisibility(View.VISIBLE);
    	progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError() {
    	imageView.setVisibility(View.VISIBLE);
    	progressBar.setVisibility(View.GONE);
    }
}
