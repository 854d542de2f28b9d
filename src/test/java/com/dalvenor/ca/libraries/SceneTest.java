/*
 * Checks that Environment sets fog and its light and eases the fog colour, that each Light takes a
 * GL light number and its eased position, and that Simulation's clock turns nanosecond gaps into
 * steps and game time and averages fps. restore() puts back Simulation's static speed and game
 * time.
 */
package com.dalvenor.ca.libraries;

import static org.junit.Assert.*;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Environment and Light, and Simulation's clock. */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {
	@After
	public void restore() {
		Simulation.TimeSpeed = 1;
		Simulation.CurrentGameTime = 0;
	}

	@Test
	public void environmentSetsFogAndItsLight() {
		Environment env = new Environment();
		// num is the light's offset from GL_LIGHT0.
		int light = GL10.GL_LIGHT0 + env.MyLight.num;
		RecordingGl rec = new RecordingGl();
		env.draw(rec.gl);
		assertEquals(1, rec.count("glFogx(" + GL10.GL_FOG_MODE + ", " + GL10.GL_EXP + ")"));
		// The density comes out 0.0 for a new Environment.
		assertEquals(1, rec.count("glFogf(" + GL10.GL_FOG_DENSITY + ", 0.0)"));
		assertEquals(1, rec.count("glEnable(" + light + ")"));
		assertEquals(3, rec.count("glLightfv(" + light + ", " + GL10.GL_AMBIENT + ", _)")
				+ rec.count("glLightfv(" + light + ", " + GL10.GL_DIFFUSE + ", _)")
				+ rec.count("glLightfv(" + light + ", " + GL10.GL_POSITION + ", _)"));
		// Light numbers come from a shared counter and wrap at 8.
		assertEquals("the next light takes the next number", (env.MyLight.num + 1) % 8, new Light(0, 0, 0).num);
		for (int i = 0; i < 8; i++)
			assertTrue("one of the eight GL lights", new Light(0, 0, 0).num < 8);

		float red = Environment.AmbientColor[0].value;
		Environment.Color = new float[] { 0, 0, 0 };
		// updateEnv moves fogColor one step towards Color: with a target of 0, red becomes red *
		// 50/51.
		Environment.updateEnv();
		assertEquals("eases towards the colour", red * 50 / 51, Environment.fogColor[0], 1e-6);
		assertEquals(1, Environment.fogColor[3], 0);
		// Color is static, so it is set back after the black target.
		Environment.Color = new float[] { 0.8f, 0.8f, 1.0f };
	}

	@Test
	public void lightsTakeTheirPositionWhenInitialized() {
		Light light = new Light(0, 0, 0);
		// Fifty rounds of easing bring each offset to within 0.01 of (2, 3, 4).
		for (int i = 0; i < 50; i++) {
			light.NewPosition(2, 3, 4);
			light.Offset[0].Buffered();
			light.Offset[1].Buffered();
			light.Offset[2].Buffered();
		}
		// initialize copies the eased position into lightPos and its buffer.
		light.initialize(new RecordingGl().gl);
		assertEquals(2, light.lightPos[0], 0.01);
		assertEquals(4, light.lightPos[2], 0.01);
		assertEquals(3, light.lightPosBfr.get(1), 0.01);
	}

	@Test
	public void theClockStepsScalesAndSkipsGaps() {
		Simulation sim = new Simulation();
		sim.run();
		// The first run has no earlier time to compare with.
		assertEquals("the first step counts as zero", 0, sim.TimeStep, 0);
		// Time is in nanoseconds: moving it back 100,000,000 makes the next run see 0.1 s.
		sim.Time -= 100000000L;
		sim.run();
		assertEquals(0.1, sim.TimeStep, 0.01);
		assertEquals(0.1, Simulation.CurrentGameTime, 0.01);
		Simulation.TimeSpeed = 0.5f;
		// 0.2 s at speed 0.5 adds 0.1 of game time, for 0.2 in all.
		sim.Time -= 200000000L;
		sim.run();
		assertEquals("half speed", 0.2, Simulation.CurrentGameTime, 0.01);
		// A 2 s gap is over the one-second limit, so its step counts as 0.
		sim.Time -= 2000000000L;
		sim.run();
		assertEquals("a gap over a second counts as zero", 0, sim.TimeStep, 0);
		sim.reset();
		assertEquals(0, Simulation.CurrentGameTime, 0);

		sim.TimeStep = 1 / 60f;
		for (int i = 0; i < 300; i++)
			sim.fps();
		// Each call blends the current rate into the average with weight 1/11, so 300 steps of
		// 1/60 s settle at 60.
		assertEquals("steady 60 fps, averaged in one part in eleven", 60, sim.fps(), 1);
		sim.TimeStep = 0;
		// A zero step is skipped rather than divided by.
		assertEquals("a step of 0 leaves the average", 60, sim.fps(), 1);
	}
}
