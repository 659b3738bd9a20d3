/*
 * Lists the student's classes with fixed-height rows, numbering them from 1. Grade and school
 * names are looked up in BasicDataDao when each row is bound. Rows reuse a ClassViewHolder from
 * the view tag.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.database.BasicDataDao;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.util.ScreenUtils;

import java.util.List;

public class ClassListAdapter extends BaseAdapter {
    private BasicDataDao basicDataDao;
    private List<ClassEntity> datas;
    private Context context;
    private int itemHeight;

    public ClassListAdapter(List<ClassEntity> datas, BasicDataDao basicDataDao, Context context) {
        this.basicDataDao = basicDataDao;
        this.datas = datas;
        this.context = context;
        // Each row is one eighth of the screen width; for example, 1080 px wide gives 135 px rows.
        itemHeight = (int) (ScreenUtils.getScreenWidth(context) * 0.125);
    }

    @Override
    public ClassEntity getItem(int position) {
        return datas.get(position);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.me_class_list_item_layout, null);
            holder = new ClassViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ClassViewHolder) convertView.getTag();
        }
        holder.bind(getItem(position), position);
        return convertView;
    }

    /**
     * ViewHolder
     */
    public class ClassViewHolder {
        //名次
        private TextView rankTv;
        //班名
        private TextView classNameTv;
        //校名
        private TextView schoolNameTv;
        //外层布局
        private RelativeLayout rootLayout;
        //外层布局参数
        private ViewGroup.LayoutParams layoutParams;
        //箭头
        private ImageView arrowIco;
        //底部线
        private View bottomLine;
        //待审核
        private TextView applicantTv;

        public ClassViewHolder(View view) {
            rootLayout = (RelativeLayout) view.findViewById(R.id.item_h_view);
            rankTv = (TextView) view.findViewById(R.id.ranking_tv);
            classNameTv = (TextView) view.findViewById(R.id.item_class_name);
            schoolNameTv = (TextView) view.findViewById(R.id.item_school_name);
            arrowIco = (ImageView) view.findViewById(R.id.arrow_ico);
            bottomLine = view.findViewById(R.id.bottom_line);
            applicantTv = (TextView) view.findViewById(R.id.dsh_tv);
        }

        public void bind(ClassEntity entity, int position) {
            // The layout params are read and resized once per holder, then reapplied on every
            // bind.
            if (layoutParams == null) {
                layoutParams = rootLayout.getLayoutParams();
                layoutParams.height = itemHeight;
            }
            rootLayout.setLayoutParams(layoutParams);
            // Only the first row shows the arrow, and only the last row shows the bottom divider.
            if (position == 0)
                arrowIco.setVisibility(View.VISIBLE);
            else
                arrowIco.setVisibility(View.INVISIBLE);
            if (position == getCount() - 1)
                bottomLine.setVisibility(View.VISIBLE);
            else
                bottomLine.setVisibility(View.GONE);
            // Rows for classes still awaiting approval show the pending label.
            if (entity.isApplicant()) {
                applicantTv.setVisibility(View.VISIBLE);
            } else {
                applicantTv.setVisibility(View.INVISIBLE);
            }
            rankTv.setText("" + (position + 1));
            // Both lookups assume the DAO returns an object for these ids; a missing name becomes
            // an empty string.
            String gradeName = basicDataDao.getGradeById(entity.getGradeID()).getGradeName();
            String schoolName = basicDataDao.getSchoolById(entity.getSchoolID()).getSchoolName();
            // The label is the grade name followed by the class name, with no separator.
            classNameTv.setText((gradeName == null ? "" : gradeName) + entity.getClassName());
            schoolNameTv.setText(schoolName == null ? "" : schoolName);
        }

    }
}
