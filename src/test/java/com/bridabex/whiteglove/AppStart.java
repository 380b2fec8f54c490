/*
 * Runs the whole app in Robolectric against a local BackendServer. Both service addresses point at
 * the server, so whichever one the app reads reaches it. The activity registered for the launcher
 * intent is built and brought up, and its visible texts are printed. Given email and password
 * system properties, it fills the sign-in fields, presses Login, waits for a started activity,
 * then builds and prints that one. The server stops in a finally block, so a failing step does not
 * leave it running.
 */
package com.bridabex.whiteglove;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host (README): `mvn -B test -Dtest=AppStart [-Demail=... -Dpassword=...]`.
 * Starts the back end's stand-in, points the service address at it, lets Robolectric create
 * WhiteGloveApp from the manifest and launch the manifest's launcher activity, and prints its screen.
 * With an e-mail and password it signs in through the screen's own Login button and prints the
 * screen that follows. Not part of the test run (the name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WhiteGloveApp.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            WhiteGloveApp app = (WhiteGloveApp) RuntimeEnvironment.getApplication();
            WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(app);
            prefs.setServiceAddressDevDA1110(server.url());
            prefs.setServiceAddressProdDA118(server.url());

            // setPackage limits the query to this app's activities. The first match returned is
            // used, so with several launcher activities only that one starts.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
            main.setClassName(app, launchers.get(0).activityInfo.name);
            // Loaded by name because the class is known only from the manifest. setup() creates,
            // starts and resumes the activity, so its layout exists before printing.
            Activity screen = Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(launchers.get(0).activityInfo.name).asSubclass(Activity.class), main).setup().get();
            print(screen);

            String email = System.getProperty("email"), password = System.getProperty("password");
            if (email != null && password != null) {
                ((EditText) screen.findViewById(R.id.txtUser)).setText(email);
                ((EditText) screen.findViewById(R.id.txtPwd)).setText(password);
                screen.findViewById(R.id.btnLogin).performClick();
                // Login finishes off the main thread. The looper is idled every 50 ms for up to
                // 100 rounds, about five seconds, until the screen asks to start another activity.
                // peek leaves the intent in place for getNextStartedActivity below.
                for (int i = 0; i < 100 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper();
                }
                Intent next = shadowOf(screen).getNextStartedActivity();
                // No started activity within the wait means sign-in did not move on, so the same
                // screen is printed again to show any message it now holds.
                if (next == null) {
                    System.out.println("Still on the sign-in screen.");
                    print(screen);
                } else {
                    Activity home = Robolectric.buildActivity(Activity.class.getClassLoader()
                            .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    print(home);
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden view returns before its children, so nothing under a hidden group is printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Buttons are TextViews too, so their labels print. Every line uses the same indent, so
        // the output is flat.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
