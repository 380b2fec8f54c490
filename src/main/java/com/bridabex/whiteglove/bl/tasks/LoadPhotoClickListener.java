/*
 * Loads the chosen notice image with Picasso into a PicassoCallback target, then closes the
 * options dialog. For users with field access the list index is photoIndex minus one, e.g.
 * photoIndex 3 reads entry 2 of app.getNotices(). Without field access photoIndex is used as is.
 * An index outside the list throws from get.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Dialog;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.StoreImage;

import java.util.List;

class LoadPhotoClickListener implements View.OnClickListener {
	final PhotoLongClickListener photoDialog; 
	final int photoIndex; 
	final Dialog dialog;
	
	LoadPhotoClickListener(PhotoLongClickListener photoLongClickListener,
			int photoIndex, Dialog dialog) {
		this.photoDialog = photoLongClickListener; 
		this.photoIndex = photoIndex; 
		this.dialog = dialog;
	}

	public void onClick(View v) {
		
		String imageUrl;
		
		WhiteGloveApp app = (WhiteGloveApp)photoDialog.activity.getApplicationContext();
		
		int index = photoDialog.userState.hasFieldAccess() ? photoIndex - 1 : photoIndex;
		List storeImages = app.getNotices();
		StoreImage storeImage = (StoreImage) storeImages.get(index);
		imageUrl = storeImage.imageUrl;
		
		Picasso.with(photoDialog.activity).load(imageUrl).into(new PicassoCallback(LoadPhotoClickListener.this));
		dialog.dismiss();
	}
}
