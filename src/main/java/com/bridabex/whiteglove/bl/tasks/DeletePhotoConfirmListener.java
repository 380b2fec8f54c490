/*
 * Runs the delete once the user confirms: it finds the photo, takes its file name and starts
 * DeletePhotoTask with the activity and the photo task's session.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

import com.bridabex.whiteglove.logic.StoreImage;

class DeletePhotoConfirmListener implements DialogInterface.OnClickListener {
	final DeletePhotoClickListener clickListener;

    DeletePhotoConfirmListener(DeletePhotoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void onClick(DialogInterface dialog, int id) {
    	// Position is one-based, so position 1 reads photos.get(0).
    	StoreImage photo = this.clickListener.photoListener.photos.get(this.clickListener.position - 1);
    	String fileUrl = photo.imageUrl;
    	int chop = fileUrl.lastIndexOf("/");
    	// Keeps the text after the last slash, so "a/b/c.jpg" gives "c.jpg"; with no slash,
    	// lastIndexOf is -1 and the whole URL is used.
    	String filename = fileUrl.substring(chop + 1);
		new DeletePhotoTask(this.clickListener.photoListener.activity, filename, this.clickListener.photoListener.photoTask.session).execute(new Void[0]);
    }}
