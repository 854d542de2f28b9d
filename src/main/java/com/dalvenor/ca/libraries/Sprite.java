/*
 * Draws textured unit quads scaled by width and height, either turned toward the camera, laid flat
 * and turned with the camera yaw, or in a batch that shares one GL state setup. The quad,
 * texture-coordinate and color data sit in static direct buffers filled once when the class loads,
 * and Image is the texture key handed to TextureManager.activateTexture.
 */
package com.dalvenor.ca.libraries;

import com.dalvenor.ca.libraries.texturemanager.TextureManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Sprite   {
	
	public static enum Button_State { ACTIVE, HOVER, NORMAL }
	
    public float height = 1, width = 1;	
    public float x;
	public float y;
	public float z;
	public float theta = 0;
	public String Image;
	
	int tm_height, tm_width ;
	 
	static float [] Colors = {
		1.0f, 1.0f, 1.0f, 1.0f,
		0.0f, 1.0f, 1.0f, 1.0f,
		0.0f, 0.0f, 1.0f, 1.0f,
	};
	
    /**
     * A 1 by 1 square centered on the origin in the XY plane, four vertices drawn as a triangle
     * fan.
     */
    public static float[] Coords = {		// Front face
    	 -0.5f, -0.5f,  0f,	   
    	 0.5f, -0.5f,  0f,
    	 0.5f,  0.5f,  0f,	
    	 -0.5f,  0.5f,  0f, 
    };
    
    /**
     * Texture coordinates sit 0.001 inside the edges, and u decreases from .999 to .001 as x
     * increases across the quad.
     */
    static float [] Map = {		
    	.999f, .999f,  // Bottom Left 
    	.001f, .999f,  // Bottom Right
    	.001f, .001f,  // Top Right 
    	.999f, .001f,  // Top Left
    } ;	
	
	boolean moveUp = false;
	
	static FloatBuffer VertexBuffer;
	static FloatBuffer ColorBuffer;
	
	static FloatBuffer MapBuffer;
	
	protected boolean TexturesLoaded = false;
	
	static  {
		/* Vertices */
		ByteBuffer vbb = ByteBuffer.allocateDirect(Coords.length * 4);
		// GL reads client arrays from native memory, so each buffer is direct and set to native
		// byte order.
		vbb.order(ByteOrder.nativeOrder());
		VertexBuffer = vbb.asFloatBuffer();

		for (int i = 0; i < Coords.length ; i++) {
			VertexBuffer.put(i, Coords[i]);
		}

		// Colors
		vbb = ByteBuffer.allocateDirect(Colors.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		ColorBuffer = vbb.asFloatBuffer();

		for (float k : Colors) {
			ColorBuffer.put(k);
		}
		
		
		
		/* Texture Mapping */
		vbb = ByteBuffer.allocateDirect(Map.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		MapBuffer = vbb.asFloatBuffer();

		
		for (float k : Map) {
			MapBuffer.put(k);
		}
		
		// The relative puts leave the color and map positions at the end, so rewinding makes GL
		// read from the first float.
		MapBuffer.rewind();
		ColorBuffer.rewind();
		VertexBuffer.rewind();
	}
	
	/**
	 * Expects at least one sprite, since the first one's texture is activated before the loop;
	 * blending, client arrays and pointers are set once, and each sprite only binds its texture
	 * and sets its own matrix.
	 */
	public static void DrawSpriteArray(Sprite[] Sprites, GL10 gl) {
		gl.glEnable(GL10.GL_BLEND) ;
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA)  ;	
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY) ;
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, MapBuffer);
 		gl.glFrontFace(GL10.GL_CW);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, VertexBuffer);
 	    TextureManager.activateTexture(gl, Sprites[0].Image);
 	    for (Sprite CurSprite : Sprites) {
			
			TextureManager.activateTexture(gl, CurSprite.Image);
			gl.glPushMatrix();
			gl.glTranslatef(CurSprite.x, CurSprite.y, CurSprite.z);
			gl.glRotatef(-Camera.CurrentYRot + 180, 0.0f,  1f, 0f);
			// A z scale of 0 flattens the quad; theta is applied before the scale, so the unit
			// square is rotated first and then stretched.
			gl.glScalef(CurSprite.width, CurSprite.height, 0); 

			gl.glRotatef(CurSprite.theta, 0f, 0f, 1f);
			gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4); 
			gl.glPopMatrix();
			
		} 
  	    gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
  	    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
  	    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
  	    gl.glDisable(GL10.GL_BLEND);
	}
	
	public Sprite( float X, float Y, float Z, float Width, float Height, String Texture) {
		x = X;
		y = Y;
		z = Z;
		
		width = Width;
		height = Height;
		
		Image = Texture;  
	}
	
	/**
	 * The int texture id is stored as its decimal string; x, y and z stay 0.
	 */
	public Sprite(float Width, float Height, int Texture) {
		
		width = Width;
		height = Height;
		
		Image = Texture + "";
	}
	
	public Sprite(float Width, float Height, String Texture) {
		
		width = Width;
		height = Height;
		
		Image = Texture;
	}
	
	boolean Cull() {
 		
		float camX = Camera.Offset[0].value;
		float camZ = Camera.Offset[2].value;
		
		float horizDistance = camX - x;
		float vertDistance = camZ - z;
		
		
		
		return false;
	}
	
	
	public void draw(GL10 gl) {

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA)  ;
		  	
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		
		// Face the sprite towards the camera
		float RotationTheta = (float) Math.toDegrees(Math.atan2(z - Camera.z, x - Camera.x));
		gl.glRotatef(90 - RotationTheta, 0f, 1f, 0f);
		
		gl.glScalef(width, height, 0); 
		gl.glRotatef(theta, 0f, 0f, 1f);
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY) ;
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, MapBuffer);
 		gl.glFrontFace(GL10.GL_CW);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, VertexBuffer);
          
        
        TextureManager.activateTexture(gl, Image);
  	    gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
  	    // Unbinds the texture and disables the arrays and blending so later drawing starts without
  	    // them.
  	    gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
  	    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
  	    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
  	    gl.glPopMatrix();
  	    gl.glDisable(GL10.GL_BLEND);  
	}
	
	public void drawHorizontal(GL10 gl) {

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA)  ;
		  	
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		gl.glRotatef(-Camera.CurrentYRot + 180, 0.0f,  1f, 0f);
		// After the yaw, a 90 degree turn about x lays the quad flat in the XZ plane.
		gl.glRotatef(90, 1f, 0f, 0f);
		 
		gl.glScalef(width, height, 0); 
		gl.glRotatef(theta, 0f, 0f, 1f);
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY) ;
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, MapBuffer);
 		gl.glFrontFace(GL10.GL_CW);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, VertexBuffer);
          
        
        TextureManager.activateTexture(gl, Image);
  	    gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
  	    gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
  	    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
  	    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
  	    gl.glPopMatrix();
  	    gl.glDisable(GL10.GL_BLEND);  
	}


}
