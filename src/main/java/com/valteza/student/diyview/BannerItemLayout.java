/*
 * Wraps one inflated banner_item_layout view that fills this LinearLayout in both directions. Taps
 * on that view and on its close button become listener callbacks that carry the MessageEntity this
 * layout holds. Every constructor repeats the same inflate-and-wire steps. Only the ones that take
 * an entity store it, and setEntity can replace it later.
 */
package com.valteza.student.diyview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valteza.student.R;
import com.valteza.student.entity.MessageEntity;

public class BannerItemLayout extends LinearLayout implements View.OnClickListener {

    private MessageEntity entity;

    private BannerItemListener listener;

    /**
     * Leaves entity null, so callbacks pass null until setEntity is called.
     */
    public BannerItemLayout(Context context) {
        super(context);

        // Inflating with a null parent drops the layout file's own root layout params, which is
        // why addView below supplies MATCH_PARENT params itself.
        View view=LayoutInflater.from(context).inflate(R.layout.banner_item_layout,null);
        // The root view's clicks act only if its id is banner_item; with any other id, onClick
        // matches no case and ignores them.
        view.setOnClickListener(this);
        view.findViewById(R.id.close_btn).setOnClickListener(this);
        this.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public BannerItemLayout(Context context, MessageEntity entity) {
        super(context);
        this.entity = entity;
        View view=LayoutInflater.from(context).inflate(R.layout.banner_item_layout,null);
        view.setOnClickListener(this);
        view.findViewById(R.id.close_btn).setOnClickListener(this);
        this.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public BannerItemLayout(Context context, @Nullable AttributeSet attrs, MessageEntity entity) {
        super(context, attrs);
        this.entity = entity;
        View view=LayoutInflater.from(context).inflate(R.layout.banner_item_layout,null);
        view.setOnClickListener(this);
        view.findViewById(R.id.close_btn).setOnClickListener(this);
        this.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public BannerItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, MessageEntity entity) {
        super(context, attrs, defStyleAttr);
        this.entity = entity;
        View view=LayoutInflater.from(context).inflate(R.layout.banner_item_layout,null);
        view.setOnClickListener(this);
        view.findViewById(R.id.close_btn).setOnClickListener(this);
        this.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
    }


    /**
     * Callback pair raised by onClick, each receiving the tapped view and the entity stored at the
     * moment of the tap.
     */
    public interface BannerItemListener{

        void onItemClick(View view,MessageEntity entity);
        void onCloseClick(View view,MessageEntity entity);
    }

    public MessageEntity getEntity() {
        return entity;
    }

    @Override
    public void onClick(View view) {
        // Routes by the clicked view's id: the root gives onItemClick and the close button gives
        // onCloseClick. With no listener set, taps are silently dropped.
        switch (view.getId()){
            case R.id.banner_item:
                if(listener!=null){
                    listener.onItemClick(view,entity);
                }
                break;
            case R.id.close_btn:
                if(listener!=null){
                    listener.onCloseClick(view,entity);
                }
                break;
        }
    }

    public void setEntity(MessageEntity entity) {
        this.entity = entity;
    }

    public void setOnBannerClickListener(BannerItemListener listener){
        this.listener=listener;
    }
}
