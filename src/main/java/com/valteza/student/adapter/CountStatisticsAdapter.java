/*
 * Feeds a FancyCoverFlow with one card per CountStatisticsDataEntity, sizing the cards from the
 * screen width and filling them by the entity's type. getCoverFlowItem inflates or reuses a card
 * view, keeps a CountStatisticsViewHolder in its tag, and calls bind. bind resets the views to
 * their defaults, then applies the settings for type 1, 2, 3 or 99. Card width and height are
 * computed once in the constructor and shared by the outer layout params and each holder's
 * container. When a listener was given, type 1 cards forward taps on their overlay button to the
 * DetailClickListener, and fillComparison separately words how an item's value compares with its
 * average.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalong.francyconverflow.FancyCoverFlow;
import com.valteza.student.R;
import com.valteza.student.entity.CountStatisticsDataEntity;
import com.valteza.student.util.ScreenUtils;

import java.util.List;

/**
 * 查看统计的adapter
 */
public class CountStatisticsAdapter extends com.dalong.francyconverflow.FancyCoverFlowAdapter {

    private Context context;
    private List<CountStatisticsDataEntity> datas;
    //查看详情的点击回调
    private DetailClickListener listener;
    //根据屏幕的宽度计算出的item高度
    private int itemHeight;
    /**
     * Card width, 43% of the screen width; the inner container is also made itemWidth tall, so the
     * colored block is square.
     */
    private int itemWidth;
    /**
     * One LayoutParams instance, created on the first inflate and then set on every new card view,
     * so all cards share the same size object.
     */
    private FancyCoverFlow.LayoutParams coverLayoutParams;

    /**
     * Implemented by the caller; receives the tapped overlay button view of a type 1 card.
     */
    public interface DetailClickListener {
        void onDetailClick(View v);
    }

    public CountStatisticsAdapter(Context context, List<CountStatisticsDataEntity> data, DetailClickListener l) {
        this.context = context;
        this.listener = l;
        this.datas = data;

        // The casts truncate: on a 1080-pixel-wide screen, 1080 × 0.43 = 464.4 gives itemWidth
        // 464, and 1080 × 0.54 = 583.2 gives itemHeight 583.
        itemWidth = (int) ((double) (ScreenUtils.getScreenWidth(context)) * 0.43);
        itemHeight = (int) ((double) (ScreenUtils.getScreenWidth(context)) * 0.54);
    }

    @Override
    public View getCoverFlowItem(int position, View convertView, ViewGroup parent) {
        CountStatisticsViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.count_cover_flow_item, null);

            if (coverLayoutParams == null) {
                // The extra 30 pixels make the outer card wider than its inner container; in the
                // 1080 example the card is 494 × 583 while the container becomes 464 × 464.
                coverLayoutParams = new FancyCoverFlow.LayoutParams(itemWidth + 30, itemHeight);
            }
            //设置item宽高
            convertView.setLayoutParams(coverLayoutParams);

            viewHolder = new CountStatisticsViewHolder(convertView);
            // Storing the holder in the tag lets a recycled convertView skip the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CountStatisticsViewHolder) convertView.getTag();
        }

        // Runs for new and reused views alike, so bind must overwrite every view property that any
        // type may have changed.
        viewHolder.bind(position);

        return convertView;
    }

    @Override
    public CountStatisticsDataEntity getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself; no value from the entity is used.
        return position;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * 填充统计项描述信息
     *
     * @param position 索引
     * @param v        文本内容，注意，"?"符号将会被特殊处理
     * @return 处理后的文本
     */
    public String fillComparison(int position, String v) {
        //如果当前项数值和平均值相等
        if (getItem(position).getData() == getItem(position).getAverageData()) {
            // String.replace swaps every "?" in v, not just the first; e.g. data 70 against
            // average 60 turns "?平均" into "高于平均", and equal values give "等于".
            v = v.replace("?", "等于");
        } else {
            v = v.replace("?", (getItem(position).getData() > getItem(position).getAverageData() ? "高于" : "低于"));
        }
        return v;
    }

    public class CountStatisticsViewHolder {

        //item容器
        private LinearLayout container;
        //正确率，显示的文字
        private TextView topLeftText, topRightText, centerText;
        //查看详情
        private View checkDetailButton;
        //最佳范围
        private TextView bottomLeftTitle, bottomLeftContent;
        /**
         * Title text as inflated from the layout, captured before any bind so it can be restored
         * after a type 99 bind has replaced it with a URL.
         */
        private CharSequence bottomLeftTitleText;
        private View bottomLine;
        //正常范围
        private View bottomRightLayout;
        private TextView bottomRightContent;

        //父节点的布局属性
        private ViewGroup.LayoutParams layoutParams;

        private View bigButton;//查看详情时，这个是一个覆盖在转盘上的透明button，用来响应单击事件

        public CountStatisticsViewHolder(View convertView) {
            container = (LinearLayout) convertView.findViewById(R.id.big_bg);
            topLeftText = (TextView) convertView.findViewById(R.id.top_left_tv);

            topRightText = (TextView) convertView.findViewById(R.id.top_right_tv);
            centerText = (TextView) convertView.findViewById(R.id.center_tv);
            checkDetailButton = convertView.findViewById(R.id.check_detail_btn);
            bottomLeftTitle = (TextView) convertView.findViewById(R.id.bottom_left_title);
            bottomLeftTitleText = bottomLeftTitle.getText();
            bottomLeftContent = (TextView) convertView.findViewById(R.id.bottom_left_content);
            bottomLine = convertView.findViewById(R.id.bottom_line);
            bottomRightLayout = convertView.findViewById(R.id.ll_bottom_right);
            bigButton = convertView.findViewById(R.id.big_btn);
            bottomRightContent = (TextView) convertView.findViewById(R.id.bottom_right_content);
        }

        /**
         * 绑定数据
         *
         * @param position 索引
         */
        public void bind(int position) {

            // Fetched by position on each bind; the later getItem(position) calls in this method
            // return this same element.
            CountStatisticsDataEntity item = getItem(position);

            //item数据类型
            int type = item.getType();
            //item整体背景
            int bgColor = -1;

            //设置item宽高
            if (layoutParams == null) {
                // The container's params are taken and changed only on this holder's first bind;
                // later binds reapply the same object.
                layoutParams = container.getLayoutParams();
                layoutParams.width = itemWidth;
                // Both sides use itemWidth, making the container square.
                layoutParams.height = itemWidth;
            }
            container.setLayoutParams(layoutParams);

            //各个View默认都设置为显示，随后根据type再次设置显示情况
            // 正确率
            topLeftText.setVisibility(View.VISIBLE);
            topRightText.setVisibility(View.VISIBLE);
            // 查看详情
            checkDetailButton.setVisibility(View.GONE);
            centerText.setText(getItem(position).getDataName());
            //正常范围
            bottomRightLayout.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
            //默认的显示状态和字体颜色
            bottomLeftContent.setVisibility(View.VISIBLE);
            bottomLeftTitle.setTextColor(context.getResources().getColor(R.color.color_666666));
            // Restores the original title and, with the resets above, undoes what a type 99 bind
            // changed on a recycled view.
            bottomLeftTitle.setText(bottomLeftTitleText);
            // Any type other than 1, 2, 3 or 99 matches no case and keeps the defaults set above.
            switch (type) {
                //正确率
                case 1:
                    // Negative values mean no data: data 85 shows "85%" and data -1 shows "-%";
                    // the best and normal range texts follow the same rule.
                    bgColor = R.drawable.green_round_bg;
                    //正确率
                    topLeftText.setText(getItem(position).getData() >= 0 ? getItem(position).getData() + "%" : "-%");
                    //隐藏右上角文字
                    topRightText.setVisibility(View.GONE);
                    //查看详情
                    checkDetailButton.setVisibility(View.VISIBLE);
                    //最佳范围
                    bottomLeftContent.setText(getItem(position).getMaxData() >= 0 ? getItem(position).getMaxData() + "%" : "-%");
                    //正常范围
                    bottomRightContent.setText(getItem(position).getAverageData() >= 0 ? getItem(position).getAverageData() + "%" : "-%");
                    break;

                //做题数量
                case 2:
                    bgColor = R.drawable.yellow_round_bg;

                    // The main number carries no unit here, while the two range texts below add 次.
                    topLeftText.setText(getItem(position).getData() >= 0 ? "" + getItem(position).getData() : "-");

                    //最佳范围
                    bottomLeftContent.setText(getItem(position).getMaxData() >= 0 ? getItem(position).getMaxData() + "次" : "-次");
                    //正常范围
                    bottomRightContent.setText(getItem(position).getAverageData() >= 0 ? getItem(position).getAverageData() + "次" : "-次");
                    break;

                //做题天数
                case 3:
                    bgColor = R.drawable.blue_round_bg;
                    // Type 3 is filled the same way as type 2; only the background differs.
                    topLeftText.setText(getItem(position).getData() >= 0 ? "" + getItem(position).getData() : "-");

                    //最佳范围
                    bottomLeftContent.setText(getItem(position).getMaxData() >= 0 ? getItem(position).getMaxData() + "次" : "-次");

                    //正常范围
                    bottomRightContent.setText(getItem(position).getAverageData() >= 0 ? getItem(position).getAverageData() + "次" : "-次");
                    break;

                //提示信息
                case 99:
                    bgColor = R.drawable.blue_round_bg;

                    //隐藏数据
                    topLeftText.setVisibility(View.GONE);
                    topRightText.setVisibility(View.GONE);

                    // Type 99 is a prompt card: the center text is fixed and the top numbers,
                    // normal range and divider are hidden.
                    centerText.setText("查看更多教学数据 \n请电脑登录校园中心");

                    //隐藏正常范围
                    bottomRightLayout.setVisibility(View.GONE);

                    bottomLine.setVisibility(View.GONE);

                    //用左下标题显示链接
                    bottomLeftTitle.setTextColor(context.getResources().getColor(R.color.color_3cbffc));
                    // The bottom-left title, recolored above, shows the item's URL in place of its
                    // label, and the content line under it is hidden.
                    bottomLeftTitle.setText(getItem(position).getUrl());


                    bottomLeftContent.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // Applied after the switch, so each bind sets the background chosen for the current
            // type.
            container.setBackgroundResource(bgColor);


            // The click listener is attached only for type 1. Other types clear any listener left
            // on the overlay button by a recycled view.
            if (listener != null) {
                if (type == 1) {
                    bigButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onDetailClick(v);
                        }
                    });
                } else {
                    bigButton.setOnClickListener(null);
                }
            }
        }
    }
}
