/*
 * Serializable record of one scanned homework sheet. It holds identifiers, the page, outer and
 * inner frame coordinates and widths, the layout sizes used to locate answer regions, and the list
 * of questions with their read answers. Most numeric fields start at -1 to mark them unset, while
 * teachingAssistsID, unitID and pageNumber start at Java's default of 0. The constructor scales
 * six layout sizes once by the model ratio. Other code fills the rest through setters and records
 * answers per question with addChoiceResultByQI and setNotChoiceResultByQI.
 */
package com.google.zxing.client.homework;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 作业信息
 */
public class HomeworkInfo implements Serializable{
	/**
	 * Java serialization compares this value when reading, so changing it makes earlier serialized
	 * instances unreadable.
	 */
	static final long serialVersionUID = 3453521L;
	private int Version = -1;
	private int Type = -1;
	private String QRID = "";
	private long HomeworkOrWrongBookID = -1;
	private long StudentID = -1;
    private long classID = -1;
	private int Outter_t = -1;
	private int Outter_l = -1;
	private int Outter_b = -1;
	private int Outter_r = -1;
	private int PN = -1;
	private int Left1 = -1;
	private int Left2 = -1;
	private int optionWidth = -1;// 题目选择区框的宽
	private int notOptionWidth = -1;// 非选择题书写区框的宽
	private int Inner_t = -1;
	private int Inner_l = -1;
	private int Inner_b = -1;
	private int Inner_r = -1;
	private int W1 = -1;
	private int W2 = -1;
	/**
	 * Layout sizes for a ratio of 1; the constructor may scale these six values, and setCH can
	 * overwrite CH afterwards.
	 */
	private int CH = 1820;
	private int LEFT_IN_1ST_COLUMN_QUESTION = 35;
	private int LEFT_IN_2ND_COLUMN_QUESTION = 789;
	private int WIDTH_IN_CHOICE_QUESTION = 42;
	private int HEIGHT_IN_CHOICE_QUESTION = 24;
	private int WIDTH_IN_NOT_CHOICE_QUESTION=300;
	private int pageNumber;//作业页码
	/**
	 * Starts empty and is handed out by reference, so callers that add through getQuestionList
	 * change this list directly.
	 */
	private List<QuestionInfo> questionList = new ArrayList<QuestionInfo>();
	private int qrmodulecount = -1;
	private List<StudentXuehaoInfo> studentXuehaoList = new ArrayList<StudentXuehaoInfo>();
    private String xuehao;//学号
    private long teachingAssistsID;//教辅ID
    private long unitID;//代号键值

    public HomeworkInfo(float modelRatio){
		// A ratio of exactly 1 keeps the defaults. Any other ratio multiplies each value and
		// truncates toward zero; with 0.5, CH 1820 becomes 910, LEFT_IN_2ND_COLUMN_QUESTION 789
		// becomes 394 and HEIGHT_IN_CHOICE_QUESTION 24 becomes 12.
		if (modelRatio!=1){//按比例缩放各区域尺寸
			this.CH = (int) (this.CH * modelRatio);
			this.LEFT_IN_1ST_COLUMN_QUESTION = (int) (this.LEFT_IN_1ST_COLUMN_QUESTION * modelRatio);
			this.LEFT_IN_2ND_COLUMN_QUESTION = (int) (this.LEFT_IN_2ND_COLUMN_QUESTION * modelRatio);
			this.WIDTH_IN_CHOICE_QUESTION = (int) (this.WIDTH_IN_CHOICE_QUESTION * modelRatio);
			this.HEIGHT_IN_CHOICE_QUESTION = (int) (this.HEIGHT_IN_CHOICE_QUESTION * modelRatio);
			this.WIDTH_IN_NOT_CHOICE_QUESTION = (int) (this.WIDTH_IN_NOT_CHOICE_QUESTION * modelRatio);
		}
	}
	
	/**
	 * Finds the first question whose QI equals ques_qi and appends the choice, which QuestionInfo
	 * turns into a letter. If no question matches, nothing is recorded, and later questions with
	 * the same QI are never reached.
	 */
	public void addChoiceResultByQI(long ques_qi, int mychoice) {
		for (QuestionInfo qesIE : questionList) {
			if (qesIE.getQI() == ques_qi) {
				qesIE.addChoiceResult(mychoice);
				break;
			}
		}
	}

	public void addQuestion(QuestionInfo qi) {
		this.questionList.add(qi);
	}

	public void clearQuestionList() {
		this.questionList.clear();
	}

	public int getCH() {
		return CH;
	}
	public long getClassID() {
		return classID;
	}

	public int getHeightInChoiceQuestion() {
		return HEIGHT_IN_CHOICE_QUESTION;
	}

	public long getHomeworkOrWrongBookID() {
		return HomeworkOrWrongBookID;
	}

	public int getInner_b() {
		return Inner_b;
	}

	public int getInner_l() {
		return Inner_l;
	}

	public int getInner_r() {
		return Inner_r;
	}

	public int getInner_t() {
		return Inner_t;
	}

	public int getLeft1() {
		return Left1;
	}

	public int getLeft2() {
		return Left2;
	}

	public int getLeftIn1stColumnQuestion() {
		return LEFT_IN_1ST_COLUMN_QUESTION;
	}

	public int getLeftIn2ndColumnQuestion() {
		return LEFT_IN_2ND_COLUMN_QUESTION;
	}

	public int getNotOptionWidth() {
		return notOptionWidth;
	}

	public int getOptionWidth() {
		return optionWidth;
	}

	public int getOutter_b() {
		return Outter_b;
	}

	public int getOutter_l() {
		return Outter_l;
	}

	public int getOutter_r() {
		return Outter_r;
	}

	public int getOutter_t() {
		return Outter_t;
	}

	public int getPN() {
		return PN;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public String getQRID() {
		return QRID;
	}

	public int getQrmodulecount() {
		return qrmodulecount;
	}

	public List<QuestionInfo> getQuestionList() {
		return questionList;
	}

	public long getStudentID() {
		return StudentID;
	}

	public List<StudentXuehaoInfo> getStudentXuehaoList() {
		return studentXuehaoList;
	}

	public long getTeachingAssistsID() {
		return teachingAssistsID;
	}
	
	public int getType() {
		return Type;
	}

	public long getUnitID() {
		return unitID;
	}

	public int getVersion() {
		return Version;
	}

	public int getW1() {
		return W1;
	}

	public int getW2() {
		return W2;
	}

	public int getWidthInChoiceQuestion() {
		return WIDTH_IN_CHOICE_QUESTION;
	}

	public int getWidthInNotChoiceQuestion() {
		return WIDTH_IN_NOT_CHOICE_QUESTION;
	}

	public String getXuehao() {
		return xuehao;
	}

	/**
	 * Overwrites CH even after the constructor has scaled it.
	 */
	public void setCH(int cH) {
		CH = cH;
	}
	
	public void setClassID(long classID) {
		this.classID = classID;
	}

	public void setHomeworkOrWrongBookID(long homeworkOrWrongBookID) {
		HomeworkOrWrongBookID = homeworkOrWrongBookID;
	}

	public void setInner_b(int inner_b) {
		Inner_b = inner_b;
	}

	public void setInner_l(int inner_l) {
		Inner_l = inner_l;
	}

	public void setInner_r(int inner_r) {
		Inner_r = inner_r;
	}

	public void setInner_t(int inner_t) {
		Inner_t = inner_t;
	}

	public void setLeft1(int left1) {
		Left1 = left1;
	}

	public void setLeft2(int left2) {
		Left2 = left2;
	}

	/**
	 * Same first-match lookup as addChoiceResultByQI, but it stores the image path of a written
	 * answer; a second call for the same QI replaces the path.
	 */
	public void setNotChoiceResultByQI(long ques_qi, String filepath) {
		for (QuestionInfo qesIE : questionList) {
			if (qesIE.getQI() == ques_qi) {
				qesIE.setPicPath(filepath);
				break;
			}
		}
	}

	public void setNotOptionWidth(int notOptionWidth) {
		this.notOptionWidth = notOptionWidth;
	}

	public void setOptionWidth(int optionWidth) {
		this.optionWidth = optionWidth;
	}

	public void setOutter_b(int outter_b) {
		Outter_b = outter_b;
	}

	public void setOutter_l(int outter_l) {
		Outter_l = outter_l;
	}

	public void setOutter_r(int outter_r) {
		Outter_r = outter_r;
	}

	public void setOutter_t(int outter_t) {
		Outter_t = outter_t;
	}

	public void setPN(int pN) {
		PN = pN;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	/**
	 * Vector is also a List, so a Vector argument picks this more specific overload. Both
	 * overloads keep the given list object itself rather than copying it.
	 */
	public void setQuestionList(Vector<QuestionInfo> questionList) {
		this.questionList = questionList;
	}
	
	public void setQRID(String qRID) {
		QRID = qRID;
	}

	public void setQrmodulecount(int qrmodulecount) {
		this.qrmodulecount = qrmodulecount;
	}

	public void setQuestionList(List<QuestionInfo> questionList) {
		this.questionList = questionList;
	}

	public void setStudentID(long studentID) {
		StudentID = studentID;
	}

	public void setStudentXuehaoList(List<StudentXuehaoInfo> studentXuehaoList) {
		this.studentXuehaoList = studentXuehaoList;
	}

	public void setTeachingAssistsID(long teachingAssistsID) {
		this.teachingAssistsID = teachingAssistsID;
	}

	public void setType(int type) {
		Type = type;
	}

	public void setUnitID(long unitID) {
		this.unitID = unitID;
	}

	public void setVersion(int version) {
		Version = version;
	}

	public void setW1(int w1) {
		W1 = w1;
	}

	public void setW2(int w2) {
		W2 = w2;
	}

	public void setXuehao(String xuehao) {
		this.xuehao = xuehao;
	}
}
