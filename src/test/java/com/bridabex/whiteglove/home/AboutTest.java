/*
 * Follows the Settings screen to the About screen, building each activity from the intent the one
 * before it started. It then checks the name and version line and that the web link starts a VIEW
 * intent.
 */
package com.bridabex.whiteglove.home;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.AboutActivity;
import com.bridabex.whiteglove.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings' About link: the app's name and version, and its web page. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends HomeTestBase {

    @Test
    public void aboutShowsVersionAndOpensTheWebPage() {
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        settings.findViewById(R.id.btnAbout).performClick();
        // The About screen gets whatever extras Settings put into the intent it started.
        AboutActivity about = start(AboutActivity.class, shadowOf(settings).getNextStartedActivity());

        // Only the start is compared, so any text after the version number is allowed.
        assertTrue(((TextView) about.findViewById(R.id.txtVersion)).getText().toString().startsWith("White Glove v1.0 b1"));
        about.findViewById(R.id.settings_about_webpage).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://www.company.example"), web.getData());
    }
}
