/*
 * Feeds orientation sensor readings into static fields that other code reads as joystick axes,
 * with y measured from a calibrated rest angle.
 */
package com.dalvenor.ca.libraries;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorJoypad implements SensorEventListener { 
		
	public static float force = 50f;

	/**
	 * Static, so each new instance replaces the context and manager that destroy, onPause and
	 * onResume use.
	 */
	private static Context ctx;
	private static SensorManager sm;
	
	public static double raw_x = 0, raw_y = 0; 
	public static double x = 0, y = 0; 
	public static double ydefault = 0; 
	
	public static void Calibrate() {
		// Takes the current raw pitch reading as the new zero for y.
		ydefault = raw_y;
	}
	
	public SensorJoypad(Context CTX) {
		ctx = CTX;
		
		sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		sm.registerListener(this, 
			sm.getDefaultSensor(Sensor.TYPE_ORIENTATION),
			SensorManager.SENSOR_DELAY_GAME);
		
	}
	
	public void destroy() {
		if (sm != null) { sm.unregisterListener(this); }
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }

	@Override
	public void onSensorChanged(SensorEvent event) {
		raw_x = event.values[2];
		raw_y = event.values[1];
		// Each axis is negated and scaled by force; with values[1] = 10, ydefault = 4 and force
		// 50, y is -300.
		x = -(event.values[2]) * force;
		y = -(event.values[1]- ydefault) * force;
	}
	
	
	public void onResume() {
		if (sm != null) {
		sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
		 }
		
	}
	
	public void onPause() {
		if (sm != null) { sm.unregisterListener(this);}
	}


}
