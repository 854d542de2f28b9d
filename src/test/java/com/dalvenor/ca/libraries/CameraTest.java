/*
 * Drives Camera through shadowed accelerometer and compass events and checks its heading, the
 * DISABLE_INPUT switch, and what Draw emits in compass and STATIONARY modes, after
 * PointInDirection, and while tracking an object. Camera keeps its state in static fields, so
 * destroy() restores each one the test changes.
 */
package com.dalvenor.ca.libraries;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	/**
	 * Both sensors are added to the manager in create() before the Camera is built.
	 */
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
	SensorManager sensors;
	Camera camera;

	@Before
	public void create() {
		Context ctx = RuntimeEnvironment.getApplication();
		sensors = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(compass);
		camera = new Camera(ctx, 0, 5, 0, true);
		Camera.setSpeedBuffer(0);
	}

	@After
	public void destroy() {
		// These statics outlive the test, so they are put back for the next test.
		camera.Destroy();
		Camera.DISABLE_INPUT = false;
		Camera.CONTROLMODE = Camera.ControlModes.COMPASS_MODE;
		Camera.resetSpeedBuffer();
		Camera.YRotOffset = 0;
		Camera.HEIGHT = 0;
	}

	void send(Sensor sensor, float... values) {
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build());
	}

	@Test
	public void sensorsTurnTheCamera() {
		// Gravity along +z reads as lying flat. The field (0, 20, -40) has its horizontal part
		// along +y, so the heading is 0. The field (-20, 0, -40) turns it a quarter, to 90 with
		// either sign.
		send(accelerometer, 0, 0, 9.81f);
		send(compass, 0, 20, -40);
		assertEquals("lying flat, facing north", 0, Camera.Rot[1].value, 0.5);
		send(compass, -20, 0, -40);
		assertEquals("facing east", 90, Math.abs(Camera.Rot[1].value), 0.5);
		Camera.DISABLE_INPUT = true;
		// This reading is north, but with input disabled the heading stays at 90.
		send(compass, 0, 20, -40);
		assertEquals("input off keeps the heading", 90, Math.abs(Camera.Rot[1].value), 0.5);

		RecordingGl rec = new RecordingGl();
		camera.NewPosition(0, 5, 0);
		camera.Draw(rec.gl);
		assertEquals(1, rec.count("glMultMatrixf(_, 0)"));
		assertEquals("at its position, pulled back", 5, Camera.y, 0.25);
		rec.calls.clear();
		Camera.CONTROLMODE = Camera.ControlModes.STATIONARY;
		// In STATIONARY mode Draw no longer multiplies in the sensor matrix.
		camera.Draw(rec.gl);
		assertEquals(0, rec.count("glMultMatrixf(_, 0)"));
		Camera.page = 0;
		Camera.PointInDirection(Camera.Rot[1].value + 90);
		camera.Draw(rec.gl);
		// The yaw is computed with the same float arithmetic as the call, so its printed form
		// matches the recorded glRotatef string exactly.
		float yaw = (Camera.Rot[1].value + 90) - Camera.Rot[1].value;
		assertEquals("turned 90 degrees", 1, rec.count("glRotatef(" + yaw + ", 0.0, 1.0, 0.0)"));
		Camera.HEIGHT = 1;
		BasicObject ship = new BasicObject();
		ship.y = 2;
		camera.TrackPlayer(ship);
		camera.Draw(rec.gl);
		// HEIGHT 1 on top of the ship's y of 2 gives 3. A result near 4 would mean HEIGHT was
		// added twice.
		assertEquals("HEIGHT above the player, once", 3, Camera.y, 0.25);
	}
}
