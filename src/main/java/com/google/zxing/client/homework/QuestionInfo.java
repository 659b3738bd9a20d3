/*
 * Holds one question of a homework sheet: its QI and QT, its column and top position, the centers
 * and heights of its choice boxes, the letters chosen, the image path for a written answer, its
 * option boxes and the whole-question box. The constructor gives every field a value: -1 for
 * numbers, empty collections and a new TLBR. The getters therefore return null only for picPath
 * before it is set, or after a setter passes null.
 */
package com.google.zxing.client.homework;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class QuestionInfo implements Serializable {
	static final long serialVersionUID = 3453522L;
	private long QI;
	private int QT;
	private int column;//题目所在列数
	private int top;//题目纵坐标
	private ArrayList<Integer> centerXVec; // 小方格中心位置数组X，选择题专属
	private ArrayList<Integer> centerYVec; // 小方格中心位置数组Y，选择题专属
	private Vector<Integer> heightVec; // 高度数组，选择题专属
	private Vector<Character> choiceResultVec;// 选择答案的字符串数组，选择题专属
	private String picPath;
	private Vector<TLBR> optionList;
	private TLBR position;// 整题位置

	public QuestionInfo() {
		this.QI = -1;
		this.QT = -1;
		this.column = -1;
		this.top = -1;
		this.centerXVec = new ArrayList<Integer>();
		this.centerYVec = new ArrayList<Integer>();
		this.heightVec = new Vector<Integer>();
		this.choiceResultVec = new Vector<Character>();
		this.picPath = null;
		this.optionList = new Vector<TLBR>();
		this.position = new TLBR();
	}
	
	/**
	 * X and Y are added in the same step, so index i in both lists describes one box center;
	 * clearCenterVec empties both together.
	 */
	public void addCenter(int x, int y) {
		centerXVec.add(x);
		centerYVec.add(y);
	}
	
	/**
	 * Stores the option index as a capital letter, so 0 becomes 'A' and 2 becomes 'C'. Repeated
	 * calls append, so one question can hold several choices.
	 */
	public void addChoiceResult(int choice) {
		choiceResultVec.add((char)(choice + 65));
	}
	
	public void addHeight(Integer heightInt) {
		this.heightVec.add(heightInt);
	}

	public void clearCenterVec() {
		this.centerXVec.clear();
		this.centerYVec.clear();
	}

	public void clearChoiceResultVec() {
		this.choiceResultVec.clear();
	}
	
	public void clearHeightVec() {
		this.heightVec.clear();
	}
	
	public ArrayList<Integer> getCenterXVec() {
		return centerXVec;
	}
	
	public ArrayList<Integer> getCenterYVec() {
		return centerYVec;
	}
	
	public Vector<Character> getChoiceResultVec() {
		return choiceResultVec;
	}
	
	public int getColumn() {
		return column;
	}
	
	public Vector<Integer> getHeightVec() {
		return heightVec;
	}

	public Vector<TLBR> getOptionList() {
		return optionList;
	}

	public String getPicPath() {
		return picPath;
	}

	public TLBR getPosition() {
		return position;
	}

	public long getQI() {
		return this.QI;
	}

	public int getQT() {
		return this.QT;
	}
	
	public int getTop() {
		return top;
	}
	
	/**
	 * Replacing one center list without the other lets the X and Y lists differ in length, which
	 * breaks the pairing that addCenter keeps.
	 */
	public void setCenterXVec(ArrayList<Integer> centerXVec) {
		this.centerXVec = centerXVec;
	}
	
	public void setCenterYVec(ArrayList<Integer> centerYVec) {
		this.centerYVec = centerYVec;
	}
	
	public void setChoiceResultVec(Vector<Character> choiceResultVec) {
		this.choiceResultVec = choiceResultVec;
	}
	
	public void setColumn(int column) {
		this.column = column;
	}

	public void setHeightVec(Vector<Integer> heightVec) {
		this.heightVec = heightVec;
	}
	
	public void setOptionList(Vector<TLBR> optionList) {
		this.optionList = optionList;
	}
	
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public void setPosition(TLBR position) {
		this.position = position;
	}

	public void setQI(long qI) {
		QI = qI;
	}

	public void setQT(int qT) {
		QT = qT;
	}

	public void setTop(int top) {
		this.top = top;
	}

}
