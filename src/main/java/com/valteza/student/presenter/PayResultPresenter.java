/*
 * Shows the outcome of a payment and keeps re-querying the order state until it succeeds or the
 * retries run out. refreshOrderState sends createPayOrder for index 0 or 1 and checkPayResult
 * otherwise, with this presenter as the callback. onResult posts code 1063 to handlePayResponse,
 * which parses an OrderStateEntity, stores it in payModel and switches the visible panels by trade
 * type. A NOTPAY state or a missing network goes to showFailureOrRetry, which reposts pollTask
 * every 1.5 s while retryCount is above zero. finishPayment reads the stored state to choose
 * between closing the page and opening the VIP center.
 */
package com.valteza.student.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.activity.VipCenterActivity;
import com.valteza.student.api.PayManager;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.OrderStateEntity;
import com.valteza.student.util.AppUtils;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.view.ProductDetailView;

import org.json.JSONObject;

public class PayResultPresenter extends BasePresenter {


    private BaseActivity activity;
    private ProductDetailView view;
    /**
     * Holds the last parsed order state, which finishPayment reads on back or OK.
     */
    private PayManager payModel;

    private Handler handler;
    /**
     * Starting at 5, repeated NOTPAY replies schedule five more queries (5, 4, 3, 2, 1 down to 0),
     * and the NOTPAY seen at 0 shows the failure panel. Nothing here resets it, so after that a
     * manual refresh answered NOTPAY goes straight to the failure panel.
     */
    private int retryCount = 5; // 剩余重试次数，每次间隔1.5s


    public PayResultPresenter(ProductDetailView view) {
        this.view = view;
        this.activity = view.getContext();
        this.payModel = new PayManager();
        this.handler = new Handler();
    }

    private void handlePayResponse(String response, int requestCode) {
        try {
            JSONObject obj = new JSONObject(response);
            // A rejected header ends processing without a retry.
            if (!checkResponseHeader(obj, activity, requestCode)) return;

            // 解析订单状态
            OrderStateEntity order = JSON.parseObject(obj.toString(), OrderStateEntity.class);
            // Trade type 2 is logged as "wrongbook"; every other type is logged as "vip".
            String tradeType = order.getTradeType() == 2 ? "wrongbook" : "vip";
            payModel.setOrderState(order);

            String state = order.getTrade_state();
            // States are compared case-insensitively. Any state other than SUCCESS or NOTPAY
            // changes nothing and schedules no retry; a null state throws and is logged by the
            // outer catch.
            if (state.equalsIgnoreCase("SUCCESS")) {
                // 记录支付成功
                try {
                    payModel.logPaySuccess(activity, String.valueOf(activity.app.getCurrentUser().getStudentID()), tradeType, view.getCode(), view.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every success hides view1 and view3 and shows view4; the branches below choose
                // which detail panel to fill.
                view.getView1().setVisibility(View.GONE);
                view.getView3().setVisibility(View.GONE);
                view.getView4().setVisibility(View.VISIBLE);

                // Type 2 fills layout2 from the order. Type 3 fills layout1 from the view's
                // product and count and loads its image with Glide. Any other type fills view2,
                // including the deadline.
                if (order.getTradeType() == 2) {
                    view.getView2().setVisibility(View.GONE);
                    view.getLayout2().setVisibility(View.VISIBLE);
                    view.getLayout1().setVisibility(View.GONE);
                    view.getTextView14().setText(order.getVipName());
                    view.getTextView15().setText(order.getSubjectNameListString());
                    view.getTextView1().setText(order.getTitle());
                    view.getTextView16().setText("￥" + order.getTotal_fee());
                    view.getTextView5().setText("开通成功");
                } else if (order.getTradeType() == 3) {
                    view.getView2().setVisibility(View.GONE);
                    view.getLayout2().setVisibility(View.GONE);
                    view.getLayout1().setVisibility(View.VISIBLE);
                    view.getTextView2().setText(view.getProduct().getCommodity());
                    view.getTextView9().setText(view.getProduct().getContent());
                    view.getTextView3().setText("￥" + view.getProduct().getTotal_fee());
                    view.getTextView10().setText(String.valueOf(view.getCount()));
                    com.bumptech.glide.Glide.with(activity).load(view.getProduct().getCommodityUrl()).into(view.getImageView());
                    view.getTextView5().setText("购买成功");
                } else {
                    view.getTextView7().setText(order.getVipName());
                    view.getTextView11().setText(order.getSubjectNameListString());
                    view.getTextView13().setText(order.getTitle());
                    view.getTextView8().setText(order.getDeadline());
                    view.getTextView12().setText("￥" + order.getTotal_fee());
                    view.getView2().setVisibility(View.VISIBLE);
                    view.getLayout2().setVisibility(View.GONE);
                    view.getLayout1().setVisibility(View.GONE);
                    view.getTextView5().setText("开通成功");
                }
            } else if (state.equalsIgnoreCase("NOTPAY")) {
                // 记录支付失败
                try {
                    // If responseHeader is absent, optJSONObject yields null and the call throws
                    // here. The failure log is then skipped, but showFailureOrRetry still runs.
                    String msg = obj.optJSONObject("responseHeader").optString("msg");
                    payModel.logPayFailure(activity, String.valueOf(activity.app.getCurrentUser().getStudentID()), tradeType, view.getCode(), view.getName(), msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showFailureOrRetry();
            }
        } catch (Exception e) {
            logException(getClass(), "error_2", e);
            e.printStackTrace();
        }
    }

    private void showFailureOrRetry() {
        // At zero the failure panel is shown: index 3 sets inline query-failure texts, while other
        // indexes use string resources.
        if (retryCount <= 0) {
            view.getView1().setVisibility(View.GONE);
            view.getView3().setVisibility(View.VISIBLE);
            view.getView2().setVisibility(View.GONE);
            view.getLayout2().setVisibility(View.GONE);
            view.getView4().setVisibility(View.GONE);
            view.getTextView5().setText("未开通");
            if (view.getIndex() == 3) {
                view.getTextView18().setText("继续查询状态");
                view.getTextView17().setText("订单状态查询失败");
            } else {
                view.getTextView18().setText(R.string.continue_open_tv);
                view.getTextView17().setText(R.string.not_open_tv);
            }
        } else {
            // retryCount is not changed here; pollTask decrements it when it runs 1500 ms later.
            handler.postDelayed(pollTask, 1500);
        }
    }

    // 定时重新查询订单状态
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // Decrementing before the query ensures the chain reaches zero and stops.
            retryCount--;
            refreshOrderState();
        }
    };


    @Override
    public void onResult(final Object... obj) {
        // Same shape as other presenters' callbacks; only code 1063 is handled, on the handler's
        // thread.
        final int code = (Integer) obj[0];
        final String body = (String) obj[1];
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    case 1063:
                        handlePayResponse(body, code);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * 刷新订单状态
     */
    public void refreshOrderState() {
        try {
            if (checkNetwork(view.getContext())) {
                // Index 0 or 1 sends createPayOrder, and any other index sends checkPayResult;
                // both reply through onResult.
                if (view.getIndex() == 1 || view.getIndex() == 0) {
                    payModel.createPayOrder(view, PayResultPresenter.this);
                } else {
                    payModel.checkPayResult(view, PayResultPresenter.this);
                }
            } else {
                // A missing network counts as a failed attempt and goes through the same retry
                // path.
                showFailureOrRetry();
            }
        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }
    }

    // 根据订单状态关闭页面或跳转会员中心
    public void finishPayment() {
        // With no stored state or a NOTPAY state, the page just closes. Trade types 2 and 3 also
        // just close, and other paid types open the VIP center with the pay-success action.
        if (payModel.getOrderState() == null || payModel.getOrderState().getTrade_state().equalsIgnoreCase("NOTPAY")) {
            activity.finish();
        } else {
            if (payModel.getOrderState().getTradeType() == 2 || payModel.getOrderState().getTradeType() == 3) {
                activity.finish();
            } else {
                activity.openActivityWithAction(VipCenterActivity.class, "com.valteza.student.PAY_SUCCESS_ACTION");
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn://返回
                finishPayment();
                break;
            case R.id.call_service://联系客服
            case R.id.service_btn:
                Bundle bundle = new Bundle();
                // The service number from AppConfig.savedText is shown and passed in the bundle;
                // confirming calls AppUtils.callPhone, and cancel or other do nothing.
                bundle.putString("phone", AppConfig.savedText);
                DialogUtils.showRemindAllStudentsPopup(view.getContext(),
                        v,
                        "联系客服",
                        AppConfig.savedText,
                        "确定",
                        "取消",
                        bundle,
                        new DialogUtils.PopupButtonCallback() {
                            @Override
                            public void onCommit(Bundle bundle) {
                                AppUtils.callPhone(view.getContext());
                            }

                            @Override
                            public void onCancel3() {

                            }

                            @Override
                            public void onOther() {

                            }
                        });
                break;
            case R.id.refresh_btn://刷新订单状态
                refreshOrderState();
                break;
            case R.id.ok_btn://关闭该页面
                finishPayment();
                break;
        }
    }


}
