package com.dalvenor.ca.libraries;

import android.util.Log;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps dynamic and static sprite lists. Only static sprites go into the BSP tree that BuildTree
 * builds.
 */
public class SpriteManager {

	/**
	 * A BSP tree node. After partitioning, SpriteList keeps only the sprites that lie exactly on
	 * this node's line. A leaf with a single sprite keeps that sprite.
	 */
	class Node {
		Partition p;
		ArrayList<Sprite> SpriteList = new ArrayList<Sprite>();
		Node Front;
		Node Back;

		void debug() {

		}

		/**
		 * Check if a point is recognized as "in front" or
		 * "in back" of the partition
		 * 
		 * @param fDirX
		 * @param fDirZ
		 */
		public float Classify(float fDirX, float fDirZ) {

			return p.Classify(fDirX, fDirZ);

		}

		float Classify(Sprite s) {
			// The sprite's x and z are used as the partition's X and Y.
			return Classify(s.x, s.z);
		}

		public void Draw(GL10 gl) {

			gl.glPushMatrix();
			{
				gl.glTranslatef(p.x, 0, p.y);
				gl.glRotatef(p.theta, 1f, 0f, 0f);
			}

			gl.glPopMatrix();
		}

	}

	/**
	 * Cutting line through (x, y) at angle theta, with methods for classification
	 * 
	 */
	public static class Partition {
		public float x, y, theta;

		public Partition(float x, float y, float theta) {
			this.x = x;
			this.y = y;
			this.theta = theta;
		}

		/**
		 * Tells on which side of the partition a point lies
		 * 
		 * @param X
		 * @param Y
		 * @return positive for in front, negative for back, 0 on the partition
		 */
		public float Classify(float X, float Y) {
			double newx = X - this.x;

			double newy = Y - this.y;
			// Rotates the offset by -theta (radians) and returns its component across the line.
			// Example: theta 0 and a partition at (0.5, 0.5) give (0.5, 1.5) a value of 1.0, so
			// that point is in front.
			return (float) (newy * Math.cos(-theta) + newx * Math.sin(-theta));

		}

		/**
		 * Returns a vector representing a normal to the partition
		 */
		public Vector Normal() {
			Vector v = new Vector(1, 0, 0);
			v.x = (float) Math.cos(theta + (Math.PI / 2));
			v.z = (float) Math.sin(theta + (Math.PI / 2));
			return v;
		}

		@Override
		public String toString() {
			return "X: " + this.x + " Y:" + this.y + " theta: " + theta;
		}

	}

	enum Axis {
		X, Y
	}

	public class BSPTree {
		public Node Trunk;
		static final float MIN_X = -1f, MAX_X = 2f, MIN_Y = -1f, MAX_Y = 2f;

		BSPTree() {
			Trunk = new Node();
			Trunk.p = new Partition(0.5f, 0.5f, 0f);
		}

		/**
		 * Partition a BSP into two pieces and partition these accordingly
		 * 
		 * @param n
		 * @param depth
		 */
		public void Partition(Node n, int depth) {
			// A node holding one sprite becomes a leaf and keeps it.
			if (n.SpriteList.size() == 1 || n.p == null)
				return;

			n.Front = new Node();
			n.Back = new Node();
			// Walks backwards so removing the current sprite cannot shift entries not yet visited.
			for (int i = n.SpriteList.size() - 1; i >= 0; i--) {
				Sprite cs = n.SpriteList.get(i);

				if (n.Classify(cs) > 0) {
					n.Front.SpriteList.add(cs);
					n.SpriteList.remove(cs);

				}

				if (n.Classify(cs) < 0) {
					n.Back.SpriteList.add(cs);
					n.SpriteList.remove(cs);
				}
			}
			// Both children get the same random angle, in [0, 1) radians.
			float newTheta = (float) (Math.random());
			float x = 0, y = 0;
			for (int i = 0; i < n.Front.SpriteList.size(); i++) {
				x += n.Front.SpriteList.get(i).x;
				y += n.Front.SpriteList.get(i).z;
			}

			// The centroid of the child's sprites, e.g. x of 1 and 3 gives 2. An empty child gives
			// 0/0 = NaN here, but that child is dropped below, so the NaN partition is never used.
			x /= n.Front.SpriteList.size();
			y /= n.Front.SpriteList.size();

			n.Front.p = new Partition(x, y, newTheta);

			x = 0;
			y = 0;
			for (int i = 0; i < n.Back.SpriteList.size(); i++) {
				x += n.Back.SpriteList.get(i).x;
				y += n.Back.SpriteList.get(i).z;
			}
			x /= n.Back.SpriteList.size();
			y /= n.Back.SpriteList.size();
			n.Back.p = new Partition(x, y, newTheta);

			// Empty children become null so that traversals stop there.
			if (n.Front.SpriteList.size() != 0) {
				Partition(n.Front, depth + 1);
			} else
				n.Front = null;
			if (n.Back.SpriteList.size() != 0) {
				Partition(n.Back, depth + 1);
			} else
				n.Back = null;

		}

	}

	class Rect {
		public float x, y, width, height;

		Rect(float x, float y, float width, float height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		float getX() {
			return x + width / 2;
		}

		float getY() {
			return y + height / 2;
		}

		@Override
		public String toString() {
			return "Coords (" + this.x + "," + this.y + ")(" + this.width + "," + this.height + ")";
		}

	}

	ArrayList<Sprite> DynamicSprites = new ArrayList<Sprite>();

	ArrayList<Sprite> StaticSprites = new ArrayList<Sprite>();

	/**
	 * Binary Space Partition of sprites
	 */

	public BSPTree myTree;

	public SpriteManager() {

	}

	public boolean AddDynamicSprite(Sprite s) {
		return DynamicSprites.add(s);
	}

	public boolean AddStaticSprite(Sprite s) {
		return StaticSprites.add(s);
	}

	public void BuildTree() {

		myTree = new BSPTree();
		// Partition moves sprites out of the trunk's list, so it takes a copy and StaticSprites
		// keeps them all for a later build or removal.
		myTree.Trunk.SpriteList = new ArrayList<Sprite>(StaticSprites);
		myTree.Partition(myTree.Trunk, 0);

	}

	float Count = 0;

	/**
	 * Draws the sprite tree, ordered relative to the camera
	 * 
	 * @param gl
	 */
	public void Draw(GL10 gl) {
		Log.i("Metal Rain", "Drawing tree");
		if (myTree == null || myTree.Trunk == null)
			return;
		// Counts DrawRecursive calls, including calls on null children.
		Count = 0;
		DrawRecursive(gl, myTree.Trunk);

	}

	public void DrawRecursive(GL10 gl, Node n) {
		Count++;
		if (n == null || n .p == null)
			return;

		n.Draw(gl);
		float Classify = n.Classify(Camera.x, Camera.z);
		// Painter's order: draws the subtree on the far side from the camera first, so nearer
		// sprites are drawn last. Only the first sprite of a node is drawn. With the camera on the
		// line, the node's own sprites are skipped.
		if (Classify > 0) {
			DrawRecursive(gl, n.Back);

			if (n.SpriteList.size() > 0)
				n.SpriteList.get(0).draw(gl);
			DrawRecursive(gl, n.Front);
		} else if (Classify < 0) {
			DrawRecursive(gl, n.Front);
			if (n.SpriteList.size() > 0)
				n.SpriteList.get(0).draw(gl);
			DrawRecursive(gl, n.Back);
		} else {
			DrawRecursive(gl, n.Back);
			DrawRecursive(gl, n.Front);
		}

		return;

	}

	public boolean RemoveDynamicSprite(Sprite s) {

		return DynamicSprites.remove(s);
	}

	public boolean RemoveStaticSprite(Sprite s) {
		return StaticSprites.remove(s);

	}

	/**
	 * Set Each sprites Y coordinate to the height of the ground + half their height (sits on the ground)
	 * 
	 * @param g
	 * @param n
	 */
	public void SetHeightFromGround(Ground g, Node n) {
		// A null node means start at the trunk, which needs BuildTree to have run.
		if (n == null)
			n = myTree.Trunk;

		if (n.Back != null)
			SetHeightFromGround(g, n.Back);

		for (Sprite s : n.SpriteList) {

			s.y = g.GetHeightFromMesh(s.x, s.z) + s.height / 2;

		}

		if (n.Front != null)
			SetHeightFromGround(g, n.Front);
	}

	/**
	 * Map textures to the split tree
	 */
	public void SetupFoliageTextures() {
		SetupFoliageTextures(myTree.Trunk);
	}

	private void SetupFoliageTextures(Node n) {
		AssetManager.FoliageSet fs = AssetManager.GetCurrentFoliageSet();
		// With no shrubs, this returns at every node and changes nothing.
		if (fs.Shrubbery.size() == 0)
			return;
		if (n.Back != null)
			SetupFoliageTextures(n.Back);

		for (Sprite s : n.SpriteList) {
			AssetManager.BasicAsset shrub = fs.Shrubbery.get((int) (Math.random() * (fs.Shrubbery.size())));
			// The shrub Title must parse as a float. It sets both width and height, so sprites
			// stay square.
			s.width = Float.parseFloat(shrub.Title);
			s.height = Float.parseFloat(shrub.Title);
			s.Image = shrub.getTextureName();

		}

		if (n.Front != null)
			SetupFoliageTextures(n.Front);

	}
}
