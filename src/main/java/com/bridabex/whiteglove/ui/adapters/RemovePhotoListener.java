/*
 * Removes a pending upload when its row's delete button is clicked: deletes the stored record,
 * drops the entry from the app's list, then has the activity reload the queue.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.view.View;

import com.bridabex.whiteglove.database.PhotoUploadStore;
import com.bridabex.whiteglove.ui.UploadProgressDetailsActivity;

import java.util.List;
import java.util.regex.Pattern;

class RemovePhotoListener implements View.OnClickListener {
	final PhotoSignatureAdapter adapter;

	RemovePhotoListener(PhotoSignatureAdapter photoAdapter) {
		adapter = photoAdapter;
	}

	@Override
	public void onClick(View btn) {
		int index = (Integer) btn.getTag();
		PhotoUploadStore store = new PhotoUploadStore(adapter.context);
		store.open();
		List<String> items = adapter.app.getPendingUploads();
		// The button's position is shifted by one to index the app's pending uploads list, and the
		// path before || names the record to delete.
		store.deleteByPath(items.get(index + 1).split(Pattern.quote("||"))[0]);
		adapter.app.getPendingUploads().remove(index + 1);
		((UploadProgressDetailsActivity) adapter.context).loadUploadQueue();
	}
}
