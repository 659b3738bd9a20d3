/*
 * Can be filled in three ways: through setters under long or short names, or by copying from an
 * ExamKnowledgeEntity or a WeakKnowledgeEntity. The copy constructors take only the id, the name
 * and both proficiency values, so the level stays 0 and the three child lists stay null. Each
 * child list holds entries of this same type, so the tree can nest further.
 */
package com.valteza.student.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 学生的知识点掌握情况，可带三级子知识点。
 * 知识点树用短键（kI、kN、p、pO、L1、L2、L3），与 CountDataEntity 相同；按掌握度从高到低排序。
 */
public class StudentKnowledgeEntity implements Serializable, Comparable<StudentKnowledgeEntity> {

    private static final long serialVersionUID = 2931536702542862385L;
    private int knowledgeID;
    private String knowledgeName;
    private int knowledgeLevel;// 知识点层级
    private float proficiency;// 掌握度
    private float proficiencyOld;// 原掌握度
    /**
     * Only setL1, setL2 and setL3 assign these lists; with no long-named setters, they are filled
     * only through the short keys.
     */
    private List<StudentKnowledgeEntity> Level1List;
    private List<StudentKnowledgeEntity> Level2List;
    private List<StudentKnowledgeEntity> Level3List;

    public StudentKnowledgeEntity() {
    }

    /**
     * entity must not be null; its values are taken as they are, with no range check.
     */
    public StudentKnowledgeEntity(ExamKnowledgeEntity entity) {
        knowledgeID = entity.getkI();
        knowledgeName = entity.getkN();
        proficiency = entity.getP();
        proficiencyOld = entity.getpO();
    }

    public StudentKnowledgeEntity(WeakKnowledgeEntity entity) {
        knowledgeID = entity.getKnowledgeID();
        knowledgeName = entity.getKnowledgeName();
        // The cast narrows the double values to float, so digits beyond float precision are lost.
        proficiency = (float) entity.getProficiency();
        proficiencyOld = (float) entity.getProficiencyOld();
    }

    public int getKnowledgeID() {
        return knowledgeID;
    }

    public int getKnowledgeLevel() {
        return knowledgeLevel;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public List<StudentKnowledgeEntity> getLevel1List() {
        return Level1List;
    }

    public List<StudentKnowledgeEntity> getLevel2List() {
        return Level2List;
    }

    public List<StudentKnowledgeEntity> getLevel3List() {
        return Level3List;
    }

    public float getProficiency() {
        return proficiency;
    }

    public float getProficiencyOld() {
        return proficiencyOld;
    }

    public void setKnowledgeID(int knowledgeID) {
        this.knowledgeID = knowledgeID;
    }

    public void setKnowledgeLevel(int knowledgeLevel) {
        this.knowledgeLevel = knowledgeLevel;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public void setProficiency(float proficiency) {
        this.proficiency = proficiency;
    }

    public void setProficiencyOld(float proficiencyOld) {
        this.proficiencyOld = proficiencyOld;
    }

    /**
     * 短键的 setter，供 fastjson 按知识点树的键填充。
     */
    public void setkI(int knowledgeID) {
        this.knowledgeID = knowledgeID;
    }

    public void setkN(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public void setL1(List<StudentKnowledgeEntity> level1List) {
        Level1List = level1List;
    }

    public void setL2(List<StudentKnowledgeEntity> level2List) {
        Level2List = level2List;
    }

    public void setL3(List<StudentKnowledgeEntity> level3List) {
        Level3List = level3List;
    }

    public void setP(float proficiency) {
        this.proficiency = proficiency;
    }

    public void setpO(float proficiencyOld) {
        this.proficiencyOld = proficiencyOld;
    }

    /**
     * 按掌握度从高到低，相同时按原掌握度从高到低。
     */
    @Override
    public int compareTo(StudentKnowledgeEntity another) {
        // Uses exact float equality, so values that differ only by rounding fall through to the
        // main comparison.
        if (proficiency == another.proficiency) {
            return Float.compare(another.proficiencyOld, proficiencyOld);
        }
        // The arguments are reversed so that higher values sort first. For 0.8 against 0.5,
        // Float.compare(0.5, 0.8) gives -1, which puts 0.8 earlier. Float.compare treats NaN as
        // the largest value, so a NaN proficiency also sorts first.
        return Float.compare(another.proficiency, proficiency);
    }
}
