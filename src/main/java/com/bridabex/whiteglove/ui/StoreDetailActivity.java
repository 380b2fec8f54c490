/*
 * Screen that shows the requested restaurant number at once and runs EvaluationDetailsTask for it;
 * what follows, opening the store or leaving a message, is done by that task, which reads
 * destroyed before acting.
 */
package com.bridabex.whiteglove.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.bl.tasks.EvaluationDetailsTask;

/**
 * The store detail screen that EvaluationDetailsTask serves besides the search screen: it looks up
 * the restaurant of the "storeNumber" extra among the user's (the Eval screen's search starts it),
 * and with the stores found it records the first as the current store and opens it on the Eval
 * tab; none found leaves the message on this screen.
 */
public class StoreDetailActivity extends BaseActivity {

    /** Read by EvaluationDetailsTask to drop results that arrive after this screen is gone. */
    public Boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_detail);
        // Without the extra, storeNumber is null: the label then reads "Restaurant #null" and the
        // task receives null.
        String storeNumber = getIntent().getStringExtra("storeNumber");
        ((TextView) findViewById(R.id.txtStoreNumber)).setText("Restaurant #" + storeNumber);
        // true: only a restaurant the user may see this month is found.
        new EvaluationDetailsTask(this, storeNumber, true).execute();
    }

    public void btnClose_onClick(View v) {
        // Closing only finishes the screen; a lookup still running then finds destroyed set by
        // onDestroy.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so the flag is already up while the activity is torn down.
        destroyed = true;
        super.onDestroy();
    }
}
