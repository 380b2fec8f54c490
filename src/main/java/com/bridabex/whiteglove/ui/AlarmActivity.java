/*
 * Keeps only one alarm screen open: each new instance tags itself with a random id, listens for a
 * local FINISH_ALARM broadcast, then sends one carrying its id. Every other live instance receives
 * it and finishes, while the sender recognises its own id and stays.
 */
package com.bridabex.whiteglove.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.UUID;

public class AlarmActivity extends BaseActivity {
    String alarmId;
    AlarmFinishReceiver finishReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.alarmId = UUID.randomUUID().toString();

        IntentFilter alarmFinishFilter = new IntentFilter("com.bridabex.whiteglove.AlarmActivity.action.FINISH_ALARM");
        alarmFinishFilter.addCategory(Intent.CATEGORY_DEFAULT);
        this.finishReceiver = new AlarmFinishReceiver();
        // Registering before sending means the new instance also hears its own broadcast, which
        // the id check then ignores.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.finishReceiver, alarmFinishFilter);

        Intent finishIntent = new Intent();
        finishIntent.setAction("com.bridabex.whiteglove.AlarmActivity.action.FINISH_ALARM");
        finishIntent.addCategory(Intent.CATEGORY_DEFAULT);
        finishIntent.putExtra("identifier", alarmId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(finishIntent);
    }

    @Override
    protected void onDestroy() {
        if (this.finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.finishReceiver);
        }
        super.onDestroy();
    }

    public class AlarmFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String identifier = intent.getStringExtra("identifier");
            // A broadcast with no identifier yields null, which never equals the id, so it
            // finishes this screen.
            if (alarmId.equals(identifier)) {
                return;
            }
            finish();
        }
    }
}
