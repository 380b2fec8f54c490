/*
 * Previews a captured photo before it is accepted: onCreate loads the image at srcPath with its
 * rotation applied, writes it to dstPath and displays that written file. Set returns RESULT_OK,
 * first copying dstPath to the gallery when saveOnSd was requested; Cancel returns
 * RESULT_CANCELED. Any exception while loading, saving or displaying shows the error with srcPath
 * and closes with RESULT_CANCELED.
 */
package com.bridabex.whiteglove.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.bl.calendar.MediaHelper;
import app.common.ui.util.ActivityHelper;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;

public class PreviewImageActivity extends MainActivity {
	MediaHelper imageStore;
	Bitmap bitmap;

    String storeNumber;
    String srcPath;
	String dstPath;
    Boolean saveOnSd;

	public void btnCancelPhoto_onClick(View view) {
		ActivityHelper.finishWithResult(this, RESULT_CANCELED);
	}
	
	public void btnSetPhoto_onClick(View view) {
        if (saveOnSd) {
            imageStore.copyPhotoToGallery(dstPath, storeNumber);
        }
		ActivityHelper.finishWithResult(this, RESULT_OK);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_image);
        getSupportActionBar().hide();

		Bundle extras = getIntent().getExtras();
		srcPath = extras.getString("srcPath");
        dstPath = extras.getString("dstPath");
        // getBoolean defaults to false, so without this extra no gallery copy is made.
        saveOnSd = extras.getBoolean("saveOnSd");
        storeNumber = getIntent().getStringExtra("storeNumber");

        try {
            imageStore = new MediaHelper(this);
            bitmap = imageStore.loadRotatedBitmap(srcPath);
            imageStore.saveBitmap(dstPath, bitmap);
            // The bitmap is recycled right after saving; the view is filled from the saved file
            // instead.
            bitmap.recycle();
            ImageViewTouch view = (ImageViewTouch) findViewById(R.id.image);
            view.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            File imageFile = new File(dstPath);
            // skipMemoryCache keeps Picasso from showing an earlier image cached under the same
            // dstPath.
            Picasso.with(this).load(imageFile).skipMemoryCache().into(view);
        } catch (Exception e) {
			Toast.makeText(this, ActivityHelper.newBuilder("Sorry, there was an error decoding the image at ")
                    .append(srcPath)
                    .append(".\nDetails: ")
                    .append(e.getMessage())
                    .toString(),
                    Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED, new Intent());
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
