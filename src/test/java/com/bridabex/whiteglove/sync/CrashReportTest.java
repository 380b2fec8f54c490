/*
 * Drives a crash end to end in two halves. First, an uncaught exception on a worker thread must
 * set the crash flag through the default handler and remove the tracker's status notification.
 * Then, with the licence field forced on, opening the sign-in screen must clear that flag and
 * start a mail chooser carrying the log file. The halves share only the preferences flag and the
 * log file under external files, so the crash has to happen before the screen opens.
 */
package com.bridabex.whiteglove.sync;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.bridabex.whiteglove.AppTestBase;
import com.bridabex.whiteglove.CrashHandler;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.business.locator.LocationNotificationListener;
import com.bridabex.whiteglove.business.locator.LocationTracker;
import com.bridabex.whiteglove.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A crash flags itself (CrashHandler); the next sign-in screen mails the log (FeedbackHelper.sendCrashLogs). */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest extends AppTestBase {

    @Test
    public void crashIsFlaggedAndTheNextSignInScreenMailsTheLog() throws Exception {
        // External storage is marked mounted so getExternalFilesDir resolves and the log file can
        // be written and read back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        prefs.setTrackingON(true);
        // The status notification is posted first, so the later null check shows the crash removed
        // it rather than it never existing.
        new LocationNotificationListener(app).onStarted();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        crashing.start();
        // join returns only after the thread has died, and by then the default handler has already
        // handled its uncaught exception.
        crashing.join();
        assertTrue(prefs.isCrashExist());
        // The tracker's status notification does not outlive the crashed process.
        assertNull(notifications.getNotification(LocationTracker.notificationId));

        // The sign-in screen's crash report lies behind the licence check: begin behind it.
        Field enabled = WhiteGloveApp.class.getDeclaredField("enabled");
        // The field is private, so reflection sets it directly instead of going through the
        // licence check.
        enabled.setAccessible(true);
        enabled.set(app, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(prefs.isCrashExist());
        Intent chooser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.bridabex.whiteglove.my.package.name.provider", log.getAuthority());
        assertEquals("/external_files/crash.txt", log.getPath());
        // Reads the same file the Uri points at, so the check covers what the mail actually
        // attaches, including the build line.
        String text = new String(Files.readAllBytes(new File(app.getExternalFilesDir(null), "crash.txt").toPath()), "UTF-8");
        assertTrue(text.contains("\nbuild : v"));
    }
}
