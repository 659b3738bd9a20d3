/*
 * Feeds a popup list either from a String array or from a List whose items are shown through
 * toString, and marks the row at selectedIndex with an icon. When both sources are set the array
 * wins, and with neither the list is empty.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.student.R;

import java.util.List;

/**
 * 弹窗列表适配器
 */

public class PopupItemAdapter extends BaseAdapter {

    private List<Object> dataList;
    private Context context;
    private int selectedIndex;
    private String[] items;

    /**
     * items must be a List or the cast throws; its elements become text through toString.
     */
    public PopupItemAdapter(Object items, Context context, int selectedIndex) {
        this.dataList = (List<Object>) items;
        this.context = context;
        this.selectedIndex = selectedIndex;
    }

    public PopupItemAdapter(String[] items, Context context, int selectedIndex) {
        this.items = items;
        this.context = context;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.length;
        } else if (dataList != null) {
            return dataList.size();
        } else {
            return 0;
        }
    }

    @Override
    public String getItem(int position) {
        if (items != null) {
            return items[position];
        } else if (dataList != null) {
            return dataList.get(position).toString();
        } else {
            return "";
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Does not redraw; call notifyDataSetChanged afterwards to move the mark.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no recycled row can
        // keep a stale selection mark.
        View itemView = View.inflate(context, R.layout.popupwindow_item_layout, null);
        TextView titleTV = itemView.findViewById(R.id.item_title_tv);
        ImageView selectedView = itemView.findViewById(R.id.selected_ico);

        titleTV.setText(getItem(position));
        if (selectedIndex == position) {
            selectedView.setVisibility(View.VISIBLE);
        } else {
            selectedView.setVisibility(View.GONE);
        }
        return itemView;
    }
}
