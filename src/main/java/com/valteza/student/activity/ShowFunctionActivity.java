/*
 * Full-screen pager of feature introduction pages, built by GuidePagerPresenter into pageViews and
 * the ViewPager. initListeners sets the full-screen flags and creates the presenter and the empty
 * list. afterInit then passes them to buildGuidePages together with this activity. Tapping the
 * start text or a page item opens MainActivity with a bundle and an action string, then closes
 * this screen.
 */
package com.valteza.student.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.valteza.student.R;
import com.valteza.student.adapter.ViewPagerAdapter;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.presenter.GuidePagerPresenter;

import java.util.ArrayList;
import java.util.List;

public class ShowFunctionActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private List<View> pageViews;
    private GuidePagerPresenter pagerHelper;
    @Override
    protected void initParams() {

    }

    @Override
    protected View getSnackbarView() {
        return viewPager;
    }

    @Override
    protected void initView() {
        viewPager= (ViewPager) findView(R.id.content_view);
    }

    @Override
    protected void initWidgets() {

    }

    @Override
    protected void initListeners() {
        // The full-screen window flag hides the status bar while the guide is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        pagerHelper=new GuidePagerPresenter();
        // Filled by the presenter in afterInit, so it must exist before then.
        pageViews=new ArrayList<>();
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        // This activity is passed in as the View.OnClickListener it implements.
        pagerHelper.buildGuidePages(pageViews,adapter,viewPager,this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.show_function_layout;
    }

    @Override
    public void loadData2() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.goto_use_tv:
            // Both ids lead to the same result.
            case R.id.show_software_item:
                Bundle bundle=new Bundle();
                // "gotoPage" 4 is read by MainActivity.
                bundle.putInt("gotoPage",4);
                openActivityWithBundleAndAction(MainActivity.class, bundle,
                        "com.valteza.student.USER_REGIST_SUCCESS");
                // Finishing keeps the guide out of the back stack.
                this.finish();
                break;

        }

    }
}
