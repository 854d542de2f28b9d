/*
 * Checks Vector arithmetic, Matrix rotations against glRotatef's direction, trackedFloat easing
 * and stepping, SensorJoypad readings from a shadowed orientation sensor, the extension list
 * GLExtensions reads from glGetString, and AudioSnoop's result.
 */
package com.dalvenor.ca.libraries;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Vector, Matrix, trackedFloat, SensorJoypad, GLExtensions and AudioSnoop. */
@RunWith(RobolectricTestRunner.class)
public class MathsTest {
	/**
	 * Each component is compared within 1e-6.
	 */
	static void assertVector(float x, float y, float z, Vector v) {
		assertEquals(x, v.x, 1e-6);
		assertEquals(y, v.y, 1e-6);
		assertEquals(z, v.z, 1e-6);
	}

	@Test
	public void vectors() {
		// The two-vector constructor gives the cross product: x cross y = z.
		assertVector(0, 0, 1, new Vector(new Vector(1, 0, 0), new Vector(0, 1, 0)));
		// sub gives (2-1, 1-2, 3-1).
		assertVector(1, -1, 2, new Vector(2, 1, 3).sub(new Vector(1, 2, 1)));
		Vector v = new Vector(3, 4, 0);
		v.normalize();
		// A 3-4-5 vector normalizes to (0.6, 0.8, 0).
		assertVector(0.6f, 0.8f, 0, v);
		v.set(1, 0, 0);
		v.RotateY((float) Math.PI / 2);
		// A quarter turn about y takes +x to -z; about z it takes +x to +y, the same direction
		// glRotatef turns.
		assertVector(0, 0, -1, v);
		v.set(1, 0, 0);
		v.RotateZ(Math.PI / 2);
		assertVector(0, 1, 0, v);
		float[] m = new float[16];
		m[0] = m[5] = m[10] = m[15] = 1;
		// m[4] is the second column of row 0, so (1, 1, 0) maps to x = 1 + 2*1 = 3.
		m[4] = 2;
		v.set(1, 1, 0);
		v.multiply(new Matrix(m));
		// column-major: row 0 is m[0], m[4], m[8]
		assertVector(3, 1, 0, v);
	}

	@Test
	public void matricesRotateAsGlRotateDoes() {
		Matrix m = new Matrix();
		m.loadIdentity();
		assertVector(1, 2, 3, m.Multiply(new Vector(1, 2, 3)));
		m.rotateX((float) Math.PI / 2);
		// as glRotatef(90, 1, 0, 0): y goes to z
		assertVector(0, 0, 1, m.Multiply(new Vector(0, 1, 0)));
		m.rotateY((float) Math.PI / 2);
		// the last rotation acts first: about y, x goes to -z; about x, -z goes to y
		assertVector(0, 1, 0, m.Multiply(new Vector(1, 0, 0)));
		Vector viaVector = new Vector(1, 0, 0);
		// Vector.multiply(Matrix) must agree with Matrix.Multiply(Vector) on the same rotation.
		viaVector.multiply(m);
		assertVector(0, 1, 0, viaVector);
		m.transpose();
		// the transpose undoes a rotation
		assertVector(1, 0, 0, m.Multiply(new Vector(0, 1, 0)));
		m.loadIdentity();
		m.rotateZ((float) Math.PI / 2);
		// as glRotatef(90, 0, 0, 1): y goes to -x
		assertVector(-1, 0, 0, m.Multiply(new Vector(0, 1, 0)));
	}

	@Test
	public void trackedFloatsEaseAndCrossTheAngleSeam() {
		trackedFloat f = new trackedFloat(0);
		f.AddValue(7);
		// Buffered weights the old value 6 to 1 against the new: (0*6 + 7)/7 = 1.
		assertEquals((0 * 6 + 7) / 7f, f.Buffered(), 1e-6);
		trackedFloat angle = new trackedFloat(350);
		angle.AddValue(10);
		// The jump from 350 to 10 is taken as a step to -10, giving -50/7, about -7.14, rather
		// than 50/7 the long way round.
		assertEquals("via 360, not back round", (-10 * 6 + 10) / 7f, angle.Buffered(), 1e-4);
		trackedFloat linear = new trackedFloat(0);
		linear.AddValue(6);
		for (int i = 0; i < 10; i++)
			linear.Linear();
		assertEquals("six even steps, then it holds", 6, linear.value, 1e-5);
	}

	@Test
	public void theSensorJoypadReadsRollAndCalibratedPitch() {
		Context ctx = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		SensorJoypad joypad = new SensorJoypad(ctx);
		// ydefault is static, so it is zeroed before the first reading and again at the end.
		SensorJoypad.ydefault = 0;
		android.hardware.SensorEvent tilt = SensorEventBuilder.newBuilder().setSensor(orientation)
				.setValues(new float[] { 0, 10, -20 }).setTimestamp(1).build();
		shadowOf(sensors).sendSensorEventToListeners(tilt);
		// Roll (values[2] = -20) drives x with its sign flipped: 20 * force. Pitch (values[1] =
		// 10) drives y with its sign flipped: -10 * force.
		assertEquals(20 * SensorJoypad.force, SensorJoypad.x, 1e-3);
		assertEquals(-10 * SensorJoypad.force, SensorJoypad.y, 1e-3);
		// Calibrate takes the current pitch as level, so the same tilt then reads 0.
		SensorJoypad.Calibrate();
		shadowOf(sensors).sendSensorEventToListeners(tilt);
		assertEquals("calibrated level", 0, SensorJoypad.y, 1e-3);
		joypad.onPause();
		// onPause removes the joypad as a sensor listener and onResume adds it back.
		assertFalse(shadowOf(sensors).hasListener(joypad));
		joypad.onResume();
		assertTrue(shadowOf(sensors).hasListener(joypad));
		joypad.destroy();
		SensorJoypad.ydefault = 0;
	}

	@Test
	public void extensionsAreListedAndAMissingSnoopFails() {
		RecordingGl rec = new RecordingGl();
		// glGetString answers this space-separated string, which Init splits into the list.
		rec.extensions = "GL_OES_a GL_OES_b";
		GLExtensions.ACTIVE_EXTENSIONS.clear();
		GLExtensions.Init(rec.gl);
		assertEquals(java.util.Arrays.asList("GL_OES_a", "GL_OES_b"), GLExtensions.ACTIVE_EXTENSIONS);
		assertEquals("no hidden snoop on this platform", 1, AudioSnoop.snoop(new short[1024], 0));
	}
}
