/*
 * Shows customer comments in a swipeable pager, starting at a given page. The data is read from
 * the application object rather than passed in the intent, so the caller must store it there
 * before starting this screen.
 */
package com.bridabex.whiteglove.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.ui.adapters.CustomerCommentPagerAdapter;

/**
 * The customer comments of one month, a page each, opened at the comment tapped (extra "start");
 * the comments come through WhiteGloveApp, set by the comments list before it starts this screen.
 */
public class CustomerCommentDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_comment_details_pager);
        ViewPager pager = (ViewPager) findViewById(R.id.commentsPager);
        // The adapter receives the list returned by getGeofences on the application object.
        pager.setAdapter(new CustomerCommentPagerAdapter(this, ((WhiteGloveApp) getApplication()).getGeofences()));
        // Without the "start" extra the pager opens on the first page, index 0.
        pager.setCurrentItem(getIntent().getIntExtra("start", 0));
    }
}
