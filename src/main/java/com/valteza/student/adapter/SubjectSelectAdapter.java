/*
 * Backs a subject picker list in which every subject starts checked, with two parallel selections.
 * savedIds and savedSubjects form the set that toggleSelection edits and getView draws, and
 * selectedIds and selectedSubjects hold a second copy. saveSelection overwrites the saved lists
 * with the selected ones, and restoreSelection does the reverse. Each set keeps an ID list and an
 * entity list in step, and the getters return the live lists.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.entity.SubjectEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择科目适配器
 */

public class SubjectSelectAdapter extends BaseAdapter {
    private List<SubjectEntity> data;
    private Context context;
    /**
     * IDs and entities are kept in matching pairs, and every change touches both lists of a pair.
     */
    private List<Integer> selectedIds,savedIds;
    private List<SubjectEntity> selectedSubjects,savedSubjects;

    public SubjectSelectAdapter(List<SubjectEntity> data, Context context) {
        this.data = data;
        this.context = context;
        selectedIds = new ArrayList<>();
        selectedSubjects = new ArrayList<>();
        savedIds  = new ArrayList<>();
        savedSubjects = new ArrayList<>();
        initSelection();
    }

    /**
     * Puts every subject into both sets, so the list opens with all subjects checked; a null data
     * list leaves both sets empty.
     */
    private void initSelection(){
         if(data!=null){
             for(SubjectEntity subject :data){
                 selectedIds.add(subject.getSubjectID());
                 savedIds.add(subject.getSubjectID());
                 selectedSubjects.add(subject);
                 savedSubjects.add(subject);
             }
         }
    }

    @Override
    public SubjectEntity getItem(int position) {
        return data.get(position);
    }

    /**
     * Returns the live list, so callers see later changes, and their edits change the adapter's
     * state.
     */
    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    public List<SubjectEntity> getSelectedSubjects() {
        return selectedSubjects;
    }
    public List<SubjectEntity> getSavedSubjects() {
        return savedSubjects;
    }

    /**
     * Joins names with '-' in list order: Math then English gives Math-English; an empty selection
     * gives an empty string.
     */
    public String getSelectedNames() {
        StringBuilder builder = new StringBuilder();
        for(int j=0;j<selectedSubjects.size();j++){
            builder.append(selectedSubjects.get(j).getSubjectName());
            if(j!=selectedSubjects.size()-1){
                builder.append("-");
            }
        }
        return builder.toString();
    }
    /**
     * Same joining rule, applied to the set that the list draws.
     */
    public String getSavedNames() {
        StringBuilder builder = new StringBuilder();
        for(int j=0;j<savedSubjects.size();j++){
            builder.append(savedSubjects.get(j).getSubjectName());
            if(j!=savedSubjects.size()-1){
                builder.append("-");
            }
        }
        return builder.toString();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubjectEntity subjectEntity = getItem(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.selected_subject_item_view, null);
        }
        TextView nameTv = (TextView) convertView.findViewById(R.id.s_subject_name);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.s_subject_ico);
        View v_line = (View) convertView.findViewById(R.id.s_subject_line);
        nameTv.setText(subjectEntity.getSubjectName());

        // The checked look comes from savedIds, the set that toggleSelection edits.
        if (savedIds.contains(subjectEntity.getSubjectID())) {
            nameTv.setTextColor(context.getResources().getColor(R.color.color_86c166));
            imageView.setImageResource(R.drawable.is_selected_ico);
        } else {
            nameTv.setTextColor(context.getResources().getColor(R.color.color_333333));
            imageView.setImageResource(R.drawable.no_selected_ico);
        }
        // The divider is hidden only on the last row; it is set both ways because rows are
        // recycled.
        if(position==data.size()-1){
            v_line.setVisibility(View.GONE);
        }else{
            v_line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * 恢复到上一次的保存状态
     */
    public void restoreSelection(){
        // Copies the saved set into the selected set; nothing is redrawn, since getView reads only
        // savedIds.
        if(selectedIds!=null){
            selectedIds.clear();
        }
        if(selectedSubjects!=null){
            selectedSubjects.clear();
        }
        selectedIds.addAll(savedIds);
        selectedSubjects.addAll(savedSubjects);
    }

    /**
     * Flips one subject in the saved set and redraws. A subject toggled off and then on again is
     * appended at the end, which changes the order of getSavedNames.
     */
    public void toggleSelection(int position){
        SubjectEntity subject = getItem(position);
        if(!savedIds.contains(subject.getSubjectID())){
            savedIds.add(subject.getSubjectID());
            savedSubjects.add(subject);
        }else{
            // The Object cast selects removal by value rather than removal by index.
            savedIds.remove( (Object)subject.getSubjectID());
            savedSubjects.remove(subject);
        }
        notifyDataSetChanged();
    }

    /**
     * Overwrites the saved set with the selected set without redrawing, so the list shows the
     * change only on its next refresh.
     */
    public void saveSelection() {
        if(savedIds!=null){
            savedIds.clear();
        }
        if(savedSubjects!=null){
            savedSubjects.clear();
        }
        savedIds.addAll(selectedIds);
        savedSubjects.addAll(selectedSubjects);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
