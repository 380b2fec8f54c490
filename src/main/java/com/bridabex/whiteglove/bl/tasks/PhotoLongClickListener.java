/*
 * Long-press handler for the photo grid that opens a full-screen action dialog for the pressed
 * tile. View, export and cancel buttons always get handlers. Set-as-default and delete get
 * handlers only for users with field access and are hidden otherwise. Each button handler receives
 * the dialog and the grid position as pressed, not adjusted for the placeholder tile.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.StoreImage;

import java.util.ArrayList;

class PhotoLongClickListener implements AdapterView.OnItemLongClickListener {
    final Activity activity;
    /**
     * The photos without the placeholder, so grid position p is index p-1 here when field access
     * is on.
     */
    final ArrayList<StoreImage> photos;
    final PhotoLoadTask photoTask;
    final SessionManager userState;

    PhotoLongClickListener(PhotoLoadTask photoTask, Activity activity, SessionManager userState, ArrayList<StoreImage> photos) {
        this.photoTask = photoTask;
        this.activity = activity;
        this.userState = userState;
        this.photos = photos;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        Dialog dialog = new Dialog(this.activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.photo_view_delete_dialog);
        if (this.userState.hasFieldAccess()) {
            dialog.findViewById(R.id.btnSetDefault).setOnClickListener(new SetDefaultPhotoClickListener(this, dialog, position));
        } else {
            dialog.findViewById(R.id.btnSetDefault).setVisibility(8);
        }
        dialog.findViewById(R.id.btnViewPhoto).setOnClickListener(new OpenPhotoClickListener(this, position, dialog));
        dialog.findViewById(R.id.btnExportPhoto).setOnClickListener(new LoadPhotoClickListener(this, position, dialog));
        if (this.userState.hasFieldAccess()) {
            dialog.findViewById(R.id.btnDeletePhoto).setOnClickListener(new DeletePhotoClickListener(this, dialog, position));
        } else {
            dialog.findViewById(R.id.btnDeletePhoto).setVisibility(8);
        }
        dialog.findViewById(R.id.btnCancelViewDelete).setOnClickListener(new DismissDialogClickListener(this, dialog));
        // With field access, position 0 is the placeholder tile, so a long press on it builds the
        // dialog but never shows it; returning true still consumes the press in every case.
        if (position > 0 || !this.userState.hasFieldAccess()) {
            dialog.show();
        }
        return true;
    }
}
