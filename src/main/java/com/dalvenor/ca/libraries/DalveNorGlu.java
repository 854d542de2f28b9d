/*
 * Draws textured, tinted quads through the OpenGL ES 1.x fixed pipeline, and splits content URIs
 * into asset locations. A sprite holds position, size, rotation, RGBA colour, blend factors,
 * alignment and a frame count for a sprite sheet. Both Draw overloads set up client state once,
 * with vertex and texture coordinates both read from one unit square. For each sprite they push
 * the modelview matrix, translate, rotate and scale, pick a colour by whether the texture
 * activates, draw four vertices and pop. Afterwards they unbind the texture, enable culling,
 * disable blending and colour material and set the colour to white, whatever the state was before.
 */
package com.dalvenor.ca.libraries;

import android.content.ContentResolver;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import com.dalvenor.ca.libraries.texturemanager.TextureManager;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class DalveNorGlu{

	public static class sprite{
		public static final int ALIGN_TOP=0;
		public static final int ALIGN_MIDDLE=1;
		public static final int ALIGN_BOTTOM=2;
		
		public static final int ALIGN_LEFT=0;
		/**
		 * ALIGN_RIGHT shares the value 2 with ALIGN_BOTTOM and ALIGN_MIDDLE serves both axes,
		 * because Draw tests h_align and v_align separately.
		 */
		public static final int ALIGN_RIGHT=2;
		
		public float x;
		public float y;
		public float w;
		public float h;
		public float angle=0;
		public String texture;
		public int frames=1;
		public int current_frame=0;
	
		public int h_align=ALIGN_LEFT;
		public int v_align=ALIGN_TOP;
		
		int color=0XFFFFFF;
		public float r=1;
		public float g=1;
		public float b=1;
		public float a=1;
		
		public int s_factor=GL10.GL_SRC_ALPHA;
		public int d_factor=GL10.GL_ONE_MINUS_SRC_ALPHA;
		public sprite(float x,float y,float w,float h,float angle,int color,String texture){
			this.x=x;
			this.y=y;
			this.w=w;
			this.h=h;
			this.angle=angle;
			// Each channel of the packed ARGB int is scaled to 0..1; for example 0x80FF0000 gives
			// r=1, g=0, b=0 and a=128/255, about 0.50.
			r=Color.red(color)/255.0f;
			g=Color.green(color)/255.0f;
			b=Color.blue(color)/255.0f;
			a=Color.alpha(color)/255.0f;
			this.texture=texture;
		}
		/**
		 * Leaves x, y and angle at 0 and the colour opaque white.
		 */
		public sprite(int w,int h,String texture){
			this.w=w;
			this.h=h;
			this.texture=texture;
		}
		public void debug(){
		}
	}
	
	public DalveNorGlu(){}
	
	/**
	 * Draws up to three sprites per Drawable, in the order sprite1, sprite2, sprite3, skipping
	 * null slots and logging each one found. A null list returns before any GL state changes, but
	 * a null element would throw, which DrawCollection prevents.
	 */
	public static void Draw(GL10 gl,ArrayList<Drawable> objects){
		if(objects==null)return;
		gl.glEnable(GL10.GL_COLOR_MATERIAL);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// Because the same unit square gives both vertices and texture coordinates, the whole
		// texture spans the quad once it is scaled to w by h.
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, square_coords);
		gl.glVertexPointer(2, GL10.GL_FLOAT,0, square_coords);
		gl.glDisable(GL10.GL_CULL_FACE);
		for(Drawable d:objects){
			for(int i=0;i<3;i++){
				sprite s=null;
				if(i==0)s=d.sprite1;
				if(i==1)s=d.sprite2;
				if(i==2)s=d.sprite3;
				if(s==null)continue;
				Log.i("DalveNorGlu", "Found "+s);
				gl.glPushMatrix();
				float xOffset=0;
				float yOffset=0;
				gl.glTranslatef(s.x, s.y, 0);
				if(s.angle!=0)gl.glRotatef(s.angle,0 , 0, 1);
				// The z scale of 0 flattens the quad. With translate, then rotate, then scale, the
				// sprite turns about its (x, y) corner, not its centre.
				gl.glScalef(s.w, s.h, 0);
				gl.glBlendFunc(s.s_factor, s.d_factor);
				// When the texture cannot be activated the colour is transparent black, so with
				// the default blend factors the quad leaves the framebuffer unchanged.
				if(!TextureManager.activateTexture(gl, s.texture)){
					gl.glColor4f(0.0f, 0.0f, 0.0f, 0.0f);
				}else{
					gl.glColor4f(s.r, s.g, s.b, s.a);
				}
				// For frames laid side by side, the texture matrix maps s to (s + current_frame) /
				// frames; with frames=4 and current_frame=2 the quad samples s from 0.5 to 0.75.
				if(s.frames>1){
					gl.glMatrixMode(GL10.GL_TEXTURE);
					gl.glLoadIdentity();
					gl.glScalef(1.0f/s.frames, 1, 1);
					gl.glTranslatef(s.current_frame, 0, 0);
					gl.glMatrixMode(GL10.GL_MODELVIEW);
				}
				// The offset comes after the scale, so it is a fraction of the size: with w=100
				// and h_align ALIGN_MIDDLE the quad spans x-50 to x+50.
				if(s.v_align==sprite.ALIGN_MIDDLE)yOffset=-0.5f;
				else if(s.v_align==sprite.ALIGN_BOTTOM)yOffset=-1f;
				if(s.h_align==sprite.ALIGN_MIDDLE)xOffset=-0.5f;
				else if(s.h_align==sprite.ALIGN_RIGHT)xOffset=-1.0f;
				if(xOffset!=0||yOffset!=0){
					gl.glTranslatef(xOffset, yOffset, 0);
				}
				gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
				// Resetting the texture matrix keeps this frame window from carrying over to the
				// next sprite or to later drawing.
				if(s.frames>1){
					gl.glMatrixMode(GL10.GL_TEXTURE);
					gl.glLoadIdentity();
					gl.glMatrixMode(GL10.GL_MODELVIEW);
				}
				gl.glPopMatrix();
			}
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D,0);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_COLOR_MATERIAL);
		gl.glColor4f(1.0f,1.0f,1.0f,1.0f);
	}
	
	/**
	 * Corners (0,0), (1,0), (1,1), (0,1) in order, which the fan draws as two triangles.
	 */
	private static final FloatBuffer square_coords=DirectBufferHelper.FloatArrayToDirectFloatBuffer(new float[]{0,0,1,0,1,1,0,1});
	/**
	 * Runs the same pipeline on sprites passed directly. A null array returns early, but null
	 * elements are not skipped.
	 */
	public static void Draw(GL10 gl,sprite... Sprites){
		if(Sprites==null)return;
		gl.glEnable(GL10.GL_COLOR_MATERIAL);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, square_coords);
		gl.glVertexPointer(2, GL10.GL_FLOAT,0, square_coords);
		gl.glDisable(GL10.GL_CULL_FACE);
		for(sprite s : Sprites){
			gl.glPushMatrix();
			float xOffset=0;
			float yOffset=0;
			gl.glTranslatef(s.x, s.y, 0);
			if(s.angle!=0)gl.glRotatef(s.angle,0 , 0, 1);
			gl.glScalef(s.w, s.h, 0);
			gl.glBlendFunc(s.s_factor, s.d_factor);
			if(!TextureManager.activateTexture(gl, s.texture)){
				gl.glColor4f(0.0f, 0.0f, 0.0f, 0.0f);
			}else{
				gl.glColor4f(s.r, s.g, s.b, s.a);
			}
			if(s.frames>1){
				gl.glMatrixMode(GL10.GL_TEXTURE);
				gl.glLoadIdentity();
				gl.glScalef(1.0f/s.frames, 1, 1);
				gl.glTranslatef(s.current_frame, 0, 0);
				gl.glMatrixMode(GL10.GL_MODELVIEW);
			}
			if(s.v_align==sprite.ALIGN_MIDDLE)yOffset=-0.5f;
			else if(s.v_align==sprite.ALIGN_BOTTOM)yOffset=-1f;
			if(s.h_align==sprite.ALIGN_MIDDLE)xOffset=-0.5f;
			else if(s.h_align==sprite.ALIGN_RIGHT)xOffset=-1.0f;
			if(xOffset!=0||yOffset!=0){
				gl.glTranslatef(xOffset, yOffset, 0);
			}
			gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
			if(s.frames>1){
				gl.glMatrixMode(GL10.GL_TEXTURE);
				gl.glLoadIdentity();
				gl.glMatrixMode(GL10.GL_MODELVIEW);
			}
			gl.glPopMatrix();
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D,0);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_COLOR_MATERIAL);
		gl.glColor4f(1.0f,1.0f,1.0f,1.0f);
	}
	
	public static AssetManager.BasicAsset prepareAsset(String CurrentlyLoading) {
		String InternalName=null;
		String databaseInfo=null; 
		String zipfileLocation=null;
		try{
			Uri myUri = Uri.parse(CurrentlyLoading);
			String Path=myUri.getPath();
			int offset=Path.indexOf('/',1);
			databaseInfo=Path.substring(1,offset);
			InternalName=Path.substring(offset+1);
			StringBuilder sb = new StringBuilder();
			sb.append(ContentResolver.SCHEME_CONTENT+"://");
			sb.append(myUri.getAuthority()+"/");
			sb.append(databaseInfo);
			zipfileLocation=sb.toString();
			databaseInfo=zipfileLocation;
		}catch(Exception e){
			databaseInfo=null;
			InternalName=CurrentlyLoading;
			zipfileLocation=null;
		}
		return new AssetManager.BasicAsset(databaseInfo,InternalName,zipfileLocation);
	}
	
	/**
	 * A null list would throw in this loop.
	 */
	public static void DrawCollection(GL10 gl,ArrayList<Drawable> objects){
		ArrayList <Drawable> DrawingList=new ArrayList<Drawable>();
		for(Drawable d:objects){
			if(d!=null){
				DrawingList.add(d);
			}
		}
		Draw(gl,DrawingList);
	}
}
