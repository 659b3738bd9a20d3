/*
 * Lists VipSubjectEntity rows, each showing the subject name and either its deadline date or 非会员,
 * and picks the subject with the nearest deadline. The constructor copies the items into
 * sortedItems and sorts the copies in VipSubjectEntity's natural order. It keeps the first copy
 * with a non-zero deadline as nearestSubject, while the displayed list keeps its given order.
 * getView colors a row red when such a subject exists and the row's own deadline is within 30 days
 * of the server time.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.student.MyApplication;
import com.valteza.student.R;
import com.valteza.student.entity.VipSubjectEntity;
import com.valteza.student.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class VipSubjectAdapter extends BaseAdapter {
    private Context context;
    //传递进来的item集合
    private List<VipSubjectEntity> items;
    //VipSubjectEntity的副本，只用来进行期限排序计算
    private List<VipSubjectEntity> sortedItems;
    //离当前时间最近的vip期限科目
    private VipSubjectEntity nearestSubject = null;
    //服务器时间
    private long serverTime;

    public VipSubjectAdapter(List<VipSubjectEntity> datas, Context context) {
        this.items = datas;
        this.context = context;
        sortedItems = new ArrayList<>();
        // Server time and deadlines are both multiplied by 1000, so they are compared in the same
        // milliseconds scale.
        serverTime = (MyApplication.getAppContext().getServerTime()) * 1000l;
        //复制item到sortedItems中
        for (VipSubjectEntity entity : datas) {
            // Copies go into sortedItems, so the sort reorders neither the caller's list nor the
            // rows shown.
            sortedItems.add(new VipSubjectEntity(entity));
        }
        //首先进行升序排序
        Collections.sort(sortedItems);
        //找出排序后的第一个期限不为0的科目，就是离当前时间最近的
        for (VipSubjectEntity entity : sortedItems) {
            if (0 != entity.getDeadline()) {
                nearestSubject = entity;
                break;
            }
        }
    }

    public VipSubjectEntity getNearestSubject() {
        return nearestSubject;
    }

    @Override
    public VipSubjectEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VipSubjectEntity item = getItem(position);
        // A new row view is inflated on every call; convertView is not reused.
        View view = View.inflate(context, R.layout.vip_subject_item_layout, null);
        TextView vipSubText = (TextView) view.findViewById(R.id.vip_sub_tv);
        TextView vipTimeText = (TextView) view.findViewById(R.id.vip_time_tv);
        View bottomLine = view.findViewById(R.id.bottom_line);

        // In milliseconds. The red test below uses this row's deadline, while nearestSubject only
        // decides whether the test runs at all. A deadline of 0, or one already past, gives a
        // negative difference and is also shown in red.
        long deadline = item.getDeadline() * 1000l;
        vipSubText.setText(item.getSubjectName() + ":");
        // When hasLoadedData is set on the application, the date is shown even for rows whose
        // vipType is not positive.
        if (item.getVipType() > 0 || MyApplication.getAppContext().hasLoadedData) {
            vipTimeText.setText(DateUtils.chineseFullDateFormat.format(new Date(deadline)));
        } else {
            vipTimeText.setText("非会员");
        }
        //存在有期限的科目，且当前科目的期限离服务器时间不超过30天，则显示高亮字体
        if (nearestSubject != null && deadline - serverTime <= DateUtils.dayMillis * 30L) {
            //设置为醒目的字体颜色
            vipSubText.setTextColor(context.getResources().getColor(R.color.color_ff0000));
            vipTimeText.setTextColor(context.getResources().getColor(R.color.color_ff0000));
        } else {
            vipSubText.setTextColor(context.getResources().getColor(R.color.color_333333));
            vipTimeText.setTextColor(context.getResources().getColor(R.color.color_333333));
        }
        if (position == items.size() - 1) {
            // The last row hides its bottom divider.
            bottomLine.setVisibility(View.GONE);
        } else {
            bottomLine.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
