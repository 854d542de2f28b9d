/*
 * Stand-in for the Maps add-on's MapActivity (com.google.android.maps), a map service behind an
 * API key that no registry serves: the activity that hosts map views.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
