/*
 * Drives a one-screen guide overlay whose picture sequence depends on the key string the
 * ImageTextView returns from getTextValue. showGuideImage sets the first picture for that key.
 * Each background tap (the guide_page_img id in onClick) advances currentStep and swaps the
 * picture, and the last step reveals the content view holding the prompt buttons. The two close
 * buttons pass the key to dismissGuide with a permanent or temporary flag, then finish the host
 * activity with a fade transition.
 */
package com.valteza.student.presenter;

import android.view.View;

import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.view.ImageTextView;

public class GuideOverlayPresenter extends BasePresenter {
    private ImageTextView view;
    private BaseActivity activity;
    /**
     * Shared by every key and starting at 1, so the first background tap always moves from the
     * picture set in showGuideImage to the second one.
     */
    private int currentStep = 1;

    public GuideOverlayPresenter(ImageTextView view) {
        this.view = view;
        activity = view.getContext();
    }

    @Override
    public void onResult(Object... result) {

    }

    //根据类型显示不同引导图
    public void showGuideImage() {
        // Keys are compared with fixed strings. An unknown key sets no picture and leaves the
        // content view as it was.
        if (view.getTextValue().equals("check_guide_key")) { //校验通知展开引导页
            view.getImageView().setImageResource(R.drawable.guide_check_page_1);
        } else if (view.getTextValue().equals("wrong_guide_key")) {   //错题引导页
            view.getImageView().setImageResource(R.drawable.wrong_guide_1);
        } else if (view.getTextValue().equals("my_class_guide_key")) {   //班级引导页(显示提示按钮)
            // This key and count_k_guide_key show their prompt buttons at once, because onClick
            // has no further step for them and their single picture is the whole guide.
            view.getImageView().setImageResource(R.drawable.my_class_guide_9);
            view.getContentView().setVisibility(View.VISIBLE);  //显示提示按钮
        } else if (view.getTextValue().equals("doing_guide_key")) {   //作业引导页
            view.getImageView().setImageResource(R.drawable.doing_guide_4);
        } else if (view.getTextValue().equals("me_guide_key")) {   //个人中心引导
            view.getImageView().setImageResource(R.drawable.me_guide_1);
        } else if (view.getTextValue().equals("count_guide_key")) {   //打开分享引导
            view.getImageView().setImageResource(R.drawable.count_guide_1);
        } else if (view.getTextValue().equals("count_k_guide_key")) { //显示微课级数引导
            view.getImageView().setImageResource(R.drawable.count_k_guide);
            view.getContentView().setVisibility(View.VISIBLE);  //显示提示按钮
        } else if (view.getTextValue().equals("show_onekey_homeowrk_list_key")) { //显示一键作业引导
            view.getImageView().setImageResource(R.drawable.show_homeowrk_list1);

        }

    }

    //遮罩被点击事件回调
    public void onClick(View view) {
        // The parameter shadows the field, so the overlay view is reached through this.view below.
        switch (view.getId()) {
            case R.id.guide_page_img://背景被点击
                if (this.view.getTextValue().equals("check_guide_key")) { //校验通知引导页
                    if (currentStep == 1) {
                        currentStep = 2;
                        this.view.getImageView().setImageResource(R.drawable.guide_check_page_2);
                        this.view.getContentView().setVisibility(View.VISIBLE);  //显示提示按钮
                    }
                } else if (this.view.getTextValue().equals("doing_guide_key")) {   //作业引导页
                    // The homework guide takes three taps: step 1 to 2, step 2 to 3, then at step
                    // 3 it shows doing_guide_1 with the prompt buttons. currentStep stays at 3, so
                    // any later tap only reapplies that last picture.
                    if (currentStep == 1) {
                        currentStep = 2;
                        this.view.getImageView().setImageResource(R.drawable.doing_guide_2);
                    } else if (currentStep == 2) {
                        currentStep = 3;
                        this.view.getImageView().setImageResource(R.drawable.doing_guide_3);
                    } else if (currentStep == 3) {
                        this.view.getImageView().setImageResource(R.drawable.doing_guide_1);
                        this.view.getContentView().setVisibility(View.VISIBLE);  //显示提示按钮
                    }

                } else if (this.view.getTextValue().equals("wrong_guide_key")) {   //错题引导页
                    // A two-picture guide advances only from step 1. At step 2 further background
                    // taps change nothing, and only the close buttons end it.
                    if (currentStep == 1) {
                        currentStep = 2;
                        this.view.getImageView().setImageResource(R.drawable.wrong_guide_2);
                        this.view.getContentView().setVisibility(View.VISIBLE);  //显示提示按钮
                    }
                } else if (this.view.getTextValue().equals("me_guide_key")) {   //个人中心引导
                    if (currentStep == 1) {
                        currentStep = 2;
                        this.view.getImageView().setImageResource(R.drawable.me_guide_2);
                        this.view.getContentView().setVisibility(View.VISIBLE);  //显示提示按钮
                    }
                } else if (this.view.getTextValue().equals("count_guide_key")) {   //打开分享
                    if (currentStep == 1) {
                        currentStep = 2;
                        this.view.getImageView().setImageResource(R.drawable.count_guide_2);
                        this.view.getContentView().setVisibility(View.VISIBLE);  //显示提示按钮
                    }
                } else if (this.view.getTextValue().equals("show_onekey_homeowrk_list_key")) {   //一键作业列表
                    if (currentStep == 1) {
                        currentStep = 2;
                        this.view.getImageView().setImageResource(R.drawable.show_homeowrk_list2);
                        this.view.getContentView().setVisibility(View.VISIBLE);  //显示提示按钮
                    }
                }
                break;
            case R.id.close_forever_btn: //不再显示
                // true marks the key as permanently dismissed; the close_temp_btn branch passes
                // false. What is stored is decided inside dismissGuide.
                dismissGuide(this.view.getTextValue(), true);
                activity.finish();
                // Called after finish so the closing overlay fades out instead of using the
                // default exit animation.
                activity.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                break;
            case R.id.close_temp_btn: //稍后显示
                dismissGuide(this.view.getTextValue(), false);
                activity.finish();
                activity.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                break;

        }
    }

}
