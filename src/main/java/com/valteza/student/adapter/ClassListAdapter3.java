/*
 * Lists classes from a caller-owned list, showing school, grade and class name on one line and
 * class code with student count on another. Each bind installs a fresh click listener capturing
 * the row position on the invitation and exit views. Both views report to the same
 * ClassActionListener, which tells them apart by the clicked view.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.entity.ClassEntity;

import java.util.List;

/**
 * 班级管理界面的班级列表适配器
 */
public class ClassListAdapter3 extends BaseAdapter {
    private List<ClassEntity> classes;
    private Context context;
    private ClassActionListener callback;

    public ClassListAdapter3(Context context, List<ClassEntity> myClass, ClassActionListener callBack) {
        this.context = context;
        this.classes = myClass;
        this.callback = callBack;
    }

    @Override
    public ClassEntity getItem(int position) {
        return this.classes.get(position);
    }

    @Override
    public int getCount() {
        return this.classes.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ClassViewHolder classViewHolder = null;
        if (view == null) {
            // Inflated with a null parent, so layout_ attributes on the layout's root are not
            // applied.
            view = View.inflate(this.context, R.layout.class_manager_layout, null);
            classViewHolder = new ClassViewHolder(view);
            view.setTag(classViewHolder);
        } else {
            classViewHolder = (ClassViewHolder) view.getTag();
        }
        // Rebinding on every call refreshes text and listeners on recycled rows.
        classViewHolder.bind(position);
        return view;
    }

    /**
     * 列表点击事件回调接口
     */
    public interface ClassActionListener {
        /**
         * position is the row index at bind time; v is the tapped view, either the invitation or
         * the exit view.
         */
        void onItemAction(int position, View v);
    }

    class ClassViewHolder {
        private TextView classNameView;
        private TextView classCodeView;
        private LinearLayout deleteLayout;
        private View invitationView;
        private View exitView;

        private View.OnClickListener clickListener;

        public ClassViewHolder(View v) {
            classNameView = v.findViewById(R.id.me_class_item);
            classCodeView = v.findViewById(R.id.me_class_code);
            deleteLayout = v.findViewById(R.id.me_class_delete);
            invitationView = v.findViewById(R.id.ll_invitation);
            exitView = v.findViewById(R.id.ll_exit);
        }

        /**
         * A new listener is made per bind so a recycled row reports its current position, not the
         * one it was first built for.
         */
        public void bind(final int position) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onItemAction(position, v);
                }
            };

            ClassEntity classEntity = getItem(position);
            // Both the school and grade entities must be non-null; the class part of the name
            // comes from ClassEntity.toString.
            String schoolName = classEntity.getSchoolEntity().getSchoolName();
            String gradeName = classEntity.getGradeEntity().getGradeName();
            String className = classEntity.toString();

            classNameView.setText(schoolName + gradeName + className);

            // Reads the same entity again by index to show its class code and student count.
            classCodeView.setText("班级号 : " + classes.get(position).getClassCode() +
                    " (共" + classes.get(position).getStudentCount() + "人)");
            exitView.setOnClickListener(clickListener);
            invitationView.setOnClickListener(clickListener);
        }
    }
}
