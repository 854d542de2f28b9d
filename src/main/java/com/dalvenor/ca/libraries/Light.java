/*
 * Positions one fixed-function light from three offsets and uploads its ambient, diffuse and
 * position values to GL. initialize must run before Draw, because it builds the three direct
 * buffers that Draw passes to glLightfv. NewPosition, TrackPlayer and randomize change the offsets
 * that Draw translates by.
 */
package com.dalvenor.ca.libraries;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One fixed-function GL light. The nth Light constructed uses GL_LIGHT0 + n, counted round the
 * eight lights that GL ES 1.x has.
 */
public class Light {

	Context _ctx;
	
	public FloatBuffer
		lightPosBfr,
		lightDifBfr,
		lightAmbBfr;
	
	public float[]
		lightAmb = new float[] { 0.5f, 0.5f, 0.5f, 1.f },
		lightDif = new float[] { 1f, 1f, 1f, 1f },
		lightPos = new float[] { 0f, 0f, 0f, 0f };

	int num = 0;
	
	trackedFloat[] Offset = new trackedFloat[] { 
		new trackedFloat(), 
		new trackedFloat(), 
		new trackedFloat() 
	};
	trackedFloat
		x = new trackedFloat(),
		y = new trackedFloat(),
		z = new trackedFloat();
	
	public void debug() {
	}
	
	static int count = 0;
	
	public Light(float x, float y, float z) {
		Offset[0].AddValue(x);
		Offset[1].AddValue(y);
		Offset[2].AddValue(z);
		
		// count never goes down, so every new Light takes the next light number, replacements
		// included, and the ninth takes GL_LIGHT0 again.
		num = count % 8;
		
		count++;
	}
	
	public void Draw(GL10 gl) {
		gl.glPushMatrix();
		gl.glTranslatef(Offset[0].Buffered(), Offset[1].Buffered(), Offset[2].Buffered());
		
		gl.glEnable(num+GL10.GL_LIGHT0);
		gl.glLightfv(num+GL10.GL_LIGHT0, GL10.GL_AMBIENT, lightAmbBfr);
		gl.glLightfv(num+GL10.GL_LIGHT0, GL10.GL_DIFFUSE, lightDifBfr);
		gl.glLightfv(num+GL10.GL_LIGHT0, GL10.GL_POSITION, lightPosBfr);
		
		gl.glPopMatrix();
	}
	
	void Wrap(FloatBuffer fb, float[] FloatArray) {
		// Writes by absolute index, so fb's position is unchanged, and fb needs room for every
		// element.
		for (int i = 0; i < FloatArray.length; i ++) {
			fb.put(i,FloatArray[i]);
		}
	}
	
	FloatBuffer InitFB(float[] FloatArray) {
		// Returns a zeroed native-order buffer sized at 4 bytes per float without copying the
		// values in. refresh then replaces these buffers.
		ByteBuffer bb = ByteBuffer.allocateDirect(FloatArray.length*4);
		bb.order(ByteOrder.nativeOrder());
		
		return bb.asFloatBuffer();
	}
	
	public void initialize(GL10 gl) {
		lightPosBfr = InitFB(lightPos);
		lightDifBfr = InitFB(lightDif);
		lightAmbBfr = InitFB(lightAmb);
		
		// The fourth component stays 0, which GL treats as a directional light whose direction
		// comes from x, y, z, so the translation in Draw does not move it.
		lightPos[0] = Offset[0].Buffered()*Multiplier;
		lightPos[1] = Offset[1].Buffered()*Multiplier;
		lightPos[2] = Offset[2].Buffered()*Multiplier;
		
		refresh();
	}
	
	public void NewColor(float r, float g, float b) {
		// Changes only the array. Draw sees the change once refresh rebuilds lightDifBfr, which
		// happens in initialize.
		lightDif[0] = r;
		lightDif[1] = g;
		lightDif[2] = b;
	}
	
	public void NewPosition(float x, float y, float z) {
		Offset[0].AddValue(x);
		Offset[1].AddValue(y);
		Offset[2].AddValue(z);
	}
	
	void refresh() {
		lightPosBfr = DirectBufferHelper.FloatArrayToDirectFloatBuffer(lightPos);
		lightDifBfr = DirectBufferHelper.FloatArrayToDirectFloatBuffer(lightDif);
		lightAmbBfr = DirectBufferHelper.FloatArrayToDirectFloatBuffer(lightAmb);
	} 
	
	/**
	 * Moves the light to follow the given entity.
	 * @param me
	 */
	public void TrackPlayer(GameEntity me) {
		// With distance 0, an entity at (1, 2, 3) puts the light at (1, 2.05, 3), LIGHT_HEIGHT
		// above the entity.
		NewPosition(me.x+distance,me.y+distance+LIGHT_HEIGHT,me.z+distance);
	}
	
	static float Multiplier = 1f;
	static float distance = 0f;
	public static float LIGHT_HEIGHT = 0.05f; 
	
	public void randomize(int MAX, boolean positive) {
		if (!positive) {
			Offset[0].value = ((float)(Math.random() * MAX));
			Offset[1].value = ((float)(Math.random() * MAX));
			Offset[2].value = ((float)(Math.random() * MAX));
		} else {
			// Math.random() * MAX is already non-negative when MAX >= 0, so abs only matters for a
			// negative MAX: -5 gives values in [0, 5) instead of (-5, 0].
			Offset[0].value = Math.abs((float)(Math.random() * MAX));
			Offset[1].value = Math.abs((float)(Math.random() * MAX));
			Offset[2].value = Math.abs((float)(Math.random() * MAX));
		}
	}
	
	static int max_lights = 10;
}
