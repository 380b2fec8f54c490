/*
 * Dialog button handler that starts a PasswordResetTask with the stored context and text. The
 * login activity argument is not kept.
 */
package com.bridabex.whiteglove.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.bridabex.whiteglove.bl.tasks.PasswordResetTask;

class TextTaskDialogClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final String text;

    TextTaskDialogClickListener(LoginActivity loginActivity, Context context2, String str) {
        this.context = context2;
        this.text = str;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Each click creates a new task object, so every press runs its own task.
        new PasswordResetTask(this.context, this.text).execute(new Void[0]);
    }
}
