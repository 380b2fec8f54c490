/*
 * Login screen that checks email and password locally, then hands them to AuthenticateTask.
 * onResume drives the flow on every return: it refills the last email, closes when the finish
 * extra asks, shows the license dialog when the app is disabled, reports an expired session, and
 * either jumps to WhiteGloveActivity or sends pending crash logs. The credentials and license
 * dialogs are each guarded by a flag so repeat calls do nothing once shown. The reset link
 * validates the email and asks for confirmation before a listener acts on it.
 */
package com.bridabex.whiteglove.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.common.ui.util.ActivityHelper;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.bl.calendar.FeedbackHelper;
import com.bridabex.whiteglove.bl.tasks.AuthenticateTask;

public class LoginActivity extends AppCompatActivity {
    EditText emailField;
    EditText passwordField;
    TextView settingsLink;
    WhiteGlovePreferences session;
    WhiteGloveApp app;
    SessionManager licenseChecker;
    /**
     * Set true in onDestroy and never cleared in this class.
     */
    public Boolean destroyed = false;
    /**
     * Each flag is set just before its dialog is shown; later calls to the matching show method
     * return early.
     */
    Boolean credentialsAlertShown = false;
    Boolean licenseAlertShown = false;

    /**
     * Checks run in order and stop at the first failure: empty email, empty password, then email
     * format; each failure focuses the field and shows an inline error.
     */
    public void ProcessLogin(View view) {
        String user = emailField.getText().toString();
        String pwd = passwordField.getText().toString();

        if (user.trim().equals("")) {
            emailField.requestFocus();
            emailField.setError(("Please enter your email"));
            return;
        } else if (pwd.trim().equals("")) {
            passwordField.requestFocus();
            passwordField.setError(("Please enter your password"));
            return;
        } else {
            if (!ActivityHelper.isTextEqual(emailField, "")) {
                // Requires a domain suffix of at least 2 letters.
                if (!emailField.getText().toString().trim().matches("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$")) {
                    emailField.requestFocus();
                    emailField.setError(("Please enter a valid email address"));
                    return;
                }
            }
        }

        // Reset before authenticating: showAccountErrorDialog reads the plan and onResume compares
        // the expired message, so values from an earlier attempt do not linger unless something
        // sets them again.
        session.setSessionPlan("TRIAL");
        session.setSessionExpiredMessage("");

        new AuthenticateTask(this, user, pwd).execute();
    }

    public void showAccountErrorDialog() {
        if (credentialsAlertShown)
            return;

        String title;
        String msg;

        // An empty or BRONZE plan is reported as unsupported; any other plan, including the TRIAL
        // set by ProcessLogin, is reported as changed credentials. The plan must be non-null,
        // since equals is called on it.
        String plan = this.session.getSessionPlan();

        if (plan.equals("") || plan.equals("BRONZE")) {
            title = "Unsupported Plan";
            msg = "You are currently not set up with a plan that allows you to use White Glove. Please notify your DA's office.";
        } else {
            title = "Credentials Changed";
            msg =
                "Your password has changed on the server. You have been automatically logged out. " +
                "Please login with your new password. If you do not know your new password, please contact support.";
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(title);

        dialog.setMessage(msg);

        dialog.setOnCancelListener(new LoginCredentialsAlertCancelListener(this));
        dialog.setPositiveButton("OK", new LoginDialogClickListener(this));

        credentialsAlertShown = true;

        dialog.show();
    }

    public void showLicenseDialog() {
        if (licenseAlertShown)
            return;

        String title = "Application not licensed";
        String msg = "This application is not licensed. Please purchase it from Google Play Store.";

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        // Not cancelable, so the user must choose Buy app or Quit to dismiss it.
        dialog.setCancelable(false);
        dialog.setPositiveButton("Buy app",
                new MarketDialogClickListener(this));
        dialog.setNegativeButton("Quit", new LoginExitDialogClickListener(this));

        licenseAlertShown = true;

        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the application class to be WhiteGloveApp.
        this.app = (WhiteGloveApp) this.getApplicationContext();
        setContentView(R.layout.login);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);

        FeedbackHelper feedbackHelper = new FeedbackHelper(this);
        String appVersion = feedbackHelper.getVersionInfo();
        actionBar.setSubtitle(appVersion);

        licenseChecker = new SessionManager(this);

        String tmp = getString(R.string.login_main_title);

        TextView title = (TextView) findViewById(R.id.view_store_header);
        SpannableStringBuilder sSB = new SpannableStringBuilder(
                ActivityHelper.concat("DA App\n", tmp));

        ForegroundColorSpan fCSB = new ForegroundColorSpan(Color.rgb(254, 181, 1));
        // The first six characters, "DA App", are colored and bolded; the offset 6 is tied to that
        // prefix length and must change with it.
        sSB.setSpan(fCSB, 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        StyleSpan fontStyle = new StyleSpan(Typeface.BOLD);
        sSB.setSpan(fontStyle, 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        title.setText(sSB);

        this.emailField = (EditText) findViewById(R.id.txtUser);
        this.passwordField = (EditText) findViewById(R.id.txtPwd);

        this.settingsLink = (TextView) findViewById(R.id.view_settings);

        this.session = WhiteGlovePreferences.getInstance(getApplicationContext());

        // The settings link is shown only when the app reports itself debuggable.
        if (!this.app.getDebuggable())
            this.settingsLink.setVisibility(View.GONE);
        else
            this.settingsLink.setVisibility(View.VISIBLE);

        TextView resetLink = (TextView) findViewById(R.id.view_reset_pwd);

        resetLink.setText(Html.fromHtml("<u>Forgot Password?</u>"));

        WhiteGloveApp context = (WhiteGloveApp) this.getApplication();

        // When the application flags a required reset, a non-cancelable error dialog appears, and
        // its OK listener receives the application object.
        if (context.resetRequired)
            new androidx.appcompat.app.AlertDialog.Builder(LoginActivity.this)
                    .setTitle("Error")
                    .setMessage(getString(R.string.app_name) + " has faced a non-recoverable error and had to log you out. Sorry for any inconvenience.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new LoginResetRequiredClickListener(this, context))
                    .show();
    }

    @Override
    protected void onDestroy() {
        this.destroyed = true;

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume refills the last login email and clears the password; focus moves to the
        // password when an email was refilled.
        this.emailField.setText(this.session.getPreviousLogin());
        this.passwordField.setText("");

        if (!ActivityHelper.isTextEqual(this.emailField, ""))
            this.passwordField.requestFocus();

        // A true finish extra closes the screen at once, before any license or session check runs.
        Boolean finish = this.getIntent().getBooleanExtra("finish", false);

        if (finish) {
            finish();

            return;
        }

        // A disabled app shows the license dialog and skips every session check below.
        if(!this.app.getEnabled()){
            showLicenseDialog();
            return;
        }

        // With a session token present, the exact message "Credentials changed on server" opens
        // the account dialog; any other message is shown as a long toast with a prompt to log in.
        if (this.licenseChecker.hasSessionToken() && this.session.getSessionExpiredMessage().equals("Credentials changed on server"))
            this.showAccountErrorDialog();
        else if (this.licenseChecker.hasSessionToken())
            Toast.makeText(LoginActivity.this, this.session.getSessionExpiredMessage() + ".\nPlease login again.", Toast.LENGTH_LONG).show();

        // Goes straight to the main screen only when an fcId other than -1 is stored, no session
        // token exists and no password change is pending. Otherwise the crash flag is cleared
        // before logs are sent, so a later resume sends nothing unless it is set again.
        if (this.session.getFcId() != -1 && !this.licenseChecker.hasSessionToken() && !this.session.getPwdChangeRequired()) {
            Intent home = new Intent(LoginActivity.this, WhiteGloveActivity.class);
            startActivity(home);
            finish();
        } else {
            WhiteGlovePreferences previousLoginPreferences = WhiteGlovePreferences.getInstance(this);
            boolean crashExist = previousLoginPreferences.isCrashExist();

            if (crashExist) {
                previousLoginPreferences.setCrashExist(false);
                FeedbackHelper feedbackHelper = new FeedbackHelper(this);
                feedbackHelper.sendCrashLogs();

            }
        }
    }

    /**
     * Applies the same email checks as ProcessLogin, then asks for confirmation; the message shows
     * the trimmed email while TextTaskDialogClickListener receives it as typed.
     */
    public void reset_onCLick(View v) {
        String email = emailField.getText().toString();

        if (email.trim().equals("")) {
            emailField.requestFocus();
            emailField.setError(("Please enter your email"));
            return;
        } else {
            if (!ActivityHelper.isTextEqual(emailField, "")) {
                if (!emailField.getText().toString().trim().matches("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$")) {
                    emailField.requestFocus();
                    emailField.setError(("Please enter a valid email address"));
                    return;
                }
            }
        }

        StringBuilder sb = ActivityHelper.newBuilder("An email will be sent to\n'");

        sb.append(email.trim());
        sb.append("'. Please follow the instructions listed in it to reset your password.");

        String msg = sb.toString();

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Info");
        dialog.setMessage(msg);

        dialog.setPositiveButton("Ok",
                new TextTaskDialogClickListener(this, this, email));
        dialog.setNegativeButton("Cancel", new NoOpDialogClickListener(this));

        dialog.show();

    }

    /**
     * Opens settings with the fromLogin extra set to true.
     */
    public void settings_onCLick(View v) {
        Intent i = new Intent(this, SettingsActivity.class);

        i.putExtra("fromLogin", true);

        startActivity(i);
    }

    public void showAppInfo(View v) {
        ActivityHelper.showAppInfo(this);
    }
}
