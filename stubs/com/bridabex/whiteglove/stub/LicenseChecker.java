package com.bridabex.whiteglove.stub;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the app store's licence service, which is not available here. It answers every
 * check at once with "not licensed": there is no key and no way to be licensed through it.
 */
public class LicenseChecker {

    /** The answer of a licence check. */
    public interface Callback {
        /** The install is licensed. */
        void allow();

        /** The install is not licensed. */
        void dontAllow();
    }

    private static final String TAG = "LicenseChecker";

    /**
     * Context is ignored; the real checker uses it to bind the licensing service.
     */
    public LicenseChecker(Context context) {
    }

    /** Asks whether this install is licensed; the stand-in always answers "not licensed". */
    public void checkAccess(Callback callback) {
        Log.i(TAG, "Licence service stand-in: not licensed");
        callback.dontAllow();
    }
}
