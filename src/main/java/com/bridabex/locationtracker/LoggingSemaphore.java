/*
 * Semaphore that writes a debug line through the owning LocationTrackerManager's logger after each
 * successful acquire and after each release, using the manager's shared tag.
 */
package com.bridabex.locationtracker;

import java.util.concurrent.Semaphore;

public final class LoggingSemaphore extends Semaphore {
   final LocationTrackerManager manager;

   LoggingSemaphore(LocationTrackerManager manager, int permits, boolean fair) {
      super(permits, fair);
      this.manager = manager;
   }

   @Override
   public void acquire() {
      try {
         super.acquire();
         LocationTrackerManager.getLogger(this.manager).logDebug(LocationTrackerManager.getTag(), "Location Tracker Semaphore acquired");
      } catch (Throwable thrown) {
         // acquire() here declares no checked exceptions, so an InterruptedException from the
         // blocking wait, or anything the logger throws, is rethrown unchanged rather than
         // wrapped.
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public void release() {
      super.release();
      LocationTrackerManager.getLogger(this.manager).logDebug(LocationTrackerManager.getTag(), "Location Tracker Semaphore released");
   }

   // Rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
