/*
 * Places the 3D camera from smoothed device sensors and a smoothed target position, keeping nearly
 * all of its state in static fields shared with the rest of the game. onSensorChanged averages
 * accelerometer and magnetometer readings into the rotation matrix mR and the orientation angles
 * in Rot. Draw builds the view from a fixed tilt, mR (except in STATIONARY mode) and a yaw, reads
 * the result back, and offsets the eye along the view direction. It then clamps the eye above the
 * ground and refreshes the three sprite partitions. Positions enter through NewPosition or
 * TrackPlayer before Draw reads them.
 */
package com.dalvenor.ca.libraries;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Camera extends GameEntity implements SensorEventListener  {

   public enum ControlModes {
      COMPASS_MODE,
      STATIONARY
   }

   public static Ground GroundBinding;

   /**
    * The smallest gap kept between the eye and the height returned by GroundBinding.
    */
   private final static float MIN_GROUND_HEIGHT =0.04f;

   /**
    * Draw builds the vector (0,0,-CAM_DISTANCE), so the default -0.2 places the eye 0.2 along
    * view-space +z before it is rotated into world space.
    */
   public static trackedFloat CAM_DISTANCE = new trackedFloat(-0.2f);
   public static float CAM_LEFTRIGHT = 0;
   public static ControlModes CONTROLMODE = ControlModes.COMPASS_MODE;

   public static boolean DISABLE_INPUT = false;
   // Position Tracking
   public static trackedFloat[] Offset = {
      new trackedFloat(),new trackedFloat(),new trackedFloat()};

   /**
    * These static fields hide the x, y, z inherited from GameEntity, so Draw writes shared
    * class-level values and leaves the instance fields untouched.
    */
   public static float x;
   public static float y;
   public static float z;

   public static float YRotOffset = 0;
   public static float TILT_SENSITIVITY = 1000;
   float StabilizationDelta = 2;

   public static void PointInDirection(float dir) {
      // Stored in degrees, as Draw hands it to glRotatef, relative to the current smoothed
      // heading in Rot[1].
      YRotOffset = dir - Rot[1].value;
   }
   public static float RotSpeed = 0;
   private SensorManager mSensorManager;
   Context _ctx;
   float theta = 0;

   // View Tracking
   public static trackedFloat FOV = new trackedFloat(85);

   static public trackedFloat XRotationDefault = new trackedFloat(25);

   public static float CurrentYRot = 0;

   // Raw Input values
   public static float mGData[] = new float[3];
   public static float mMData[] = new float[3];
   public static float mGData_raw[] = new float[3];
   public static float mMData_raw[] = new float[3];

   public static float mR[] = new float[16];
   public static float mI[] = new float[16];
   static float[] mOrientation = new float[3];

   public static float HEIGHT = 0;

   public static trackedFloat[] Rot = {
      new trackedFloat(),new trackedFloat(),new trackedFloat()};

   public static float page = 0;

   public static float MOVE_BACK = 0;

   static float[] lastRaw = new float[3];

   public static float buffer = 35;

   /**
    * Sets the smoothing buffers, giving the Y components a third of the value by integer division
    * (i=10 gives 3). It also sets the sensor averaging weight.
    */
   public static void setSpeedBuffer(int i) {
      Offset[0].Buffer = i;
      Offset[1].Buffer = i/3;
      Offset[2].Buffer = i;
      Rot[0].Buffer = i;
      Rot[1].Buffer = i/3;
      Rot[2].Buffer = i;
     buffer = i;
   }
   /**
    * Restores the default smoothing, including a sensor averaging weight of 35.
    */
   public static void resetSpeedBuffer() {
      Offset[0].Buffer = 5;
      Offset[1].Buffer = 3;
      Offset[2].Buffer = 5;
      Rot[0].Buffer = 6;
      Rot[1].Buffer = 6;
      Rot[2].Buffer = 6;
      buffer = 35;
   }

   public static void debug() {
   }

   /**
    * Each Draw refreshes the three partitions with the camera's x, z and angles.
    */
   public static SpriteManager.Partition[] sp = new SpriteManager.Partition[3];

   static {
      sp[0] = new SpriteManager.Partition(0,0,0);
      sp[1] = new SpriteManager.Partition(0,0,0);
      sp[2] = new SpriteManager.Partition(0,0,0);
   }

   /**
    * The starting position goes straight into the Offset values. Sensors are registered only when
    * setup is true, and any failure there is swallowed, which may leave mSensorManager null.
    */
   public Camera(Context ctx, float cx, float cy, float cz,boolean setup) {
      mCtx = ctx;
      Offset[0].value = cx;
      Offset[1].value = cy;
      Offset[2].value = cz;

      resetSpeedBuffer();
      // Sensor Declaration
      if (setup) {
         try {
            mSensorManager = (SensorManager) mCtx.getSystemService(Context.SENSOR_SERVICE);

            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                                            SensorManager.SENSOR_DELAY_GAME);

            // Sensor pipe for accelerometer
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                                            SensorManager.SENSOR_DELAY_GAME);
         }
         catch (Exception e) {

         }
      }
   }
   /**
    * Field initializers run before the constructor body whatever their position, so this null does
    * not overwrite the ctx assigned there.
    */
   Context mCtx = null;

   public void Destroy() {
      if (mSensorManager != null) {
         mSensorManager.unregisterListener(this);
      }
   }

   /**
    * RotSpeed is added once per call, so it acts as a yaw rate in degrees per frame.
    */
   public void Draw(GL10 gl)
   {
      // Set Camera
      YRotOffset += RotSpeed;

      x = Offset[0].Buffered();
      y = Offset[1].Buffered() + HEIGHT;
      z = Offset[2].Buffered();

      Matrix m = new Matrix(mR);

      gl.glRotatef(-XRotationDefault.Buffered(),1,0,0);

      if (CONTROLMODE !=  ControlModes.STATIONARY) {
         // Applies the sensor rotation matrix only outside STATIONARY mode.
         gl.glMultMatrixf(m.m, 0);
      }
      gl.glRotatef(90,1,0,0);

      // page is scaled to 200 degrees of extra yaw per unit.
      gl.glRotatef(YRotOffset + page * 200,0,1,0);
      ((GL11)gl).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, m.m, 0);

      Vector vScreen = new Vector(0,0,-CAM_DISTANCE.Buffered());

      EyeVector.set(0,0,-1);
      // Only rotations have been applied since the read-back, and translation comes later.
      // Transposing therefore reverses them, carrying the view-space vectors below into world
      // space.
      m.transpose();
      vScreen.multiply(m);

      EyeVector.multiply(m);
      // Flattens the eye direction onto the horizontal plane before normalizing, so the sprite
      // angles below use heading only.
      EyeVector.y = 0;
      EyeVector.normalize();
      x += vScreen.x;
      y += vScreen.y;
      z += vScreen.z;

      // Clamps the eye so it never goes below the ground mesh plus the minimum gap.
      if (GroundBinding != null) {
         float GroundHeight = GroundBinding.GetHeightFromMesh(x,z);
         if ( y <= MIN_GROUND_HEIGHT + GroundHeight)
            y = MIN_GROUND_HEIGHT + GroundHeight;
      }

      gl.glTranslatef(-x,-y,-z);

      // Update sprite partition information so we don't need to perform
      // angle calculations for up to 3 sprites
      double fov = FOV.value / 2;
      Test1.copy(EyeVector);
      Test1.RotateY((float)Math.toRadians(fov/2));
      Test2.copy(EyeVector);
      Test2.RotateY(-(float)Math.toRadians(fov /2));
      sp[0].theta = -(float)Math.atan2(EyeVector.x,EyeVector.z);
      sp[1].theta = -(float)(Math.atan2(EyeVector.x,EyeVector.z) + Math.toRadians(90-fov));
      sp[2].theta = -(float)(Math.atan2(EyeVector.x,EyeVector.z) + Math.toRadians(270+fov));
      sp[0].x = x;
      sp[1].x = x;
      sp[2].x = x;
      sp[0].y = z;
      sp[1].y = z;
      sp[2].y = z;
   }

   /**
    * Returns the third column of the 4x4 rotation matrix filled by getRotationMatrix.
    */
   static Vector Normal()
   {
      return new Vector(mR[2],mR[6],mR[10]);
   }

   public static Vector EyeVector = new Vector(0,0,0);

   public static Vector Test1 = new Vector(0,0,0);

   public static Vector Test2 = new Vector(0,0,0);

   /**
    * Gives the Offset values new targets, which Draw reads back through Buffered().
    */
   public void NewPosition(float x,float y,float z) {
      Offset[0].AddValue(x);
      Offset[1].AddValue(y);
      Offset[2].AddValue(z);
   }


   //+----------------------------------------------------------+
   //|                                                          |
   //|  SENSORS                                                 |
   //|                                                          |
   //+----------------------------------------------------------+
   public void onAccuracyChanged(int s, int a) {
   }
   public void onAccuracyChanged(Sensor sensor, int accuracy) {
   }
   /**
    * Each event replaces one raw array, but both smoothed arrays advance on every event. A reading
    * is averaged as (old*buffer+raw)/(buffer+1), so with buffer 35 each new reading contributes
    * 1/36.
    */
   public void onSensorChanged(SensorEvent event) {
      if (DISABLE_INPUT) return;
      switch (event.sensor.getType()) {
         case Sensor.TYPE_ACCELEROMETER:
            mGData_raw = event.values.clone();
            break;

         case Sensor.TYPE_MAGNETIC_FIELD:
            mMData_raw = event.values.clone();
            break;
      }
      // Smooth the raw readings
      for (int i = 0; i < 3;i++) {
         mGData[i] =  (mGData[i]*buffer+mGData_raw[i])/(buffer + 1);
         mMData[i]  =  (mMData[i]*buffer+mMData_raw[i])/(buffer + 1);
      }
      SensorManager.getRotationMatrix(mR, mI, mGData, mMData);
      SensorManager.getOrientation(mR, mOrientation);

      // getOrientation returns azimuth, pitch and roll in radians. They are stored in degrees,
      // with azimuth in Rot[1], roll in Rot[2] and pitch in Rot[0].
      Rot[1].AddValue((float) Math.toDegrees(mOrientation[0]));
      Rot[2].AddValue((float) Math.toDegrees(mOrientation[2]));
      Rot[0].AddValue((float) Math.toDegrees(mOrientation[1]));
      Rot[0].Buffered();
      Rot[1].Buffered();
      Rot[2].Buffered();



   }

   public void TrackPlayer (BasicObject T) {
      // Draw adds HEIGHT to the tracked position.
      NewPosition(T.x, T.y,T.z);
   }
}
