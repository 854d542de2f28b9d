/*
 * Texture cache for one GL context: Textures maps each name to its GL texture ID and last-use
 * time, and Unloaded_Textures is the queue the loader works through. BindTexture uploads a bitmap
 * under a name after evicting idle textures; Destroy deletes every ID and clears gl, after which
 * GrabOneTexture returns 0 and RemoveTextureID does nothing.
 */
package com.dalvenor.ca.libraries.texturemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.opengles.GL10;

public class TextureRecords {
	Context mCtx = null;
	final ConcurrentHashMap<String, TextureRecord> Textures = new ConcurrentHashMap<String, TextureRecord>();
	final ArrayList<String> Unloaded_Textures = new ArrayList<String>();

	public void Step(GL10 gl){
		TextureManager.mTextureLoader.Step(gl, Unloaded_Textures);
	}

	public TextureRecords(GL10 gl, Context CTX){
		mCtx = CTX;
		this.gl = gl;
	}

	public void Debug(){}

	public void BindTexture(String TextureName, Bitmap prepared_data){
		// Eviction runs before a new ID is generated, so stale textures are freed first.
		GarbageCollect();

		int ID = GrabOneTexture();

		if(prepared_data!=null){

			try{

				// Binding an existing name reuses its ID, so the image is replaced in place and
				// the record renewed.
				if(Textures.containsKey(TextureName)){
					TextureRecord tr = Textures.get(TextureName);
					// The ID just taken is not needed, so it goes back.
					RemoveTextureID(ID);
					ID = tr.tex_id;
				}

				if(prepared_data!=null&&!prepared_data.isRecycled()){

					gl.glBindTexture(GL10.GL_TEXTURE_2D, ID);

					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

					// The minification filter must be set, because its GL default uses mipmaps,
					// which are never built here, and would leave the texture incomplete.
					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

					GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, prepared_data, 0);
				}

				//Push to array
				TextureRecord tmp = new TextureRecord();

				tmp.tex_id = ID;
				tmp.last_used = System.nanoTime();

				tmp.tex_name = TextureName;

				Textures.put(TextureName, tmp);

				try{
					// The bound name leaves the queue wherever it stands; a direct bind, such as
					// MapHandler's, need not be the loader's head.
					Unloaded_Textures.remove(TextureName);
				}catch(Exception e){}

			}catch(Throwable e){
				e.printStackTrace();
			}
			Log.i("DalveNor", "Bound: "+TextureName+" to "+ID);
		}
	}

	void Clear(){
		// ConcurrentHashMap's iterator allows entries to be removed during the loop.
		for(Object texture_name : Textures.keySet()){
			TextureRecord tr = Textures.get(texture_name);
			RemoveTextureID(tr.tex_id);
			Textures.remove(texture_name);
		}
	}

	void Destroy(){


		Log.i("DalveNor", "Destroying textures");
		int[] TexturesToDelete = new int[Textures.size()];
		int q=0;
		for(Object texture_name : Textures.keySet()){
			TextureRecord tr = Textures.get(texture_name);
			TexturesToDelete[q] = tr.tex_id;
			q++;
			
		}
		
		gl.glDeleteTextures(Textures.size(), TexturesToDelete,0);
		
		gl = null;
	}

	private void GarbageCollect(){
		if(TextureManager.DisableGarbageCollection){
			return;
		}
		
		long elapsed_time = 0;
		for(TextureRecord tr : Textures.values()){
			elapsed_time = System.nanoTime() - tr.last_used;
			// 5000000000 ns is five seconds; a texture last used at t is deleted by any
			// BindTexture at t+6 s, since 6e9 exceeds 5e9.
			if(elapsed_time > 5000000000L){
				//5 seconds expired. Delete it.
				Textures.remove(tr.tex_name);

				Log.i("DalveNor","Deleting texture: "+tr.tex_id);

				RemoveTextureID(tr.tex_id);
			}
		}
	}

	private GL10 gl;
	private int GrabOneTexture() {
		if(gl == null){
			// 0 is GL's reserved default texture name, returned when no context is held.
			return 0;
		}
		int[] textureIdArray = new int[1];

		gl.glGenTextures(1, textureIdArray, 0);
		return textureIdArray[0];
	}

	void RemoveTextureID(Integer it) {
		if(gl == null){
			return;
		}
		{
			int[] TexturesToDelete = new int[1];
			TexturesToDelete[0] = it;
			gl.glDeleteTextures(1, TexturesToDelete,0);
		}
	}


	public final class TextureRecord {
		public Object tex_name;
		public Integer tex_id;
		public long last_used;
	}
}
