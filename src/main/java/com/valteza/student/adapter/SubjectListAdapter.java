/*
 * Shows subjects as fixed-width tabs, each with its title, element count, optional class name and
 * a badge for new messages, and highlights the tab at selectedIndex. initItemWidth computes the
 * tab width from the screen width and the number of subjects, at construction and on refresh, and
 * every bind applies it to the recycled row. Binding also changes data: any tab that is selected
 * or has no new messages gets its entity's message count reset to 0.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.diyview.MyTextView;
import com.valteza.student.entity.ShowSubjectEntity;
import com.valteza.student.util.ScreenUtils;

import java.util.List;

public class SubjectListAdapter extends BaseAdapter {
    /**
     * Caller-owned list; after it changes size, refresh recomputes the width before redrawing.
     */
    private List<ShowSubjectEntity> subjects;
    private Context context;
    private int selectedIndex;
    /**
     * Width in pixels given to each tab's container; stays 0 until a non-empty list has been
     * measured.
     */
    private int itemWidth;

    public SubjectListAdapter(List<ShowSubjectEntity> datas, int selectedIndex, Context context) {
        subjects = datas;
        this.context = context;
        this.selectedIndex = selectedIndex;
        this.initItemWidth();
    }

    /**
     * 初始化item宽度
     */
    private void initItemWidth() {
        // More than three subjects: each tab takes screen width / 3.4, e.g. 1080 px gives 317 px,
        // so a little over three tabs fit. One to three: the screen is split evenly, e.g. 1080 / 2
        // = 540. An empty list keeps the previous width.
        if (subjects.size() > 3) {
            itemWidth = (int) (ScreenUtils.getScreenWidth(context) / 3.4);
        } else if (subjects.size() > 0) {
            itemWidth = ScreenUtils.getScreenWidth(context) / subjects.size();
        }
    }

    /**
     * 获取Adapter的数据
     */
    @Override
    public ShowSubjectEntity getItem(int position) {
        return subjects.get(position);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * 刷新学科列表每个网格item的宽度
     */
    public void refresh() {
        initItemWidth();
        notifyDataSetChanged();
    }

    /**
     * 设置选择的学科
     */
    public void setSelectedIndex(int selectedIndex) {
        // Only stores the index; notifyDataSetChanged or refresh must follow for the highlight and
        // badges to update.
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubjectViewHolder subjectViewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.new_class_index_item_view, null);
            subjectViewHolder = new SubjectViewHolder(convertView);
            convertView.setTag(subjectViewHolder);
        } else {
            subjectViewHolder = (SubjectViewHolder) convertView.getTag();
        }
        subjectViewHolder.bind(position);//进行数据绑定
        return convertView;
    }

    public class SubjectViewHolder {
        private LinearLayout container;
        private TextView subjectNameView;
        private TextView classNameView;
        private View rightIcon;
        private MyTextView rightTextView;
        private View bottomLine;
        private ViewGroup.LayoutParams layoutParams;

        public SubjectViewHolder(View view) {
            container = view.findViewById(R.id.big_ll);
            subjectNameView = view.findViewById(R.id.sub_name_tv);
            classNameView = view.findViewById(R.id.class_name_tv);
            rightIcon = view.findViewById(R.id.right_ico);
            bottomLine = view.findViewById(R.id.bottom_line);
            rightTextView = view.findViewById(R.id.right_tv);
        }

        /**
         * layoutParams is fetched once per holder and sized on every bind, so a width changed by
         * refresh reaches recycled rows. The bottom line is resized every time to 75% of
         * itemWidth, e.g. 300 px becomes 225 px.
         */
        private void applyItemWidth() {
            if (layoutParams == null) {
                layoutParams = container.getLayoutParams();
            }
            layoutParams.width = itemWidth;
            container.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams layoutParams = bottomLine.getLayoutParams();
            layoutParams.width = (int) (itemWidth * 0.75);
            bottomLine.setLayoutParams(layoutParams);
        }

        public void bind(int position) {
            applyItemWidth();

            final ShowSubjectEntity subject = getItem(position);
            // Shows the title followed by the element count in parentheses, e.g. a subject with 4
            // elements ends in "(4)".
            subjectNameView.setText(subject.getTitle() + "(" + subject.getIndexElementList().size() + ")");
            if (TextUtils.isEmpty(subject.getClassName())) {
                classNameView.setVisibility(View.GONE);
            } else {
                classNameView.setVisibility(View.VISIBLE);
                classNameView.setText(subject.getClassName());
            }

            //绑定标签数据
            if (position == selectedIndex) {
                // The selected tab gets its own text and background colors and a visible
                // underline; other tabs get a second set of colors and an invisible underline,
                // which still keeps its space.
                subjectNameView.setTextColor(context.getResources().getColor(R.color.color_86c166));
                classNameView.setTextColor(context.getResources().getColor(R.color.color_86c166));
                container.setBackgroundColor(context.getResources().getColor(R.color.color_ffffff));
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                subjectNameView.setTextColor(context.getResources().getColor(R.color.color_999999));
                classNameView.setTextColor(context.getResources().getColor(R.color.color_999999));
                container.setBackgroundColor(context.getResources().getColor(R.color.color_e3e3e3));
                bottomLine.setVisibility(View.INVISIBLE);
            }

            // The badge appears only on unselected tabs with a positive count. Otherwise the count
            // is written back to 0 on the entity, so once a tab is bound as selected its new
            // messages stay cleared after another tab is selected.
            if (subject.getNewMsgCount() > 0 && selectedIndex != position) {
                rightIcon.setVisibility(View.VISIBLE);
                rightTextView.setText("+" + subject.getNewMsgCount());
            } else {
                rightIcon.setVisibility(View.GONE);
                subject.setNewMsgCount(0);
                rightTextView.setText("+0");
            }
        }
    }
}
