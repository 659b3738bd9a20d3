/*
 * Loads homework page by page through SubjectModel and groups it by class into the view's homework
 * map, keyed by class ID, which the class and homework wheels read. loadFirstPage and loadNextPage
 * send requests with codes 1014 and 1015. onResult routes each reply, on whatever thread it
 * arrives, to handleFirstPage, which replaces the map, or to handleNextPage, which adds to it.
 * Both handlers pass page counts to the view and post only their last view call to the UI thread.
 * The popup builders fill wheels from the view's class list, from the map or from a given subject
 * list, and report wheel changes back to the view.
 */
package com.valteza.student.presenter;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.api.SubjectModel;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.diyview.WheelView.OnWheelChangedListener;
import com.valteza.student.diyview.WheelView.Wheel3DView;
import com.valteza.student.diyview.WheelView.WheelView;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.HomeworkEntity;
import com.valteza.student.entity.SubjectEntity;
import com.valteza.student.view.ClassHomeworkView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作业选择控制器
 */

public class HomeworkPresenter extends BasePresenter {
    private ClassHomeworkView view;
    private SubjectModel model;

    public HomeworkPresenter(ClassHomeworkView view) {
        this.view = view;
        model=new SubjectModel();
    }

    /**
     * Searches the selected class's homework list for the given ID and returns 0 when nothing
     * matches, so an unknown ID selects the first homework. The selected class must have an entry
     * in the map, since its list is read without a null check.
     */
    private int findHomeworkIndex(int homeworkID)
    {
        int classID=getClassAt(view.getSelectedIndex()).getClassID();
        for (int i = 0; i <view.getHomeworkMap().get(classID).size(); i++) {
            if (view.getHomeworkMap().get(classID).get(i).getHomeworkID()==homeworkID)
            {
                return i;
            }
        }
        return 0 ;
    }

    private void handleFirstPage(String jsonHomeworks,final int requestCode)
    {
        try {
            JSONObject jsonObject=new JSONObject(jsonHomeworks);
            if (checkFragmentResponseHeader(jsonObject,view.getHostActivity(),requestCode))
            {
                int currentPageNumber=jsonObject.optInt("currentPageNumber");
                int totalNumber=jsonObject.optInt("totalNumber");
                int totalPageNumber=jsonObject.optInt("totalPageNumber");
                view.updateScore(currentPageNumber,totalNumber,totalPageNumber);
                JSONArray homeworkList=jsonObject.optJSONArray("homeworkList");
                List<HomeworkEntity> homeworks=JSON.parseArray(homeworkList.toString(),HomeworkEntity.class);
                // The map is cleared only when this page has homework, so an empty first page
                // leaves the earlier grouping in place.
                if (homeworks!=null&&homeworks.size()>0)
                {
                    view.getHomeworkMap().clear();
                }
                distributeHomeworks(homeworks);
                // A non-zero getTotal is used as a homework ID to find. Its index becomes the view
                // position, and the app is flagged to refresh.
                if (view.getTotal()!=0)
                {
                    view.setPosition(findHomeworkIndex(view.getTotal()));
                    view.getHostActivity().app.setNeedRefresh(true);
                }
                view.getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setLoading(true);
                    }
                });
            }
        }
        catch (Exception e)
        {
            logException(this.getClass(),"error_1",e);
        }
    }

    private void handleNextPage(String jsonHomeworks,final int requestCode)
    {
        try {
            JSONObject jsonObject=new JSONObject(jsonHomeworks);
            if (checkFragmentResponseHeader(jsonObject,view.getHostActivity(),requestCode))
            {
                int currentPageNumber=jsonObject.optInt("currentPageNumber");
                int totalNumber=jsonObject.optInt("totalNumber");
                int totalPageNumber=jsonObject.optInt("totalPageNumber");
                view.updateScore(currentPageNumber,totalNumber,totalPageNumber);
                JSONArray homeworkList=jsonObject.optJSONArray("homeworkList");
                // distributeHomeworks appends this page's homeworks to those already in the map.
                distributeHomeworks(JSON.parseArray(homeworkList.toString(),HomeworkEntity.class));
                view.getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.reload();
                    }
                });
            }
        }
        catch (Exception e)
        {
            logException(this.getClass(),"error_4",e);
        }
    }


    private boolean containsSubject(List<SubjectEntity> entities,int subjectID)
    {
        // A null or empty list gives false; otherwise the subjects are matched one by one on
        // subject ID.
        if (entities!=null&&entities.size()>0)
        {
            for (SubjectEntity entity:entities)
            {
                if (entity.getSubjectID()==subjectID)
                {
                    return true;
                }
            }
        }
        return false;
    }

    public void loadFirstPage(int pageNumber,int pageSize)
    {
        try {
            // Without any classes there is nothing to group homework into, so loading is turned
            // off and no request is sent.
            if (view.getHostActivity().app.getUserData().getMyClass()==null
                    ||view.getHostActivity().app.getUserData().getMyClass().size()<=0)
            {
                view.setLoading(false);
                return;
            }
            if (checkFragmentNetwork(view.getHostActivity()))
            {
                model.requestSubjectPage(pageNumber,pageSize,this,1014);
            }
        }
        catch (Exception e)
        {
            logException(this.getClass(),"error_2",e);
        }
    }

    public void loadNextPage(int pageNumber,int pageSize,int totalNumber)
    {
        try {
            if (checkFragmentNetwork(view.getHostActivity()))
            {
                // The next page is requested only while it does not pass totalNumber. With
                // pageNumber 2 and totalNumber 3, page 3 is requested; with pageNumber 3, the
                // snackbar reports there is no more data.
                if (pageNumber+1<=totalNumber)
                {
                    model.requestSubjectPage(pageNumber+1,pageSize,this,1015);
                }
                else
                {
                    view.getHostActivity().showSnackbar(view.getHostActivity().getString(R.string.no_more_data));
                }
            }
        }
        catch (Exception e)
        {
            logException(this.getClass(),"error_3",e);
        }
    }

    private void refreshHomeworkWheel(WheelView classWheel, WheelView homeworkWheel, int currentIndex) {
        // The homework list is found through the class at the class wheel's current index, and a
        // class with no map entry gets an empty wheel. Each row's text is the homework's toString.
        int msg=view.getClasses().get(classWheel.getCurrentIndex()).getClassID();
        List<HomeworkEntity> homeworkList=view.getHomeworkMap().get(msg);
        if(homeworkList==null){
            homeworkList=new ArrayList<>();
        }
        CharSequence[] entries=new CharSequence[homeworkList.size()];
        for(int i=0;i<homeworkList.size();i++){
            entries[i]=homeworkList.get(i).toString();
        }
        homeworkWheel.setEntries(entries);
        homeworkWheel.setCurrentIndex(currentIndex);
    }

    public SubjectEntity getSubjectAt(int position)
    {
        // Only emptiness is checked here, so position must lie within the subject list.
        if (view.getSubjects()!=null&&view.getSubjects().size()>0)
        {
           return view.getSubjects().get(position);
        }
        return  null;
    }

    public ClassEntity getClassAt(int position)
    {
        // Returns null when there are no classes or when position is at or past the end.
        if (view.getClasses()!=null&&view.getClasses().size()>position)
        {
            return view.getClasses().get(position);
        }
        return  null;
    }

    public ClassEntity findClassBySubject(int subjectID)
    {
        // The first class with a matching subject ID is returned; any later class with the same
        // subject is never reached.
        if (view.getClasses()!=null&&view.getClasses().size()>0)
        {
            for (ClassEntity classEntity : view.getClasses())
            {
                if (classEntity.getSubjectID()==subjectID)
                {
                    return classEntity;
                }
            }
        }
        return  null;
    }

    public List<SubjectEntity> getSubjectsOf(List<ClassEntity> classes)
    {
        // Keeps one subject per distinct ID, in first-seen order. Classes with subject IDs 3, 5, 3
        // give two entries, for 3 and 5, each fetched through model.getSubject.
        List<SubjectEntity> list=new ArrayList<>();
        if (classes!=null&&classes.size()>0)
        {
            for (ClassEntity classEntity:classes)
            {
                if (!containsSubject(list,classEntity.getSubjectID()))
                {
                    list.add(model.getSubject(classEntity.getSubjectID()));
                }
            }
        }
        return list;
    }


    /**
     *创建班级作业选择Popup窗口
     */
    public PopupWindow createClassPopup(int popWidth,View.OnClickListener subjectListener) {
        View popupView = View.inflate(view.getHostActivity(), R.layout.wheel_view_selected_layout, null);
        final View closePopup = popupView.findViewById(R.id.close_window);
        //wheelview
        final WheelView classWheel = (WheelView) popupView.findViewById(R.id.class_selected);
        final WheelView homeworkWheel = (WheelView) popupView.findViewById(R.id.homework_selected);
        final Button okBtn = (Button) popupView.findViewById(R.id.ok_btn);
        final Button cancelBtn = (Button) popupView.findViewById(R.id.cancel_btn);
        // One listener serves ok, cancel and close, so the caller must tell them apart by view ID.
        okBtn.setOnClickListener(subjectListener);
        cancelBtn.setOnClickListener(subjectListener);
        closePopup.setOnClickListener(subjectListener);
        //班级选择滚轮初始化值
        CharSequence[] entries=new CharSequence[view.getClasses().size()];
        for(int i=0;i<view.getClasses().size();i++){
            entries[i]=view.getClasses().get(i).toString();
        }
        classWheel.setEntries(entries);
        // The class wheel opens at the class the view has selected.
        classWheel.setCurrentIndex(view.getSelectedIndex());
        classWheel.setVisibleItems(6);
        homeworkWheel.setVisibleItems(6);
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
                // Turning the class wheel rebuilds the homework wheel for the new class, starting
                // at its first row, and reports the new index through setStatus. Turning the
                // homework wheel reports through selectTab.
                if (wheel==classWheel)
                {
                    refreshHomeworkWheel(classWheel, homeworkWheel, 0);
                    view.setStatus(newValue);
                }
                else
                {
                    view.selectTab(newValue);
                }
            }
        };
        classWheel.setOnWheelChangedListener(listener);
        homeworkWheel.setOnWheelChangedListener(listener);
        // The first homework row shown is taken from view.getPageSize().
        refreshHomeworkWheel(classWheel,homeworkWheel,view.getPageSize());
        // Height fills the parent, while width is the popWidth passed in.
        PopupWindow classPopup = new PopupWindow(popupView, popWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        classPopup.setBackgroundDrawable(ContextCompat.getDrawable(view.getHostActivity(), R.color.color_80000000));
        classPopup.setWidth(popWidth);
        classPopup.setFocusable(true);
        classPopup.setTouchable(true);
        classPopup.setOutsideTouchable(true);
        return classPopup;
    }

    public PopupWindow createSubjectPopup(int popWidth,View.OnClickListener subjectListener,List<SubjectEntity> subjectEntityList) {
        View popupView = View.inflate(view.getHostActivity(), R.layout.wheel_view_selected_layout, null);
        // Uses the same layout as the class popup, but its wheels are cast to Wheel3DView, so the
        // layout must supply that type. The second wheel is hidden, which leaves a single subject
        // wheel.
        final Wheel3DView classWheel = (Wheel3DView) popupView.findViewById(R.id.class_selected);
        final Wheel3DView homeworkWheel = (Wheel3DView) popupView.findViewById(R.id.homework_selected);
        final View closePopup = popupView.findViewById(R.id.close_window);
        homeworkWheel.setVisibility(View.GONE);
        final Button okBtn = (Button) popupView.findViewById(R.id.ok_btn);
        final Button cancelBtn = (Button) popupView.findViewById(R.id.cancel_btn);
        okBtn.setOnClickListener(subjectListener);
        cancelBtn.setOnClickListener(subjectListener);
        closePopup.setOnClickListener(subjectListener);
        //科目选择滚轮初始化值
        CharSequence[] entries=new CharSequence[subjectEntityList.size()];
        for(int i=0;i<subjectEntityList.size();i++){
            entries[i]=subjectEntityList.get(i).toString();
        }
        classWheel.setEntries(entries);
        classWheel.setCurrentIndex(view.getPageIndexValue());
        classWheel.setVisibleItems(6);
        homeworkWheel.setVisibleItems(6);
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
                // Only the visible wheel has a listener. Each change is passed to showCount and
                // written back as that wheel's current index.
                if (wheel==classWheel)
                {
                    view.showCount(newValue);
                    classWheel.setCurrentIndex(newValue);
                }
            }
        };
        classWheel.setOnWheelChangedListener(listener);
        PopupWindow classPopup = new PopupWindow(popupView, popWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        classPopup.setBackgroundDrawable(ContextCompat.getDrawable(view.getHostActivity(), R.color.color_80000000));
        classPopup.setWidth(popWidth);
        classPopup.setFocusable(true);
        classPopup.setTouchable(true);
        classPopup.setOutsideTouchable(true);
        return classPopup;
    }

    /**-
     * 分发作业列表，将总的作业列表通过班级分发到每个班
     */
    public  void distributeHomeworks(List<HomeworkEntity> totalHomeworks)
    {
        // Runs only when there is homework and the user has at least one class.
        if (totalHomeworks!=null&&totalHomeworks.size()>0
                &&view.getHostActivity().app.getUserData().getMyClass()!=null
                &&view.getHostActivity().app.getUserData().getMyClass().size() > 0)
        {
          // Each class takes the homework carrying its ID, links it to the class entity, and
          // appends it to that class's map list or starts a new one. For homework with class IDs
          // 7, 9, 7, 12 and user classes 7 and 9, the map gets two entries under 7 and one under
          // 9.
          for (ClassEntity classEntity:view.getHostActivity().app.getUserData().getMyClass())
            {
                int classID=classEntity.getClassID();
                List<HomeworkEntity> list=new ArrayList<>();
                int size=totalHomeworks.size();
                for (int i = 0; i <size ; i++) {
                    if (totalHomeworks.get(i).getClassID()==classID)
                    {
                        totalHomeworks.get(i).setClassEntity(classEntity);
                        list.add(totalHomeworks.get(i));
                    }
                }
                if (list.size()>0)
                {
                    if (view.getHomeworkMap().containsKey(classID))
                    {
                        view.getHomeworkMap().get(classID).addAll(list);
                    }
                    else
                    {
                        view.getHomeworkMap().put(classID,list);
                    }
                    // Taken homework is removed from the list passed in, so later classes scan
                    // fewer items. The caller's list is left holding only homework for classes the
                    // user lacks, such as the one with ID 12.
                    totalHomeworks.removeAll(list);
                }
            }
        }
    }


    @Override
    public void onResult(Object... obj) {
        // obj[0] is the request code and obj[1] the JSON reply; other codes are ignored.
        int requestCode=(int)obj[0];
        String jsonContent=(String)obj[1];
        switch (requestCode)
        {
            case 1014:
                handleFirstPage(jsonContent,requestCode);
                break;
            case 1015:
                handleNextPage(jsonContent,requestCode);
                break;
        }
    }
}
