/*
 * Keeps the current filters for one class's wrong-question book (corrected state, date range, type
 * and a name index), plus paging counters and the questions loaded so far. All values are int
 * codes or plain references stored as given. Nothing here checks that the current page lies within
 * the total or that the question list matches totalNumber.
 */
package com.valteza.student.entity;

import java.util.List;

/**
 * 一个班级的错题本筛选条件及已加载的错题。
 */
public class WrongbookSelectionEntity {

    private ClassEntity classEntity;
    /**
     * correctedState, dateRange and wrongbookType are int codes whose meanings are not defined in
     * this class.
     */
    private int correctedState;
    private int dateRange;
    private int wrongbookType;
    private int wrongbookNameindex;
    /**
     * currentPageNumber, totalPageNumber and totalNumber are independent. For example, 45
     * questions at 20 per page would be 3 pages, but this class never computes that, so whoever
     * calls the setters must keep the three values consistent.
     */
    private int currentPageNumber;
    private int totalPageNumber;
    private int totalNumber;
    private List<WrongBookQuestionEntity> questions;

    public int getCorrectedState() {
        return correctedState;
    }

    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    public int getDateRange() {
        return dateRange;
    }

    public List<WrongBookQuestionEntity> getQuestions() {
        return questions;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public int getTotalPageNumber() {
        return totalPageNumber;
    }

    public int getWrongbookNameindex() {
        return wrongbookNameindex;
    }

    public int getWrongbookType() {
        return wrongbookType;
    }

    public void setClassEntity(ClassEntity classEntity) {
        this.classEntity = classEntity;
    }

    public void setCorrectedState(int correctedState) {
        this.correctedState = correctedState;
    }

    public void setCurrentPageNumber(int currentPageNumber) {
        this.currentPageNumber = currentPageNumber;
    }

    public void setDateRange(int dateRange) {
        this.dateRange = dateRange;
    }

    /**
     * Stores the list reference, not a copy, so appending the next page to the returned list
     * updates this entity directly.
     */
    public void setQuestions(List<WrongBookQuestionEntity> questions) {
        this.questions = questions;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public void setTotalPageNumber(int totalPageNumber) {
        this.totalPageNumber = totalPageNumber;
    }

    public void setWrongbookNameindex(int wrongbookNameindex) {
        this.wrongbookNameindex = wrongbookNameindex;
    }

    public void setWrongbookType(int wrongbookType) {
        this.wrongbookType = wrongbookType;
    }
}
