/*
 * Applies a choice from a list dialog. The clicked index picks an entry of bcList, so the index
 * must lie within that list. The entry's fcName fills bcTextView and its fcId becomes selectedId,
 * then btnRefresh_onClick runs with a null view.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class StoreHistorySelectDialogClickListener implements DialogInterface.OnClickListener {
    final StoreHistoryFCActivity activity;

    StoreHistorySelectDialogClickListener(StoreHistoryFCActivity storeHistoryFCActivity) {
        this.activity = storeHistoryFCActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i1) {
        this.activity.bcTextView.setText(this.activity.bcList.get(i1).fcName);
        this.activity.selectedId = this.activity.bcList.get(i1).fcId;
        this.activity.btnRefresh_onClick(null);
    }
}
