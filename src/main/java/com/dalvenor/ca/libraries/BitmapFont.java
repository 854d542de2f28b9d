/*
 * Draws text with OpenGL ES 1.x from a bitmap font. ParseXML reads a glyph descriptor resource
 * into Alphabet, and Draw renders each character as a unit quad whose texture coordinates are
 * narrowed to that glyph's rectangle through the texture matrix. Glyph metrics are stored in units
 * of the font size, so one unit is one line of text, and scale turns that into drawing units.
 * GetWidth measures with the same advances, which lets the justified Draw shift the text before
 * drawing it. The image resource id, as a string, is the key handed to TextureManager to bind the
 * atlas.
 */
package com.dalvenor.ca.libraries;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;

import com.dalvenor.ca.libraries.texturemanager.TextureManager;

import java.nio.FloatBuffer;
import java.text.NumberFormat;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import org.xmlpull.v1.XmlPullParser;

public class BitmapFont {
	/**
	 * Glyph metrics: u, v, u_width and v_height are fractions of the atlas size, and the other
	 * values are pixels divided by the font size.
	 */
	public class Character {
		public char id;
		public float u, v, u_width, v_height, width, height, xoffset, yoffset,
				xadvance;

		/**
		 * Reads MapWidth, MapHeight and fontSize at construction, so the common and info elements
		 * must come before any char element; for example, x 64 in a 256-wide map gives u 0.25, and
		 * width 12 at size 24 gives 0.5.
		 */
		Character(int id, int x, int y, int width, int height, int xoffset,
				int yoffset, int xadvance) {
			this.id = (char) id;
			u = (x) / ((float) MapWidth);
			v = (y) / ((float) MapHeight);
			u_width = (width) / ((float) MapWidth);
			v_height = (height) / ((float) MapHeight);
			this.width = ((float) width) / fontSize;
			this.height = ((float) height) / fontSize;
			this.xoffset = ((float) xoffset) / fontSize;
			this.yoffset = ((float) yoffset) / fontSize;
			this.xadvance = ((float) xadvance) / fontSize;
		}

		void Debug() {
		}
	}

	public static final int JUST_CENTER = 1;
	public static final int JUST_LEFT = 0;
	public static final int JUST_RIGHT = 2;

	/**
	 * coords and uv are the same unit square; the texture matrix set for each glyph maps uv onto
	 * that glyph's part of the atlas.
	 */
	static final FloatBuffer coords = DirectBufferHelper
			.FloatArrayToDirectFloatBuffer(new float[] { 0, 0, 1, 0, 1, 1, 0, 1 });
	/**
	 * A shared buffer that both DrawNumber methods reuse to build the digits, so no new builder is
	 * made per call.
	 */
	static final StringBuffer Number = new StringBuffer(50);
	static final FloatBuffer uv = DirectBufferHelper
			.FloatArrayToDirectFloatBuffer(new float[] { 0, 0, 1, 0, 1, 1, 0, 1 });
	/**
	 * Keyed by the one-character string of the glyph id, as ParseXML stores it.
	 */
	HashMap<String, Character> Alphabet = new HashMap<String, Character>();
	private int fontSize;
	String fontTexture;
	int MapHeight = 0;
	int MapWidth = 0;
	private Context mCTX = null;

	public int Size = 0;

	public BitmapFont(Context ctx, int XmlResource, int ImageResource) {
		mCTX = ctx;
		ParseXML(XmlResource);
		fontTexture = String.valueOf(ImageResource);
	}

	public void Draw(float x, float y, float scale, GL10 gl, String text,
			int color) {
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glPushMatrix();
		gl.glEnable(GL10.GL_COLOR_MATERIAL);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uv);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, coords);
		gl.glTranslatef(x, y, 0);
		gl.glScalef(scale, scale, 1);
		gl.glPushMatrix();
		gl.glColor4f(Color.red(color) / 255.0f, Color.green(color) / 255.0f,
				Color.blue(color) / 255.0f, 1.0f);
		TextureManager.activateTexture(gl, fontTexture);
		for (int i = 0; i < text.length(); i++) {
			String curChar = String.valueOf(text.charAt(i));
			// A newline pops back to the line's start matrix, moves down one unit (one font size)
			// and saves the new line start.
			if (text.charAt(i) == '\n') {
				gl.glPopMatrix();
				gl.glTranslatef(0, 1, 0);
				gl.glPushMatrix();
			} else {
				Character currentChar = Alphabet.get(curChar);
				// Unknown characters draw as the space glyph, so the font must define a space.
				if (currentChar == null)
					currentChar = Alphabet.get(String.valueOf(' '));
				// This push keeps the glyph's offset and scale out of the line matrix; only the
				// xadvance translation after the pop carries over to the next character.
				gl.glPushMatrix(); // push matrix
				gl.glMatrixMode(GL10.GL_TEXTURE);// select texture matrix
				gl.glTranslatef(currentChar.u, currentChar.v, 0);
				gl.glScalef(currentChar.u_width, currentChar.v_height, 0);
				gl.glMatrixMode(GL10.GL_MODELVIEW);

				gl.glTranslatef(currentChar.xoffset, currentChar.yoffset, 0);
				gl.glScalef(currentChar.width, currentChar.height, 0);

				gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);

				// The texture matrix is reset to identity so later drawing in the same context is
				// not left mapped to this glyph.
				gl.glMatrixMode(GL10.GL_TEXTURE);
				gl.glLoadIdentity();
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glPopMatrix();
				gl.glTranslatef(currentChar.xadvance, 0, 0);

			}
		}
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_COLOR_MATERIAL);
		// These two pops match the outer push and the current line push.
		gl.glPopMatrix();
		gl.glPopMatrix();
		// The color is reset to opaque white for whatever draws next.
		gl.glColor4f(1, 1, 1, 1);
		gl.glEnable(GL10.GL_CULL_FACE);
	}

	public void Draw(float x, float y, float scale, GL10 gl, String text,
			int color, int Justification) {
		if (Justification == JUST_LEFT) {
			Draw(x, y, scale, gl, text, color);
		} else {
			// The width is already scaled and is applied before Draw's own translate, so right
			// justification ends the text at x and centering puts its middle at x.
			float Width = GetWidth(x, y, scale, text);
			gl.glPushMatrix();
			if (Justification == JUST_RIGHT) {
				gl.glTranslatef(-Width, 0, 0);
			} else {
				gl.glTranslatef(-Width / 2.0f, 0, 0);
			}
			Draw(x, y, scale, gl, text, color);
			gl.glPopMatrix();
		}

	}

	public void DrawNumber(float x, float y, float scale, GL10 gl, long value,
			int color) {
		Number.setLength(0);
		Number.append(value);
		Draw(x, y, scale, gl, Number.substring(0), color);
	}

	public void DrawNumber(float x, float y, float scale, GL10 gl, long value,
			int color, int just) {
		Number.setLength(0);
		// Uses the default locale's grouping, so 1234567 becomes "1,234,567" in English; a
		// separator the font lacks draws as a space.
		Number.append(NumberFormat.getIntegerInstance().format(value));
		Draw(x, y, scale, gl, Number.substring(0), color, just);
	}

	/**
	 * Returns the widest line's summed xadvance times scale; x and y do not affect the result.
	 */
	public float GetWidth(float x, float y, float scale, String text) {
		float size = 0;
		float max_size = 0;
		for (int i = 0; i < text.length(); i++) {
			String curChar = String.valueOf(text.charAt(i));

			if (text.charAt(i) == '\n') {
				if (size > max_size)
					max_size = size;
				size = 0;
			} else {
				Character currentChar = Alphabet.get(curChar);
				if (currentChar == null)
					currentChar = Alphabet.get(String.valueOf(' '));
				size += currentChar.xadvance;
			}
		}
		return Math.max(size, max_size) * scale;

	}

	private void ParseXML(int Resource) {
		// Any parse error is swallowed and leaves the glyphs read so far; try-with-resources
		// closes the parser.
		try (XmlResourceParser XML = mCTX.getResources().getXml(Resource)) {
			// Steps past the start of the document so the loop begins at the first element event.
			XML.next();
			int eventType = XML.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String Element = XML.getName();
					if (Element.compareTo("common") == 0) {
						MapWidth = XML.getAttributeIntValue(null, "scaleW", 256);
						MapHeight = XML.getAttributeIntValue(null, "scaleH",
								256);
					} else if (Element.compareTo("info") == 0) {
						fontSize = XML.getAttributeIntValue(null, "size", 24);
					} else if (Element.compareTo("char") == 0) {
						Character c = new Character(
								XML.getAttributeIntValue(null, "id", 0),
								XML.getAttributeIntValue(null, "x", 0),
								XML.getAttributeIntValue(null, "y", 0),
								XML.getAttributeIntValue(null, "width", 0),
								XML.getAttributeIntValue(null, "height", 0),
								XML.getAttributeIntValue(null, "xoffset", 0),
								XML.getAttributeIntValue(null, "yoffset", 0),
								XML.getAttributeIntValue(null, "xadvance", 0));
						char curChar = (char) XML.getAttributeIntValue(null,
								"id", 0);
						Alphabet.put(String.valueOf(curChar), c);
					}

				}
				XML.next();
				eventType = XML.getEventType();
			}
		} catch (Exception e) {

		}
	}
}
