/*
 * Handles taps in a photo list. A photo opens PhotoFlipperActivity at its index, while with field
 * access the first cell opens the take-photo dialog instead.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.StoreImage;
import com.bridabex.whiteglove.ui.PhotoFlipperActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

class PhotoItemClickListener implements AdapterView.OnItemClickListener {
	final SessionManager photoSource;
	final Activity activity;
	
	PhotoItemClickListener(PhotoLoadTask task, SessionManager validPhotoSource, Activity carrier) {
		photoSource = validPhotoSource;
		activity = carrier;
	}
	
	public void onItemClick(AdapterView<?> view, View clicked, int pos, long id) {
		// With field access, tapping position 3 starts the flipper at 2 and position 0 opens the
		// dialog; without field access, position 0 starts the flipper at 0.
		if (pos > 0 || !photoSource.hasFieldAccess()) {
			Intent viewIntent = new Intent(activity, PhotoFlipperActivity.class);
			// If we can take photos, subtract 1 from the pos to account for the "Take Photo" option
			if (photoSource.hasFieldAccess()) {
				pos -= 1;
			}
			viewIntent.putExtra("start", pos);
			activity.startActivity(viewIntent);
		}
		else {
			//Clicked the "Take Photo" option
			((WhiteGloveActivity) activity).inspectionsFragment.showPhotoDialog(StoreImage.ROLE_STORE, false, true);
		}
	}
}
