/*
 * Lists upload failure messages kept by the application object. Each time the screen resumes it
 * copies them into a fresh list and shows them with a header, or a "No failed uploads." header
 * when there are none.
 */
package com.bridabex.whiteglove.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.ui.adapters.StringListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Opened from the upload failure notification: the uploads the server refused or that failed for
 * good, one message each, as ImageUploadService recorded them.
 */
public class CriticalUploadFailureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.critical_upload_failure);
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<String> errors = ((WhiteGloveApp) getApplicationContext()).getRecentUploads();
        ArrayList<String> items = new ArrayList<>();
        // A null list is treated like an empty one.
        if (errors != null) {
            // The copy is taken while holding the list's monitor; the adapter gets the private
            // snapshot, which later additions to the shared list don't change.
            synchronized (errors) {
                items.addAll(errors);
            }
        }
        ((TextView) findViewById(R.id.upload_failure_header)).setText(items.isEmpty()
                ? "No failed uploads."
                : "These photos and signatures could not be uploaded:");
        ((ListView) findViewById(R.id.upload_failure_list)).setAdapter(
                new StringListAdapter(this, R.layout.upload_failure_item_row, items));
    }
}
