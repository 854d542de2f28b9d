package com.dalvenor.ca.libraries;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Skips the whole count asked for where the wrapped stream skips short, as an archive entry's
 * stream may, so BitmapFactory.decodeStream never stops early.
 */
public class FlushedInputStream extends FilterInputStream {

	public FlushedInputStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n) {
			long step = in.skip(n - skipped);
			if (step == 0) {
				// A short skip may be the end of the stream: reading a byte tells.
				if (read() < 0)
					break;
				step = 1;
			}
			skipped += step;
		}
		return skipped;
	}
}
