/*
 * Gives every home-screen test a signed-in session before each test, and a helper that starts an
 * activity through its full Robolectric lifecycle.
 */
package com.bridabex.whiteglove.home;

import android.app.Activity;
import android.content.Intent;

import com.bridabex.whiteglove.AppTestBase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Ann signed in through SessionManager, so a session is stored as the sign-in screen stores it. */
public abstract class HomeTestBase extends AppTestBase {

    @Before
    public void signInAnn() {
        signIn("ann.field@example.com", "Glove2024");
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup() runs create, start, post-create, resume and visible, so any dialog shown from
        // onCreate or onResume already exists when the activity is returned.
        return controller.setup().get();
    }
}
