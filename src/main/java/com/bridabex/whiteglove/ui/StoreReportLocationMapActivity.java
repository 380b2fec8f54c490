/*
 * Lets the user confirm or correct a store's location on a map. onCreate takes the store and
 * location from the application object and reads the extras, then requests the map. onMapReady
 * draws the store pin, the GPS pin and an accuracy circle. A long press moves the GPS pin and
 * replaces currentLocation. Submit passes both the edited and the original location to
 * CoordinatesUpdateTask. Cancel, Back and the Up arrow all open the notes screen; when that screen
 * returns OK, this screen finishes with RESULT_OK.
 */
package com.bridabex.whiteglove.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.common.ui.util.ActivityHelper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.bl.calendar.ListTagHandler;
import com.bridabex.whiteglove.business.locator.MarkerIconFactory;
import com.bridabex.whiteglove.business.locator.StoreMarkerInfoWindow;
import com.bridabex.whiteglove.bl.tasks.CoordinatesUpdateTask;

import java.io.File;

public class StoreReportLocationMapActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMapLongClickListener {
	
	/**
	 * Primary account store; its latitude and longitude place the fixed store pin.
	 */
	Store2 store;
	/**
	 * Location that is submitted; it starts as the app's current location and is replaced on every
	 * long press.
	 */
	Location currentLocation;
	
	GoogleMap map;
	/**
	 * Pixel height of the violet pushpin drawable, measured once in onCreate.
	 */
	int markerHeight;
	LatLng gpsLatLng;
	LatLng storeLatLng;
	/**
	 * Keeps the first location taken in onCreate, because currentLocation may be replaced later.
	 */
	Location lastLocation;
	Circle accuracyCircle;
	Marker gpsMarker;
	/**
	 * beforeClockIn and distance come from the extras and are passed unchanged to the notes
	 * screen.
	 */
	Boolean beforeClockIn = false;
	String distance = "0.0";
	
	File tempFile;
	
	public void submitLocation()
	{
		// The task receives the new location together with the original one.
		CoordinatesUpdateTask datacall = new CoordinatesUpdateTask(this, store, currentLocation, lastLocation );
		datacall.execute();
	}

	public void finishWithResult()
	{
		ActivityHelper.finishWithResult(this, RESULT_OK);
	}

	public void btnCancel_onClick(View v)
	{
		// Cancel does not finish this screen directly. onActivityResult finishes it only when the
		// notes screen, started with request code 0, returns RESULT_OK.
		Intent intent = new Intent(this, TimeTrackStoreReqNotesActivity.class );
		intent.putExtra("beforeClockIn", beforeClockIn);
		intent.putExtra("fromReport", true );
		intent.putExtra("distance", distance);
		startActivityForResult(intent, 0);
	}
	
	public void btnSubmit_onClick(View v)
	{
		submitLocation();		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, so the map stays open.
		if (resultCode == RESULT_OK) {
			switch(requestCode)
			{
				// 1000 matches the request code passed to requestPermissions in onMapReady.
				case 1000:
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
							&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
					{
						map.setMyLocationEnabled(false);
					}
					else
					{
						Toast.makeText(this, "Please turn on location services", Toast.LENGTH_LONG).show();
					}
					break;
				case 0:
					finishWithResult();
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back follows the same path as Cancel.
		btnCancel_onClick(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_report_location_map);

		ActionBar actionbar = getSupportActionBar();
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
		
		store = ((WhiteGloveApp) getApplicationContext()).getPrimaryAccount();
		currentLocation = ((WhiteGloveApp) getApplicationContext()).getCurrentLocation();
		// lastLocation starts as the same object as currentLocation, and it stays that way until a
		// long press assigns currentLocation a new one.
		lastLocation = currentLocation;

		// The file name comes from Store2; any copy left in private storage from an earlier run is
		// deleted below.
		tempFile = new File(getFilesDir(), Store2.mapScreenFileName);
		// The bitmap is decoded only to read its height and is recycled at once to free its
		// pixels.
		Bitmap marker = BitmapFactory.decodeResource(this.getResources(), R.drawable.violet_pushpin);
		markerHeight = marker.getHeight();
		marker.recycle();

		// Delete temp file
		if (tempFile.exists())
			tempFile.delete();
		
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// If the key is missing, getBoolean returns false. getString returns null, which
			// overwrites the "0.0" default.
			beforeClockIn = extras.getBoolean("beforeClockIn");
			distance = extras.getString("distance");
		}
		
		// finish() does not end onCreate, but the else branch skips the map request, so onMapReady
		// never runs with a null store or location.
		if (store == null || currentLocation == null) 
		{
			Toast.makeText(this, "Unexpected error. Store/New location null.", Toast.LENGTH_LONG).show();
			finish();
		} 
		else {
			String infoText = "<b>Yellow Pin:</b> " + store.storeNumber + " Current Location" + "<br />";
			infoText += "<b>Purple pin:</b> Your GPS Location" + "<br />";
			infoText += "<b>Actions:</b> ";
			infoText += "<ul>";
			infoText += "<li>If satisfied with your GPS Location, tap 'Submit' to set it as new Restaurant Location</li>";
			infoText += "<li>If not, pinch to zoom in and refine your current location</li>";
			infoText += "<li>Tap and hold to place your current location, the purple pin will move</li>";
			infoText += "<li>Tap 'Submit'</li>";
			infoText += "</ul>";

			TextView txtSubtitle = (TextView) this.findViewById(R.id.txtReportStoreLoc);
			// ListTagHandler is passed as the tag handler for the ul and li tags in the
			// instructions.
			txtSubtitle.setText(Html.fromHtml(infoText, null, new ListTagHandler()));

			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_view);
			// The map is delivered later to onMapReady on the main thread.
			mapFragment.getMapAsync( this );
		} // end if
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.report_location, menu);

		return true;
	}

	/**
	 * Set to true in onDestroy before the superclass call, and never reset.
	 */
	public boolean destroyed = false;

	@Override
	public void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public void onMapLongClick(LatLng point) {
		// gpsMarker is always set by then, because the long-click listener is registered inside
		// onMapReady, and callbacks cannot arrive until that main-thread call returns. The
		// accuracy circle is removed and not redrawn, since a hand-picked point has no accuracy.
		if (accuracyCircle != null)
			accuracyCircle.remove();

		gpsMarker.remove();

		MarkerIconFactory iconFactory = new MarkerIconFactory(this);
		gpsLatLng = point; 
		gpsMarker = map.addMarker(new MarkerOptions().position(gpsLatLng).title("New Location")
				.icon(iconFactory.getVioletPushpinIcon()));

		// Replace the current location with the chosen point
		currentLocation = new Location("updated");
		currentLocation.setLatitude(gpsLatLng.latitude);
		currentLocation.setLongitude(gpsLatLng.longitude);
	}

	@Override
	public void onMapReady(GoogleMap googlemap) {
		map = googlemap;
		
		if (map == null) {
			// Check if we were successful in obtaining the map.
			Toast.makeText(this, "Device does not support Maps V2", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		map.setInfoWindowAdapter(new StoreMarkerInfoWindow(this));
		map.setOnMapLongClickListener(this);
		UiSettings settings = map.getUiSettings();
		settings.setZoomControlsEnabled(false);

		// Yellow pin at the store's saved coordinates; its snippet shows them as "lat, lng".
		storeLatLng = new LatLng(store.latitude, store.longitude);

		MarkerIconFactory iconFactory = new MarkerIconFactory(this);
		map.addMarker(new MarkerOptions().position(storeLatLng).title(iconFactory.getRestaurantTitle(store))
				.snippet(store.latitude + ", " + store.longitude)
				.icon(iconFactory.getFavoritePinIcon()));

		// Purple pin at the reported location; a later long press replaces it.
		gpsLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
		gpsMarker = map.addMarker(new MarkerOptions().position(gpsLatLng).title("Your Location")
				.snippet(gpsLatLng.latitude + ", " + gpsLatLng.longitude).icon(iconFactory.getVioletPushpinIcon()));

		// The radius is the location's accuracy in metres, so an accuracy of 25 draws a 25 m
		// circle. The fill alpha of 30 out of 255 keeps the circle translucent.
		accuracyCircle = map.addCircle(new CircleOptions()
				.center(gpsLatLng).radius(currentLocation.getAccuracy()).strokeColor(Color.argb(255, 0,153,255))
				.fillColor(Color.argb(30, 0, 153, 255)).strokeWidth(2));
		
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_view);
		View mapView = mapFragment.getView();
		// The listener receives this activity and the map view and is attached only while the view
		// tree observer is alive.
		if (mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new StoreReportLocationBoundsListener(this, mapView));
		}

		// Permission is requested only when both fine and coarse permissions are missing, and then
		// only fine is asked for. Otherwise the built-in my-location layer is switched off.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) 
		{
			ActivityCompat.requestPermissions(	this, 
					new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
					1000);
		}
		else
		{
			map.setMyLocationEnabled(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// The Up arrow goes through the Cancel flow.
			case android.R.id.home:
				btnCancel_onClick(null);
				return true;
			// The done action submits the location, just like the Submit button.
			case R.id.action_done:
				btnSubmit_onClick(null);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public void showAppInfo(View v)
	{
		ActivityHelper.showAppInfo(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		((WhiteGloveApp) getApplicationContext()).setLocationEnabled(true);
	}
}
