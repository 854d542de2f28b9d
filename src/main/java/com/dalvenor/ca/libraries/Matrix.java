/*
 * Holds a 4 by 4 float matrix in column-major order, the layout OpenGL uses, and composes
 * rotations into it. Each rotate method fills the scratch array tmpFloat with a rotation by theta
 * radians, wraps it in a temporary Matrix and post-multiplies, so the newest rotation acts on a
 * vector first. Multiply(Vector) uses only the upper 3 by 3 block.
 */
package com.dalvenor.ca.libraries;

public class Matrix {
	float [] m = new float[16];
	float [] tmpFloat = new float[16];
	float [] tmpMatrix = new float[16];
	
	/**
	 * Entry i is the old index that moves to i on transposition; entry 1 is 4, so the new row 1,
	 * column 0 takes the old row 0, column 1.
	 */
	private static int[] TransposeLookup = {
		0,
		4,8,12,
		1,5,9,13,
		2,6,10,14,
		3,7,11,15
	};
	
	/**
	 * m stays all zeros until loadIdentity or putArray.
	 */
	Matrix(){}
	
	public Matrix(float [] mtx){
		m = mtx.clone();
	}
	
	public int getTransposedIdx(int idx){
		return TransposeLookup[idx];
	}
	
	public void loadIdentity(){
		float [] temp = {
				1.0f,0.0f,0.0f,0.0f,
				0.0f,1.0f,0.0f,0.0f,
				0.0f,0.0f,1.0f,0.0f,
				0.0f,0.0f,0.0f,1.0f
		};
		m = temp.clone();
	}
	
	/**
	 * m becomes m * mtx, both column-major, so mtx acts on a vector first, as glRotatef applies
	 * a rotation.
	 */
	private void Multiply(Matrix mtx){
		for(int c = 0; c < 4; c++){
			for(int r = 0; r < 4; r++){
				tmpMatrix[c*4 + r] = m[r]*mtx.m[c*4] + m[4 + r]*mtx.m[c*4 + 1]
						+ m[8 + r]*mtx.m[c*4 + 2] + m[12 + r]*mtx.m[c*4 + 3];
			}
		}
		// Building the product in tmpMatrix keeps m from being overwritten while it is still read;
		// the clone keeps m apart from the scratch array.
		m = tmpMatrix.clone();
	}
	
	/**
	 * Ignores m[12..14] and the fourth row, so translation and projection are not applied.
	 */
	public Vector Multiply(Vector v){
		Vector tmpVector = new Vector(0, 0, 0);
		tmpVector.x = v.x * m[0] + v.y * m[4] + v.z * m[8];
		tmpVector.y = v.x * m[1] + v.y * m[5] + v.z * m[9];
		tmpVector.z = v.x * m[2] + v.y * m[6] + v.z * m[10];
		return tmpVector;
	}
	
	public void putArray(float [] mtx){
		m = mtx.clone();
	}
	
	private void resetIdentity(){
		tmpFloat[0] = 1.0f;
		tmpFloat[1] = 0.0f;
		tmpFloat[2] = 0.0f;
		tmpFloat[3] = 0.0f;
		
		tmpFloat[4] = 0.0f;
		tmpFloat[5] = 1.0f;
		tmpFloat[6] = 0.0f;
		tmpFloat[7] = 0.0f;
		
		tmpFloat[8] = 0.0f;
		tmpFloat[9] = 0.0f;
		tmpFloat[10] = 1.0f;
		tmpFloat[11] = 0.0f;

		tmpFloat[12] = 0.0f;
		tmpFloat[13] = 0.0f;
		tmpFloat[14] = 0.0f;
		tmpFloat[15] = 1.0f;
	}
	
	public void rotateX(float theta){
		Matrix tmpMatrix = new Matrix();
		resetIdentity();
		tmpFloat[5] = (float) Math.cos(theta);
		tmpFloat[6] = (float) Math.sin(theta);
		tmpFloat[9] = -(float) Math.sin(theta);
		tmpFloat[10] = (float) Math.cos(theta);
		tmpMatrix.putArray(tmpFloat);
		Multiply(tmpMatrix);
	}
	
	public void rotateY(float theta){
		Matrix tmpMatrix = new Matrix();
		resetIdentity();
		tmpFloat[0] = (float) Math.cos(theta);
		tmpFloat[2] = -(float) Math.sin(theta);
		tmpFloat[8] = (float) Math.sin(theta);
		tmpFloat[10] = (float) Math.cos(theta);
		tmpMatrix.putArray(tmpFloat);
		Multiply(tmpMatrix);
	}
	
	public void rotateZ(float theta){
		Matrix tmpMatrix = new Matrix();
		resetIdentity();
		tmpFloat[0] = (float) Math.cos(theta);
		// For theta=π/2, tmpFloat[0] is about 0, [1]=1 and [4]=-1, so (1,0,0) maps to about
		// (0,1,0), a counter-clockwise turn about z.
		tmpFloat[1] = (float) Math.sin(theta);
		tmpFloat[4] = -(float) Math.sin(theta);
		tmpFloat[5] = (float) Math.cos(theta);
		tmpMatrix.putArray(tmpFloat);
		Multiply(tmpMatrix);
	}
		
	public void transpose(){
		for(int i = 0; i < 16; i++){
			// Copying through tmpMatrix keeps the loop from reading entries it has already
			// overwritten.
			this.tmpMatrix[i] = this.m[TransposeLookup[i]]; 
		}
		for(int i = 0; i < 16; i++){
			this.m[i] = this.tmpMatrix[i];
		}
	}
}
