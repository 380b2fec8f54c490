/*
 * Shows a blank pad for the user to sign with a finger and saves the drawing to the file path
 * passed in the "path" extra. Done returns RESULT_OK only when SignatureView.save succeeds, so the
 * caller saves its change only once a signature is stored. Cancel and the Up button return
 * RESULT_CANCELED, and the menu's clear and done items reuse the button handlers.
 */
package com.bridabex.whiteglove.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;

import app.common.ui.util.ActivityHelper;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.customcontrols.SignatureView;

public class TimeSheetManualSignatureViewActivity extends BaseActivity {

    LinearLayout signatureContainer;
    String signaturePath;

    SignatureView signatureView;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.timesheet_manual_signature_view);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        signatureContainer = (LinearLayout) findViewById(R.id.signatureCanvas);
        // The pad is created in code with a white background and added to fill the layout's
        // container.
        signatureView = new SignatureView(this, null);
        signatureView.setBackgroundColor(Color.WHITE);

        signaturePath = getIntent().getStringExtra("path");

        signatureContainer.addView(signatureView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.sign, menu);

        return true;
    }

    public void btnClear_onClick(View v) {
        signatureView.clear();
    }

    public void btnCancel_onClick(View v) {
    	ActivityHelper.finishWithResult(this, RESULT_CANCELED);
    }

    public void btnDone_onClick(View v) {

        // A failed save keeps the screen open without sending any result.
        if (!signatureView.save(signatureContainer, signaturePath))
            return;

        ActivityHelper.finishWithResult(this, RESULT_OK);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_clear:
            btnClear_onClick(null);
            return true;
        case R.id.action_done:
            btnDone_onClick(null);
            return true;
        // Up acts as Cancel, so leaving this way never reports success.
        case android.R.id.home:
            btnCancel_onClick(null);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    public void showAppInfo(View view) {
    	ActivityHelper.showAppInfo(this);
    }
}
