/*
 * Diagnosis summary with question, right and error counts plus a right rate already formatted as
 * text. Only the rate has a getter.
 */
package com.valteza.student.entity;

/**
 * 诊断结果的统计。
 */
public class DiagnosisEntity {

    private int questionCount;
    private int rightCount;
    private int errorCount;
    /**
     * Stored as given and never derived from the counts here, so it can disagree with rightCount /
     * questionCount if set separately.
     */
    private String rightRate;// 如 "80%"

    public String getRightRate() {
        return rightRate;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    public void setRightRate(String rightRate) {
        this.rightRate = rightRate;
    }
}
