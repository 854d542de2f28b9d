/*
 * Replaces the base camera transform with one chosen by the static CurrentMode: a steep fixed view
 * for TopDown, or a shallower one that follows the player's x for ThirdPerson.
 */
package lwp.dalvenor.ca.starfield;

import android.content.Context;

import com.dalvenor.ca.libraries.Camera;

import javax.microedition.khronos.opengles.GL10;

public class GameCamera extends Camera {

	public enum Modes{
		TopDown,
		ThirdPerson
	}

	public static Modes CurrentMode = Modes.TopDown;

	public GameCamera(Context ctx, float camx, float camy, float camz,
			boolean reflect) {
		super(ctx, camx, camy, camz, reflect);
	}

	@Override
	public void Draw(GL10 gl){
		if(CurrentMode == Modes.TopDown){
			gl.glRotatef(55f,1,0,0);
			gl.glTranslatef(0, -2, 0);
		}else if(CurrentMode == Modes.ThirdPerson){
			gl.glRotatef(25f,1,0,0);
			gl.glTranslatef(-Player.x, -0.2f, -0.3f);
		}
	}

}
