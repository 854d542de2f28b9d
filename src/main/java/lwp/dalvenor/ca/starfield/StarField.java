/*
 * Scatters 300 white points through a box twice the game board's x and z bounds and between -2 and
 * 2 in y, and moves each one forward in z every step. The constructor fills positions and speeds
 * once. step() advances them and wraps them back, and draw() renders them as untextured points.
 */
package lwp.dalvenor.ca.starfield;

import com.dalvenor.ca.libraries.DirectBufferHelper;
import com.dalvenor.ca.libraries.DalveNorUtil;
import com.dalvenor.ca.libraries.Simulation;
import com.dalvenor.ca.libraries.texturemanager.TextureManager;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class StarField {
	private final static int COUNT = 300;
	final static float MIN_SPEED = 0;
	final static float MAX_SPEED= 0.5f;
	/**
	 * Static, so every StarField shares one speed table, and each construction refills it.
	 */
	final static float[] SPEEDS = new float[COUNT];
	final static float MIN_X = GameBoard.MIN_X * 2; 
	final static float MIN_Y = -2;
	final static float MIN_Z = GameBoard.MIN_Z * 2; 
	final static float MAX_X = GameBoard.MAX_X * 2;
	final static float MAX_Y = 2;
	final static float MAX_Z = GameBoard.MAX_Z * 2;
	
	/**
	 * Stars are stored as interleaved x, y, z triples, so star i sits at indices 3i to 3i+2.
	 */
	FloatBuffer Positions = DirectBufferHelper.allocate(COUNT * 3);
	FloatBuffer Colors = DirectBufferHelper.allocate(COUNT * 3);
	FloatBuffer Sizes = DirectBufferHelper.allocate(COUNT);

	StarField() {
		init();
	}

	public void draw(GL10 gl) {
		gl.glPointSize(2);
		gl.glColor4f(1, 1, 1, 1);

		TextureManager.activateTexture(gl, null);
		gl.glEnableClientState (GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState (GL10.GL_TEXTURE_COORD_ARRAY); 
		gl.glDisableClientState (GL10.GL_COLOR_ARRAY);
		// Only absolute get and put touch the buffer, so its position stays at 0 and GL reads from
		// the first star.
		gl.glVertexPointer ( 3 , GL10.GL_FLOAT , 0 , Positions );
		gl.glDrawArrays ( GL10.GL_POINTS , 0 , COUNT );
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
	
	private void init(){
		for (int i=0; i < COUNT; i++){
			Positions.put(i*3, (float) DalveNorUtil.RangedRandom(MIN_X, MAX_X));
			Positions.put(i*3 + 1, (float) DalveNorUtil.RangedRandom(MIN_Y,MAX_Y));
			Positions.put(i*3 + 2, (float) DalveNorUtil.RangedRandom(MIN_Z,MAX_Z));
			// Speeds fall in [0, 0.5); Math.random() of 0.4 gives 0.2.
			SPEEDS[i] = MIN_SPEED + (float)Math.random() * MAX_SPEED; 
		}
	}

	void step(Simulation sim) {
		float oldPos;
		
		for (int i=0; i < COUNT; i++){
			oldPos = Positions.get(i*3 + 2);
			// Movement scales with the current game time, so stars speed up as play goes on; for
			// example, 0.5 × 0.02 × 10 / 5 gives 0.02.
			oldPos += SPEEDS[i] * sim.TimeStep * Simulation.CurrentGameTime / 5; 
			
			// stars that pass the far edge wrap around to the near edge
			if (oldPos > MAX_Z){ 
				// The overshoot past MAX_Z is dropped, so a wrapped star restarts exactly at
				// MIN_Z.
				oldPos = MIN_Z;
			}
			
			Positions.put(i*3 + 2, oldPos);
		}
	}
}
