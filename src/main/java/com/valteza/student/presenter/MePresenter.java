/*
 * Routes taps on a personal ("me") page to other screens. Each method takes its target class from
 * the view and opens it through the view's activity, and openMeFragment also passes a Bundle whose
 * "From" entry is "MeFragment". The presenter sends no network requests, so onResult has nothing
 * to handle and is left empty.
 */
package com.valteza.student.presenter;

import android.os.Bundle;

import com.valteza.student.api.EmptyModel;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.view.ActivityClassView;

public class MePresenter extends BasePresenter {
    private ActivityClassView view;
    private EmptyModel model;

    public MePresenter(ActivityClassView view) {
        this.view = view;
        model = new EmptyModel();
    }

    public void openSettingsPage() {
        view.getActivity().openActivity(view.getSettingsPageClass());
    }

    public void openMessagePage() {
        view.getActivity().openActivity(view.getMessagePageClass());

    }
    public void openMeFragment() {
        Bundle data=new Bundle();
        // tells the opened page which screen started it
        data.putString("From", "MeFragment");
        view.getActivity().openActivityWithBundle(view.getMeTargetClass(), data);

    }
    public void openAboutPage() {
        view.getActivity().openActivity(view.getAboutPageClass());

    }

    @Override
    public void onResult(Object... params) {

    }
}
