/*
 * Base for support-library Fragments that inflates the subclass layout, runs set-up hooks in
 * onViewCreated and tracks whether the page is actually visible to the user. visibleFlag follows
 * onHiddenChanged and onResume. A nested fragment counts as visible only when its own flag and its
 * topmost ancestor's flag are both set. The loaded flag makes resumePage and pausePage run once
 * per visibility change, and by default they report page start and end to MobclickAgent under the
 * class name. Hiding or showing also forwards onPause or onResume to every nested child fragment.
 */
package com.valteza.student.base;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valteza.student.config.AppConfig;
import com.valteza.student.util.AppLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseFragment extends Fragment {

    /**
     * Set on onResume while not hidden or when shown; cleared only when the fragment is hidden.
     */
    private boolean visibleFlag = false;
    /**
     * True while a page start has been reported and its matching end has not.
     */
    private boolean loaded = false;
    /**
     * Last value received by onHiddenChanged; while it is true, onResume leaves visibleFlag
     * unchanged.
     */
    private boolean hidden = false;

    ////////////////////Abstract===========================================

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void bindViews(View view);

    protected abstract void initData();

    public abstract void setListeners();

    ///////////////////Override===========================================

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads the flag written by onSaveInstanceState, which tells a restored fragment apart
            // from a new one.
            boolean recycle = savedInstanceState.getBoolean("isRecycle", false);
            if (recycle) {
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(this.getLayoutId(), container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Showing sets the flag, forwards onResume to children and reports a page start if
        // visible; hiding clears the flag, forwards onPause and reports the page end.
        if (!hidden) {
            visibleFlag = true;
            dispatchResume(this);
            onPageShown();
        } else {
            visibleFlag = false;
            dispatchPause(this);
            onPageHidden();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // visibleFlag is not cleared here, so the following onResume can report the page as shown
        // again.
        onPageHidden();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hidden) {
            visibleFlag = true;
        }
        onPageShown();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isRecycle", true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order: font scale, initData, bindViews with the inflated view, afterViewCreated,
        // initViews, then setListeners.
        applyFontScale();
        initData();
        bindViews(view);
        afterViewCreated();
        initViews();
        setListeners();
    }

//================模板方法//=============================================================================================

    protected void afterViewCreated() {
    }

    public void placeholder(Object ...obj) {

    }

    /////////////////Prvate///////================================================================

    private void onPageHidden() {
        // Ends only a page that was started, so repeated pauses or hides report a single end.
        if (loaded) {
            loaded = false;
            pausePage();
        }
    }

    private void onPageShown() {
        // For example, a child shown while its topmost ancestor is hidden gets loaded = false, and
        // no start is reported.
        if (isVisibleToUser()) {
            loaded = true;
            resumePage();
        } else {
            loaded = false;
        }
    }

    /**
     * Recurses to the topmost fragment and returns only its visibleFlag; every parent along the
     * way must be a BaseFragment, or the cast throws.
     */
    private boolean isFragmentVisible(BaseFragment fragment) {
        if (fragment.getParentFragment() == null) {
            return fragment.visibleFlag;
        }
        return isFragmentVisible((BaseFragment) fragment.getParentFragment());
    }

    /**
     * 固定字体缩放，不随系统字体大小变化
     */
    private void applyFontScale() {
        try {
            // 解决修改系统字体后，程序的UI界面也会随之发生改变的问题
            Resources resources = getResources();
            Configuration configuration = new Configuration();
            configuration.fontScale = 0.9f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }

    }

    //================================================================================================================

    protected boolean isVisibleToUser() {
        // A top-level fragment uses its own flag; a nested one needs both its own flag and its
        // topmost ancestor's flag.
        if (getParentFragment() == null) {
            return visibleFlag;
        }
        return visibleFlag && isFragmentVisible((BaseFragment) getParentFragment());
    }

    /**
     * 获得依附的Activity
     */
    public BaseFragmentActivity getBaseActivity() {
        // The cast requires the host activity to be a BaseFragmentActivity.
        return (BaseFragmentActivity) getActivity();
    }

    /**
     * 将 onPause 递归分发给所有子 Fragment
     */
    @SuppressLint("RestrictedApi")
    public void dispatchPause(Fragment fragment) {
        // Calls each child's onPause directly rather than through its FragmentManager, then
        // recurses into that child's own children.
        List<Fragment> childFragments = fragment.getChildFragmentManager().getFragments();
        if (childFragments != null && childFragments.size() > 0) {
            for (Fragment child : childFragments) {
                child.onPause();
                dispatchPause(child);
            }
        }
    }


    /**
     * 将 onResume 递归分发给所有子 Fragment
     */
    @SuppressLint("RestrictedApi")
    public void dispatchResume(Fragment fragment) {
        List<Fragment> childFragments = fragment.getChildFragmentManager().getFragments();
        if (childFragments != null && childFragments.size() > 0) {
            for (Fragment child : childFragments) {
                child.onResume();
                dispatchResume(child);
            }
        }
    }

    /**
     * The empty index makes onPageEnd report the plain class simple name.
     */
    protected void pausePage() {
        onPageEnd("");
    }

    protected void resumePage() {
        onPageStart("");

    }

    protected <T extends View> T findView(View parent, int viewId) {
        return parent.findViewById(viewId);
    }

    //============================================================================================================//

    /**
     * 自定义页统计
     */
    public void onPageEnd(String fragmentIndex) {
        // For a class named X, the index "2" reports "X:2", while a null or empty index reports
        // "X".
        if (TextUtils.isEmpty(fragmentIndex)) {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        } else {
            MobclickAgent.onPageEnd(getClass().getSimpleName()+":"+fragmentIndex);
        }
    }

    public void onPageStart(String fragmentIndex) {
        if (TextUtils.isEmpty(fragmentIndex)) {
            MobclickAgent.onPageStart(getClass().getSimpleName());
        } else {
            MobclickAgent.onPageStart(getClass().getSimpleName()+":"+fragmentIndex);
        }
    }

    public void logException(Class cls, String error_num, Exception e) {
        // Writes to Logcat only when the user role is not 2, while AppLogger receives the
        // exception in every case.
        if (AppConfig.getUserRole()!=2){
            Log.i("Leo", cls.getSimpleName() + "_" + error_num + ":" + e.toString());
        }
        AppLogger.getInstance().error2(cls, "[Exception]" + e.toString());
    }
}
