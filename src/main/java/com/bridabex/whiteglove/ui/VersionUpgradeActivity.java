package com.bridabex.whiteglove.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.bl.tasks.VersionHistoryTask;
import com.bridabex.whiteglove.logic.AppVersion;
import com.bridabex.whiteglove.ui.adapters.ReleaseNotesAdapter;

import java.util.List;

/**
 * The upgrade screen: the release notes of every version, newest first, and the way to the
 * store listing.
 */
public class VersionUpgradeActivity extends BaseActivity {
    public Boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_upgrade);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        new VersionHistoryTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showReleaseNotes(List<AppVersion> versions) {
        ListView list = (ListView) findViewById(R.id.lstReleaseNotes);
        list.setAdapter(new ReleaseNotesAdapter(this, R.layout.release_notes_item_row, versions));
    }

    public void btnUpgrade_onClick(View v) {
        // The store app opens the listing; without one, the store's web page does.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }
}
