/*
 * Binds each pending upload entry, a string of the form path||restaurant, to a row with its image,
 * a label, a progress bar and a remove button. Signature files are decrypted to a sibling copy
 * before Picasso loads them, and DeleteFileCallback deletes that copy afterwards.
 * RemovePhotoListener handles the button through the row position stored as its tag.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.bl.calendar.MediaHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

// lists locally stored photos and signatures that have yet to be uploaded
public class PhotoSignatureAdapter extends ArrayAdapter<String> {
	Context context;
	ArrayList<String> photoPaths;
	int resourceId = 0;
	/**
	 * Decrypts signature files in getView; built once per adapter from the context.
	 */
	SessionManager signatureDecoder;
	/**
	 * Read by RemovePhotoListener to reach the app's pending uploads list; the application context
	 * must be a WhiteGloveApp or this cast fails.
	 */
	WhiteGloveApp app;
	
	public PhotoSignatureAdapter(Context context, int resource, ArrayList<String> items) {
		super(context, resource, items);
		this.resourceId = resource;
		this.context = context;
		this.photoPaths = items;
		this.signatureDecoder = new SessionManager(this.context);
		this.app = (WhiteGloveApp)context.getApplicationContext();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each item must contain "||": for "a/b.jpg||3" path is "a/b.jpg" and restIndex is "3"; an
		// item without the separator makes index 1 throw.
		String path = this.photoPaths.get(position).split(Pattern.quote("||"))[0];
		String restIndex = this.photoPaths.get(position).split(Pattern.quote("||"))[1];
		View row = convertView;
		if(row == null) {
			// Recycled rows are reused as they are; a new row needs the context to be an Activity
			// for this cast.
			LayoutInflater inflater = ((Activity)this.context).getLayoutInflater();
			row = inflater.inflate(this.resourceId, parent, false);
		}

		ImageView image = (ImageView)row.findViewById(R.id.view_store_pic_row);
		File f = new File(path);
		// Paths containing wgsig_ are signatures stored encrypted, so they are decrypted to path
		// plus _dec, and the callback deletes that copy once Picasso finishes either way.
		if (path.contains("wgsig_")) {
			String pathDecrypt = path + "_dec";
			this.signatureDecoder.decryptFile(path, pathDecrypt);
			File fc = new File(pathDecrypt);
			Picasso.with(this.context)
			.load(fc)
            .placeholder(R.drawable.image_placeholder)
            .error(R.drawable.image_placeholder)
            .into(image, new DeleteFileCallback(this, fc));
		} else {
			// Photos are shown as a 100dp square, converted to pixels for this screen and cropped
			// from the centre.
			int scaledSize = MediaHelper.dpToPx(this.context, 100);
			Picasso.with(this.context)
            .load(f)
            .resize(scaledSize, scaledSize)
            .centerCrop()
            .into(image);
		}

		TextView label = (TextView)row.findViewById(R.id.text_row);
		ProgressBar progress = (ProgressBar)row.findViewById(R.id.progress_row);
		Button deleteBtn = (Button)row.findViewById(R.id.btnRemove);
		// The tag carries the row position that RemovePhotoListener reads back.
		deleteBtn.setTag(position);
		deleteBtn.setOnClickListener(new RemovePhotoListener(this));

		if(path.contains("wgsig_")) {
			label.setText("Signature for restaurant " + restIndex);
		} else {
			label.setText("Photo for restaurant " + restIndex);
		}
		// An indeterminate bar ignores the progress value set after it, so it only signals that
		// the upload is pending.
		progress.setIndeterminate(true);
		progress.setProgress(100);
		return row;
	}

}
