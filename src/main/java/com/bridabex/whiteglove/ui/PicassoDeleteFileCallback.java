/*
 * Deletes the given file once Picasso reports that the load has finished, on error and on success
 * alike.
 */
package com.bridabex.whiteglove.ui;

import com.squareup.picasso.Callback;

import java.io.File;

class PicassoDeleteFileCallback implements Callback {
    final File file;

    PicassoDeleteFileCallback(UploadProgressDetailsActivity uploadProgressDetails, File file) {
        this.file = file;
    }

    @Override
    public void onError(){
        this.file.delete();
    }

    @Override
    public void onSuccess() {
        this.file.delete();
    }
}
