/*
 * About screen. It shows the installed version, flags a newer one from the stored update record,
 * and offers update checking, cache clearing, the privacy page and a customer service call dialog.
 * initViews creates UpdatePresenter and parses the stored update JSON into updateInfo, which may
 * be null, so each use checks it first. loadData3 must run before setListeners and afterInit,
 * which dereference the views it finds. The cache size label is refreshed on every resume and
 * after clearing.
 */
package com.valteza.student.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.UpdateEntity;
import com.valteza.student.presenter.UpdatePresenter;
import com.valteza.student.util.AppUtils;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.util.UpdateHelper;
import com.valteza.student.view.ContextOwner;

public class VDoctorVersionActivity extends BaseActivity implements View.OnClickListener,ContextOwner {
    private RelativeLayout backButton;
    private RelativeLayout otherButton;
    private TextView titleView;
    private TextView weidoctorView;
    private TextView versionView;
    private View newVersionIcon;
    private ImageView logoView;

    /**
     * Update record from a previous check, compared against the installed version code.
     */
    private UpdateEntity updateInfo;
    private UpdatePresenter presenter;
    private RelativeLayout clearCacheView;
    private TextView cacheSizeView;
    private RelativeLayout privacyView;


    @Override
    protected int getLayoutId() {
        return R.layout.about_weidoctor_layout;
    }

    @Override
    public void onViewsReady() {
        presenter.fetchTelephone();
    }


    @Override
    protected void initViews() {
        presenter=new UpdatePresenter(this);
        // Stored JSON is parsed once here; the result may be null when nothing usable was stored.
        String result = SettingsStore.getInstance()
                .getVersionUpdateData(this);
        updateInfo= JSON.parseObject(result,UpdateEntity.class);

    }

    @Override
    protected void setListeners() {
        // Only these four views are registered in this method.
        backButton.setOnClickListener(this);
        weidoctorView.setOnClickListener(this);
        clearCacheView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
    }

    @Override
    protected void loadData3() {
        titleView=(TextView) this.findView(R.id.common_title_tv);
        backButton=(RelativeLayout)this.findView(R.id.common_back_btn);
        otherButton=(RelativeLayout)this.findView(R.id.common_other_btn);
        this.weidoctorView =(TextView)this.findView(R.id.me_weidoctor);
        this.versionView =(TextView)this.findView(R.id.version_tv);
        newVersionIcon=this.findView(R.id.have_new_version_ico);
        logoView=(ImageView)this.findViewById(R.id.me_logo);

        clearCacheView=(RelativeLayout)this.findViewById(R.id.clear_cache);
        cacheSizeView=(TextView)this.findViewById(R.id.cache_size_tv);
        privacyView=(RelativeLayout)this.findViewById(R.id.privacy_protocol);

    }



    @Override
    protected void initData2() {

    }

    @Override
    public void afterInit() {
        titleView.setText(getResources().getString(R.string.about_weidoctor));
        backButton.setVisibility(View.VISIBLE);
        otherButton.setEnabled(false);

        // Appends to the layout's existing text: a text of "Version " with version name 2.3 shows
        // "Version V2.3".
        versionView.setText(versionView.getText()+"V"+UpdateHelper.getVersionName(this));

        // Strictly greater: a stored code of 12 with 11 installed shows the icon, while equal
        // codes hide it.
        if (updateInfo!=null&&updateInfo.getVersionCode()>UpdateHelper.getVersionCode(this)){
            newVersionIcon.setVisibility(View.VISIBLE);
        }else{
            newVersionIcon.setVisibility(View.GONE);
        }
        // The logo drawable is chosen by an app-wide flag.
        if (app.useSecondLogo){
            logoView.setImageResource(R.drawable.me_logo2);
        }else{
            logoView.setImageResource(R.drawable.me_logo);
        }
    }

    /**
     * Recomputes the cache size label. The null check skips calls made before loadData3 has found
     * the view, and any exception from the size computation is printed rather than thrown.
     */
    public void refreshCacheSize(){
        try {
            if (cacheSizeView != null) {
                cacheSizeView.setText(AppUtils.getCacheSize(this));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_back_btn:
                this.finish();
                break;
            case R.id.me_weidoctor:
                int versionCode=UpdateHelper.getVersionCode(this);
                // Uses the stored record directly when it has a non-zero update type and a newer
                // version code. A record with type 0 and a newer code, or no record at all, goes
                // to presenter.checkUpdate instead.
                if (updateInfo!=null&&updateInfo.getUpdateType()!= 0&&updateInfo.getVersionCode()>versionCode){
                    UpdateHelper.checkUpdate(v.getContext(),updateInfo,presenter);
                }else {
                    presenter.checkUpdate();
                }
                break;
            case R.id.software_des:
                this.openActivityOnly(SoftwareDescribeActivity.class);
                break;
            case R.id.privacy_protocol:
                Bundle bundle1=new Bundle();
                // The page address and title go to AgreementWebviewActivity under the "Url" and
                // "Title" keys.
                bundle1.putString("Url","https://assets.app.example/html/privacy_protocol.html");
                bundle1.putString("Title","用户隐私保护协议");
                this.openActivity(AgreementWebviewActivity.class,bundle1);

                break;
            case R.id.service_phone:
                Bundle bundle = new Bundle();
                // The number shown and put in the bundle is AppConfig.savedText; onCommit dials
                // through AppUtils.callPhone, passing only the activity.
                bundle.putString("phone", AppConfig.savedText);
                DialogUtils.showRemindAllStudentsPopup(this, v, "联系客服",AppConfig.savedText, "确定", "取消", bundle,
                        new DialogUtils.PopupButtonCallback() {
                            @Override
                            public void onCommit(Bundle params) {
                                AppUtils.callPhone(VDoctorVersionActivity.this);
                            }

                            @Override
                            public void onCancel3() {

                            }

                            @Override
                            public void onOther() {

                            }
                        });
                break;

            case R.id.clear_cache:
                // The confirm popup is anchored on clearCacheView and carries no bundle.
                DialogUtils.showRemindAllStudentsPopup(this, clearCacheView, getResources().getString(R.string.clear_cache), "确定要清除缓存？", "确定", "取消",
                        null, new DialogUtils.PopupButtonCallback() {
                            @Override
                            public void onCommit(Bundle params) {
                                AppUtils.clearCache(VDoctorVersionActivity.this);
                                // The label is refreshed right after clearing so the shown size
                                // matches.
                                refreshCacheSize();
                            }

                            @Override
                            public void onCancel3() {

                            }

                            @Override
                            public void onOther() {

                            }
                        });
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume keeps the size current after changes made while the screen
        // was away.
        refreshCacheSize();
    }

    @Override
    protected View getSnackbarView() {
        return titleView;
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }
}
