/*
 * Creates native-order direct float buffers, which the GL pointer calls need. It can make an empty
 * one of a given float count or copy in an array, positioned at zero.
 */
package com.dalvenor.ca.libraries;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class DirectBufferHelper {
   public static FloatBuffer allocate(int size) {
      ByteBuffer vbb = ByteBuffer.allocateDirect(4 * size);
      vbb.order(ByteOrder.nativeOrder());
      vbb.rewind();
      return vbb.asFloatBuffer();
   }


   public static FloatBuffer FloatArrayToDirectFloatBuffer(float[]  Arr)
   {
      ByteBuffer vbb = ByteBuffer.allocateDirect(4 * Arr.length);
      vbb.order(ByteOrder.nativeOrder());
      for (float f : Arr) {
         vbb.putFloat(f);
      }
      vbb.rewind();
      return vbb.asFloatBuffer();
   }
}
