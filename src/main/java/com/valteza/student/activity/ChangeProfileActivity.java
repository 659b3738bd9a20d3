/*
 * Edits the student's profile (name, sex, birthday and email) through popup views inflated from
 * separate layouts, with ProfilePresenter loading, showing and saving the data. Each editor keeps
 * a pending value, which changes while its popup is open, and a committed value, which only its OK
 * button updates. A committed edit sets changed, which makes both the title-bar back button and
 * the back key open the save popup instead of leaving. initViews has to inflate the popups before
 * loadData3 looks up their children, and loadData3 has to run before setListeners uses those
 * children. Pull-to-refresh asks the presenter for the profile again.
 */
package com.valteza.student.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.StudentProFileEntiry;
import com.valteza.student.presenter.ProfilePresenter;
import com.valteza.student.util.DateUtils;
import com.valteza.student.view.ProfileView;

import java.util.Date;

public class ChangeProfileActivity extends BaseActivity implements ProfileView, View.OnClickListener, RadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener, DatePicker.OnDateChangedListener {


    private RelativeLayout backButton, otherButton;
    private TextView titleText, otherText;

    private TextView nameText, sexText, emailText, birthdayText;
    private View saveProfileView, nameView, sexView, emailView, birthdayView, popupAnchor;
    private PopupWindow popupWindow = null;
    private TextView saveButton, cancelSaveButton, nameOkButton, nameCancelButton, sexOkButton, sexCancelButton, birthdayOkButton, birthdayCancelButton;
    private EditText nameEdit, emailEdit;
    private SwipeRefreshLayout refreshLayout;
    private DatePicker birthdayPicker;
    private RadioGroup sexGroup;

    /**
     * Set only when the "From" extra equals "MeFragment"; it picks the title and back-button
     * visibility, and controls whether the back key calls app.onTerminate.
     */
    private boolean fromMe = false;
    private StudentProFileEntiry profile;
    private ProfilePresenter presenter;

    /**
     * sexValue is the committed sex and selectedSex is the pending choice from the radio group; 1
     * shows 男 and any other value shows 女. Until onViewsReady loads them, selectedSex is 0 and
     * sexValue is 1.
     */
    private int selectedSex, sexValue = 1;
    private String fromPage = "";
    /**
     * Becomes true after any committed name, sex, birthday or email edit and is never reset, so
     * from then on back always opens the save popup.
     */
    private boolean changed = false;
    /**
     * Holds the last accepted email, so an OK with the same text only closes the popup and does
     * not count as a change.
     */
    private String originalEmail = "";
    private String birthdayValue;
    /**
     * birthYear, birthMonth and birthDay are committed and pickedYear, pickedMonth and pickedDay
     * follow the DatePicker. Months are zero-based, as DatePicker and Date.getMonth both use.
     */
    private int birthYear, birthMonth, birthDay, pickedYear, pickedMonth, pickedDay;
    private Date birthdayDate;

    @Override
    protected int getLayoutId() {
        return R.layout.person_information_layout;
    }

    @Override
    protected View getSnackbarView() {
        return titleText;
    }

    @Override
    protected void initData2() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            fromPage = bundle.getString("From");
            if (fromPage != null && fromPage.equals("MeFragment")) {
                fromMe = true;
            }
        }

    }

    @Override
    protected void initViews() {
        presenter = new ProfilePresenter(this);
        saveProfileView = View.inflate(this, R.layout.save_profile, null);
        nameView = View.inflate(this, R.layout.edit_me_information_name, null);
        sexView = View.inflate(this, R.layout.edit_me_information_sex, null);
        birthdayView = View.inflate(this, R.layout.edit_me_information_birthday, null);
        emailView = View.inflate(this, R.layout.change_email_window, null);
    }

    @Override
    protected void setListeners() {
        otherButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelSaveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nameOkButton.setOnClickListener(this);
        nameCancelButton.setOnClickListener(this);
        nameText.setOnClickListener(this);
        sexText.setOnClickListener(this);
        sexGroup.setOnCheckedChangeListener(this);
        sexOkButton.setOnClickListener(this);
        sexCancelButton.setOnClickListener(this);
        birthdayText.setOnClickListener(this);
        birthdayOkButton.setOnClickListener(this);
        birthdayCancelButton.setOnClickListener(this);

    }

    @Override
    protected void loadData3() {
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        titleText = (TextView) findView(R.id.common_title_tv);
        otherButton = (RelativeLayout) findView(R.id.common_other_btn);
        otherText = (TextView) findView(R.id.common_other_tv);

        popupAnchor = findView(R.id.me_information_pop);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.person_information_refresh);
        nameText = (TextView) findView(R.id.person_information_name);
        sexText = (TextView) findView(R.id.person_information_sex);
        emailText = (TextView) findView(R.id.person_email);
        // The email editor comes from emailView and not the activity layout, which is why
        // emailView must already be inflated.
        emailEdit = (EditText) emailView.findViewById(R.id.email_edit);

        birthdayText = (TextView) findView(R.id.person_information_birthday);

        // The save popup's confirm button has the same id as the title-bar button, so both reach
        // the common_other_btn case in onClick and call saveProfile.
        saveButton = (TextView) saveProfileView.findViewById(R.id.common_other_btn);
        cancelSaveButton = (TextView) saveProfileView.findViewById(R.id.profile_save_cancel);

        nameEdit = (EditText) nameView.findViewById(R.id.me_edit_information);
        nameOkButton = (TextView) nameView.findViewById(R.id.me_name_edit_ok);
        nameCancelButton = (TextView) nameView.findViewById(R.id.me_name_edit_cancel);

        sexGroup = (RadioGroup) sexView.findViewById(R.id.me_information_rgp);
        sexOkButton = (TextView) sexView.findViewById(R.id.me_sex_edit_ok);
        sexCancelButton = (TextView) sexView.findViewById(R.id.me_sex_edit_cancel);

        birthdayPicker = (DatePicker) birthdayView.findViewById(R.id.me_edit_birthday);
        birthdayOkButton = (TextView) birthdayView.findViewById(R.id.me_birthday_edit_ok);
        birthdayCancelButton = (TextView) birthdayView.findViewById(R.id.me_birthday_edit_cancel);


    }

    @Override
    public void afterInit() {
        refreshLayout.setOnRefreshListener(this);
        refreshProfile();
        if (fromMe) {
            backButton.setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(R.string.person_information));
        } else {
            backButton.setVisibility(View.INVISIBLE);
            titleText.setText(getResources().getString(R.string.perfect_information));
        }
        // The title-bar save button starts disabled; the presenter gets it through getLayout.
        otherButton.setEnabled(false);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    public void onViewsReady() {
        try {
            // Date.getYear() counts from 1900, hence the added 1900. If parsing or the user-info
            // lookup throws, the exception is logged and the fields after the failing line keep
            // their defaults, for example birth fields at 0 and sexValue at 1.
            birthdayDate = DateUtils.dateFormat.parse(DateUtils.intToDateOrDefault(presenter.getBirthday2()));
            birthYear = birthdayDate.getYear() + 1900;
            birthMonth = birthdayDate.getMonth();
            birthDay = birthdayDate.getDate();
            // Registers this activity as the picker's listener so onDateChanged keeps the picked
            // fields up to date.
            birthdayPicker.init(birthYear, birthMonth, birthDay, this);
            pickedYear = birthYear;
            pickedMonth = birthMonth;
            pickedDay = birthDay;
            sexValue = app.getUserInfo().getProFile().getSexID();
            selectedSex = sexValue;
        } catch (Exception ex) {
            logException(getClass(), "editBirthday_error", ex);
        }
    }

    @Override
    public void onRefresh() {
        presenter.requestProfile();
    }

    @Override
    public void setProfile(StudentProFileEntiry profile) {
        // Stores the profile for getProfile and passes it to the presenter.
        this.profile = profile;
        presenter.updateProfile2(profile);

    }

    @Override
    public StudentProFileEntiry getProfile() {
        return profile;
    }

    @Override
    public void refreshProfile() {
        nameText.setText(presenter.getUserName2());
        sexText.setText(presenter.getSexID2() == 1 ? "男" : "女");
        birthdayText.setText(DateUtils.intToDateOrDefault(presenter.getBirthday2()));
        // A refresh resets originalEmail as well, so the email check compares against what the
        // server returned.
        originalEmail = presenter.getEmail2();
        emailText.setText(presenter.getEmail2());
    }

    @Override
    public View getAvatarView() {
        return popupAnchor;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_btn:
                // With unsaved edits the save popup opens instead of closing; its cancel button
                // finishes the activity without saving.
                if (changed) {
                    popupWindow = presenter.showDatePopup(saveProfileView);
                } else {
                    finish();
                }
                break;
            case R.id.common_other_btn:
                presenter.saveProfile();
                break;
            case R.id.profile_save_cancel:
                this.finish();
                break;
            case R.id.person_information_sex:
                // The radio group is set from the committed sex each time it opens, so an earlier
                // cancelled choice does not show.
                sexGroup.check(sexValue == 1 ? R.id.me_information_man : R.id.me_information_women);
                popupWindow = presenter.showDatePopup(sexView);
                break;
            case R.id.person_information_name:
                popupWindow = presenter.showDatePopup(nameView);
                // 设置光标默认在最后
                nameEdit.setText(presenter.getUserName2());
                nameEdit.setSelection(nameEdit.length());
                break;
            case R.id.me_sex_edit_cancel:
                selectedSex = sexValue;
                // Each OK or cancel dismisses whichever popup showDatePopup last returned, so
                // popupWindow must hold the editor that was just opened.
                popupWindow.dismiss();
                break;
            case R.id.me_name_edit_cancel:
                popupWindow.dismiss();
                break;
            case R.id.me_name_edit_ok:
                String edit = nameEdit.getText().toString().trim();
                // A blank name after trimming shows a tip and returns with the popup still open.
                if ("".equals(edit)) {
                    presenter.showEmptyNameTip();
                    return;
                }
                nameText.setText(edit);
                popupWindow.dismiss();
                presenter.showSubmitButton();
                changed = true;
                break;
            case R.id.me_sex_edit_ok:
                // Choosing the same sex again only closes the popup; changed is left as it was.
                if (selectedSex != sexValue) {
                    sexValue = selectedSex;
                    sexText.setText(selectedSex == 1 ? "男" : "女");
                    presenter.showSubmitButton();
                    changed = true;
                }
                popupWindow.dismiss();
                break;
            case R.id.rl_change_email:
                emailEdit.setText(emailText.getText().toString().trim());
                emailEdit.setSelection(emailText.getText().toString().trim().length());
                popupWindow = presenter.showDatePopup(emailView);
                break;
            case R.id.person_information_birthday:
                // The picker is reset to the committed date, so a cancelled pick never shows up
                // the next time it opens.
                birthdayPicker.init(birthYear, birthMonth, birthDay, this);
                popupWindow = presenter.showDatePopup(birthdayView);
                break;
            case R.id.me_birthday_edit_cancel:
                // Cancel restores the picked fields so that a later OK with no movement does not
                // register a change.
                pickedYear = birthYear;
                pickedMonth = birthMonth;
                pickedDay = birthDay;
                popupWindow.dismiss();
                break;
            case R.id.me_birthday_edit_ok:
                if (pickedYear != birthYear || pickedMonth != birthMonth || pickedDay != birthDay) {
                    birthYear = pickedYear;
                    birthMonth = pickedMonth;
                    birthDay = pickedDay;
                    // Example: a pick of 5 March 2010 has pickedMonth 2, and the text becomes
                    // "2010-" + formatMonth(3) + "-" + formatDay(5).
                    birthdayValue = birthYear + "-" + presenter.formatMonth(birthMonth + 1) + "-" + presenter.formatDay(birthDay);
                    birthdayText.setText(birthdayValue);
                    presenter.showSubmitButton();
                    changed = true;
                }
                popupWindow.dismiss();
                break;
            case R.id.emial_edit_ok:
                String emailValue = emailEdit.getText().toString().trim();
                // Empty email shows a snackbar and an unchanged one just closes. A new one is kept
                // only if isValidEmail accepts it; otherwise a snackbar shows and the popup stays
                // open.
                if (!TextUtils.isEmpty(emailValue)) {
                    if (!emailValue.equals(originalEmail)) {

                        if (presenter.isValidEmail(emailValue)) {
                            emailText.setText(emailValue);
                            presenter.showSubmitButton();
                            changed = true;
                            originalEmail = emailValue;
                            popupWindow.dismiss();
                        } else {
                            showSnackbar("邮箱地址不合法");
                        }
                    } else {
                        popupWindow.dismiss();
                    }
                } else {
                    showSnackbar("邮箱地址不能为空");
                }
                break;
            case R.id.email_edit_cancel:
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public String getCity() {
        return fromPage;
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The checked id is read from the group instead of from i; any id other than the two
        // buttons leaves selectedSex alone.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.me_information_man:
                selectedSex = 1;
                break;
            case R.id.me_information_women:
                selectedSex = 2;
                break;
            default:
                break;
        }
    }

    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * ProfileView's getters are served under that interface's names: getLayout and getNameText
     * return the title-bar button and its text, getCity the "From" value, getGrade sexValue,
     * getSchool the email text, getAddress the name text, getEmail the birthday text, getPhone the
     * head photo and getAge popupAnchor's width.
     */
    @Override
    public RelativeLayout getLayout() {
        return otherButton;
    }

    @Override
    public TextView getNameText() {
        return otherText;
    }

    @Override
    public int getGrade() {
        return sexValue;
    }

    @Override
    public String getSchool() {
        return emailText.getText().toString().trim();
    }

    @Override
    public String getAddress() {
        return nameText.getText().toString();
    }

    @Override
    public String getEmail() {
        return birthdayText.getText().toString();
    }

    @Override
    public String getPhone() {
        return presenter.getHeadPhoto2();
    }

    @Override
    public int getAge() {
        return popupAnchor.getWidth();
    }


    @Override
    public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
        // Only the pending fields change here; the committed date moves only on the birthday OK
        // button.
        pickedYear = year;
        pickedMonth = month;
        pickedDay = day;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With unsaved edits the save popup opens and true consumes the key. Otherwise,
                // when not opened from MeFragment, app.onTerminate() runs before super handles
                // back.
                if (changed) {
                    popupWindow = presenter.showDatePopup(saveProfileView);
                    return true;
                }
                if (!fromMe) {
                    app.onTerminate();
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
