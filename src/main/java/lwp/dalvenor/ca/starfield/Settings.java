/*
 * Copies the wallpaper's preference strings into static fields that the renderer and simulation
 * read. It reloads all of them whenever any preference changes. The change listener also sets the
 * renderer's reset flag, so a new quality applies on the next frame. A Reset Scores entry restores
 * the saved top score.
 */
package lwp.dalvenor.ca.starfield;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Settings extends PreferenceActivity{

	static public String GraphicsQuality="High";
	static public String CameraMode="Top Down" ;
	static public String BatteryMode="Balanced";
	
	static public void LoadFromPreference(SharedPreferences prefs) {
		GraphicsQuality =prefs.getString("visualquality", GraphicsQuality);
		// Any camera value other than "Top Down" selects third person.
		if (prefs.getString("camerapresets", CameraMode).equals("Top Down"))
			GameCamera.CurrentMode=GameCamera.Modes.TopDown;
		else
			GameCamera.CurrentMode=GameCamera.Modes.ThirdPerson;
		BatteryMode =prefs.getString("batterymode", BatteryMode);
		
	}

	/**
	 * Kept in a field because SharedPreferences holds listeners only weakly; onDestroy unregisters
	 * this same instance.
	 */
	private final CaptureEvents mCaptureEvents = new CaptureEvents();
	private class CaptureEvents implements SharedPreferences.OnSharedPreferenceChangeListener {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			Settings.LoadFromPreference(sharedPreferences);
			GlRenderer_Stars.ResetGraphicalSettings = true;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
        final SharedPreferences mSharedPreferences=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mSharedPreferences.registerOnSharedPreferenceChangeListener(mCaptureEvents);
        Preference resetScore=findPreference("ResetScores");
        resetScore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Resets both the in-memory record and the saved TopScore, and returns true to
				// mark the click handled.
				Sim.defaultTopScore=GameBoard.DefaultScore;
				mSharedPreferences.edit().putFloat("TopScore", GameBoard.DefaultScore).commit();
				return true;
			}
        	
        });		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        SharedPreferences mSharedPreferences=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(mCaptureEvents);
	}

	
}
