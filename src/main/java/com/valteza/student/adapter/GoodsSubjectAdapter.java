/*
 * Feeds the subject names of one plan into the small grid inside a GoodsAdapter card, one text
 * cell per subject in list order.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.entity.GoodsParameterEntity;

import java.util.List;

/**
 * app选购项目-科目列表 适配器
 */

public class GoodsSubjectAdapter extends BaseAdapter {
    private List<GoodsParameterEntity> subjects;
    private Context context;
    private ViewGroup.LayoutParams layoutParams;

    public GoodsSubjectAdapter(List<GoodsParameterEntity> datas, Context context) {
        subjects = datas;
        this.context = context;
    }

    @Override
    public GoodsParameterEntity getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new cell on every call and ignores convertView, so each call binds a fresh
        // TextView.
        convertView = View.inflate(context, R.layout.goods_subject_item_view, null);
        TextView subjectTextView = (TextView) convertView.findViewById(R.id.sub_name_tv);
        subjectTextView.setText(getItem(position).getSubjectName());
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}
