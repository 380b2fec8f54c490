/*
 * Drives the home screen's location-permission flow by hand. The test checks the request that is
 * made, delivers a denial, and follows the resulting dialog to the system's app-details settings
 * screen.
 */
package com.bridabex.whiteglove.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Without location permission the home screen asks for it; a permanent refusal points to the app's settings. */
@RunWith(RobolectricTestRunner.class)
public class LocationPermissionTest extends HomeTestBase {

    @Test
    public void refusedPermissionOffersTheAppSettings() {
        WhiteGloveActivity home = start(WhiteGloveActivity.class, new Intent());
        // As onResume does once the licence check is passed.
        home.checkLocationPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // The same request code is passed back to onRequestPermissionsResult below, so the
        // activity treats the answer as a reply to its location request.
        assertEquals(1003, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        // No system prompt appears under Robolectric, so the refusal is delivered by calling the
        // callback directly with PERMISSION_DENIED for the requested permission.
        home.onRequestPermissionsResult(1003, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location Permission Required", shadowOf(dialog).getTitle().toString());
        // The message names the 'Open App Settings' choice, which the positive button carries out
        // below.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("'Open App Settings'"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's handler runs from the main looper, so the looper is drained before the
        // started intent is read.
        ShadowLooper.idleMainLooper();
        // Only the intent's action is checked; whatever data it carries is not asserted.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }
}
