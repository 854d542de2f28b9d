package com.dalvenor.ca.libraries;

import com.dalvenor.ca.libraries.texturemanager.TextureManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured unit quad. The static buffers are shared by every instance and subclass, so each draw
 * passes them again.
 */
public class UIElement {

	public static FloatBuffer VertexBuffer;
	/**
	 * A unit square centred on the origin, so x, y is the centre and width, height scale it.
	 */
	public static float Coords[] = { -0.5f, -0.5f, .5f, -0.5f, .5f, .5f, -0.5f, 0.5f };

	static float Colors[] = { 1f, 1f, 1f, 1f, 0f, 1f, 1f, 1f, 0f, 0f, 1f, 1f };

	static FloatBuffer ColorBuffer;

	static float Map[] = { 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f };
	public static FloatBuffer MapBuffer;

	public enum Button_State {
		ACTIVE, HOVER, NORMAL
	}

	public float x, y, width, height;
	public float angle = 0;
	int[] Textures = new int[1];

	protected boolean TexturesLoaded = false;

	int tm_height, tm_width;

	public String Image;

	static {

		// GL vertex pointers need direct buffers in native byte order.
		ByteBuffer bb = ByteBuffer.allocateDirect(Coords.length * 4); // 4 bytes per float
		bb.order(ByteOrder.nativeOrder()); // use the device hardware's native byte order
		VertexBuffer = bb.asFloatBuffer(); // create a floating point buffer from the ByteBuffer
		for (int i = 0; i < Coords.length; i++) {
			// An absolute put leaves the position at 0. The relative puts below advance it, hence
			// the rewinds at the end.
			VertexBuffer.put(i, Coords[i]);
		}

		bb = ByteBuffer.allocateDirect(Colors.length * 4); // 4 bytes per float
		bb.order(ByteOrder.nativeOrder()); // use the device hardware's native byte order
		ColorBuffer = bb.asFloatBuffer(); // create a floating point buffer from the ByteBuffer

		for (float color : Colors) {
			ColorBuffer.put(color);
		}

		bb = ByteBuffer.allocateDirect(Map.length * 4); // 4 bytes per float
		bb.order(ByteOrder.nativeOrder()); // use the device hardware's native byte order
		MapBuffer = bb.asFloatBuffer(); // create a floating point buffer from the ByteBuffer

		for (float element : Map) {
			MapBuffer.put(element);
		}
		MapBuffer.rewind();
		ColorBuffer.rewind();
		VertexBuffer.rewind();

	}

	public UIElement(int w, int h, String string) {
		super();
		this.width = w;
		this.height = h;
		// String.valueOf turns a null name into "null".
		this.Image = String.valueOf(string);
	}

	public void draw(GL10 gl) {
		gl.glPushMatrix();
		// Culling is off for the quad and turned on afterwards, so culling ends enabled whatever
		// it was before.
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glTranslatef(this.x, this.y, 0f);
		gl.glScalef(width, height, 0f);
		// Degrees about -Z, applied after the scale.
		if (angle != 0)
			gl.glRotatef(angle, 0, 0, -1);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		TextureManager.activateTexture(gl, this.Image);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, UIElement.MapBuffer);

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, VertexBuffer);

		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glPopMatrix();

	}

	public void draw(GL10 gl, int x, int y, int width, int height, String Texture) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.Image = Texture;
		draw(gl);

	}

}
