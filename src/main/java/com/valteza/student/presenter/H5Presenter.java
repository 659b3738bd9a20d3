/*
 * Tracks a page index driven by callbacks from an H5 page. onH5Call treats the URL host as a
 * method name: onTitle reads the index query parameter into the index field, onReady resets it to
 * zero, and every call is logged. getIndex returns the latest value.
 */
package com.valteza.student.presenter;

import com.valteza.student.base.BasePresenter;
import com.valteza.student.util.AppLogger;
import com.valteza.student.view.RefreshableView;

import java.util.Map;

/**
 * 处理H5页面回调的Presenter
 */
public class H5Presenter extends BasePresenter {

    private RefreshableView view;
    private int index = 0;

    public H5Presenter(RefreshableView view) {
        this.view = view;
    }

    /**
     * A missing or non-numeric index parameter makes Integer.parseInt throw; onH5Call logs it and
     * the previous index stays.
     */
    private void parseIndex(String url) throws Exception {
        if (url != null) {
            Map params = parseUrlParams(url);
            index = Integer.parseInt((String) params.get("index"));
        } else {
            index = 0;
        }
    }

    @Override
    public void onResult(Object... params) {
    }

    public int getIndex() {
        return index;
    }

    public void onH5Call(String url) {
        String method = extractHost(url);
        try {
            if (method != null && method.length() > 0) {
                if (method.equals("onTitle")) {
                    parseIndex(url);
                } else if (method.equals("onReady")) {
                    index = 0;
                }
            }
            AppLogger.getInstance().info2(getClass(), "[H5Result]" + url);
        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }
    }
}
