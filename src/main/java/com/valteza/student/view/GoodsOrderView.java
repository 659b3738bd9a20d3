/*
 * Declares what a goods-order screen offers: the context, the goods and order item entities, a
 * count, and the image and text widgets for cover, name, description, price, old price, status and
 * icon.
 */
package com.valteza.student.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.GoodsEntity;
import com.valteza.student.entity.OrderItemEntity;

public interface GoodsOrderView {

    BaseActivity getContext();

    GoodsEntity getGoods();

    OrderItemEntity getOrderItem();

    View getRootView();

    ImageView getCoverImage();

    TextView getNameView();

    TextView getDescriptionText();

    TextView getPriceText();

    TextView getOldPriceText();

    TextView getStatusText();

    ImageView getIconImage();

    int getCount();
}
