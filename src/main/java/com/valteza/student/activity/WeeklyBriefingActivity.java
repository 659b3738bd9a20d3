/*
 * Shows a weekly or monthly homework report page in a WebView, loaded from the URL in the
 * launching bundle. In onPageStarted, the host that ExportPresenter extracts from each URL picks
 * an action: export the report by email, open knowledge details, open the VIP or wrong-book
 * service screens, or open an outside link. Any other URL is loaded in the WebView. On weekly
 * reports a share button builds a title and a summary from the WeeklyBriefingEntity. initData2
 * must fill the fields before afterInit and onViewsReady use them.
 */
package com.valteza.student.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.base.WebViewCallback;
import com.valteza.student.config.AppConfig;
import com.valteza.student.diyview.CustomWebViewClient;
import com.valteza.student.entity.StudentKnowledgeEntity;
import com.valteza.student.entity.WeeklyBriefingEntity;
import com.valteza.student.view.ContextNameView;
import com.valteza.student.presenter.ExportPresenter;
import com.valteza.student.util.AppLogger;
import com.valteza.student.util.AppUtils;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.DialogUtils;

import java.net.URLDecoder;
import java.util.Map;

public class WeeklyBriefingActivity extends BaseActivity implements WebViewCallback, View.OnClickListener,ContextNameView{
    private WebView webView;
    private TextView titleTv;
    private RelativeLayout backBtn;
    private String url,title;
    /**
     * When true, the header shows the share text button; when false, the button is invisible.
     */
    private boolean isWeekly=false;
    /**
     * type only matters when no title is given: 1 selects the weekly title and any other value the
     * monthly one.
     */
    private int type,subjectId;
    private ImageView otherIco;
    private RelativeLayout otherBtn;
    private TextView otherTv;
    private WeeklyBriefingEntity briefing;
    private ExportPresenter presenter;
    /**
     * Passes this activity to CustomWebViewClient as its WebViewCallback. Saved passwords are
     * turned off and the three named JavaScript interfaces are removed.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void enableWebSettings()
    {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient(this));
        webView.getSettings().setSavePassword(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }
    /**
     * The log line uses the field url, which is the value onViewsReady passes in.
     */
    private void loadPageUrl(String url){
        webView.loadUrl(url);
        AppLogger.getInstance().info2(getClass(),"[SetDataToH5]"+this.url);
    }
    /**
     * Without a "data" bundle, url and briefing stay null.
     */
    @Override
    protected void initData2() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            url = bundle.getString("Url");
            title=bundle.getString("Title");
            type=bundle.getInt("type");
            isWeekly=bundle.getBoolean("isWeekly");
            subjectId=bundle.getInt("SubjectId");
            briefing=(WeeklyBriefingEntity) bundle.getSerializable("WeeklyBriefingEntity");
        }
    }
    @Override
    protected void initViews() {
        presenter=new ExportPresenter(this);
    }

    @Override
    protected void loadData3() {
        webView=(WebView)getViewById(R.id.weekly_web_view);
        titleTv=(TextView)getViewById(R.id.common_title_tv);
        backBtn=(RelativeLayout)getViewById(R.id.common_back_btn);
        otherIco=(ImageView)getViewById(R.id.common_other_ico);
        otherBtn=(RelativeLayout)getViewById(R.id.common_other_btn);
        otherTv=(TextView)getViewById(R.id.common_other_tv);
    }

    @Override
    protected void setListeners() {
    }
    @Override
    protected View getSnackbarView() {
        return titleTv;
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        backBtn.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(title)){
            titleTv.setText(title);
        }else {
            titleTv.setText("作业"+(type==1?"周报":"月报"));
        }
        // The share icon is set and then hidden, so the button shows only its text.
        if(isWeekly){
            otherIco.setImageResource(R.drawable.share_ico);
            otherBtn.setVisibility(View.VISIBLE);
            otherIco.setVisibility(View.GONE);
            otherTv.setVisibility(View.VISIBLE);
            otherTv.setText("分享");
        }else {
            otherBtn.setVisibility(View.INVISIBLE);
            otherIco.setVisibility(View.INVISIBLE);
            otherTv.setVisibility(View.GONE);
        }
        enableWebSettings();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.weekly_briefing_layout;
    }
    /**
     * Each page navigation is matched by host. For example, a "getID" URL with knowledgeID=12,
     * p=0.5, pO=0.4 and knowledgeName=Linear%20Equations opens KnowledgeDetailsActivity for
     * "Linear Equations" at level 3 with a "4M" time scope. Parse errors or missing parameters
     * throw, and the catch logs them as error_1; then the URL is neither loaded nor logged.
     */
    @Override
    public void onPageStarted(WebView view, String url) {
        try {
            String host=presenter.extractHost(url);
            if(host.equals("onExportReport")){
                // Export needs an email in the user's profile; without one, only a snackbar is
                // shown.
                if(TextUtils.isEmpty(app.getUserInfo().getProFile().getEmail())){
                    showSnackbar("邮箱未设置,请在个人信息中完善.");
                }else {
                    presenter.exportHtml();
                }
            }else  if(host.equals("getID")){
                Map<String,String> params=presenter.parseUrlParams(url);
                String knowledgeName=params.get("knowledgeName");
                StudentKnowledgeEntity studentKnowledgeEntity = new StudentKnowledgeEntity();
                studentKnowledgeEntity.setKnowledgeID(Integer.parseInt(params.get("knowledgeID")));
                studentKnowledgeEntity.setP(Float.parseFloat(params.get("p")));
                studentKnowledgeEntity.setpO(Float.parseFloat(params.get("pO")));
                studentKnowledgeEntity.setKnowledgeName(URLDecoder.decode(knowledgeName,"utf-8"));
                Bundle bundle = new Bundle();
                bundle.putSerializable("StudentKnowledgeEntity", studentKnowledgeEntity);
                bundle.putInt("knowledgeLevel", 3);
                // briefing must be non-null here, otherwise the exception is caught and logged.
                bundle.putInt("classID", briefing.getClassID());
                bundle.putString("timeScope", "4M");
                bundle.putString("From", "WeeklyBriefingActivity");
                bundle.putInt("SubjectId", subjectId);
                openActivity(KnowledgeDetailsActivity.class, bundle);
            }else if(host.equals("onOpenVIP")){
                openActivityOnly(VipCenterActivity.class);
            }else if(host.equals("onOpenWrongbookService")){
                openActivityOnly(ExclusiveWrongBookActivity.class);
            }else if(host.equals("goToOutLink")){
                Map<String,String> params=presenter.parseUrlParams(url);
                String outLink=params.get("outLink");
                if(!TextUtils.isEmpty(outLink)){
                    AppUtils.openUrl(this,outLink);
                }
            }else {
                // A URL with any other host is loaded in the same WebView.
                view.loadUrl(url);
            }
            AppLogger.getInstance().info2(getClass(),"[H5Result]"+url);
        }catch (Exception e){
            logException(getClass(),"error_1",e);
        }

    }
    /**
     * Closes the progress dialog that onViewsReady opened.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        dismissProgressDialog();
    }
    @Override
    public void onViewsReady() {
        showProgressDialog();
        loadPageUrl(url);
    }

    /**
     * A weeklyType of 1 gives this week's homework count and 2 gives this month's, as in "...5..."
     * for a count of 5; any other type gives an empty string.
     */
    public String getWeeklyTypeText(){
        if(briefing.getWeeklyType()==1){
            return "本周作业次数"+briefing.getHomeworkCount()+"次";
        }else if(briefing.getWeeklyType()==2){
            return "本月作业次数"+briefing.getHomeworkCount()+"次";
        }
        return "";
    }
    /**
     * Needs at least three space-separated parts in weeklyTitle. For a title "A B C", user name N
     * and a dayTime of two dot-format dates, the result is "AB-N-C(d1-d2)", with each date
     * reformatted by monthDayFormat. On any exception the text built so far is returned.
     */
    public String buildShareTitle(){
        StringBuilder stringBuilder=new StringBuilder();
        try {
            String[] dates = briefing.getWeeklyTitle().split(" ");
            stringBuilder.append(dates[0]);
            stringBuilder.append(dates[1]);
            stringBuilder.append("-");
            stringBuilder.append(app.getUserInfo().getProFile().getUserName());
            stringBuilder.append("-");
            stringBuilder.append(dates[2]);
            stringBuilder.append("(");
            String[] timeDates=briefing.getDayTime().split("-");
            for(int i=0;i<timeDates.length;i++){
                String timeDate=timeDates[i];
                stringBuilder.append(DateUtils.monthDayFormat.format(DateUtils.dotDateFormat.parse(timeDate)));
                // A dash is appended only after the first date, so a two-date range becomes
                // "start-end".
                if(i==0){
                    stringBuilder.append("-");
                }
            }
            stringBuilder.append(")");
        }catch (Exception e){
            logException(getClass(),"error_2",e);
        }
        return stringBuilder.toString();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.common_other_btn:
                String title=buildShareTitle();
                String content=getWeeklyTypeText();
                // The summary is the count text followed by the submit rate and the correct rate,
                // separated by commas and each formatted with INTEGER_FORMAT and a percent sign.
                // The page URL is shared as the link.
                content=content+","+"作业提交率"+ AppConfig.INTEGER_FORMAT.format(briefing.getSubmitRate())+"%";
                content=content+","+"作业正确率"+ AppConfig.INTEGER_FORMAT.format(briefing.getCorrectRate())+"%";
                DialogUtils.share(this,title,content,url,"http://assets.example/school/cover/logo.png");
                break;
        }
    }
    /**
     * Returns the report page URL as this view's name.
     */
    @Override
    public String getName() {
        return url;
    }
    @Override
    public BaseActivity getContext() {
        return this;
    }
}
