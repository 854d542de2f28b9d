/*
 * Holds the game state that the renderer steps and draws each frame. run advances the Simulation
 * clock, moves the player, bullet and meteors, and tests hits. It also spawns and removes meteors.
 * A crash or the demo limit ends the game, and gameOver saves a new record under TopScore. Score
 * fields are static so the renderer and Settings can read and reset them.
 */
package lwp.dalvenor.ca.starfield;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalvenor.ca.libraries.Simulation;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

public class Sim extends Simulation {
	static double defaultTopScore=GameBoard.DefaultScore;
	static double maxDemoScore = 60;

	
	static double lastScore=0;
	public static boolean topScore=false ;
	public static ArrayList<Float> ScoreChart=new ArrayList<Float>();
	public static boolean deathMeteor=false;

	ArrayList<Meteor> Meteors=new ArrayList<Meteor>();
	Player mPlayer;
	Bullet mBullet=new Bullet();
	StarField mStarField=new StarField();
	
	double ShotTimeout=2;
	double LastShot=-ShotTimeout;
	
	SharedPreferences mSP;
	Sim(Context ctx){
		mPlayer=new Player(ctx);
		for (int i=0;i<3;i++)
			Meteors.add(new Meteor(ctx));

		mSP = PreferenceManager.getDefaultSharedPreferences(ctx);
		defaultTopScore =mSP .getFloat("TopScore", (float)defaultTopScore);
	}
	
	public void draw(GL10 gl){
		mStarField.draw(gl);
		
		// Fog is off for the ship and comes back only under High.
		gl.glDisable(GL10.GL_FOG);
		mPlayer.draw(gl) ;
		if (Settings.GraphicsQuality.equals("High"))
			gl.glEnable(GL10.GL_FOG);
		
		mBullet.draw(gl) ;
		for (Meteor m:Meteors)
			m.draw(gl);
	}
	
	private void gameOver(){
		LastShot = -ShotTimeout;
		topScore = false;

		for (Iterator<Meteor> mi = Meteors.iterator(); mi.hasNext();)
			mi.next().dead = true;
		if (CurrentGameTime > defaultTopScore) {
			defaultTopScore = CurrentGameTime;
			mSP.edit().putFloat("TopScore", (float) CurrentGameTime).commit();
			topScore = true;
		}
		lastScore = CurrentGameTime;
		CurrentGameTime = 0;
		deathMeteor = false;

	}
	
	public void run(){
		super.run();

		mPlayer.step(this);
		mBullet.step(this);
		
		try {
	        for (Meteor m:Meteors){
	        	m.step(this);
	        	// A hit is a circle test in the x-z plane once the meteor nears the target's z. A
	        	// meteor of size 0.1 hits the ship (SIZE 0.05) when closer than 0.15.
	        	if (m.z >(Player.z-Player.SIZE-m.size) && !m.dead){ 
	        		float distance=(float) (Math.sqrt((m.x-Player.x)*(m.x-Player.x)+(m.z-Player.z)*(m.z-Player.z)));
	        		if (distance<(m.size+Player.SIZE)){
	    				gameOver();
	        		}
	        		
	        	}
	        	if (m.z >(mBullet.z-mBullet.SIZE-m.size) && !mBullet.dead){ 
	        		float distance=(float) (Math.sqrt((m.x-mBullet.x)*(m.x-mBullet.x)+(m.z-mBullet.z)*(m.z-mBullet.z)));
	        		if (distance<(m.size+mBullet.SIZE)){
	    				mBullet.dead=true;
	    				m.dead=true;
	        		}
	        	}
	        	
	        }
		} catch (ConcurrentModificationException e) {
			// If the list changed during iteration, spawning, removal and the starfield step are
			// skipped this frame.
			return;
		}

        // The spawn chance depends on TimeStep: 0.3% per step when it is 1.
        if ((Math.random()*TimeStep)<.003){//AddMeteor
        	Meteors.add(new Meteor(null));
        }
        // Walking backward keeps the unvisited indices valid as finished meteors are removed.
        for (int i=Meteors.size()-1;i>=0;i--)
        	if (Meteors.get(i).dead())
        		Meteors.remove(i);
        
        mStarField.step(this);

		if (CurrentGameTime > maxDemoScore && !GameBoard.FullVersion) {
			// Clamping before gameOver makes a demo record exactly maxDemoScore, which the
			// renderer checks before showing LIMITED.
			CurrentGameTime = maxDemoScore;
			gameOver();
		}
        
	}
	
}
