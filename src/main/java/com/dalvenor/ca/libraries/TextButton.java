package com.dalvenor.ca.libraries;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * Class for text button functionality
 */
public class TextButton {
	public float x, y, s;// Coordinates and size
	public boolean visible = false; // Visibility

	/**
	 * baseColor stays at its default, 0x00FFFFFF.
	 */
	public TextButton(float x, float y, float s, String t, BitmapFont fontSans) {
		myStringRenderer = fontSans;
		this.x = x;
		this.y = y;
		this.s = s;
		this.Text = t;
	}

	public TextButton(float x, float y, float s, String t, BitmapFont fontSans, int c) {
		myStringRenderer = fontSans;
		this.x = x;
		this.y = y;
		this.s = s;
		this.Text = t;
		this.baseColor = c;
	}

	/**
	 * Draw TextButton
	 * 
	 * @param gl
	 */
	public void draw(GL10 gl) {
		// draw button if visible
		if (visible) {
			if (myStringRenderer == null)
				return;

			// draw string with color according to touch state
			if (touched)
				myStringRenderer.Draw(x, y, s, gl, Text, 0x00FF0000, BitmapFont.JUST_CENTER);
			else
				myStringRenderer.Draw(x, y, s, gl, Text, baseColor, BitmapFont.JUST_CENTER);

			// Resets the GL colour to white so later draws are not tinted by the text colour.
			gl.glColor4f(1, 1, 1, 1);

			// disable color material

			if (touched)
				gl.glDisable(GL10.GL_COLOR_MATERIAL);

		}

	}

	/**
	 * Set visibility of the button to false
	 */
	public void hide() {
		visible = false;
	}

	public boolean isClicked() {
		return this.clicked;
	}

	/**
	 * bounding box test for button
	 * 
	 * @param te
	 * @return
	 */
	public boolean isTouched(TrackedEvent te) {
		// The hit box is centred on x, using the width the font reports, and runs from y to y + s
		// vertically.
		float xpos = te.getX();
		float ypos = te.getY();
		boolean rtn = false;
		float w = myStringRenderer.GetWidth(x, y, s, Text);
		if (visible && xpos > x - w / 2 && xpos < x + w / 2 && ypos > y && ypos < y + s) {
			touched = true;

			// if button was just released
			if (te.getAction() == MotionEvent.ACTION_UP) {
				clicked = true;
				touched = false;
			}

			rtn = true;

		} else {
			// Leaving the box clears touched but not clicked.
			touched = false;
			rtn = false;
		}
		return rtn;
	}

	public void reset() {
		this.clicked = false;
	}

	/**
	 * Set visibility of the button to true
	 */
	public void show() {
		visible = true;
	}

	private boolean touched; // Check if the button is being touched right now
	public String Text;
	private final BitmapFont myStringRenderer;
	boolean clicked = false;
	int baseColor = 0x00FFFFFF;

}
