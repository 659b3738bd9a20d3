/*
 * Holds one improvement exercise: the class and knowledge point it targets, the knowledge name and
 * level, and the questions to work through as a list of QuestionsEntity. It is a plain bean with
 * no logic, and unlike QuestionsEntity it is not Serializable.
 */
package com.valteza.student.entity;

import java.util.List;

/**
 * 提升练习。
 */
public class PromotionEntity {

    private int promotionID;
    private int classID;
    private int knowledgeID;
    private String knowledgeName;
    private int knowledgeLevel;
    /**
     * Kept by reference and may be null until set; the getter returns the same list, so callers
     * share it.
     */
    private List<QuestionsEntity> questionList;

    public int getClassID() {
        return classID;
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

    public int getPromotionID() {
        return promotionID;
    }

    public List<QuestionsEntity> getQuestionList() {
        return questionList;
    }

    public void setClassID(int classID) {
        this.classID = classID;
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

    public void setPromotionID(int promotionID) {
        this.promotionID = promotionID;
    }

    public void setQuestionList(List<QuestionsEntity> questionList) {
        this.questionList = questionList;
    }
}
