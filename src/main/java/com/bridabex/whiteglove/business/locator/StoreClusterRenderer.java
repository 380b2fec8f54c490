/*
 * Draws the markers for the cluster manager. Single items become pins: stores get a title with
 * their number, a shortened address snippet and a favourite or normal pin, while competitors get a
 * chain-specific icon and their name. Clusters get a pin bitmap with the item count painted on it,
 * in one of three text sizes. After rendering, each marker is tagged with its item or cluster,
 * which the manager's click handling relies on.
 */
package com.bridabex.whiteglove.business.locator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.Competitor;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;

import java.lang.ref.WeakReference;

public class StoreClusterRenderer extends DefaultClusterRenderer<ClusterItem> {
	private final Paint smallTextPaint;
	private final Paint mediumTextPaint;
	private final Paint largeTextPaint;
	/**
	 * Held weakly so the renderer does not keep the context alive; each rendering callback reads
	 * it through get().
	 */
	private final WeakReference<Context> contextRef;
	
	public StoreClusterRenderer(Context context, GoogleMap map, ClusterManager<ClusterItem> clusterManager) {
		super(context, map, clusterManager);
		contextRef = new WeakReference<Context>(context);
		mediumTextPaint = new Paint();
		mediumTextPaint.setColor(Color.WHITE);
		mediumTextPaint.setAlpha(255);
		mediumTextPaint.setTextAlign(Paint.Align.CENTER);
		mediumTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
		mediumTextPaint.setTextSize(context.getResources().getDimension(R.dimen.cluster_text_size_medium));
		// The small and large paints copy the medium one's white, centred, bold-italic setup and
		// change only the text size.
		smallTextPaint = new Paint(mediumTextPaint);
		smallTextPaint.setTextSize(context.getResources().getDimension(R.dimen.cluster_text_size_small));
		largeTextPaint = new Paint(mediumTextPaint);
		largeTextPaint.setTextSize(context.getResources().getDimension(R.dimen.cluster_text_size_large));
	}

	@Override
	protected void onBeforeClusterItemRendered(ClusterItem item, MarkerOptions opts) {
		WhiteGlovePreferences pref = WhiteGlovePreferences.getInstance(contextRef.get().getApplicationContext());
		pref.getSupervisorLocationNotRecentMin();
		
		BitmapDescriptor icon;
		if (item instanceof Store2) {
			Store2 restaurant = (Store2) item;
			opts.title(new StringBuilder("Restaurant #").append(restaurant.storeNumber).toString());
			String address;
			// Falls back to the store's own address when there are no details. A null address on
			// either path is shown as N/A.
			if (restaurant.details == null) {
				address = restaurant.address != null ? restaurant.address : "N/A";
			} else {
				address = restaurant.details.address;
				if (address == null) {
					address = "N/A";
				}
			}
			// Long addresses are cut to 25 characters plus an ellipsis, e.g. a 30-character
			// address becomes 28 characters.
			if (address.length() > 25) {
				address = address.substring(0, 25) + "...";
			}
			opts.snippet(address);
			if (restaurant.storeId == 0) { // favorite
				icon = BitmapDescriptorFactory.fromResource(R.drawable.pin_fav);
			} else {
				icon = BitmapDescriptorFactory.fromResource(R.drawable.violet_pushpin);
			}
		}	
		else {
			// Any item that is not a Store2 is cast to Competitor, so only these two item types
			// may be added to the manager.
			Competitor compNearByStore = (Competitor) item;
			opts.snippet(null);
			icon = null;
			String id = compNearByStore.competitorId;

			if (id.equals("burger_king")) {
				icon = BitmapDescriptorFactory.fromResource(R.drawable.burger_king);
			} else if (id.equals("JackInTheBox")) {
				icon = BitmapDescriptorFactory.fromResource(R.drawable.jack_in_the_box);
			} else if (id.equals("jersey_mikes")) {
				icon = BitmapDescriptorFactory.fromResource(R.drawable.jersey_mikes);
			} else if (id.equals("mcdonalds")) {
				icon = BitmapDescriptorFactory.fromResource(R.drawable.mcdo);
			} else if (id.equals("panera_bread")) {
				icon = BitmapDescriptorFactory.fromResource(R.drawable.panera_bread);
			} else if (id.equals("quiznos")) {
				icon = BitmapDescriptorFactory.fromResource(R.drawable.quiznos);
			} else if (id.equals("starbucks")) {
				icon = BitmapDescriptorFactory.fromResource(R.drawable.starbucks);
			} else if (id.equals("wendys")) {
				icon = BitmapDescriptorFactory.fromResource(R.drawable.wendys);
			}
			
			opts.title(compNearByStore.competitorName);
		}

		opts.icon(icon);
        // Anchoring at the bottom centre puts the pin's tip on the item's position.
        opts.anchor(0.5f, 1.0f);
	}

	@Override
	protected void onClusterItemRendered(ClusterItem item, Marker markerWithPosition) {
		// Storing the item as the tag lets a click find the item behind the marker.
		markerWithPosition.setSnippet(item.getSnippet());
		markerWithPosition.setTag(item);
	}

	@Override
	protected void onBeforeClusterRendered(Cluster<ClusterItem> cluster, MarkerOptions markerOptions) {
		super.onBeforeClusterRendered(cluster, markerOptions);
		
		final int size = cluster.getItems().size();
		
		Resources res = contextRef.get().getResources();
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        int currentVersion = android.os.Build.VERSION.SDK_INT;
		// Decoding straight into a mutable bitmap avoids a copy; on older versions, or if the
		// decoder still returns an immutable bitmap, it is copied below because a Canvas can only
		// draw into a mutable one.
		if (currentVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			bmOptions.inMutable = true;
		}
		
		Bitmap base = BitmapFactory.decodeResource(res, R.drawable.ic_map_pin_cluster, bmOptions);
		
		if(!base.isMutable()) {
			base = base.copy(Bitmap.Config.ARGB_8888, true);
		}
		
		Canvas canvas = new Canvas(base);
		Paint paint;
		float y;
		// Larger counts get smaller text drawn slightly higher: e.g. 42 items use the large paint
		// at 64% of the height, 250 the medium at 60%, 1500 the small at 56%.
		if (size < 100) {
			paint = largeTextPaint;
			y = base.getHeight() * 0.64f;
		} else if (size < 1000) {
			paint = mediumTextPaint;
			y = base.getHeight() * 0.6f;
		} else {
			paint = smallTextPaint;
			y = base.getHeight() * 0.56f;
		}

		// Half the width, together with the centred paint alignment, centres the number
		// horizontally.
		canvas.drawText(String.valueOf(size), base.getWidth() * 0.5f, y, paint);
		
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(base));
		// The count is passed both as the plural quantity and as the format argument.
		markerOptions.title(res.getQuantityString(R.plurals.count_points, size, size));
        markerOptions.anchor(0.5f, 1.0f);
	}
	
	@Override
	protected void onClusterRendered(Cluster<ClusterItem> cluster, Marker marker) {
		// Tagging with the cluster lets StoreClusterManager.onMarkerClick zoom to its members.
		marker.setTag(cluster);
	}
}
