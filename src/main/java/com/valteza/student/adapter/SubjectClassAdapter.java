/*
 * Supplies the subject/class cells of a horizontal selector: each cell shows a subject name, adds
 * the grade and class name when another class has the same subject id, and highlights the selected
 * position with colored text and an underline. Cell width is recomputed from the screen width and
 * class count by the constructor, setClasses and refresh, and each bind writes it into the
 * holder's cached layout params. setSelectedIndex only stores the index, so refresh or
 * notifyDataSetChanged is needed to move the highlight.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.diyview.MyTextView;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.util.ScreenUtils;

import java.util.List;

/**
 * 学科班级选择的adapter
 */
public class SubjectClassAdapter extends BaseAdapter {
    private List<ClassEntity> classes;
    private Context context;
    private int itemWidth;
    private int selectedIndex;

    public SubjectClassAdapter(List<ClassEntity> datas, int selectedIndex, Context context) {
        this.classes = datas;
        this.context = context;
        this.selectedIndex = selectedIndex;
        computeItemWidth();
    }

    /**
     * More than three classes: each cell is the screen width / 3.5, e.g. 1080 px gives 308 px; one
     * to three classes share the screen evenly, e.g. two give 540 px each; an empty list keeps the
     * previous width, 0 at first.
     */
    private void computeItemWidth() {
        if (classes.size() > 3) {
            itemWidth = (int) (ScreenUtils.getScreenWidth(context) / 3.5);
        } else if (classes.size() > 0) {
            itemWidth = ScreenUtils.getScreenWidth(context) / classes.size();
        }
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    public ClassEntity getItem(int position) {
        // Returns null for an empty list; bind then skips the texts but still applies the
        // selection colors.
        if (classes != null && classes.size() > 0) {
            return classes.get(position);
        } else return null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 判断学科是否是多班共享同一个学科
     */
    public boolean isSubjectShared(int subjectID) {
        // Counting stops at the second match; the entity itself is in the list, so true means at
        // least one other class has the same subject id.
        int temp = 0;
        for (ClassEntity entity : classes) {
            if (entity.getSubjectID() == subjectID) temp++;
            if (temp >= 2) return true;
        }
        return false;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        SubjectClassHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.subject_class_item_view, null);
            holder = new SubjectClassHolder(view);
            view.setTag(holder);
        } else {
            holder = (SubjectClassHolder) view.getTag();
        }
        holder.bind(position);
        return view;
    }

    public void setClasses(List<ClassEntity> datas) {
        this.classes = datas;
        computeItemWidth();
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void refresh() {
        computeItemWidth();
        notifyDataSetChanged();
    }

    public class SubjectClassHolder {
        private TextView subjectNameView;
        private TextView classNameView;
        private View rightIcon;
        private LinearLayout bigLayout;
        private ViewGroup.LayoutParams layoutParams;
        private View bottomLine;
        private MyTextView rightText;

        public SubjectClassHolder(View convertView) {
            bigLayout = (LinearLayout) convertView.findViewById(R.id.big_ll);
            subjectNameView = (TextView) convertView.findViewById(R.id.sub_name_tv);
            classNameView = (TextView) convertView.findViewById(R.id.class_name_tv);
            rightIcon = convertView.findViewById(R.id.right_ico);
            bottomLine = convertView.findViewById(R.id.bottom_line);
            rightText = (MyTextView) convertView.findViewById(R.id.right_tv);
        }

        public void bind(int position) {
            applyLayout();
            ClassEntity entity = getItem(position);
            if (entity != null) {
                subjectNameView.setText(entity.getSubjectName());
                if (isSubjectShared(entity.getSubjectID())) {
                    classNameView.setVisibility(View.VISIBLE);
                    try {
                        // Grade and class names are joined without a separator; if getGradeEntity
                        // throws or returns null the stack trace is printed and the text keeps its
                        // last value while staying visible.
                        classNameView.setText(entity.getGradeEntity().getGradeName() + entity.getClassName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    classNameView.setVisibility(View.GONE);
                }
            }
            // The selected cell gets color_86c166 text and a visible underline; others get
            // color_999999 and INVISIBLE, which keeps the underline's space so every cell has the
            // same height.
            if (position == selectedIndex) {
                subjectNameView.setTextColor(context.getResources().getColor(R.color.color_86c166));
                classNameView.setTextColor(context.getResources().getColor(R.color.color_86c166));
                bottomLine.setVisibility(View.VISIBLE);
                bottomLine.setBackgroundColor(context.getResources().getColor(R.color.color_86c166));
            } else {
                subjectNameView.setTextColor(context.getResources().getColor(R.color.color_999999));
                classNameView.setTextColor(context.getResources().getColor(R.color.color_999999));
                bottomLine.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * The layout params are cached on first bind and take the current width on every bind, so
         * a width change from setClasses or refresh reaches recycled rows.
         */
        private void applyLayout() {
            if (layoutParams == null) {
                layoutParams = bigLayout.getLayoutParams();
            }
            layoutParams.width = itemWidth;

            bigLayout.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams lineParams = bottomLine.getLayoutParams();
            // The underline is a fifth of the 3.5-cell width whatever the class count, e.g. 1080 /
            // 3.5 × 0.2 ≈ 61 px.
            lineParams.width = (int) (ScreenUtils.getScreenWidth(context) / 3.5 * 0.2);
            bottomLine.setLayoutParams(lineParams);
        }

    }

}
