/*
 * Runs an editable profile screen: a pull-to-refresh list whose rows are ProfileDataEntity items
 * built from a JSON-copied StudentEntity, plus bottom popups for name, gender, birthday and email.
 * Each confirm button writes the new value into that copy first, refreshes the tapped row, then
 * sends only the changed key with request code 1005. onResult routes 1005 to onUpdateResult and
 * 1006, the profile reload started by pull-down, to onProfileLoaded on the UI thread. A rejected
 * update rebuilds the copy from the application's student; an accepted one sets profileChanged, so
 * handleBack opens MainActivity with an action instead of just finishing. selectedIndex, set by
 * onItemClick, tells every refresh and rollback which row to touch.
 */
package com.valteza.student.presenter;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valteza.student.R;
import com.valteza.student.activity.ChangePwdActivity;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.MyAddressActivity;
import com.valteza.student.adapter.UserInfoAdapter;
import com.valteza.student.request.StudentApi;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.database.BasicDataDao;
import com.valteza.student.entity.ProfileDataEntity;
import com.valteza.student.entity.StudentEntity;
import com.valteza.student.entity.StudentProFileEntiry;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.ScreenUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.view.ListRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One object handles list taps, pull-to-refresh, radio changes, date changes and profile-row
 * clicks for the whole screen.
 */
public class UserInfoPresenter extends BasePresenter implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, RadioGroup.OnCheckedChangeListener,
        ProfileDataEntity.ClickListener, DatePicker.OnDateChangedListener {

    //页面的view
    private ListRefreshView view;
    //网络的实例
    private StudentApi api;
    //上下文
    private BaseActivity activity;

    //profile配置
    private BasicDataDao profileModel;
    /**
     * One entry per row, in the order initProfileItems adds them; selectedIndex indexes into this
     * list.
     */
    private List<ProfileDataEntity> items;

    //个人信息列表的适配器
    private UserInfoAdapter adapter;
    //列表头的高度和列表头
    private int headerHeight;
    private View headerView;

    //头像
    private ImageView headerImage;

    //通用的popWindow
    private PopupWindow popupWindow;

    //姓名修改的view
    private View nameView;
    private EditText nameEdit;

    //性别修改的view
    private View sexView;
    private RadioGroup sexGroup;
    /**
     * Pending gender choice, 1 or 2 as set by onCheckedChanged; compared with the stored value on
     * confirm and reloaded from it on cancel.
     */
    private int sexId;

    //出生日期修改的view
    private View birthdayView;
    private DatePicker birthdayPicker;
    /**
     * Pending birthday with a zero-based month, as DatePicker and java.util.Date use; updated by
     * onDateChanged.
     */
    private int year;
    private int month;
    private int day;

    //邮箱修改的view
    private View emailView;
    private EditText emailEdit;

    //所需修改内容的学生信息
    private StudentEntity student;

    //当前点击的item的下标
    private int selectedIndex = 0;

    //个人信息是否改动
    private boolean profileChanged = false;

    /**
     * Order matters: items and adapter must exist before initProfileItems fills items, and
     * initViews must run first because initProfileItems writes to headerImage.
     */
    public UserInfoPresenter(ListRefreshView view) {
        this.view = view;
        api = new StudentApi();
        activity = view.getContext();
        profileModel = new BasicDataDao();
        items = new ArrayList<>();
        adapter = new UserInfoAdapter(activity, items);
        initViews();
        initProfileItems();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        headerView = View.inflate(activity, R.layout.user_info_header_view, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        // The header takes 16.5% of the screen height, for example 1920 px gives 316 px after the
        // int cast.
        headerHeight = (int) (ScreenUtils.getScreenHeight(activity) * 0.165);
        params.height = headerHeight;
        headerView.setLayoutParams(params);
        headerImage = (ImageView) headerView.findViewById(R.id.header_ico);

        // 姓名修改的view
        nameView = View.inflate(activity, R.layout.edit_me_information_name, null);
        // 性别修改的view
        sexView = View.inflate(activity, R.layout.edit_me_information_sex, null);
        // 出生日期修改的view
        birthdayView = View.inflate(activity, R.layout.edit_me_information_birthday, null);
        // 邮箱修改的view
        emailView = View.inflate(activity, R.layout.change_email_layout, null);
        emailEdit = (EditText) emailView.findViewById(R.id.email_edit);
        // 姓名修改
        nameEdit = (EditText) nameView.findViewById(R.id.me_edit_information);
        // 性别修改
        sexGroup = (RadioGroup) sexView.findViewById(R.id.me_information_rgp);
        // 出生日期修改
        birthdayPicker = (DatePicker) birthdayView.findViewById(R.id.me_edit_birthday);
        // Registering here means every sexGroup.check, including the one in clickGenderView, also
        // updates sexId.
        sexGroup.setOnCheckedChangeListener(this);
    }

    /**
     * 初始化profile的配置
     */
    private void initProfileItems() {
        items.clear();
        // Serialising and re-parsing the application's student yields a separate object, so popup
        // edits change only this copy until the server accepts them.
        student = JSON.parseObject(JSON.toJSONString(activity.app.getStudent()), StudentEntity.class);
        // 姓名个修改项
        items.add(new ProfileDataEntity("name", student, profileModel, this));
        // 性别修改项
        items.add(new ProfileDataEntity("gender", student, profileModel, this));
        // 出生日期修改项
        items.add(new ProfileDataEntity("birthday", student, profileModel, this));

        //是否包含收货地址
        if (SettingsStore.getInstance().isShowTradeList()){
            // The address row is optional, so the positions of the phone, email and password rows
            // shift by one depending on this setting.
            items.add(new ProfileDataEntity("address", student, profileModel, this));
        }
        // 电话修改项
          items.add(new ProfileDataEntity("phone", student, profileModel, this));
        // 邮箱修改项
        items.add(new ProfileDataEntity("email", student, profileModel, this));
        // 修改密码项
        items.add(new ProfileDataEntity("change_pwd", student, profileModel, this));

        setHeaderImage();
        // Rebuilding the items also resets the pending gender to the stored one.
        sexId = student.getProFile().getSexID();
    }


    /**
     * 设置头像
     */
    private void setHeaderImage() {
        headerImage.setImageResource(R.drawable.header_ico);
    }


    /**
     * 隐藏弹出框
     */
    private void dismissPopup() {
        // Does nothing when no popup exists or it is already hidden; the keyboard is hidden before
        // dismissing so it does not stay up after a text popup.
        if (popupWindow != null && popupWindow.isShowing()) {
            hideKeyboard(activity);
            popupWindow.dismiss();
        }
    }


    /**
     * 刷新列表项
     */
    private void refreshCurrentItem() {
        // Rebuilds only the selected row from the edited copy, then redraws the list.
        items.get(selectedIndex).initData(student, profileModel);
        adapter.notifyDataSetChanged();
    }

    /**
     * 格式化出生日期
     */
    private String formatBirthday(int year, int month, int day) {
        // The zero-based month is shifted by one and zero-padded: year 2001, month 2, day 5 gives
        // 20010305, while month 10 gives 11 with no padding.
        return String.valueOf(year) + (month > 8 ? month + 1 : "0" + (month + 1))
                + (day > 9 ? "" + day : "0" + day);
    }

    /**
     * 解析出生日期
     */
    private Date parseBirthday(int birthday) {
        try {
            // Any value without exactly eight digits, such as 0, falls back to 19900101; a parse
            // failure is logged and yields the current date.
            if (String.valueOf(birthday).length() == 8) {
                return DateUtils.dateFormat.parse(DateUtils.intToDate(birthday));
            } else {
                return DateUtils.dateFormat.parse(DateUtils.intToDate(19900101));
            }
        } catch (Exception e) {
            logException(getClass(), "error_3", e);
            return new Date();
        }
    }

    @Override
    public void onResult(Object... obj) {
        final int requestCode = (Integer) obj[0];
        final String result = (String) obj[1];
        // Results are handled on the UI thread, while the progress dialog is dismissed from the
        // calling thread without waiting for that runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (requestCode) {
                    case 1005:
                        onUpdateResult(result, requestCode);
                        break;
                    case 1006:
                        onProfileLoaded(result, requestCode);
                        break;
                }
            }
        });
        activity.dismissProgressDialog();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                handleBack();
                break;
            // /------------------点击关闭按钮------------
            case R.id.close_window:
                dismissPopup();
                break;
            // /------------------姓名修改界面---------------------

            // 点击修改姓名的"取消"
            case R.id.me_name_edit_cancel:
                dismissPopup();
                break;

            // 点击修改姓名的"确定"
            case R.id.me_name_edit_ok:
                String name = nameEdit.getText().toString().trim();
                // An empty trimmed name keeps the popup open with a prompt; an unchanged name only
                // closes it without sending anything.
                if (name.length() > 0) {
                    dismissPopup();
                    if (!name.equals(student.getProFile().getUserName())) {
                        student.getProFile().setUserName(name);
                        refreshCurrentItem();
                        Map<String, Object> map = new LinkedHashMap<>();
                        map.put("userName", name);
                        submitChanges(map);
                    }
                } else {
                    activity.showSnackbar("请输入您的姓名");
                }
                break;
            // /------------------性别修改界面---------------------

            // 点击修改性别的"取消"
            case R.id.me_sex_edit_cancel:
                // Cancel discards a pending radio choice by reloading the stored gender.
                sexId = student.getProFile().getSexID();
                dismissPopup();
                break;

            // 点击修改性别的"确定"
            case R.id.me_sex_edit_ok:
                dismissPopup();
                // Nothing is sent when the radio choice equals the stored gender.
                if (sexId != student.getProFile().getSexID()) {
                    student.getProFile().setSexID(sexId);
                    setHeaderImage();
                    refreshCurrentItem();
                    Map<String, Object> map = new LinkedHashMap<>();
                    map.put("sexID", sexId);
                    submitChanges(map);
                }
                break;
            // /---------------出生日期修改界面---------------------

            // 点击修改出生日期的"取消"
            case R.id.me_birthday_edit_cancel:
                dismissPopup();
                break;

            // 点击修改出生日期的"确定"
            case R.id.me_birthday_edit_ok:
                dismissPopup();
                // The formatted date is compared as text with the stored int, so confirming an
                // untouched picker sends no request.
                String newBirthday = formatBirthday(year, month, day);
                if (!newBirthday.equals(String.valueOf(student.getProFile().getBirthday()))) {
                    student.getProFile().setBirthday(Integer.parseInt(newBirthday));
                    refreshCurrentItem();
                    Map<String, Object> map = new LinkedHashMap<>();
                    map.put("birthday", Integer.parseInt(newBirthday));
                    submitChanges(map);
                }
                break;
            // /----------------修改邮箱界面-------------------------

            case R.id.email_edit_cancel:
                dismissPopup();
                break;

            // 点击修改邮箱的"确定"
            case R.id.email_edit_ok:
                String newEmail = emailEdit.getText().toString().trim();
                // Only a non-empty, changed address is checked against AppConfig.pendingText; a
                // mismatch keeps the popup open with an error, while empty or unchanged input just
                // closes it.
                if (!TextUtils.isEmpty(newEmail)
                        && !newEmail.equals(student.getProFile().getEmail())) {
                    if (newEmail.matches(AppConfig.pendingText)) {
                        dismissPopup();

                        student.getProFile().setEmail(newEmail);
                        refreshCurrentItem();
                        Map<String, Object> map = new LinkedHashMap<>();
                        map.put("email", student.getProFile().getEmail());
                        submitChanges(map);
                    } else {
                        activity.showSnackbar("邮箱地址不合法");
                    }
                } else {
                    dismissPopup();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's checked id; any id other than the two buttons leaves sexId as it was.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.me_information_man:
                sexId = 1;
                break;
            case R.id.me_information_women:
                sexId = 2;
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.chineseShortDateTimeFormat.format(new Date());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                "上次刷新:" + label);
        // refreshRunnable ends the spinner after 3.5 s as a fallback; a loaded profile ends it
        // sooner, 500 ms after the reply.
        requestProfile();
        refreshView.postDelayed(refreshRunnable, 3500);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {

    }

    /**
     * The address and password rows open other screens instead of a popup, and the phone row below
     * has no action.
     */
    @Override
    public void clickAddressView(ProfileDataEntity item) {//点击地址的时候
        view.getContext().openActivityOnly(MyAddressActivity.class);
    }

    /**
     * Each popup handler first closes any open popup, then shows a new bottom popup around a view
     * inflated once in initViews.
     */
    @Override
    public void clickNameView(ProfileDataEntity item) {
        if (item != null) {
            dismissPopup();
            popupWindow = createMatchPopupWindow(activity, nameView, view.getRootView().getWidth());
            nameEdit.setText(item.getContent());
            // The cursor goes to the end of names up to five characters long, otherwise after the
            // fifth; a nine-character name puts it at 5.
            int index = item.getContent().length() > 5 ? 5 : item.getContent().length();
            nameEdit.setSelection(index);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(view.getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            focusEditText(nameEdit);
        }
    }

    /**
     * 弹出性别修改框
     */
    @Override
    public void clickGenderView(ProfileDataEntity item) {
        if (item != null) {
            dismissPopup();
            popupWindow = createMatchPopupWindow(activity, sexView, view.getRootView().getWidth());

            // Any stored value other than 2 checks the man button; the check fires
            // onCheckedChanged, so sexId becomes 1 or 2.
            sexGroup.check(student.getProFile().getSexID() == 2 ? R.id.me_information_women
                    : R.id.me_information_man);

            popupWindow.showAtLocation(view.getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }


    @Override
    public void clickBirthdayView(ProfileDataEntity item) {
        if (item != null) {
            dismissPopup();
            popupWindow = createMatchPopupWindow(activity, birthdayView, view.getRootView().getWidth());
            Date dt;
            dt = parseBirthday(student.getProFile().getBirthday());
            // java.util.Date counts years from 1900 and months from zero, matching what
            // DatePicker.init takes; this also seeds year, month and day so an untouched picker
            // confirms the stored date.
            year = dt.getYear() + 1900;
            month = dt.getMonth();
            day = dt.getDate();
            birthdayPicker.init(year, month, day, this);

            popupWindow.showAtLocation(view.getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only the birthday picker updates the pending date.
        if (birthdayPicker == view) {
            this.year = year;
            this.month = monthOfYear;
            this.day = dayOfMonth;
        }
    }

    @Override
    public void clickPhoneView(ProfileDataEntity item) {
    }

    @Override
    public void clickEmailView(ProfileDataEntity item) {
        if (item != null) {
            dismissPopup();
            popupWindow = createMatchPopupWindow(activity, emailView, view.getRootView().getWidth());
            emailEdit.setText(item.getContent());
            emailEdit.setSelection(item.getContent().length());
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(view.getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            focusEditText(emailEdit);
        }
    }


    @Override
    public void clickChangePwdView(ProfileDataEntity item) {
        activity.openActivityOnly(ChangePwdActivity.class);
    }

    public void requestProfile() {
        try {
            if (checkNetwork(activity)) {
                // The profile reload uses request code 1006, which onResult routes to
                // onProfileLoaded.
                api.getProfile(new JSONObject(), this, 1006);
            } else {
                // Without a network the pull-down spinner is ended after 500 ms, since no reply
                // will end it.
                view.getListView().postDelayed(refreshRunnable, 500);
            }
        } catch (Exception e) {
            logException(getClass(), "error_5", e);
        }
    }


    /**
     * 初始化列表并设置监听
     */
    public void setupListView() {
        // headerView becomes a list row ahead of the items, which onItemClick's offset accounts
        // for.
        view.getListView().getRefreshableView().addHeaderView(headerView);
        view.getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        view.getListView().setAdapter(adapter);
        view.getListView().setOnItemClickListener(this);
        view.getListView().setOnRefreshListener(this);
    }

    /**
     * 处理回退操作
     */
    public void handleBack() {
        // After any accepted edit, MainActivity is opened with the CHANGE_USER_INFO action;
        // otherwise the screen just finishes.
        if (profileChanged) {
            activity.openActivityWithAction(MainActivity.class, "com.valteza.student.CHANGE_USER_INFO");
        } else {
            activity.finish();
        }
    }

    /**
     * 提交改动的信息
     *
     * @param par 所修改的键值对
     */
    public void submitChanges(Map<String, Object> par) {
        try {
            if (checkNetwork(activity)) {
                // Without a network nothing is sent and no dialog is shown, and the edited copy
                // keeps its new value.
                activity.showProgressDialog();
                JSONObject object = new JSONObject();
                // Each key is copied into the request body; the callers in onClick pass a single
                // key: userName, sexID, birthday or email.
                for (String key : par.keySet()) {
                    object.put(key, par.get(key));
                }
                api.updateProfile(object, this, 1005);
            }
        } catch (Exception e) {
            logException(getClass(), "error_4", e);
        }
    }


    /**
     * profile 信息更新结果
     *
     * @param result      服务器返回结果
     * @param requestCode 请求码
     */
    public void onUpdateResult(String result, int requestCode) {
        try {
            JSONObject object = new JSONObject(result);
            if (checkResponseHeader(object, activity, requestCode)) {
                // The accepted copy's profile goes to updateProfile, and profileChanged stays true
                // for handleBack.
                updateProfile(student.getProFile());
                profileChanged = true;
                activity.showSnackbar("修改成功");
            } else {
                // A rejected or unparsable reply rolls the copy back to the application's student
                // and redraws the selected row.
                resetProfileData();
            }
        } catch (Exception e) {
            resetProfileData();
            logException(getClass(), "error_1", e);
        }
    }

    /**
     * profile 加载结果
     *
     * @param result      服务器返回结果
     * @param requestCode 请求码
     */
    public void onProfileLoaded(String result, int requestCode) {
        try {
            // Ending the spinner is scheduled before parsing, so it still happens when parsing
            // throws.
            view.getListView().postDelayed(refreshRunnable, 500);
            JSONObject object = new JSONObject(result);
            if (checkResponseHeader(object, activity, requestCode)) {
                activity.app.profileDirty = false;
                // The whole reply is parsed as the profile entity; updateProfile runs before
                // initProfileItems, which rebuilds the copy and every row from the application's
                // student.
                StudentProFileEntiry profile = JSON.parseObject(result, StudentProFileEntiry.class);
                updateProfile(profile);
                initProfileItems();
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            logException(getClass(), "error_2", e);
        }
    }

    /*
     * 还原数据
     * */
    private void resetProfileData() {
        student = JSON.parseObject(JSON.toJSONString(activity.app.getStudent()), StudentEntity.class);
        // The row is rebuilt from the application's student itself rather than from the fresh
        // copy.
        items.get(selectedIndex).initData(activity.app.getStudent(), profileModel);
        adapter.notifyDataSetChanged();
    }


    /**
     * 结束下拉刷新的任务
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Same guard as in refreshRunnable's other uses; posting it from several paths is
            // harmless.
            if (view.getListView() != null && view.getListView().isRefreshing()) {
                view.getListView().onRefreshComplete();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 are skipped and position 2 maps to items index 0; a tap on position 4
        // selects the birthday row.
        if (position > 1) {
            selectedIndex = position - 2;
            // selectedIndex is stored before itemClick, so a later confirm, refresh or rollback
            // acts on this row.
            items.get(selectedIndex).itemClick();
        }
    }
}
