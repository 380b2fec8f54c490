/*
 * Reads a restaurant number and starts EvaluationDetailsTask with it and the restricted flag. The
 * launching intent's extras can replace the default type and restricted values. A handled menu id
 * closes the screen.
 */
package com.bridabex.whiteglove.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import app.common.ui.util.ActivityHelper;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.bl.tasks.EvaluationDetailsTask;

public class SearchStoreActivity extends BaseActivity
{
    public String type;
    public Boolean restricted;
    public Boolean destroyed;

    public SearchStoreActivity()
    {
        destroyed = false;
        type = "";
        restricted = false;
    }

    public void btnGo_onClick(View view)
    {
        String restaurant = ((EditText)findViewById(R.id.editTextStoreNumber)).getText().toString();

        // Only the blank check uses the trimmed text. The task receives the text as typed, spaces
        // included.
        if (restaurant.trim().equals(""))
        {
            Toast.makeText(this, "Please enter a restaurant number", 1).show();
            return;
        }
        else
        {
            EvaluationDetailsTask task = new EvaluationDetailsTask(this, restaurant, restricted);
            task.execute(new Void[0]);
            return;
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.search_store_selection_list);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle1 = getIntent().getExtras();
        if (bundle1 != null)
        {
            type = bundle1.getString("type");
            // Bundle.getBoolean returns false when the key is absent, and getString returns null
            // for a missing "type". So an extras bundle without "type" leaves type null, not "".
            restricted = bundle1.getBoolean("restricted");
        }
    }

    @Override
    protected void onDestroy()
    {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        switch (menuitem.getItemId())
        {
            // This is the only id handled here. It finishes without setting a result.
            case 16908332:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuitem);
    }

    public void showAppInfo(View view)
    {
        ActivityHelper.showAppInfo(this);
    }
}
