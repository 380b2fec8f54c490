/*
 * Searches for, or adds, a person of one type for the store held as the app's secondary account.
 * The type comes from the intent extra "type": "owner", "manager", or "District Manager", which is
 * shortened to "DM". The options menu and setMode switch between a search layout and an add
 * layout. Button handlers check the input, then start the matching background task. The public
 * show methods bind result lists into one shared list view, and returnSession saves a store back
 * to the app and finishes with RESULT_OK.
 */
package com.bridabex.whiteglove.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import app.common.ui.util.ActivityHelper;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.DistrictManager;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.logic.StoreOwner;
import com.bridabex.whiteglove.bl.calendar.PhoneNumberTextWatcher;
import com.bridabex.whiteglove.bl.calendar.TextHelper;
import com.bridabex.whiteglove.bl.tasks.AddManagerTask;
import com.bridabex.whiteglove.bl.tasks.AddOwnerTask;
import com.bridabex.whiteglove.bl.tasks.AssignDistrictManagerTask;
import com.bridabex.whiteglove.bl.tasks.AddDistrictManagerTask;
import com.bridabex.whiteglove.bl.tasks.DistrictManagerSearchTask;
import com.bridabex.whiteglove.bl.tasks.OwnerSearchTask;
import com.bridabex.whiteglove.bl.tasks.ReassignOwnerTask;
import com.bridabex.whiteglove.ui.adapters.StoreOwnerAdapter;
import com.bridabex.whiteglove.ui.adapters.DistrictManagerAdapter;

import java.util.List;

public class ReassignStoreOwnerActivity extends BaseActivity
{
    Store2 store;
	EditText firstNameField;
	EditText lastNameField;
	EditText emailField;
	EditText searchEmailField;
	MenuItem addMenuItem;
	MenuItem searchMenuItem;
	EditText phoneField;
	LinearLayout searchLayout;
	LinearLayout addLayout;
    String type;
    WhiteGloveApp app;
    /**
     * Starts false and becomes true only in onDestroy.
     */
    public Boolean destroyed;

    public ReassignStoreOwnerActivity()
    {
        destroyed = false;
    }

    /**
     * The phone number is checked for every type. Email is required and checked only when the type
     * is not "manager". Each add task gets the two names, email, phone, and this store's id and
     * number.
     */
    public void btnAddAssignOwner_onClick(View view)
    {
        TextHelper helper = new TextHelper();
        if (!helper.validatePhoneInput(phoneField))
            return;

        if (!type.equalsIgnoreCase("manager"))
        {
            // An empty email focuses the field, shows an inline error, and stops before any task
            // starts.
            if (ActivityHelper.isTextEqual(emailField, ""))
            {
                emailField.requestFocus();
                emailField.setError("Email is required");
                return;
            }

            if (!helper.validateEmailInput(emailField))
                return;
        }

        if (type.equalsIgnoreCase("owner"))
        {
            AddOwnerTask task = new AddOwnerTask(this, ActivityHelper.getText(firstNameField), ActivityHelper.getText(lastNameField), ActivityHelper.getText(emailField), ActivityHelper.getText(phoneField), store.storeId, store.storeNumber);
            task.execute(new Void[0]);
        }
        else if (type.equalsIgnoreCase("manager"))
        {
            AddManagerTask task = new AddManagerTask(this, ActivityHelper.getText(firstNameField), ActivityHelper.getText(lastNameField), ActivityHelper.getText(emailField), ActivityHelper.getText(phoneField), store.storeId, store.storeNumber);
            task.execute(new Void[0]);
        }
        else
        {
            AddDistrictManagerTask task = new AddDistrictManagerTask(this, ActivityHelper.getText(firstNameField), ActivityHelper.getText(lastNameField), ActivityHelper.getText(emailField), ActivityHelper.getText(phoneField), store.storeId, store.storeNumber);
            task.execute(new Void[0]);
        }
    }

    public void btnCancel_onClick(View view)
    {
        ActivityHelper.finishWithResult(this, 0);
    }

    /**
     * "owner" searches by the entered text alone. Every other type also passes the store number to
     * DistrictManagerSearchTask.
     */
    public void btnGo_onClick(View view)
    {
        if (ActivityHelper.isTextEqual(searchEmailField, ""))
        {
            Toast.makeText(this, "Please enter search criteria", Toast.LENGTH_LONG).show();
        }
        else
        {
            if (type.equalsIgnoreCase("owner"))
            {
                OwnerSearchTask task = new OwnerSearchTask(this, ActivityHelper.getText(searchEmailField));
                task.execute(new Void[0]);
            }
            else
            {
                DistrictManagerSearchTask task = new DistrictManagerSearchTask(this, ActivityHelper.getText(searchEmailField), store.storeNumber);
                task.execute(new Void[0]);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.reassign_store_owner);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        app = (WhiteGloveApp)getApplicationContext();
        store = app.getSecondaryAccount();

        Intent intent = getIntent();
        // The extra must be present, since type is dereferenced on the next line.
        type = intent.getStringExtra("type");
        // Later checks and titles see "DM". For example, the title becomes "Search for DM".
        if (type.equalsIgnoreCase("District Manager"))
        {
            type = "DM";
        }
        searchLayout = (LinearLayout)findViewById(R.id.layoutSearch);
        addLayout = (LinearLayout)findViewById(R.id.layoutAdd);
        firstNameField = (EditText)findViewById(R.id.editTextStoreOwnerFirst);
        lastNameField = (EditText)findViewById(R.id.editTextStoreOwnerLast);
        emailField = (EditText)findViewById(R.id.editTextStoreOwnerEmail);
        searchEmailField = (EditText)findViewById(R.id.editTextOwnerEmailSearch);
        phoneField = (EditText)findViewById(R.id.editTextStoreOwnerPhone);
        phoneField.addTextChangedListener(new PhoneNumberTextWatcher());
        actionbar.setTitle("Search for " + type);
        // Managers open straight into add mode: search layout GONE (8), add layout VISIBLE (0),
        // title "Add manager".
        if (type.equalsIgnoreCase("manager"))
        {
            searchLayout.setVisibility(8);
            addLayout.setVisibility(0);
            getSupportActionBar().setTitle(ActivityHelper.newBuilder("Add ").append(type).toString());
        }
        // store is not read earlier in onCreate, so the missing-account toast and finish happen
        // safely after the views are bound.
        if (store == null)
        {
            Toast.makeText(this, "Restaurant not assigned", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.reassign_owner, menu);
        addMenuItem = menu.findItem(R.id.action_add);
        searchMenuItem = menu.findItem(R.id.action_search);
        // Managers get neither menu item. Other types start with only Add visible, which matches
        // the search-first layout.
        if (type.equalsIgnoreCase("manager"))
        {
            addMenuItem.setVisible(false);
            searchMenuItem.setVisible(false);
        }
        else
        {
            addMenuItem.setVisible(true);
            searchMenuItem.setVisible(false);
        }
        return true;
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
        int i = menuitem.getItemId();
        // Id 16908332 is routed to btnCancel_onClick, which finishes with result 0. Add and Search
        // switch modes, and every other id goes to the superclass.
        if (i != 16908332)
            if (i != R.id.action_add)
                if (i != R.id.action_search)
                    return super.onOptionsItemSelected(menuitem);
                else
                {
                    setMode("Search");
                    return true;
                }
            else
            {
                setMode("Add");
                return true;
            }
        else
        {
            btnCancel_onClick(null);
            return true;
        }
    }

    public void showAppInfo(View view)
    {
        ActivityHelper.showAppInfo(this);
    }

	/**
	 * "Add" shows the add layout and the Search item. Any other string gives search mode. Both
	 * menu items are used, so this must run only after onCreateOptionsMenu.
	 */
	public void setMode(String mode)
    {
        if (mode.equals("Add"))
        {
            searchMenuItem.setVisible(true);
            addMenuItem.setVisible(false);
            searchLayout.setVisibility(8);
            addLayout.setVisibility(0);
            getSupportActionBar().setTitle(ActivityHelper.newBuilder("Add ").append(type).toString());
        }
        else
        {
            searchMenuItem.setVisible(false);
            addMenuItem.setVisible(true);
            searchLayout.setVisibility(0);
            addLayout.setVisibility(8);
            getSupportActionBar().setTitle(ActivityHelper.newBuilder("Search for ").append(type).toString());
        }
    }

    public void reassignOwner(int ownerId)
    {
        ReassignOwnerTask task = new ReassignOwnerTask(this, ownerId, store.storeId, store.storeNumber);
        task.execute(new Void[0]);
    }

    /**
     * Starts an AssignDistrictManagerTask with the given id and this store's id and number.
     */
    public void removeOwner(int ownerId)
    {
        AssignDistrictManagerTask task = new AssignDistrictManagerTask(this, ownerId, store.storeId, store.storeNumber);
        task.execute(new Void[0]);
    }

    /**
     * The parameter hides the field. The given store replaces the app's secondary account, and the
     * result intent carries no extras.
     */
    public void returnSession(Store2 store)
    {
        app.setSecondaryAccount(store);
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Shows the search layout again, then binds the StoreOwner list to view_list_owners through
     * StoreOwnerAdapter, which also gets the store number.
     */
    public void showManagers(List<StoreOwner> list)
    {
        searchLayout.setVisibility(0);
        addLayout.setVisibility(8);
        StoreOwnerAdapter adapter = new StoreOwnerAdapter(this, R.layout.owner_search_listview_item_row, store.storeNumber, list);
        ActivityHelper.setListAdapter((ListView)findViewById(R.id.view_list_owners), null, 0, adapter);
    }

    /**
     * Same as showManagers, but binds DistrictManager items through DistrictManagerAdapter into
     * the same list view.
     */
    public void showOwners(List<DistrictManager> list)
    {
        searchLayout.setVisibility(0);
        addLayout.setVisibility(8);
        DistrictManagerAdapter ownerAdapter2 = new DistrictManagerAdapter(this, R.layout.owner_search_listview_item_row, store.storeNumber, list);
        ActivityHelper.setListAdapter((ListView)findViewById(R.id.view_list_owners), null, 0, ownerAdapter2);
    }
}
