/*
 * Drives the student's personal page: it fills the header with the name, gender icon and
 * membership expiry of the student cached on the application object, and lists the student's
 * classes and the product list. Requests go out through StudentApi with this presenter as callback
 * and a numeric request code; onResult moves to the UI thread and routes each body to its handler
 * by that code (1006 profile, 1051 classes, 2017 products, 1038 service phone). A profile reply
 * cascades: handleProfile updates the profile, refreshUi redraws the header and requests the class
 * list, then showVipExpiry sets the membership line. Clicks send an analytics event before opening
 * the matching screen.
 */
package com.valteza.student.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.activity.CommonWebViewActivity;
import com.valteza.student.activity.ExclusiveWrongBookActivity;
import com.valteza.student.activity.FeedbackActivity;
import com.valteza.student.activity.HelperActivity;
import com.valteza.student.activity.NewClassManagerActivity;
import com.valteza.student.activity.SettingActivity;
import com.valteza.student.activity.UserInfoActivity;
import com.valteza.student.activity.VDoctorVersionActivity;
import com.valteza.student.activity.VipCenterActivity;
import com.valteza.student.adapter.ClassListAdapter;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.database.BasicDataDao;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.ProductEntity;
import com.valteza.student.entity.StudentEntity;
import com.valteza.student.entity.StudentProFileEntiry;
import com.valteza.student.entity.VipSubjectEntity;
import com.valteza.student.request.StudentApi;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.util.AppUtils;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.NetworkUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.view.ProductListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的页P层
 */
public class MePresenter2 extends BasePresenter implements AdapterView.OnItemClickListener {

    //请求对象
    private StudentApi api;
    //视图接口
    private ProductListView view;
    //跳转对象
    private BaseActivity activity;
    //班级列表数据
    private List<ClassEntity> classList;
    //班级列表数据Adapter
    private ClassListAdapter adapter;

    //数据库操作接口
    private BasicDataDao dataStore;

    /**
     * The activity is taken from the view once here and used for every later thread switch, dialog
     * and navigation; classList starts empty and is handed to the adapter, and handleClassList
     * later clears and refills this same field and then notifies the adapter.
     */
    public MePresenter2(ProductListView view) {
        this.view = view;
        api = new StudentApi();
        dataStore = new BasicDataDao();
        activity = view.getActivity();
        classList = new ArrayList<ClassEntity>();
        adapter = new ClassListAdapter(classList, dataStore, activity);
    }

    /**
     * 请求班级列表数据
     */
    private void requestClassList() {
        try {
            // Sends an empty JSON body with request code 1051, so the reply comes back through
            // onResult to handleClassList; without a network nothing is sent and the rows keep
            // their last contents.
            if (checkNetwork(activity)) {
                JSONObject object = new JSONObject();
                api.getSchoolClasses(object, this, 1051);
            }
        } catch (Exception e) {
            logException(getClass(), "error_6", e);
        }
    }

    /**
     * 关联班级列表item点击事件
     */
    public void bindListeners() {
        view.getListView().setOnItemClickListener(this);
    }

    /**
     * 绑定Adapter
     */
    public void bindAdapter() {
        // Posted to the UI thread because setting an adapter changes the view hierarchy, which
        // Android only allows from that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.getListView().setAdapter(adapter);
            }
        });
    }

    /**
     * 刷新UI
     */
    public void refreshUi() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Redraws the class rows first; the header and a new class-list request follow
                // only when both the student and its profile exist, so a missing profile leaves
                // the header untouched and fetches nothing.
                adapter.notifyDataSetChanged();
                StudentEntity user = activity.app.getStudent();
                if (user != null) {
                    StudentProFileEntiry profile = user.getProFile();
                    if (profile != null) {
                        showUserInfo(user);
                        requestClassList();
                    }
                }
            }
        });
    }

    /**
     * 显示用户信息
     *
     * @param user
     */
    public void showUserInfo(StudentEntity user) {
        // Expects a non-null profile, which refreshUi checks before calling; a sexID of 2 picks
        // the female icon and any other value, including 0, the male one.
        view.getTitleText().setText(user.getProFile().getUserName());
        view.getImageView2().setImageResource(user.getProFile().getSexID() == 2 ? R.drawable.me_woman_big_ico : R.drawable.me_man_big_ico);
    }


    /**
     * The parameter named view is the clicked widget and shadows the ProductListView field, so the
     * field is reached as this.view here. Every case but the about page sends an analytics event
     * first, and the open* trackers read the student ID through activity.app, so a student must be
     * loaded before these buttons are used.
     */
    public void handleClick(View view) {
        Bundle b;
        switch (view.getId()) {
            case R.id.user_setting_btn://系统设置按钮
                openSettings();
                activity.openActivityOnly(SettingActivity.class);
                break;
            case R.id.user_details_btn:
                // 用户详情
                openUserDetails();
                activity.openActivityOnly(UserInfoActivity.class);
                break;
            case R.id.wrong_question_book_btn: //专属错题本
                openWrongBook();
                activity.openActivityOnly(ExclusiveWrongBookActivity.class);
                break;
            case R.id.me_helper_ll://云医生使用
                openHelper();
                activity.openActivityOnly(HelperActivity.class);
                // Records that the help page has been read and hides this.view's first image view
                // at once, without waiting for a UI refresh.
                SettingsStore.getInstance().setHaveReadHelper(true);
                this.view.getImageView1().setVisibility(View.INVISIBLE);
                break;
            case R.id.me_service_btn: // 联系客服按钮
                openServicePage();
                b = new Bundle();
                // The number comes from AppConfig.savedText, which handleTelephone overwrites on
                // each accepted 1038 reply; it is both shown in the popup and put in the bundle
                // passed back on confirm.
                b.putString("phone", AppConfig.savedText);
                DialogUtils.showRemindAllStudentsPopup(activity, view, "联系客服", AppConfig.savedText, "确定", "取消", b, new DialogUtils.PopupButtonCallback() {
                    @Override
                    public void onCommit(Bundle b) {
                        // Only the confirm button acts; the cancel and other callbacks are left
                        // empty.
                        AppUtils.callPhone(activity);
                    }

                    @Override
                    public void onCancel3() {
                    }

                    @Override
                    public void onOther() {
                    }
                });
                break;
            case R.id.me_feedback_btn: // 反馈
                openFeedbackPage();
                activity.openActivityOnly(FeedbackActivity.class);
                break;
            case R.id.vip_center_btn: // VIP 中心
                openVipCenter();
                activity.openActivityOnly(VipCenterActivity.class);
                break;
            case R.id.me_about_btn: // 关于微博士按钮
                activity.openActivityOnly(VDoctorVersionActivity.class);
                break;

            case R.id.wechat_share_ll:
                AnalyticsEvents.trackMineJiazhangtongClick(activity);
                b = new Bundle();
                b.putSerializable("ShowType", 4);
                // Opens the shared web view with a title string from resources and the invitation
                // link from AppConfig.
                b.putString("TitleTv", activity.getResources().getString(R.string.share_parent_link_url));
                b.putString("showUrl", AppConfig.getInvitationUrl());
                activity.openActivity(CommonWebViewActivity.class, b);
                break;
            case R.id.me_class_manager: //班级管理
                // Sends the class-management event and then opens the same screen that tapping a
                // class row opens.
                openCourseInfo();
                openClassManager();
                break;
        }
    }

    /**
     * 统计助手点击
     */
    public void openHelper() {
        // Like the other open* methods below, this only sends an analytics event tagged with the
        // current student's ID as a string; navigation happens afterwards in handleClick.
        AnalyticsEvents.trackAssistant(view.getActivity(), String.valueOf(view.getActivity().app.getStudent().getStudentID()));
    }

    /**
     * 统计班级管理点击
     */
    public void openCourseInfo() {
        AnalyticsEvents.trackClassManage(view.getActivity(), String.valueOf(view.getActivity().app.getStudent().getStudentID()));
    }

    /**
     * 统计反馈点击
     */
    public void openFeedbackPage() {
        AnalyticsEvents.trackFeedback(view.getActivity(), String.valueOf(view.getActivity().app.getStudent().getStudentID()));
    }

    /**
     * 统计我的页面访问
     */
    public void openStudyReport() {
        // Sends the page-view event for the personal page rather than a click event.
        AnalyticsEvents.trackMinePv(view.getActivity(), String.valueOf(view.getActivity().app.getStudent().getStudentID()));
    }

    /**
     * 统计专属错题本点击
     */
    public void openWrongBook() {
        AnalyticsEvents.trackRealwrongbookEvent(view.getActivity(), String.valueOf(view.getActivity().app.getStudent().getStudentID()));
    }

    /**
     * 客服电话点击
     */
    public void openServicePage() {
        AnalyticsEvents.trackTelephone(view.getActivity(), String.valueOf(view.getActivity().app.getStudent().getStudentID()));
    }

    /**
     * 设置
     */
    public void openSettings() {
        AnalyticsEvents.trackSetting(view.getActivity(), String.valueOf(view.getActivity().app.getStudent().getStudentID()));
    }

    /**
     * 用户详情
     */
    public void openUserDetails() {
        AnalyticsEvents.trackUserInformation(view.getActivity(), String.valueOf(view.getActivity().app.getStudent().getStudentID()));
    }

    /**
     * Vip中心
     */
    public void openVipCenter() {
        AnalyticsEvents.trackVipcenterClick(view.getActivity(), String.valueOf(view.getActivity().app.getStudent().getStudentID()));
    }

    /**
     * 重新加载用户信息
     */
    public void reloadProfile() {
        try {
            // With a network, the profile (1006) and the product list (2017) are both requested in
            // this one call; without one the view shows its empty state and nothing is sent.
            if (checkNetwork(activity)) {
                //去请求用户信息
                JSONObject object = new JSONObject();
                api.getProfile(object, this, 1006);
                requestProductList();
            } else {
                view.showEmpty();
            }
        } catch (Exception e) {
            logException(getClass(), "error_5", e);
        }
    }

    /**
     * 班级管理
     */
    private void openClassManager() {
        activity.openActivityOnly(NewClassManagerActivity.class);
    }

    /**
     * 处理班级列表数据
     *
     * @param body
     * @param requestCode
     */
    private void handleClassList(String body, int requestCode) {
        try {
            // The empty state and a cleared classList come first, so a rejected header or a parse
            // error leaves no stale classes in the list.
            view.showEmpty();
            classList.clear();
            JSONObject root = new JSONObject(body);
            if (checkResponseHeader(root, activity, requestCode)) {
                // A missing ApplicantList makes optJSONArray return null and the toString call
                // throw, ending in the catch below; entries from this array get the applicant flag
                // set true and those from classList set false.
                List<ClassEntity> applicants = JSON.parseArray(root.optJSONArray("ApplicantList").toString(), ClassEntity.class);
                if (applicants != null && applicants.size() > 0) {
                    for (int index = 0; index < applicants.size(); index++) {
                        applicants.get(index).setApplicant(true);
                    }
                    classList.addAll(applicants);
                }
                List<ClassEntity> classes = JSON.parseArray(root.optJSONArray("classList").toString(), ClassEntity.class);
                if (classes != null && classes.size() > 0) {
                    for (int index = 0; index < classes.size(); index++) {
                        classes.get(index).setApplicant(false);
                    }
                    classList.addAll(classes);
                }
                // The final order comes from ClassEntity's own compareTo, not from the append
                // order. Example: one applicant plus two classes gives three rows and shows view
                // two; none of either hides view two and shows views one and three.
                if (classList.size() > 0) {
                    view.getView2().setVisibility(View.VISIBLE);
                    view.getView3().setVisibility(View.GONE);
                    view.getView1().setVisibility(View.GONE);
                    Collections.sort(classList);
                    adapter.notifyDataSetChanged();
                } else {
                    view.getView2().setVisibility(View.GONE);
                    view.getView3().setVisibility(View.VISIBLE);
                    view.getView1().setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }
    }

    @Override
    public void onResult(Object... obj) {
        // obj[0] must be the Integer request code and obj[1] the String body; the handlers then
        // run on the UI thread because they change views, and codes other than the four below are
        // ignored.
        final int requestCode = (Integer) obj[0];  //请求ID
        final String body = (String) obj[1];  //请求结果
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (requestCode) {
                    case 1006: //用户信息
                        handleProfile(body, requestCode);
                        break;
                    case 1051: //班级列表
                        handleClassList(body, requestCode);
                        break;
                    case 2017://产品列表
                        handleProductList(body, requestCode);
                        break;
                    case 1038://客服电话
                        handleTelephone(body, requestCode);
                        break;
                }
            }
        });
    }

    /**
     * 请求产品列表
     */
    public void requestProductList() {
        try {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                JSONObject root = new JSONObject();
                api.getProductList(root, MePresenter2.this, 2017);
            }
        } catch (Exception ex) {
            logException(getClass(), "error_4", ex);
        }
    }

    /**
     * 请求客服电话
     */
    public void requestTelephone() {
        try {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                JSONObject root = new JSONObject();
                api.getCustomerTelephone(root, MePresenter2.this, 1038);
            }
        } catch (Exception ex) {
            logException(getClass(), "error_4", ex);
        }
    }

    /**
     * 处理客服电话数据
     *
     * @param body
     * @param requestCode
     */
    public void handleTelephone(String body, int requestCode) {
        try {
            JSONObject root = new JSONObject(body);
            if (checkResponseHeader(root, activity, requestCode)) {
                // Stores the number globally, where the customer-service case in handleClick reads
                // it; a reply without the field stores the empty string that optString returns.
                AppConfig.savedText = root.optString("telephone");
            }

        } catch (Exception ex) {
            logException(getClass(), "error_3", ex);
        }
    }

    /**
     * 处理产品列表数据
     *
     * @param body
     * @param requestCode
     */
    public void handleProductList(String body, int requestCode) {
        try {
            // showEmpty runs before parsing, so on a rejected header or a parse error the view
            // stays in its empty state and setProducts is not called.
            view.showEmpty();
            JSONObject root = new JSONObject(body);
            if (checkResponseHeader(root, activity, requestCode)) {
                //获取产品列表
                List<ProductEntity> wares = JSON.parseArray(root.optJSONArray("productList").toString(), ProductEntity.class);
                view.setProducts(wares);
            }

        } catch (Exception ex) {
            logException(getClass(), "error_1", ex);
        }
    }

    /**
     * 处理用户信息
     *
     * @param body
     * @param requestCode
     */
    public void handleProfile(String body, int requestCode) {
        try {
            JSONObject object = new JSONObject(body);
            if (checkResponseHeader(object, activity, requestCode)) {
                // Parses the whole body, not a nested object, as the profile; updateProfile is
                // called before the two redraw steps, which read the profile back through
                // activity.app.getStudent(). As onResult already runs this on the UI thread,
                // refreshUi's runOnUiThread executes at once, so the class-list request goes out
                // before showVipExpiry runs.
                StudentProFileEntiry profile = JSON.parseObject(body, StudentProFileEntiry.class);
                updateProfile(profile);
                refreshUi();
                showVipExpiry();
            }
        } catch (Exception e) {
            logException(getClass(), "error_2", e);
        }
    }

    /**
     * 显示会员有效期
     */
    public void showVipExpiry() {
        if(activity.app.getStudent()==null) return;
        StudentProFileEntiry proFile = activity.app.getStudent().getProFile();
        if(proFile==null) return;
        // The wrong-book delivery text is only overwritten when non-empty, so an empty value keeps
        // the previous text.
        if (!TextUtils.isEmpty(proFile.getWrongbookDelivery())) {
            view.getTextView2().setText(proFile.getWrongbookDelivery());
        }
        List<VipSubjectEntity> entities = proFile.getTerm_of_validity();
        if (entities == null) {
            return;
        }
        // Entries are copied into a new list before sorting, so the profile's own list keeps its
        // order; the first sorted entry with a non-zero deadline is shown, and entries with
        // deadline 0 are skipped.
        List<VipSubjectEntity> dataList = new ArrayList<>();
        for (VipSubjectEntity item : entities) {
            dataList.add(new VipSubjectEntity(item));
        }
        Collections.sort(dataList);
        VipSubjectEntity entity = null;
        for (VipSubjectEntity item : dataList) {
            if (item.getDeadline() != 0) {
                entity = item;
                break;
            }
        }
        if (entity != null) {
            // Deadline and server time are in seconds and are scaled to milliseconds. Example:
            // with the server at day 0, a deadline 29 days later is within 30 times dayMillis and
            // turns red, one 31 days later stays grey, and a deadline already past gives a
            // negative gap and is red too.
            long deadline = entity.getDeadline() * 1000L;
            long serviceTime = activity.app.getServerTime() * 1000L;
            view.getTextView1().setText(DateUtils.dotDateFormat.format(new Date(deadline)) + "到期");
            if (deadline - serviceTime <= DateUtils.dayMillis * 30L) { // 30天内截止
                view.getTextView1().setTextColor(activity.getResources().getColor(R.color.color_ff0000));
            } else {
                view.getTextView1().setTextColor(activity.getResources().getColor(R.color.color_999999));
            }
            // 显示 VIP 标签
            view.getTextView3().setVisibility(View.VISIBLE);
            // The badge view was just made visible, and showVipBadge hides it again for any
            // vipType other than 1 or 3.
            view.getImageView3().setImageResource(R.drawable.vip_ico);
            showVipBadge(entity.getVipType());
        } else {
            // 显示非 VIP 标签
            view.getImageView3().setImageResource(R.drawable.not_vip_ico);
            view.getTextView3().setVisibility(View.INVISIBLE);
            view.getTextView1().setText("非会员");
        }
    }

    // 显示 VIP 标签的内容
    private void showVipBadge(int vipType) {
        // Only types 1 and 3 have a label; every other value leaves text empty, which hides the
        // badge.
        String text = "";
        switch (vipType) {
            case 1:
                // 试用 VIP
                text = "试用";
                break;
            case 3:
                // 学校 VIP
                text = "学校";
                break;
        }
        if (!TextUtils.isEmpty(text)) {
            view.getTextView3().setText(text);
            view.getTextView3().setVisibility(View.VISIBLE);
        } else {
            // 不显示 VIP 标签
            view.getTextView3().setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position and id are ignored: every row opens the same class-management screen.
        openClassManager();
    }
}
