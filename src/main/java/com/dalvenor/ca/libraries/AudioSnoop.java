/*
 * Calls a MediaPlayer method named snoop(short[], int) through reflection to fill outData,
 * returning 0 when the call succeeds and 1 on any exception, such as the method being absent.
 */
package com.dalvenor.ca.libraries;

import android.media.MediaPlayer;

import java.lang.reflect.Method;

public class AudioSnoop {
	static public int snoop(short[] outData, int kind) {
		try {
			Class<MediaPlayer> c = MediaPlayer.class;
			Method m = c.getMethod("snoop", outData.getClass(), int.class); // outData
																			// is
																			// short[]
			m.setAccessible(true);
			m.invoke(c, outData, kind);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}
}
