/*
 * Stand-in for the GL wallpaper library (android.extra.opengl.GLWallpaperService) that the
 * wallpaper is written against; no registry serves it. Each engine runs one GL thread that calls
 * its Renderer as the library does, but there is no EGL here: the GL it hands on is a stand-in
 * GL10/GL11 that draws nothing.
 */
package android.extra.opengl;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLWallpaperService extends WallpaperService {

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	@Override
	public Engine onCreateEngine() {
		return new GLEngine();
	}

	public class GLEngine extends Engine {
		/** One GL per engine, the same object on every call. */
		private final GL10 gl = standInGl();
		private Renderer renderer;
		private int renderMode = 1;
		private boolean hasSurface, created, sizeChanged, paused, exit;
		private int width, height;

		public void setRenderer(Renderer renderer) {
			this.renderer = renderer;
			new Thread(this::guardedRun, "GLThread").start();
		}

		/** 0 renders when asked (after a surface change), 1 continuously. */
		public synchronized void setRenderMode(int renderMode) {
			this.renderMode = renderMode;
			notifyAll();
		}

		public synchronized void onPause() {
			paused = true;
		}

		public synchronized void onResume() {
			paused = false;
			notifyAll();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible)
				onResume();
			else
				onPause();
		}

		@Override
		public synchronized void onSurfaceCreated(SurfaceHolder holder) {
			hasSurface = true;
			created = false;
			notifyAll();
		}

		@Override
		public synchronized void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			this.width = width;
			this.height = height;
			sizeChanged = true;
			notifyAll();
		}

		@Override
		public synchronized void onSurfaceDestroyed(SurfaceHolder holder) {
			hasSurface = false;
		}

		@Override
		public void onDestroy() {
			synchronized (this) {
				exit = true;
				notifyAll();
			}
			super.onDestroy();
		}

		private void guardedRun() {
			while (true) {
				boolean create, change;
				int w, h;
				synchronized (this) {
					while (!exit && (!hasSurface || paused || width <= 0 || height <= 0
							|| (renderMode == 0 && created && !sizeChanged))) {
						try {
							wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					if (exit)
						return;
					create = !created;
					change = create || sizeChanged;
					created = true;
					sizeChanged = false;
					w = width;
					h = height;
				}
				if (create)
					renderer.onSurfaceCreated(gl, null);
				if (change)
					renderer.onSurfaceChanged(gl, w, h);
				renderer.onDrawFrame(gl);
			}
		}
	}

	/**
	 * glGenTextures hands out new ids, glGetError answers GL_NO_ERROR, glGetString an empty
	 * string; every other call does nothing.
	 */
	private static GL10 standInGl() {
		int[] nextId = { 1 };
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "glGenTextures":
						for (int i = 0; i < (Integer) args[0]; i++)
							((int[]) args[1])[(Integer) args[2] + i] = nextId[0]++;
						return null;
					case "glGetString":
						return "";
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					case "toString":
						return "stand-in GL";
					}
					Class<?> type = method.getReturnType();
					return type == boolean.class ? false : type == int.class ? 0 : null;
				});
	}
}
