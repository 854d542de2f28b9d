/*
 * Builds a textured terrain mesh from a level's heightmap bitmap and draws it with GL ES 1.x
 * client arrays. The constructor samples the bitmap's green channel into a (res+1) by (res+1)
 * vertex grid. It then fills texture coordinates, a triangle list and one triangle strip per grid
 * row, derives normals from the stored heights and recycles the bitmap. draw renders the strips at
 * the object's x, y, z offset. GetHeightFromMesh reads heights back from the vertex buffer, so it
 * keeps working after the bitmap is gone.
 */
package com.dalvenor.ca.libraries;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.dalvenor.ca.libraries.texturemanager.TextureManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Ground extends BasicObject {
	boolean bg_mode = false;
	protected short[] mAudioData = new short[1024];
	protected int[] textures = new int[1];
	public boolean TexturesLoaded = false;
	protected float TextureXOffset = (float) Math.random(),TextureYOffset = (float) Math.random();
	public int TRIDIR = GL10.GL_CCW;
	protected AssetManager.Level LevelDef;
	protected Context context;
	protected float width, height;
	protected Bitmap HeightMap;
	protected int hm_width, hm_height;
	/**
	 * Scales sampled heights into vertex y. Its sign picks the height formula in the constructor.
	 */
	double hMultiplier;
	protected int res, Cells, Vertices, Indices, Lines;
	protected FloatBuffer
		vertexBfr,	// Vertice Buffer
		normalBfr,	// Normal Buffer
		colorBfr;	// Vertice Color Buffer
	public FloatBuffer
		mapBfr,		// Texcoord Buffer
		mapBfr2;	// Scaled Texcoord Buffer
	protected ShortBuffer
		trianglesIndexBuffer;		// Vertex Index Buffer
	
	protected ShortBuffer[] tristripIndexBuffer;		// Vertex Index Buffer
	
	protected int StripPoints;
	
	public void destroy() {
		vertexBfr = null;
		mapBfr = null;
		mapBfr2 = null;
		normalBfr = null;
		colorBfr = null;
		tristripIndexBuffer = null;
		trianglesIndexBuffer = null;
	}

	public Ground(AssetManager.Level LevelDef,
					float width,
					float height,
					int res,
					double h,
					double texture_multiplier,
					boolean bg_mode) {
		destroy();

		System.runFinalization();
		System.gc();
		this.LevelDef = LevelDef;
		this.bg_mode = bg_mode;
		this.width = width;
		this.height = height;

		// Load Default Heightmap
		BitmapFactory.Options myOptions = new BitmapFactory.Options();
	    myOptions.inDither = false;
	    myOptions.inScaled = false;
	    myOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// The stream is closed by try-with-resources, and the width and height reads below need
		// decodeStream to have returned a bitmap.
		try (InputStream in = LevelDef.getHeightmapStream()) {
			HeightMap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.hm_width = HeightMap.getWidth();
		this.hm_height = HeightMap.getHeight();
		hMultiplier = h;

		this.res = res;
		// For res = 2 this gives 4 cells and 9 vertices, with vertex indices 0 to 8.
		Cells = res*res;
		Vertices = (res+1)*(res+1);
		Indices = ((res-1)*2+4)*res;
		Lines = (res+1)*(res);

		// Allocate Buffers
		ByteBuffer
			vbb = ByteBuffer.allocateDirect(Vertices * 3 * 4),
			nrm = ByteBuffer.allocateDirect(Vertices * 3 * 4),
			clr = ByteBuffer.allocateDirect(Vertices * 4 * 4),
			ctx = ByteBuffer.allocateDirect(Cells * 12 * 4),
			clt = ByteBuffer.allocateDirect(Cells * 12 * 4),
			idx = ByteBuffer.allocateDirect(res * 6 * res * 2);
		
		// Use Native Byte Order
		vbb.order(ByteOrder.nativeOrder());
		nrm.order(ByteOrder.nativeOrder());
		clr.order(ByteOrder.nativeOrder());
		ctx.order(ByteOrder.nativeOrder());
		clt.order(ByteOrder.nativeOrder());
		idx.order(ByteOrder.nativeOrder());
		
		// Create FloatBuffers
		vertexBfr = vbb.asFloatBuffer();
		normalBfr = nrm.asFloatBuffer();
		colorBfr = clr.asFloatBuffer();
		mapBfr = ctx.asFloatBuffer();
		mapBfr2 = clt.asFloatBuffer();
												
		//IndexBuffer
		trianglesIndexBuffer = idx.asShortBuffer();
		tristripIndexBuffer = new ShortBuffer[res];
		
		ByteBuffer mybb;
		
		for (int strip = 0; strip < res; strip ++) {
			StripPoints = res * 3;
			mybb = ByteBuffer.allocateDirect(StripPoints * 2);
			mybb.order(ByteOrder.nativeOrder());
			tristripIndexBuffer[strip] = mybb.asShortBuffer();
		}
		
		// Fill Buffers
		int x, y;
		float pX, pY, iX, iY, avg;
		short curVtx = 0;
		int vPos = 0;
		
		// Vertices are written row by row, so vertex (x, y) has index y*(res+1)+x. The normal loop
		// and the index math below rely on this order.
		for (y = 0; y <= res; y++) {
			for (x = 0; x <= res; x++) {
				pX = (float) x / (float) res;
				pY = (float) y / (float) res;
				iX = pX * width;
				iY = pY * height;
				
				// Calculate Height
				avg = GetHeight(pX, pY);
				
				// The -0 and 0 bounds together match only zero, so in bg_mode just the vertex at
				// pX = pY = 0 is forced to height 0.
				if (pX >= -0 && pX <= 0 && pY >= -0 && pY <= 0 && bg_mode) {
					avg = 0;
				}
				
				colorBfr.put(1.0f);
				colorBfr.put(1.0f);
				colorBfr.put(1.0f);
				colorBfr.put(1.0f);
				
				// Positions use absolute puts at vPos, so vertexBfr's position stays at 0 and
				// needs no rewind before drawing.
				vertexBfr.put(vPos++, iX);
				// For h > 0 the height is avg * h, e.g. 0.5 * 2 = 1.0. Otherwise it is 1 - avg *
				// h, so h = -2 turns the same sample into 2.0, and h = 0 puts every vertex at 1.
				if (this.hMultiplier>0) {
					vertexBfr.put(vPos++, (float) (avg * hMultiplier));
				} else {
					vertexBfr.put(vPos++, 1 - (float) (avg * hMultiplier));
				}
				vertexBfr.put(vPos++, iY);
				
				// Texture Coordinates
				mapBfr.put(new float[] {pX, pY});
				mapBfr2.put(new float[] {(float)(pX*texture_multiplier), (float)(pY*texture_multiplier)});
				
				curVtx++;
			}
		}
		
		// Two triangles per cell, (v, v+stride, v+stride+1) and (v+stride+1, v+1, v), where v =
		// cy*stride+cx and stride is a row's vertex count.
		for (int cx = 0; cx < res; cx++) {
			for (int cy = 0; cy < res; cy++) {
				int stride = res+1;
				// For res = 2 (stride 3), cell cx = 0, cy = 0 gives (0, 3, 4) and (4, 1, 0).
				// Indices are 16-bit, so (res+1)^2 must stay within 65536 vertices, i.e. res at
				// most 255.
				trianglesIndexBuffer.put(new short[] {
					(short)(cy*stride+cx),
					(short)(cy*stride+cx+stride),
					(short)(cy*stride+cx+stride+1)
				});
				trianglesIndexBuffer.put(new short[] {
					(short)(cy*stride+cx+stride+1),
					(short)(cy*stride+cx+1),
					(short)(cy*stride+cx)
				});
				
				// Strip cx starts at vertex stride*cx, which is grid row cx. Odd and even steps
				// alternate which rows their three indices use.
				int rowStart = stride*cx;
				// For res = 2, strip 0 gets 0, 3, 1 from cy = 0 and 4, 2, 5 from cy = 1,
				// zigzagging between rows 0 and 1.
				if (cy % 2 == 1) {
					tristripIndexBuffer[cx].put(new short[] {
						(short)(cy + stride + rowStart),
						(short)(cy + rowStart + 1),
						(short)(cy + stride + 1 + rowStart)	
					}, 0, 3);
				} else {
					tristripIndexBuffer[cx].put(new short[] {
						(short)(cy + rowStart),
						(short)(cy + stride + rowStart),
						(short)(1 + cy + rowStart)
					}, 0, 3);
				}
				
			}
		}
		
		// Must follow the vertex loop, because normals read heights back from vertexBfr through
		// GetHeight(int, int).
		CalculateNormals();
		
		// Kill the HeightMap, no longer needed
		if (HeightMap != null) HeightMap.recycle();

		 // Relative puts left these buffers at their ends and GL reads from the current position,
		 // so they are rewound. After the recycle, GetHeight(float, float) returns hMultiplier +
		 // 0.2 instead of sampling.
		 colorBfr.rewind();
		 normalBfr.rewind();
		 mapBfr.rewind();
		 mapBfr2.rewind();
		 trianglesIndexBuffer.rewind();
	}

	@Override
	public boolean dead() {
		return false;
	}

	public void MoveCloudTexture(GL10 gl) {
	}

	/**
	 * Uses x and z scaled to 0..1 and y from the stored vertex height, so nodes outside 0..res get
	 * height 0.
	 */
	protected Vector GrabVertex(int x, int y) {
		return new Vector((float) x / res, GetHeight(x, y), (float) y / res);
	}

	public void CalculateNormals() {
		// Landschaap Normalen
		Vector p1, p2, p3, v1, v2, Cross;
		
		for (int y = 0; y <= res; y++) {
			for (int x = 0; x <= res; x++) {
				// Interior nodes get a unit normal built from their edges to the right and lower
				// neighbours. The last row and column lack those neighbours and get (0, 1, 0). One
				// normal is written per vertex, in vertex order.
				if (x != res && y != res) {

					p1 = GrabVertex(x, y);
					p2 = GrabVertex(x + 1, y);
					p3 = GrabVertex(x, y + 1);

					v1 = p2.sub(p1);
					v2 = p3.sub(p1);

					Cross = new Vector(v2, v1);

					Cross.normalize();

					normalBfr.put(Cross.x);
					normalBfr.put(Cross.y);
					normalBfr.put(Cross.z);
				} else {
					normalBfr.put(0);
					normalBfr.put(1);
					normalBfr.put(0);
				}
			}
		}
	}

	public float GetHeight(float pX, float pY) {
		float Val;
		
		if (HeightMap != null) {
			if (!HeightMap.isRecycled()) {
				try {
					// An edge value of 1 is pulled back one pixel, so pX = 1 on a 256-wide bitmap
					// reads column 255, not 256.
					float u = hm_width * pX;
					float v = hm_height * pY;
		
					if (pX < 0) {
						u += 1;
					}
					if (pY < 0) {
						v += 1;
					}
		
					if (pX == 1) {
						u -= 1;
					}
					if (pY == 1) {
						v -= 1;
					}
		
					// Green 0..255 divided by 256 gives heights from 0 to 255/256. An exception
					// falls through to the fallback below.
					Val = (float) Color.green(HeightMap.getPixel((int) u, (int) v)) / 256;
					return Val;
				} catch (Exception e) {
					
				}
			}
			Val = (float) (hMultiplier + 0.2f);
		} else {
			Val = 0;
		}
		
		return Val;
	}

	public void Smooth() {
		for (int x = -res; x < res; x++) {
			for (int y = -res; y < res; y++) {
			}
		}
	}

	public float GetHeight(int NodeX, int NodeY) {
		float height;

		// Check valid Range of Nodes...?
		if ((NodeX <= res && NodeY <= res) && (NodeX >= 0 && NodeY >= 0)) {
			// After that, retrieve the Node Height...
			if (vertexBfr == null) {
				height = 0;
			} else {
				// Each vertex holds 3 floats with y at offset 1. With res = 2, node (1, 1) is
				// vertex 4 and its y is float 13.
				height = vertexBfr.get(((((res + 1) * NodeY) + NodeX) * 3) + 1);
			}
		} else {
			// Else bound the height to zero
			height = 0;
		}
		return height;
	}

	public float GetHeightFromMesh(float value1, float value2) {
		float X = (value1 - x) / width;
		float Y = (value2 - z) / height;
		// pX and pY are the fractions inside the cell. With width 10, res 10, x 0 and value1 3.5,
		// the cell column is 3 and pX is 0.5, so the result lies halfway between nodes 3 and 4.
		float pX = (res * X) - (int) (res * X);
		float pY = (res * Y) - (int) (res * Y);

		float TopLeft = GetHeight((int) (res * X), (int) (res * Y));
		float TopRight = GetHeight((int) (res * X + 1), (int) (res * Y));
		float BotLeft = GetHeight((int) (res * X), (int) (res * Y + 1));
		float BotRight = GetHeight((int) (res * X + 1), (int) (res * Y + 1));

		float TopAvg = ((1 - pX) * TopLeft) + (pX * TopRight);
		float BotAvg = ((1 - pX) * BotLeft) + (pX * BotRight);

		float Avg = ((1 - pY) * TopAvg) + (pY * BotAvg);

		return Avg;
	}

	/**
	 * Draws the whole triangle list, res * res * 6 indices, with per-vertex colours and without
	 * the translation that draw applies.
	 */
	public void draw2(GL10 gl) {
		if (!TexturesLoaded) LoadTextures(gl);
		
		// Enable all Buffers
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		
		// Set Triangle direction
		gl.glFrontFace(TRIDIR);

		// Define them
		colorBfr.rewind();
		normalBfr.rewind();
		mapBfr.rewind();
		trianglesIndexBuffer.rewind();

		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBfr);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBfr);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mapBfr);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBfr);
		
		TextureManager.activateTexture(gl, LevelDef.getTextureName());
		
		// Finally, Draw
		gl.glDrawElements(GL10.GL_TRIANGLES, trianglesIndexBuffer.capacity(), GL10.GL_UNSIGNED_SHORT, trianglesIndexBuffer);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

		// Disable Buffer again
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
	}

	@Override
	public void draw(GL10 gl) {

		if (tristripIndexBuffer != null) {
			gl.glPushMatrix();
			gl.glTranslatef(x, y, z);
			if (!TexturesLoaded) LoadTextures(gl);

			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			
			// Set Triangle direction
			gl.glFrontFace(TRIDIR);
			
			// Selects unit 0 for both the texture and its coordinate array, so mapBfr feeds the
			// texture activated below.
			gl.glActiveTexture(GL10.GL_TEXTURE0);
			gl.glClientActiveTexture(GL10.GL_TEXTURE0);
			
			// Enable all Buffers
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			
			// Enable Textures
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glVertexPointer(3,GL10.GL_FLOAT,0,vertexBfr);
			gl.glTexCoordPointer(2,GL10.GL_FLOAT,0,mapBfr);
			gl.glNormalPointer(GL10.GL_FLOAT,0,normalBfr);
			
			TextureManager.activateTexture(gl, LevelDef.getTextureName());
			// A failing strip stops drawing the remaining strips
			try {
				for (int strip = 0; strip < res; strip ++) {
					// The constructor's relative puts left the position at the end, so each strip
					// is rewound before every draw.
					tristripIndexBuffer[strip].rewind();
					gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, res * 3, GL10.GL_UNSIGNED_SHORT, tristripIndexBuffer[strip]);
				}
			} catch (Throwable e) {
				
			}
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D,0);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glPopMatrix();
		}
	}

	public void LoadTextures(GL10 gl) {
	}
}
