/*
 * On a dialog click, makes the chosen photo the store's default by running a SetDefaultPhotoTask
 * with its image id, store id and store number.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class PhotoDefaultClickListener implements DialogInterface.OnClickListener {
	final SetDefaultPhotoClickListener parent;
	
	PhotoDefaultClickListener(SetDefaultPhotoClickListener parentTask) {
		parent = parentTask;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// photoIndex is one-based here: photoIndex 1 reads photos element 0.
		int photoId = parent.photoDialog.photos.get(parent.photoIndex - 1).storeImageId;
		//Make the selected photo the store's default
		SetDefaultPhotoTask setDefaultPhotoTask = new SetDefaultPhotoTask(parent.photoDialog.activity, photoId, parent.photoDialog.photoTask.session.storeId,
				parent.photoDialog.photoTask.session.storeNumber);
		setDefaultPhotoTask.execute();
	}
}
