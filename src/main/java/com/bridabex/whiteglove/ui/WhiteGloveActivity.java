package com.bridabex.whiteglove.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.bl.tasks.ClearCachesTask;
import com.bridabex.whiteglove.logic.Store2;

/**
 * The home screen after sign-in: the header timers of MainActivity above the Eval, Calendar and
 * Timesheet screens, which the navigation drawer switches between; the drawer also opens the Map
 * and Settings. The "pos" extra picks the drawer row to show (1 Eval, 2 Calendar, 3 Timesheet).
 */
public class WhiteGloveActivity extends MainActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    public TimeSheetsFragment timesheetFragment;
    public CalendarFragment calendarFragment;
    public InspectionsFragment inspectionsFragment;
    /** The app state the drawer hands on with a selection: the store the Eval screen shows. */
    public WhiteGloveApp syncManager;

    NavigationDrawerFragment navigationDrawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.white_glove);

        syncManager = app;

        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        // Old signature files are removed quietly in the background.
        new ClearCachesTask(this).execute();

        openPosition(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openPosition(intent);
    }

    /**
     * Shows the drawer row the "pos" extra names (the Timesheet when there is none). A screen that
     * asked for a row has already handled the break: the break timer is not opened over it.
     */
    void openPosition(Intent intent) {
        if (intent.hasExtra("pos"))
            breakChecked = true;
        int pos = intent.getIntExtra("pos", 3);
        navigationDrawerFragment.onItemSelected(pos, syncManager.getPrimaryAccount());
    }

    @Override
    public void onDrawerItemSelected(int position, Store2 newStore) {
        switch (position) {
            case 1:
                // The Eval screen shows the current store the search, calendar or map chose when
                // no store is handed on.
                if (newStore == null)
                    newStore = syncManager.getSecondaryAccount();
                if (newStore == null)
                    return;
                if (inspectionsFragment == null)
                    inspectionsFragment = new InspectionsFragment();
                showFragment(inspectionsFragment);
                navigationDrawerFragment.updateEvalItem(newStore.storeNumber);
                break;
            case 2:
                if (calendarFragment == null)
                    calendarFragment = CalendarFragment.Companion.newInstance();
                showFragment(calendarFragment);
                break;
            case 3:
                if (timesheetFragment == null)
                    timesheetFragment = TimeSheetsFragment.newInstance(false, -1);
                showFragment(timesheetFragment);
                break;
            case 4:
                startActivity(new Intent(this, GlobalMapActivity.class));
                break;
            case 5:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }

    /** Adds the fragment the first time, then shows it and hides the others. */
    void showFragment(Fragment shown) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : new Fragment[]{inspectionsFragment, calendarFragment, timesheetFragment}) {
            if (fragment != null && fragment != shown && fragment.isAdded())
                transaction.hide(fragment);
        }
        if (shown.isAdded())
            transaction.show(shown);
        else
            transaction.add(R.id.container, shown);
        transaction.commitNow();
        supportInvalidateOptionsMenu();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The calendar's date header (its loading dialog id) and 21, the timesheet's date header.
        if (id == CalendarFragment.Companion.getLoadingDialogId() && calendarFragment != null)
            calendarFragment.showDatePicker();
        else if (id == 21 && timesheetFragment != null)
            timesheetFragment.showDatePicker();

        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1: the event editor the calendar rows open.
        if (requestCode == 1 && calendarFragment != null)
            calendarFragment.reloadCalendar();
    }
}
