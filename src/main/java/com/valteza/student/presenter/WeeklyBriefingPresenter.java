/*
 * Loads the weekly briefing list under request code 1052 and groups its entries by class ID. Each
 * ShowWeeklyBriefFragment in the fragment list then receives the entries for its own class. The
 * fragment list starts empty and is reached only through getFragments. weeklyByClass is rebuilt on
 * every accepted reply. onResult handles replies on the activity's UI thread. Without a network,
 * each fragment is told to show its empty state instead.
 */
package com.valteza.student.presenter;

import com.alibaba.fastjson.JSON;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.entity.WeeklyBriefingEntity;
import com.valteza.student.fragment.ShowWeeklyBriefFragment;
import com.valteza.student.request.MessageRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WeeklyBriefingPresenter extends BasePresenter {
    private MessageRequest model;
    private BaseFragmentActivity activity;
    private List<BaseFragment> fragments;
    /**
     * Maps a class ID to its entries in arrival order. Key 0 holds the whole list, so a fragment
     * whose class ID is 0 receives every entry.
     */
    private Map<Integer,List<WeeklyBriefingEntity>> weeklyByClass;

    public WeeklyBriefingPresenter(BaseFragmentActivity activity){
        this.activity=activity;
        model=new MessageRequest();
        fragments=new ArrayList<>();
        weeklyByClass = new LinkedHashMap<>();
    }

    /**
     * 按班级进行整合并拆分周报数据集
     *
     * @param weeklyList 周报数据集
     * */
    private void groupByClass(List<WeeklyBriefingEntity> weeklyList){
        // Cleared first so classes absent from this reply give null to their fragments. A null or
        // empty list leaves the map empty.
        weeklyByClass.clear();
        if(weeklyList!=null&&weeklyList.size() > 0){
            int classID=-1;
            for(WeeklyBriefingEntity entity:weeklyList){
                // classID always ends up equal to the current entry's class ID before the lookup.
                if(classID!=entity.getClassID()){
                    classID=entity.getClassID();
                }
                // Entries of one class need not be adjacent. For example, classes 5, 7, 5 give key
                // 5 two entries and key 7 one.
                if(!weeklyByClass.containsKey(classID)){
                    weeklyByClass.put(classID,new ArrayList<WeeklyBriefingEntity>());
                }
                weeklyByClass.get(classID).add(entity);
            }
            // This is put after the loop, so if any entry has class ID 0, its group is replaced by
            // the full list.
            weeklyByClass.put(0,weeklyList);
        }
    }

    public void onBriefingMessage(WeeklyBriefingEntity briefingEntity){

    }

    /**
     * 获取fragment列表
     * */
    public List<BaseFragment> getFragments(){
        return fragments;
    }

    /**
     * 从服务端加载数据
     * */
    public void loadWeeklyBriefing(){
        try {
            // The request is sent with an empty JSON body; without a network, only the fragments'
            // empty state is updated.
            if(checkFragmentNetwork(activity)){
                activity.showProgressDialog();
                model.getWeeklyMessage(new JSONObject(),this, 1052);
            }else{
                for(BaseFragment fragment:fragments){
                    if(fragment instanceof ShowWeeklyBriefFragment){
                        ((ShowWeeklyBriefFragment)fragment).updateEmptyState();
                    }
                }
            }
        } catch (Exception e) {
            logException(getClass(),"error_1",e);
        }
    }



    /**
     * 解析各班数据进行界面刷新
     * */
    public void handleWeeklyResult(String result, int requestCode, List<BaseFragment> fragments){
        try {
            JSONObject jsonResult=new JSONObject(result);
            if(checkFragmentResponseHeader(jsonResult,activity,requestCode)){
                List<WeeklyBriefingEntity> weeklyList = JSON.parseArray(jsonResult.optJSONArray("weeklyList").toString(),WeeklyBriefingEntity.class);
                groupByClass(weeklyList);
                // Each fragment gets the group for its own class ID, or null when that class had
                // no entries.
                for(BaseFragment fragment:fragments){
                    if(fragment instanceof ShowWeeklyBriefFragment){
                        ((ShowWeeklyBriefFragment)fragment).updateBriefList(weeklyByClass.get(((ShowWeeklyBriefFragment)fragment).getClassEntity().getClassID()));
                    }
                }
            }
        } catch (Exception e) {
            logException(getClass(),"error_2",e);
        }
    }

    @Override
    public void onResult(final Object... params) {
        final int type = (int) params[0];
        final String result = (String) params[1];
        // Handling is posted to the UI thread because fragments and the progress dialog are
        // updated there; the dialog is dismissed for every reply code.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(type==1052){
                    handleWeeklyResult(result,type,fragments);
                }
                activity.dismissProgressDialog();
            }
        });

    }
}
