/*
 * Checks meshes read from XML resources and their per-resource cache, BitmapFont measuring and
 * drawing text and numbers, SpriteMap cell layout and digits, and TextButton touch and click
 * state, all counted through RecordingGl. Mesh.Meshes and the texture table are static, so they
 * are cleared around each test.
 */
package com.dalvenor.ca.libraries;

import static org.junit.Assert.*;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.dalvenor.ca.libraries.texturemanager.TextureManager;
import com.dalvenor.ca.libraries.texturemanager.TextureManagerTest;

import java.text.NumberFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Meshes from XML resources, the bitmap font, SpriteMap and TextButton. */
@RunWith(RobolectricTestRunner.class)
public class MeshAndTextTest {
	/**
	 * This is the call recorded for each glyph or map cell drawn, so counting it counts
	 * characters.
	 */
	static final String GLYPH = "glDrawArrays(6, 0, 4)";
	Context ctx = RuntimeEnvironment.getApplication();
	RecordingGl rec = new RecordingGl();
	BitmapFont font;

	@Before
	public void init() {
		TextureManager.TextureDB.clear();
		TextureManager.init(ctx);
		Mesh.Meshes.clear();
		// The font is rebuilt for each test after the texture table is cleared.
		font = new BitmapFont(ctx, R.xml.clockradio, R.drawable.clockradio_0);
	}

	/** The game's meshes are cached under the same ids: they must not keep this test's textures. */
	@After
	public void dropMeshes() {
		Mesh.Meshes.clear();
	}

	@Test
	public void meshesLoadFromXmlAndAreCachedPerResource() {
		Mesh meteor = new Mesh(ctx, R.xml.meteor, "rock");
		// A second Mesh on the same resource shares the cached instance, so its texture "other" is
		// ignored.
		assertSame("cached", meteor.mi, new Mesh(ctx, R.xml.meteor, "other").mi);
		assertEquals("the first texture stays", "rock", meteor.mi.Texture_id);
		// 36 floats are 12 points of 3 coordinates, matching the draw of 12 below.
		assertEquals("12 points", 36, meteor.mi.vertexBfr.capacity());
		assertEquals("scaled by o", 0.577f, meteor.mi.vertexBfr.get(0), 1e-6);
		assertEquals(0.577f, meteor.mi.normalBfr.get(0), 1e-6);
		assertEquals("texture y flipped", 0, meteor.mi.mapBfr.get(1), 0);
		meteor.draw(rec.gl);
		assertEquals(1, rec.count("glDrawArrays(4, 0, 12)"));
		assertTrue("its texture is queued", TextureManager.activateTexture(rec.gl, "rock"));

		// Resource id 0 loads nothing and leaves the buffers null. Drawing it must not issue an
		// empty draw.
		MeshInstance missing = new MeshInstance(ctx, 0, "none");
		assertNull(missing.vertexBfr);
		rec.calls.clear();
		missing.draw(rec.gl);
		assertEquals(0, rec.count("glDrawArrays(4, 0, 0)"));
	}

	@Test
	public void bitmapFontMeasuresAndDrawsText() {
		// The font lists 95 glyphs.
		assertEquals(95, font.Alphabet.size());
		float a = 14 / 24f, b = 15 / 24f, space = 8 / 24f;
		// Widths scale with size: "ab" at 10 is (14 + 15)/24 * 10, about 12.08.
		assertEquals((a + b) * 10, font.GetWidth(0, 0, 10, "ab"), 1e-5);
		// For several lines the width is that of the widest line, here "ab".
		assertEquals("the longest line", (a + b) * 10, font.GetWidth(0, 0, 10, "a\nab"), 1e-5);
		assertEquals("a missing glyph counts as a space", space * 10, font.GetWidth(0, 0, 10, "\u00e9"), 1e-5);

		font.Draw(10, 20, 25, rec.gl, "ab\nc", 0xFF00FF00);
		assertEquals(3, rec.count(GLYPH));
		// The newline costs no glyph draw, only a move down of one line.
		assertEquals("a newline goes down one line", 1, rec.count("glTranslatef(0.0, 1.0, 0.0)"));
		// 0xFF00FF00 is read as alpha, red, green, blue: full alpha, green only.
		assertEquals(1, rec.count("glColor4f(0.0, 1.0, 0.0, 1.0)"));

		float width = font.GetWidth(10, 20, 25, "ab");
		font.Draw(10, 20, 25, rec.gl, "ab", 0xFFFFFFFF, BitmapFont.JUST_RIGHT);
		font.Draw(10, 20, 25, rec.gl, "ab", 0xFFFFFFFF, BitmapFont.JUST_CENTER);
		// Right justification shifts left by the whole measured width, and centring by half of it.
		assertEquals(1, rec.count("glTranslatef(" + -width + ", 0.0, 0.0)"));
		assertEquals(1, rec.count("glTranslatef(" + -width / 2 + ", 0.0, 0.0)"));

		rec.calls.clear();
		font.DrawNumber(0, 0, 25, rec.gl, 1234567, 0xFFFFFFFF);
		// Without a justification argument the number is drawn as bare digits.
		assertEquals("plain digits", 7, rec.count(GLYPH));
		rec.calls.clear();
		font.DrawNumber(0, 0, 25, rec.gl, 1234567, 0xFFFFFFFF, BitmapFont.JUST_LEFT);
		// With a justification the number is grouped the way the default locale formats it, so the
		// glyph count follows that string's length, for example 9 for "1,234,567".
		assertEquals("grouped", NumberFormat.getIntegerInstance().format(1234567).length(), rec.count(GLYPH));
	}

	@Test
	public void spriteMapLaysOutCellsAndSkipsUnknownCharacters() throws Exception {
		assertEquals(10, SpriteMap.GetStringWidth(10, "abc"));
		// In this 10x10 grid, cell 23 is row 2, column 3, whose texture corner is (3/10, 2/10).
		SpriteMap map = new SpriteMap(16, 16, String.valueOf(R.drawable.wall), 10, 10);
		assertEquals("cell 23 is row 2, column 3", 0.3f, map.MapBuffer[23].get(0), 1e-6);
		assertEquals(0.2f, map.MapBuffer[23].get(1), 1e-6);
		map.draw(rec.gl, "a b");
		assertEquals("the space is not in the map", 2, rec.count(GLYPH));
		// Every character advances half a cell, the space included, though the space draws
		// nothing.
		assertEquals(3, rec.count("glTranslatef(0.5, 0.0, 0.0)"));
		rec.calls.clear();
		map.drawNumber(rec.gl, 907);
		assertEquals(3, rec.count(GLYPH));
		// Each digit advances 0.5, so the third sits at 1.0.
		assertEquals("the third digit", 1, rec.count("glTranslatef(1.0, 0.0, 0.0)"));
		rec.calls.clear();
		map.drawNumber(rec.gl, 0);
		assertEquals("0 is one digit", 1, rec.count(GLYPH));
		rec.calls.clear();
		// -12 draws three cells: a minus and two digits.
		map.drawNumber(rec.gl, -12);
		assertEquals("a minus, then the digits", 3, rec.count(GLYPH));
		assertTrue(rec.vertexArrayOnAtDraws());
		TextureManagerTest.load(rec.gl);
		rec.calls.clear();
		map.draw(rec.gl, 23);
		// After the queued loads, drawing a cell binds the map's texture, which has id 1, the
		// first one handed out.
		assertEquals("a cell drawn with the map's texture", 1, rec.count("glBindTexture(3553, 1)"));
		assertTrue(rec.vertexArrayOnAtDraws());
	}

	@Test
	public void textButtonIsTouchedThenClickedInsideItsBox() {
		TextButton button = new TextButton(100, 50, 20, "Play", font, 0xFFFFFFFF);
		TrackedEvent touch = new TrackedEvent(new GLSurfaceView(ctx));
		float ratio = TrackedEvent.screen_ratio;
		// Dividing by the ratio makes the tracked position exactly (100, 60) once Track scales it
		// back.
		touch.Track(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100 / ratio, 60 / ratio, 0));
		// A hidden button ignores touches until show().
		assertFalse("hidden", button.isTouched(touch));
		button.show();
		assertTrue(button.isTouched(touch));
		assertFalse(button.isClicked());
		button.draw(rec.gl);
		// While touched, the label is drawn red.
		assertEquals("touched draws red", 1, rec.count("glColor4f(1.0, 0.0, 0.0, 1.0)"));
		touch.Track(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 / ratio, 60 / ratio, 0));
		assertTrue(button.isTouched(touch));
		// A release inside the box turns the touch into a click.
		assertTrue(button.isClicked());
		touch.Track(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300 / ratio, 60 / ratio, 0));
		assertFalse(button.isTouched(touch));
		// A later touch outside leaves the click set until reset().
		assertTrue(button.isClicked());
		button.reset();
		assertFalse(button.isClicked());
	}
}
