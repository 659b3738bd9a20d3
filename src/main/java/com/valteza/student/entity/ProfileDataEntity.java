/*
 * Builds one row of the profile list from a student record and routes taps on that row. The
 * constructor fixes the row type and the listener, sets the arrow icon, and then calls initData.
 * initData picks a title and a content string for that type from the StudentEntity and its
 * profile, and it can be called again later to refresh the row. itemClick uses the same type
 * strings to call the matching ClickListener method, passing the row itself.
 */
package com.valteza.student.entity;

import com.valteza.student.R;
import com.valteza.student.database.BasicDataDao;
import com.valteza.student.util.DateUtils;

/**
 * 个人资料列表的一项：按类型（name、gender、birthday、address、phone、email、change_pwd）
 * 从学生资料取标题和内容，点击时交给监听器处理。
 */
public class ProfileDataEntity {

    /**
     * Must be one of the seven strings in the switches. Any other value leaves title null and
     * content empty, and clicks on the row do nothing.
     */
    private String type;
    private String title;
    private String content;
    private int icoResource;
    private ClickListener listener;

    /**
     * No listener, so itemClick on this row returns at once.
     */
    public ProfileDataEntity(String type, StudentEntity student, BasicDataDao dao) {
        this(type, student, dao, null);
    }

    public ProfileDataEntity(String type, StudentEntity student, BasicDataDao dao, ClickListener listener) {
        this.type = type;
        this.listener = listener;
        // Every row gets the same right-arrow icon whatever its type.
        icoResource = R.drawable.abc_ic_arrow_drop_right_black_24dp;
        initData(student, dao);
    }

    public String getContent() {
        return content;
    }

    public int getIcoResource() {
        return icoResource;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * 按类型从学生资料取标题和内容，资料修改后再次调用以刷新。
     */
    public void initData(StudentEntity student, BasicDataDao dao) {
        // student must not be null. The profile is fetched for every type but is only dereferenced
        // for name, gender, birthday and email, and those cases fail if it is null.
        StudentProFileEntiry proFile = student.getProFile();
        switch (type) {
            case "name":
                title = "姓名";
                content = proFile.getUserName();
                break;
            case "gender":
                title = "性别";
                // Only sex id 2 shows as female; any other value, including 0 when unset, shows as
                // male.
                content = proFile.getSexID() == 2 ? "女" : "男";
                break;
            case "birthday":
                title = "出生日期";
                content = DateUtils.intToDate(proFile.getBirthday());
                break;
            case "address":
                title = "收货地址";
                content = "";
                break;
            case "phone":
                title = "手机号";
                content = student.getMobile();
                break;
            case "email":
                title = "邮箱";
                content = proFile.getEmail();
                break;
            case "change_pwd":
                title = "修改密码";
                content = "";
                break;
            default:
                break;
        }
        // 调用方会对内容取 length()，所以没有值时用空串
        if (content == null) {
            content = "";
        }
    }

    /**
     * 按类型通知监听器，没有监听器时不处理。
     */
    public void itemClick() {
        if (listener == null) {
            return;
        }
        switch (type) {
            case "name":
                listener.clickNameView(this);
                break;
            case "gender":
                listener.clickGenderView(this);
                break;
            case "birthday":
                listener.clickBirthdayView(this);
                break;
            case "address":
                listener.clickAddressView(this);
                break;
            case "phone":
                listener.clickPhoneView(this);
                break;
            case "email":
                listener.clickEmailView(this);
                break;
            case "change_pwd":
                listener.clickChangePwdView(this);
                break;
            default:
                break;
        }
    }

    /**
     * 资料项的点击处理。
     */
    public interface ClickListener {

        void clickAddressView(ProfileDataEntity item);

        void clickBirthdayView(ProfileDataEntity item);

        void clickChangePwdView(ProfileDataEntity item);

        void clickEmailView(ProfileDataEntity item);

        void clickGenderView(ProfileDataEntity item);

        void clickNameView(ProfileDataEntity item);

        void clickPhoneView(ProfileDataEntity item);
    }
}
