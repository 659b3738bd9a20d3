/*
 * Supports a knowledge-statistics screen. requestKnowledge sends the view's level, knowledge id,
 * progress and student name with request code 1027. onResult passes that code's reply to
 * handleResult, which stores the parsed StudentKnowledgeData on the view when the header check
 * passes. The presenter also handles clicks on guide popups, reading the popup and tag name from
 * tags on the clicked view. Its lookup helpers find the view's current knowledge id in nested
 * level lists and report -1 positions when it is not found.
 */
package com.valteza.student.presenter;

import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.api.KnowledgeStatModel;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.datamodel.StudentKnowledgeData;
import com.valteza.student.entity.StudentKnowledgeEntity;
import com.valteza.student.view.KnowledgeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KnowledgePresenter extends BasePresenter implements View.OnClickListener {
    private KnowledgeView view;
    private KnowledgeStatModel model;


    public KnowledgePresenter(KnowledgeView view) {
        this.view = view;
        model = new KnowledgeStatModel();
    }

    @Override
    public void onClick(View v) {
        // Both tags are read before the id is checked. A missing tag gives null, which
        // dismissPopup tolerates.
        PopupWindow popup = (PopupWindow) v.getTag(R.id.tag_popup_window);
        String tagName = (String) v.getTag(R.id.tag_tagname);
        switch (v.getId()) {
            case R.id.close_forever_btn:
                dismissPopup(popup);
                // The "forever" button passes true to dismissGuide and the temporary one passes
                // false; both close the popup first.
                dismissGuide(tagName, true);
                break;
            case R.id.close_temp_btn:
                dismissPopup(popup);
                dismissGuide(tagName, false);
                break;
        }
    }

    private void dismissPopup(PopupWindow popupWindow) {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Concatenates every entry's level-3 children in order. For example, entries with 2 and 3
     * children give a list of 5. An entry whose level-3 list is null throws.
     */
    public List<StudentKnowledgeEntity> flattenLevel3List(List<StudentKnowledgeEntity> knowledgeList) {
        List<StudentKnowledgeEntity> tempList = new ArrayList<>();
        if (knowledgeList != null && knowledgeList.size() > 0) {
            for (StudentKnowledgeEntity entity : knowledgeList) {
                for (StudentKnowledgeEntity entity2 : entity.getLevel3List()) {
                    tempList.add(entity2);
                }
            }
        }
        return tempList;
    }

    public int indexOfKnowledge(List<StudentKnowledgeEntity> list) {
        for (int i = 0; i < list.size(); i++) {
            // Returns the index of the first entry whose id matches the view's current knowledge,
            // or -1 when none does.
            if (list.get(i).getKnowledgeID() == view.getData().getKnowledgeID()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Level 2 fills the first two slots and level 3 fills all three, stopping at the first match;
     * any other level returns {-1,-1,-1}. For example, a level-2 match in the first child of the
     * second top entry gives {1,0,-1}.
     */
    public int[] findKnowledgePath(List<StudentKnowledgeEntity> list, int level) {
        int[] path = new int[]{-1, -1, -1};
        if (level==2) {
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < list.get(i).getLevel2List().size(); j++) {
                    if (list.get(i).getLevel2List().get(j).getKnowledgeID() == view.getData().getKnowledgeID()) {
                        path[0] = i;
                        path[1] = j;
                        return path;
                    }
                }
            }
        }else if(level==3){
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < list.get(i).getLevel2List().size(); j++) {
                    for (int x=0;x<list.get(i).getLevel2List().get(j).getLevel3List().size();x++) {
                        if (list.get(i).getLevel2List().get(j).getLevel3List().get(x).getKnowledgeID() == view.getData().getKnowledgeID()) {
                            path[0] = i;
                            path[1] = j;
                            path[2]=x;
                            return path;
                        }
                    }
                }
            }

        }
        return path;
    }

    /**
     * Searches by the given kId rather than the view's data. A null or empty list, or no match,
     * returns {-1,-1}.
     */
    public int[] findLevel3Path(List<StudentKnowledgeEntity> list, int kId) {
        int[] path = new int[]{-1, -1};
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < list.get(i).getLevel3List().size(); j++) {
                    if (list.get(i).getLevel3List().get(j).getKnowledgeID() == kId) {
                        path[0] = i;
                        path[1] = j;
                        return path;
                    }
                }
            }
        }
        return path;
    }


    public void requestKnowledge() {
        try {
            if (checkNetwork(view.getContext())) {
                int knowledgeId = view.getKnowledgeEntity().getKnowledgeID();
                // 1027: request code of the knowledge statistics call
                model.requestKnowledgeStat(view.getLevel(), knowledgeId, view.getProgress(), view.getStudentName(), this, 1027);
            }
        } catch (Exception e) {
            // Logs through the context's logException rather than the presenter's own.
            view.getContext().logException(getClass(), "error_1", e);
        }
    }

    public PopupWindow showPopup(int resoudId, String tagName) {
        return view.getContext().showPopupWindow(resoudId, tagName, view.getRootView(), this);


    }



    private void handleResult(String response, int requestCode) {
        try {
            JSONObject object = new JSONObject(response);
            if (checkResponseHeader(object, view.getContext(), requestCode)) {
                StudentKnowledgeData data = JSON.parseObject(object.toString(), StudentKnowledgeData.class);
                view.setKnowledgeData(data);
            }
        } catch (Exception e) {
            view.getContext().logException(getClass(), "error_2", e);
        }
    }



    @Override
    public void onResult(Object... params) {
        int requestCode = (int) params[0];
        String response = (String) params[1];
        // Unlike the other presenters, there is no hop to the UI thread here, so handleResult
        // updates the view on whichever thread delivers the reply.
        if (requestCode == 1027) {
            handleResult(response, requestCode);
        }
    }
}
