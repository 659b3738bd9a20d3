/*
 * Fills RLoopRecyclerView's looping list with MessageEntity banners, reading from the datas list
 * inherited from LoopAdapter. Each holder sets its two click listeners once, in its constructor,
 * and those listeners read the message stored at bind time. onBindRealViewHolder sets the title
 * and stores the message on every bind, so a recycled holder reports the banner it now shows. Both
 * clicks go to the listener set through setBannerClickListener and are dropped while it is null.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.diyview.BannerItemLayout;
import com.valteza.student.diyview.RLoopRecyclerView;
import com.valteza.student.entity.MessageEntity;

public class BannerAdapter extends RLoopRecyclerView.LoopAdapter<BannerAdapter.BannerHolder> {
    private Context context;
    private BannerItemLayout.BannerItemListener bannerListener;

    public BannerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindRealViewHolder(BannerHolder holder, int position) {
        // The title view is looked up on each bind rather than cached in the holder.
        TextView tv=((TextView)holder.itemView.findViewById(R.id.banner_title));
        tv.setText((datas.get(position)).getTitle());
        // The message has to be stored here, because the listeners created in the constructor read
        // this field when clicked.
        holder.setMessage(datas.get(position));
    }

    @Override
    public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.banner_item_layout, parent, false);
        BannerHolder holder = new BannerHolder(view);
        return holder;
    }

    /**
     * The listeners read this field at click time, so a change here also applies to holders that
     * already exist.
     */
    public void setBannerClickListener(BannerItemLayout.BannerItemListener bannerClickListener) {
        bannerListener = bannerClickListener;
    }

    /**
     * One holder per banner view; its listeners are created once and then follow whatever message
     * is stored in it.
     */
    class BannerHolder extends RecyclerView.ViewHolder {
        private MessageEntity message;
        public BannerHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.banner_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bannerListener != null) {
                        bannerListener.onItemClick(view, message);
                    }
                }
            });

            // The close button reports the same stored message through onCloseClick.
            itemView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bannerListener != null) {
                        bannerListener.onCloseClick(view, message);
                    }
                }
            });
        }

        public void setMessage(MessageEntity message) {
            this.message = message;
        }
    }

}
