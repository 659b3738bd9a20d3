/*
 * Runs a four-page swipeable introduction, then routes the user into the app. initListeners builds
 * one GuideItemFragment per page and hands the list to the pager adapter. afterInit attaches the
 * adapter and fills the indicator list in page order, so both must have run before any page
 * selection reaches updateIndicators. Each page change goes through onPageSelected to
 * updateIndicators, which on the last page hides the dot row and shows that page's start button.
 * The start button's click ends in enterApp, which clears a stored version flag, opens the next
 * screen according to the current student and closes this one.
 */
package com.valteza.student.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valteza.student.R;
import com.valteza.student.adapter.FragmentPagerListAdapter;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.fragment.GuideItemFragment;
import com.valteza.student.util.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Sets both how many guide fragments createFragments builds and how many of the four dot views
     * afterInit collects.
     */
    private static final int PAGE_COUNT = 4;
    private ViewPager pager;
    private ImageView indicator1;
    private ImageView indicator2;
    private ImageView indicator3;
    private ImageView indicator4;
    private LinearLayout indicatorLayout;
    private FragmentPagerListAdapter pagerAdapter;
    private List<BaseFragment> fragments;
    private List<ImageView> indicators;

    /**
     * Takes the page index from onPageSelected and treats indicators.size() - 1 as the last page,
     * so with four dots page 3 hides the dot row and shows its start button. Page 1, for example,
     * hides its start button, draws dot 1 with circular_bg_ico and draws dots 0, 2 and 3 with
     * class_unchecked_nodata. The cast holds because createFragments only adds GuideItemFragment.
     */
    private void updateIndicators(int position) {
        int lastPosition = indicators.size() - 1;
        if (position == lastPosition) {
            indicatorLayout.setVisibility(View.GONE);
            ((GuideItemFragment)fragments.get(position)).setStartButtonVisibility(View.VISIBLE);
        } else {
            indicatorLayout.setVisibility(View.VISIBLE);
            ((GuideItemFragment)fragments.get(position)).setStartButtonVisibility(View.GONE);
            for (int i = 0; i < indicators.size(); i++) {
                if (i == position) {
                    indicators.get(i).setImageResource(R.drawable.circular_bg_ico);
                } else {
                    indicators.get(i).setImageResource(R.drawable.class_unchecked_nodata);
                }
            }
        }
    }

    /**
     * 进入应用
     */
    private void enterApp() {
        SettingsStore.getInstance().clearVersionFlag();
        // With no logged-in student the login screen opens with loginMode 0; a student with a
        // profile goes to the main screen, and one without goes to profile setup.
        if (app.getStudent() == null) {
            if(SettingsStore.getInstance().getLastUserId().length() > 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("loginMode", 0);
                openActivityWithBundle(NewLoginAndRegistActivity.class, bundle);
            }else {
                Bundle bundle = new Bundle();
                bundle.putInt("loginMode", 0);
                openActivityWithBundle(NewLoginAndRegistActivity.class, bundle);
            }
        } else {
            if (app.getStudent().isHasProfile()) {
                openActivity(MainActivity.class);
            } else {
                openActivity(UserInitActivity.class);
            }
        }
        // Finishing removes the guide from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    @Override
    protected void initParams() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected View getSnackbarView() {
        return indicator1;
    }

    @Override
    protected void initView() {
        // afterInit and updateIndicators read these views, so they must be found here before
        // either runs.
        pager = (ViewPager) findView(R.id.guide_pager);
        indicator1 = (ImageView) findView(R.id.guide_potion_1);
        indicator2 = (ImageView) findView(R.id.guide_potion_2);
        indicator3 = (ImageView) findView(R.id.guide_potion_3);
        indicator4 = (ImageView) findView(R.id.guide_potion_4);
        indicatorLayout = (LinearLayout) findView(R.id.ll_potion);
    }

    @Override
    public void loadData2() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateIndicators(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.start_use_btn:
                enterApp();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initListeners() {
        // The lists are created here because afterInit later adds to indicators and the adapter is
        // given this fragment list.
        fragments = new ArrayList<BaseFragment>();
        indicators = new ArrayList<ImageView>();
        createFragments();
        pagerAdapter = new FragmentPagerListAdapter(
                getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
    }

    @Override
    protected void initWidgets() {
        pager.addOnPageChangeListener(this);
    }

    private void createFragments() {
        for (int i = 0; i < PAGE_COUNT; i++) {
            GuideItemFragment item = new GuideItemFragment();
            item.setGuideIndex(i);
            fragments.add(item);
        }
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        pager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps all guide pages retained by the pager instead of
        // being destroyed as the user swipes.
        pager.setOffscreenPageLimit(fragments.size());
        // Adds the dot views in page order so indicators.get(i) matches page i, which is the order
        // updateIndicators relies on.
        for(int i = 0; i < PAGE_COUNT; i++){
            if(i == 0){
                indicators.add(indicator1);
            }else if(i == 1){
                indicators.add(indicator2);
            }else if(i == 2){
                indicators.add(indicator3);
            }else if(i == 3){
                indicators.add(indicator4);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.guide_activity_layout;
    }
}
