/*
 * Static bounds of the play area along x and z, plus game-wide flags.
 */
package lwp.dalvenor.ca.starfield;

public class GameBoard {
	static float MAX_Z = 1f,MIN_Z = -10f;
	static float MAX_X = 1f,MIN_X = -1f;
	
	public static boolean FullVersion = false;
	public static int DefaultScore = 30;
	
}
