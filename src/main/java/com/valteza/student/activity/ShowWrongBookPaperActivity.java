/*
 * Full-screen pager over three fixed wrong-book paper images. It opens at the page passed in as
 * "currentPage", and tapping any page closes it. onViewsReady inflates one item per drawable, and
 * every item's click leads to finish. finish is overridden so that the close plays a custom
 * transition.
 */
package com.valteza.student.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valteza.student.R;
import com.valteza.student.adapter.ViewPagerAdapter;
import com.valteza.student.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ShowWrongBookPaperActivity extends BaseActivity implements View.OnClickListener{

    private ViewPager viewPager;
    /**
     * Three drawables, so valid pages are 0 to 2.
     */
    private int[] pageImages=new int[]{R.drawable.wrong_book_paper1,
            R.drawable.wrong_book_paper2,R.drawable.wrong_book_paper3};
    private ViewPagerAdapter adapter;
    private List<View> pageViews;
    //初始页面
    private int currentPage=0;

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData3() {
        viewPager= (ViewPager) findViewById(R.id.wrong_book_paper);

        // Created here and filled in onViewsReady.
        pageViews=new ArrayList<>();

    }

    @Override
    protected View getSnackbarView() {
        return viewPager;
    }

    @Override
    public void finish() {
        super.finish();
        // Calling this after super.finish sets the exit animation for the closing screen.
        overridePendingTransition(R.anim.show_paper_in_anim,R.anim.show_paper_out_anim);
    }

    @Override
    public void onClick(View view) {
        this.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.show_wrong_paper_layout;
    }

    @Override
    protected void initData2() {
        Bundle bundle=getIntent().getBundleExtra("data");
        // getInt returns 0 when the key is absent, so the pager then opens on the first image.
        currentPage=bundle.getInt("currentPage");
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onViewsReady() {
        LayoutInflater inflater=LayoutInflater.from(this);
        for(int i=0;i<pageImages.length;i++){
            RelativeLayout pageLayout= (RelativeLayout) inflater.
                    inflate(R.layout.show_wrong_pager_item,null);
            ImageView image= (ImageView) pageLayout.findViewById(R.id.paper_img);
            image.setImageResource(pageImages[i]);
            // Every page uses this activity as its listener, and onClick simply finishes.
            pageLayout.setOnClickListener(this);
            pageViews.add(pageLayout);
        }
        adapter=new ViewPagerAdapter(pageViews);
        // All three pages stay attached while swiping.
        viewPager.setOffscreenPageLimit(pageViews.size());
        viewPager.setAdapter(adapter);
        // ViewPager clamps the index, so a value above 2 shows the last image.
        viewPager.setCurrentItem(currentPage);
    }
}
