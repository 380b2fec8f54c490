/*
 * Receives the photo Picasso loaded for an export: PhotoLoadTask turns the bitmap into a shareable
 * uri, and the uri goes to a chooser of apps that take image/jpeg. A null uri and a failed load
 * both end in the same error toast. Picasso holds a Target only weakly, so whoever passes this one
 * must keep it referenced until a callback runs.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso target of the "Export" button: the loaded photo is saved as a shareable JPEG and
 * offered to the apps that take an image.
 */
class PicassoCallback implements Target {
	final LoadPhotoClickListener listener;

	PicassoCallback(LoadPhotoClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		Activity activity = listener.photoDialog.activity;
		Uri uri = PhotoLoadTask.getShareableImageUri(bitmap, activity);
		if (uri == null) {
			Toast.makeText(activity, "Sorry, there was an error exporting the photo", Toast.LENGTH_LONG).show();
			return;
		}
		// ACTION_SEND with the uri in EXTRA_STREAM is the standard way to hand a single file to
		// another app.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		// Lets the app picked in the chooser read the content uri it receives.
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(share, "Export photo"));
	}

	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
		Toast.makeText(listener.photoDialog.activity, "Sorry, there was an error exporting the photo", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {
	}
}
