/*
 * Implements a touch button that is drawn as a textured quad and reports clicks. checkInput reads
 * each MotionEvent: it sets pressed while the touch lies inside the button's bounds, and on
 * ACTION_UP inside them it latches clicked. checkClick consumes that latch once per click. draw
 * picks one half of the texture, using pressed to choose which half.
 */
package com.dalvenor.ca.libraries;

import android.view.MotionEvent;

import com.dalvenor.ca.libraries.texturemanager.TextureManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Button extends UIElement {
   /**
    * Shared by every Button. It holds four (u,v) pairs spanning the full width and the top half of
    * the texture (v from 0 to 0.5), in the order the quad's vertices are drawn.
    */
   static FloatBuffer MapBuffer;

   static {
      ByteBuffer vbb = ByteBuffer.allocateDirect(4 * 8);
      vbb.order(ByteOrder.nativeOrder());
      MapBuffer = vbb.asFloatBuffer();

      MapBuffer.put(new float[] {
         0,0,1,0,1,0.5f,0,0.5f
      });
      // Rewinds to position 0 so that glTexCoordPointer reads from the first pair.
      MapBuffer.rewind();
   }

   String string;
   boolean clicked = false;
   boolean pressed = false;

   public Button (int w, int h,String Image,String string)
   {
      super(w,h, Image);
      this.string = string;
   }

   /**
    * Returns true at most once per click, because it clears the latch as it reports it.
    */
   public boolean checkClick()
   {
      boolean r = false;
      if (clicked) {
         r = true;
         clicked = false;
      }
      return r;
   }

   public void checkInput (MotionEvent event)
   {
      float x_in = event.getX();
      float y_in = event.getY();
      // The bounds test treats x and y as the button's centre: a 100-wide button at x=200 accepts
      // touches strictly between 150 and 250.
      if (x_in > x - width/2.0f &&
            x_in < x + width/2.0f &&
            y_in > y - height/2.0f &&
            y_in < y + height/2.0f) {
         pressed = true;
         if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pressed) {
               clicked = true;
            }
            else {
               clicked = false;
            }
            pressed = false;
         }
      }
      else {
         // A touch that moves outside the bounds drops the pressed look, so a later ACTION_UP
         // outside does not count as a click.
         pressed = false;
      }
   }


   public void draw(GL11 gl) {
      gl.glEnable(GL10.GL_BLEND);
      gl.glPushMatrix();
      gl.glTranslatef(x, y, 0);
      gl.glScalef(width, height, 0);

      gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glEnableClientState (GL10.GL_TEXTURE_COORD_ARRAY);

      gl.glTexCoordPointer (2, GL10.GL_FLOAT, 0, MapBuffer);

      if (pressed) {
         // Shift to the pressed half of the texture
         gl.glMatrixMode(GL10.GL_TEXTURE);
         // Moves the texture lookup down by 0.5 in v, so the same coordinates sample the lower
         // half of the image.
         gl.glTranslatef(0,0.5f,0);

         gl.glMatrixMode(GL10.GL_MODELVIEW);
      }

      // set face rotation
      gl.glFrontFace (GL10.GL_CW);

      // Draw base
      gl.glVertexPointer (2, GL10.GL_FLOAT, 0, VertexBuffer);
      TextureManager.activateTexture(gl, Image);
      gl.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, 4);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

      gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

      gl.glPopMatrix();

      // The pop above restores only the matrix stack that was current at the push, so the texture
      // matrix translated for the pressed state is reset here. Modelview is then left as the
      // current mode.
      gl.glMatrixMode(GL10.GL_TEXTURE);
      gl.glLoadIdentity();
      gl.glMatrixMode(GL10.GL_MODELVIEW);
      gl.glDisable(GL10.GL_BLEND);
   }

   public boolean pressed() {
      return pressed;
   }
}
