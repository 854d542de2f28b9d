/*
 * Opens the Settings activity under Robolectric and checks its preference list, the score reset,
 * and how changed preferences reach a running wallpaper. The graphics, battery and camera statics
 * and the texture records are shared with the renderer, so they are reset before each test. The
 * second test changes list preferences while a renderer is live, then draws frames to see the
 * changes applied.
 */
package lwp.dalvenor.ca.starfield;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.dalvenor.ca.libraries.RecordingGl;
import com.dalvenor.ca.libraries.texturemanager.TextureManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Settings settings;

	@Before
	public void open() {
		Settings.GraphicsQuality = "High";
		Settings.BatteryMode = "Balanced";
		GameCamera.CurrentMode = GameCamera.Modes.TopDown;
		TextureManager.TextureDB.clear();
		settings = Robolectric.buildActivity(Settings.class).setup().get();
	}

	@Test
	public void showsItsPreferencesAndResetsScores() {
		// Stores a record of 45 both in the preferences and in Sim, so the reset has something to
		// replace.
		PreferenceManager.getDefaultSharedPreferences(settings).edit().putFloat("TopScore", 45).commit();
		Sim.defaultTopScore = 45;
		int reset = -1;
		// Walks the list adapter to find the reset entry by its key, so that its position can be
		// clicked.
		for (int i = 0; i < settings.getListView().getAdapter().getCount(); i++) {
			Preference p = (Preference) settings.getListView().getAdapter().getItem(i);
			if (p.getKey().equals("ResetScores"))
				reset = i;
		}
		assertEquals(3, reset);
		assertEquals("High", ((ListPreference) settings.findPreference("visualquality")).getValue());
		assertEquals(5, ((ListPreference) settings.findPreference("batterymode")).getEntries().length);
		shadowOf(settings.getListView()).performItemClick(reset);
		// The reset writes 30 to the saved TopScore and to Sim's default record.
		assertEquals(30, PreferenceManager.getDefaultSharedPreferences(settings).getFloat("TopScore", 0), 0);
		assertEquals(30, Sim.defaultTopScore, 0);
	}

	@Test
	public void changesReachTheRunningWallpaper() {
		GlDynamicBackground service = Robolectric.buildService(GlDynamicBackground.class).create().get();
		GlDynamicBackground.MyEngine engine = (GlDynamicBackground.MyEngine) service.onCreateEngine();
		GlRenderer_Stars renderer = service.renderer;
		((ListPreference) settings.findPreference("batterymode")).setValue("10fps max");
		// The battery mode is already "10fps max" here, yet the loading frames must leave
		// Frame_Delay at 0.
		RecordingGl rec = GameTest.readyGl(renderer);
		assertEquals("loading frames leave the frame delay", 0, renderer.Frame_Delay);
		((ListPreference) settings.findPreference("visualquality")).setValue("Medium");
		((ListPreference) settings.findPreference("camerapresets")).setValue("Third Person");
		// Changing graphics preferences raises a static flag, and the next frame clears it when it
		// applies the new settings.
		assertTrue(GlRenderer_Stars.ResetGraphicalSettings);
		renderer.onDrawFrame(rec.gl);
		assertFalse(GlRenderer_Stars.ResetGraphicalSettings);
		assertEquals("fog off: the reset and the ship's pass", 2, rec.count("glDisable(2912)"));
		assertEquals("lighting off: the reset and the HUD", 2, rec.count("glDisable(2896)"));
		assertEquals("third person", 1, rec.count("glRotatef(25.0, 1.0, 0.0, 0.0)"));
		// Medium binds the wall texture twice per frame, against four times in High.
		assertEquals("one pass of walls in Medium", 2, rec.count(GameTest.WALL));
		// Up to 100 frames, enough for the frame delay to rise above 0 under the 10 fps cap.
		for (int i = 0; i < 100 && renderer.Frame_Delay == 0; i++)
			renderer.onDrawFrame(rec.gl);
		assertTrue("frame delay grows above 10 fps", renderer.Frame_Delay > 0);
		assertTrue("Medium draws with fog and lighting off", GameTest.fogAndLightAtDraws(rec).isEmpty());
		engine.onDestroy();
	}
}
