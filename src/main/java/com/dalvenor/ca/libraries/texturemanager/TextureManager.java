/*
 * Keeps one TextureRecords per GL10 context in TextureDB. activateTexture binds a cached texture
 * or queues its name, and Step lets the shared TextureLoader decode the queue head, which later
 * arrives through bindTexture. init must run first, since it sets CTX and creates that loader.
 */
package com.dalvenor.ca.libraries.texturemanager;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.opengles.GL10;

public class TextureManager {
	//Records of texture id's to gl objects.

	public static ConcurrentHashMap<GL10, TextureRecords> TextureDB = new ConcurrentHashMap<GL10, TextureRecords>();
	static Context CTX;
	public static TextureLoader mTextureLoader = null;
	public static boolean DisableGarbageCollection = false;

	/**
	 * Names here are never queued by activateTexture; they must be bound directly through
	 * bindTexture.
	 */
	public static final ArrayList<String> OverrideNames = new ArrayList<String>();
	static{
		OverrideNames.add("map");
	}

	/**
	 * Returns false for a null name, an uncached override name or a GL error on a cached one;
	 * otherwise true, even when the name was only queued and texture 0 is left bound.
	 */
	public static boolean activateTexture(GL10 gl, String TextureName){
		int error;
		// Reading the error once here clears any earlier error, so the check at the end reflects
		// only this call.
		gl.glGetError();
		
		TextureRecords Textures = TextureDB.get(gl);

		//Unbind any texture first.

		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

		if(TextureName == null){
			return false;
		}

		try{
			if (Textures==null){
				Textures = new TextureRecords(gl, CTX);
				TextureDB.put(gl, Textures);
			}
			TextureRecords.TextureRecord record = Textures.Textures.get(TextureName);
			// Refreshing last_used keeps GarbageCollect, which deletes textures idle over five
			// seconds, from evicting a texture still being drawn.
			if (record!=null){
				int ID = record.tex_id;
				//have it!

				record.last_used = System.nanoTime();

				gl.glBindTexture(GL10.GL_TEXTURE_2D, ID);
			}else{
				if(OverrideNames.contains(TextureName)){
					return false;
				}
				//don't have it... queue it for loading.
				if(!Textures.Unloaded_Textures.contains(TextureName)){
					Textures.Unloaded_Textures.add(TextureName);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		error = gl.glGetError();
		// On a GL error the record and its GL name are dropped and false is returned; the next
		// activation queues the name again.
		if(error != GL10.GL_NO_ERROR){
			try{
				TextureRecords.TextureRecord tr = Textures.Textures.get(TextureName);
				Textures.Textures.remove(TextureName);
				if(tr != null){
					Textures.RemoveTextureID(tr.tex_id);
					return false;
				}
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
		}

		return true;
	}
	
	public static void bindTexture(GL10 gl, String TextureName, Bitmap prepared_data){
		if(TextureName == null || prepared_data == null){
			return;
		}

		try{
			TextureRecords Textures = TextureDB.get(gl);
			if (Textures==null){
				Textures = new TextureRecords(gl, CTX);
				TextureDB.put(gl, Textures);
			}

			Textures.BindTexture(TextureName, prepared_data);

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void clearAll(){
		TextureRecords tr = null;
		Iterator<TextureRecords> itr = TextureDB.values().iterator();
		while(itr.hasNext()){
			tr = itr.next();
			tr.Destroy();
		}
	}

	public static void Destroy(GL10 gl){
		try{
			TextureRecords Textures = TextureDB.get(gl);
			if(Textures != null){
				Textures.Destroy();
			}
		}catch(Exception e){
			//Done Dying
		}
	}

	public static void init(Context ctx){
		CTX = ctx;
		mTextureLoader = new TextureLoader(ctx);
	}

	/**
	 * With no contexts registered the loop never runs, so the result is true.
	 */
	public static boolean Ready(){
		for(GL10 g : TextureDB.keySet()){
			TextureRecords textures = TextureDB.get(g);
			
			if(textures.Unloaded_Textures.size() > 0 || textures.Textures.size() == 0){
				return false;
			}
		}
		return true;
	}
	
	
	public static boolean Ready(GL10 gl){
		TextureRecords textures = TextureDB.get(gl);
		if(textures.Unloaded_Textures.size() > 0 || textures.Textures.size() == 0){
			return false;
		}
		return true;
	}

	public static void Step(GL10 gl){
		try{
			TextureRecords Textures = TextureDB.get(gl);
			if (Textures==null){
				Textures = new TextureRecords(gl, CTX);
			}
			Textures.Step(gl);
		}catch(Exception e){
			
		}
	}
}
