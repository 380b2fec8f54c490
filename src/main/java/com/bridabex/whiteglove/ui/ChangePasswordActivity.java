/*
 * Password change form that checks input locally before starting ChangePasswordTask with the old
 * and new passwords. Checks run in a fixed order, and the first failure clears all three fields,
 * refocuses the old password box and shows a toast. Fields are also cleared on every resume, when
 * a reminder appears if the settings inherited from MainActivity mark a change as required.
 */
package com.bridabex.whiteglove.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.bl.tasks.ChangePasswordTask;

public class ChangePasswordActivity extends MainActivity {
    EditText confirmPasswordField;
    EditText newPasswordField;
    EditText oldPasswordField;

    public void btnSubmit_onClick(View v) {
        String oldPassword = this.oldPasswordField.getText().toString();
        String newPassword = this.newPasswordField.getText().toString();
        String confirmPassword = this.confirmPasswordField.getText().toString();

        // Only old and new are tested for blanks; an empty confirmation is caught later by the
        // match check.
        if (oldPassword.trim().equals("") || newPassword.trim().equals("")) {
            clearFields();
            Toast.makeText(this, "Please fill in all fields", Toast.LENGTH_LONG).show();
            return;
        }

        // Length counts the trimmed text, so surrounding spaces do not help: ' abc12 ' trims to 5
        // characters and fails.
        if (newPassword.trim().length() < 7) {
            clearFields();
            Toast.makeText(this, "New password should be at least 7 characters", Toast.LENGTH_LONG).show();
            return;
        }
        Boolean foundLetter, foundDigit;
        new SessionManager(this);
        foundLetter = false;
        // Both flags begin false; foundDigit copies foundLetter only to take that value.
        foundDigit = foundLetter;

        for (char ch : newPassword.toCharArray()) {
            // Scanning stops once both kinds are seen: for 'abc1234' the loop breaks at '2', after
            // '1' set the digit flag.
            if (foundDigit && foundLetter)
                break;
            if (Character.isLetter(ch))  {
                foundLetter = true;
            } else if (Character.isDigit(ch)) {
                foundDigit = true;
            }
        }

        if (!(foundLetter && foundDigit)) {
            clearFields();
            Toast.makeText(this, "New password must contain at least one letter and one number", Toast.LENGTH_LONG).show();
            return;
        }

        // Compared without trimming, so a confirmation that differs only in spaces is rejected.
        if (!confirmPassword.equals(newPassword)) {
            clearFields();
            Toast.makeText(this, "New and Confirm passwords do not match", Toast.LENGTH_LONG).show();
            return;
        }

        // Runs asynchronously; this method returns without waiting for the result.
        new ChangePasswordTask(this, oldPassword,newPassword).execute(new Void[0]);
    }

    public void clearFields() {
        this.oldPasswordField.setText("");
        this.newPasswordField.setText("");
        this.confirmPasswordField.setText("");
        this.oldPasswordField.requestFocus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_password);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        this.oldPasswordField = (EditText) findViewById(R.id.txtOldPwd);
        this.newPasswordField = (EditText) findViewById(R.id.txtNewPwd);
        this.confirmPasswordField = (EditText) findViewById(R.id.txtConfPwd);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing on resume means typed passwords are not shown again after returning to the
        // form.
        clearFields();

        if (this.settings.getPwdChangeRequired()) {
            Toast.makeText(this, "You are required to change your password", Toast.LENGTH_LONG).show();
        }
    }
}
