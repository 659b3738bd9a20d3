/*
 * Holds the selection and result state for a class knowledge-count screen and sends AnalysisApi
 * requests built from the ClassInfoView's class. It keeps public mutable fields that callers
 * change directly: selectedIndex, currentPage, scores and resultBuilder. It also holds a list of
 * count models that getSelectedCountModel indexes by selectedIndex. The knowledge level labels are
 * read from app resources when the model is constructed.
 */
package com.valteza.student.api;

import com.valteza.student.MyApplication;
import com.valteza.student.R;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.entity.CountDataEntity;
import com.valteza.student.entity.CountDataModel;
import com.valteza.student.request.AnalysisApi;
import com.valteza.student.view.ClassInfoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeCountModel {
    private AnalysisApi api = new AnalysisApi();

    /**
     * Index into countModels, starting at 0; it is read only by getSelectedCountModel, not by
     * requestKnowledgeLevel, which takes its own index.
     */
    public int selectedIndex = 0;
    public int currentPage = 1;
    /**
     * The array returned by getScores is this same instance, so callers that write into it change
     * the model.
     */
    public int[] scores = new int[]{0, 0};
    public StringBuilder resultBuilder = new StringBuilder();
    /**
     * Read once at construction through MyApplication.getAppContext(), so the application context
     * must exist before this model is created.
     */
    private String[] knowledgeLevels = MyApplication.getAppContext().getResources().getStringArray(R.array.knowledge_list);

    private List<CountDataEntity> firstCountList = new ArrayList<>();
    private List<CountDataEntity> secondCountList = new ArrayList<>();
    private List<CountDataEntity> thirdCountList = new ArrayList<>();

    public void requestKnowledgeLevel(ClassInfoView classInfoView, int selectedIndex, ResponseCallback callback, int requestCode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("classID", classInfoView.getClass2().getClassID());
        // The zero-based index becomes a one-based level, so index 0 requests level 1.
        jsonObject.put("knowledgeLevel", selectedIndex + 1);
        api.getKnowledgesCompareAnalysis(jsonObject, callback, requestCode);
    }

    private List<CountDataModel> countModels = new ArrayList<>();

    public void setCountModels(List<CountDataModel> countModels) {
        this.countModels = countModels;
    }

    public CountDataModel getSelectedCountModel() {
        if (countModels != null && countModels.size() > selectedIndex)
            return countModels.get(selectedIndex);
        return null;
    }

    public List<CountDataModel> getCountModels() {
        return countModels;
    }

    public void requestCountData(ClassInfoView classInfoView, ResponseCallback callback, int requestCode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("classID", classInfoView.getClass2().getClassID());
        api.getClassStudyStatisticsData(jsonObject, callback, requestCode);
    }

    public int[] getScores() {
        return scores;
    }

    public String getResultText() {
        // Returns what has been appended to resultBuilder so far; an untouched builder gives "".
        return resultBuilder.toString();
    }

    public String[] getKnowledgeLevels() {
        return knowledgeLevels;
    }

    public List<CountDataEntity> getFirstCountList() {
        return firstCountList;
    }

    public List<CountDataEntity> getSecondCountList() {
        return secondCountList;
    }

    public List<CountDataEntity> getThirdCountList() {
        return thirdCountList;
    }

}
