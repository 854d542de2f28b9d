/*
 * Renders text and numbers from one texture laid out as a grid of glyph cells, drawing on the unit
 * quad and position and size fields inherited from UIElement. Construction maps each character of
 * input, in row-major order, to a cell and builds one texture-coordinate buffer per character. The
 * draw methods look each character up in input, point GL at that buffer and step half a glyph
 * right per character.
 */
package com.dalvenor.ca.libraries;

import com.dalvenor.ca.libraries.texturemanager.TextureManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class SpriteMap extends UIElement {

	protected int cols;
	protected String currentString;
	protected int rows;
	/**
	 * A character's position here picks its atlas cell: index i lands in row i / cols, column i %
	 * cols.
	 */
	protected String input = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890!@#$%^&*()-=_+[]{};:\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd,<.>/\\";
	protected FloatBuffer MapBuffer[];
	/**
	 * Adds half of Width per character, as glyphs advance by half their size, and subtracts one
	 * half at the end; w is an int, so each += truncates. With Width 10, "abc" counts 5, 10, 15
	 * and returns 10. A newline resets the count, and the newline itself still adds a half.
	 */
	public static int GetStringWidth(int Width, String string) {
		int w = 0;
		for (int j = 0; j < string.length(); j++) {
			if (string.charAt(j) == '\n') {
				w = 0;
			}
			w += Width / 2.0f;
		}
		return (int) (w - Width / 2.0f);
	}

	public SpriteMap(int w, int h, String Image, int columns, int rows) {
		super(w, h, Image);
		this.cols = columns;
		this.rows = rows;
		this.currentString = null;
		this.MapBuffer = new FloatBuffer[input.length()];
		createMapBuffer();

	}

	public SpriteMap(int w, int h, String Image, String characters, int columns, int rows) {
		super(w, h, Image);
		this.cols = columns;
		this.rows = rows;
		this.currentString = null;
		// Must be set before MapBuffer is sized and filled from input.length().
		this.input = characters;
		this.MapBuffer = new FloatBuffer[input.length()];
		createMapBuffer();

	}

	/**
	 * With cols 10 and rows 10, i = 23 gives row 2, col 3 and the cell (0.3, 0.2) to (0.4, 0.3).
	 * Corners follow the order of UIElement.Coords, so (u1, v1) pairs with (-0.5, -0.5); each
	 * buffer is rewound so GL reads from its first float.
	 */
	public void createMapBuffer() {
		for (int i = 0; i < input.length(); i++) {
			int row = i / this.cols;
			int col = i - this.cols * row;
			float u1 = col / (float) this.cols;
			float v1 = row / (float) this.rows;
			float u2 = (col + 1) / (float) this.cols;
			float v2 = (row + 1) / (float) this.rows;

			ByteBuffer bb = ByteBuffer.allocateDirect(4 * 8); // 4 bytes per float
			bb.order(ByteOrder.nativeOrder()); // use the device hardware's native byte order
			MapBuffer[i] = bb.asFloatBuffer(); // create a floating point buffer from the ByteBuffer

			MapBuffer[i].put(u1);
			MapBuffer[i].put(v1);
			MapBuffer[i].put(u2);
			MapBuffer[i].put(v1);
			MapBuffer[i].put(u2);
			MapBuffer[i].put(v2);
			MapBuffer[i].put(u1);
			MapBuffer[i].put(v2);

			MapBuffer[i].rewind();
		}
	}

	public void draw(float x, float y, float size, GL10 gl, String name) {
		this.x = x;
		this.y = y;

		this.width = size;
		this.height = size;

		draw(gl, name);
	}

	/**
	 * index must lie from 0 to input.length() - 1.
	 */
	public void draw(GL10 gl, int index) {
		gl.glPushMatrix();
		gl.glTranslatef(this.x, this.y, 0f);
		gl.glScalef(width, height, 0f);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glFrontFace(GL10.GL_CW);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, MapBuffer[index]);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.VertexBuffer);
		TextureManager.activateTexture(gl, Image);
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glPopMatrix();
	}

	public void draw(GL10 gl, String string) {

		gl.glDepthMask(false);
		gl.glPushMatrix();
		gl.glTranslatef(this.x, this.y, 0f);
		gl.glScalef(width, height, 0f);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glFrontFace(GL10.GL_CW);

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.VertexBuffer);
		TextureManager.activateTexture(gl, Image);
		this.ColorBuffer.rewind();
		this.VertexBuffer.rewind();

		int row = 0;
		gl.glEnable(GL10.GL_BLEND);
		for (int j = 0; j < string.length(); j++) {
			int i = input.indexOf(string.charAt(j));

			// A newline restarts the matrix at (x, y), moves row glyph heights along +y and steps
			// back half a glyph, which the half-step after this newline cancels, so the next line
			// starts at x.
			if (string.charAt(j) == '\n') {
				row++;
				gl.glPopMatrix();
				gl.glPushMatrix();
				gl.glTranslatef(this.x, this.y, 0f);
				gl.glScalef(width, height, 0f);
				gl.glTranslatef(-0.5f, row, 0f);
			}
			// Characters missing from input draw nothing but still take a half-step.
			if (i != -1) {

				MapBuffer[i].rewind();
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, MapBuffer[i]);
				gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
			}
			gl.glTranslatef(0.5f, 0, 0f);

		}
		gl.glDisable(GL10.GL_BLEND);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glPopMatrix();
		gl.glDepthMask(true);

	}

	/**
	 * Scratch stack for drawNumber's digits; a long needs at most 19 digits plus a sign.
	 */
	long NumStack[] = new long[30];

	public void drawNumber(float x, float y, float size, GL10 gl, long Number) {
		this.x = x;
		this.y = y;

		this.width = size;
		this.height = size;

		drawNumber(gl, Number);
	}

	public void drawNumber(GL10 gl, long num) {

		gl.glDepthMask(false);
		gl.glPushMatrix();
		gl.glTranslatef(this.x, this.y, 0f);
		gl.glScalef(width, height, 0f);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glFrontFace(GL10.GL_CW);

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.VertexBuffer);
		TextureManager.activateTexture(gl, Image);
		this.ColorBuffer.rewind();
		this.VertexBuffer.rewind();

		gl.glEnable(GL10.GL_BLEND);

		// For -205 the stack fills as 5, 0, 2, then 10 for the sign, and is read from the top:
		// "-", "2", "0", "5".
		int digit = 0;
		// 0 has no digits to split, so it is drawn as one "0".
		if (num == 0)
			NumStack[digit++] = 0;
		// A negative number is drawn as its digits after a "-" (Numbers[10]).
		boolean negative = num < 0;
		if (negative)
			num = -num;

		// split the number into digits, least significant first
		while (num > 0) {
			NumStack[digit] = num % 10;
			digit++;
			num /= 10;
		}
		if (negative)
			NumStack[digit++] = 10;

		for (int j = 0; j < digit; j++) {
			int i = input.indexOf(Numbers[(int) NumStack[digit - 1 - j]]);

			gl.glPushMatrix();
			{

				// Each glyph sits j half-glyphs right of the start inside its own push/pop, so
				// offsets do not pile up as in draw(GL10, String).
				gl.glTranslatef(j * 0.5f, 0, 0f);

				if (i != -1) {

					MapBuffer[i].rewind();
					gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, MapBuffer[i]);
					gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
				}
			}
			gl.glPopMatrix();

		}

		gl.glDisable(GL10.GL_BLEND);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glPopMatrix();
		gl.glDepthMask(true);

	}

	/**
	 * Indexed by digit value, with 10 for the minus sign; each entry is looked up in input to find
	 * its cell.
	 */
	String Numbers[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "-" };

}
