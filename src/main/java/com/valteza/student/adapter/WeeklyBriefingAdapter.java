/*
 * Fills weekly or monthly report cards from WeeklyBriefingEntity items, each showing a type icon,
 * title, time, class rank, submit rate and correct rate. At construction the adapter reads the
 * application's student and maps each class id to the VipSubjectEntity for that class's subject.
 * bind uses this map to decide whether the rank is revealed. getView inflates or reuses a card and
 * calls bind, which sets the card height, the texts and the rate colors chosen by scoreColor. The
 * map is built only once, in the constructor.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.student.MyApplication;
import com.valteza.student.R;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.StudentEntity;
import com.valteza.student.entity.VipSubjectEntity;
import com.valteza.student.entity.WeeklyBriefingEntity;
import com.valteza.student.util.ScreenUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 学生切片显示数据的adapter
 */
public class WeeklyBriefingAdapter extends BaseAdapter {
    private Context context;
    //根据屏幕的宽度，计算每一个item的高度，按照高度是宽度的35%的比例来
    private int cardHeight;
    //传递进来的item集合
    private List<WeeklyBriefingEntity> items;
    //指向一个存储了学生对于各个班级的vip科目的map，key=classID，value=VipSubjectEntity（有vip期限的科目）
    private Map<Integer, VipSubjectEntity> classSubjectMap;

    private Resources resources;

    public WeeklyBriefingAdapter(List<WeeklyBriefingEntity> datas, Context context) {
        this.items = datas;
        this.context = context;
        classSubjectMap = new LinkedHashMap<>();

        resources = context.getResources();

        // On a 1080-pixel screen: 1080 × 0.35 = 378 pixels after truncation.
        cardHeight = (int) ((double) (ScreenUtils.getScreenWidth(context)) * 0.35);

        // Runs once; getClassSubjectMap hands out this same map instance to callers.
        loadClassSubjects();
    }

    private VipSubjectEntity findSubject(int subjectId, StudentEntity student) {
        List<VipSubjectEntity> subjects = student.getProFile().getTerm_of_validity();
        // The first entry whose subject id matches wins; with no match, a default-constructed
        // VipSubjectEntity is returned instead of null.
        for (VipSubjectEntity subjectEntity : subjects) {
            if (subjectEntity.getSubjectID() == subjectId) {
                return subjectEntity;
            }
        }
        //找不到则返回一个封装了默认值的entity
        return new VipSubjectEntity();
    }

    /**
     * 根据学生的班级列表，加载班级ID和VIP科目到classSubjectMap中
     */
    private void loadClassSubjects() {
        //取student对象
        StudentEntity student = MyApplication.getAppContext().getStudent();
        // If the student, their class list, profile or term list is missing, the map stays empty
        // and every card shows ?名 unless hasLoadedData is set.
        if (student != null && student.getMyClass() != null && student.getProFile() != null && student.getProFile().getTerm_of_validity() != null) {
            //对于所有班级，找到班级对应的科目，并存储
            for (ClassEntity classEntity : student.getMyClass()) {
                // LinkedHashMap.put overwrites, so a class id seen twice keeps the entity from its
                // last occurrence.
                classSubjectMap.put(classEntity.getClassID(), findSubject(classEntity.getSubjectID(), student));
            }
        }
    }

    @Override
    public WeeklyBriefingEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Map<Integer, VipSubjectEntity> getClassSubjectMap() {
        return classSubjectMap;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WeeklyBriefingViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.weekly_item_layout, null);
            viewHolder = new WeeklyBriefingViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (WeeklyBriefingViewHolder) convertView.getTag();
        }
        viewHolder.bind(position);
        return convertView;
    }

    public class WeeklyBriefingViewHolder {
        //整个item的容器
        private LinearLayout container;
        private ImageView typeIcon;
        private TextView titleText;
        private TextView timeText;
        //排名
        private TextView rankText;
        //提交率，正确率
        private TextView centerText, rightText;
        //父节点的布局属性
        private ViewGroup.LayoutParams layoutParams;

        /**
         * 该方法支持数据的更新
         */
        public void bind(int position) {
            //赋值高度
            setHeightValue();

            //根据position取出对应的item数据
            WeeklyBriefingEntity entity = getItem(position);
            //类型为周快报
            if (entity.getWeeklyType() == 1) {
                typeIcon.setImageResource(R.drawable.w_report_ico);
            } else {
                typeIcon.setImageResource(R.drawable.m_report_ico);
            }
            //标题
            titleText.setText(entity.getWeeklyTitle());
            //时间
            timeText.setText(entity.getDayTime());

            //当前item的班级对应的VIP科目不为空且在vip期限内，或者试用期，二者满足其一即可
            VipSubjectEntity subjectEntity = classSubjectMap.get(entity.getClassID());
            // classSubjectMap.get returns null for a class not in the map; the null check sends
            // that case to the ?名 branch unless hasLoadedData is true.
            if ((subjectEntity != null && subjectEntity.getVipType() > 0) || MyApplication.getAppContext().hasLoadedData) {
                //班级排名
                if (entity.getRank() > 0) {
                    // When revealed, rank 3 shows 第3名, and a rank of 0 or less shows "-".
                    rankText.setText("第" + entity.getRank() + "名");
                } else {
                    rankText.setText("-");
                }
            } else {
                rankText.setText("?名");
            }

            //提交率
            centerText.setText(AppConfig.INTEGER_FORMAT.format(entity.getSubmitRate()) + "%");
            // The text goes through AppConfig.INTEGER_FORMAT, while the color is picked from the
            // raw value.
            centerText.setTextColor(scoreColor(entity.getSubmitRate()));
            //正确率
            rightText.setText(AppConfig.INTEGER_FORMAT.format(entity.getCorrectRate()) + "%");
            rightText.setTextColor(scoreColor(entity.getCorrectRate()));
        }

        /**
         * 提交率 和 正确率 的文字颜色
         *
         * @param score 提交率 和 正确率 的分数
         * @return 不低于80为绿色，不高于60为红色，其余为黄色
         */
        private int scoreColor(double score) {
            //先比较不低于80的
            if (score >= 80) {
                // Bands on the raw score: 80 gives green, 75 gives yellow and 60 gives red, so
                // exactly 60 counts as failing.
                return resources.getColor(R.color.color_86c166);
            }
            //再比较不高于60的，即不及格
            else if (score <= 60) {
                return resources.getColor(R.color.color_ee0000);
            }
            //否则介于60和80之间
            else {
                return resources.getColor(R.color.color_feba01);
            }
        }

        public WeeklyBriefingViewHolder(View view) {
            container = (LinearLayout) view.findViewById(R.id.big_ll);
            typeIcon = (ImageView) view.findViewById(R.id.type_ico);
            titleText = (TextView) view.findViewById(R.id.title_tv);
            timeText = (TextView) view.findViewById(R.id.time_text);
            rankText = (TextView) view.findViewById(R.id.ranking_text);
            centerText = (TextView) view.findViewById(R.id.center_text);
            rightText = (TextView) view.findViewById(R.id.right_text);
        }

        /**
         * 给convertView的高度赋值，只有第一次才进行赋值
         */
        private void setHeightValue() {
            if (layoutParams == null) {
                // The container's own params are fetched and edited once per holder, then
                // reapplied on each bind.
                layoutParams = container.getLayoutParams();
                layoutParams.height = cardHeight;
            }
            container.setLayoutParams(layoutParams);
        }
    }
}
