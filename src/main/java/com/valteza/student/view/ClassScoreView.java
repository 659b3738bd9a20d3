package com.valteza.student.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.diyview.HorizontalListView;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.fragment.NewCheckHomeworkFragment;

/**
 * The questions tab of the check page: a horizontal class strip above a pull-to-refresh homework
 * list with an empty view.
 */
public interface ClassScoreView {

    BaseFragmentActivity getBaseActivity();

    BaseFragment getFragment();

    NewCheckHomeworkFragment getHomeworkFragment();

    HorizontalListView getHorizontalListView();

    PullToRefreshListView getListView();

    /**
     * Icon of the empty view.
     */
    ImageView getImageView();

    /**
     * Text of the empty view.
     */
    TextView getTextView();

    /**
     * The view the class popup is anchored to.
     */
    View getView();

    View getTopLine();

    boolean isSelected();

    /**
     * The class and the ask card ID change together in one call.
     */
    void updateClass(ClassEntity currentClass, int askCardId);

    void setEmpty(boolean demo);

    /**
     * The flag is the outcome of a load, not whether one has started.
     */
    void setRefreshing(boolean success);
}
