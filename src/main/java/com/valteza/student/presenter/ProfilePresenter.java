/*
 * Backs the profile screen: requestProfile fetches the stored profile (code 1006) and onResult
 * saves it on the application's student and refreshes the view. saveProfile builds a profile from
 * the view's fields and hands it to the view, while updateProfile2 sends a profile (code 1005)
 * whose reply handleUpdateResult acts on. Helpers format dates, check an email, show the date
 * popup and supply stored values with defaults when no profile is saved.
 */
package com.valteza.student.presenter;

import android.app.ActionBar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.api.ProfileManager;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.StudentProFileEntiry;
import com.valteza.student.util.DateUtils;
import com.valteza.student.view.ProfileView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息页面的Presenter
 */
public class ProfilePresenter extends BasePresenter {

    private ProfileView view;
    private ProfileManager model;

    public ProfilePresenter(ProfileView view) {
        super();
        this.view = view;
        model = new ProfileManager();
    }

    //输入有效性验证
    private boolean validateProfile(String birthday, String userPhoto, int sexID,
                                    String userName, String email) {
        // Checks stop at the first failure, each with its own toast; userPhoto and email are not
        // checked, and sexID must be 1 or 2, so 0 fails with the please_select_sx message.
        if (birthday == null || birthday.equals("")) {
            view.getContext().showToast(view.getContext().getString(R.string.please_select_birthday));
            return false;
        }
        if (sexID > 2 || sexID < 1) {
            view.getContext().showToast(view.getContext().getString(R.string.please_select_sx));
            return false;
        }
        if (userName == null || userName.equals("")) {
            view.getContext().showToast(view.getContext().getString(R.string.please_ent_nick));
            return false;
        }
        return true;
    }


    //处理json字符串返回StudentProfileEntiry对象
    private StudentProFileEntiry parseProfile(String jsonStr, int requestType) {
        // Returns null if the header check fails or parsing throws; the whole reply, not a nested
        // object, is mapped onto the entity.
        StudentProFileEntiry profile = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (checkResponseHeader(jsonObject, view.getContext(), requestType)) {
                profile = JSON.parseObject(jsonStr, StudentProFileEntiry.class);
            }
        } catch (Exception e) {
            logException(getClass(), "handle_getProfileHandle_error", e);
        }
        return profile;
    }

    //处理个人信息更新结果
    private void handleUpdateResult(String jsonStr, int requestType) {
        try {
            // Connectivity is checked again when the reply arrives; if offline the reply is
            // dropped and a not_network toast is shown.
            if (checkNetwork(view.getContext())) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (checkResponseHeader(jsonObject, view.getContext(), requestType)) {
                    // On success the view's profile goes to updateProfile, then the screen closes
                    // when getCity is "MeFragment"; otherwise, if the student already has a
                    // profile, MainActivity opens with the registration-success action before
                    // closing, and if neither holds the screen stays open.
                    updateProfile(view.getProfile());
                    if (null != view.getCity() && view.getCity().equals("MeFragment")) {
                        view.getContext().finish();
                    } else if (view.getContext().app.getStudent().isHasProfile()) {
                        view.getContext().openActivityWithAction(MainActivity.class, "com.valteza.student.USER_REGIST_SUCCESS");
                        view.getContext().finish();
                    }
                }
            } else {
                view.getContext().showToast(view.getContext().getString(R.string.not_network));
            }
        } catch (Exception e) {
            logException(getClass(), "handle_updateProfileHandle_error", e);
        }
    }


    /**
     * 邮箱合法性检查
     */
    public boolean isValidEmail(String email) {
        // String.matches needs the whole text to match the AppConfig.pendingText pattern; a null
        // email throws.
        if (!email.matches(AppConfig.pendingText)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 日期显示格式 <10需要在前面加0
     */
    public String formatDay(int day) {
        // Pads single digits to two characters, e.g. 7 gives "07" and 12 gives "12"; formatMonth
        // does the same.
        if (day <= 9) {
            return "0" + day;
        } else {
            return day + "";
        }
    }

    /**
     * 日期显示格式 <10需要在前面加0
     */
    public String formatMonth(int month) {
        if (month <= 9) {
            return "0" + month;
        } else {
            return month + "";
        }
    }

    /**
     * 创建并显示弹出窗口
     *
     * @param view 窗口内容
     * @return 弹出窗口
     */
    public PopupWindow showDatePopup(View view) {
        // The width comes from view.getAge() and is applied twice, in the constructor and through
        // setWidth; the height fills the parent.
        int width = this.view.getAge();
        PopupWindow mapTypePopupWindow = new PopupWindow(view, width, ActionBar.LayoutParams.MATCH_PARENT);
        mapTypePopupWindow.setWidth(this.view.getAge());
        mapTypePopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this.view.getContext(), R.color.color_80000000));
        // Focusable plus outside-touchable lets a touch outside the window dismiss it; the
        // returned window is already shown below the avatar view.
        mapTypePopupWindow.setFocusable(true);
        mapTypePopupWindow.setTouchable(true);
        mapTypePopupWindow.setOutsideTouchable(true);
        mapTypePopupWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
        mapTypePopupWindow.showAsDropDown(this.view.getAvatarView());
        return mapTypePopupWindow;
    }

    //请求个人信息
    public void requestProfile() {
        try {
            // No progress dialog is shown for this request; onResult handles the 1006 reply.
            if (checkNetwork(view.getContext())) {
                model.getStudentProfile(this, 1006);
            }
        } catch (Exception e) {
            logException(getClass(), "request_getProfilePar_error", e);
        }
    }

    //根据用户输入生成个人信息对象并交给页面
    public void saveProfile() {
        // Fields come from the view getters in this pairing: getEmail gives the birthday, getPhone
        // the photo, getGrade the sex ID, getAddress the user name and getSchool the email.
        String birthday = view.getEmail();
        String userPhoto = view.getPhone();
        int sexID = view.getGrade();
        String userName = view.getAddress();
        String email = view.getSchool();
        if (!validateProfile(birthday, userPhoto, sexID,
                userName, email)) {
            return;
        }
        StudentProFileEntiry profile = new StudentProFileEntiry();
        // The birthday text is converted with DateUtils.dateToInt; mobile and user ID are copied
        // from the application's student, not from the form.
        profile.setBirthday(DateUtils.dateToInt(birthday));
        profile.setHeadPhoto(userPhoto);
        profile.setSexID(sexID);
        profile.setUserName(userName);
        profile.setEmail(email);
        profile.setMobile(view.getContext().app.getStudent().getMobile());
        profile.setUserID(view.getContext().app.getStudent().getUserID());
        // Nothing is sent here; the profile is only handed to the view, and sending is done
        // separately by updateProfile2.
        view.setProfile(profile);
    }

    /**
     * 获取已保存的出生日期
     */
    public int getBirthday2() {
        // Each of these getters reads the student's stored profile and falls back when none is
        // saved: 20000101 here, empty strings for email, photo and name, and 1 for sex, which
        // validateProfile accepts.
        if (view.getContext().app.getStudent().getProFile() != null) {
            return view.getContext().app.getStudent().getProFile().getBirthday();
        }
        return 20000101;
    }

    /**
     * 获取已保存的邮箱
     */
    public String getEmail2() {
        if (view.getContext().app.getStudent().getProFile() != null) {
            return view.getContext().app.getStudent().getProFile().getEmail();
        }
        return "";
    }

    /**
     * 获取已保存的头像
     */
    public String getHeadPhoto2() {
        if (view.getContext().app.getStudent().getProFile() != null) {
            return view.getContext().app.getStudent().getProFile().getHeadPhoto();
        }
        return "";
    }

    /**
     * 获取已保存的用户名
     */
    public String getUserName2() {
        if (view.getContext().app.getStudent().getProFile() != null) {
            return view.getContext().app.getStudent().getProFile().getUserName();
        }
        return "";
    }

    /**
     * 获取已保存的性别
     */
    public int getSexID2() {
        if (view.getContext().app.getStudent().getProFile() != null) {
            return view.getContext().app.getStudent().getProFile().getSexID();
        }
        return 1;
    }

    /**
     * 显示并启用提交按钮
     */
    public void showSubmitButton() {
        view.getNameText().setVisibility(View.VISIBLE);
        view.getLayout().setEnabled(true);
    }

    //用户提交完善信息的信息异步请求
    public void updateProfile2(StudentProFileEntiry profile) {
        try {
            // A null profile or a failed network check sends nothing and shows no dialog;
            // otherwise the dialog stays until onResult dismisses it.
            if (checkNetwork(view.getContext()) && profile != null) {
                view.getContext().showProgressDialog();
                model.updateStudentProfile(profile, this, 1005);
            }
        } catch (Exception e) {
            logException(getClass(), "request_updateProfile_error", e);
        }

    }

    //名字为空提醒
    public void showEmptyNameTip() {
        view.getContext().showToast("用户名不能为空");
    }

    @Override
    public void onResult(Object... params) {
        final int requestType = (int) params[0];
        final String jsonStr = (String) params[1];
        JSONObject jsonObject = null;
        try {
            // On a parse failure jsonObject stays null; case 1006 then only ends the refresh, and
            // 1005 fails inside its own catch.
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (requestType) {
            // The header is checked here and again inside parseProfile; a profile that fails to
            // parse leaves the stored one unchanged but still refreshes the view.
            case 1006: {
                if (jsonObject != null && checkResponseHeader(jsonObject, view.getContext(), requestType)) {
                    StudentProFileEntiry profile = parseProfile(jsonStr, requestType);
                    if (profile != null) {
                        view.getContext().app.hasLoadedData = false;
                        view.getContext().app.getStudent().setProFile(profile);
                    }
                    view.getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.refreshProfile();
                            view.getRefreshLayout().setRefreshing(false);
                        }
                    });
                } else {
                    // A refused or unreadable reply still ends the pull-to-refresh.
                    view.getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.getRefreshLayout().setRefreshing(false);
                        }
                    });
                }
            }
            break;
            case 1005: {
                // The update reply is handled on the calling thread, unlike the 1006 view updates
                // posted with runOnUiThread.
                handleUpdateResult(jsonStr, requestType);
            }
            break;
        }
        // Runs for every request code, including 1006, for which requestProfile showed no dialog.
        view.getContext().dismissProgressDialog();
    }
}
