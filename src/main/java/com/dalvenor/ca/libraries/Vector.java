/*
 * Three-component float vector; most operations change it in place, while the cross-product
 * constructor and sub build new vectors.
 */
package com.dalvenor.ca.libraries;

public class Vector {
	public float x, y, z;

	public Vector(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	// cross product of a and b
	public Vector(Vector a, Vector b) {
		this.x = a.y * b.z - a.z * b.y;
		this.y = a.z * b.x - a.x * b.z;
		this.z = a.x * b.y - a.y * b.x;

	}

	public void copy(Vector v) {
		this.x = v.x;
		this.y = v.y;
		this.z = v.z;
	}

	public void debug(String id) {

	}

	float getMagnitude() {

		return  (float) Math.sqrt(x * x + y * y + z * z);

	}

	static float Dot(Vector a, Vector b) {

		return a.x * b.x + a.y * b.y + a.z * b.z;

	}

	/**
	 * Result component i is m.m[i]*x + m.m[i+4]*y + m.m[i+8]*z; m.m[3], m.m[7] and m.m[11] to
	 * m.m[15] are not read.
	 */
	public void multiply(Matrix m) {
		float _x, _y, _z;
		_x = m.m[0] * x + m.m[4] * y + m.m[8] * z;
		_y = m.m[1] * x + m.m[5] * y + m.m[9] * z;
		_z = m.m[2] * x + m.m[6] * y + m.m[10] * z;
		this.x = _x;
		this.y = _y;
		this.z = _z;
	}

	/**
	 * A zero vector divides by zero here and every component becomes NaN.
	 */
	public void normalize() {
		float length = this.getMagnitude();
		x /= length;
		y /= length;
		z /= length;

	}

	/**
	 * Theta is in radians; (1, 0, 0) with theta π/2 becomes (0, 0, -1). Temporaries keep the
	 * original x for the z term.
	 */
	public void RotateY(float theta) {
		float _x = (float) (x * Math.cos(theta) + z * Math.sin(theta));
		float _y = y;
		float _z = (float) (-x * Math.sin(theta) + z * Math.cos(theta));

		this.x = _x;
		this.y = _y;
		this.z = _z;

	}

	public void RotateZ(double d) {
		float _x = (float) (x * Math.cos(d) - y * Math.sin(d));
		float _y = (float) (x * Math.sin(d) + y * Math.cos(d));
		float _z = z;

		this.x = _x;
		this.y = _y;
		this.z = _z;
	}

	public void ScalarMultiply(float v) {
		this.x *= v;
		this.y *= v;
		this.z *= v;
	}

	public void set(float x, float y, float z) {

		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector sub(Vector v) {

		Vector r = new Vector(v.x, v.y, v.z);
		r.x = x - v.x;
		r.y = y - v.y;
		r.z = z - v.z;
		return r;
	}

}
