/*
 * Keeps one set of running location trackers on top of the fused location provider. startTracker
 * only queues work on a single-thread executor. That thread takes startLock, and beginStart
 * registers the tracker's callback and asks the provider for updates. The completion listener then
 * calls finishStart, which releases the lock and tells the tracker's listener. Tracker and
 * callback maps are guarded by the trackers monitor, and the active-id set by its own monitor. The
 * active-id set is mirrored into one comma-joined preference string.
 */
package com.bridabex.locationtracker;

import android.annotation.SuppressLint;
import android.app.Application;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's location trackers on the fused location provider: one process-wide instance made
 * by {@code Companion.initialize} when the app starts. Each tracker has an id, its options and a
 * listener for its batches of locations. Starts run one at a time (a semaphore held from the
 * request until the provider answers); the ids of the trackers started persist in the default
 * SharedPreferences, so a tracker started before the process ended is known as active again.
 */
public final class LocationTrackerManager {

    public static final Companion Companion = new Companion();

    private static final String TAG = "LocationTrackerManager";
    /**
     * The completion listeners clear this same preference key by writing the literal string, so
     * that literal must change along with this constant.
     */
    private static final String ACTIVE_TRACKERS = "location-updates-active-trackers";
    /**
     * volatile lets getInstance read the instance without locking and still see it fully built.
     */
    private static volatile LocationTrackerManager instance;

    private final Application appContext;
    private final TrackerLogger logger;
    /**
     * Insertion order is kept, so the stored string lists ids in the order they were first
     * started.
     */
    private final Set<String> activeTrackers;
    /**
     * trackers and callbacks always change together, inside synchronized(trackers), and share the
     * same ids as keys.
     */
    private final Map<String, Tracker> trackers = new HashMap<>();
    private final Map<String, LocationCallback> callbacks = new HashMap<>();
    private final LoggingSemaphore startLock;
    /**
     * Having one thread means a blocked acquire stalls only that thread, and starts run in the
     * order startTracker was called.
     */
    private final ExecutorService starter = Executors.newSingleThreadExecutor();
    /**
     * This is the tracker whose provider request is still pending. beginStart sets it and
     * finishStart clears it; both do so while holding the trackers monitor.
     */
    private Tracker starting;

    private LocationTrackerManager(Application appContext, TrackerLogger logger) {
        this.appContext = appContext;
        this.logger = logger;
        this.activeTrackers = new LinkedHashSet<>();
        // An empty or missing value splits to a single empty piece, and the isEmpty check below
        // skips it. For example, "a,,b" restores {a, b}.
        String stored = PreferenceManager.getDefaultSharedPreferences(appContext).getString(ACTIVE_TRACKERS, "");
        for (String id : stored.split(","))
            if (!id.isEmpty())
                activeTrackers.add(id);
        // Each start acquires this lock on the starter thread, and only finishStart releases it.
        // If a start never finishes, every later start waits forever.
        this.startLock = new LoggingSemaphore(this, 1, true);
        logger.logDebug(TAG, "Location tracker manager initialized; active trackers: " + activeTrackers);
    }

    /** Where the manager is made and found. */
    public static final class Companion {
        private Companion() {
        }

        /** Makes the manager on the first call (the app's start); later calls return it. */
        public LocationTrackerManager initialize(Application appContext, TrackerLogger logger) {
            synchronized (LocationTrackerManager.class) {
                // The lock makes two first calls create only one manager; later calls ignore their
                // arguments.
                if (instance == null)
                    instance = new LocationTrackerManager(appContext, logger);
                return instance;
            }
        }

        public LocationTrackerManager getInstance() {
            LocationTrackerManager manager = instance;
            if (manager == null)
                throw new IllegalStateException("LocationTrackerManager.Companion.initialize was not called");
            return manager;
        }
    }

    /** How often a tracker asks for locations (milliseconds) and how precisely. */
    public static final class TrackerOptions {
        private final long interval;
        private final long fastestInterval;
        private final long maxWaitTime;
        /**
         * This value is passed to LocationRequest.Builder as the request's priority.
         */
        private final int priority;

        public TrackerOptions(long interval, long fastestInterval, long maxWaitTime, int priority) {
            this.interval = interval;
            this.fastestInterval = fastestInterval;
            this.maxWaitTime = maxWaitTime;
            this.priority = priority;
        }

        public long getInterval() {
            return interval;
        }

        public long getFastestInterval() {
            return fastestInterval;
        }

        public long getMaxWaitTime() {
            return maxWaitTime;
        }

        public int getPriority() {
            return priority;
        }
    }

    /** Ids of the trackers started and not stopped. */
    public Set<String> getActiveTrackerIds() {
        synchronized (activeTrackers) {
            // The copy is made under the lock, so the caller can iterate over it while other
            // threads change the set.
            return new LinkedHashSet<>(activeTrackers);
        }
    }

    /**
     * Starts delivering locations to the listener under the tracker's id (a tracker already
     * running under it is replaced). A tracker already recorded as active (e.g. before the
     * process ended) is started again without being recorded twice.
     */
    public void startTracker(String id, TrackerOptions options, TrackerEventListener eventListener) {
        // Returns at once; the caller learns that the start succeeded only through the listener's
        // onStarted.
        final Tracker tracker = new Tracker(id, options, eventListener, null, 8);
        starter.execute(new Runnable() {
            @Override
            public void run() {
                // This blocks until the previous start's finishStart, so only one provider request
                // is pending at any time.
                startLock.acquire();
                beginStart(tracker);
            }
        });
    }

    @SuppressLint("MissingPermission")
    private void beginStart(final Tracker tracker) {
        final String id = tracker.getId();
        boolean restart;
        synchronized (activeTrackers) {
            restart = activeTrackers.contains(id);
        }
        // An id already in the active set gets the listener that does not add it again. Any other
        // id gets the listener that records it on success.
        OnCompleteListener<Void> onStarted = restart
                ? new RestartCompleteListener<Void>(this, tracker)
                : new StartCompleteListener<Void>(this, tracker);
        TrackerOptions options = tracker.getOptions();
        // The interval is the target rate. fastestInterval caps how often updates arrive, and
        // maxWaitTime lets the provider hold locations and deliver them in batches.
        LocationRequest request = new LocationRequest.Builder(options.getPriority(), options.getInterval())
                .setMinUpdateIntervalMillis(options.getFastestInterval())
                .setMaxUpdateDelayMillis(options.getMaxWaitTime())
                .build();
        LocationCallback callback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult result) {
                List<Location> locations = result.getLocations();
                // The callback runs on the main looper, so the date and the listener call both
                // happen on the main thread.
                tracker.setDate(new Date());
                tracker.getEventListener().onLocationsReceived(locations);
            }
        };
        synchronized (trackers) {
            // If this id already has a callback, it is unregistered first, so the old and new
            // requests cannot both deliver under the same id.
            LocationCallback previous = callbacks.remove(id);
            if (previous != null)
                client().removeLocationUpdates(previous);
            trackers.put(id, tracker);
            callbacks.put(id, callback);
            // This is set before the request is made, so a completion that arrives very quickly
            // still finds it.
            starting = tracker;
        }
        logger.logDebug(TAG, "Starting location tracker " + id);
        Task<Void> task;
        try {
            task = client().requestLocationUpdates(request, callback, Looper.getMainLooper());
        } catch (SecurityException e) {
            // A missing location permission becomes a failed task, so the completion listener
            // still runs and releases startLock.
            task = Tasks.forException(e);
        }
        task.addOnCompleteListener(onStarted);
    }

    /** Stops the tracker's locations; its listener is told. */
    public void stopTracker(String id) {
        Tracker tracker;
        synchronized (trackers) {
            // An unknown id is still removed from the active set and persisted, but no listener is
            // told.
            tracker = trackers.remove(id);
            LocationCallback callback = callbacks.remove(id);
            if (callback != null)
                client().removeLocationUpdates(callback);
        }
        synchronized (activeTrackers) {
            activeTrackers.remove(id);
            // persist runs inside the activeTrackers monitor, which it relies on while iterating
            // the set.
            persist();
        }
        logger.logDebug(TAG, "Stopped location tracker " + id);
        if (tracker != null)
            tracker.getEventListener().onStopped();
    }

    private FusedLocationProviderClient client() {
        // The client is looked up on every call rather than kept in a field.
        return LocationServices.getFusedLocationProviderClient(appContext);
    }

    /**
     * Callers must hold the activeTrackers monitor. apply writes asynchronously, so this call
     * returns before the value reaches disk.
     */
    private void persist() {
        StringBuilder ids = new StringBuilder();
        for (String id : activeTrackers)
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString(ACTIVE_TRACKERS, ids.toString()).apply();
    }

    static TrackerLogger getLogger(LocationTrackerManager manager) {
        return manager.logger;
    }

    static String getTag() {
        return TAG;
    }

    static Application getAppContext(LocationTrackerManager manager) {
        return manager.appContext;
    }

    static Set<String> getActiveTrackers(LocationTrackerManager manager) {
        // This returns the live set, not a copy, so changes through it affect the manager.
        return manager.activeTrackers;
    }

    static void addActiveTracker(LocationTrackerManager manager, String id) {
        synchronized (manager.activeTrackers) {
            // Adding an id that is already present changes nothing, but the set is still
            // persisted.
            manager.activeTrackers.add(id);
            manager.persist();
        }
    }

    /**
     * The provider answered the start: with the tracker's id its listener is told it started;
     * with null the start failed and every tracker was dropped. Either way the next start may run.
     */
    static void finishStart(LocationTrackerManager manager, String startedId) {
        Tracker tracker;
        synchronized (manager.trackers) {
            tracker = manager.starting;
            manager.starting = null;
            // A failed start unregisters every tracker's callback, not just the one that failed.
            if (startedId == null) {
                for (LocationCallback callback : manager.callbacks.values())
                    manager.client().removeLocationUpdates(callback);
                manager.callbacks.clear();
                manager.trackers.clear();
            }
        }
        // The lock is released before onStarted, so the next queued start can proceed while the
        // listener runs.
        manager.startLock.release();
        if (startedId != null && tracker != null) {
            manager.logger.logDebug(TAG, "Location tracker " + startedId + " started");
            tracker.getEventListener().onStarted();
        }
    }
}
