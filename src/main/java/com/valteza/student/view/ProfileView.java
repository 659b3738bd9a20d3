/*
 * Interface a profile edit screen implements so its presenter can read and replace the shown
 * profile, redraw it, reach the refresh layout and name and avatar widgets, and read each typed
 * field (grade and age as ints) when saving.
 */
package com.valteza.student.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.StudentProFileEntiry;

/**
 * The profile edit page: the profile shown and the values typed in to save.
 */
public interface ProfileView {

    BaseActivity getContext();

    StudentProFileEntiry getProfile();

    void setProfile(StudentProFileEntiry profile);

    void refreshProfile();

    SwipeRefreshLayout getRefreshLayout();

    RelativeLayout getLayout();

    TextView getNameText();

    View getAvatarView();

    String getCity();

    int getGrade();

    String getSchool();

    String getAddress();

    String getEmail();

    String getPhone();

    int getAge();
}
