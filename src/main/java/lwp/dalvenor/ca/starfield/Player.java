/*
 * Moves the ship sideways from tilt input and draws it. Position is static, so Sim's hit tests
 * read Player.x and Player.z. The mesh and joypad are static too and shared by every Player.
 */
package lwp.dalvenor.ca.starfield;

import android.content.Context;

import com.dalvenor.ca.libraries.Mesh;
import com.dalvenor.ca.libraries.SensorJoypad;
import com.dalvenor.ca.libraries.trackedFloat;

import javax.microedition.khronos.opengles.GL10;

public class Player {
	static public final float MAX_XS=1.f;
	static Mesh mJetMesh=null;
	static SensorJoypad mJoypad=null;
	static public float x=0;
	static float z=0;
	static public final float SIZE=.05f;
	
	public Player(Context ctx){
		// After onDestroy the joypad is gone, and a new Player builds it again.
		if (mJetMesh==null || mJoypad==null){
			mJetMesh=new Mesh(ctx, R.xml.ship,String.valueOf(R.drawable.ship_texture));
			mJoypad=new SensorJoypad(ctx);
		}
		
	}

	trackedFloat xs=new trackedFloat(0);
	public void draw(GL10 gl) {
		gl.glPushMatrix();
		gl.glTranslatef(x,0,z);
		gl.glRotatef(xs.value*2000f, 0, 0, -1);
		
		gl.glRotatef(180,0,1,0);
		gl.glRotatef(-90,1,0,0);
		
		mJetMesh.draw(gl);

		gl.glPopMatrix();
	}
	public void onDestroy() {
		if (mJoypad!=null)
			mJoypad.destroy();
		// onResume, or a new Player, builds a new one.
		mJoypad=null;
	}
	
	public void onResume(Context ctx) {
		if (mJoypad==null){
			mJoypad=new SensorJoypad(ctx);
			SensorJoypad.Calibrate();
		}
		
	}

	public void step(Sim game) {
		/* Steering Control */
			float Dir = (float) (SensorJoypad.x/650f)
				* game.TimeStep;
			if (Math.abs(Dir) < .01f)
				Dir = 0;
			float xs_max=MAX_XS*game.TimeStep;
			if (Dir > xs_max)
				Dir =xs_max;
			if (Dir <- xs_max)
				Dir = -xs_max;
			
			xs.AddValue(Dir);
		
		// The buffered xs moves x, which is then kept inside the board.
		x+= xs.Buffered();
		if (x>GameBoard.MAX_X){
			x=GameBoard.MAX_X;
		}
		if (x<GameBoard.MIN_X){
			x=GameBoard.MIN_X;
		}
	}
}
