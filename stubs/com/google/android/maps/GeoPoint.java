/*
 * Stand-in for the Maps add-on's GeoPoint (com.google.android.maps), a map service behind an API
 * key that no registry serves: a point in microdegrees.
 */
package com.google.android.maps;

public class GeoPoint {
	final int latitudeE6, longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}
}
