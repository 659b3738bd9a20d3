/*
 * Declares what a promotion screen offers: the promotion entity along with a setter that replaces
 * it, a base activity and a KnowledgeDetailsActivity, the selected index, an answer list, a
 * promotion code, and a way to show a message.
 */
package com.valteza.student.view;

import com.valteza.student.activity.KnowledgeDetailsActivity;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.entity.HomeworkAnswerEntity;
import com.valteza.student.entity.PromotionEntity;

import java.util.List;

public interface PromotionView {

    PromotionEntity getPromotion();

    BaseFragmentActivity getBaseActivity();

    KnowledgeDetailsActivity getDetailsActivity();

    void setPromotion(PromotionEntity promotion);

    int getSelectedIndex();

    List<HomeworkAnswerEntity> getAnswers();

    String getPromotionCode();

    void showMessage(String msg);
}
