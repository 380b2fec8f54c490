// STAND-IN: the Fabric start-up of the crash-reporting service, which is not served and can't be
// had here. Only the start-up call WhiteGloveApp.onCreate makes is kept; it writes to the device
// log through android.util.Log and starts nothing.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    /** Starts the given kits (the app passes one Crashlytics) for this app. */
    public static void with(Context context, Object... kits) {
        // Returns void, unlike Fabric.with, which returns the Fabric instance.
        Log.i("Fabric", "crash reporting started (stand-in) for " + context.getPackageName()
                + " with " + kits.length + " kit(s)");
    }
}
