/*
 * Declares what the statistics page exposes to its presenter: getters that hand over the activity,
 * the current class, tab and index state, widgets and data lists, and show and set methods through
 * which loaded results are put on screen.
 */
package com.valteza.student.view;

import android.view.View;
import android.widget.Button;

import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.diyview.HorizontalListView;
import com.valteza.student.diyview.WheelView.Wheel3DView;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.CountDataEntity;
import com.valteza.student.entity.CountDataModel;
import com.valteza.student.entity.CountReportDataModel;
import com.valteza.student.entity.CountStatisticsDataEntity;
import com.valteza.student.entity.CountTaskEntity;
import com.valteza.student.entity.KnowledgeSubjectEntity;
import com.valteza.student.fragment.CountSubViewFragment;

import java.util.List;

/**
 * The statistics page: class strip, tabs with their sub pages, and the knowledge, report,
 * statistics and task data the presenter loads for the current class.
 */
public interface CountReportView {

    BaseFragmentActivity getBaseActivity();

    ClassEntity getCurrentClass();

    int getPageIndex();

    int getIndex();

    int getSelectedIndex();

    HorizontalListView getListView();

    View getTopLine();

    /**
     * The buttons, views and sub page fragments of the tabs are handed over as arrays.
     */
    Button[] getButtons();

    View[] getViews();

    CountSubViewFragment[] getSubViews();

    String[] getLabels();

    String getSubTitle();

    int[] getColors();

    Wheel3DView getWheelView1();

    Wheel3DView getWheelView2();

    CountDataModel getModel();

    List<CountDataEntity> getDataList1();

    List<CountDataEntity> getDataList2();

    List<CountDataEntity> getDataList3();

    void setTitle(String title);

    void showItem(int index, String kName);

    /**
     * Receives the knowledge subjects together with whether the request succeeded.
     */
    void showKnowledge(boolean success, List<KnowledgeSubjectEntity> subjectEntity);

    void showCount(int type, String url);

    /**
     * Takes a list of the same model type that getModel returns.
     */
    void showCountData(List<CountDataModel> data);

    void showStatistics(List<CountStatisticsDataEntity> data);

    void showReport(CountReportDataModel data);

    void showTasks(List<CountTaskEntity> data);
}
