/*
 * Lists purchasable plans as fixed-width cards, each with a title, description, price, a strip of
 * included subjects and a buy button. getView reuses a GoodsViewHolder from the row's tag, applies
 * the card width computed once in the constructor, and then binds the plan and its position.
 * Payment status decides the styling: unpaid cards stay enabled and the first one is marked as
 * recommended, while paid or school-paid cards are greyed and disabled. Taps on the card or its
 * button go to OnGoodsClickListener with the tapped view and the position.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.entity.GoodsEntity;
import com.valteza.student.util.ScreenUtils;

import java.util.List;

/**
 * app选购项目适配器
 */

public class GoodsAdapter extends BaseAdapter{
    private List<GoodsEntity> items;
    private Context context;
    private  OnGoodsClickListener listener;
    private int itemWidth;

    public GoodsAdapter(List<GoodsEntity> datas, OnGoodsClickListener listener,Context context) {
        items = datas;
        this.context = context;
        this.listener = listener;
        // Width is a fraction of screen width, narrower when there are more than two plans. On a
        // 1080 px screen, three plans give 1080 / 2.25 = 480 px, and one or two plans give 1080 /
        // 2.14 truncated to 504 px.
        if (datas.size() > 2) {
            itemWidth = (int) (ScreenUtils.getScreenWidth(context) / 2.25);
        } else {
            itemWidth = (int) (ScreenUtils.getScreenWidth(context) / 2.14);
        }
    }

    @Override
    public GoodsEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GoodsViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.vip_goods_item_layout, null);
            holder = new GoodsViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GoodsViewHolder) convertView.getTag();
        }
        // Width is applied before binding on every row, whether it is new or recycled.
        holder.applyItemWidth();
        holder.bind(getItem(position), position);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class GoodsViewHolder {
        private LinearLayout bigLayout;
        private GridView serviceGrid;
        private TextView titleTv, bottomTitleTv, moneyTv, allMoneyTv, allMoneyUnit, buyButton;
        private View moneyLayout,recommendView;
        private ViewGroup.LayoutParams layoutParams;

        public GoodsViewHolder(View convertView) {
            bigLayout = (LinearLayout) convertView.findViewById(R.id.big_ll);
            serviceGrid = (GridView) convertView.findViewById(R.id.sublist_gride_view);
            titleTv = (TextView) convertView.findViewById(R.id.big_title_tv);
            bottomTitleTv = (TextView) convertView.findViewById(R.id.bottom_title_tv);
            moneyTv = (TextView) convertView.findViewById(R.id.money_tv);
            allMoneyTv = (TextView) convertView.findViewById(R.id.all_money_tv);
            allMoneyUnit = (TextView) convertView.findViewById(R.id.all_money_unit);
            buyButton = (TextView) convertView.findViewById(R.id.immediately_open_btn);
            recommendView = convertView.findViewById(R.id.recommend_view);
            moneyLayout = convertView.findViewById(R.id.money_ll);
        }

        /**
         * Styles the button by payment status: 0 keeps card and button enabled with the orange
         * background and 立即开通; 1 and 2 disable both with the grey background and 已购买 or 学校购买. Any
         * other value only sets an empty label and keeps the enabled state and background from the
         * previous binding.
         */
        private void updateButtonState(int isPay) {
            String btName = "";
            switch (isPay) {
                case 0://未付款
                    bigLayout.setEnabled(true);
                    buyButton.setEnabled(true);
                    buyButton.setBackgroundResource(R.drawable.common_button_yuanjiao_orange_bg);
                    btName = "立即开通";
                    break;
                case 1://已付款
                    bigLayout.setEnabled(false);
                    buyButton.setEnabled(false);
                    buyButton.setBackgroundResource(R.drawable.common_btn_yuanjao_hui_bg);
                    btName = "已购买";
                    break;
                case 2://学校统一付费
                    bigLayout.setEnabled(false);
                    buyButton.setEnabled(false);
                    buyButton.setBackgroundResource(R.drawable.common_btn_yuanjao_hui_bg);
                    btName = "学校购买";
                    break;
            }
            buyButton.setText(btName);
        }

        public void bind(GoodsEntity goodsEntity, final int position) {
            int subListSize = goodsEntity.getServiceList().size();
            // With no subjects the grid keeps whatever the previous binding set on it.
            if(subListSize>0) {
                if (subListSize > 4) {//科目个数大于4 重置为4列
                    serviceGrid.setNumColumns(4);
                }else{
                    serviceGrid.setNumColumns(subListSize);
                }
                // A new subject adapter is built on every bind.
                GoodsSubjectAdapter adapter = new GoodsSubjectAdapter(goodsEntity.getServiceList(),context);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) serviceGrid.getLayoutParams();
                // Grid width grows with the subject count, so 3 subjects give 3 times the x38
                // dimension.
                params.width = subListSize*context.getResources().getDimensionPixelSize(R.dimen.x38);
                serviceGrid.setLayoutParams(params);
                serviceGrid.setAdapter(adapter);
            }
            titleTv.setText(goodsEntity.getCommodity());
            bottomTitleTv.setText(goodsEntity.getContent());
            // The struck-through original fee shows only when it differs from total_fee, which
            // moneyTv shows as the price. Example: total_fee 98 and fee 128 show 98 next to a
            // struck-through 128.
            if (goodsEntity.getTotal_fee() == goodsEntity.getFee()) {
                allMoneyTv.setVisibility(View.GONE);
                allMoneyUnit.setVisibility(View.GONE);
            } else {
                allMoneyTv.setVisibility(View.VISIBLE);
                allMoneyUnit.setVisibility(View.VISIBLE);
            }
            moneyTv.setText(goodsEntity.getTotal_fee() + "");
            allMoneyTv.setText(goodsEntity.getFee() + "");
            allMoneyTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            int isPay = goodsEntity.getIsPay();
            // Only unpaid plans show the price block, and the recommend badge and highlighted
            // background go to position 0 when it is unpaid.
            if(isPay==0) {
                if (position == 0) {
                    recommendView.setVisibility(View.VISIBLE);
                    bigLayout.setBackgroundResource(R.drawable.goods_recommend_bg);
                }else{
                    recommendView.setVisibility(View.INVISIBLE);
                    bigLayout.setBackgroundResource(R.drawable.common_kuang_orange_bg);
                }
                moneyLayout.setVisibility(View.VISIBLE);
            }else{
                recommendView.setVisibility(View.INVISIBLE);
                moneyLayout.setVisibility(View.INVISIBLE);
                bigLayout.setBackgroundResource(R.drawable.common_kuang_ash_bg);
            }

            // One listener serves both card and button, so v tells the caller which one was
            // tapped.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onItemClick2(v,position);
                    }
                }
            };
            bigLayout.setOnClickListener(clickListener);
            buyButton.setOnClickListener(clickListener);
            // Runs last so the enabled state it sets takes effect; a disabled view does not pass
            // touches on to its click listener.
            updateButtonState(isPay);
        }

        /**
         * The first call captures the card's layout params and sets their width once; later calls
         * only reassign the cached object.
         */
        public void applyItemWidth() {
            if(layoutParams==null) {
                layoutParams = bigLayout.getLayoutParams();
                layoutParams.width = itemWidth;
            }
            bigLayout.setLayoutParams(layoutParams);
        }
    }

    public interface OnGoodsClickListener{/**商品项点击接口*/
        void onItemClick2(View v, int position);
    }
}
