/*
 * Counts the bytes as the multipart body is written and passes the running total to the listener
 * after each write. For example, two 8192-byte chunks report 8192 and then 16384.
 */
package com.melvovio.app.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/** A multipart entity that reports the bytes written so far to its listener. */
@SuppressWarnings("deprecation")
public class ProgressMultipartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;

	public ProgressMultipartEntity(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(new FilterOutputStream(out) {
			private long num;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Writes straight to the wrapped stream. FilterOutputStream's own bulk write goes
				// through write(int) byte by byte, which would be slow and would count each byte
				// twice.
				out.write(b, off, len);
				listener.transferred(num += len);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				listener.transferred(++num);
			}
		});
	}
}
