/*
 * Runs the wallpaper as a host would: the service and its engine are created, surface and
 * visibility callbacks are sent, and a separate GL thread draws the frames. The renderer is
 * wrapped so that each frame records, on the GL thread, whether textures were ready and what the
 * game time was before drawing. The test thread reads these records while it polls. Each wait is
 * bounded, and each test ends by destroying the engine so its GL thread stops.
 */
package lwp.dalvenor.ca.starfield;

import static org.junit.Assert.*;

import android.graphics.PixelFormat;
import android.view.WindowManager;

import com.dalvenor.ca.libraries.Camera;
import com.dalvenor.ca.libraries.Simulation;
import com.dalvenor.ca.libraries.texturemanager.TextureManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The wallpaper as the host runs it: service, engine, surface callbacks, the GL thread. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	/** Per frame the GL thread draws: were the textures ready, and the game time before it. */
	final List<double[]> frames = new CopyOnWriteArrayList<double[]>();
	/**
	 * Set on the GL thread and read on the test thread, hence volatile.
	 */
	volatile Thread glThread;
	GlDynamicBackground.MyEngine engine;

	@Before
	public void startService() {
		TextureManager.TextureDB.clear();
		// Game time is static; resetting it lets the test see 0 until the game starts.
		Simulation.CurrentGameTime = 0;
		GlDynamicBackground service = Robolectric.buildService(GlDynamicBackground.class).create().get();
		service.renderer = new GlRenderer_Stars(service) {
			@Override
			public void onDrawFrame(GL10 gl) {
				glThread = Thread.currentThread();
				// Recorded before super.onDrawFrame, so the game time is the value the frame
				// started with.
				frames.add(new double[] { TextureManager.Ready(gl) ? 1 : 0, Simulation.CurrentGameTime });
				super.onDrawFrame(gl);
			}
		};
		engine = (GlDynamicBackground.MyEngine) service.onCreateEngine();
	}

	@After
	public void destroy() {
		engine.onDestroy();
	}

	void showSurface() {
		// Sent in a host's order; the engine's GL loop waits while it has no surface, a
		// non-positive size, or is paused.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
		engine.onVisibilityChanged(true);
	}

	void waitFor(int count) throws InterruptedException {
		// Polls every 25 ms for up to 400 tries, about ten seconds.
		for (int i = 0; i < 400 && frames.size() < count; i++)
			Thread.sleep(25);
		assertTrue("frames drawn: " + frames.size(), frames.size() >= count);
	}

	@Test
	public void startsLoadsTexturesThenRunsTheGame() throws Exception {
		// Read by reflection: the bit that would block touches must be clear.
		int flags = ReflectionHelpers.getField(engine, "mWindowFlags");
		assertEquals("touch events on", 0, flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		showSurface();
		for (int i = 0; i < 400 && !(TextureManager.Ready() && Simulation.CurrentGameTime > 0); i++)
			Thread.sleep(25);
		assertTrue(TextureManager.Ready());
		assertTrue(Simulation.CurrentGameTime > 0);
		// The first frame is expected to find textures not ready, and every frame drawn while
		// loading must leave game time at 0.
		assertEquals(0, frames.get(0)[0], 0);
		for (double[] f : frames)
			if (f[0] == 0)
				assertEquals("no game time while loading", 0, f[1], 0);
	}

	@Test
	public void hidingStopsFramesShowingResumesDestroyEnds() throws Exception {
		showSurface();
		waitFor(3);
		engine.onVisibilityChanged(false);
		// The pause lets a frame already under way finish before the count is taken.
		Thread.sleep(100);
		int hidden = frames.size();
		Thread.sleep(200);
		assertEquals(hidden, frames.size());
		engine.onVisibilityChanged(true);
		waitFor(hidden + 3);
		// An x offset of 0.5 should set the camera page to 0.5.
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 240, 0);
		assertEquals(0.5f, Camera.page, 0);
		engine.onDestroy();
		// onDestroy makes the GL thread leave its loop, and the join waits up to two seconds for
		// it to end.
		glThread.join(2000);
		assertFalse(glThread.isAlive());
	}

}
