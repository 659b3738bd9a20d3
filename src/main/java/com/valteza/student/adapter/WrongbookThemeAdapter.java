/*
 * Lists WrongbookThemeEntity names in a BaseAdapter, each drawn with a checked or an unchecked
 * long background. The list starts empty; setItems replaces it and calls notifyDataSetChanged.
 * getView then inflates or reuses a row, keeps a WrongbookThemeViewHolder in its tag, and calls
 * bindView.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.entity.WrongbookThemeEntity;

import java.util.ArrayList;
import java.util.List;

//错题集的题库
public class WrongbookThemeAdapter extends BaseAdapter {
    private List<WrongbookThemeEntity> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    /**
     * Only the context and inflater are kept here; rows appear after setItems supplies a list.
     */
    public WrongbookThemeAdapter(Context context, List<WrongbookThemeEntity> wrongBookQuestionEntityList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<WrongbookThemeEntity> lists) {
        // The caller's list is kept by reference, so later changes to it show up on the next
        // redraw.
        items = lists;
        notifyDataSetChanged();
    }

    public void bindView(WrongbookThemeViewHolder holder, WrongbookThemeEntity item, int position) {
        holder.nameText.setText(item.getHomeworkName());
        // The background is set in both branches, so a reused row never keeps the previous row's
        // check state.
        if (item.isCheck()) {
            holder.nameText.setBackgroundResource(R.drawable.worngbook_check_long);
        } else {
            holder.nameText.setBackgroundResource(R.drawable.worngbook_uncheck_long);
        }
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WrongbookThemeEntity item = (WrongbookThemeEntity) getItem(position);
        WrongbookThemeViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.wrongbook_theme_item_layout, null);
            holder = new WrongbookThemeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (WrongbookThemeViewHolder) convertView.getTag();
        }
        bindView(holder, item, position);
        return convertView;
    }

    class WrongbookThemeViewHolder {
        public TextView nameText;

        public WrongbookThemeViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.wrongbook_name);
        }
    }
}
