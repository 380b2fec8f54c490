/*
 * Application subclass that starts app-wide services and keeps shared in-memory state for screens
 * and services. onCreate sets up crash reporting and the location-tracker logger, then wipes
 * stored credentials if the stored email cannot be read. Next it installs the uncaught-exception
 * handler, checks for a debuggable build and starts beacon ranging when tracking is required. It
 * ends by building a TLS-restricted OkHttp client behind Picasso and starting the licence check.
 * Most other members are plain getters and setters, but store names and cached ids are parsed
 * lazily from WhiteGlovePreferences JSON.
 */
package com.bridabex.whiteglove;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.bridabex.locationtracker.LocationTrackerManager;
import com.bridabex.whiteglove.logic.Activity2;
import com.bridabex.whiteglove.logic.AppVersion;
import com.bridabex.whiteglove.logic.CustomerComment;
import com.bridabex.whiteglove.logic.FieldConsultant;
import com.bridabex.whiteglove.logic.InspectionCalendar;
import com.bridabex.whiteglove.logic.Invoice;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.Store;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.logic.StoreImage;
import com.bridabex.whiteglove.logic.TimeReport;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.business.locator.BeaconRangeManager;
import com.bridabex.whiteglove.business.locator.LocationTracker;
import com.bridabex.whiteglove.core.TlsSocketFactory;
import com.bridabex.whiteglove.stub.LicenseChecker;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhiteGloveApp extends Application {

    /**
     * Set in onCreate from the FLAG_DEBUGGABLE bit of this app's own ApplicationInfo, and false if
     * that lookup throws.
     */
    public Boolean debuggable = false;
    /**
     * Becomes true in onCreate when reading the stored email throws and the stored credentials are
     * wiped; nothing in this class sets it back.
     */
    public Boolean resetRequired = false;

    private static String TAG = "WhiteGloveApp";

    // App State
    List<Activity2> stores, nearbyStores = null;
    List<CustomerComment> geofences = null;
    List<FieldConsultant> sessions;
    private List<StoreImage> notices;
    List<TimeReport> pendingList;
    List<String> storeNames, cachedIds;
    List<AppVersion> schedules;
    Activity2 currentStore;
    /**
     * clockedIn starts null rather than false, so it stays unset until setClockedIn runs.
     */
    Boolean locationEnabled = false, clockedIn = null;
    Invoice clockState;
    FieldConsultant currentSession;
    String message;
    private Location currentLocation, lastKnownLocation = null;
    private Store settings;
    /**
     * syncing starts null; enabled starts true, and within this class only a licence denial sets
     * it false.
     */
    private Boolean syncing, enabled = true;
    private Store2 primaryAccount, secondaryAccount;
    private List<String> pendingUploads = null, recentUploads = null;
    /**
     * Plain counter; setRetryCount stores any value without bounds.
     */
    private int retryCount = 0;
    /** The upload whose failure the upload notification shows; "" when none. */
    private String uploadFailure = "";
    /**
     * Held by reference only: this class neither creates nor stops the player, and setAlarmPlayer
     * drops the old one without releasing it.
     */
    private MediaPlayer alarmPlayer = null;
    private String authToken = "";
    private InspectionCalendar startListener = null, stopListener = null;
    /**
     * Three-state value that stays null until setOfflineMode is called.
     */
    private Boolean offlineMode = null;
    /** The licence service's answer; not licensed until it answers otherwise. */
    private Boolean licensed = false;
    private Boolean inForeground = false, locked = false, showClockedInNotification = false;

    /**
     * Picasso.setSingletonInstance may be set only once per process, so this runs only from
     * onCreate.
     */
    private void initNetworking() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and randomness select the platform defaults.
            context.init(null, null, null);

            SSLSocketFactory sslSocketFactory = context.getSocketFactory();
            // Only API 19 and below get the TlsSocketFactory wrapper; newer platforms use the
            // context's factory as is.
            if (Build.VERSION.SDK_INT <= 19)
                sslSocketFactory = new TlsSocketFactory(sslSocketFactory);

            // Keeps the MODERN_TLS cipher suites but allows only TLS 1.1 and 1.2, so a server
            // offering neither fails the handshake.
            List<ConnectionSpec> connectionSpecs = Collections.singletonList(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_1, TlsVersion.TLS_1_2).build());
            // OkHttp takes the trust manager alongside a custom socket factory; here it comes from
            // the default key store.
            OkHttpClient okHttpClient = new OkHttpClient.Builder().sslSocketFactory(sslSocketFactory, getTrustManager()).connectionSpecs(connectionSpecs).build();

            Picasso picasso = new Picasso.Builder(getApplicationContext()).downloader(new OkHttp3Downloader(okHttpClient)).build();
            // Replaces Picasso's default instance for the whole process, so later singleton
            // lookups download through this client.
            Picasso.setSingletonInstance(picasso);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    public String getAuthToken() {
        return authToken;
    }

    public List<String> getRecentUploads() { return recentUploads; }

    public List<String> getPendingUploads() { return pendingUploads; }

    public Boolean getClockedIn() {
        return clockedIn;
    }

    public FieldConsultant getCurrentSession() {
        return currentSession;
    }

    /**
     * Returns the first trust manager of the default-algorithm factory, cast to X509TrustManager,
     * or null after logging if the algorithm or key store is unavailable.
     */
    public X509TrustManager getTrustManager() {
        try {
            // Check for a default TrustManagerFactory implementation
            String defaultTrustManagerFactoryAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(defaultTrustManagerFactoryAlgorithm);
            // Using null here initialises the TMF with the default trust store.
            trustManagerFactory.init((KeyStore) null);

            // Get hold of the default trust manager.
            return (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        } catch (NoSuchAlgorithmException e) {
            // no trust manager available
            Log.e(WhiteGloveApp.class.getSimpleName(), "no trust manager available", e);
        } catch (KeyStoreException e) {
            // no trust manager available
            Log.e(WhiteGloveApp.class.getSimpleName(), "no trust manager available", e);
        }
        return null;
    }

    /**
     * Parses the stores pre-evaluation JSON, an object with a message string and a stores array of
     * strings, into message and storeNames. A missing key or bad JSON throws JSONException to the
     * caller, after storeNames has already been reset.
     */
    public void refreshStores() throws JSONException {
        // The old list is emptied in place, so any caller still holding it also sees it empty.
        if (storeNames != null)
            storeNames.clear();

        storeNames = new ArrayList<>();
        WhiteGlovePreferences pref = WhiteGlovePreferences.getInstance(this);
        String json = pref.getStoresPreEvalMessageJson();
        // Empty JSON leaves storeNames as a fresh empty list and message unchanged.
        if (json.equals(""))
            return;
        JSONObject root = new JSONObject(json);
        this.message = root.getString("message");
        JSONArray storesJson = root.getJSONArray("stores");
        for (int i = 0; i < storesJson.length(); i++) {
            storeNames.add(storesJson.getString(i));
        }
    }

    public void setStopListener(InspectionCalendar listener) {
        this.stopListener = listener;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load on platforms without native multidex.
        MultiDex.install(this);
    }

    public void setStartListener(InspectionCalendar listener) {
        this.startListener = listener;
    }

    public void setOfflineMode(Boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public InspectionCalendar getStopListener() {
        return this.stopListener;
    }

    public void setGeofences(List<CustomerComment> geofences) {
        this.geofences = geofences;
    }

    public Boolean getLocationEnabled() {
        return locationEnabled;
    }

    public void setSessions(List<FieldConsultant> sessions) {
        this.sessions = sessions;
    }

    public void setNearbyStores(List<Activity2> nearbyStores) {
        this.nearbyStores = nearbyStores;
    }

    public void setRecentUploads(List<String> recentUploads) {
        this.recentUploads = recentUploads;
    }

    public void setPendingUploads(List<String> pendingUploads) {
        this.pendingUploads = pendingUploads;
    }

    public MediaPlayer getAlarmPlayer() { return alarmPlayer; }

    public int getRetryCount() { return retryCount; }

    public String getUploadFailure() { return uploadFailure; }

    public void setUploadFailure(String uploadFailure) { this.uploadFailure = uploadFailure; }

    public String getMessage() {
        return message;
    }

    public List<AppVersion> getSchedules() { return schedules; }

    public List<String> getCachedIds() throws JSONException {
        // Parsed once from the roles JSON in preferences and cached; setCachedIds(null) makes the
        // next call parse again.
        if (cachedIds == null) {
            List<String> ids = new ArrayList<>();
            String json = WhiteGlovePreferences.getInstance(this).getRolesJson();
            // A malformed or empty string throws JSONException, and nothing is cached.
            JSONArray array = new JSONArray(json);
            for (int i=0; i < array.length(); i++) {
                ids.add(array.getString(i));
            }
            cachedIds = ids;
        }
        return cachedIds;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // fabric initialization
        Fabric.with(this, new Crashlytics());
        // Registers a CrashlyticsLogger as the location tracker's logger, right after Crashlytics
        // is set up.
        LocationTrackerManager.Companion.initialize(this, new CrashlyticsLogger(this));

        WhiteGlovePreferences pref = WhiteGlovePreferences.getInstance(this);
        // Tags crash reports with the stored consultant id, as text.
        Crashlytics.setUserIdentifier(String.valueOf(pref.getFcId()));
        try {
            // A failure while reading the stored email lands in the catch below. That catch wipes
            // the stored email, password, previous login and session token, logs out and sets
            // resetRequired.
            Crashlytics.setUserEmail(pref.getFcEmail());
        } catch (Exception e) {
            String message = "Failed to decrypt FCEmail, resetting everything";
            String tag = TAG;
            // Priority 5 is android.util.Log.WARN.
            Crashlytics.log(5, tag, message);
            Crashlytics.logException(e);
            // Something's gone horribly wrong - reset everything
            pref.setFcEmail("");
            pref.setFcPassword("");
            pref.setPreviousLogin("");
            pref.setSessionToken("");
            new SessionManager(this).logOut();
            this.resetRequired = true;
        }
        // errors handler initialization
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext()));

        // Check if we are in debug mode
        try {
            debuggable = (0 != (getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            debuggable = false;
        }

        LocationTracker tracker = new LocationTracker(this);

        // Beacon ranging starts only when LocationTracker reports at app start that tracking is
        // required.
        if (tracker.isTrackingRequired()) {
            BeaconRangeManager.getInstance(this).start();
        }
        initNetworking();
        // Runs last; licensed stays false until the licence callback allows access.
        checkLicense();
    }

    /**
     * Asks the app store's licence service about this install. "Not licensed" disables the app
     * (the sign-in screen's licence dialog) and is broadcast to the home screen, which shows its own.
     */
    private void checkLicense() {
        new LicenseChecker(this).checkAccess(new LicenseChecker.Callback() {
            public void allow() {
                licensed = true;
            }

            public void dontAllow() {
                licensed = false;
                // A denial clears enabled, and a later allow restores licensed but not enabled.
                enabled = false;
                Intent unlicensed = new Intent("com.bridabex.whiteglove.MainActivity.action.UNLICENSED");
                unlicensed.addCategory(Intent.CATEGORY_DEFAULT);
                // LocalBroadcastManager delivers only to receivers registered within this process.
                LocalBroadcastManager.getInstance(WhiteGloveApp.this).sendBroadcast(unlicensed);
            }
        });
    }

    public Boolean isLicensed() {
        return licensed;
    }

    public Boolean getOfflineMode() {
        return offlineMode;
    }

    public Store2 getSecondaryAccount() {
        return secondaryAccount;
    }

    public List<CustomerComment> getGeofences() {
        return geofences;
    }

    public Invoice getClockState() {
        return clockState;
    }

    public Store getSettings() {
        return settings;
    }

    public List<StoreImage> getNotices() {
        return notices;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public Store2 getPrimaryAccount() {
        return primaryAccount;
    }

    public List<String> getStoreNames() throws JSONException {
        // Refreshes when either field is missing. Because empty JSON leaves message null, each
        // call then parses again and returns a new empty list.
        if (storeNames == null || this.message == null)
            refreshStores();
        return storeNames;
    }

    public List<FieldConsultant> getSessions() {
        return sessions;
    }

    public List<Activity2> getNearbyStores() { return nearbyStores; }

    public void setSecondaryAccount(Store2 secondaryAccount) {
        this.secondaryAccount = secondaryAccount;
    }

    public void setPrimaryAccount(Store2 primaryAccount) {
        this.primaryAccount = primaryAccount;
    }

    public void setSchedules(List<AppVersion> schedules) {
        this.schedules = schedules;
    }

    public void setCachedIds(List<String> cachedIds) {
        this.cachedIds = cachedIds;
    }

    public InspectionCalendar getStartListener() {
        return startListener;
    }

    public void setNotices(List<StoreImage> notices) {
        this.notices = notices;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public List<TimeReport> getPendingList() {
        return pendingList;
    }

    public List<Activity2> getStores() {
        return stores;
    }

    public Activity2 getCurrentStore() {
        return currentStore;
    }

    public void setAlarmPlayer(MediaPlayer alarmPlayer) {
        this.alarmPlayer = alarmPlayer;
    }

    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    public Boolean getDebuggable() {
        return debuggable;
    }

    /**
     * Accepts null, which returns clockedIn to its unset state.
     */
    public void setClockedIn(Boolean clockedIn) {
        this.clockedIn = clockedIn;
    }

    public Boolean getSyncing() {
        return syncing;
    }

    public void setStores(List<Activity2> stores) {
        this.stores = stores;
    }

    public void setSyncing(Boolean syncing) {
        this.syncing = syncing;
    }

    public void setLocationEnabled(Boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    public void setCurrentSession(FieldConsultant currentSession) {
        this.currentSession = currentSession;
    }

    public void setCurrentStore(Activity2 currentStore) {
        this.currentStore = currentStore;
    }

    public void setSettings(Store settings) {
        this.settings = settings;
    }

    public void setPendingList(List<TimeReport> pendingList) {
        this.pendingList = pendingList;
    }

    public void setLastKnownLocation(Location lastKnownLocation) {
        this.lastKnownLocation = lastKnownLocation;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setClockState(Invoice clockState) {
        this.clockState = clockState;
    }

    /**
     * Starts false, but returns null if setInForeground(null) was called.
     */
    public Boolean isInForeground() {
        return inForeground;
    }

    public void setInForeground(Boolean inForeground) {
        this.inForeground = inForeground;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public void setShowClockedInNotification(Boolean showClockedInNotification) {
        this.showClockedInNotification = showClockedInNotification;
    }
}
