/*
 * Shows who is working in two swappable lists, logged-in and all, and on a map; a menu item flips
 * between lists and map. onCreate wires the views, asks for the map asynchronously and starts a
 * refresh. btnRefresh_onClick clears the map state and runs WhosWorkingTask. showWorkers fills
 * both lists and passes location entries to addMarkers, which draws markers and circles and
 * records points in mapPoints and marker ids in markerEntries. fitCamera frames mapPoints, and the
 * first framing waits until the map view has been laid out.
 */
package com.bridabex.whiteglove.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.FieldConsultant;
import com.bridabex.whiteglove.business.locator.LocatorEntry;
import com.bridabex.whiteglove.business.locator.LocatorInfoWindowAdapter;
import com.bridabex.whiteglove.business.locator.MarkerIconFactory;
import com.bridabex.whiteglove.bl.tasks.WhosWorkingTask;
import com.bridabex.whiteglove.ui.adapters.ScheduleAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Uses settings and app, which are not declared here and so come through MainActivity. Implements
 * OnMapReadyCallback so getMapAsync can deliver the map.
 */
public class WhosWorkingActivity extends MainActivity implements OnMapReadyCallback {

    TextView dateHeader;

    Button btnLoggedIn, btnAll;

    ViewFlipper listsFlipper;
    ViewFlipper mainFlipper;

    TextView titleView, tipView;

    GoogleMap map;
    LocatorInfoWindowAdapter markerInfoAdapter;

    /**
     * Pixel height of the active location marker bitmap, measured in addMarkers. Camera fitting
     * uses it plus 50 as padding. It stays 0 until addMarkers has run with a map.
     */
    int markerHeight;

    /**
     * Maps each worker-location marker's id to its entry. The same map object is given to the info
     * window adapter, so clearing or filling it here changes what the adapter sees.
     */
    @SuppressWarnings("UseSparseArrays")
    HashMap<String, LocatorEntry> markerEntries = new HashMap<>();
    /**
     * Holds every point put on the map, both worker locations and restaurant pins, for building
     * camera bounds. It is cleared on each refresh.
     */
    ArrayList<LatLng> mapPoints = new ArrayList<>();

    /**
     * Full worker list from the last showWorkers call, which openFcStoreHistory hands to the app.
     * It is null until data arrives.
     */
    List<FieldConsultant> workers = null;

    /**
     * Becomes true once the camera has been fitted on the first switch to the map. After that,
     * addMarkers refits after every refresh, even while a list is showing.
     */
    Boolean mapReady = false;

    /**
     * Flip menu item whose title names the view a tap will switch to. It is null until
     * onCreateOptionsMenu runs.
     */
    MenuItem flipMenuItem;

    /**
     * Takes the full worker list and the logged-in subset. It stamps the header with the current
     * time, binds each list to its own ListView, then gathers location entries for the map.
     */
    public void showWorkers(List<FieldConsultant> all, List<FieldConsultant> loggedIn) {

        workers = all;

        // The header shows only hours and minutes on a 24-hour clock; for example, a quarter past
        // two in the afternoon reads 14:15.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        Calendar now = Calendar.getInstance();
        dateHeader.setText(dateFormat.format(now.getTime()));

        // bc all list
        ScheduleAdapter workerAdapter = new ScheduleAdapter(this, R.layout.whos_working_item_row, all);

        ListView listView = (ListView)findViewById(R.id.view_whos_working_all_list);
        // Both lists remove dividers entirely by clearing the divider drawable and setting its
        // height to 0.
        listView.setScrollContainer(false);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setAdapter(workerAdapter);

        // bc loggedIn list
        ScheduleAdapter workerAdapterLoggedIn = new ScheduleAdapter(this, R.layout.whos_working_item_row, loggedIn);

        ListView listViewLoggedIn = (ListView)findViewById(R.id.view_whos_working_logged_in_list);
        listViewLoggedIn.setScrollContainer(false);
        listViewLoggedIn.setDivider(null);
        listViewLoggedIn.setDividerHeight(0);
        listViewLoggedIn.setAdapter(workerAdapterLoggedIn);

        // now add entries to map
        List<LocatorEntry> locationEntries = new ArrayList<>();
        // show every location, or only the first one of each worker after sorting
        if (!settings.getSupervisorLocationShowLatestDevices()) {
            // With the setting off, every location of every worker is mapped. A worker whose list
            // is null or empty adds nothing.
            for (FieldConsultant w : all) {
                if (w.locations != null && w.locations.size() > 0) {
                    locationEntries.addAll(w.locations);
                }
            }
        } else {
            // Sorting happens in place, so each worker's own locations list is reordered by
            // LocatorEntry's natural ordering and only its head is mapped. For example, a worker
            // with three locations contributes one marker.
            for (FieldConsultant w : all) {
                if (w.locations != null && w.locations.size() > 0) {
                    // sort the locations and take the first
                    Collections.sort(w.locations);
                    locationEntries.add(w.locations.get(0));
                }
            }
        }

        // Nothing is drawn if the map has not arrived yet, because addMarkers returns at once
        // while map is null.
        addMarkers(locationEntries);

    }

    /**
     * Shows the all-workers list, which is flipper child 1, and moves the selected state to the
     * All button.
     */
    public void btnAll_onClick(View view) {
        listsFlipper.setDisplayedChild(1);
        btnLoggedIn.setSelected(false);
        btnAll.setSelected(true);
    }

    /**
     * Shows the logged-in list, which is flipper child 0, and moves the selected state to the
     * Logged In button.
     */
    public void btnLoggedIn_onClick(View view) {
        listsFlipper.setDisplayedChild(0);
        btnLoggedIn.setSelected(true);
        btnAll.setSelected(false);
    }

    /**
     * Removes markers, circles and pins from the map, and clears markerEntries and mapPoints,
     * before fetching. This keeps new data from piling onto the old and keeps stale points out of
     * the camera bounds.
     */
    public void btnRefresh_onClick(View view) {
        if (map != null) {
            map.clear();
        }
        markerEntries.clear();
        mapPoints.clear();

        WhosWorkingTask task = new WhosWorkingTask(this);
        task.execute();
    }

    /**
     * Toggles the main flipper between the lists (child 0) and the map (child 1), and sets the
     * menu title to name the other view. It relies on flipMenuItem having been set by
     * onCreateOptionsMenu.
     */
    public void btnTimeSheetBack_onClick(View view) {

        if (mainFlipper.getDisplayedChild() == 0)
        {
            mainFlipper.setDisplayedChild(1);
            flipMenuItem.setTitle("List");

            // The first switch to the map fits the camera through the deferred layout path and
            // sets mapReady, so later switches do not move the camera.
            if (!mapReady)
            {
                fitCamera(true);
                mapReady = true;
            }
        }
        else
        {
            mainFlipper.setDisplayedChild(0);
            flipMenuItem.setTitle("Map");
        }

    }

    /**
     * Frames every point in mapPoints, and does nothing when there are no points or no map. With
     * onLoad false it moves the camera at once. With onLoad true it waits for the map view's next
     * layout pass, because the two-argument newLatLngBounds needs a map that has already been laid
     * out.
     */
    void fitCamera(Boolean onLoad)
    {
        if (mapPoints.size() > 0 && map != null)
        {
            // Fit camera to bounds
            if (!onLoad)
            {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng l : mapPoints)
                {

                    builder.include(l);
                }
                LatLngBounds bounds = builder.build();
                // The padding is the marker height plus 50 pixels on each edge, so markers near
                // the edge are not cut off; for example, a 48-pixel marker gives 98.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, markerHeight + 50));
            }
            else
            {

                // Looks up the map fragment's view again. The layout listener is added only while
                // that view's tree observer is alive; otherwise no fitting happens.
                View mapView = getSupportFragmentManager().findFragmentById(R.id.map_view).getView();
                if(mapView.getViewTreeObserver().isAlive())
                {
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new WhosWorkingLayoutListener(this, mapView));
                }


            }

        }
    }


    /**
     * Gives the current worker list to the app through setSessions and opens the store history
     * screen. workers is still null if no data has loaded.
     */
    public void openFcStoreHistory()
    {
        app.setSessions(workers);
        Intent intent = new Intent(this, StoreHistoryFCActivity.class);
        startActivity(intent);
    }

    /**
     * Handles the answer to the location request that onMapReady makes with code 1000. When both
     * fine and coarse location are granted, the my-location layer is kept off; otherwise a toast
     * asks the user to turn on location.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1000)
        {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                   ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                map.setMyLocationEnabled(false);
            }
            else
            {
                Toast.makeText(this, "Please turn on location services", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Binds the views and sets the starting state: lists shown and the logged-in list selected. It
     * then asks for the map asynchronously and starts the first data load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whos_working);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        btnLoggedIn = (Button)findViewById(R.id.btnLoggedIn);
        btnAll = (Button)findViewById(R.id.btnAll);

        dateHeader = (TextView)findViewById(R.id.view_headerDate);

        listsFlipper = (ViewFlipper)findViewById(R.id.viewWhosWorkingFlipLists);
        mainFlipper = (ViewFlipper)findViewById(R.id.viewWhosWorkingFlipMain);

        titleView = (TextView)findViewById(R.id.view_whos_working_title);
        tipView = (TextView)findViewById(R.id.view_whos_working_tip);


        titleView.setText(" BC List");
        tipView.setText(" (tap row for more info)");
        tipView.setTextColor(Color.WHITE);


        // init date header
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        Calendar now = Calendar.getInstance();
        dateHeader.setText(dateFormat.format(now.getTime()));

        mainFlipper.setDisplayedChild(0);
        listsFlipper.setDisplayedChild(0);
        btnLoggedIn.setSelected(true);
        btnAll.setSelected(false);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_view);
        // getMapAsync returns at once and onMapReady receives the map later, so the refresh below
        // can finish while map is still null.
        mapFragment.getMapAsync(this);

        btnRefresh_onClick(null); // load the data

    }

    /**
     * Keeps the flip item so its title can follow the visible view. Returning true displays the
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.whosworking, menu);
        menu.findItem(R.id.action_refresh);

        flipMenuItem = menu.findItem(R.id.action_flip);

        return true;
    }

    /**
     * Stores the map and attaches an info window adapter that shares markerEntries. It hides the
     * zoom controls and deals with location permission.
     */
    @Override
    public void onMapReady(GoogleMap mapObj) {

        map = mapObj;
        // Check if we were successful in obtaining the map.
        if (map != null) {

            markerInfoAdapter = new LocatorInfoWindowAdapter(this);
            markerInfoAdapter.entries = markerEntries;
            map.setInfoWindowAdapter(markerInfoAdapter);

            map.getUiSettings().setZoomControlsEnabled(false);

            // A request, for fine location only, is made just when both fine and coarse are
            // missing. If either is granted, the my-location layer is turned off directly.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1000);

            }
            else
            {
                map.setMyLocationEnabled(false);
            }
        }
        else {
            Toast.makeText(this, "Device does not support Maps V2", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Home closes the screen, flip toggles between list and map, and refresh reloads the data. Any
     * other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.action_flip: {
                btnTimeSheetBack_onClick(null);
                return true;
            }
            case R.id.action_refresh: {

                btnRefresh_onClick(null);
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Adds one marker and one accuracy circle for each entry, plus a violet pin when the entry has
     * usable store coordinates, and records each point in mapPoints. It returns at once when map
     * is null.
     */
    public void addMarkers(List<LocatorEntry> locEntries)
    {
        if (map == null) return;

        MarkerIconFactory markerFactory = new MarkerIconFactory(this);


        // The active marker bitmap is decoded only to measure its height for the camera padding.
        // It is then recycled, because it is never drawn.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.fc_location_active);

        markerHeight = bitmap.getHeight();

        bitmap.recycle();

        for (LocatorEntry l : locEntries) {

        // show fc location marker and circle
            LatLng markerLocation = new LatLng(Double.valueOf(l.fcLatitude), Double.valueOf(l.fcLongitude));
            mapPoints.add(markerLocation);

            Marker myMarker = map.addMarker(new MarkerOptions()
                    .position(markerLocation)
                            .icon(markerFactory.createLocationMarker(l))
            );
            // The marker id keys the entry, so the shared info window adapter can find the entry
            // for a tapped marker.
            markerEntries.put(myMarker.getId(), l);

            // draw circle with the entry's radius in meters
            map.addCircle(new CircleOptions()
                    .center(markerLocation)
                    .radius(Double.valueOf(l.accuracy))
                    .strokeColor(Color.argb(255, 0, 153, 255))
                    .fillColor(Color.argb(30,0,153,255))
                    .strokeWidth(2));


            // show the restaurant marker when its coordinates are set
            if (!l.storeLatitude.equals(Double.NaN) && !l.storeLongitude.equals(Double.NaN)) {
                // Double.equals counts NaN as equal to NaN, so the outer test drops NaN store
                // coordinates. This test also drops a latitude or longitude of exactly 0.0; for
                // example, an entry at 0.0, 12.5 gets no pin.
                if (l.storeLatitude != 0.0 && l.storeLongitude != 0.0)
                {
                    // Restaurant pins join mapPoints so the fitted bounds include them, but they
                    // are not added to markerEntries.
                    LatLng svrLoc = new LatLng(l.storeLatitude, l.storeLongitude);
                    mapPoints.add(svrLoc);
                    // The snippet reads the entry's title followed by is here when loggedIn is
                    // true, and by was last here otherwise.
                    map.addMarker(new MarkerOptions()
                            .position(svrLoc)
                            .title("Restaurant #" + l.storeNumber)
                            .snippet(l.title + (l.loggedIn ? " is here" : " was last here"))
                            .icon(markerFactory.getVioletPushpinIcon()));
                }
            }
        }

        // Refits at once when the map is on screen or has been fitted before. Otherwise the first
        // switch to the map does the fitting.
        if (mainFlipper.getDisplayedChild() == 1 || mapReady) {
            fitCamera(false);
        }

    }


}
