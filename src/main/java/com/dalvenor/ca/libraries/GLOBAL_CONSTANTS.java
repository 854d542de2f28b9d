/*
 * Holds compile-time string constants for a public key and map API keys.
 */
package com.dalvenor.ca.libraries;

public class GLOBAL_CONSTANTS {
   public static final String BASE64_PUBLIC_KEY =  "YOUR_BASE64_PUBLIC_KEY";

   public static final String MAP_API_KEY_DEV = "YOUR_MAP_API_KEY_DEV";
   public static final String MAP_API_KEY = "YOUR_MAP_API_KEY";

}
