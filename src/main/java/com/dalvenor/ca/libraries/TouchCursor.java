/*
 * Draws a cursor as two copies of the same textured quad at (x, y), scaled by width and height.
 * The first turns with Camera.CurrentYRot plus x/20; the second is blended additively (GL_ONE,
 * GL_ONE) and spins 20 degrees per unit of Simulation.CurrentGameTime plus y/20.
 */
package com.dalvenor.ca.libraries;

import com.dalvenor.ca.libraries.texturemanager.TextureManager;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class TouchCursor extends UIElement {

	public TouchCursor(int w, int h, String string) {
		super(w, h, string);
		// Rewinds the buffers shared by every UIElement so GL reads them from the start.
		UIElement.MapBuffer.rewind();
		UIElement.ColorBuffer.rewind();
		UIElement.VertexBuffer.rewind();
	}

	public void draw(GL11 gl) {
		gl.glPushMatrix();
		gl.glTranslatef(this.x, this.y, 0f);
		gl.glScalef(width, height, 0f);

		gl.glPushMatrix();
		// Rotating about -z turns the quad the opposite way to a positive angle about +z.
		gl.glRotatef(Camera.CurrentYRot + this.x / 20.0f, 0, 0, -1);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, MapBuffer);
		gl.glFrontFace(GL10.GL_CW);

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, VertexBuffer);
		TextureManager.activateTexture(gl, this.Image);
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);

		gl.glPopMatrix();

		gl.glPushMatrix();
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
		gl.glRotatef((float) (20.0 * Simulation.CurrentGameTime) + this.y / 20.0f, 0, 0, -1);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, MapBuffer);
		gl.glFrontFace(GL10.GL_CW);

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, VertexBuffer);
		TextureManager.activateTexture(gl, this.Image);
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);

		gl.glPopMatrix();

		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glPopMatrix();

	}
}
