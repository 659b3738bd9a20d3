/*
 * Shows a non-cancelable help dialog: a ViewPager of image pages, a row of indicator dots and a
 * tip line that changes with the page. newInstance stores the start page, open type and page count
 * in the arguments, and onActivityCreated reads them back to build the dots, the pager adapter and
 * the page listener. That setup relies on the view that onCreateView inflated. onResume then sizes
 * the dialog window relative to the screen.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CaptureHelpFragment extends DialogFragment {

    /**
     * Argument keys written by newInstance and read back in onActivityCreated; both sides must use
     * the same constants.
     */
    private static final String ARG_POSITION = "position";
    private static final String ARG_TOTAL_PAGE_COUNT = "totalPageCount";
    private static final String ARG_OPENTYPE = "oepnType";

    /**
     * Stays 1 unless the arguments say otherwise. It sets the pager's page count and the dots: 3
     * shows three dots, any other value shows one and hides the rest.
     */
    private int totalPageCount = 1;//默认一页

    /**
     * Index of the dot now highlighted; onPageSelected resets this dot before it lights the new
     * one.
     */
    private int oldPosition = 0; //记录上一次点的位置
    private ArrayList<View> dots; //存放图片的点
    private int currentItem; //当前页面
    private String openType;
    private TextView mTipsView;
    /**
     * Page 0 shows the first message in white; every other page shows the second message in the
     * tip color.
     */
    private void changeTipsView(int positon) {
        if (positon == 0) {
            mTipsView.setText(getString(R.string.help_message_one));
            mTipsView.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            mTipsView.setText(getString(R.string.help_message_two));
            mTipsView.setTextColor(getResources().getColor(R.color.color_tips));
        }
    }

    /**
     * First page to display, taken from the arguments and reset to 0 when it is not below
     * totalPageCount.
     */
    private int mInitPosition = 0;

    /**
     * The values go into the argument Bundle rather than fields, so the fragment framework can
     * supply them again when it re-creates the fragment.
     */
    public static CaptureHelpFragment newInstance(int position, String openType, int totalPageCount) {
        CaptureHelpFragment fragment = new CaptureHelpFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_OPENTYPE, openType);
        args.putInt(ARG_TOTAL_PAGE_COUNT, totalPageCount);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.625 is 26.25,
     * plus 0.5 gives 26.75, so 26. It needs an attached activity.
     */
    public int dp2px(int dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getActivity().getResources().getDisplayMetrics()) + 0.5);
    }

    /**
     * Reads the default display's metrics and returns the width in pixels; the Point only bundles
     * width and height.
     */
    public int getScreenX() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int heightPixels = outMetrics.heightPixels;
        int widthPixels = outMetrics.widthPixels;
        Point point = new Point(widthPixels, heightPixels);
        return point.x;
    }
    /**
     * Same lookup as getScreenX, but it returns the height in pixels.
     */
    public int getScreenY() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int heightPixels = outMetrics.heightPixels;
        int widthPixels = outMetrics.widthPixels;
        Point point = new Point(widthPixels, heightPixels);
        return point.y;
    }

    /**
     * Runs after onCreateView, so getView() already holds the inflated layout that every
     * findViewById below depends on.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mInitPosition = args.getInt(ARG_POSITION);
            openType = args.getString(ARG_OPENTYPE, "");
            totalPageCount = args.getInt(ARG_TOTAL_PAGE_COUNT, 1);
        }

        // Example: start position 3 with totalPageCount 3 is reset to 0, keeping the start index
        // within the adapter's pages.
        if (mInitPosition >= totalPageCount) {
            mInitPosition = 0;
        }
        mTipsView = (TextView) getView().findViewById(R.id.tv_tips);
        //初始化小圆点
        dots = new ArrayList<View>();
        if (totalPageCount == 3) {
            dots.add(getView().findViewById(R.id.dot_1));
            dots.add(getView().findViewById(R.id.dot_2));
            dots.add(getView().findViewById(R.id.dot_3));
        } else {
            dots.add(getView().findViewById(R.id.dot_1));
            getView().findViewById(R.id.dot_2).setVisibility(View.GONE);
            getView().findViewById(R.id.dot_3).setVisibility(View.GONE);
        }
        // Lights the dot for the start page before the pager is wired up.
        dots.get(mInitPosition).setBackgroundResource(R.drawable.dot_focused);

        ViewPager pager = (ViewPager) getView().findViewById(R.id.pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return totalPageCount;
            }
            @Override
            public Fragment getItem(int position) {
                if (!TextUtils.isEmpty(openType)) {
                    switch (openType) {
                        case "wrongbook":
                            if (position == 0) {
                                return IntroPageFragment.newInstance(R.drawable.help_image_one);
                            } else if (position == 1) {
                                return IntroPageFragment.newInstance(R.drawable.help_image_two);
                            } else if (position == 2) {
                                return IntroPageFragment.newInstance(R.drawable.help_image_three);
                            }
                            break;
                        case "homework":
                            if (position == 0) {
                                return IntroPageFragment.newInstance(R.drawable.help_image_one);
                            }
                            break;
                        default:
                            if (position == 0) {
                                return IntroPageFragment.newInstance(R.drawable.help_image_one);
                            }
                            break;
                    }
                } else {
                    if (position == 0) {
                        return IntroPageFragment.newInstance(R.drawable.help_image_one);
                    }
                }
                return null;
            }
        });
        // On each page change it moves the highlight from the old dot to the new one, records the
        // position and updates the tip text.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             * 当新的页面被选中时调用
             */
            @Override
            public void onPageSelected(int position) {
                //把当前点取消
                dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
                //把要显示的点改亮
                dots.get(position).setBackgroundResource(R.drawable.dot_focused);
                //记录当前位置
                oldPosition = position;
                currentItem = position;
                changeTipsView(position);
            }
            /**
             * page滚动了多少,回调的方法，会调动好几次
             * position：当前页面，及你点击滑动的页面
             * positionOffset:当前页面偏移的百分比
             * positionOffsetPixels:当前页面偏移的像素位置
             */
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
            /**
             * 当页面的滑动状态改变的时候，调用
             * arg0 ==1的时辰默示正在滑动，
             * arg0==2的时辰默示滑动完毕了，
             * arg0==0的时辰默示什么都没做。
             */
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        //设置当前显示的item
        pager.setCurrentItem(mInitPosition);

        // With setCancelable(false), this close button is the dialog's own way to dismiss itself.
        getView().findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and touches outside the dialog will not dismiss it.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title bar is removed here, before the dialog is given its content view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent, so the root layout's size is not applied; onResume sets the
        // window size instead.
        return inflater.inflate(R.layout.fragment_capture_help, null);
    }
    // 引导页面fragment
    public static class IntroPageFragment extends Fragment {
        private static final String TAG = IntroPageFragment.class.getSimpleName();
        private static final String ARG_IMAGE = "arg_image";

        public static IntroPageFragment newInstance(int page) {
            IntroPageFragment fragment = new IntroPageFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_IMAGE, page);
            fragment.setArguments(args);
            return fragment;
        }
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            Bundle args = getArguments();
            // A fragment made without newInstance has no image id and fails at once rather than
            // showing an empty page.
            if (args != null && args.containsKey(ARG_IMAGE)) {
                View view = inflater.inflate(R.layout.fragment_capture_help_item, null);
                ((ImageView) view.findViewById(R.id.image)).setImageResource(args.getInt(ARG_IMAGE));
                return view;
            } else {
                throw new IllegalArgumentException(TAG + " missing bundle arguments");
            }
        }
    }
    /**
     * 重写onResume()来设置对话框的宽高
     */
    @Override
    public void onResume() {
        super.onResume();
        int screenwidth=getScreenX();
        int width=screenwidth*6/7;

        int screenWidth=getScreenY();
        int height=screenWidth*3/4;
        getDialog().getWindow().setLayout(width,height);

    }
}
