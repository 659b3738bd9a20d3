/*
 * Immutable set of three float lengths, stored exactly as given with no check that they form a
 * right triangle.
 */
package com.google.zxing.client.homework;

/**
 * 直角三角形：两条直角边 x、y 和斜边 hy。
 */
public class Triangle {
	private float x;
	private float y;
	private float hy;// 斜边

	public Triangle(float x, float y, float hy) {
		this.x = x;
		this.y = y;
		this.hy = hy;
	}

	public float getHy() {
		return hy;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
