/*
 * Lists the user's orders in a pull-to-refresh list with an empty-state layout, leaving loading,
 * refreshing and click handling to OrderListPresenter. The activity builds the presenter, the
 * order list and its adapter, binds the widgets, and exposes them through the JsonListView
 * getters; onViewsReady starts the first request.
 */
package com.valteza.student.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.student.R;
import com.valteza.student.adapter.OrderListAdapter;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.OrderItemEntity;
import com.valteza.student.presenter.OrderListPresenter;
import com.valteza.student.view.JsonListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//订单管理Activity
public class OrderManagerActivity extends BaseActivity implements
        View.OnClickListener, JsonListView
{
    //declare widget
    private RelativeLayout backBtn;
    private RelativeLayout otherBtn;
    private ImageView otherIco;
    private TextView otherTv;
    private TextView titleTv;
    private PullToRefreshListView listView;

    //订单列表为空时，显示的空的线性布局
    private LinearLayout emptyListView;
    /**
     * The same list is handed to the adapter in initViews, so the adapter displays from this
     * reference.
     */
    private List<OrderItemEntity> orders;
    private OrderListAdapter adapter;
    private OrderListPresenter presenter;

    @Override
    protected void initViews()
    {
        presenter = new OrderListPresenter(this);
        orders = new ArrayList<>();
        adapter = new OrderListAdapter(this,orders);
    }

    @Override
    public void onViewsReady(){
        // The presenter is passed both as the receiver of the call and as an argument, along with
        // the view and a fixed code.
        presenter.requestOrderList(this, presenter, 2011);
    }

    @Override
    protected void setListeners()
    {
        backBtn.setOnClickListener(this);
        otherBtn.setOnClickListener(this);
        // Pull-to-refresh gestures go straight to the presenter.
        listView.setOnRefreshListener(presenter);
    }

    @Override
    protected void loadData3()
    {
        //Get Widget
        titleTv = (TextView) findViewById( R.id.common_title_tv);
        backBtn = (RelativeLayout) findViewById( R.id.common_back_btn);
        otherBtn = (RelativeLayout) findViewById( R.id.common_other_btn);
        otherIco = (ImageView) findViewById( R.id.common_other_ico);
        otherTv = (TextView) findViewById( R.id.common_other_tv);
        listView = (PullToRefreshListView) findViewById(R.id.content_list);
        emptyListView = (LinearLayout) findViewById(R.id.empty_list_view);
        // The empty layout shows in place of the list whenever the adapter has no rows.
        listView.setEmptyView(emptyListView);
    }

    @Override
    protected void initData2()
    {

    }

    @Override
    protected void afterInit()
    {
        super.afterInit();
        //显示返回按钮
        backBtn.setVisibility(View.VISIBLE);
        //显示其他按钮
        otherBtn.setVisibility(View.VISIBLE);
        //设置其他ICO图片可见
        otherIco.setVisibility(View.VISIBLE);
        //设置标题显示内容
        titleTv.setText( R.string.order_manage);
        otherTv.setVisibility(View.GONE);
        // The other button appears as an icon only, with its text hidden.
        otherIco.setImageResource(R.drawable.ser_green_icon);
        //设置适配器
        listView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.order_manager_layout;
    }

    @Override
    public void onClick(View view)
    {
        // All clicks, including the back button, are handed to the presenter.
        presenter.handleClick(view);

    }

    @Override
    protected View getSnackbarView()
    {
        return titleTv;
    }

    @Override
    public JSONObject getData()
    {
        // Returns a new, empty JSONObject on every call, adding no fields.
        JSONObject json = new JSONObject();

        return json;
    }

    @Override
    public PullToRefreshListView getListView()
    {
        return listView;
    }

    @Override
    public OrderListAdapter getAdapter()
    {
        return adapter;
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }
}
