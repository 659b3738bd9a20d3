/*
 * Binds a list of OrderItemEntity purchase items to rows showing a title built from the service
 * list, a commodity label, a price and a buy button. A row reads as paid when isPay is any nonzero
 * value: it shows the bought label and a grey "has bought" button and hides the price. Unpaid rows
 * show the price and a normal buy button. Buy clicks reach the OnButtonClickListener only for
 * unpaid items. setOrderItems only swaps the list, so refresh must be called afterwards to redraw.
 */
package com.valteza.student.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.entity.OrderItemEntity;
import com.valteza.student.util.AppUtils;

import java.util.List;

/**
 * 错题本列表适配器
 */
public class WrongQuestionPaperAdapter extends BaseAdapter{
    private List<OrderItemEntity> orderItems;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Optional; while it is null, buy button clicks do nothing.
     */
    private OnButtonClickListener listener;

    public WrongQuestionPaperAdapter(Context context,List<OrderItemEntity> orderItems) {
        this.orderItems = orderItems;
        this.context=context;
        inflater = LayoutInflater.from(context);
    }
    public void setOnButtonClickListener(OnButtonClickListener listener){
        this.listener=listener;
    }

    public void setOrderItems(List<OrderItemEntity> orderItems) {
        this.orderItems = orderItems;
    }

    public void refresh(){
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Requires a non-null list, because the size is read from it directly.
        return orderItems.size();
    }

    @Override
    public Object getItem(int i) {
        return orderItems.get(i);
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if(convertView==null){
            convertView=View.inflate(context, R.layout.wrong_question_paper_item,null);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        // getItem returns Object, and bind casts it back to OrderItemEntity.
        holder.bind(getItem(position),position);
        return convertView;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public interface OnButtonClickListener{
        public void onButtonClick(View view, OrderItemEntity item);
    }
    class ViewHolder {
        public TextView titleTv, gradeTv, boughtStateTv, priceTv,buyBtn;

        public ViewHolder(View view) {
            titleTv =  view.findViewById(R.id.trade_title);
            gradeTv = view.findViewById(R.id.grade_tv);
            boughtStateTv =  view.findViewById(R.id.bought_state);
            priceTv =  view.findViewById(R.id.price_tv);
            buyBtn =  view.findViewById(R.id.buy_btn);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void bind(Object data, int position) {
            final OrderItemEntity entity = (OrderItemEntity) data;
            // Wraps the abbreviated service list in 【】 and appends 错题本 to it.
            String title="【" + AppUtils.abbreviateGoods(entity.getServiceList()) + "】错题本";
            titleTv.setText(title);
            gradeTv.setText(entity.getCommodity());
            if (entity.getIsPay() != 0) {
                boughtStateTv.setVisibility(View.VISIBLE);
                buyBtn.setText(R.string.has_bought);
                buyBtn.setBackground(context.getResources().getDrawable(R.drawable.common_btn_yuanjao_hui_bg));
                // INVISIBLE keeps the price's space in the row, whereas the bought label uses GONE
                // and takes no space when hidden.
                priceTv.setVisibility(View.INVISIBLE);
            } else {
                boughtStateTv.setVisibility(View.GONE);
                buyBtn.setText(R.string.buy);
                buyBtn.setBackground(context.getResources().getDrawable(R.drawable.common_button_yuanjiao_bg));
                priceTv.setVisibility(View.VISIBLE);
            }
            // Set in both branches; for example, a total_fee of 9.9 shows as "￥9.9".
            priceTv.setText("￥" + entity.getTotal_fee());
            // A new click listener is set on every bind, so a recycled row's button refers to the
            // current entity, and isPay is checked again at click time.
            buyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null && entity.getIsPay() == 0){
                        listener.onButtonClick(buyBtn,entity);
                    }
                }
            });
        }
    }
}
