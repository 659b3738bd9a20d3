/*
 * Lists subjects with their teachers. Each row looks up the subject name in the basic data DAO by
 * the subject's id, and shows the teacher's name with a suffix, or a fixed placeholder when there
 * is none. Rows are recycled through a holder kept in the view tag.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.database.BasicDataDao;
import com.valteza.student.entity.SubjectInfo;

import java.util.List;

/**
 * 多科目列表显示适配器
 */

public class SubjectAdapter extends BaseAdapter {


    private List<SubjectInfo> subjects;
    private BasicDataDao database;
    private Context context;

    public SubjectAdapter(List<SubjectInfo> datas, BasicDataDao database, Context context) {
        this.database = database;
        subjects = datas;
        this.context = context;
    }

    @Override
    public SubjectInfo getItem(int i) {
        return subjects.get(i);
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        SubjectViewHolder holder;

        if (v == null) {
            v = View.inflate(context, R.layout.common_listitem_layout, null);

            holder = new SubjectViewHolder(v);
            v.setTag(holder);

        } else {
            holder = (SubjectViewHolder) v.getTag();
        }
        holder.bind(getItem(i));

        return v;
    }

    public class SubjectViewHolder {

        private TextView nameView;
        private TextView teacherView;

        public SubjectViewHolder(View view) {
            nameView = view.findViewById(R.id.item_tv);
            teacherView = view.findViewById(R.id.item_tv2);
        }

        public void bind(SubjectInfo subjectInfo) {
            // The DAO is queried on every bind, including when scrolling back over rows already
            // seen; the name is shown with a trailing colon.
            nameView.setText(database.getSubjectById(subjectInfo.getSubjectID()).getSubjectName()+":");
            // A null or empty teacher name shows the placeholder text; otherwise the teacher
            // suffix is appended to the name.
            teacherView.setText(TextUtils.isEmpty(subjectInfo.getTeacherName()) ? "暂无老师" : subjectInfo.getTeacherName() + "老师");
        }
    }
}
