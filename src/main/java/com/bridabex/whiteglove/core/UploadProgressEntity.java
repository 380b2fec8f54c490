/*
 * Wraps an input stream of known length as an HTTP entity and reports upload progress as a
 * percentage while it is written. writeTo routes the output through ProgressOutputStream, which
 * forwards each byte and, when a listener is set, reports count * 100 / length.
 */
package com.bridabex.whiteglove.core;

import cz.msebera.android.httpclient.entity.InputStreamEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadProgressEntity extends InputStreamEntity {

	private ProgressListener listener;
	private long length;

	public interface ProgressListener {
		public void onProgress(int progress);
	}

	public UploadProgressEntity(InputStream inputStream, long length) {
		super(inputStream, length, null);
		this.length = length;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
	    super.writeTo(new ProgressOutputStream(outstream));
	}

	public void setListener(ProgressListener listener) {
	    this.listener = listener;
	}

	class ProgressOutputStream extends OutputStream {

	    private long count = 0;
	    private OutputStream out;

	    public ProgressOutputStream(OutputStream out) {
	        this.out = out;
	    }

	    @Override
	    public void write(int oneByte) throws IOException {
	        out.write(oneByte);
	        count += 1;

	        if (listener != null) {
	            // For example, after 512 of 2048 bytes this gives 51200 / 2048 = 25. Integer
	            // division rounds down, and the listener is called on every byte, even when the
	            // value repeats.
	            int progress = (int) (count * 100L / length);
	            listener.onProgress(progress);
	        }
	    }

	}
}
