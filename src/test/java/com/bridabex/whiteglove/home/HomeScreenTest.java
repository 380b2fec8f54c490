/*
 * Signs in through LoginActivity with the test server, then builds the home screen from the intent
 * login started and checks its navigation drawer. The drawer's adapter puts a header with the
 * user's name, e-mail and role at position 0 and a version footer last. The rows in between either
 * switch home's fragments or start other screens.
 */
package com.bridabex.whiteglove.home;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.ui.GlobalMapActivity;
import com.bridabex.whiteglove.ui.LoginActivity;
import com.bridabex.whiteglove.ui.SettingsActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in hands on to the home screen, whose drawer shows the user and opens the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends HomeTestBase {

    @Test
    public void signInOpensHomeWithTheUsersDrawer() throws Exception {
        // Logging out first means the sign-in starts from an empty session.
        new SessionManager(app).logOut();
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.txtUser)).setText("ann.field@example.com");
        ((EditText) login.findViewById(R.id.txtPwd)).setText("Glove2024");
        login.findViewById(R.id.btnLogin).performClick();
        // The sign-in runs in the background, so the test waits until login starts an activity;
        // peek leaves that intent queued for the next line.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(WhiteGloveActivity.class.getName(), next.getComponent().getClassName());

        // The home screen is built from the intent login started.
        ListView drawer = drawer(start(WhiteGloveActivity.class, next));
        View header = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("Ann Field", text(header, R.id.view_name_text));
        assertEquals("ann.field@example.com", text(header, R.id.view_email_text));
        // The expected role is the stored session role passed through roleToDisplayName, so it
        // follows whatever role the server gave.
        assertEquals(new SessionManager(app).roleToDisplayName(prefs.getSessionRole()), text(header, R.id.view_role_text));
        // The footer is the adapter's last item, at getCount() - 1.
        View footer = drawer.getAdapter().getView(drawer.getAdapter().getCount() - 1, null, drawer);
        assertTrue(text(footer, R.id.view_version_text).startsWith("v1.0 b1"));
        assertEquals("Calendar", text(drawer.getAdapter().getView(2, null, drawer), R.id.view_thumb_txt));
    }

    @Test
    public void drawerRowsSwitchScreensAndOpenMapAndSettings() {
        WhiteGloveActivity home = start(WhiteGloveActivity.class, new Intent());
        // The timesheet fragment is the one shown when home opens.
        assertTrue(home.timesheetFragment.isVisible());

        ListView drawer = drawer(home);
        // Position 2, Calendar, creates the calendar fragment, shows it and hides the timesheet.
        drawer.performItemClick(null, 2, 2);
        assertNotNull(home.calendarFragment);
        assertTrue(home.calendarFragment.isVisible());
        assertFalse(home.timesheetFragment.isVisible());

        // Positions 4 and 5 start other activities rather than swapping fragments.
        drawer.performItemClick(null, 4, 4);
        assertEquals(GlobalMapActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        drawer.performItemClick(null, 5, 5);
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    static ListView drawer(WhiteGloveActivity home) {
        // The drawer fragment's root view is the ListView that holds the rows.
        return (ListView) home.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }
}
