/*
 * Serializable float rectangle with a plain getter and setter for each edge and no checks, so top
 * may exceed bottom. The fixed serialVersionUID ties serialized copies to this field layout.
 */
package com.google.zxing.client.homework;

import java.io.Serializable;

/**
 * 矩形位置（上、左、下、右），单位为像素，随 QuestionInfo 一起序列化。
 */
public class TLBR implements Serializable {
	static final long serialVersionUID = 3453523L;
	private float top;
	private float left;
	private float bottom;
	private float right;

	public float getBottom() {
		return bottom;
	}

	public float getLeft() {
		return left;
	}

	public float getRight() {
		return right;
	}

	public float getTop() {
		return top;
	}

	public void setBottom(float bottom) {
		this.bottom = bottom;
	}

	public void setLeft(float left) {
		this.left = left;
	}

	public void setRight(float right) {
		this.right = right;
	}

	public void setTop(float top) {
		this.top = top;
	}
}
