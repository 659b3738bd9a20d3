/*
 * Serializable holder of four float bounds that can only be written. The fixed serialVersionUID
 * keeps serialized copies compatible as long as the fields stay unchanged.
 */
package com.google.zxing.client.homework;

import java.io.Serializable;

/**
 * 学号填写区的位置（左、右、上、下），单位为像素，随 HomeworkInfo 一起序列化。
 */
public class StudentXuehaoInfo implements Serializable {
	static final long serialVersionUID = 3453524L;
	private float L;
	private float R;
	private float T;
	private float B;

	public void setB(float b) {
		B = b;
	}

	public void setL(float l) {
		L = l;
	}

	public void setR(float r) {
		R = r;
	}

	public void setT(float t) {
		T = t;
	}
}
