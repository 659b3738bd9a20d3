package com.valteza.student.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.ProductEntity;

import java.util.List;

/**
 * The "me" page: the user card with VIP state, the class list and the products on offer.
 */
public interface ProductListView {

    BaseActivity getActivity();

    /**
     * The user name.
     */
    TextView getTitleText();

    /**
     * The unread mark of the helper entry.
     */
    ImageView getImageView1();

    /**
     * The head photo.
     */
    ImageView getImageView2();

    /**
     * The VIP icon.
     */
    ImageView getImageView3();

    /**
     * The VIP deadline.
     */
    TextView getTextView1();

    /**
     * The wrong-book delivery date.
     */
    TextView getTextView2();

    /**
     * The VIP type label.
     */
    TextView getTextView3();

    /**
     * Shown, with view 3, when there is no class.
     */
    View getView1();

    /**
     * The class list, shown when there are classes.
     */
    View getView2();

    /**
     * The class manager entry, shown when there is no class.
     */
    View getView3();

    /**
     * Views 1 to 3 switch on whether the student has a class. Show and hide them as one set so
     * that the two states never overlap.
     */
    ListView getListView();

    /**
     * Takes the products on offer. The class list and the user card are filled through the getters
     * above, not through this call.
     */
    void setProducts(List<ProductEntity> products);

    /**
     * Ends the pull-to-refresh indicator.
     */
    void showEmpty();
}
