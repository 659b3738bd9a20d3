/*
 * Supports a fragment: it shows guide popups through the host activity, closes them from their
 * buttons, clears a cache to refresh VIP status, and looks up the VIP entry for a subject. onClick
 * reads the popup and its guide name from tags on the clicked view, dismisses the popup, then
 * calls dismissGuide with a permanent or temporary flag.
 */
package com.valteza.student.presenter;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.valteza.student.R;
import com.valteza.student.api.CacheModel;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.entity.VipSubjectEntity;
import com.valteza.student.view.FragmentView;

public class VipSubjectPresenter extends BasePresenter implements View.OnClickListener {
    private FragmentView view;
    private BaseFragmentActivity activity;
    private CacheModel model;

    public VipSubjectPresenter(FragmentView view) {
        this.view = view;
        activity = view.getActivity();
        model = new CacheModel();
    }

    @Override
    public void onResult(Object... result) {

    }

    //隐藏弹窗
    private void dismissPopup(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    //刷新vip状态
    public void refreshVip(Context context) {
        model.clearCache(context);
    }

    //显示弹窗
    public PopupWindow showPopup(int imageResId, String tagName) {
        return view.getActivity().showPopupWindow(imageResId, tagName, view.getRootView(), this);
    }

    @Override
    public void onClick(View v) {
        // Both values are read from the clicked button's tags. dismissPopup skips a null popup,
        // but a missing name is still passed to dismissGuide.
        PopupWindow popupWindow = (PopupWindow) v.getTag(R.id.tag_popup_window);
        String tagName = (String) v.getTag(R.id.tag_tagname);
        switch (v.getId()) {
            case R.id.close_forever_btn://不再提醒
                dismissPopup(popupWindow);
                dismissGuide(tagName, true);
                break;
            case R.id.close_temp_btn://暂时关闭
                dismissPopup(popupWindow);
                dismissGuide(tagName, false);
                break;
        }
    }


    //获取vip
    @Override
    public VipSubjectEntity getVipSubject(int subjectId) {
        // The first entry whose subject ID matches is returned. With no student, no profile or no
        // match, a new empty VipSubjectEntity comes back, so callers never receive null.
        if (activity.app.getStudent() != null && activity.app.getStudent().getProFile() != null) {
            for (VipSubjectEntity subject : activity.app.getStudent().getProFile().getTerm_of_validity()) {
                if (subject.getSubjectID() == subjectId) {
                    return subject;
                }
            }
        }
        return new VipSubjectEntity();
    }
}
