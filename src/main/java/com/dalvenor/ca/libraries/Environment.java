/*
 * Drives scene lighting and fog from a slowly changing ambient colour. updateEnv feeds the target
 * Color into smoothed AmbientColor values and copies the results into fogColor and its direct
 * buffer for glFogfv. The constructor must allocate that buffer before updateEnv runs, because
 * updateEnv is static and writes to it. Each draw moves a light along an arc, applies the fog
 * mode, colour and density, and gives the light the current ambient colour.
 */
package com.dalvenor.ca.libraries;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Environment extends BasicObject {
   // Fog
   public static FloatBuffer fogColorBfr;
   /**
    * A buffer of 50 is set on each of these in the constructor, so colour changes fade in
    * gradually.
    */
   static trackedFloat[] AmbientColor =  {new trackedFloat(1.0f),new trackedFloat(1.0f),new trackedFloat(1.0f)};
   static int Amplitude = 10000;
   static float[] Color = {0.8f,0.8f,1.0f};
   static float Distance = 100.0f;
   /**
    * Only the first three entries are updated, so alpha stays 1.0.
    */
   public static float[] fogColor = {
      0.9f, 0.9f, 1.0f, 1.0f };
   public static float fogDensity = 0.0f;
   static float Height = -.5f;
   private final int[] fogMode = {
      GL10.GL_EXP,
      GL10.GL_EXP2,
      GL10.GL_LINEAR};                // Storage For Three Types Of Fog

   Light MyLight = new Light(0,1.0f,0);

   public static void updateEnv() {
      AmbientColor[0].AddValue(Color[0]);
      AmbientColor[1].AddValue(Color[1]);
      AmbientColor[2].AddValue(Color[2]);
      fogColor[0] = AmbientColor[0].Buffered();
      fogColor[1] = AmbientColor[1].Buffered();
      fogColor[2] = AmbientColor[2].Buffered();
      for (int i = 0; i < fogColor.length;i++) {
         fogColorBfr.put(i,fogColor[i]);
      }
   }


   public Environment() {
      for (int i = 0; i < 3;i++) {
         AmbientColor[i].Buffer = 50;
      }
      ByteBuffer bb = ByteBuffer.allocateDirect(fogColor.length*4);
      bb.order(ByteOrder.nativeOrder());
      fogColorBfr = bb.asFloatBuffer();

      updateEnv();
   }

   public boolean dead() {
      return false;
   }

   public void draw(GL10 gl) {
      // Moves the light on a half-circle of radius 100 that repeats every 10π time units. The abs
      // keeps it at or above the horizon: at t=0 it sits at (100,0,0).
      MyLight.NewPosition ((float) Math.cos(Simulation.CurrentGameTime/5.0f) * Distance,
                           (float) Math.abs(Math.sin(Simulation.CurrentGameTime /5.0f) * Distance),0);

      // fogMode[0] selects GL_EXP. With the default density of 0 the fog factor is e^0=1, so no
      // fog shows.
      gl.glFogx(GL10.GL_FOG_MODE, fogMode[0]);// Fog Mode
      gl.glFogfv(GL10.GL_FOG_COLOR, fogColorBfr);// Set Fog Color
      gl.glFogf(GL10.GL_FOG_DENSITY, fogDensity);// Set Fog Density
      MyLight.NewColor(AmbientColor[0].value,AmbientColor[1].value,AmbientColor[2].value);
      MyLight.initialize(gl);

      MyLight.Draw(gl);
   }
}
