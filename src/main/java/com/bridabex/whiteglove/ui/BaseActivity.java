/*
 * Base activity that lets one local LOGOUT broadcast close every open screen: each instance
 * registers a receiver in onCreate, finishes itself when it fires, and unregisters in onDestroy.
 */
package com.bridabex.whiteglove.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BaseActivity extends AppCompatActivity {
    LogoutReceiver logoutReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter logoutFilter = new IntentFilter("com.bridabex.whiteglove.BaseActivity.action.LOGOUT");
        logoutFilter.addCategory(Intent.CATEGORY_DEFAULT);
        this.logoutReceiver = new LogoutReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(this.logoutReceiver, logoutFilter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the broadcast manager, which keeps registered receivers, from
        // holding on to a destroyed activity.
        if (this.logoutReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.logoutReceiver);
        }
        super.onDestroy();
    }

    public class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes on any matching intent; extras are not read.
            finish();
        }
    }
}
