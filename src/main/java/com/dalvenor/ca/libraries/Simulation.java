package com.dalvenor.ca.libraries;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Simulation implements Runnable {
	private Ground myGround;
	protected long Last_Time = 0;
	public long Time;
	public float TimeStep;
	public ArrayList<Player> Players = new ArrayList<Player>();
	public static double CurrentGameTime = 0; // In seconds
	public static float TimeSpeed = 1.0f;
	private float FPS;
	public static Player CurrentObject;
 
	public Simulation() {}
	
	public Simulation(Player[] set) {
		for (Player P : set) {
			Players.add(P);
		}
	}
	
	public void draw(GL10 gl) {
	
	}
	
	 public int fps() {
         // A step of 0 (no time has passed) has no rate, so it leaves the average as it is.
         if (TimeStep > 0) {
             float CurrentFPS = 1.0f / TimeStep;
             // This is a running average that weights the previous FPS 10 to 1. For example, 60
             // and 50 give (600 + 50) / 11 = 59.
             FPS = ((FPS * 10) + CurrentFPS) / 11;
         }
         
         return (int) FPS;
 	}

	 
	 public void reset() {
		 CurrentGameTime = 0;
	 }
	
	@Override
	public void run() {	
			Last_Time = Time;
			Time = System.nanoTime();
			TimeStep = (float) (Time - Last_Time) / 1e9f;
			// On the first call Last_Time is 0, so the step is huge. That step and any gap over
			// one second count as zero, so game time never jumps.
			if (TimeStep > 1) { TimeStep = 0; }
			// TimeSpeed scales game time, and 0 freezes it.
			CurrentGameTime += TimeStep * TimeSpeed;
	}

	public void SetGround(Ground ground) {
		myGround = ground;	
	}
	
	/*
	 * Sets the players height to the ground height. 
	 */
	public void SetPlayerHeightFromGround() {
		for (int i = 0; i < Players.size(); i++) {
			
			Players.get(i).SetHeightFromGround(myGround);
		}
	}
	
}
