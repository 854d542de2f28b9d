/*
 * Checks the texture manager's per-GL queue, loading, binding, collection of unused textures and
 * error handling against a recording GL. Names passed to activateTexture are queued once each, and
 * Step loads them one at a time from the head of the queue. Once a texture is loaded, a later
 * activation binds its stored id. The records are static, so each test clears them and
 * re-initialises the manager first.
 */
package com.dalvenor.ca.libraries.texturemanager;

import static org.junit.Assert.*;

import com.dalvenor.ca.libraries.R;
import com.dalvenor.ca.libraries.RecordingGl;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextureManagerTest {
	static final String FONT = String.valueOf(R.drawable.clockradio_0), WALL = String.valueOf(R.drawable.wall),
			SHIP = String.valueOf(R.drawable.ship_texture);
	RecordingGl rec = new RecordingGl();
	GL10 gl = rec.gl;

	@Before
	public void init() {
		TextureManager.TextureDB.clear();
		TextureManager.init(RuntimeEnvironment.getApplication());
	}

	/** Steps the loader, as each frame does, until nothing is queued. */
	public static void load(GL10 gl) throws InterruptedException {
		// Gives up after 200 steps about 10 ms apart, roughly two seconds, and then the assertion
		// fails.
		for (int i = 0; i < 200 && !TextureManager.Ready(gl); i++) {
			TextureManager.Step(gl);
			Thread.sleep(10);
		}
		assertTrue(TextureManager.Ready(gl));
	}

	@Test
	public void queuedNamesLoadOneAtATimeThenBind() throws Exception {
		assertTrue(TextureManager.activateTexture(gl, FONT));
		assertTrue(TextureManager.activateTexture(gl, WALL));
		assertTrue(TextureManager.activateTexture(gl, FONT));
		TextureRecords records = TextureManager.TextureDB.get(gl);
		// Activating the font a second time adds no duplicate entry.
		assertEquals("queued once each, in order", java.util.Arrays.asList(FONT, WALL), records.Unloaded_Textures);
		assertFalse(TextureManager.Ready(gl));
		while (records.Textures.isEmpty())
			TextureManager.Step(gl);
		assertEquals("the head of the queue first", java.util.Arrays.asList(WALL), records.Unloaded_Textures);
		load(gl);
		assertTrue(TextureManager.Ready());
		rec.calls.clear();
		TextureManager.activateTexture(gl, WALL);
		// The font was loaded first and took id 1, so the wall holds id 2. Binding to 0 comes
		// before binding the wall, and the pair sits between two error checks.
		assertEquals("unbinds, then binds the wall's id",
				java.util.Arrays.asList("glGetError()", "glBindTexture(3553, 0)", "glBindTexture(3553, 2)", "glGetError()"),
				rec.calls);
		assertFalse("null binds nothing", TextureManager.activateTexture(gl, null));
	}

	@Test
	public void anUnusedTextureIsCollectedWhenTheNextOneBinds() throws Exception {
		TextureManager.activateTexture(gl, FONT);
		TextureManager.activateTexture(gl, WALL);
		load(gl);
		TextureRecords records = TextureManager.TextureDB.get(gl);
		// Marks the font as last used six seconds ago, 6,000,000,000 ns, so the next binding finds
		// it unused and deletes it.
		records.Textures.get(FONT).last_used = System.nanoTime() - 6000000000L;
		TextureManager.activateTexture(gl, SHIP);
		load(gl);
		assertNull(records.Textures.get(FONT));
		assertNotNull(records.Textures.get(WALL));
		assertEquals(1, rec.count("glDeleteTextures(1, _, 0)"));
		TextureManager.Destroy(gl);
		// Destroy deletes the wall and the ship together in a single call.
		assertEquals("the two left", 1, rec.count("glDeleteTextures(2, _, 0)"));
	}

	@Test
	public void aGlErrorDropsTheRecordAndOverriddenNamesNeverQueue() throws Exception {
		// The name "map" is rejected and never enters the queue.
		assertFalse(TextureManager.activateTexture(gl, "map"));
		TextureManager.activateTexture(gl, "missing.png");
		TextureManager.activateTexture(gl, FONT);
		load(gl);
		// With every error check now failing, activating the loaded font returns false, and its
		// texture and record are deleted.
		rec.error = GL10.GL_INVALID_VALUE;
		assertFalse(TextureManager.activateTexture(gl, FONT));
		assertTrue(TextureManager.TextureDB.get(gl).Textures.isEmpty());
		assertEquals(1, rec.count("glDeleteTextures(1, _, 0)"));
	}
}
