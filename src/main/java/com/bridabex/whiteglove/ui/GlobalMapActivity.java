/*
 * Hosts a Google map and leaves the searching and drawing to StoreLocatorMap; this activity only
 * gathers input and hands it over. The map arrives asynchronously, and onMapReady builds the
 * cluster manager and the locator, so every button handler checks the locator and does nothing
 * before then. Filter choices travel as two bit masks on the locator, one bit per label. Location
 * updates run from onResume to onPause. Tapping a restaurant's info window makes it the app's
 * current store and reopens the main activity.
 */
package com.bridabex.whiteglove.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.business.locator.StoreClusterManager;
import com.bridabex.whiteglove.business.locator.StoreLocatorMap;
import com.bridabex.whiteglove.logic.Store2;

/**
 * The drawer's map: the territory's restaurants and nearby competitors, searched by restaurant
 * number, address, the map's centre or the device's location, and narrowed by the store and chain
 * filters. Every fix the device reports is recorded as the app's last known location, which the
 * "near me" search waits for.
 */
public class GlobalMapActivity extends BaseActivity implements OnMapReadyCallback, StoreClusterManager.ClusterClickListener, LocationListener {

	/** Read by the search tasks to drop results that arrive after this screen is gone. */
	public Boolean closed = false;

	/**
	 * Null until onMapReady runs.
	 */
	public GoogleMap map;
	/**
	 * Built in onMapReady with this activity as its click listener, so info-window taps arrive in
	 * onClusterClick.
	 */
	public StoreClusterManager clusterManager;
	/**
	 * Null until the map is ready. All search and filter handlers test for this and ignore clicks
	 * before then.
	 */
	public StoreLocatorMap locator;
	/** The store the map was opened for (extra "store"), or the app's current store. */
	public Store2 selectedStore;
	/** Set once the location permission has been asked for, so resuming does not ask again. */
	private boolean permissionRequested = false;

	/** Filter labels in the order of the filterFlags bits, then the chainFlags bits. */
	static final String[] STORE_FILTERS = { "Open now", "Open 24 hours", "Drive-thru", "All-day breakfast",
			"Delivery", "Scheduled this month", "Online orders" };
	/**
	 * CHAIN_FILTERS[i] corresponds to bit i of locator.chainFlags, just as STORE_FILTERS[i]
	 * corresponds to bit i of filterFlags. Reordering either array changes which filter a stored
	 * bit means.
	 */
	static final String[] CHAIN_FILTERS = { "Burger King", "Jack in the Box", "Jersey Mike's", "McDonald's",
			"Panera Bread", "Quiznos", "Starbucks", "Wendy's" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.global_map);

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);

		// An intent without the extra gives null, which starts the fallback chain below.
		selectedStore = (Store2) getIntent().getSerializableExtra("store");
		if (selectedStore == null)
			selectedStore = ((WhiteGloveApp) getApplicationContext()).getSecondaryAccount();
		// StoreLocatorMap compares every territory store with the selected one.
		if (selectedStore == null)
			selectedStore = new Store2();

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_view);
		// getMapAsync calls onMapReady later on the main thread. Nothing else in the activity is
		// set up by this call.
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;

		clusterManager = new StoreClusterManager(this, map, this);

		// There may be no recorded fix yet, in which case the locator gets a null position.
		Location here = ((WhiteGloveApp) getApplicationContext()).getLastKnownLocation();
		LatLng currentPosition = here == null ? null : new LatLng(here.getLatitude(), here.getLongitude());
		locator = new StoreLocatorMap(this, map, currentPosition, selectedStore, clusterManager);

		// Opens on the selected store when there is one.
		if (!selectedStore.storeNumber.trim().equals(""))
			locator.searchByText(selectedStore.storeNumber);
	}

	/**
	 * An info window was tapped: a restaurant becomes the app's current store and opens on the Eval
	 * tab; a competitor has nothing more to show.
	 */
	@Override
	public void onClusterClick(Marker clickedMarker) {
		// Only restaurant markers carry a Store2 tag. Taps on any other marker are ignored.
		if (clickedMarker.getTag() instanceof Store2) {
			Store2 store = (Store2) clickedMarker.getTag();
			((WhiteGloveApp) getApplicationContext()).setSecondaryAccount(store);
			Intent intent = new Intent(this, WhiteGloveActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings back a running WhiteGloveActivity instead of
			// stacking a new one, and it closes the screens above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Per the comment above, the "pos" extra of 1 opens the Eval tab. This activity then
			// finishes.
			intent.putExtra("pos", 1);
			startActivity(intent);
			finish();
		}
	}

	/** The text of the search field; a blank one asks for input and gives null. */
	String searchText() {
		// The text is trimmed, so a field holding only spaces counts as blank and shows the toast.
		String text = ((EditText) findViewById(R.id.txtMapSearch)).getText().toString().trim();
		if (text.equals("")) {
			Toast.makeText(this, "Please enter a restaurant number or an address", Toast.LENGTH_LONG).show();
			return null;
		}
		return text;
	}

	public void btnFindNumber_onClick(View v) {
		// A null text has already shown its toast, so nothing more is done here.
		String text = searchText();
		if (text != null && locator != null)
			locator.searchByText(text);
	}

	public void btnFindAddress_onClick(View v) {
		String text = searchText();
		if (text != null && locator != null)
			locator.searchByAddress(text);
	}

	public void btnNearCenter_onClick(View v) {
		if (locator != null)
			locator.searchAtMapCenter();
	}

	public void btnNearMe_onClick(View v) {
		if (locator != null)
			locator.searchCurrentArea();
	}

	/**
	 * The store filters and competitor chains, checked as the locator's flags stand; OK stores the
	 * new flags and redraws the last results with them.
	 */
	public void btnFilters_onClick(View v) {
		if (locator == null)
			return;
		// Builds one combined list for the dialog: store filters first, then chains. For example,
		// with filterFlags 5 (binary 101), "Open now" and "Drive-thru" start checked.
		final String[] labels = new String[STORE_FILTERS.length + CHAIN_FILTERS.length];
		final boolean[] checked = new boolean[labels.length];
		for (int i = 0; i < STORE_FILTERS.length; i++) {
			labels[i] = STORE_FILTERS[i];
			checked[i] = (locator.filterFlags & (1 << i)) != 0;
		}
		for (int i = 0; i < CHAIN_FILTERS.length; i++) {
			labels[STORE_FILTERS.length + i] = CHAIN_FILTERS[i];
			checked[STORE_FILTERS.length + i] = (locator.chainFlags & (1 << i)) != 0;
		}
		new AlertDialog.Builder(this)
				.setTitle("Filters")
				.setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Ticks change only this local array. Cancel drops it, and the locator's
						// flags stay as they were.
						checked[which] = isChecked;
					}
				})
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						applyFilters(checked);
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	void applyFilters(boolean[] checked) {
		// This reverses the encoding done in btnFilters_onClick. For example, ticking "Open 24
		// hours" and the first chain gives filterFlags 2 and chainFlags 1.
		int filterFlags = 0, chainFlags = 0;
		for (int i = 0; i < STORE_FILTERS.length; i++)
			if (checked[i])
				filterFlags |= 1 << i;
		for (int i = 0; i < CHAIN_FILTERS.length; i++)
			if (checked[STORE_FILTERS.length + i])
				chainFlags |= 1 << i;
		locator.filterFlags = filterFlags;
		locator.chainFlags = chainFlags;
		// Nulls keep the last results; only loaded stores can be redrawn.
		if (locator.stores != null) {
			// The result is the number of restaurants left after the new flags, and it is shown in
			// the toast.
			int count = locator.showResults(null, null);
			Toast.makeText(this, count + " restaurants matching your filter criteria", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Updates are started on every resume and removed in onPause, so the device is only polled
		// while this screen is in front.
		startLocationUpdates();
	}

	@Override
	public void onPause() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		super.onPause();
	}

	/** Listens to the GPS and network providers that are on; asks for the permission first, once. */
	void startLocationUpdates() {
		// Either location permission is enough. The request is made only when both are missing.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Asked at most once per activity instance, so a refusal does not bring the prompt
			// back on every resume.
			if (!permissionRequested) {
				permissionRequested = true;
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, 1);
			}
			// Without a permission nothing is registered. onRequestPermissionsResult starts again
			// if a grant comes back.
			return;
		}
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// Each enabled provider reports at most every 5000 ms, with no minimum distance.
			// Disabled providers are skipped, so with both off nothing arrives.
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
				if (manager.isProviderEnabled(provider))
					manager.requestLocationUpdates(provider, 5000, 0, this);
		} catch (SecurityException e) {
			// This toast covers only the SecurityException from the loop above.
			Toast.makeText(this, "Please turn on location services", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 1 is the one used in startLocationUpdates. Only the first result, fine
		// location, is checked, so a coarse-only grant does not restart updates here.
		if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			startLocationUpdates();
	}

	@Override
	public void onLocationChanged(Location location) {
		((WhiteGloveApp) getApplicationContext()).setLastKnownLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		// This flag is set before super.onDestroy, so it is already true by the time the activity
		// is fully torn down.
		closed = true;
		super.onDestroy();
	}
}
