/*
 * Shows ClassEntity rows in a ListView. Each row's top and bottom bar heights come from the screen
 * width, and the title is the local grade name followed by the class name. The subject list is a
 * nested SubjectAdapter, shown only when the class has a teacher and at least one subject. The
 * invite and right buttons share one listener per bind, which passes the clicked view, the class
 * and its position to OnClassItemClickListener.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.database.BasicDataDao;
import com.valteza.student.diyview.MyListView;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.util.ScreenUtils;

import java.util.List;

public class ClassListAdapter2 extends BaseAdapter {
    private Context context;
    private List<ClassEntity> classes;
    private BasicDataDao db;
    private OnClassItemClickListener listener;
    /**
     * Computed once in the constructor and applied to each holder's top and bottom bars.
     */
    private int topHeight, bottomHeight;

    public ClassListAdapter2(List<ClassEntity> datas, BasicDataDao db,
                             OnClassItemClickListener listener, Context context) {
        this.db = db;
        this.classes = datas;
        this.context = context;
        this.listener = listener;
        // For a 1080 px wide screen, 1080 * 0.115 = 124.2 gives 124 and 1080 * 0.083 = 89.64 gives
        // 89.
        topHeight = (int) (ScreenUtils.getScreenWidth(context) * 0.115);
        bottomHeight = (int) (ScreenUtils.getScreenWidth(context) * 0.083);
    }

    @Override
    public ClassEntity getItem(int position) {
        return classes.get(position);
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ClassViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the holder's applyLayoutParams sets the bar heights
            // explicitly.
            convertView = View.inflate(context, R.layout.class_list_item_layout, null);
            holder = new ClassViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses its holder, so its views are not looked up again.
            holder = (ClassViewHolder) convertView.getTag();
        }
        final ClassEntity myClass = getItem(i);
        holder.bindItem(myClass, i);
        return convertView;
    }

    public class ClassViewHolder {
        private LinearLayout topView, bottomView;
        private TextView classNameText, schoolNameText, yearText, noTeacherView;
        private MyListView subjectList;
        private Button inviteButton, rightButton;
        private View.OnClickListener clickListener;
        private ViewGroup.LayoutParams topLayoutParams, bottomLayoutParams;

        public ClassViewHolder(View view) {
            topView = (LinearLayout) view.findViewById(R.id.top_view_ll);
            bottomView = (LinearLayout) view.findViewById(R.id.bottom_view_ll);
            classNameText = (TextView) view.findViewById(R.id.gc_name_tv);
            schoolNameText = (TextView) view.findViewById(R.id.school_name_tv);
            yearText = (TextView) view.findViewById(R.id.year_tv);
            subjectList = (MyListView) view.findViewById(R.id.subject_list);
            noTeacherView = (TextView) view.findViewById(R.id.no_teacher_view);
            inviteButton = (Button) view.findViewById(R.id.invitation_btn);
            rightButton = (Button) view.findViewById(R.id.right_btn);
        }

        /**
         * A null grade name becomes an empty string, so the title does not start with the text
         * null; for example a null grade and class name 3班 give 3班. getGradeById must return an
         * object for the given id.
         */
        private String buildClassTitle(ClassEntity clazz) {
            StringBuilder builder = new StringBuilder();
            String gradeName = db.getGradeById(clazz.getGradeID())
                    .getGradeName();
            if (gradeName == null) gradeName = "";
            builder.append(gradeName).append(clazz.getClassName());
            return builder.toString();
        }

        /**
         * Wraps the class code in parentheses, for example (ABC123); the result is shown in
         * schoolNameText.
         */
        private String buildClassCode(ClassEntity clazz) {
            String result = "(" + clazz.getClassCode() + ")";
            return result;
        }

        /**
         * Each holder takes its own bars' params on the first bind, sets the heights, and reuses
         * those objects on later binds.
         */
        private void applyLayoutParams() {
            if (topLayoutParams == null) {
                topLayoutParams = topView.getLayoutParams();
                topLayoutParams.height = topHeight;
            }
            if (bottomLayoutParams == null) {
                bottomLayoutParams = bottomView.getLayoutParams();
                bottomLayoutParams.height = bottomHeight;
            }
            topView.setLayoutParams(topLayoutParams);
            bottomView.setLayoutParams(bottomLayoutParams);
        }

        public void bindItem(final ClassEntity myClass, final int i) {
            applyLayoutParams();
            // A new listener is made on every bind so that it captures this row's class and
            // position; otherwise a recycled row would report the item it showed before.
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onClassItemClick(v, myClass, i);
                }
            };

            classNameText.setText(buildClassTitle(myClass));
            schoolNameText.setText(buildClassCode(myClass));
            yearText.setText(myClass.getYear() + "级");

            // A new SubjectAdapter is built on every bind; when either condition fails, the
            // no-teacher text is shown instead of the list.
            if (myClass.isHaveTeacher() && myClass.getSubjectInfo().size() > 0) {
                subjectList.setAdapter(new SubjectAdapter(myClass.getSubjectInfo(), db, context));
                noTeacherView.setVisibility(View.GONE);
                subjectList.setVisibility(View.VISIBLE);
            } else {
                noTeacherView.setVisibility(View.VISIBLE);
                subjectList.setVisibility(View.GONE);
            }

            // While isApplicant is true, the right button is red, shows 待老师审核 and is disabled, so
            // its listener never fires; otherwise it is grey, shows 退出班级 and is enabled.
            if (myClass.isApplicant()) {
                rightButton.setBackgroundResource(R.drawable.common_kuang_red_bg);
                rightButton.setTextColor(context.getResources().getColor(R.color.color_ff0000));
                rightButton.setText("待老师审核");
                rightButton.setEnabled(false);
            } else {
                rightButton.setBackgroundResource(R.drawable.common_kuang_hui_bg);
                rightButton.setTextColor(context.getResources().getColor(R.color.color_999999));
                rightButton.setText("退出班级");
                rightButton.setEnabled(true);
            }
            // Both buttons share one listener, so the callback has to tell them apart by the view
            // it receives.
            inviteButton.setOnClickListener(clickListener);
            rightButton.setOnClickListener(clickListener);
        }
    }

    /**
     * Gets the clicked button, the class of that row and the row's position.
     */
    public interface OnClassItemClickListener {
        void onClassItemClick(View view, ClassEntity clazz, int position);
    }
}
