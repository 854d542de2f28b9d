/*
 * Models one meteor that moves along z at a random speed and spin and wraps back to the far edge.
 * Once Sim marks it dead, it plays its own explosion until that finishes.
 */
package lwp.dalvenor.ca.starfield;

import android.content.Context;

import com.dalvenor.ca.libraries.Explosion;
import com.dalvenor.ca.libraries.Mesh;
import com.dalvenor.ca.libraries.DalveNorUtil;

import javax.microedition.khronos.opengles.GL10;

public class Meteor {
	static Mesh mMeteorMesh=null ;
	/**
	 * Spawns across 1.5 times the board's x range, at the far z edge.
	 */
	float x=(float) ((Math.random()*(GameBoard.MAX_X*1.5-GameBoard.MIN_X*1.5))+(GameBoard.MIN_X*1.5));
	float z=GameBoard.MIN_Z ;
	float z_speed=(float) (Math.random()+.01f);
	
	float size=(float) ((Math.random()*.25)+.025f);
	boolean dead=false;
	Explosion mExplosion;
	public Meteor(Context ctx){
		if (mMeteorMesh==null)
			mMeteorMesh=new Mesh(ctx, R.xml.meteor,String.valueOf(R.drawable.meteor));
		mExplosion=new Explosion();
	}
	
	float mRandomRotationElement1 =(float)Math.random();
	float mRandomRotationElement2 =(float)Math.random();
	float mRandomRotationElement3 =(float)Math.random();
	/**
	 * True only when the explosion has finished, which is when Sim removes the meteor; the dead
	 * field marks the hit itself.
	 */
	public boolean dead() {
		return mExplosion.dead();
	}
	float theta=0;
	float theta_speed=(float)(Math.random()*50);
	public void draw(GL10 gl) {
		gl.glPushMatrix();
		gl.glTranslatef(x, 0, z);
		gl.glScalef(size, size, size);
		if (!dead){
			gl.glRotatef(theta, mRandomRotationElement1, mRandomRotationElement2, mRandomRotationElement3);
			mMeteorMesh.draw(gl);
		} else {
			// Depth writes are off while the explosion draws and are turned back on right after.
			gl.glDepthMask(false);
			gl.glScalef(.05f, .05f, .05f);
			gl.glRotatef(130f, 1, 0, 0);
			
				mExplosion.draw(gl);
				gl.glDepthMask(true);
		}
		gl.glPopMatrix();
		
	}

	public void step(Sim g) {
		if (dead){
			mExplosion.step(g);
		} else {
			z+=z_speed*g.TimeStep;
			if (z>GameBoard.MAX_Z){
				z=GameBoard.MIN_Z;
				x=(float) DalveNorUtil.RangedRandom(GameBoard.MIN_X, GameBoard.MAX_X);
			}
			theta+=theta_speed*g.TimeStep;
		}
		
	}

}
