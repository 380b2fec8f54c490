/*
 * Shows the app-wide notice photos in a swipeable full-screen pager, starting at the page given by
 * the "start" extra; if the app holds no notices, it shows a toast and closes.
 */
package com.bridabex.whiteglove.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.ui.adapters.PhotoPagerAdapter;
import com.bridabex.whiteglove.ui.customcontrols.CustomViewPager;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class PhotoFlipperActivity extends BaseActivity {

    private WhiteGloveApp app;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_flipper);
        getSupportActionBar().hide();

        // getInt returns 0 when "start" is absent, which opens the first page.
        int start = getIntent().getExtras().getInt("start");
        app = (WhiteGloveApp) getApplicationContext();

		// keep ImageZoom from changing pages after zoom / move: CustomViewPager does this (the
		// served imagezoom 2.3.0 has no public static switch for it)

		if (app.getNotices() == null) {
			Toast.makeText(this, "Photos not assigned",  Toast.LENGTH_LONG).show();
			finish();
			// Returning here keeps onCreate from building an adapter after finish().
			return;
		}

		PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(this, app.getNotices());
        CustomViewPager pager = (CustomViewPager) findViewById(R.id.viewpager);

        pager.setAdapter(pagerAdapter);

        pager.setCurrentItem(start);

    }
}
