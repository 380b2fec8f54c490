/*
 * Picasso callback that deletes the given file once loading ends, whether the image loaded or
 * failed.
 */
package com.bridabex.whiteglove.ui.adapters;

import com.squareup.picasso.Callback;

import java.io.File;

class DeleteFileCallback implements Callback {
	final File file;

	DeleteFileCallback(PhotoSignatureAdapter adapter, File decryptedFile) {
		file = decryptedFile;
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
