package com.dalvenor.ca.libraries;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Maintains a list of the GL extensions reported by the client system.
 */
public class GLExtensions {
   static public ArrayList<String> ACTIVE_EXTENSIONS = new ArrayList<String>();

   /**
    * Every call appends, so calling twice duplicates entries. Splitting on single spaces yields
    * empty entries for doubled spaces.
    */
   public static void Init (GL10 gl) {
      String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
      String [] ext_a = extensions.split(" ");
      for (String a : ext_a) {
         ACTIVE_EXTENSIONS .add(a);
      }
   }
}
