/*
 * Drives UIElement, Button, Joypad and TrackedEvent with MotionEvents and checks their state and
 * the GL calls they record. The @Before step clears the texture table and resets Joypad's static
 * pressed flag, so textures and a drag from an earlier test don't carry over.
 */
package com.dalvenor.ca.libraries;

import static org.junit.Assert.*;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.dalvenor.ca.libraries.texturemanager.TextureManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** UIElement, Button, Joypad, TouchCursor and TrackedEvent, driven by touches. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	/**
	 * JUnit makes a new test instance per test, so each test starts with an empty recorder.
	 */
	RecordingGl rec = new RecordingGl();

	@Before
	public void init() {
		TextureManager.TextureDB.clear();
		TextureManager.init(RuntimeEnvironment.getApplication());
		Joypad.pressed = false;
	}

	static MotionEvent touch(int action, float x, float y) {
		// The arguments are downTime, eventTime, action, x, y and metaState; only action and
		// position matter to these tests.
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void aButtonClicksWhenReleasedInsideIt() {
		Button button = new Button(100, 50, "button", "Go");
		button.x = 200;
		button.y = 100;
		// The button is 100 by 50 at (200, 100). A touch at x = 240 falls inside it, while x = 260
		// falls outside.
		button.checkInput(touch(MotionEvent.ACTION_DOWN, 240, 110));
		assertTrue(button.pressed());
		button.draw(rec.gl);
		assertEquals("the pressed half", 1, rec.count("glTranslatef(0.0, 0.5, 0.0)"));
		assertTrue(rec.vertexArrayOnAtDraws());
		button.checkInput(touch(MotionEvent.ACTION_UP, 240, 110));
		assertFalse(button.pressed());
		assertTrue(button.checkClick());
		// checkClick reports a click once, then clears it.
		assertFalse("once per click", button.checkClick());
		button.checkInput(touch(MotionEvent.ACTION_DOWN, 240, 110));
		button.checkInput(touch(MotionEvent.ACTION_MOVE, 260, 110));
		assertFalse("slid off", button.pressed());
		// The release follows a slide off the button, so it gives no click.
		button.checkInput(touch(MotionEvent.ACTION_UP, 400, 110));
		assertFalse(button.checkClick());
	}

	@Test
	public void theJoypadFollowsADragFromWhereItWasPressed() {
		Joypad pad = new Joypad(100, 100, "pad", "stick", "cursor");
		pad.x = 100;
		pad.y = 100;
		// A move with no down inside the pad leaves it unpressed.
		pad.checkInput(touch(MotionEvent.ACTION_MOVE, 300, 300));
		assertEquals("a touch outside doesn't press it", 0, Joypad.getX(), 0);
		pad.checkInput(touch(MotionEvent.ACTION_DOWN, 90, 95));
		pad.checkInput(touch(MotionEvent.ACTION_MOVE, 190, 45));
		// The drag is (+100, -50) from where the pad was pressed, and one unit is 50 pixels here:
		// 100/50 = 2 and -50/50 = -1.
		assertEquals(2, Joypad.getX(), 0);
		assertEquals(-1, Joypad.getY(), 0);
		pad.draw(rec.gl);
		assertEquals("the pad and the cursor's two layers, twice", 5, rec.count("glDrawArrays(6, 0, 4)"));
		assertEquals("additive cursor", 2, rec.count("glBlendFunc(1, 1)"));
		assertTrue(rec.vertexArrayOnAtDraws());
		pad.checkInput(touch(MotionEvent.ACTION_UP, 190, 45));
		// Releasing returns the reading to 0.
		assertEquals(0, Joypad.getX(), 0);
	}

	@Test
	public void elementsDrawAtTheirPlaceAndEventsScale() {
		UIElement element = new UIElement(20, 10, "panel");
		element.x = 5;
		element.y = 6;
		element.angle = 30;
		element.draw(rec.gl);
		// Draw translates to (x, y), scales by the size with z 0, then rotates by angle about -z.
		assertEquals(1, rec.count("glTranslatef(5.0, 6.0, 0.0)"));
		assertEquals(1, rec.count("glScalef(20.0, 10.0, 0.0)"));
		assertEquals(1, rec.count("glRotatef(30.0, 0.0, 0.0, -1.0)"));
		assertTrue("its image is queued", TextureManager.activateTexture(rec.gl, "panel"));

		TrackedEvent event = new TrackedEvent(new GLSurfaceView(RuntimeEnvironment.getApplication()));
		// getX answers 0 before any event is tracked.
		assertEquals("nothing tracked yet", 0, event.getX(), 0);
		event.Track(touch(MotionEvent.ACTION_DOWN, 100, 200));
		// Tracked positions are the raw ones times the static screen_ratio.
		assertEquals(100 * TrackedEvent.screen_ratio, event.getX(), 1e-4);
		assertEquals(200 * TrackedEvent.screen_ratio, event.getY(), 1e-4);
		assertEquals(MotionEvent.ACTION_DOWN, event.getAction());
	}
}
