/*
 * Lists a user's orders, choosing per row between a membership layout and a product layout by the
 * order's trade type. Trade types 2 and 1 fill the membership layout with a bracketed title, the
 * commodity, purchase time, price and payment method. Every other type, 3 included, fills the
 * product layout with an image loaded by Glide, name, details, fee, count, time and payment
 * method. Replacing the list with setOrderItems shows on screen only after refresh.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.entity.OrderItemEntity;
import com.valteza.student.util.AppUtils;
import com.valteza.student.util.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * 订单列表适配器
 */

public class OrderListAdapter extends BaseAdapter {

    /**
     * Trade type codes compared with OrderItemEntity.getTradeType in bind.
     */
    public static final int TYPE_SPECIAL_WRONG_BOOK = 2;//专属错题本
    public static final int TYPE_STUDENT_VIP = 1;//学生会员
    public static final int TYPE_CLASS_VIP = 3;
    /**
     * Payment type strings compared with OrderItemEntity.getPayType; any other value shows an
     * empty payment label.
     */
    public static final String PAY_IAP = "iap";//苹果支付
    public static final String PAY_WEIXIN = "weixin";//微信支付
    public static final String PAY_ALIPAY = "alipay";//支付宝支付

    private List<OrderItemEntity> orderItems;

    private Context context;
    private LayoutInflater inflater;

    public OrderListAdapter(Context context, List<OrderItemEntity> orderItems) {
        this.orderItems = orderItems;
        this.context = context;

        inflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the reference; call refresh afterwards so the list redraws with the new data.
     */
    public void setOrderItems(List<OrderItemEntity> orderItems) {
        this.orderItems = orderItems;
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orderItems.size();
    }

    @Override
    public Object getItem(int position) {
        return orderItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycled rows keep their holder in the tag; bind shows one of the two layouts and hides the
     * other, so a row reused across order kinds displays only the matching one.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder orderViewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.order_item, null);
            orderViewHolder = new OrderViewHolder(convertView);
            convertView.setTag(orderViewHolder);
        } else {
            orderViewHolder = (OrderViewHolder) convertView.getTag();
        }
        orderViewHolder.bind(getItem(position), position);
        return convertView;
    }

    class OrderViewHolder {
        public LinearLayout vipLayout;
        public TextView orderTitleView;
        public TextView gradeView;
        public TextView boughtTimeView;
        public TextView priceView;
        public TextView payTypeView;

        public LinearLayout productLayout;
        public ImageView productIcon;
        public TextView productNameView;
        public TextView productDetailsView;
        public TextView productTotalFeeView;
        public TextView productPayCountView;
        public TextView productBoughtTimeView;
        public TextView productPayTypeView;

        public OrderViewHolder(View v) {
            vipLayout = v.findViewById(R.id.wrong_book_vip_layout);
            orderTitleView = v.findViewById(R.id.order_title_tv);
            gradeView = v.findViewById(R.id.grade_tv);
            boughtTimeView = v.findViewById(R.id.bought_time);
            priceView = v.findViewById(R.id.price_tv);
            payTypeView = v.findViewById(R.id.pay_type);

            productLayout = v.findViewById(R.id.pruduct_layout);
            productIcon = v.findViewById(R.id.product_icon);
            productNameView = v.findViewById(R.id.product_name);
            productDetailsView = v.findViewById(R.id.product_details);
            productTotalFeeView = v.findViewById(R.id.product_total_fee);
            productPayCountView = v.findViewById(R.id.product_pay_count);
            productBoughtTimeView = v.findViewById(R.id.product_bought_time);
            productPayTypeView = v.findViewById(R.id.product_pay_type);
        }

        /**
         * o must be an OrderItemEntity. The title builder gets a prefix only for the two
         * membership types and is used only on that branch.
         */
        public void bind(Object o, int position) {
            StringBuilder builder = new StringBuilder();
            OrderItemEntity item = (OrderItemEntity) o;
            if (item.getTradeType() == TYPE_SPECIAL_WRONG_BOOK) {//专属错题本
                builder.append("专属错题本【");
            } else if (item.getTradeType() == TYPE_STUDENT_VIP) {//学生会员
                builder.append("学生会员【");
            }
            if (item.getTradeType() == TYPE_SPECIAL_WRONG_BOOK || item.getTradeType() == TYPE_STUDENT_VIP) {//学生会员和专属错题本
                vipLayout.setVisibility(View.VISIBLE);
                productLayout.setVisibility(View.GONE);
                // The abbreviated service list goes between the prefix and the closing bracket.
                builder.append(AppUtils.abbreviateGoods(item.getServiceList()))
                        .append("】");
                orderTitleView.setText(builder.toString());

                gradeView.setText(item.getCommodity());
                // payTime is in seconds; multiplying by the long 1000L gives milliseconds in long
                // arithmetic, e.g. 90 becomes 90000.
                boughtTimeView.setText("购买时间：" + DateUtils.dateTimeFormat.format(new Date(item.getPayTime() * 1000L)));
                // The fee is shown as returned, between a currency sign and a unit suffix, with no
                // rounding or formatting.
                priceView.setText("￥" + String.valueOf(item.getTotal_fee()) + "元");

                String payTpe = "";
                if (item.getPayType().equals(PAY_IAP)) {
                    payTpe = "苹果支付";
                } else if (item.getPayType().equals(PAY_WEIXIN)) {
                    payTpe = "微信支付";
                } else if (item.getPayType().equals(PAY_ALIPAY)) {
                    payTpe = "支付宝支付";
                }
                payTypeView.setText(payTpe);
            } else {//商品
                vipLayout.setVisibility(View.GONE);
                productLayout.setVisibility(View.VISIBLE);

                // Loads the commodity image into the row icon through Glide, tied to this
                // adapter's context.
                com.bumptech.glide.Glide.with(context).load(item.getCommodityUrl()).into(productIcon);
                productNameView.setText(item.getCommodity());
                productDetailsView.setText(item.getContent());
                productTotalFeeView.setText("￥" + String.valueOf(item.getTotal_fee()) + "元");
                productPayCountView.setText(String.valueOf(item.getCommodityNumber()));
                String date = DateUtils.dateTimeFormat.format(new Date(item.getPayTime() * 1000L));
                productBoughtTimeView.setText("购买时间：" + date);

                String payTpe = "";
                if (item.getPayType().equals(PAY_IAP)) {
                    payTpe = "苹果支付";
                } else if (item.getPayType().equals(PAY_WEIXIN)) {
                    payTpe = "微信支付";
                } else if (item.getPayType().equals(PAY_ALIPAY)) {
                    payTpe = "支付宝支付";
                }
                productPayTypeView.setText(payTpe);
            }
        }
    }
}
