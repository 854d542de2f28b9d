/*
 * A single projectile that Reset revives at the player's x and z only while dead; step moves it
 * along z by Speed times the time step until it passes GameBoard.MIN_Z, and draw renders its
 * sprite while it is alive.
 */
package lwp.dalvenor.ca.starfield;

import com.dalvenor.ca.libraries.Drawable;
import com.dalvenor.ca.libraries.DalveNorGlu;
import com.dalvenor.ca.libraries.Simulation;

import javax.microedition.khronos.opengles.GL10;

public class Bullet extends Drawable{
	DalveNorGlu.sprite Sprite1;
	public boolean dead = true;
	public float SIZE = .08f;
	
	public static int Speed = -7;
	
	public Bullet(){
		Sprite1 = new DalveNorGlu.sprite(1,1, String.valueOf(R.drawable.fireball));
	}
	
	float x,z;
	/**
	 * Spawns a bullet at the player's position
	 */
	public void Reset(){
		if(dead){
			Sprite1.h_align = DalveNorGlu.sprite.ALIGN_MIDDLE;
			Sprite1.v_align = DalveNorGlu.sprite.ALIGN_MIDDLE;
			dead = false;

			x = Player.x;
			z = Player.z;

			Sprite1.w = 0.3f;
			Sprite1.h = 0.3f;

		}
	}
	
	public void step(Simulation mSimulation){
		// With Speed -7 and a TimeStep of 0.02, z falls by 0.14 per step.
		z += Speed * mSimulation.TimeStep;

		if(z < GameBoard.MIN_Z){
			dead = true;
		}

	}

	public void draw(GL10 gl){
		if(dead == false){
			gl.glDisable(GL10.GL_CULL_FACE);
			gl.glPushMatrix();

			gl.glTranslatef(x, 0, z);
			gl.glRotatef(90,1,0,0);
			

			DalveNorGlu.Draw(gl, Sprite1);

			gl.glPopMatrix();
			
			gl.glEnable(GL10.GL_CULL_FACE);
		}
	}
}
