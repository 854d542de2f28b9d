/*
 * Stand-in for the Maps add-on's MapView (com.google.android.maps), a map service behind an API
 * key that no registry serves: no tiles are fetched, the view paints itself a solid fill.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

public class MapView extends View {
	private final MapController controller = new MapController();
	private boolean satellite;

	public MapView(Context context, String apiKey) {
		super(context);
	}

	public MapController getController() {
		return controller;
	}

	public void setSatellite(boolean on) {
		satellite = on;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(40, 90, 40) : Color.LTGRAY);
	}
}
