/*
 * Shares one parsed MeshInstance per XML resource id through a static cache, so repeated meshes
 * reuse buffers. The texture given at first creation is kept for all later meshes with that id.
 */
package com.dalvenor.ca.libraries;

import android.content.Context;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class Mesh extends BasicObject {

	public MeshInstance mi = null;
	static HashMap <Integer, MeshInstance> Meshes = new HashMap <Integer, MeshInstance> ();


	public Mesh(Context context, int obj, String texture){
		mi = Meshes.get(obj);

		if(mi == null){
			mi = new MeshInstance(context, obj, texture);
			Meshes.put(obj, mi);
		}
	}

	
	@Override
	public void draw(GL10 gl) {
		if(mi != null){
			mi.draw(gl);
		}
	}

	enum NOV {
		NORMAL,
		VERTEX
	}
}
