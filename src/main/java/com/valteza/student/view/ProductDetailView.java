package com.valteza.student.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.ProductEntity;

/**
 * The pay result page: the product bought, the trade it was paid with and the widgets the
 * presenter fills for success or failure.
 */
public interface ProductDetailView {

    BaseActivity getContext();

    ProductEntity getProduct();

    /**
     * The count of the product bought, read together with getProduct.
     */
    int getCount();

    /**
     * The out trade number.
     */
    String getCode();

    /**
     * The pay type.
     */
    String getName();

    /**
     * The trade type, which is also the pay state.
     */
    int getIndex();

    /**
     * The numbered getters say nothing of what each widget shows. The presenter that fills this
     * page for success or failure decides that, so read it there before moving any widget.
     */
    ImageView getImageView();

    LinearLayout getLayout1();

    LinearLayout getLayout2();

    View getView1();

    View getView2();

    View getView3();

    View getView4();

    TextView getTextView1();

    TextView getTextView2();

    TextView getTextView3();

    TextView getTextView4();

    TextView getTextView5();

    TextView getTextView6();

    TextView getTextView7();

    TextView getTextView8();

    TextView getTextView9();

    TextView getTextView10();

    TextView getTextView11();

    TextView getTextView12();

    TextView getTextView13();

    TextView getTextView14();

    TextView getTextView15();

    TextView getTextView16();

    TextView getTextView17();

    TextView getTextView18();
}
