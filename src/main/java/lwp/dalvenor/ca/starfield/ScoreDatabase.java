/*
 * Static map from string keys to a score value and combo count.
 */
package lwp.dalvenor.ca.starfield;

import java.util.HashMap;

public class ScoreDatabase {
	public static HashMap<String,Score> ScoreChart=new HashMap<String,Score>() ;
	
	public class Score{
		long Value;
		int Combo;
	}
}
