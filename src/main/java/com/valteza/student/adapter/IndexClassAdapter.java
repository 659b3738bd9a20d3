/*
 * Shows one cell per IndexStatusEntity in a BaseAdapter list, each with a status text, a subject
 * name and a class name. getView inflates or reuses a cell, then calls the holder's bind and
 * updateWidth in that order. bind takes the status text and color from computeStatus.
 * computeStatus maps codes 1, 2 and 4 to fixed words and, for code 3, turns the right and total
 * counts into a percentage with a color band. updateWidth widens the cells so that one or two
 * classes fill the width three cells would otherwise share.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.IndexStatusEntity;
import com.valteza.student.util.ScreenUtils;

import java.util.List;

public class IndexClassAdapter extends BaseAdapter {

    private List<IndexStatusEntity> statusList;
    //Context
    private BaseFragmentActivity activity;
    //布局装载器
    private LayoutInflater inflater;
    //根据屏幕的宽度，计算每一个item的宽度，整除三
    private int itemWidth;

    public IndexClassAdapter(List<IndexStatusEntity> data, BaseFragmentActivity context) {
        this.statusList = data;
        this.activity = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Integer division: a 1080-pixel screen gives 360, and a 1081-pixel screen also gives 360.
        itemWidth = ScreenUtils.getScreenWidth(activity) / 3;
    }

    @Override
    public IndexStatusEntity getItem(int position) {
        return statusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return statusList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndexClassViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.index_class_item_layout, null);
            holder = new IndexClassViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (IndexClassViewHolder) convertView.getTag();
        }
        // Both calls run for new and reused views, so a reused view gets fresh text, divider and
        // width each time.
        holder.bind(getItem(position), position);
        holder.updateWidth();
        return convertView;
    }

    /**
     * 只负责根据数据块进行数据绑定，针对的是数据变化
     */
    private class IndexClassViewHolder {
        //外层大view
        private View bigView;
        //最右侧的竖向分割线
        private View rightLine;

        //完成状态
        private TextView completeText;
        //科目名称
        private TextView subjectNameText;
        //班级名称
        private TextView classNameText;

        //宽度布局 父节点的布局属性
        private ViewGroup.LayoutParams layoutParams;

        public IndexClassViewHolder(View view) {
            bigView = view.findViewById(R.id.big_view);

            rightLine = view.findViewById(R.id.right_line);

            completeText = (TextView) view.findViewById(R.id.complete_tv);
            subjectNameText = (TextView) view.findViewById(R.id.subject_name);
            classNameText = (TextView) view.findViewById(R.id.class_name_tv);
        }

        /**
         * 计算状态的显示文字和颜色
         *
         * @param status 接口返回的数据
         * @return 显示文字、显示颜色
         */
        public Object[] computeStatus(IndexStatusEntity status) {
            //完成状态显示文字
            String staStr = "";
            //完成状态显示颜色
            int color = R.color.color_aaaaaa;
            try {
                color = ContextCompat.getColor(activity, R.color.color_aaaaaa);

                switch (status.getStatus()) {
                    //待提交
                    case 1:
                        staStr = "待提交";
                        break;
                    case 2:
                        staStr = "待批改";
                        break;
                    case 3:
                        //已批改，需要计算完成的百分比，总数为0时按0处理
                        int per = 0;
                        // A total of 0 skips the division and reports 0%, which falls in the red
                        // band below.
                        if (status.getTotalCount() > 0) {
                            //算出完成百分比
                            double percend = (Double.valueOf(status.getRightCount()) / Double.valueOf(status.getTotalCount())) * 100;
                            // Worked: right 8 of total 10 gives 80.0 and per 80, shown as "80%" in
                            // green (80 or more); 3 of 10 gives 30, shown in red (30 or less); 5
                            // of 10 gives 50, shown in yellow.
                            per = Integer.parseInt(AppConfig.INTEGER_FORMAT.format(percend));
                        }
                        //完成状态显示文字，加上百分比符号
                        staStr = per + "%";

                        //正确率优秀显示一个颜色
                        if (per >= 80) {
                            color = ContextCompat.getColor(activity, R.color.color_86c166);
                        }
                        //正确率差显示一个颜色
                        else if (per <= 30) {
                            color = ContextCompat.getColor(activity, R.color.color_ab3b3a);
                        }
                        //正确率介于优秀和差之间显示一个颜色
                        else {
                            color = ContextCompat.getColor(activity, R.color.color_ddd23a);
                        }
                        break;
                    case 4:
                        //逾期
                        staStr = "逾期";
                        break;
                    default:
                        // Any status other than 1 to 4 shows 暂无数据 in the gray color.
                        staStr = "暂无数据";
                        break;
                }
            } catch (Exception e) {
                // An exception anywhere in the block is logged through the activity and the text
                // is blanked, so the caller still gets a two-element array.
                activity.logException(getClass(), "error_1", e);
                staStr = "";
            }
            // Index 0 holds the display String and index 1 the color int; bind casts them back in
            // that order.
            return new Object[]{staStr, color};
        }

        /**
         * 绑定数据
         *
         * @param item     item
         * @param position 索引
         */
        public void bind(IndexStatusEntity item, int position) {
            //不是最后一个，绘制竖向分割线
            if (position < statusList.size() - 1) {
                // Every cell but the last shows its right divider, so no line trails the final
                // cell.
                rightLine.setVisibility(View.VISIBLE);
            } else {
                rightLine.setVisibility(View.GONE);
            }

            //计算状态
            Object[] result = computeStatus(item);
            String staStr = (String) result[0];
            int color = (int) result[1];

            completeText.setText(staStr);
            completeText.setTextColor(color);

            subjectNameText.setText(item.getSubjectName());
            classNameText.setText(item.getClassName());
        }

        /**
         * 更新view的宽度
         */
        public void updateWidth() {
            //如果为null，则新建
            if (layoutParams == null) {
                // Created once per holder, so the width is decided by the list size at the
                // holder's first updateWidth and kept after that.
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                //班级数量只有一个
                if (statusList.size() == 1) {
                    // With itemWidth 360: one class gets 1080, two classes get 540 each, and three
                    // or more get 360 each.
                    layoutParams.width = itemWidth * 3;
                }
                //班级数量只有两个，每项宽度为普通宽度的1.5倍
                else if (statusList.size() == 2) {
                    layoutParams.width = (int) ((double) itemWidth * 1.5);
                }
                //按照普通方式显示
                else {
                    layoutParams.width = itemWidth;
                }
            }
            //给被包裹的layout重新设置宽度
            bigView.setLayoutParams(layoutParams);
        }
    }


}
