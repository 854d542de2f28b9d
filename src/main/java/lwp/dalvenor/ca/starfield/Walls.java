/*
 * Draws two textured side walls, with a texture that scrolls faster as game time grows. On high
 * graphics quality it draws a second layer that scrolls at a different rate.
 */
package lwp.dalvenor.ca.starfield;

import com.dalvenor.ca.libraries.DalveNorGlu;
import com.dalvenor.ca.libraries.Simulation;

import javax.microedition.khronos.opengles.GL10;

public class Walls {
	static DalveNorGlu.sprite Wall = new DalveNorGlu.sprite(1,1, String.valueOf(R.drawable.wall));
	
	public Walls(){
	}
	
	public void draw(GL10 gl){
		// Depth writes are off, so the walls never hide what is drawn after them.
		gl.glDepthMask(false);
		gl.glPushMatrix();
		gl.glScalef(1,2,1);
		gl.glMatrixMode(GL10.GL_TEXTURE);
		// Texture offset grows with the square of game time, and drawWalls adds its own shift on
		// top of it.
		gl.glTranslatef((float) (Simulation.CurrentGameTime * Simulation.CurrentGameTime / 70), 0, 0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		this.drawWalls(gl);
		gl.glPopMatrix();
		// The second pass lacks the doubled height and the squared shift, because the pop undid
		// the scale and drawWalls reset the texture matrix.
		if (Settings.GraphicsQuality.equals("High")){
			this.drawWalls(gl);
		}
		gl.glDepthMask(true);
	}
	
	public void drawWalls(GL10 gl){
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glTranslatef((float) -Simulation.CurrentGameTime /3,0,0);
		gl.glScalef(20, 1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		
		gl.glDisable(GL10.GL_CULL_FACE);
		
		gl.glPushMatrix();
		gl.glScalef(1, 1, 20);
		// Translation comes after the z scale, so 0.02 becomes 0.4 in z, while x stays at ±1.3.
		gl.glTranslatef(1.3f, -.5f, .02f);
		gl.glRotatef(90, 0, 1, 0);
		DalveNorGlu.Draw(gl, Wall);
		gl.glPopMatrix();
		
		gl.glPushMatrix();
		gl.glScalef(1, 1, 20);
		gl.glTranslatef(-1.3f, -.5f, .02f);
		gl.glRotatef(90, 0, 1, 0);
		DalveNorGlu.Draw(gl, Wall);
		gl.glPopMatrix();
		
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glMatrixMode(GL10.GL_TEXTURE);
		// The reset keeps later draws and the next frame from inheriting the scroll.
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

}
