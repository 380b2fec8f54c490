/*
 * Fills a marker's info window body with its title and snippet, using a single balloon view
 * inflated at construction. Only markers that have a snippet get this custom content.
 */
package com.bridabex.whiteglove.business.locator;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.bridabex.whiteglove.R;

/**
 * Implement custom information window adapter (balloon)
 */
public class SimpleMarkerInfoWindow implements GoogleMap.InfoWindowAdapter {

    Context context;
    View balloonView;

    public SimpleMarkerInfoWindow(Context context) {
        this.context = context;
        // The context must be an Activity, or this cast fails. The view is inflated once and then
        // reused for every marker.
        this.balloonView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.locator_custom_balloon, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame and asks for getInfoContents.
        return null;
    }

    /*
     * Fill in the contents of the info window
     */
    @Override
    public View getInfoContents(Marker marker) {
        // A null result here falls back to the default contents, which show the title alone.
        if (marker.getSnippet() == null) {
            return null;
        }

        TextView tvTitle = balloonView.findViewById(R.id.title);
        TextView tvSnippet = balloonView.findViewById(R.id.snippet);
        tvTitle.setText(marker.getTitle());
        tvSnippet.setText(marker.getSnippet());

        return balloonView;
    }
}
