/*
 * Detail for one homework: the class-wide summary and the answers grouped by grading result.
 */
package com.valteza.student.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一次作业的详情：班级情况和分组后的答题。
 */
public class HomeworkDetailsData {

    private HomeworkSubDetails selectedHomeworkSubDetails;
    /**
     * No setter exists, so callers fill this same map through getAnswerMap(). Putting a key that
     * already exists replaces its list but keeps the key's first position.
     */
    private Map<String, List<AnswerDetailEntity>> answerMap = new LinkedHashMap<>();// 按批改结果分组的答题，键的顺序即插入顺序

    public Map<String, List<AnswerDetailEntity>> getAnswerMap() {
        return answerMap;
    }

    public HomeworkSubDetails getSelectedHomeworkSubDetails() {
        return selectedHomeworkSubDetails;
    }

    public void setSelectedHomeworkSubDetails(HomeworkSubDetails selectedHomeworkSubDetails) {
        this.selectedHomeworkSubDetails = selectedHomeworkSubDetails;
    }
}
