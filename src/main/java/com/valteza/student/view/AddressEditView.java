package com.valteza.student.view;

import android.view.View;

import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.AddressEntity;
import com.valteza.student.entity.ProductEntity;

/**
 * The product checkout page: the product, count, pay type and delivery address being ordered.
 */
public interface AddressEditView {

    BaseActivity getBaseActivity();

    ProductEntity getProduct();

    /**
     * The pay type read with this count is 1-based (1 or 2), unlike the 0-based indexes elsewhere.
     */
    int getCount();

    /**
     * The chosen pay type (1 or 2).
     */
    int getSelectedIndex();

    AddressEntity getAddress();

    void setAddress(AddressEntity addressEntity);

    /**
     * The view the pay popups are anchored to.
     */
    View getView();
}
