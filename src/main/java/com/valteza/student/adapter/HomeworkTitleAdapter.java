/*
 * Lists homework titles, each row showing the homework name and a checked or unchecked icon taken
 * from the entity's selected flag. Rows are recycled through a HomeworkViewHolder kept in the view
 * tag. The adapter only reads isSelected, so toggling selection and calling notifyDataSetChanged
 * is left to the caller.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.entity.HomeworkTitleInfo;

import java.util.List;

/**
 * 多预习作业列表 得 adapter
 */

public class HomeworkTitleAdapter extends BaseAdapter {
    private Context context;
    private List<HomeworkTitleInfo> titles;
    private LayoutInflater inflater;

    public HomeworkTitleAdapter(Context context, List<HomeworkTitleInfo> dataList) {
        this.context = context;
        this.titles = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The constructor's list is held, not copied, so changes to it appear after
        // notifyDataSetChanged; it must not be null.
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeworkViewHolder holder;
        // Both icon states are set on every bind, so a recycled row never keeps the previous
        // item's check mark.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.homework_submit_item, null);
            holder = new HomeworkViewHolder();
            holder.checkedIcon = (ImageView) convertView.findViewById(R.id.checked_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.homework_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (HomeworkViewHolder) convertView.getTag();
        }
        HomeworkTitleInfo info = titles.get(position);
        holder.nameView.setText(info.getHomeworkName());
        if (info.isSelected()) {
            holder.checkedIcon.setImageResource(R.drawable.class_is_checked);
        } else {
            holder.checkedIcon.setImageResource(R.drawable.class_unchecked);
        }
        return convertView;
    }

    class HomeworkViewHolder {
        public TextView nameView;
        public ImageView checkedIcon;
    }
}
