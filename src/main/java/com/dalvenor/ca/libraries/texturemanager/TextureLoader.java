/*
 * Decodes pending textures one at a time on a background thread and uploads each on the GL thread.
 * Each Step call either starts a BitmapLoaderThread for the head of the pending list or, once that
 * thread has ended, hands its bitmap to TextureManager.bindTexture, recycles it and drops the
 * name. mThread and mBLT carry the job between calls, and the bitmap is read only after the thread
 * has died.
 */
package com.dalvenor.ca.libraries.texturemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalvenor.ca.libraries.AssetManager;
import com.dalvenor.ca.libraries.FlushedInputStream;
import com.dalvenor.ca.libraries.DalveNorGlu;

import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class TextureLoader {
	Thread mThread;
	BitmapLoaderThread mBLT;
	public Bitmap CurrentBitmap = null;

	Context mCtx=null;
	TextureLoader(Context in){
		mCtx = in;
	}
	
	String TextureName = "";
	
	public String CurrentlyLoading(){
		return TextureName;
	}
	
	public void Step(GL10 gl, ArrayList<String> Names){
		if(Names.size() == 0){
			return;
		}
		
		try{
			if(mThread != null){
				//already loading.
				if(mThread.isAlive() == false){
					if(mBLT.bm != null){
						//The thread loaded a bitmap!
						TextureManager.bindTexture(gl, mBLT.mBasicAsset.getTextureName(), mBLT.bm);
						// GL holds its own copy after the upload, so the pixels can be freed at
						// once.
						mBLT.bm.recycle();
						mBLT.bm = null;
					}
					// The name leaves the queue even when nothing was decoded (a missing or broken
					// file), so the next one can load.
					Names.remove(mBLT.mBasicAsset.getTextureName());
					//relinquish thread
					mThread = null;
				}
			}else{
				if(Names.size() > 0){
					String asset = Names.get(0);
					mBLT = new BitmapLoaderThread();
					mBLT.setAsset(DalveNorGlu.prepareAsset(asset));
					mThread = new Thread(mBLT);
					mThread.start();
				}
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	class BitmapLoaderThread implements Runnable{

		public Bitmap bm = null;
		public boolean finished = false;
		public AssetManager.BasicAsset mBasicAsset = null;

		@Override
		public void run() {
			BitmapFactory.Options myOptions = new BitmapFactory.Options();
			myOptions.inScaled = false;
			myOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// or RGB_565
			myOptions.inDither = false; 
			myOptions.inPurgeable = false;
			boolean isResID = false;
			try{
				// A TextureFile that parses as an integer is taken as an Android resource ID;
				// anything else is read through the asset's stream.
				Integer.parseInt(mBasicAsset.TextureFile);
				isResID = true;
			}catch(NumberFormatException nfe){}

			if(isResID){
				bm = BitmapFactory.decodeResource(mCtx.getResources(), Integer.parseInt(mBasicAsset.TextureFile), myOptions);
			}else{
				try (InputStream in = mBasicAsset.getStream()) {
					bm = BitmapFactory.decodeStream(new FlushedInputStream(in));
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
			}
			finished = true;
		}
		
		public void setAsset(AssetManager.BasicAsset TextureFile){
			mBasicAsset = TextureFile;
		}
		
	}
}
