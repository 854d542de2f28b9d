/*
 * Base scene object with a position, whose step and draw do nothing and which never reports itself
 * dead.
 */
package com.dalvenor.ca.libraries;

import javax.microedition.khronos.opengles.GL10;

public class BasicObject {
	public float x = 0;
	public float y = 0;
	public float z = 0;

	public boolean dead() {
		return false;
	}

	public void draw(GL10 gl) {
	}

	public void step(Simulation sim) {
	}

}
