/*
 * Gives subclasses a public, mutable x, y, z position.
 */
package com.dalvenor.ca.libraries;

public class GameEntity {
   public float x;
   public float y;
   public float z;
}
