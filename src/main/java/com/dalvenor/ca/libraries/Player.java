/*
 * Models a unit drawn as a tower mesh with a gun mesh on top that yaws and pitches with the camera
 * while it is Simulation.CurrentObject, with both angles kept in trackedFloat values. drawUI turns
 * health, energy and power into three tinted bars held in static UIElements shared by every
 * player.
 */
package com.dalvenor.ca.libraries;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Player extends BasicObject {

	public void SetHeightFromGround(Ground SetGround) {
		
		// If the ground lookup throws, the exception is dropped and y keeps its previous value.
		try { y = SetGround.GetHeightFromMesh( x, z) ; } catch (Exception e) {}
		
	}
	
	public trackedFloat Incl = new trackedFloat();
	public float InclOffset = 0f;
	public float LastIncl = 0f;
	public float LastYRot = (float) Math.random() * 360f;
	
	
 	static final float size = 0.1f;
 	
 	float health = 1f;
 	float energy = 1f;
	float power = 1f;
	
	/* display */
	int TowerTexture;
	int GunTexture;
	
	public trackedFloat RotY = new trackedFloat();
	
	int Points = 0;
	int Cash = 10000;
	
	Light PlayerLight;
	
	Mesh myTower;
	Mesh myGun;
 
 	double powerStart = 0;
 	
 	static UIElement Life;
	static UIElement Energy;
	static UIElement Power;
	
	// Accuracy 
	
	public boolean FineControl = false;
	
	public float r = (float) Math.random();
	public float g = (float) Math.random();
	public float b = (float) Math.random();
	

	public Player(Context ctx) {
		
		// Randomize player Position
		
		x = (float) Math.random() * 0.8f + 0.1f;
		// Math.random() is in [0,1), so x and z land in [0.1, 0.9).
		z = (float) Math.random() * 0.8f + 0.1f;
		
	}
	
	public Player(Context ctx, int turret, int gun, int tower_texture, int turret_texture) {
	
		TowerTexture= tower_texture;
		GunTexture = turret_texture;
		
		myTower = new Mesh(ctx, turret, TowerTexture + "");
		myGun =  new Mesh(ctx, gun, GunTexture+"");
		
		// The bars are static, so only the first player built through a mesh constructor creates
		// them and later players reuse them.
		if (Life == null ) {
			// Plain bars that drawUI tints: Image null names no texture.
			Life = new UIElement(0, 0, null);
			Energy = new UIElement(0, 0, null);
			Power = new UIElement(0, 0, null);
			Life.Image = Energy.Image = Power.Image = null;
			Life.height = 7;
			Energy.height = 7;
			Power.width = 20;
		}
		
		// Randomize player Position
		
		x = (float) Math.random() * 0.8f + 0.1f;
		z = (float) Math.random() * 0.8f + 0.1f;
		
	}

	public Player(Context ctx, float x, float z, int turret, int gun, int tower_texture, int turret_texture) {
		this(ctx, turret, gun, tower_texture, turret_texture);
		
		// Runs after the delegated constructor, so these coordinates replace its random ones.
		this.x = x;
		this.z = z;
	}
	
	@Override
	public void draw(GL10 gl) {
		
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		
		if (myTower != null) myTower.draw(gl);
		
		// Turn the player gun if this controlable object is selected 
		if (Simulation.CurrentObject == this) {
			// While selected, the gun yaw follows the negated camera yaw, and each frame adds five
			// times the joypad y to InclOffset, so pitch is camera pitch plus that running offset.
			RotY.AddValue(-Camera.CurrentYRot);
			InclOffset += Joypad.getY() * 5;
			Incl.AddValue(Camera.Rot[0].value + InclOffset);
		}
		
		// Lifts the gun 0.015 above the tower origin, then yaws it; rotating about z after y tilts
		// it within its yawed frame.
		gl.glTranslatef(0.0f, 0.015f,0f);
		gl.glRotatef( RotY.Buffered() + 90, 0f, 1f, 0f);
		gl.glRotatef(-Incl.Buffered(), 0f, 0f, 1f);
		
		if (myGun != null) myGun.draw(gl);
		
		gl.glPopMatrix();
	}

	public void step(double elapsed_time) {
	
	}

	@Override
	public boolean dead() {
		return false;
	}
	
	public void drawUI(GL11 gl, int width, int height) {
		if (powerStart != 0) {
		// The absolute sine keeps power between 0 and 1, rising and falling as game time passes
		// since powerStart; a powerStart of 0 empties the bar.
		power =  (float) Math.abs( Math.sin( (Simulation.CurrentGameTime - powerStart)));
		} else {
			power = 0;
		}
		if (power > 1) { power = 0; }
	
		// For health 0.5 the life bar is 44 wide at x = 50 - 22 = 28; full health gives 88 wide at
		// x = 50.
		Life.width = (int) (88 * health);
		Life.y = height - 79;
		Life.x = 50 - (1-health) * 44;
		
		Energy.width = (int) (88 * energy);
		Energy.y = height - 88;
		Energy.x = 50 - (1-energy) * 44;
		
		Power.x = width/2;
		Power.y = height - 165;
		// Power 0.5 gives a bar 45 high and adds 22 to its y of height - 165.
		Power.height =  (int) (90 * power);
		Power.y += (int) (45 * ( 1- power));
		
		
		gl.glColor4f(1.0f, 0.0f, 0.0f, 1.0f );
		Life.draw(gl);
		
		gl.glColor4f(0.0f, 0.0f, 1.0f, 1.0f );
		Energy.draw(gl);
		
		gl.glColor4f(0f, 1.0f, 0f, 1.0f);
		
		Power.draw(gl);
		
		// Restores white so the green tint does not carry over to later drawing.
		gl.glColor4f(1f, 1f, 1f, 1.0f);
		
	}
	
	
	public void DisableFineAccuracy() {
		RotY.Buffer = 6;
		Incl.Buffer = 6;
		FineControl = false;
		
	}
	
	/**
	 * Raises both angle buffers to 20; DisableFineAccuracy sets them back to 6.
	 */
	public void EnableFineAccuracy() {
		RotY.Buffer =20;
		Incl.Buffer = 20;
		FineControl = true;
	}

	
	@Override
	public String toString() {
		return "Player";
	}
}
