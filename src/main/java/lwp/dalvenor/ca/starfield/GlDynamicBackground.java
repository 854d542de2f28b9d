/*
 * Live wallpaper service whose engines each load settings, set GameBoard.FullVersion, initialise
 * TextureManager and attach the renderer, then pass touches to it and the page offset to
 * Camera.page. The renderer is a field of the service, so engines created by one service share it,
 * and a new one is built only when it is null.
 */
package lwp.dalvenor.ca.starfield;

import android.content.Context;
import android.content.SharedPreferences;
import android.extra.opengl.GLWallpaperService;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;

import com.dalvenor.ca.libraries.Camera;
import com.dalvenor.ca.libraries.texturemanager.TextureManager;

public class GlDynamicBackground extends GLWallpaperService {

	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new MyEngine(this);
	}

	GlRenderer_Stars renderer;

	class MyEngine extends GLEngine {

		float dX, dY;
		/**
		 * Field initializers run before the constructor body, so the preferences are ready when
		 * settings are loaded.
		 */
		private final SharedPreferences mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(GlDynamicBackground.this
						.getBaseContext());

		public MyEngine(Context ctx) {
			Settings.LoadFromPreference(mSharedPreferences);

			GameBoard.FullVersion = ctx.getString(R.string.full_version).equals("true");
			// TextureManager.init must precede rendering, since it creates the loader that the
			// frame loop steps.
			TextureManager.init(ctx);

			if (renderer==null){
				renderer = new GlRenderer_Stars(ctx);
			}

			try {
				Log.d("DalveNor","=============================Initializing Engine=============================");
				setRenderer(renderer);
				// 1 = render continuously
				setRenderMode(1);
				setTouchEventsEnabled(true);
				
			} catch (Throwable t) {
				Log.e("DalveNor", "FAILED TO CREATE ENGINE BECAUSE "+t.getMessage());
				t.printStackTrace();
				// Dropping the failed renderer makes the next engine build a fresh one.
				if (renderer!=null){
					renderer.destroy();
					renderer = null;
				}
				System.runFinalization();
				System.gc();
			}
		}
		
		boolean start_multi_touch = false;
		float OriginalFov = Camera.FOV.value;
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// xOffset runs from 0 to 1 across the home screen pages.
			Camera.page = xOffset;
		}

		@Override
		public void onDestroy() {
			
			super.onDestroy();
			Log.d("DalveNorShutdown","OnDestroy Called");
			super.onDestroy();

			setTouchEventsEnabled(false);
			try {
				this.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			System.runFinalization();
			System.gc();
		}

		@Override
		public void onPause() {
			super.onPause();

			System.gc();
		}

		@Override
		public void onResume() {
			super.onResume();
			
			System.gc();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			renderer.onTouch(null, event);
		}
	}
}
