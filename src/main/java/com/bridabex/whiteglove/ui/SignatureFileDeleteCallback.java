/*
 * Deletes the given file once the image load finishes, whether it failed or succeeded.
 */
package com.bridabex.whiteglove.ui;

import com.squareup.picasso.Callback;

import java.io.File;

class SignatureFileDeleteCallback implements Callback {
    final File file;

    SignatureFileDeleteCallback(InspectionsFragment fragment, File file) {
        this.file = file;
    }

    @Override
    public void onError() {
        this.file.delete();
    }

    @Override
    public void onSuccess() {
        this.file.delete();
    }
}
