package com.bridabex.whiteglove.business.locator;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class BeaconRangeManager implements BootstrapNotifier, BeaconConsumer, RangeNotifier {

	/**
	 * Log tag shared by every message from this class.
	 */
	private static final String TAG = "a";

	private Context context;
	private BeaconManager beaconManager;
	private RegionBootstrap regionBootstrap;
	private Map<Integer, Date> lastSeenByMinor;
	private static BeaconRangeManager instance = null;

	/**
	 * Matches beacons with this UUID and major 1000, with any minor.
	 */
	private final Region beaconRegion = new Region("Subway Beacon", Identifier.parse("96530D4D-09AF-4159-B99E-951A5E821256"), Identifier.fromInt(1000), null);

	private boolean isRanging;

	public BeaconRangeManager(Context context) {

		this.lastSeenByMinor = new HashMap<>(2);
		this.isRanging = false;
		this.context = context;

	}

	/**
	 * Singleton that keeps one shared instance. Every call replaces the stored context with the
	 * one passed in.
	 */
	public static BeaconRangeManager getInstance(Context context) {
		if(instance == null) {
			instance = new BeaconRangeManager(context);
		}

		instance.context = context;

		return instance;
	}


	private void startRanging() {
		try {
			// The isRanging guard stops repeated region callbacks from adding this notifier more
			// than once.
			if (!this.isRanging) {
				this.beaconManager.startRangingBeaconsInRegion(this.beaconRegion);
				this.beaconManager.addRangeNotifier(this);
				this.isRanging = true;

				Log.d(TAG, "Started ranging");
			}
		} catch (RemoteException e) {
			// If starting fails, this resets local state so that a later callback can retry.
			this.beaconManager.getRangedRegions().clear();
			this.isRanging = false;
			e.printStackTrace();
		}
	}

	public void stop() {
		// Does nothing unless start() has run since the last stop.
		if (this.regionBootstrap != null) {
			this.regionBootstrap.disable();
			this.regionBootstrap = null;
			try {
				this.beaconManager.stopRangingBeaconsInRegion(this.beaconRegion);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			this.isRanging = false;
		}
	}

	@Override
	public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
		return this.getApplicationContext().bindService(intent, serviceConnection, i);
	}

	@Override
	public void didDetermineStateForRegion(int state, Region region) {
		if(state == 1) {

			Log.d(TAG, "Determined Inside Region, BeaconServiceHelper is continuing to range beacons");

		}

		// Make sure ranging runs once the region state is known
		this.startRanging();
	}

	@Override
	public void didEnterRegion(Region region) {

		Log.d(TAG, "Entered Region, BeaconServiceHelper is continuing to range beacons");

		this.startRanging();
	}

	@Override
	public void didExitRegion(Region region) {

		Log.d(TAG, "Exited Region, BeaconServiceHelper is continuing to range beacons");

		this.startRanging();
	}

	@Override
	public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
		Log.d(TAG, "Ranging beacons...");

		Date now = new Date();
		List<Integer> currentMinors = new ArrayList<>(collection.size());

		// Create the list of minors for the current set of beacons in range
		for (Iterator<Beacon> i = collection.iterator(); i.hasNext();) {
			currentMinors.add(i.next().getId3().toInt());
			// Empties the collection the library passed in.
			i.remove();
		}

		// Create a list of minors for all the beacons seen before
		List<Integer> previousMinors = new ArrayList<>(this.lastSeenByMinor.keySet());

		// Check if any beacons are missing
		List<Integer> missingMinors = new ArrayList<>();
		for (Integer previousMinor : previousMinors) {
			if (currentMinors.contains(previousMinor)) {
				// Still in range
			} else {
				// Out of range
				if (now.getTime() - this.lastSeenByMinor.get(previousMinor).getTime() > 20000) {
					// Out of range for more than 20 seconds
					missingMinors.add(previousMinor);
				}
			}
		}

		// Report the missing minors (leaving the region) and remove them from the last seen table
		for (Integer missingMinor : missingMinors) {

			Log.d(TAG, String.format("Beacon with Minor %d went out of range", missingMinor));

			// The exit is reported with the last time the beacon was seen, not the current time.
			Date exitedRegionDate = this.lastSeenByMinor.get(missingMinor);
			Intent intent = BeaconListenerIntentService.createIntent(this.getApplicationContext(), missingMinor, exitedRegionDate, BeaconListenerIntentService.RegionEvent.DID_EXIT_REGION);

			// Reported as region exit
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// From Android O onward the service is started as a foreground service.
				this.getApplicationContext().startForegroundService(intent);
			} else
			this.getApplicationContext().startService(intent);

			this.lastSeenByMinor.remove(missingMinor);
		}

		// Record the entered region for all current minors, report entering region if this is a new one
		for (Integer currentMinor : currentMinors) {
			if (previousMinors.contains(currentMinor)) {

				Log.d(TAG, String.format("Beacon with Minor %d is still in range", currentMinor));

				// Still in range
			} else {
				// New to range

				Log.d(TAG, String.format("Beacon with Minor %d came in range", currentMinor));

				// Newly in range, report this
				Intent intent = BeaconListenerIntentService.createIntent(this.getApplicationContext(), currentMinor, now, BeaconListenerIntentService.RegionEvent.DID_ENTER_REGION);
				// Reported as entered region
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					this.getApplicationContext().startForegroundService(intent);
				} else
				this.getApplicationContext().startService(intent);
			}
			// Refreshes the last-seen time for every beacon in range, new or already known.
			this.lastSeenByMinor.put(currentMinor, now);
		}
	}

	@Override
	public Context getApplicationContext() {
		return this.context.getApplicationContext();
	}

	@Override
	public void onBeaconServiceConnect() {
		this.startRanging();
	}

	@Override
	public void unbindService(ServiceConnection serviceConnection) {
		this.getApplicationContext().unbindService(serviceConnection);
	}


	/**
	 * Start the range manager
	 * Set up the beacon manager, the background detector, and the regions
     */
	public void start() {
		// Guarded so that repeated start() calls do not add a second parser or bind twice.
		if(this.regionBootstrap == null ) {
			this.beaconManager = BeaconManager.getInstanceForApplication(this.context);
			this.beaconManager.setBackgroundScanPeriod(60000); // 60s

			// Layout for iBeacon-style frames: UUID, major and minor identifiers, then a power
			// byte.
			this.beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
			this.beaconManager.bind(this);

			// Let's set up a region bootstrap
			List<Region> allRegions = new ArrayList<>();
			allRegions.add(this.beaconRegion);
			this.regionBootstrap = new RegionBootstrap(this, allRegions);

			// Created for its side effect of adjusting scan rates when the app moves between
			// foreground and background.
			BackgroundPowerSaver backgroundPowerSaver = new BackgroundPowerSaver(this.context);
		}
	}
}
