/*
 * Finishes the first start of an id. On success, the id is added to the active set and persisted
 * before finishStart notifies the tracker's listener. On failure, the persisted ids and the
 * in-memory set are both emptied and finishStart drops every callback. The provider's task calls
 * this once per start, and it always ends in finishStart, which releases the start lock.
 */
package com.bridabex.locationtracker;

import android.app.Application;

import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion handler for a start task that records the tracker as active on success; on failure it
 * clears every persisted and in-memory tracker.
 */
final class StartCompleteListener<TResult> implements OnCompleteListener<Void> {
   final LocationTrackerManager manager;
   final Tracker tracker;

   StartCompleteListener(LocationTrackerManager manager, Tracker tracker) {
      this.manager = manager;
      this.tracker = tracker;
   }

   @Override
   public final void onComplete(Task<Void> task) {
      LocationTrackerManager owner = this.manager;
      String startedId;
      if (task.isSuccessful()) {
         // The tracker is added to the active set before finishStart runs, so it is already
         // recorded when the start completes.
         LocationTrackerManager.addActiveTracker(this.manager, this.tracker.getId());
         // The same id is passed on so that finishStart can report which tracker started.
         startedId = this.tracker.getId();
      } else {
         LocationTrackerManager.getLogger(this.manager).logError(LocationTrackerManager.getTag(), "Failed to start location tracker. This error is unrecoverable. Will stop all trackers.");
         Application context = LocationTrackerManager.getAppContext(this.manager);
         // This is the same key the manager reads when it is built and writes in persist, so a
         // later process also sees no active trackers.
         PreferenceManager.getDefaultSharedPreferences(context).edit().putString("location-updates-active-trackers", "").apply();
         LocationTrackerManager.getActiveTrackers(this.manager).clear();
         startedId = null;
      }

      // Always called, with the tracker id on success or null on failure, so the start sequence is
      // finished either way.
      LocationTrackerManager.finishStart(owner, startedId);
   }
}
