/*
 * Pager adapter that shows one zoomable photo per page, loading each through Picasso at a size
 * matching the display. The screen size is read once in the constructor. instantiateItem inflates
 * a page, starts its load with a callback that hides the spinner, and adds the page to the pager.
 * destroyItem cancels any pending load before removing the page. The page layout itself serves as
 * the page key.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.StoreImage;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {
	
	private List<StoreImage> photos;
	private LayoutInflater inflater;
	private Context context;
    int screenHeight, screenWidth;

    /**
     * The context must be an Activity, since both the inflater and the display metrics come from
     * it.
     */
    public PhotoPagerAdapter(Context context, List<StoreImage> photos) {
             
			this.photos = photos;
			Activity activity = (Activity)context;
			inflater  = activity.getLayoutInflater();
			this.context = context;
	        DisplayMetrics displaymetrics = new DisplayMetrics();            
	        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);             
	        screenWidth = displaymetrics.widthPixels;     
	        screenHeight = displaymetrics.heightPixels;
   }
   
   @Override
   public void destroyItem(View container, int position, Object object) {
	   View layout = (View) object;
	   ImageViewTouch imageView = (ImageViewTouch)layout.findViewById(R.id.image);
	   // Cancelling stops a load that finishes later from writing into the view of a page already
	   // removed.
	   if (imageView != null)
		   Picasso.with(context).cancelRequest(imageView);
       ((ViewPager) container).removeView((View) object);                
   }
   @Override
   public int getCount() {
       return photos.size();
   }
   @Override
   public Object instantiateItem(View collection, int position) {
	   StoreImage photo = photos.get(position);
	   RelativeLayout photoLayout = (RelativeLayout)inflater.inflate(R.layout.photo_flipper_item, null);
	   ImageViewTouch imageView = (ImageViewTouch)photoLayout.findViewById (R.id.image);
       ProgressBar spinner = (ProgressBar)photoLayout.findViewById(R.id.loading);
       imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		 // The display size is sent as query parameters, e.g. a 1080 by 1920 screen gives
		 // "?width=1080&height=1920" after the image URL. The query starts with "?", so imageUrl
		 // is expected to carry no query of its own.
		 Picasso.with(context)
	    .load(photo.imageUrl + "?width=" +
	    		screenWidth + "&height=" + screenHeight)
	    .into(imageView, new PhotoLoadCallback(this, imageView, spinner));    
	            
       ((ViewPager) collection).addView(photoLayout, 0);    
       // The inflated layout is returned as the key passed back to destroyItem and
       // isViewFromObject.
       return photoLayout;                      
   }
   @Override
   public boolean isViewFromObject(View view, Object object) {
       // Because the key is the page layout itself, a page matches its key only when both are the
       // same view.
       return view.equals(object);
   }
   
}
