/*
 * Fills a marker's info window body with its title and snippet, using one reused balloon view. The
 * badge is hidden when the hosting activity is StoreReportLocationMapActivity, and markers without
 * a snippet get the default contents.
 */
package com.bridabex.whiteglove.business.locator;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.StoreReportLocationMapActivity;

/**
 * Implement custom information window adapter (balloon)
 */
public class StoreMarkerInfoWindow implements GoogleMap.InfoWindowAdapter {

    Context context;
    View balloonView;

    public StoreMarkerInfoWindow(Context context) {
        this.context = context;
        // The context must be an Activity for this cast. The hosting activity also decides later
        // whether the badge is shown.
        this.balloonView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.locator_custom_balloon, null);
    }

    /*
     * Fill in the contents of the info window
     */
    @Override
    public View getInfoContents(Marker marker) {

        if (marker.getSnippet() == null) {
            return null;
        }
        TextView tvTitle = balloonView.findViewById(R.id.title);
        TextView tvSnippet = balloonView.findViewById(R.id.snippet);
        // Since the context never changes, hiding the badge affects every marker in this window.
        // No code makes the badge visible again.
        ImageView badge = balloonView.findViewById(R.id.badge);
        // On the store report location map
        if (this.context instanceof StoreReportLocationMapActivity) {
            // Hide badge icon
            badge.setVisibility(View.GONE);
        }
        tvTitle.setText(marker.getTitle());
        tvSnippet.setText(marker.getSnippet());

        return balloonView;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Null keeps the default frame around the contents from getInfoContents.
        return null;
    }
}
