/*
 * Turns touches on an on-screen pad into a drag offset and draws the pad and its touch markers.
 * The touch state is static, so every Joypad shares one anchor, one finger position and one
 * pressed flag. checkInput sets the anchor when a touch first lands inside the pad. getX and getY
 * report the finger's distance from that anchor, and ACTION_UP clears it.
 */
package com.dalvenor.ca.libraries;

import android.view.MotionEvent;

import com.dalvenor.ca.libraries.texturemanager.TextureManager;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Joypad extends Button {

	static float
	DefaultX,
	DefaultY,
	LastX,
	LastY;
	
	public static boolean pressed = false;
	static int slowDown = 50;
	TouchCursor myCursor;
	
	public static float getX() {
		if (!pressed) return 0;
		// The offset is divided by slowDown. An anchor at 100 and a finger at 150 give 50 / 50 =
		// 1.0, and an unpressed pad reads 0.
		return (LastX-DefaultX)/slowDown;
	}
	
	public static float getY() {
		if (!pressed) return 0;
		return (LastY-DefaultY)/slowDown;
	}
	
	public Joypad(int w, int h, String Image, String Texture, String Cursor) {
		super(w,h,Image,Texture);
		
		if (myCursor==null) myCursor = new TouchCursor(32,32,Cursor);
		
	}
	
	@Override
	public void checkInput(MotionEvent event) {
		// The finger position updates even outside the pad, so a drag that leaves the pad keeps
		// changing the offset.
		LastX = event.getX();
		LastY = event.getY();
		
		if (LastX>x-(width/2) && LastX<x+(width/2) && LastY>y-(height/2) && LastY<y+(height/2)) {
			if (!pressed) {
				DefaultX = LastX;
				DefaultY = LastY;
				
				pressed = true;
			}
		}
		
		if (event.getAction() == MotionEvent.ACTION_UP) pressed = false;
	}
	
	@Override
	public void draw(GL11 gl) {
		gl.glEnable(GL11.GL_BLEND);
				
		gl.glPushMatrix();
		gl.glTranslatef(x,y, 0);
		gl.glScalef(width, height, 0);
		
		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);

		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, MapBuffer);

		if (pressed) {
			// Shift to the pressed half of the texture
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glTranslatef(0, 0.5f, 0);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}

		gl.glFrontFace(GL10.GL_CW);
		
		// Draw
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, UIElement.VertexBuffer);
		
		TextureManager.activateTexture(gl, Image);
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);

		// Disable Texture
		gl.glBindTexture(GL10.GL_TEXTURE_2D,0);
		
		gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glPopMatrix();
		
		// The texture matrix is not covered by the modelview push and pop, so it is reset here to
		// undo the pressed shift.
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		if (pressed) {
			
			myCursor.x = DefaultX;
			myCursor.y = DefaultY;
			myCursor.width = 64;
			myCursor.height = 64;
			myCursor.draw(gl);
			
			// Tints the larger marker drawn at the finger. The colour is set back to white after
			// both markers.
			gl.glColor4f(0f, 0f, 1f, 0.2f);
			myCursor.x = LastX;
			myCursor.y = LastY;
			myCursor.width = 128;
			myCursor.height = 128;
			myCursor.draw(gl);
			
		}
		
		gl.glColor4f(1f, 1f, 1f, 1f);
		gl.glDisable(GL10.GL_BLEND);
	}
	
}
