/*
 * Runs the membership page: a header with the student's name, avatar, subjects and VIP state, a
 * horizontal strip of purchasable goods, and two drop-down popups, one listing per-subject VIP
 * terms and one for choosing subjects. Data comes through SubjectGoodsModel with this presenter as
 * callback; onResult posts to the constructor thread's Handler and sends code 1006 to
 * handleProfile and 1064 to handleTradeResult, which stores terms and goods in the model and
 * rebuilds both views from it. findViews must run before bindListeners, and before refreshVipInfo
 * can do anything, since both use list views inside the inflated popup layouts. The student and
 * profile must be loaded before construction.
 */
package com.valteza.student.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valteza.student.R;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.OrderManagerActivity;
import com.valteza.student.activity.PayActivity;
import com.valteza.student.activity.WeeklyBriefingActivity;
import com.valteza.student.adapter.GoodsAdapter;
import com.valteza.student.adapter.SubjectSelectAdapter;
import com.valteza.student.adapter.VipSubjectAdapter;
import com.valteza.student.api.SubjectGoodsModel;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.GoodsEntity;
import com.valteza.student.entity.StudentProFileEntiry;
import com.valteza.student.entity.SubjectEntity;
import com.valteza.student.entity.VipSubjectEntity;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.ScreenUtils;
import com.valteza.student.view.ScrollHomeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * VIP页P层
 */
public class VipPresenter extends BasePresenter implements GoodsAdapter.OnGoodsClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {

    private BaseActivity activity; //上下文对象
    private ScrollHomeView vipView; //视图接口
    private SubjectGoodsModel model; //数据model
    /**
     * Created in the constructor, so it posts to that thread's Looper; it carries both result
     * dispatch and delayed refresh completion.
     */
    private Handler handler;
    private GoodsAdapter goodsAdapter; //商品Adapter
    /**
     * Set only by handlePayReturn after a successful payment; finishOrGoMain then reopens the main
     * screen instead of just finishing.
     */
    private boolean paySuccess = false;
    private View vipSubView;
    /**
     * Both popups are built on first use in onClick and reused afterwards.
     */
    private PopupWindow vipPopup;
    private ListView vipListView;

    private View subjectView;
    private PopupWindow subjectPopup;
    private SubjectSelectAdapter subjectAdapter;
    private ListView subjectListView;
    /**
     * Refilled from subjectAdapter.getSelectedIds on each loadSubjects call and passed to the
     * goods request.
     */
    private List<Integer> selectedIndexes;
    private TextView subjectTv;

    public VipPresenter(ScrollHomeView vipView) {
        this.vipView = vipView;
        handler = new Handler();
        this.activity = vipView.getContext();
        model = new SubjectGoodsModel();
        // initViews needs activity already set, since it inflates the popup layouts and reads the
        // profile's subject list through activity.app.
        initViews();
    }

    private void finishRefreshDelayed(long time) {
        if(vipView.getScrollView()==null) return;
        // The refreshing check happens when posting, not when the runnable runs; callers post
        // after 500 ms for a trade reply and 3000 ms for a pull-down, and a runnable posted while
        // refreshing calls onRefreshComplete even if an earlier one already ended it.
        if (vipView.getScrollView().isRefreshing()) {  // 如果下拉刷新控件处于刷新状态，在这里取消掉
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    vipView.getScrollView().onRefreshComplete();
                }
            }, time);
        }
    }

    private void dismissPopups() {
        if (vipPopup != null && vipPopup.isShowing()) {
            vipPopup.dismiss();
        }
        if(subjectPopup!=null&&subjectPopup.isShowing()){
            subjectPopup.dismiss();
        }
    }

    // 显示 VIP 标签的内容
    private void showVipBadge(int vipType) {
        String text = "";
        switch (vipType) {
            case 1:
                // 试用 VIP
                text = "试用";
                break;
            case 3:
                // 学校 VIP
                text = "学校";
                break;
        }
        // Text is set before the visibility check, so an unknown type also clears any earlier
        // label.
        vipView.getTimeText().setText(text);
        if (!TextUtils.isEmpty(text)) {
            vipView.getTimeText().setVisibility(View.VISIBLE);
        } else {
            // 不显示 VIP 标签
            vipView.getTimeText().setVisibility(View.INVISIBLE);
        }
    }

    private void handleTradeResult(String body,int requestCode){
        try{
            JSONObject object = new JSONObject(body);
            if(checkResponseHeader(object,activity,requestCode)){
                // A missing array makes optJSONArray return null and toString throw, skipping
                // every update below; null parse results leave the model's previous lists in
                // place.
                List<VipSubjectEntity> entities = JSON.parseArray(object.optJSONArray("term_of_validity").toString(), VipSubjectEntity.class);
                List<GoodsEntity> goods = JSON.parseArray(object.optJSONArray("tradeList").toString(), GoodsEntity.class);
                if (entities != null) {
                    model.setVipSubjectList(entities);
                }
                if (goods != null) {
                    model.setGoodsList(goods);
                }
                // refreshVipInfo does nothing until findViews has found the popup's list view.
                refreshVipInfo();
                bindGoodsList();
            }
        }catch (Exception ex){
            logException(getClass(),"error_2",ex);
        }
        // Runs after the catch, so the progress dialog is dismissed whether parsing succeeded,
        // failed, or the header check rejected the reply.
        activity.dismissProgressDialog();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        vipSubView = View.inflate(activity, R.layout.show_vip_sub_view, null);
        subjectView = View.inflate(activity,R.layout.vip_selected_subject_view,null);
        selectedIndexes = new ArrayList<>();
        // Requires the student and its profile to be loaded, because the subject list is read
        // through them here.
        subjectAdapter = new SubjectSelectAdapter(activity.app.getStudent().getProFile().getSubjectList(),activity);
    }

    // 绑定商品列表
    private void bindGoodsList() {
        // A new adapter is built on every trade reply over the model's current goods list, with
        // this presenter receiving item clicks in onItemClick2.
        goodsAdapter = new GoodsAdapter(model.getGoodsList(), this,activity);
        vipView.getHorizontalScroll().initDatas(goodsAdapter);
    }

    /**
     * 显示学科缩写
     * @param subjectList
     */
    private void showSubjectInitials(List<SubjectEntity> subjectList){
        StringBuilder builder = new StringBuilder();
        if(subjectList!=null&&subjectList.size()>0){
            for(SubjectEntity subjectEntity:subjectList){
                // More than two subjects shows the first character of each name, skipping empty
                // names; one or two show full names. Example: 数学, 英语, 物理 gives 数英物, while 数学, 英语
                // gives 数学英语; a null or empty list clears the text.
                if(subjectList.size()>2) {
                    if (subjectEntity.getSubjectName().length() > 0)
                        builder.append(subjectEntity.getSubjectName().substring(0, 1));
                }else
                    builder.append(subjectEntity.getSubjectName());
            }
        }
        vipView.getStatusText().setText(builder.toString());
    }



    /**
     * 刷新 VIP 信息
     */
    private void refreshVipInfo() {
        if(vipListView==null) return;
        if (model.getVipSubjectList() == null) return;
        // The nearest subject is whatever VipSubjectAdapter reports; its deadline in seconds is
        // scaled to milliseconds for the date text. With none, the header is disabled and the
        // non-member state is shown.
        VipSubjectAdapter adapter = new VipSubjectAdapter(model.getVipSubjectList(), activity);
        vipListView.setAdapter(adapter);
        if (adapter.getNearestSubject() != null) {
            Long deadline = adapter.getNearestSubject().getDeadline() * 1000L;
            vipView.getArrow().setImageResource(R.drawable.vip_ico);
            showVipBadge(adapter.getNearestSubject().getVipType());
            vipView.getHeaderView().setEnabled(true);
            vipView.getDescText().setText("会员有效期至" + DateUtils.dotDateFormat.format(new Date(deadline)));
        } else {
            vipView.getArrow().setImageResource(R.drawable.not_vip_ico);
            vipView.getTimeText().setVisibility(View.INVISIBLE);
            vipView.getDescText().setText("非会员");
            vipView.getHeaderView().setEnabled(false);
        }
    }


    /**
     * 按所选学科加载数据
     */
    public void loadSubjects(){

        try{
            if(checkNetwork(activity)){
                activity.showProgressDialog();
                if(subjectAdapter!=null){
                    // Cleared before copying so earlier selections do not pile up; without a
                    // subject adapter the previous selection is sent again.
                    selectedIndexes.clear();
                    selectedIndexes.addAll(subjectAdapter.getSelectedIds());
                }
                model.requestGoodsList(selectedIndexes,this);
            }
        }catch (Exception ex){
            logException(getClass(),"error_1",ex);
        }
    }

    /**
     * 重新加载用户信息
     */
    public void refreshProfile() {
        //去请求用户信息
        try{
            if (checkNetwork(vipView.getContext())) {
                // Empties the cached subject and validity lists in place before asking for a fresh
                // profile, so anything reading them until the reply sees empty lists rather than
                // old entries.
                if(activity.app.getStudent().getProFile()!=null) {
                    if(activity.app.getStudent().getProFile().getSubjectList()!=null)
                        activity.app.getStudent().getProFile().getSubjectList().clear();
                    if(activity.app.getStudent().getProFile().getTerm_of_validity()!=null)
                        activity.app.getStudent().getProFile().getTerm_of_validity().clear();
                }
                model.requestProfile(this,1006);
            }
        }catch (Exception ex){
            logException(getClass(),"error_1",ex);
        }
    }

    /**
     * 处理用户信息
     *
     * @param body
     * @param requestCode
     */
    public void handleProfile(String body, int requestCode) {
        try {
            JSONObject object = new JSONObject(body);
            if (checkResponseHeader(object, vipView.getContext(), requestCode)) {
                // Marks the cached profile as fresh only once the reply passes the header check.
                activity.app.profileDirty = false;
                StudentProFileEntiry profile = JSON.parseObject(body, StudentProFileEntiry.class);
                updateProfile(profile);
            }
        } catch (Exception e) {
            logException(getClass(), "error_3", e);
        }
    }

    public void bindListeners() {
        // Both views come from findViews, which must run first.
        subjectListView.setOnItemClickListener(this);
        vipView.getScrollView().setOnRefreshListener(this);
    }

    public void findViews() {
        vipListView = (ListView) vipSubView.findViewById(R.id.vip_sub_list);
        subjectListView = (ListView)subjectView.findViewById(R.id.s_subject_list);
        subjectTv = (TextView)subjectView.findViewById(R.id.s_subject_tv);
    }

    /**
     * 关闭当前Activity或者回退主页面
     */
    public void finishOrGoMain() {
        if (paySuccess) {
            activity.openActivityWithAction(MainActivity.class, "com.valteza.student.PAY_SUCCESS_ACTION");
        } else {
            activity.finish();
        }
    }

    /**
     * 处理支付完成回传过来的数据
     *
     * @param data
     */
    public void handlePayReturn(Intent data) {
        if (data != null && !TextUtils.isEmpty(data.getAction())) {
            // The action is matched ignoring case; a match reloads the goods for the current
            // subjects and remembers the payment so the finish button returns to the main screen.
            if (data.getAction().equalsIgnoreCase("com.valteza.student.PAY_SUCCESS_ACTION")) {
                loadSubjects();
                paySuccess = true;
            }
        }
    }

    public void requestGoods() {
        model.loadStudentGoods(vipView.getContext(), String.valueOf(vipView.getContext().app.getStudent().getStudentID()));
    }


    @Override
    public void onItemClick2(View view, int position) {
        // position indexes the model's goods list, the same list bindGoodsList handed to the
        // adapter; the chosen item is passed whole to the payment screen under the key Goods.
        model.loadSubjectStudy(vipView.getContext(), String.valueOf(vipView.getContext().app.getStudent().getStudentID()), model.getGoodsList().get(position).getCommodity());
        Bundle goodsBundle = new Bundle();
        goodsBundle.putSerializable("Goods", (Serializable) model.getGoodsList().get(position));
        activity.openActivity(PayActivity.class, goodsBundle);
    }

    @Override
    public void onResult(Object... obj) {
        final int requestCode = (Integer) obj[0];  //请求ID
        final String body = (String) obj[1];  //请求结果
        // Handlers run on the Handler's thread, not the caller's; only codes 1006 and 1064 are
        // handled, and a 1064 reply also ends a running pull-to-refresh after 500 ms.
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (requestCode){
                    case 1006: //更新用户信息
                        handleProfile(body, requestCode);
                        break;
                    case 1064://更新订单
                        handleTradeResult(body, requestCode);
                        finishRefreshDelayed(500);
                        break;

                }
            }
        });
    }

    public void bindVipView() {
        // Only the first class decides the school name; with no classes the school banner is
        // hidden.
        List<ClassEntity> classEntities = activity.app.getStudent().getMyClass();
        if (classEntities != null && classEntities.size() > 0) {
            String name = model.getSchoolName3(classEntities.get(0).getSchoolID());
            vipView.getNameText().setText(name + "VIP会员");
            vipView.getContainer().setVisibility(View.VISIBLE);
        }else {
            vipView.getContainer().setVisibility(View.GONE);
        }
        if(activity.app.getStudent().getProFile()!=null) {
            int sexId = activity.app.getStudent().getProFile().getSexID();
            showSubjectInitials(activity.app.getStudent().getProFile().getSubjectList());
            vipView.getIcon().setImageResource(sexId == 2 ? R.drawable.vip_photo_ico_w : R.drawable.vip_photo_ico_m);
            vipView.getScoreText().setText(activity.app.getStudent().getProFile().getUserName());
        }
        ViewGroup.LayoutParams params = vipView.getContainer().getLayoutParams();
        // The banner height is 0.66 of the screen width, truncated to int: 1080 px wide gives 712
        // px. It is set even when the banner is hidden.
        params.height = (int) (ScreenUtils.getScreenWidth(activity) * 0.66);
        vipView.getContainer().setLayoutParams(params);
        // Only pull-down from the top is enabled, which is why onPullUpToRefresh is left empty.
        vipView.getScrollView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        String label = DateUtils.chineseShortDateTimeFormat.format(new Date());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
        loadSubjects();
        // The refresh indicator is ended after 3000 ms even if no reply arrives or there is no
        // network.
        finishRefreshDelayed(3000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

    }

    public void onClick(View v){
        switch (v.getId()){
            // The close and okey buttons only dismiss whichever popup is showing.
            case R.id.okey_btn:
            case R.id.close_window:
            case R.id.close_window_ll:
                dismissPopups();
                break;
            case R.id.right_obj_btn://选择科目
                // Any open popup is closed first; the subject popup is built the first time at the
                // page view's width and given the subject adapter, and later openings call
                // saveSelection and redraw its rows instead.
                model.loadStudentRecord(vipView.getContext(), String.valueOf(vipView.getContext().app.getStudent().getStudentID()));
                dismissPopups();
                if(subjectPopup==null){
                    subjectPopup = createMatchPopupWindow(activity, subjectView, vipView.getView().getWidth());
                    subjectListView.setAdapter(subjectAdapter);
                }else{
                    subjectAdapter.saveSelection();
                    subjectAdapter.notifyDataSetChanged();
                }
                subjectTv.setText(subjectAdapter.getSelectedNames());
                subjectPopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                subjectPopup.showAsDropDown(vipView.getView());
                break;
            case R.id.finish_btn:
                finishOrGoMain();
                break;
            case R.id.service_phone:
                // This button logs through the model and opens order management rather than
                // dialing.
                model.loadStudentVip(vipView.getContext(), String.valueOf(vipView.getContext().app.getStudent().getStudentID()));
                activity.openActivityOnly(OrderManagerActivity.class);
                break;
            case R.id.show_vip_state_btn: // VIP 状态小窗口
                dismissPopups();
                if(vipPopup==null)
                    vipPopup = createMatchPopupWindow(activity, vipSubView, vipView.getView().getWidth());
                // Each showing drops the popup down below the page view with the shared popup
                // animation.
                vipPopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                vipPopup.showAsDropDown(vipView.getView());
                break;
            case R.id.vip_agreement_btn: // VIP 服务协议入口
                final Bundle b = new Bundle();
                b.putString("Url", AppConfig.getVipAgreementUrl());
                b.putString("Title", "微博士会员服务协议");
                activity.openActivity(WeeklyBriefingActivity.class, b);
                break;
            case R.id.s_okey_btn:
                // Confirming needs at least one saved subject; otherwise the popup stays open and
                // a snackbar asks for a choice. On success the header initials and the goods are
                // reloaded for the chosen subjects.
                if(subjectAdapter.getSavedSubjects().size()>0) {
                    if (subjectAdapter != null) {
                        subjectAdapter.restoreSelection();
                    }
                    dismissPopups();
                    showSubjectInitials(subjectAdapter.getSelectedSubjects());
                    loadSubjects();
                }else{
                    activity.showSnackbar("请选择一个学科");
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(subjectAdapter!=null){
            // Each tap flips the row's selection and updates the label; nothing is requested until
            // the confirm button is pressed.
            subjectAdapter.toggleSelection(position);
            subjectTv.setText(subjectAdapter.getSavedNames());
        }
    }
}
