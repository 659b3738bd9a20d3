package com.valteza.student.view;

import com.valteza.student.activity.DayDayUpActivity;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.entity.HomeworkAnswerEntity;
import com.valteza.student.entity.PromotionEntity;

import java.util.List;

/**
 * The daily practice page: an H5 question list filled from a promotion, inside DayDayUpActivity.
 */
public interface DayDayUpView {

    BaseFragmentActivity getBaseActivity();

    DayDayUpActivity getDayDayUpActivity();

    /**
     * Loads a url or runs a "javascript:..." call in the page.
     */
    void showMessage(String message);

    /**
     * Number of questions.
     */
    int getCount();

    PromotionEntity getPromotion();

    /**
     * Shows the promotion passed in; getPromotion reads one back.
     */
    void showPromotion(PromotionEntity promotion);

    /**
     * The answer mode.
     */
    int getPosition();

    List<HomeworkAnswerEntity> getAnswers();

    /**
     * The action string the page was opened with.
     */
    String getTitle();
}
