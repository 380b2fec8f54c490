/*
 * Checks that the launcher intent resolves to the sign-in screen and that the screen's header and
 * subtitle come from app strings and the installed version. It then checks that each form rule
 * puts its error on the right field without reaching the server. Finally, it checks that the
 * forgot-password link asks for confirmation only when an email has been typed.
 */
package com.bridabex.whiteglove.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's sign-in screen and its form checks. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends LoginTestSupport {

    @Test
    public void launcherOpensTheSignInScreen() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Limiting the query to the app's own package returns only its launcher activities.
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // Only the first match is checked.
        assertEquals(LoginActivity.class.getName(), launchers.get(0).activityInfo.name);

        Activity login = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
        assertNotNull(login.findViewById(R.id.txtUser));
        assertTrue(login.findViewById(R.id.txtPwd) instanceof EditText);
        String title = ((TextView) login.findViewById(R.id.view_store_header)).getText().toString();
        // The header joins a fixed first line and the login_main_title string with a newline.
        assertEquals("DA App\n" + app.getString(R.string.login_main_title), title);
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The subtitle must start with "v", the installed versionName and " b"; whatever follows "
        // b" is not checked.
        assertTrue(((AppCompatActivity) login).getSupportActionBar().getSubtitle().toString().startsWith("v" + version + " b"));
    }

    @Test
    public void formChecksPutTheirErrorOnTheField() {
        LoginActivity login = openLogin();
        EditText email = login.findViewById(R.id.txtUser);
        EditText password = login.findViewById(R.id.txtPwd);

        signIn(login, "", "Glove2024");
        assertEquals("Please enter your email", email.getError().toString());

        // A password of a single space counts as empty.
        signIn(login, "ann.field@example.com", " ");
        assertEquals("Please enter your password", password.getError().toString());

        // The email's first error is cleared here, so the next assertion cannot pass on the
        // message left over from the first attempt.
        email.setError(null);
        // An address without a dotted domain fails the format check.
        signIn(login, "ann.field@example", "Glove2024");
        assertEquals("Please enter a valid email address", email.getError().toString());
        // None of them went on to the server.
        assertEquals(-1, prefs.getFcId());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordAsksForConfirmationOnlyWithAnEmail() {
        LoginActivity login = openLogin();
        EditText email = login.findViewById(R.id.txtUser);
        // The licence dialog opened at start is the latest dialog; it is the baseline used to show
        // that an empty email opens no new dialog.
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();

        email.setText("");
        login.findViewById(R.id.view_reset_pwd).performClick();
        assertEquals("Please enter your email", email.getError().toString());
        // Reference equality, so any new dialog fails this check, even one with the same content.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == licence);

        email.setText("ann.field@example.com");
        login.findViewById(R.id.view_reset_pwd).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Info", shadowOf(confirm).getTitle().toString());
        // The confirmation message quotes the typed address.
        assertTrue(shadowOf(confirm).getMessage().toString().contains("'ann.field@example.com'"));
    }
}
