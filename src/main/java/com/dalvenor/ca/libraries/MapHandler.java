/*
 * Renders a map view into an offscreen 256 by 2048 bitmap, uploads it as the texture named "map"
 * and draws it as a full-screen sprite whose texture window scrolls with phase. Background threads
 * draw the MapView onto the bitmap's canvas, and draw uploads the bitmap on a widening schedule of
 * frames. Once per cycle, past phase 0.30, it recentres on a random point of interest, and the
 * next cycle shows that place. step advances phase and, past 1, resets the schedule. align must
 * run before draw to set ratio. The view and bitmap are static, so a new instance replaces them
 * for all instances.
 */
package com.dalvenor.ca.libraries;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.dalvenor.ca.libraries.texturemanager.TextureManager;

import javax.microedition.khronos.opengles.GL10;

public class MapHandler{
	public static final String MAP_API_KEY="YOUR_MAPS_API_KEY";
	public static final String MAP_API_KEY_DEV="YOUR_MAPS_API_KEY_DEV";
	
	public static final class C{
		public static final int WIDTH=256;
		public static final int HEIGHT=2048;
	}
	
	private static int screen_height;
	private static int screen_width;
	/**
	 * Phase at which the next location's preload begins; repeated uploads also stop after it.
	 */
	private static final float StartPreload=0.30f;
	public static MapView myMap;
	public Canvas myCanvas;
	public static Bitmap myBitmap;
	MapDrawer myDrawer;
	Thread myThread;
	int exp=0;
	int frame=0;
	DalveNorGlu.sprite ground=new DalveNorGlu.sprite(1,1,"map");
	public double phase=0;
	public double speed=0.02;
	static int NewPosition=0;
	float ratio=1;
	/**
	 * Coordinates in microdegrees, the integer unit GeoPoint takes, matching the ×1E6 conversion
	 * in the constructor.
	 */
	static GeoPoint[] PointsOfInterest={
					     new GeoPoint(49119164,-123136482), //vancouver
					     new GeoPoint(-4415988,-81179000),
					     new GeoPoint(-7644332, -77710000), // peru
					     new GeoPoint(-6344332, -39900000), // brazil
					     new GeoPoint(44830000, -115956000),
					     new GeoPoint(62020000, -108550200), // canada
					     new GeoPoint(40713000, -73988199), // manhattan
					     new GeoPoint(-22247317, -41612992), // rio
					     new GeoPoint(36370000,-117195003),// california
					     new GeoPoint(33865828,-118404626),//los angeles
					     new GeoPoint(55715073,37491016),//moscow
						};
	public static boolean StartedPreload=false;
	static boolean use_backup=false;
	
	private static class MapDrawer implements Runnable{
		Canvas c;
		MapView m;
		MapDrawer(Canvas c,MapView m){
			this.c=c;
			this.m=m;
		}
		@Override
		public void run() {
			// With use_backup set the bitmap is left as it is.
			if(!use_backup)m.draw(c);
		}
	}
	
	public static void BindTextures(GL10 gl){
		TextureManager.bindTexture(gl, "map", myBitmap);
	}
	
	/**
	 * Java's % keeps the sign of its left side, so a negative position gives a negative index.
	 */
	public static void Warp(int position){
		NewPosition=position%PointsOfInterest.length;
	}
	
	public MapHandler(Context ctx){
		myBitmap= Bitmap.createBitmap(C.WIDTH,C.HEIGHT, Bitmap.Config.RGB_565);
		myCanvas = new Canvas(myBitmap);
		myMap= new MapView(ctx,MAP_API_KEY);
		myMap.getController().setZoom(17);
		myMap.setSatellite(true);
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE); 
		Location l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if(l != null){
			// With no last known network location, a random point of interest is used instead.
			myMap.getController().setCenter(new GeoPoint((int) (l.getLatitude()*1E6),(int)( l.getLongitude()*1E6)));
		}else{
			myMap.getController().setCenter((PointsOfInterest[(int)(Math.random()*PointsOfInterest.length)]));
		}
	}
	
	public static class MapViewContainer extends MapActivity{
		public MapView myMap;
		MapViewContainer(){}
		protected boolean isRouteDisplayed() {
			return false;
		}
	}
	
	public void align(int screen_width,int screen_height){
		MapHandler.screen_height=screen_height;
		MapHandler.screen_width=screen_width;
		ground.x=0;
		ground.y=0;
		ground.w=MapHandler.screen_width;
		ground.h=MapHandler.screen_height;
		myMap.layout(0, 0,C.WIDTH,C.HEIGHT);
		double r1;
		double r2;
		r1=(double)MapHandler.screen_width/C.WIDTH;
		r2=r1*C.HEIGHT;
		// ratio is the share of the bitmap height that fills the screen once its width is
		// stretched to the screen: for 480x800, 480/256=1.875, 1.875*2048=3840 and ratio=800/3840,
		// about 0.208.
		ratio=(float)(MapHandler.screen_height/r2);
	}
	public void draw(GL10 gl){
		// The preload draws the new location into the same bitmap. It is first uploaded after step
		// resets frame to 0 for the next cycle.
		if(phase>StartPreload&&!StartedPreload){
			NewPosition=(int)(Math.random()*PointsOfInterest.length);
			myMap.getController().setCenter(PointsOfInterest[NewPosition]);
			myThread = new Thread(myDrawer);
			myThread.setPriority(Thread.MIN_PRIORITY);
			myThread.start();
			StartedPreload=true;
		}
		// Starts a background draw and uploads the bitmap at frame 0, then at frames 3, 9, 27 and
		// so on (3 to the power exp) while phase is below 0.30. Each later upload picks up what
		// the thread has drawn since.
		if(frame==0||((frame!=1)&&(Math.pow(3, exp)==frame)&&(phase<StartPreload))){
			if(myDrawer==null){
				myDrawer=new MapDrawer(myCanvas,myMap);
			}
			myThread = new Thread(myDrawer);
			myThread.setPriority(Thread.MIN_PRIORITY);
			myThread.start();
			BindTextures(gl);
			exp++;
		}
		
		//draw the map
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		// The texture matrix maps t to ratio*t - top, a band of height ratio. top moves from ratio
		// at phase 0 to 1 at phase 1, so the band slides from [-ratio, 0] to [-1, ratio-1].
		double top=(1-ratio)*this.phase+ratio;
		gl.glTranslatef(0, -(float)top, 0);
		gl.glScalef(1,ratio, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		DalveNorGlu.Draw(gl,ground);
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		//end draw map
		frame++;
	}
	
	public void step(Simulation sim){
		// With speed 0.02 phase wraps after TimeStep totals 50; resetting frame, exp and
		// StartedPreload restarts the upload schedule and allows the next preload.
		phase+=speed*sim.TimeStep;
		if(phase>1){
			phase=0;
			frame=0;
			exp=0;
			StartedPreload=false;
		}
	}
	
	public void Update(){
		// Draws on the caller's thread, unlike MapDrawer.
		myMap.draw(myCanvas);
	}
}
