/*
 * Draws the starfield game on the GL thread and turns taps into shots. Each onDrawFrame throttles
 * to the battery setting and applies any pending quality change. Until TextureManager reports
 * ready it shows a loading label. After that it draws a perspective pass (camera, walls, one
 * simulation step, then the draw) and an orthographic pass for the score text. Both projections
 * and every text position read the screen size stored by onSurfaceChanged.
 */
package lwp.dalvenor.ca.starfield;

import android.content.Context;
import android.extra.opengl.GLWallpaperService;
import android.opengl.GLU;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dalvenor.ca.libraries.BitmapFont;
import com.dalvenor.ca.libraries.Light;
import com.dalvenor.ca.libraries.SpriteMap;
import com.dalvenor.ca.libraries.texturemanager.TextureManager;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Wallpaper renderer and touch listener in one. Walls, lights and string renderer are static, so
 * every instance of this renderer shares them; each has its own camera, which destroy stops.
 */
public class GlRenderer_Stars implements GLWallpaperService.Renderer, android.view.View.OnTouchListener {
	static Light[] myLight ;
	static SpriteMap myStringRenderer;
	GameCamera MyCamera;
	static Walls WALLS=new Walls();
	
	/**
	 * Extra sleep in milliseconds for the capped battery modes, changed by one each frame in
	 * throttle. All caps share it, so switching modes starts from the last delay.
	 */
	int Frame_Delay=0;
    StarField mStarField=new StarField();
    Sim mSim;
	BitmapFont mFont;
	GlRenderer_Stars(Context ctx){
		TextureManager.init(ctx);
		MyCamera=new GameCamera(ctx, 0,5, 0,true);
		mSim=new Sim(ctx);
		mFont=new BitmapFont(ctx, R.xml.clockradio ,R.drawable.clockradio_0);
	}
	
	public void destroy (){
		Log.d("DalveNor","Destroying GlRenderer_Ground");		
		MyCamera.Destroy();
	}

	private final static float[] fogColor = { 0.0f, 0.0f, 0.0f, 1.0f };
    private final static int[] fogMode = { GL10.GL_EXP, GL10.GL_EXP2, GL10.GL_LINEAR };
	private final static FloatBuffer fogColorBfr = FloatBuffer.wrap(fogColor);
    public void onDrawFrame(GL10 gl) {
    	
    	throttle();
    	
    	// Settings only raises the flag, and the GL state changes here, where the GL context is
    	// current.
    	if (ResetGraphicalSettings) {
    		resetGraphicsQuality(gl);
    		
    	}
		TextureManager.Step(gl) ;
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
        // Until textures are ready, only a centred label is drawn, and the thread sleeps 25 ms so
        // the wait doesn't spin.
        if (!TextureManager.Ready(gl)){	
			UI_MODE(gl);
			gl.glLoadIdentity();
			mFont.Draw(screen_width/2f, screen_height/2f, 40, gl, "Loading...", 0xFFFFFFFF, BitmapFont.JUST_CENTER);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
	        
	        PERSPECTIVE_MODE(gl);
	        gl.glLoadIdentity();
	        MyCamera.Draw(gl);
			
			WALLS.draw(gl);
	        mSim.run();
	        mSim.draw(gl);
	        
	        
	        
	        UI_MODE(gl);

	        gl.glLoadIdentity();
	        // Game time is shown in thousandths as a whole number, so 12.345 draws as 12345. It
	        // sits 100 pixels above the bottom edge because UI_MODE puts y=0 at the top.
	        mFont.DrawNumber(screen_width/2f-15, screen_height-100, 25, gl, (long)(Sim.CurrentGameTime*1000), 0xFFFFFFFF, BitmapFont.JUST_RIGHT);
	        // Sim clamps a demo run to maxDemoScore, so a top score equal to it means the limit
	        // was reached.
	        if (Sim.defaultTopScore==Sim.maxDemoScore && !GameBoard.FullVersion)
	        	mFont.Draw(screen_width/2f+15, screen_height-100, 25, gl, (long)(Sim.defaultTopScore*1000)+" LIMITED", 0xFF00FF00, BitmapFont.JUST_LEFT);
	        
	        int c=0xFF00FF00;
	        // After a new record, the top score takes a fresh random colour every frame, and so
	        // does the last-score line.
	        if (Sim.topScore)
	        	c=(int) (Math.random()*Integer.MAX_VALUE);
	        mFont.DrawNumber(screen_width/2f+15, screen_height-100, 25, gl, (long)(Sim.defaultTopScore*1000), c, BitmapFont.JUST_LEFT);
	        
	        if (Sim.lastScore!=0)
		        mFont.Draw(screen_width/2f, 100, 25, gl, "LastScore: " + (Sim.lastScore*1000), c, BitmapFont.JUST_CENTER);

		}
        
    }

    private int screen_width, screen_height;
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    	screen_width=width;
    	screen_height=height;
		gl.glViewport(0, 0, width, height);
        
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	gl.glEnable( GL10.GL_DEPTH_TEST );
    	// Additive blending, the same pair PERSPECTIVE_MODE sets.
    	gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
    	gl.glEnable( GL10.GL_COLOR_MATERIAL );
    	gl.glEnable(GL10.GL_TEXTURE_2D);
    	gl.glShadeModel( GL10.GL_SMOOTH );
		gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		
		gl.glClearColor(0,0,0,1);
		
    	

        
        
        // Textures are registered on every surface creation, because a new GL context starts
        // without them.
        TextureManager.activateTexture(gl, String.valueOf(R.drawable.clockradio_0));
        TextureManager.activateTexture(gl, String.valueOf(R.drawable.explosion1));
        TextureManager.activateTexture(gl, String.valueOf(R.drawable.explosion2));
        TextureManager.activateTexture(gl, String.valueOf(R.drawable.explosion3));
        TextureManager.activateTexture(gl, String.valueOf(R.drawable.explosion4));
        TextureManager.activateTexture(gl, String.valueOf(R.drawable.ship_texture));
        TextureManager.activateTexture(gl, String.valueOf(R.drawable.fireball));
        TextureManager.activateTexture(gl, String.valueOf(R.drawable.meteor));
        TextureManager.activateTexture(gl, String.valueOf(R.drawable.wall));
        
        
    }
   
   
    
    /**
     * 100-degree vertical field of view, aspect from the stored screen size, depth from 0.01 to 20
     * units.
     */
    public void PERSPECTIVE_MODE(GL10 gl){
		gl.glDepthMask(true);
    		
        	gl.glMatrixMode(GL10.GL_PROJECTION);
    		gl.glLoadIdentity();
    		GLU.gluPerspective(gl, 100.0f, ((float)screen_width)/screen_height, 0.01f, 20.0f);
        	gl.glMatrixMode(GL10.GL_MODELVIEW);
        	
    	// "Medium" leaves fog and lighting off, as resetGraphicsQuality set them.
    	if (Settings.GraphicsQuality.equals("High"))
    		gl.glEnable(GL10.GL_FOG);
    	// Black exponential-squared fog at density 0.3 is set every time, but it only shows while
    	// GL_FOG is enabled.
    	gl.glFogfv(GL10.GL_FOG_COLOR, fogColorBfr);
    	gl.glFogx(GL10.GL_FOG_MODE, fogMode[1]);
    	gl.glFogf(GL10.GL_FOG_DENSITY, .30f);
		
        
        gl.glDisable(GL10.GL_BLEND);
        if (Settings.GraphicsQuality.equals("High"))
        	gl.glEnable(GL10.GL_LIGHTING);
        gl.glEnable(GL10.GL_LIGHT0);
    	
        gl.glBlendFunc (GL10.GL_SRC_ALPHA,GL10.GL_ONE); 

    }
    

    
	/**
	 * Starts true so the first frame applies the quality setting.
	 */
	public static boolean ResetGraphicalSettings=true ;
	/**
	 * Fog and lighting stay on for every value except "Medium", "High" included.
	 */
	private void resetGraphicsQuality (GL10 gl){
		ResetGraphicalSettings =false ;
    	gl.glEnable(GL10.GL_TEXTURE_2D);
    	gl.glEnable(GL10.GL_FOG);
    	gl.glEnable(GL10.GL_LIGHTING);
		if (Settings.GraphicsQuality.equals("Medium")){
        	gl.glDisable(GL10.GL_FOG);
        	gl.glDisable(GL10.GL_LIGHTING);
		}		
		
	}
    
	/**
	 * "Balanced" adds a fixed 16 ms sleep. In a capped mode the delay grows by 1 ms each frame
	 * above the cap and shrinks toward zero otherwise, so at 40 fps under "30fps max" it climbs
	 * until the rate falls to 30. Any other mode string doesn't sleep.
	 */
	private void throttle(){
		if (Settings.BatteryMode.equals("Balanced")){
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else if (Settings.BatteryMode.equals("30fps max")){
			try {
				if (mSim.fps()>30)
					Frame_Delay++;
				else if (Frame_Delay>0)
					Frame_Delay--;
				Thread.sleep(Frame_Delay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else if (Settings.BatteryMode.equals("24fps max")){
			try {
				if (mSim.fps()>24)
					Frame_Delay++;
				else if (Frame_Delay>0)
					Frame_Delay--;
				Thread.sleep(Frame_Delay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else if (Settings.BatteryMode.equals("15fps max")){
			try {
				if (mSim.fps()>15)
					Frame_Delay++;
				else if (Frame_Delay>0)
					Frame_Delay--;
				Thread.sleep(Frame_Delay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else if (Settings.BatteryMode.equals("10fps max")){
			try {
				if (mSim.fps()>10)
					Frame_Delay++;
				else if (Frame_Delay>0)
					Frame_Delay--;
				Thread.sleep(Frame_Delay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
			
	}
    
    /**
     * Pixel coordinates with y flipped, so (0,0) is the top-left corner. Lighting goes off so text
     * keeps its own colour.
     */
    public void UI_MODE(GL10 gl){
    	gl.glDisable(GL10.GL_LIGHTING);
    	
    	gl.glMatrixMode(GL10.GL_PROJECTION);
    	gl.glLoadIdentity();
    	gl.glOrthof(0, screen_width, screen_height, 0, 0, 1); 
    	gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

	/**
	 * A press fires only when more than ShotTimeout of game time has passed since the last shot:
	 * after a shot at 5.0, the next is accepted after 7.0. Returning false leaves the event
	 * unconsumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if ((Sim.CurrentGameTime-mSim.LastShot)>mSim.ShotTimeout && event.getAction()==MotionEvent.ACTION_DOWN){
			mSim.LastShot=Sim.CurrentGameTime;
			mSim.mBullet.Reset();
		}
		return false;
	}
	
	
	
}
