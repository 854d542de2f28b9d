/*
 * Plays a short animated explosion sprite. step advances age by the simulation time step and maps
 * it to a frame clamped to the last one. dead reports true once age passes the randomly chosen
 * lifetime. draw copies this instance's state into one static sprite shared by all explosions and
 * renders it, so each explosion overwrites it before drawing. resetExplosion reuses an instance
 * with a new position, size, lifetime, rotation and image.
 */
package com.dalvenor.ca.libraries;

import javax.microedition.khronos.opengles.GL10;

public class Explosion extends BasicObject {
   public boolean dead() {
      return age > explosionTime;
   }

   public final static int frames = 30;

   public static DalveNorGlu.sprite bomb =  new DalveNorGlu.sprite (1,1,1,1,0,-1, String.valueOf(R.drawable.explosion2));

   float age = 0;
   private final static String ExplosionImages[] = {
      String.valueOf(R.drawable.explosion1),
      String.valueOf(R.drawable.explosion2),
      String.valueOf(R.drawable.explosion3),
      String.valueOf(R.drawable.explosion4),
   };
   public String CurrentExplosion = String.valueOf(R.drawable.explosion1);

   float explosionTime = 1;
   int frame = 0;

   // Position of the explosion
   public float x;
   public float y;
   float size = 100;
   float theta = 0;

   public void draw(GL10 gl) {
      bomb.x = x;
      bomb.y = y;
      // The float size is truncated to whole units for the sprite.
      bomb.w = (int)(size);
      bomb.h = (int)(size);
      bomb.v_align = DalveNorGlu.sprite.ALIGN_MIDDLE;
      bomb.h_align = DalveNorGlu.sprite.ALIGN_MIDDLE;
      bomb.angle = theta;
      bomb.texture = CurrentExplosion;
      bomb.frames = frames;
      bomb.current_frame = frame;

      DalveNorGlu.Draw(gl,bomb);
   }

   public void step(Simulation sim) {
      age += sim.TimeStep;
      // The frame is proportional to elapsed lifetime: with explosionTime 1.0 and age 0.5, the
      // frame is 15 of 30.
      frame = (int) (frames * age / explosionTime);

      if (frame >= frames)
         frame = frames-1;
   }

   public Explosion () {
      resetExplosion(0,0,100);
   }

   public void resetExplosion(float x, float y, float scale) {
      this.x = x;
      this.y = y;
      age = 0;
      // Chooses a random lifetime from 0.8 up to, but not including, 1.3.
      explosionTime = (float) (Math.random()*.5 + .8f);
      frame = 0;
      size = scale;
      theta = (float) (Math.random() * 360);
      // Math.random() is below 1, so the index always falls within the four images.
      CurrentExplosion = ExplosionImages[(int)(Math.random()*ExplosionImages.length)];
      bomb.frames = frames;
      bomb.h_align = DalveNorGlu.sprite.ALIGN_MIDDLE;
      bomb.v_align = DalveNorGlu.sprite.ALIGN_MIDDLE;
   }
}
