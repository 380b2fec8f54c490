/*
 * Screen showing the app name with its version, an underlined webpage label that opens a browser
 * when clicked, and an up arrow that closes the screen.
 */
package com.bridabex.whiteglove.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.bl.calendar.FeedbackHelper;

import app.common.ui.util.ActivityHelper;

public class AboutActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        FeedbackHelper helper = new FeedbackHelper(this);
        String appName = FeedbackHelper.APP_NAME;
        String appVersion = helper.getVersionInfo();
        // Joined with one space, so the label reads the app name followed by the version text from
        // FeedbackHelper.
        String build = appName + " " + appVersion;

        TextView version = findViewById(R.id.txtVersion);
        version.setText(build);

        TextView webpageView = findViewById(R.id.settings_about_webpage);
        // The label's own text is wrapped in u tags and parsed as HTML, giving underlined text
        // while keeping whatever text the layout set.
        webpageView.setText(Html.fromHtml(ActivityHelper.newBuilder("<u>").append(webpageView.getText()).append("</u>").toString()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes, returning to the screen that launched this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View, the signature needed for a click handler named in layout XML.
     */
    public void onWebpageClick(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example"));
        startActivity(browserIntent);
    }
}
