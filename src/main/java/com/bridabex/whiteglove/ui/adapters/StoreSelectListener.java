/*
 * Handles a store arrow tap on the search screen. The store from the button's tag is recorded as
 * the application's secondary account. The search screen then closes, either by going to the main
 * activity in calendar mode or by returning the store's id and number as its result.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.ui.SearchStoreActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

class StoreSelectListener implements View.OnClickListener {

    final StoreListAdapter adapter;
    final SearchStoreActivity activity;

    StoreSelectListener(StoreListAdapter adapter, SearchStoreActivity activity) {
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A null type is treated as the non-calendar case.
        if (activity.type != null && activity.type.equalsIgnoreCase("calendar")) {
            Store2 store2 = (Store2) v.getTag();
            adapter.app.setSecondaryAccount(store2);
            Intent i = new Intent(adapter.context, WhiteGloveActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing WhiteGloveActivity to the front and
            // hands it this intent instead of stacking a new copy.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("pos", 1);
            adapter.context.startActivity(i);
            activity.finish();
        } else {
            Store2 store2 = (Store2) v.getTag();
            adapter.app.setSecondaryAccount(store2);
            Intent returnData = new Intent();
            // Id and number are returned to the caller via setResult with RESULT_OK.
            returnData.putExtra("storeId", store2.storeId);
            returnData.putExtra("storeNumber", store2.storeNumber);
            activity.setResult(Activity.RESULT_OK, returnData);
            activity.finish();
        }
    }
}
