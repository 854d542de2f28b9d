/*
 * Drives the starfield game through the service, engine, renderer and Sim that the wallpaper
 * builds, using sensor events, touches, timed steps and recorded GL frames. Game time, scores,
 * player position, joypad, settings, camera mode and texture records are static, so startEngine
 * resets them before each test and the engine is destroyed after it. readyGl takes a new GL
 * through surface setup and loading so that a test records only its own frames. step runs one Sim
 * update of a chosen length, and meteorAt places still meteors in a field that starts empty.
 */
package lwp.dalvenor.ca.starfield;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import com.dalvenor.ca.libraries.RecordingGl;
import com.dalvenor.ca.libraries.SensorJoypad;
import com.dalvenor.ca.libraries.texturemanager.TextureManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The game's rules, through the renderer and Sim that the wallpaper's engine builds. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/** Texture ids in the order onSurfaceCreated queues them, as the recording GL hands them out. */
	static final String FONT = "glBindTexture(3553, 1)", WALL = "glBindTexture(3553, 9)";
	GlDynamicBackground service;
	GlDynamicBackground.MyEngine engine;
	GlRenderer_Stars renderer;
	Sim sim;
	Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
	SensorManager sensors;

	@Before
	public void startEngine() {
		Sim.CurrentGameTime = 0;
		// Each test starts from the default record, so whether a run beats it depends only on that
		// run's length.
		Sim.defaultTopScore = GameBoard.DefaultScore;
		Sim.lastScore = 0;
		Sim.topScore = false;
		Player.x = 0;
		Player.mJetMesh = null;
		SensorJoypad.x = 0;
		Settings.GraphicsQuality = "High";
		Settings.BatteryMode = "Balanced";
		GameCamera.CurrentMode = GameCamera.Modes.TopDown;
		TextureManager.TextureDB.clear();
		service = Robolectric.buildService(GlDynamicBackground.class).create().get();
		sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(orientation);
		engine = (GlDynamicBackground.MyEngine) service.onCreateEngine();
		renderer = service.renderer;
		sim = renderer.mSim;
		sim.Meteors.clear();
	}

	@After
	public void destroy() {
		engine.onDestroy();
	}

	/** Draws frames on a new GL, as the GL thread does, until its textures are loaded. */
	static RecordingGl readyGl(GlRenderer_Stars renderer) {
		RecordingGl rec = new RecordingGl();
		renderer.onSurfaceCreated(rec.gl, null);
		renderer.onSurfaceChanged(rec.gl, 480, 800);
		// At most 300 frames; the recording is cleared afterwards so that only later frames are
		// counted.
		for (int i = 0; i < 300 && !TextureManager.Ready(rec.gl); i++)
			renderer.onDrawFrame(rec.gl);
		assertTrue(TextureManager.Ready(rec.gl));
		rec.calls.clear();
		return rec;
	}

	/** Fog (2912) and lighting (2896), where on at a draw of walls, ship or meteors, replaying the calls. */
	static Set<Integer> fogAndLightAtDraws(RecordingGl rec) {
		Set<Integer> on = new HashSet<Integer>(), atDraws = new HashSet<Integer>();
		for (String call : rec.calls) {
			// Strips every non-digit, so "glEnable(2912)" yields 2912; for other calls the digits
			// are not used.
			String cap = call.replaceAll("\\D", "");
			if (call.startsWith("glEnable("))
				on.add(Integer.valueOf(cap));
			else if (call.startsWith("glDisable("))
				on.remove(Integer.valueOf(cap));
			else if (call.equals(WALL) || call.equals("glDrawArrays(4, 0, 6)") || call.equals("glDrawArrays(4, 0, 12)"))
				atDraws.addAll(on);
		}
		atDraws.retainAll(Arrays.asList(2912, 2896));
		return atDraws;
	}

	/** One game step of the given length, as a frame runs it. */
	void step(double seconds) {
		// Back-dates the Sim's clock by the step length in nanoseconds, so that run measures that
		// much elapsed time; 0.1 s becomes 100,000,000 ns.
		sim.Time = System.nanoTime() - (long) (seconds * 1e9);
		sim.run();
	}

	Meteor meteorAt(float x, float z) {
		Meteor m = new Meteor(null);
		m.x = x;
		m.z = z;
		// Zero speed keeps the meteor where it is placed, so only the ship or the bullet reaches
		// it.
		m.z_speed = 0;
		m.size = 0.1f;
		sim.Meteors.add(m);
		return m;
	}

	float savedTopScore() {
		// Returns -1 when no record has been saved.
		return PreferenceManager.getDefaultSharedPreferences(service).getFloat("TopScore", -1);
	}

	@Test
	public void aGameFrameDrawsSceneAndHudInBothCameraModes() {
		RecordingGl rec = readyGl(renderer);
		meteorAt(0.5f, -5);
		for (GameCamera.Modes mode : GameCamera.Modes.values()) {
			GameCamera.CurrentMode = mode;
			rec.calls.clear();
			renderer.onDrawFrame(rec.gl);
			// Top-down expects a 55-degree tilt about the x axis, and third person expects 25.
			float tilt = mode == GameCamera.Modes.TopDown ? 55 : 25;
			assertEquals(1, rec.count("glRotatef(" + tilt + ", 1.0, 0.0, 0.0)"));
			assertEquals("walls, twice in High", 4, rec.count(WALL));
			assertEquals("stars", 1, rec.count("glDrawArrays(0, 0, 300)"));
			assertEquals("ship", 1, rec.count("glDrawArrays(4, 0, 6)"));
			assertEquals("meteors", sim.Meteors.size(), rec.count("glDrawArrays(4, 0, 12)"));
			assertEquals("time and top score", 2, rec.count(FONT));
			assertTrue("stars and all", rec.vertexArrayOnAtDraws());
			assertEquals("fog and lighting in High", new HashSet<Integer>(Arrays.asList(2912, 2896)), fogAndLightAtDraws(rec));
		}
	}

	@Test
	public void rollSteersTheShipUpToTheBoardsEdge() {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
				.setValues(new float[] { 0, 0, -30 }).setTimestamp(1).build());
		step(0.1);
		step(0.1);
		assertTrue(Player.x > 0);
		// Fifty more steps of 0.1 s are expected to reach the board's edge and hold the ship
		// there.
		for (int i = 0; i < 50; i++)
			step(0.1);
		assertEquals(GameBoard.MAX_X, Player.x, 0);
		// After onDestroy, either onResume or building a new Player registers the joypad listener
		// again.
		sim.mPlayer.onDestroy();
		sim.mPlayer.onResume(service);
		assertTrue("listens again once resumed", shadowOf(sensors).hasListener(Player.mJoypad));
		sim.mPlayer.onDestroy();
		new Player(service);
		assertTrue("or once a new ship is built", shadowOf(sensors).hasListener(Player.mJoypad));
	}

	@Test
	public void destroyingOneRendererKeepsTheOthersCamera() {
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		GlRenderer_Stars first = new GlRenderer_Stars(service), second = new GlRenderer_Stars(service);
		first.destroy();
		// Destroying the first renderer must not unregister the second renderer's camera listener.
		assertTrue(shadowOf(sensors).hasListener(second.MyCamera));
	}

	@Test
	public void aTouchFiresABulletEveryTwoSecondsAndAHitMeteorExplodesThenLeaves() {
		Sim.CurrentGameTime = 5;
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(sim.mBullet.dead);
		assertEquals(5, sim.LastShot, 0);
		// A touch 1.5 s after the first shot falls inside the two-second gap, so LastShot stays at
		// 5.
		Sim.CurrentGameTime = 6.5;
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals("too soon", 5, sim.LastShot, 0);
		// Places the meteor in the bullet's lane one unit ahead; five steps of 0.05 s are enough
		// for the hit.
		Meteor m = meteorAt(sim.mBullet.x, -1);
		for (int i = 0; i < 5; i++)
			step(0.05);
		assertTrue(m.dead);
		assertTrue(sim.mBullet.dead);
		assertTrue(sim.Meteors.contains(m));
		// The hit meteor stays in the list while its explosion plays; this allows up to 20 steps
		// of 0.1 s for it to leave.
		for (int i = 0; i < 20 && sim.Meteors.contains(m); i++)
			step(0.1);
		assertFalse("gone once its explosion ends", sim.Meteors.contains(m));
	}

	@Test
	public void aMeteorOnTheShipEndsTheRunAndSavesARecord() {
		Sim.CurrentGameTime = 45;
		Meteor m = meteorAt(Player.x, 0);
		step(0.01);
		double run = Sim.lastScore;
		// A game time of 45 plus a 0.01 s step gives a run of 45.01, which beats the default
		// record, so it becomes the new top score and is saved as a float.
		assertEquals(45.01, run, 0.005);
		assertTrue(m.dead);
		assertEquals(run, Sim.defaultTopScore, 0);
		assertEquals((float) run, savedTopScore(), 0);
		for (int i = 0; i < 5; i++)
			step(0.1);
		assertTrue("the record stays highlighted while the meteor explodes", Sim.topScore);
		assertEquals(run, Sim.lastScore, 0);
		// The run has ended and game time has started again from near zero.
		assertTrue(Sim.CurrentGameTime < 1);
	}

	@Test
	public void aRunBelowTheRecordSavesNothing() {
		Sim.CurrentGameTime = 10;
		meteorAt(Player.x, 0);
		step(0.01);
		// A run of 10.01 is below the default record, so neither the static record nor the
		// preference changes.
		assertEquals(10.01, Sim.lastScore, 0.005);
		assertFalse(Sim.topScore);
		assertEquals(GameBoard.DefaultScore, Sim.defaultTopScore, 0);
		assertEquals(-1, savedTopScore(), 0);
	}

	@Test
	public void theDemoEndsARunAtSixtySecondsWithTheLimitedRecord() {
		RecordingGl rec = readyGl(renderer);
		// 59.95 plus a 0.1 s step would pass 60, yet the run is expected to end at exactly 60.
		Sim.CurrentGameTime = 59.95;
		step(0.1);
		assertEquals(60, Sim.lastScore, 0);
		assertEquals(60, Sim.defaultTopScore, 0);
		assertEquals(60, savedTopScore(), 0);
		renderer.onDrawFrame(rec.gl);
		assertEquals("time, LIMITED, top score, last score", 4, rec.count(FONT));
	}
}
