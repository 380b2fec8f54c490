/*
 * Runnable that smoothly scrolls the holder's header horizontal scroll view left by up to 1000
 * pixels when run.
 */
package com.bridabex.whiteglove.ui;

class HorizontalListScrollRunnable implements Runnable {
    final InspectionsScrollRunnable holder;
    HorizontalListScrollRunnable(InspectionsScrollRunnable holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.haHeader.horizontalScrollView.smoothScrollBy(-1000, 0);
    }
}
