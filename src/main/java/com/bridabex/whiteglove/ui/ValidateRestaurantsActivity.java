package com.bridabex.whiteglove.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;

/**
 * Details of the restaurant sync error: each restaurant whose profile changes the server refused,
 * with the server's reason. OK clears the stored error and returns to the home screen, which the
 * error dialog closed when it opened this one.
 */
public class ValidateRestaurantsActivity extends BaseActivity {
    WhiteGlovePreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.validate_restaurants);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);

        settings = WhiteGlovePreferences.getInstance(getApplicationContext());

        // StoreProfileSyncer stores the errors as "message:reason|" entries.
        StringBuilder details = new StringBuilder();
        for (String entry : settings.getStoreProfileSyncError().split("\\|")) {
            if (!entry.trim().equals(""))
                details.append(entry.trim()).append("\n\n");
        }
        ((TextView) findViewById(R.id.txtSyncErrors)).setText(details.toString().trim());
    }

    public void btnOk_onClick(View v) {
        settings.setStoreProfileSyncError("");

        Intent intent = new Intent(this, WhiteGloveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
