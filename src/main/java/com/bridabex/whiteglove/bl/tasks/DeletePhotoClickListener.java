/*
 * Click handler that swaps an open photo dialog for a Yes/No delete prompt. The first dialog is
 * dismissed, then a non-cancelable alert is built on the photo listener's activity. Yes hands this
 * listener, with its position, to DeletePhotoConfirmListener, and No only cancels the prompt.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

class DeletePhotoClickListener implements View.OnClickListener {
    final PhotoLongClickListener photoListener;
    final Dialog dialog;
    /**
     * One-based photo index; the confirm listener reads photos at position minus one.
     */
    final int position;

    DeletePhotoClickListener(PhotoLongClickListener photoListener, Dialog dialog, int position) {
        this.photoListener = photoListener;
        this.dialog = dialog;
        this.position = position;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(photoListener.activity);
        builder.setMessage("Are you sure you want to delete this photo?")
                .setCancelable(false)
                .setTitle("Delete photo")
                .setPositiveButton("Yes", new DeletePhotoConfirmListener(this))
                .setNegativeButton("No", new DismissDialogListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }}
