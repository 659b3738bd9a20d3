/*
 * Weak knowledge point from an exam, stored under short keys: an id, a name and two float
 * proficiency values.
 */
package com.valteza.student.entity;

/**
 * 考试中的薄弱知识点，用短键：kI 知识点ID，kN 名称，p 掌握度，pO 原掌握度。
 */
public class ExamKnowledgeEntity {

    private int kI;
    private String kN;
    /**
     * The field P is upper case while pO is not. The accessors getP, setP, getpO and setpO follow
     * each field's case exactly.
     */
    private float P;
    private float pO;

    public int getkI() {
        return kI;
    }

    public String getkN() {
        return kN;
    }

    public float getP() {
        return P;
    }

    public float getpO() {
        return pO;
    }

    public void setkI(int kI) {
        this.kI = kI;
    }

    public void setkN(String kN) {
        this.kN = kN;
    }

    public void setP(float P) {
        this.P = P;
    }

    public void setpO(float pO) {
        this.pO = pO;
    }
}
