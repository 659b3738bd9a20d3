package com.valteza.student.view;

import com.valteza.student.base.BaseFragmentActivity;

/**
 * The "me" page: supplies the host activity and the page classes that the presenter opens.
 */
public interface ActivityClassView {

    BaseFragmentActivity getActivity();

    /**
     * Pages are handed over as Class objects, so the view decides which activity each entry opens.
     */
    Class<?> getSettingsPageClass();

    Class<?> getMessagePageClass();

    Class<?> getMeTargetClass();

    Class<?> getAboutPageClass();
}
