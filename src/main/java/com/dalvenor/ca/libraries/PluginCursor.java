/*
 * A MatrixCursor whose rows can name asset archives to open.
 */
package com.dalvenor.ca.libraries;

import android.content.Context;
import android.database.MatrixCursor;

import java.io.IOException;
import java.util.zip.ZipInputStream;

public class PluginCursor extends MatrixCursor {

	private final Context mCTX;

	public PluginCursor(Context ctx, String[] columnNames ) {
		super(columnNames);
		mCTX = ctx;
	}
	
	protected ZipInputStream getZipStream() throws IOException {
		
		ZipInputStream myZipStream = null;
		
		try {
		// Opens the asset named in column 1 of the current row as a zip; any failure is swallowed
		// and null is returned.
		myZipStream = new ZipInputStream(mCTX.getAssets().open(this.getString(1)));
		} catch (Exception e) {}
		
		return myZipStream;
	}
	

}
