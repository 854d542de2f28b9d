/*
 * Checks the turret player's HUD bars and aiming, and the map's texture binding and scrolling,
 * against a recording GL. The per-GL texture records and the mesh cache are static, so each test
 * clears and re-initialises the texture manager first, and the meshes are emptied afterwards. The
 * turret's draw reads game time and camera yaw from the shared statics of Simulation and Camera,
 * so the test sets them just for that call and puts them back.
 */
package com.dalvenor.ca.libraries;

import static org.junit.Assert.*;

import android.content.Context;

import com.dalvenor.ca.libraries.texturemanager.TextureManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The turret player and its HUD bars; MapHandler's scrolling map texture. */
@RunWith(RobolectricTestRunner.class)
public class TurretAndMapTest {
	Context ctx = RuntimeEnvironment.getApplication();
	RecordingGl rec = new RecordingGl();

	@Before
	public void init() {
		TextureManager.TextureDB.clear();
		TextureManager.init(ctx);
	}

	/** The game's meshes are cached under the same ids: they must not keep this test's textures. */
	@After
	public void dropMeshes() {
		Mesh.Meshes.clear();
	}

	@Test
	public void theTurretAimsWithTheCameraAndDrawsItsBars() {
		Player turret = new Player(ctx, 0.5f, 0.25f, R.xml.ship, R.xml.meteor, R.drawable.wall, R.drawable.meteor);
		turret.drawUI(rec.gl, 480, 800);
		assertNull("the bars name no texture", TextureManager.TextureDB.get(rec.gl));
		assertEquals(3, rec.count("glDrawArrays(6, 0, 4)"));
		// At full health the life bar is 88 wide and sits 79 pixels below the top of an 800-high
		// surface, at 721.
		assertEquals(88, Player.Life.width, 0);
		assertEquals(800 - 79, Player.Life.y, 0);
		assertEquals("no charge", 0, Player.Power.height, 0);
		assertEquals(1, rec.count("glColor4f(1.0, 0.0, 0.0, 1.0)"));
		assertEquals(1, rec.count("glColor4f(0.0, 0.0, 1.0, 1.0)"));
		assertEquals(1, rec.count("glColor4f(0.0, 1.0, 0.0, 1.0)"));
		turret.health = 0.5f;
		// Moves the charge start π/2 seconds of game time into the past, which the test expects to
		// give the full 90-pixel power bar.
		turret.powerStart = Simulation.CurrentGameTime - Math.PI / 2;
		turret.drawUI(rec.gl, 480, 800);
		// Half health halves the life bar from 88 to 44 and moves its left edge to 28.
		assertEquals(44, Player.Life.width, 0);
		assertEquals(28, Player.Life.x, 0);
		assertEquals("fully charged", 90, Player.Power.height, 0);

		// The draw reads the current object and the camera yaw from statics, so both are set only
		// around this call.
		Simulation.CurrentObject = turret;
		Camera.CurrentYRot = 30;
		turret.draw(rec.gl);
		Simulation.CurrentObject = null;
		Camera.CurrentYRot = 0;
		assertEquals("tower", 1, rec.count("glDrawArrays(4, 0, 6)"));
		assertEquals("gun", 1, rec.count("glDrawArrays(4, 0, 12)"));
		assertTrue("turning against the camera's yaw", turret.RotY.value < 0);

		turret.EnableFineAccuracy();
		assertEquals(20, turret.RotY.Buffer);
		assertTrue(turret.FineControl);
		turret.DisableFineAccuracy();
		assertEquals(6, turret.Incl.Buffer);
	}

	@Test
	public void theMapIsBoundAsATextureAndScrolls() {
		MapHandler map = new MapHandler(ctx);
		map.align(512, 800);
		String bind = "glTexParameterf(3553, 10240, 9729.0)";
		// Queues the wall without loading it, so the map draws while its texture is still pending.
		TextureManager.activateTexture(rec.gl, String.valueOf(R.drawable.wall));
		map.draw(rec.gl);
		assertEquals("bound at frame 0", 1, rec.count(bind));
		assertFalse("the queued wall stays queued", TextureManager.Ready(rec.gl));
		assertEquals("drawn with it, not hidden", 0, rec.count("glColor4f(0.0, 0.0, 0.0, 0.0)"));
		// At width 512 the map is 512/256 × 2048 = 4096 high, so an 800-high surface shows
		// 800/4096 ≈ 0.195 of it, used as both the vertical offset and the scale.
		float ratio = 800 / 4096f;
		assertEquals(1, rec.count("glTranslatef(0.0, " + -ratio + ", 0.0)"));
		assertEquals(1, rec.count("glScalef(1.0, " + ratio + ", 1.0)"));
		for (int i = 1; i < 10; i++)
			map.draw(rec.gl);
		assertEquals("again at frames 3 and 9", 3, rec.count(bind));

		Simulation sim = new Simulation();
		sim.TimeStep = 10;
		map.step(sim);
		// A 10-unit step moves the phase to 0.2, and a further 45 is expected to wrap it to
		// exactly 0 and reset the frame.
		assertEquals(0.2, map.phase, 1e-6);
		sim.TimeStep = 45;
		map.step(sim);
		assertEquals("wraps", 0, map.phase, 0);
		assertEquals(0, map.frame);
		map.align(480, 800);
		// At width 480 the same formula gives 800 / (1.875 × 2048) = 800/3840 ≈ 0.208.
		assertEquals(800 / (480 / 256f * 2048), map.ratio, 1e-6);
	}
}
