/*
 * Covers the two routes to the upgrade screen: the daily background check, which reveals a banner
 * on the home screen, and the manual check in Settings. It also checks the release notes that the
 * upgrade screen loads. The version data comes from the server's "versions" array, which one test
 * trims to produce the no-update case.
 */
package com.bridabex.whiteglove.home;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.bl.services.VersionUpgradeCheckerService;
import com.bridabex.whiteglove.ui.SettingsActivity;
import com.bridabex.whiteglove.ui.VersionUpgradeActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily check and the one in Settings ask the stand-in for the latest version (1.1, code P2,
 * newer than the installed code 1); the upgrade screen lists the release notes.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionUpgradeTest extends HomeTestBase {

    @Test
    public void dailyCheckShowsTheBannerWhichOpensTheUpgradeScreen() {
        WhiteGloveActivity home = start(WhiteGloveActivity.class, new Intent());
        View banner = home.findViewById(R.id.upgradeAvailableLayout);
        // The banner stays hidden until a check has run, so its visibility shows what the service
        // changed.
        assertEquals(View.GONE, banner.getVisibility());

        // The service is built and handleIntent is called directly on the test thread; any UI work
        // it posts reaches the banner only after the main looper is idled.
        Robolectric.buildIntentService(VersionUpgradeCheckerService.class, new Intent()).create().handleIntent();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, banner.getVisibility());

        banner.performClick();
        assertEquals(VersionUpgradeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(app.getClockedIn());
    }

    @Test
    public void checkInSettingsOpensUpgradeOrSaysNone() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        settings.findViewById(R.id.btnCheckUpdates).performClick();
        // The check runs asynchronously, and peek looks without consuming, so the next line can
        // still take the intent.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(VersionUpgradeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // With only the installed version on the server there is nothing newer.
        JSONArray versions = server.data.getJSONArray("versions");
        // Index 1 holds the newer entry, so removing it leaves only the installed version and the
        // next check finds nothing newer.
        versions.remove(1);
        settings.findViewById(R.id.btnCheckUpdates).performClick();
        waitFor(() -> "No updates available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No updates available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upgradeScreenListsReleaseNotesNewestFirst() throws Exception {
        VersionUpgradeActivity screen = start(VersionUpgradeActivity.class, new Intent());
        ListView list = (ListView) screen.findViewById(R.id.lstReleaseNotes);
        waitFor(() -> list.getAdapter() != null);
        // One row for each entry in the server's versions array.
        assertEquals(2, list.getAdapter().getCount());
        String newest = ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
        // The row text is also the assertion message, so a failure shows what the row actually
        // held.
        assertTrue(newest, newest.startsWith("1.1 b2") && newest.contains("03-Jun-2024"));
    }
}
