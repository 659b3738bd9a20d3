package com.valteza.student.view;

import android.os.Handler;

import com.valteza.student.base.BaseActivity;

import cn.smssdk.EventHandler;

/**
 * The login and register page. Several getters read other fields than their names say: getPhone
 * gives the verification code, getCode the student name and getAccount the class code.
 */
public interface RegisterView {

    BaseActivity getContext();

    Handler getHandler();

    /**
     * The phone number itself. The verification code comes from getPhone, not from here.
     */
    String getPhoneNumber();

    /**
     * The verification code typed in.
     */
    String getPhone();

    String getPassword();

    /**
     * The student name saved by stopTimer.
     */
    String getCode();

    /**
     * The class code saved by stopTimer.
     */
    String getAccount();

    /**
     * The login mode (current tab).
     */
    int getType();

    boolean isAgreed();

    /**
     * The message ID of the last code sent, -1 if none.
     */
    long getCountdown();

    /**
     * Stores the message ID of the code just sent. Set -1 to mark that no code is pending.
     */
    void setCountdown(long id);

    void showError(String msg);

    void stopTimer();

    void cancelVerify();

    void setLoading(boolean value);

    void setEventHandler(EventHandler eventHandler);

    void submitRegister();
}
