/*
 * Lists photo selection options; each row shows a name, a description, and a checked or unchecked
 * icon taken from the entity's selected flag. Rows are recycled through a holder kept in the view
 * tag. The adapter reads the list it was given, so changed selected flags appear once the list is
 * redrawn.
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
import com.valteza.student.entity.PhotoUpdateSelection;

import java.util.List;

/**
 * 照片选择适配器
 */

public class PhotoSelectionAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<PhotoUpdateSelection> selections;
    private Context context;

    public PhotoSelectionAdapter(Context context, List<PhotoUpdateSelection> dataList) {
        this.context = context;
        this.selections = dataList;

        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return selections.size();
    }

    @Override
    public Object getItem(int i) {
        return selections.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        SelectionViewHolder holder = null;

        if (v == null) {
            // Inflated without a parent, so the layout params on the item's root element are not
            // applied.
            v = inflater.inflate(R.layout.photo_selection_item, null);

            holder = new SelectionViewHolder();
            holder.checkIcon = v.findViewById(R.id.checked_icon);
            holder.nameText = (TextView) v.findViewById(R.id.homework_name_tv);
            holder.descText = (TextView) v.findViewById(R.id.selection_dec);

            v.setTag(holder);
        } else {
            holder = (SelectionViewHolder) v.getTag();
        }

        holder.nameText.setText(selections.get(i).getSlectionText());
        holder.descText.setText(selections.get(i).getSelectionDec());
        // Both branches set the icon, so a recycled row never keeps the previous row's check
        // state.
        if (selections.get(i).isSelected())
            holder.checkIcon.setImageResource(R.drawable.class_is_checked);
        else
            holder.checkIcon.setImageResource(R.drawable.class_unchecked);


        return v;
    }

    /**
     * Plain field holder, filled once when a row view is created.
     */
    class SelectionViewHolder {
        public ImageView checkIcon;
        public TextView nameText;
        public TextView descText;
    }
}
