/*
 * Supplies a BasePresenter whose onResult ignores every result delivered to it.
 */
package com.valteza.student.presenter;

import com.valteza.student.base.BasePresenter;

/**
 * 空实现的Presenter
 */

public class EmptyPresenter extends BasePresenter{



    public EmptyPresenter(){

    }


    @Override
    public void onResult(Object... obj) {

    }




}
