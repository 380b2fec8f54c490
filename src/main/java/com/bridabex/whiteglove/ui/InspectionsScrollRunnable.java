/*
 * Smoothly scrolls the fragment's horizontal scroll view 1000 pixels right, then posts a
 * HorizontalListScrollRunnable to run one second later.
 */
package com.bridabex.whiteglove.ui;

class InspectionsScrollRunnable implements Runnable {
    final InspectionsFragment haHeader;

    InspectionsScrollRunnable(InspectionsFragment haHeader) {
        this.haHeader = haHeader;
    }

    @Override
    public void run() {
        this.haHeader.horizontalScrollView.smoothScrollBy(1000, 0);
        this.haHeader.horizontalScrollView.postDelayed(new HorizontalListScrollRunnable(this), 1000);
    }
}
