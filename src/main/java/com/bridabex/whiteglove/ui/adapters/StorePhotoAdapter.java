/*
 * Adapter that renders each store image as one thumbnail row, reusing recycled rows. An image with
 * id -1 shows a fixed camera drawable and downloads nothing. Any other image is loaded through
 * Picasso from its URL plus a size query from MediaHelper.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.StoreImage;
import com.bridabex.whiteglove.bl.calendar.MediaHelper;

import java.util.List;

public class StorePhotoAdapter extends ArrayAdapter<StoreImage> {
	
	Context context;
    int layoutResId;
    List<StoreImage> photos = null;

    public StorePhotoAdapter(Context context, int layoutResourceID, List<StoreImage> photos) {
        super(context, layoutResourceID, photos);

        this.layoutResId = layoutResourceID;
        this.context = context;
        this.photos = photos;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        StoreImage image = photos.get(position);
        // The context must be an Activity when a new row is inflated.
        if(row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
        }

        ImageView ivPhoto = (ImageView)row.findViewById(R.id.view_store_photo);
        // An id of -1 marks an entry with no stored image to fetch, so the local drawable is used.
        if (image.storeImageId == -1) {
        	ivPhoto.setImageResource(R.drawable.store_photos_camera);
        } else {
            // Picasso loads asynchronously, so the row is returned before the thumbnail appears.
            Picasso.with(context)
                    .load(image.imageUrl + MediaHelper.getSizeQuery(context, 100))
                    .into(ivPhoto);
        }
        return row;
    }
}
