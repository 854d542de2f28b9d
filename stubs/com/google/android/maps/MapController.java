/*
 * Stand-in for the Maps add-on's MapController (com.google.android.maps), a map service behind an
 * API key that no registry serves: with no tiles to fetch, zoom and centre change nothing.
 */
package com.google.android.maps;

public class MapController {
	public void setZoom(int zoom) {
	}

	public void setCenter(GeoPoint center) {
	}
}
