/*
 * Drives a knowledge-point analysis screen. It requests analysis data for the class and knowledge
 * level chosen on two wheel pickers, parses the reply into the view's shared analysis list, and
 * hands that list to the chart fragment. loadKnowledgeData sends request code 2005, and onResult
 * matches that code, refills view.getAnalysisList() and redraws the chart on the UI thread.
 * categorizeKnowledge later splits one entry's items into proficiency buckets in the view's
 * student map. Without a network the empty-state text and icon are shown instead, and any running
 * pull-to-refresh is ended through refreshRunnable.
 */
package com.valteza.student.presenter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.ClassKnowledgeAnalysisEntity;
import com.valteza.student.entity.StudentKnowledgeEntity;
import com.valteza.student.api.KnowledgeManager;
import com.valteza.student.util.NetworkUtils;
import com.valteza.student.view.KnowledgeChartView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class KnowledgeAnalysisPresenter extends BasePresenter {


    private KnowledgeChartView view;

    //知识点接口
    private KnowledgeManager api;


    /**
     * Builds its own KnowledgeManager; the view supplies every widget, index and shared collection
     * this presenter reads and writes.
     */
    public KnowledgeAnalysisPresenter(KnowledgeChartView view) {
        this.view = view;
        api = new KnowledgeManager();
    }

    public void loadKnowledgeData() {
        try {
            // checkFragmentNetwork picks between sending the request and showing the empty state;
            // the progress dialog only appears when the view reports it is showing.
            if (checkFragmentNetwork(view.getBaseActivity())) {
                if (view.isShowing()) {
                    view.getBaseActivity().showProgressDialog();
                }
                // The class comes from getIndex2 and the level from getIndex1 plus one, so level
                // picker index 0 requests level 1; an index past the end of the class list throws
                // and is only logged below.
                api.loadKnowledgePoints(this, getClassList().
                        get(view.getIndex2()).getClassID(), view.getIndex1() + 1, 2005);
            } else {
                showEmptyState();
            }
        } catch (Exception e) {
            logException(getClass(), "request_error_1", e);
        }
    }


    /*
     * 创建选择弹出框
     * */
    public PopupWindow createPopup() {
        // Re-applies the level names to the second wheel, keeping its current selection, before
        // the popup wraps getView1.
        setupLevelPicker(view.getWheelView2().getCurrentIndex());
        PopupWindow popupWindow = new PopupWindow(
                view.getView1(),
                view.getView2().getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(view.getView2().getWidth());
        // Together with setOutsideTouchable, setting a background drawable lets a touch outside
        // the popup close it.
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(view.getBaseActivity(), R.color.color_80000000));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        return popupWindow;
    }


    public Handler createHandler() {
        return new Handler();
    }


    /*
     * 知识点层级名称
     * */
    public List<String> getLevelNames() {
        List<String> list = new ArrayList<>();
        list.add("一级知识点");
        list.add("二级知识点");
        list.add("三级知识点");
        return list;
    }


    /*
     * 获取班级列表
     * */
    public List<ClassEntity> getClassList() {
        // Reads the class list from the logged-in student held by the application on every call;
        // nothing is cached here.
        return view.getBaseActivity().app.getStudent().getMyClass();
    }


    /*
     * 按掌握程度对知识点进行分类处理
     * */
    public void categorizeKnowledge(int id) {
        try {
            // A bad id makes get throw, and the catch below logs it, leaving the map untouched.
            ClassKnowledgeAnalysisEntity entity = view.getAnalysisList().get(id);
            if (entity != null) {
                List<StudentKnowledgeEntity> entities = entity.getKnowledgeAnalisisDataList();
                // Sorting happens in place on the entity's own list using the items' natural
                // order, so each bucket receives its items in that order.
                if (entities != null && entities.size() > 0) {
                    /*先排序*/
                    Collections.sort(entities);
                    /*开始分类处理*/
                    for (StudentKnowledgeEntity oe : entities) {
                        // For example, 0.8 goes to is_best, 0.7 to is_ordinary and 0.6 to is_weak;
                        // anything above 0.6049 and below 0.795 is ordinary.
                        if (oe.getProficiency() >= 0.795F) {
                            // Each bucket list is created on first use, and later items and later
                            // calls append to the same list in the view's map.
                            if (!view.getStudentMap().containsKey("is_best")) {
                                view.getStudentMap().put("is_best", new ArrayList<StudentKnowledgeEntity>());
                            }
                            ((List<StudentKnowledgeEntity>) view.getStudentMap().get("is_best")).add(oe);
                        } else if (oe.getProficiency() <= 0.6049F) {
                            if (!view.getStudentMap().containsKey("is_weak")) {
                                view.getStudentMap().put("is_weak", new ArrayList<StudentKnowledgeEntity>());
                            }
                            ((List<StudentKnowledgeEntity>) view.getStudentMap().get("is_weak")).add(oe);
                        } else {
                            if (!view.getStudentMap().containsKey("is_ordinary")) {
                                view.getStudentMap().put("is_ordinary", new ArrayList<StudentKnowledgeEntity>());
                            }
                            ((List<StudentKnowledgeEntity>) view.getStudentMap().get("is_ordinary")).add(oe);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logException(getClass(), "error_6", e);
        }
    }


    /*
     *  解析每个学科的知识点掌握分析
     * */
    public List<ClassKnowledgeAnalysisEntity> parseAnalysisList(String result, BaseFragmentActivity fragmentActivity, int requestCode) {
        List<ClassKnowledgeAnalysisEntity> tempList = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(result);
            if (checkFragmentResponseHeader(object, fragmentActivity, requestCode)) {
                // If the header check fails, or dataList is absent so optJSONArray returns null
                // and toString throws, the caller gets an empty list instead of an exception.
                tempList = JSON.parseArray((object.optJSONArray("dataList").toString()),
                        ClassKnowledgeAnalysisEntity.class);
            }
        } catch (Exception e) {
            logException(getClass(), "analysis_error_1", e);
        }
        return tempList;
    }


    /**
     * Only passes the activity to api.logKnowledgeOpen; failures are printed and otherwise
     * ignored, as in the two similar methods below.
     */
    public void loadClassList() {
        try {
            api.logKnowledgeOpen(view.getBaseActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void openKnowledgeDetail(Context context, String studentId, String knowledgeId) {
        api.logKnowledgeClick(context, studentId, knowledgeId);
    }

    public void loadStudentInfo() {
        try {

            api.logKnowledgeEntry(view.getBaseActivity(), String.valueOf(view.getBaseActivity().app.getStudent().getStudentID()));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void loadFilteredData(String selectClass, String subGroup) {
        try {
            api.logKnowledgeSelection(view.getBaseActivity(), String.valueOf(view.getBaseActivity().app.getStudent().
                    getStudentID()), selectClass, subGroup);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /*
     * 显示空视图
     * */
    public void showEmptyState() {
        // Connectivity picks between the no-data and the no-network text and icon.
        if (NetworkUtils.isNetworkConnected(view.getBaseActivity())) {
            view.getTextView().setText("暂无数据");
            view.getImageView().setImageResource(R.drawable.no_data_ico);
        } else {
            view.getTextView().setText("暂无网络");
            view.getImageView().setImageResource(R.drawable.no_network_ico);
        }
        // Ends a running pull-to-refresh 200 ms later, because no reply will arrive to end it.
        view.getListView().postDelayed(refreshRunnable, 200);
    }


    /**
     * 结束下拉刷新的任务
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The null and isRefreshing checks make extra or late posts of this runnable harmless.
            if (view.getListView() != null && view.getListView().isRefreshing()) {
                view.getListView().onRefreshComplete();
            }
        }
    };


    /**
     * 设置知识点层
     */
    public void setupLevelPicker(int index) {
        view.getWheelView2().setCurrentIndex(index);
        // Copies the level names into the CharSequence array that the wheel expects.
        CharSequence[] objects = new CharSequence[getLevelNames().size()];
        for (int i = 0; i < getLevelNames().size(); i++) {
            objects[i] = getLevelNames().get(i);
        }
        view.getWheelView2().setEntries(objects);
    }

    /**
     * 滑轮选择框设置
     */
    public void setupPickers() {
        try {
            // Class labels come from ClassEntity.toString.
            CharSequence[] classObject = new CharSequence[getClassList().size()];
            for (int i = 0; i < getClassList().size(); i++) {
                classObject[i] = getClassList().get(i).toString();
            }

            view.getWheelView1().setEntries(classObject);

            CharSequence[] objects = new CharSequence[getLevelNames().size()];
            for (int i = 0; i < getLevelNames().size(); i++) {
                objects[i] = getLevelNames().get(i).toString();
            }
            view.getWheelView2().setEntries(objects);
            // Each wheel's visible item count is set to its number of entries.
            view.getWheelView1().setVisibleItems(getClassList().size());
            view.getWheelView2().setVisibleItems(getLevelNames().size());
            // Wheel 1 holds classes and takes getIndex2, wheel 2 holds levels and takes getIndex1,
            // matching how loadKnowledgeData reads them.
            view.getWheelView1().setCurrentIndex(view.getIndex2());
            view.getWheelView2().setCurrentIndex(view.getIndex1());
        } catch (Exception e) {
            logException(getClass(), "error_5", e);
        }
    }


    @Override
    public void onResult(Object... obj) {
        int reqCode = (int) obj[0];
        String result = (String) obj[1];
        // Only request code 2005 refills the shared list; clearing it first means a failed parse
        // leaves it empty rather than holding old data.
        if (reqCode == 2005) {
            view.getAnalysisList().clear();
            //解析数据
            view.getAnalysisList().addAll(parseAnalysisList(result, view.getBaseActivity(), reqCode));
            //赋值显示
            if (view.getBaseActivity() != null) {
                // The chart is redrawn through runOnUiThread, and getIndex3 is passed straight to
                // the chart fragment.
                view.getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.getChartFragment().loadAnalysises(view.getAnalysisList(), view.getIndex3());
                    }
                });
            }
        }

        // The progress dialog is dismissed for every request code, not only 2005.
        if (view.getBaseActivity() != null) {
            view.getBaseActivity().dismissProgressDialog();
        }
    }

}
