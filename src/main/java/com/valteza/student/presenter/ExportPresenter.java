/*
 * Asks the server to export a week report for the name held by the view, and shows a success toast
 * when the server accepts it. exportHtml sends the request with code 1046 and passes this
 * presenter as the callback. onResult then receives that code and the raw response string, and
 * acts only on 1046.
 */
package com.valteza.student.presenter;

import com.valteza.student.R;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.request.ReportApi;
import com.valteza.student.view.ContextNameView;

import org.json.JSONObject;

public class ExportPresenter extends BasePresenter {
    private ContextNameView view;
    private ReportApi requester;

    public ExportPresenter(ContextNameView view) {
        this.view = view;
        requester = new ReportApi();
    }

    public void exportHtml() {
        try {
            // If the network check fails, no request is sent and nothing is shown.
            if (checkNetwork(view.getContext())) {
                JSONObject params = new JSONObject();
                params.put("htmlURL", view.getName());
                requester.exportWeekReport(params, this, 1046);
            }
        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }
    }


    @Override
    public void onResult(Object... obj) {
        // Callers pass the request code first and the response text second.
        int type = (Integer) obj[0];
        String result = (String) obj[1];
        if (type == 1046) {
            try {
                JSONObject json = new JSONObject(result);
                if (checkResponseHeader(json, view.getContext(), type)) {
                    view.getContext().showToast(view.getContext().getString(R.string.export_success));
                }
            } catch (Exception e) {
                logException(getClass(), "error_2", e);
            }
        }
    }
}
