/*
 * Loads a mesh from an XML resource into direct float buffers and draws it as unindexed triangles.
 * The resource is parsed twice: the first pass counts "v" tags to size the buffers, three floats
 * per point for vertices and normals and two for texture coordinates, and the second fills them.
 * Each "m" tag closes a point, so a point's "v" and "n" must come before its "m". An "o" tag sets
 * the scale for the vertices after it and a y rotation used at draw time.
 */
package com.dalvenor.ca.libraries;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.dalvenor.ca.libraries.texturemanager.TextureManager;

import org.xmlpull.v1.XmlPullParser;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class MeshInstance extends BasicObject {	
	public FloatBuffer vertexBfr;
	public FloatBuffer normalBfr;
	public FloatBuffer mapBfr;
	private float defaultYRotation = 0.0f;
	/**
	 * Vertices before any "o" tag are multiplied by 3; an "o" without a scale attribute sets 1.
	 */
	private float scale = 3.0f;
	public String Texture_id = "";
	
	public MeshInstance(Context context, int obj, String texture){
		int point = 0;
		int numV = 0;
		Texture_id = texture;
		
		try (XmlResourceParser xml = context.getResources().getXml(obj)) {
			int eventType = -1;
			
			xml.next();
			eventType = xml.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					final String Element = xml.getName();
					if(Element.equals("v")){
						numV++;
					}	
				}
				xml.next();
				eventType=xml.getEventType();
			}
		}catch (Exception e){
			// If counting fails the buffers stay null and draw renders nothing.
			return;
		}
		
		this.vertexBfr = DirectBufferHelper.allocate(numV * 3);
		this.normalBfr = DirectBufferHelper.allocate(numV * 3);
		this.mapBfr = DirectBufferHelper.allocate(numV * 2);
		
		try (XmlResourceParser xml = context.getResources().getXml(obj)) {
			int eventType = -1;
			xml.next();
			eventType = xml.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					final String Element = xml.getName();
					if(Element.compareTo("v") == 0){ //vertex
							// Absolute puts leave the buffer position unchanged; point*3 is the
							// first float of the current point.
							this.vertexBfr.put((point*3), (xml.getAttributeFloatValue(null, "x", 0.0f)*scale));
							this.vertexBfr.put((point*3 +1), (xml.getAttributeFloatValue(null, "y", 0.0f)*scale));
							this.vertexBfr.put((point*3 +2), (xml.getAttributeFloatValue(null, "z", 0.0f)*scale));
					
					}else if(Element.compareTo("o") == 0){	// object scale
						scale = xml.getAttributeFloatValue(null, "scale", 1.0f);
						try{defaultYRotation = xml.getAttributeFloatValue(null, "yrot", 0.0f);}catch(Exception ee){defaultYRotation = 0f;}
					}else if(Element.compareTo("n") == 0){	// normal
						this.normalBfr.put((point*3), xml.getAttributeFloatValue(null, "x", 0.0f));
						this.normalBfr.put((point*3 + 1), xml.getAttributeFloatValue(null, "y", 0.0f));
						this.normalBfr.put((point*3 + 2), xml.getAttributeFloatValue(null, "z", 0.0f));
					}else if(Element.compareTo("m") == 0){	// mapping, closes the current point
						this.mapBfr.put(point*2, xml.getAttributeFloatValue(null, "x", 0.0f));
						// Flips the vertical texture coordinate, so a y of 0.25 is stored as 0.75.
						this.mapBfr.put((point*2 + 1), (1.0f - xml.getAttributeFloatValue(null, "y", 0.0f)));
						point++;
					}
					
				}
				xml.next();
				eventType=xml.getEventType();
			}
		}catch (Exception e){
			
		}
		// Rewinding sets position 0, where the GL pointer calls start reading; an error during the
		// second pass is ignored, leaving later entries unfilled.
		this.vertexBfr.rewind();
		this.normalBfr.rewind();
		this.mapBfr.rewind();
	}

	@Override
	public void draw(GL10 gl) {
		gl.glPushMatrix();
		if((vertexBfr != null )&&( normalBfr != null)){
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			// Degrees about the y axis; the push and pop around draw keep it from affecting later
			// objects.
			if(this.defaultYRotation != 0)gl.glRotatef(this.defaultYRotation, 0.0f, 1.0f, 0.0f);
			
			TextureManager.activateTexture(gl, Texture_id);
			
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mapBfr);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBfr);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBfr);

			// The count is numV; with GL_TRIANGLES every three consecutive points form one
			// triangle.
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, (vertexBfr.capacity() / 3));
			
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		}
		gl.glPopMatrix();
	}
}
