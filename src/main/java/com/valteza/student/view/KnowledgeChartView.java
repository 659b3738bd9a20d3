package com.valteza.student.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.diyview.WheelView.Wheel3DView;
import com.valteza.student.entity.ClassKnowledgeAnalysisEntity;
import com.valteza.student.entity.StudentKnowledgeEntity;
import com.valteza.student.fragment.ChartFragment;

import java.util.List;
import java.util.Map;

/**
 * The knowledge analysis chart page: analysis per time scope, students per knowledge point and
 * the class/level picker popup.
 */
public interface KnowledgeChartView {

    BaseFragmentActivity getBaseActivity();

    ChartFragment getChartFragment();

    /**
     * Whether a reload is still pending.
     */
    boolean isShowing();

    /**
     * Analysis entries, one per time scope.
     */
    List<ClassKnowledgeAnalysisEntity> getAnalysisList();

    /**
     * Students per knowledge point under a String key; a key with no entry gives null from get.
     */
    Map<String, List<StudentKnowledgeEntity>> getStudentMap();

    PullToRefreshListView getListView();

    /**
     * Text of the empty view.
     */
    TextView getTextView();

    /**
     * Icon of the empty view.
     */
    ImageView getImageView();

    /**
     * Content of the picker popup.
     */
    View getView1();

    /**
     * The view the picker popup takes its width from.
     */
    View getView2();

    /**
     * The class wheel.
     */
    Wheel3DView getWheelView1();

    /**
     * The knowledge level wheel.
     */
    Wheel3DView getWheelView2();

    /**
     * The knowledge level (0-based).
     */
    int getIndex1();

    /**
     * The selected class index.
     */
    int getIndex2();

    /**
     * The selected time scope index.
     */
    int getIndex3();
}
