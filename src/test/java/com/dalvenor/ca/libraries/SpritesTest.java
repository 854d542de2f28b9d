/*
 * Checks DalveNorGlu sprite drawing (frame, alignment, tint, missing texture, collections with
 * nulls), Sprite billboards turning towards Camera's position or yaw, SpriteManager drawing back
 * to front around the camera, and an Explosion running through its frames. Camera's position and
 * yaw are static, and the tests set them directly.
 */
package com.dalvenor.ca.libraries;

import static org.junit.Assert.*;

import com.dalvenor.ca.libraries.texturemanager.TextureManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DalveNorGlu sprites, Sprite billboards, SpriteManager's tree and Explosion. */
@RunWith(RobolectricTestRunner.class)
public class SpritesTest {
	RecordingGl rec = new RecordingGl();

	@Before
	public void init() {
		TextureManager.TextureDB.clear();
		// Each test starts from an empty texture table.
		TextureManager.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void spritesDrawTheirFrameAlignedAndTinted() {
		DalveNorGlu.sprite s = new DalveNorGlu.sprite(2, 3, 4, 5, 0, 0x80FF0000, "strip");
		s.frames = 4;
		s.current_frame = 2;
		s.h_align = DalveNorGlu.sprite.ALIGN_MIDDLE;
		s.v_align = DalveNorGlu.sprite.ALIGN_BOTTOM;
		DalveNorGlu.Draw(rec.gl, s);
		// The first two calls after glPushMatrix place the sprite at (x, y) and scale it to its
		// size.
		assertEquals(Arrays.asList("glTranslatef(2.0, 3.0, 0.0)", "glScalef(4.0, 5.0, 0.0)"),
				rec.calls.subList(rec.calls.indexOf("glPushMatrix()") + 1, rec.calls.indexOf("glPushMatrix()") + 3));
		// Four frames make each frame 1/4 of the texture's width, and frame 2 is reached by moving
		// 2 frame widths.
		assertEquals("frame 2 of 4", 1, rec.count("glScalef(0.25, 1.0, 1.0)"));
		assertEquals(1, rec.count("glTranslatef(2.0, 0.0, 0.0)"));
		// Middle horizontal and bottom vertical alignment move the quad by half its width left and
		// its full height down.
		assertEquals("centred, bottom", 1, rec.count("glTranslatef(-0.5, -1.0, 0.0)"));
		// 0x80FF0000 is read as alpha 0x80/255, about 0.502, with full red.
		assertEquals(1, rec.count("glColor4f(1.0, 0.0, 0.0, " + 0x80 / 255f + ")"));

		rec.calls.clear();
		DalveNorGlu.Draw(rec.gl, new DalveNorGlu.sprite(1, 1, null));
		assertEquals("no texture draws it invisible", 1, rec.count("glColor4f(0.0, 0.0, 0.0, 0.0)"));

		rec.calls.clear();
		Drawable d = new Drawable();
		d.sprite1 = new DalveNorGlu.sprite(1, 1, "a");
		d.sprite3 = new DalveNorGlu.sprite(1, 1, "b");
		// The Drawable sets sprite1 and sprite3 only. The null Drawable and the unset sprite draw
		// nothing, leaving two draws.
		DalveNorGlu.DrawCollection(rec.gl, new ArrayList<Drawable>(Arrays.asList(d, null)));
		assertEquals("two sprites, nulls skipped", 2, rec.count("glDrawArrays(6, 0, 4)"));
	}

	@Test
	public void billboardsFaceTheCamera() {
		Camera.x = 1;
		Camera.z = 1;
		Sprite tree = new Sprite(0, 0, 0, 1, 1, "tree");
		tree.draw(rec.gl);
		// With the camera at (1, 1) from the sprite at the origin the turn is 225 degrees; at (-1,
		// 1) it is 135.
		assertEquals("its front, turned from -z, faces (1, 1)", 1, rec.count("glRotatef(225.0, 0.0, 1.0, 0.0)"));
		Camera.x = -1;
		tree.draw(rec.gl);
		assertEquals(1, rec.count("glRotatef(135.0, 0.0, 1.0, 0.0)"));
		assertTrue(rec.vertexArrayOnAtDraws());
		rec.calls.clear();
		Camera.CurrentYRot = 30;
		Sprite.DrawSpriteArray(new Sprite[] { new Sprite(1, 1, "a"), new Sprite(1, 1, "b") }, rec.gl);
		// DrawSpriteArray turns each sprite by 180 minus CurrentYRot, here 150.
		assertEquals(2, rec.count("glRotatef(150.0, 0.0, 1.0, 0.0)"));
		assertTrue(rec.vertexArrayOnAtDraws());
		// CurrentYRot is static, so it is put back for later tests.
		Camera.CurrentYRot = 0;
	}

	@Test
	public void theTreeDrawsFarSpritesFirst() {
		SpriteManager manager = new SpriteManager();
		// The names refer to distance from the origin: "near" is the sprite at z = 0, "far" the
		// one at z = 1. Both sit at y = 0.25.
		String near = "glTranslatef(0.0, 0.25, 0.0)", far = "glTranslatef(0.0, 0.25, 1.0)";
		manager.AddStaticSprite(new Sprite(0, 0.25f, 0, 1, 1, "a"));
		manager.AddStaticSprite(new Sprite(0, 0.25f, 1, 1, 1, "b"));
		manager.BuildTree();
		// The two sprites end up on either side of the trunk.
		assertNotNull(manager.myTree.Trunk.Front);
		assertNotNull(manager.myTree.Trunk.Back);
		Camera.x = 0;
		Camera.z = 5;
		manager.Draw(rec.gl);
		// With the camera at z = 5, the z = 0 sprite is the farther one and is drawn first. At z =
		// -5 the order flips.
		assertTrue(rec.calls.indexOf(near) < rec.calls.indexOf(far));
		rec.calls.clear();
		Camera.z = -5;
		manager.Draw(rec.gl);
		assertTrue(rec.calls.indexOf(far) < rec.calls.indexOf(near));
	}

	@Test
	public void explosionsRunThroughTheirFramesThenDie() {
		Explosion e = new Explosion();
		e.explosionTime = 1;
		Simulation sim = new Simulation();
		sim.TimeStep = 0.5f;
		e.step(sim);
		// Over explosionTime 1 with 30 frames, a 0.5 step reaches frame 15.
		assertEquals(15, e.frame);
		e.step(sim);
		// The next step would reach 30, which is held at the last index, 29.
		assertEquals("held on the last frame", 29, e.frame);
		assertFalse(e.dead());
		e.step(sim);
		// A step past the end of the time marks it dead.
		assertTrue(e.dead());
		e.draw(rec.gl);
		// Drawing shows frame 29 of 30: a 1/30 scale, then a shift of 29 frames.
		assertEquals(1, rec.count("glScalef(" + 1f / 30 + ", 1.0, 1.0)"));
		assertEquals(1, rec.count("glTranslatef(29.0, 0.0, 0.0)"));
	}
}
