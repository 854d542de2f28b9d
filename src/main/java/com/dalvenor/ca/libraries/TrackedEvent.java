/*
 * Keeps the latest MotionEvent passed to Track and reports its action and position scaled by
 * screen_ratio, with y measured from the view's top; before any Track call all three return 0.
 */
package com.dalvenor.ca.libraries;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class TrackedEvent {

	MotionEvent me = null;
	GLSurfaceView window = null;
	public static float screen_ratio = 0.5647059f;

	public TrackedEvent(GLSurfaceView window) {
		this.window = window;
	}

	public int getAction() {
		return me == null ? 0 : me.getAction();
	}

	public float getX() {
			return me == null ? 0 : me.getX() * TrackedEvent.screen_ratio;
	}

	public float getY() {
					return me == null ? 0 : (me.getY()-window.getTop()) * TrackedEvent.screen_ratio;

	}

	public void Track(MotionEvent m) {
		me = m;

	}

}
