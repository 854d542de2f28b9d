/*
 * Holds a 2D position and up to three sprite references.
 */
package com.dalvenor.ca.libraries;

public class Drawable {

   // spritePartition(s)
   DalveNorGlu.sprite sprite1 = null;
   DalveNorGlu.sprite sprite2 = null;
   DalveNorGlu.sprite sprite3 = null;

   float x = 0, y = 0;
}
