/*
 * Coordinates the student home screen for a HomepageView: it fires server requests through a
 * FeedbackModel, and onResult routes each reply by its request code to a handler. The handlers
 * fill the local BasicDataDao tables, the student's class list and profile, the upload token,
 * update and trade switches in SettingsStore, and the push alias and tags. A shared Handler runs
 * the delayed work: avatar loading, retries after a failed response header, and the pop-ups for
 * stored push messages. pendingMessage links the briefing popup to onBriefingAction, and the share
 * popup handles messages of type 33.
 */
package com.valteza.student.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.valteza.student.MyApplication;
import com.valteza.student.R;
import com.valteza.student.activity.MsgWebViewActivity;
import com.valteza.student.activity.NewMeActivity;
import com.valteza.student.activity.NewMsgListActivity;
import com.valteza.student.activity.ShowSystemMsgActivity;
import com.valteza.student.activity.VipCenterActivity;
import com.valteza.student.api.FeedbackModel;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.database.BasicDataDao;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.EditionEntity;
import com.valteza.student.entity.GradeEntity;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.entity.PhraseEntity;
import com.valteza.student.entity.PhraseGradeIDEntity;
import com.valteza.student.entity.SchoolEntity;
import com.valteza.student.entity.StudentProFileEntiry;
import com.valteza.student.entity.SubjectEntity;
import com.valteza.student.entity.TradeShowEntity;
import com.valteza.student.entity.UpdateEntity;
import com.valteza.student.entity.UploadCallbackEntity;
import com.valteza.student.fragment.DoingHomeworkFragment;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.FileUtil;
import com.valteza.student.util.NetworkUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.util.UpdateHelper;
import com.valteza.student.view.HomepageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Serves as the Presenter and also as the click listener for the briefing close icon and the guide
 * popups built by createPopup, so onClick tells them apart by view id.
 */
public class HomePresenter extends BasePresenter implements View.OnClickListener {


    /**
     * Trade types matched in handleTradeData against each entry's getTradeType to set the
     * home-page feature switches in SettingsStore.
     */
    public static final Integer TRADE_TYPE_FIRST = 1;    //是否显示Vip
    public static final Integer TRADE_TYPE_SECOND = 2;    //是否显示错题本
    public static final Integer TRADE_TYPE_THIRD = 3;    //是否显示更多
    public static final Integer TRADE_TYPE_FOURTH = 4;    //是否错题订正
    public static final Integer TRADE_TYPE_FIFTH = 5;

    /**
     * Created on first use by showBriefingWindow and then reused, so the same window and inflated
     * briefingView serve every later briefing.
     */
    private PopupWindow briefingWindow;
    private PopupWindow messageWindow;
    /**
     * Cached after the first run of imageLoadTask, so later runs reuse the same params instead of
     * reading them from the view again.
     */
    private ViewGroup.LayoutParams imageLayoutParams;
    /**
     * Created with the no-arg constructor, so it posts to the Looper of the thread that builds the
     * presenter; every delayed task in this class goes through it.
     */
    private Handler handler = new Handler();

    /**
     * Remaining retries for the base-data request after a failed response header in
     * handleBaseData; fillGradeNames resets it to 5.
     */
    public int gradeRetryCount = 5;

    /**
     * Remaining retries for the profile request after a failed header in handleProfileData; a
     * successful header resets it to 5, and when it reaches 0 hasLoadedData is set to true
     * instead.
     */
    public int profileRetryCount = 5;

    private BaseFragmentActivity activity;
    /**
     * Sizes the avatar to the x240 dimension on both axes and loads the school image with Glide.
     * An empty URL falls back to the bundled drawable. An INVISIBLE view is made visible, and any
     * exception is only logged.
     */
    private Runnable imageLoadTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (imageLayoutParams == null) {
                    imageLayoutParams = view.getImageView().getLayoutParams();
                    if ((view.getImageView().getWidth() != 0) && (view.getImageView().getHeight() != 0)) {
                        imageLayoutParams.width = contentTextView.getResources().getDimensionPixelSize(R.dimen.x240);
                        imageLayoutParams.height = contentTextView.getResources().getDimensionPixelSize(R.dimen.x240);
                    } else {
                        imageLayoutParams.width = contentTextView.getResources().getDimensionPixelSize(R.dimen.x240);
                        imageLayoutParams.height = contentTextView.getResources().getDimensionPixelSize(R.dimen.x240);
                    }
                }
                view.getImageView().setLayoutParams(imageLayoutParams);
                // The school image comes from the profile that handleProfileData stores before
                // scheduleImageLoad posts this task.
                String url = view.getContext().app.getStudent().getProFile().getSchoolImage();
                if (TextUtils.isEmpty(url))
                    com.bumptech.glide.Glide.with(view.getContext()).load(R.drawable.vdoctor_ico).dontAnimate().into(view.getImageView());
                else {
                    com.bumptech.glide.Glide.with(view.getContext()).load(url).centerCrop().dontAnimate().into(view.getImageView());
                }
                if (view.getImageView().getVisibility() == View.INVISIBLE)
                    view.getImageView().setVisibility(View.VISIBLE);
            } catch (Exception e) {
                logException(getClass(), "error_11", e);
            }
        }
    };


    private FeedbackModel requestHelper;
    public BasicDataDao dbHelper;
    HomepageView view;

    /**
     * Guards view.showEmpty so the empty-class state is shown at most once for this presenter,
     * even if later class-list replies are also empty.
     */
    public boolean emptyClassListHandled = false;

    /**
     * Inflates the briefing layout once and keeps its title, content and close views, so
     * showMessage only has to set text. The close icon routes to onClick with id close_ico.
     */
    public HomePresenter(HomepageView view) {
        this.view = view;
        this.requestHelper = new FeedbackModel();
        activity = view.getContext();
        this.briefingView = View.inflate(view.getContext(), R.layout.weekly_briefing_window_layout, null);
        this.titleTextView = (TextView) briefingView.findViewById(R.id.title_tv);
        this.contentTextView = (TextView) briefingView.findViewById(R.id.content_tv);
        this.closeIcon = briefingView.findViewById(R.id.close_ico);
        this.closeIcon.setOnClickListener(this);
        this.dbHelper = new BasicDataDao();
    }

    /**
     * Waits 500 ms when the avatar view already exists and 2500 ms otherwise, giving the layout
     * time to exist before imageLoadTask reads it.
     */
    private void scheduleImageLoad() {
        long delay = (view.getImageView() != null) ? 500 : 2500;
        handler.postDelayed(imageLoadTask, delay);
    }

    private View briefingView;
    private TextView titleTextView;
    private TextView contentTextView;
    private View closeIcon;
    /**
     * The message last shown by showMessage; onBriefingAction reads it to choose the detail page,
     * and handlePushIntent clears it before handling a new push.
     */
    private MessageEntity pendingMessage = null;

    /**
     * Type 33 (share invitation) goes to the share popup, and every other type fills the briefing
     * text and shows the drop-down window. Either way the stored message for this user is then
     * cleared, so the delayed checks will not show it again.
     */
    private void showMessage(MessageEntity msg) {
        pendingMessage = msg;
        if (msg.getMessageType() != 33) {
            titleTextView.setText(msg.getTitle());
            contentTextView.setText(msg.getContent());
            showBriefingWindow();
        } else {
            //分享邀请
            showMessageDialog(msg);
        }
        SettingsStore.getInstance().saveMsg("" + view.getContext().app.getStudent().getUserID(), "");
    }

    /**
     * 显示分享弹窗
     */
    private void showMessageDialog(final MessageEntity msg) {
        try {
            if (messageWindow == null)
                messageWindow = DialogUtils.createWechatSharePopup(activity, new DialogUtils.PopupButtonCallback() {
                    @Override
                    public void onCommit(Bundle bundle) {
                        // The message content is used as the link to share; the title is the
                        // student's user name plus a fixed suffix, with a default name kept if
                        // reading the profile throws.
                        String url = msg.getContent();
                        String name = "学习宝";
                        try {
                            name = activity.app.getStudent().getProFile().getUserName();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        DialogUtils.shareToWechat(activity, name + "邀请您", "免费开通『学习宝家长端』服务，" +
                                "实时获得作业、测验分析报告。", url, "http://assets.example/school/cover/share.png");
                    }

                    @Override
                    public void onCancel3() {

                    }

                    @Override
                    public void onOther() {

                    }
                });

            if (!messageWindow.isShowing()) {
                messageWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
                messageWindow.showAsDropDown(view.getView());
            }
        } catch (Exception e) {
            logException(getClass(), "error_18", e);
        }
    }


    /**
     * The width of the home view is passed when the popup is first created; afterwards the cached
     * window is only shown again if it is not already on screen.
     */
    private void showBriefingWindow() {
        try {
            if (briefingWindow == null)
                briefingWindow = createMatchPopupWindow(view.getContext(), briefingView, view.getView().getWidth());
            if (!briefingWindow.isShowing()) {
                briefingWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
                briefingWindow.showAsDropDown(view.getView());
            }
        } catch (Exception e) {
            logException(getClass(), "error_18", e);
        }
    }

    /**
     * Sends a failure report only when a network is available; with no network the report is
     * dropped, not queued.
     */
    private void reportWrongQuestion(int hId, int count, String error, String eType) {
        try {
            if (NetworkUtils.isNetworkAvailable(view.getContext())) {
                requestHelper.reportFailure(hId, count, error, eType);
            }
        } catch (Exception e) {
            logException(getClass(), "error_13", e);
        }
    }

    private void dismissWindow(PopupWindow result) {
        if (result != null && result.isShowing()) {
            result.dismiss();
        }
    }

    /**
     * Asks for the upload token under request code 1007, which onResult hands to handleUploadToken
     * and then to uploadLocalLogs.
     */
    private void requestUploadToken() {
        try {
            if (checkFragmentNetwork(view.getContext())) {
                requestHelper.requestLogout(this, 1007);
            }

        } catch (Exception e) {
            logException(getClass(), "error_2", e);
        }
    }


    /**
     * Remote path for an uploaded log, for example "log/student/app-x.zip" for a file named
     * "app-x.zip".
     */
    private String buildLogPath(String fileName) {
        return "log/student/" + fileName;
    }

    /**
     * On a valid header it records today as the last version check. When the update type is
     * non-zero and the server version code is greater than the installed one, it stores the raw
     * JSON and starts UpdateHelper. Otherwise it clears the stored update data, so an older or
     * equal version leaves nothing pending.
     */
    private void handleUpdate(String jsonData, int requestCode) {
        try {
            final JSONObject object = new JSONObject(jsonData);
            if (checkFragmentResponseHeader(object, view.getContext(), requestCode)) {
                SettingsStore.getInstance().setLastVersionDate(DateUtils.formatDate(System.currentTimeMillis()));
                UpdateEntity updateEntity = JSON.parseObject(object.toString(), UpdateEntity.class);
                int currentVersionCode = UpdateHelper.getVersionCode(view.getContext());
                if (updateEntity != null && updateEntity.getUpdateType() != 0 && updateEntity.getVersionCode() > currentVersionCode) {
                    SettingsStore.getInstance().setVersionUpdateData(view.getContext(), jsonData);
                    UpdateHelper.checkUpdate(view.getContext(), updateEntity, this);
                } else {
                    SettingsStore.getInstance().setVersionUpdateData(view.getContext(), "");
                }
            }
        } catch (Exception e) {
            logException(getClass(), "error_8", e);
        }
    }

    /**
     * Resets the base-data retry count and fills any class whose grade name is empty from the
     * local grade table by grade id. It needs the tables from handleBaseData and the list set by
     * handleClassData.
     */
    public void fillGradeNames() {
        gradeRetryCount = 5;
        for (ClassEntity classEntity : activity.app.getStudent().getMyClass()) {
            if (TextUtils.isEmpty(classEntity.getGradeEntity().getGradeName())) {
                GradeEntity gradeEntity = dbHelper.getGradeById(classEntity.getGradeEntity().getGradeID());
                String name = gradeEntity.getGradeName();
                classEntity.getGradeEntity().setGradeName(name);
            }
        }
    }

    /**
     * Resumes push and sets the alias to the user id as a string; the callback ignores the result,
     * so a failed alias is not retried here.
     */
    public void setJPushAlias() {
        resumePush();
        if (view.getContext().app.getStudent() != null) {
            String alias = view.getContext().app.getStudent().getUserID() + "";
            JPushInterface.setAlias(MyApplication.getAppContext(), alias, new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {

                }
            });
        }
    }

    /**
     * Resumes push and re-tags it from the given class list; callers pass the new list before or
     * after storing it on the student.
     */
    public void refreshClassList(List<ClassEntity> students) {
        resumePush();
        setJPushTags(students);
    }


    /**
     * Passes this presenter as listener, so the popup's close buttons arrive in onClick carrying
     * the popup and tag name as view tags.
     */
    public PopupWindow createPopup(int resoudId, String tag) {
        return view.getContext().showPopupWindow(resoudId, tag, view.getView(), this);
    }


    public void uploadSubmittedFile(String fileName) {
        try {
            if (checkFragmentNetwork(view.getContext())) {
                requestHelper.uploadFeedback(fileName, this);
            }
        } catch (Exception e) {
            logException(getClass(), "error_16", e);
        }
    }

    /**
     * Shows the failure snackbar, requests a fresh upload token, and, if the intent carries data,
     * reports the error with count 1 and shows the error dialog.
     */
    public void retrySubmitWrongBook(Intent intent) {
        try {
            view.getContext().showSnackbar("提交错题失败,请重试!");
            requestUploadToken();
            Bundle bundle = intent.getBundleExtra("data");
            if (bundle != null) {

                int hId = bundle.getInt("ErrorAnswerID");
                String error = bundle.getString("Error");
                reportWrongQuestion(hId, 1, error, "Submit wrong book failure");
                requestHelper.showErrorDialog(view.getContext(), error);
            }
        } catch (Exception e) {
            logException(getClass(), "error_14", e);

        }
    }

    /**
     * Registers the analytics sign-in under the user id, and only when a student is loaded.
     */
    public void reportProfileSignIn() {
        if (view.getContext().app.getStudent() != null)
            MobclickAgent.onProfileSignIn("" + view.getContext().app.getStudent().getUserID());
    }

    /**
     * 提交本地日志
     */
    public void uploadLocalLogs() {
        try {
            if (!NetworkUtils.isNetworkAvailable(view.getContext()))
                return;
            if (!SettingsStore.getInstance().getUploadLogDate().equals(DateUtils.compactDateFormat.format(new Date()))) {
                File dir = new File(AppConfig.LOG_DIR);
                if (dir.exists()) {
                    File[] files;
                    if ((files = dir.listFiles()) != null && (files.length > 0)) {
                        for (File file : files) {
                            if (file != null && file.exists() && file.length() > 0) {
                                if (file.getName().split("-")[1].contains(DateUtils.compactDateFormat.format(new Date())))
                                    continue;
                                // A .txt log is zipped next to itself as .zip and deleted before
                                // upload; an existing .zip is uploaded as is. Both use code 1054,
                                // whose reply deletes the local file on success.
                                if (file.getName().endsWith("txt")) {
                                    File fileZip = new File(file.getParent(), file.getName().replace("txt", "zip"));
                                    FileUtil.zipFile(file, fileZip);
                                    file.delete();
                                    requestHelper.uploadFile(fileZip, buildLogPath(fileZip.getName()), this, 1054);
                                } else if (file.getName().endsWith("zip")) {
                                    requestHelper.uploadFile(file, buildLogPath(file.getName()), this, 1054);
                                }
                            } else {
                                file.delete();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logException(getClass(), "error_15", e);
        }
    }

    /**
     * Three seconds later it reads the message stored for this user. It shows the message only if
     * isShow is set, then clears the store whether or not anything was shown.
     */
    public void checkPendingMessageDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String data = SettingsStore.getInstance().getMsg("" + view.getContext().app.getStudent().getUserID());
                    if (!TextUtils.isEmpty(data)) {
                        MessageEntity msgItem = JSON.parseObject(data, MessageEntity.class);
                        if (msgItem != null && msgItem.getIsShow())
                            showMessage(msgItem);
                        SettingsStore.getInstance().saveMsg("" + view.getContext().app.getStudent().getUserID(), "");
                    }
                } catch (Exception e) {
                    logException(HomePresenter.this.getClass(), "error_17", e);
                }
            }
        }, 3000l);
    }

    /**
     * Like checkPendingMessageDelayed, but it only acts on type 33 messages and clears the store
     * only in that case, so other stored messages stay for later.
     */
    public void checkTradeMessage() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String data = SettingsStore.getInstance().getMsg("" + view.getContext().app.getStudent().getUserID());
                    if (!TextUtils.isEmpty(data)) {
                        MessageEntity msgItem = JSON.parseObject(data, MessageEntity.class);
                        if (msgItem != null && msgItem.getMessageType() == 33) {
                            showMessage(msgItem);
                            SettingsStore.getInstance().saveMsg("" + view.getContext().app.getStudent().getUserID(), "");
                        }
                    }
                } catch (Exception e) {
                    logException(getClass(), "error_2", e);
                }
            }
        }, 3000l);
    }


    public void dismissBriefing() {
        if (briefingWindow != null && briefingWindow.isShowing())
            briefingWindow.dismiss();
    }

    /**
     * Returns the position of the class with the given id in the student's class list. When there
     * is no match or no list it returns 0, the same as the first class.
     */
    public int findClassIndex(int classId) {
        if (activity.app.getStudent().getMyClass() != null) {
            for (int i = 0; i < activity.app.getStudent().getMyClass().size(); i++) {
                ClassEntity classItem = activity.app.getStudent().getMyClass().get(i);
                if (classItem.getClassID() == classId)
                    return i;
            }
        }
        return 0;
    }

    public void
    requestGradeList() {
        try {
            List<GradeEntity> grades = dbHelper.selectAllGrades();
            if (checkFragmentNetwork(view.getContext())
                    && !allGradesNamed(grades)) {
                requestHelper.requestAppConfig(this, 1001);
            }
        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }
    }

    /**
     * Clears the current class list before the request (code 1008), so until the reply arrives the
     * list is empty even if the request is never sent.
     */
    public void requestClassList() {
        try {
            if (view.getContext().app.getStudent().getMyClass() != null)
                view.getContext().app.getStudent().getMyClass().clear();
            if (checkFragmentNetwork(view.getContext())) {
                requestHelper.requestAccountInfo(this, 1008);
            }
        } catch (Exception e) {
            logException(getClass(), "error_5", e);
            e.printStackTrace();
        }
    }

    public void requestProfile() {
        try {
            if (checkFragmentNetwork(view.getContext())) {
                requestHelper.requestSchoolInfo(this, 1006);
            }
        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }
    }

    public void requestTradeInfo() {
        try {
            if (checkFragmentNetwork(view.getContext())) {
                requestHelper.requestConfigData(this, 2022);
            }
        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }
    }


    /**
     * obj[0] is the request code and obj[1] the response text; for code 1054, obj[2] is the
     * uploaded File on success or an UploadCallbackEntity when the text is "error". Codes not
     * listed are ignored.
     */
    @Override
    public void onResult(Object... obj) {
        final int requestCode = (int) obj[0];
        final String back = (String) obj[1];
        switch (requestCode) {
            case 1001:
                handleBaseData(back, requestCode);
                break;
            case 1008:
                handleClassData(back, requestCode);
                // After the class data is stored, the count fragment is told to reload, and the
                // global popup flag is set.
                view.getCountFragment().setNeedLoad(true);
                MyApplication.sPopupShowing = true;
                break;
            case 1006:
                handleProfileData(back, requestCode);
                //加载头像
                scheduleImageLoad();
                MyApplication.sPopupShowing = true;
                checkPendingMessageDelayed();
                break;
            case 1007:
                handleUploadToken(back, requestCode);
                // Log upload waits for the token reply, so uploads use the token just stored by
                // handleUploadToken.
                uploadLocalLogs();
                break;
            case 1054:
                if (!back.equals("error")) {
                    File file = (File) obj[2];
                    file.delete();
                    uploadSubmittedFile(back);
                    requestHelper.showToast(view.getContext(), back);
                } else {
                    UploadCallbackEntity callbackEntity = (UploadCallbackEntity) obj[2];
                    // When the upload fails, only state code 614 deletes the local file; other
                    // failures keep it for the next daily pass.
                    if (callbackEntity.getStateCode() == 614) {
                        File file = new File(callbackEntity.getFilePath());
                        file.delete();
                    }
                }
                break;
            case 1026:
                // handleUpdate may open update UI, so it runs on the UI thread.
                view.getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleUpdate(back, requestCode);
                    }
                });

                break;
            case 1055:
                // Marks today as done, so uploadLocalLogs skips further passes until the date
                // changes.
                SettingsStore.getInstance().setUploadLogDate(DateUtils.compactDateFormat.format(new Date()));
                break;
            case 2032:
                handleRemindData(back, requestCode);
                break;
            case 2022:
                handleTradeData(back, requestCode);
                break;
        }
    }

    /**
     * Requests a token when none is held or the last token date is not today, so at most one token
     * request per day once it succeeds.
     */
    public void checkDailyInit() {
        long currentTimeMillis = System.currentTimeMillis();
        if (AppConfig.getUploadToken().equals("")
                || !SettingsStore.getInstance().getLastUploadTokenData().equals(DateUtils.formatDate(currentTimeMillis))) {
            requestUploadToken();
        }
    }

    public void requestRemindInfo() {
        try {
            if (checkFragmentNetwork(view.getContext())) {
                requestHelper.requestUnreadCount(this, 2032);
            }
        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }
    }

    public void openMePage() {
        view.getContext().openActivity(NewMeActivity.class);
    }

    /**
     * Type 14 opens the message list at tab index 1, type 21 opens the system-message detail, and
     * any other type opens the web view at the message's text URL. Afterwards the first tab is
     * selected and, with a network, the message is marked with code 1047.
     */
    public void onBriefingAction() {
        try {
            if (pendingMessage != null) {
                int msgType = pendingMessage.getMessageType();
                Bundle bundle = new Bundle();
                if (msgType == 14) {
                    bundle.putInt("index", 1);
                    view.getContext().openActivityWithBundle(NewMsgListActivity.class, bundle);
                } else {
                    if (msgType == 21) {
                        //系统消息，点开详情
                        bundle.putSerializable("MessageEntity", pendingMessage);
                        view.getContext().openActivityWithBundle(ShowSystemMsgActivity.class, bundle);
                    } else {
                        //普通消息，点开详情
                        bundle.putString("Url", pendingMessage.getTextMessage());
                        bundle.putString("titleTv", pendingMessage.getTitle());//标题
                        view.getContext().openActivityWithBundle(MsgWebViewActivity.class, bundle);
                    }
                }
                view.selectTab(0);
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    requestHelper.requestMessageMark(pendingMessage, this, 1047);
                }
            }
        } catch (Exception e) {
            logException(getClass(), "error_19", e);
        }
    }

    /**
     * On a valid header it clears the six base-data tables, parses the six lists and saves them.
     * Only if every save count equals its list size is the config marked saved and the grade names
     * filled. On a bad header it retries after 500 ms while gradeRetryCount is above 0: from 5
     * down to 1, that is five retries.
     */
    public void handleBaseData(String jsonData, int requestCode) {
        try {
            JSONObject object = new JSONObject(jsonData);
            if (checkFragmentResponseHeader(object, view.getContext(), requestCode)) {
                // Tables are cleared before any list is parsed, so an exception while parsing or
                // saving leaves them empty until a later call succeeds.
                dbHelper.clearTable("tb_school");
                dbHelper.clearTable("tb_phrase");
                dbHelper.clearTable("tb_subject");
                dbHelper.clearTable("tb_edition");
                dbHelper.clearTable("tb_grade");
                dbHelper.clearTable("tb_phrase_grade");
                List<SchoolEntity> schoolArray = JSON.parseArray(object.optJSONArray("schoolList").toString(),
                        SchoolEntity.class);
                List<PhraseEntity> phraseArray = JSON.parseArray(object.optJSONArray("phraseList").toString(),
                        PhraseEntity.class);
                List<SubjectEntity> subjectArray = JSON.parseArray(object.optJSONArray("subjectList").toString(),
                        SubjectEntity.class);
                List<EditionEntity> editionArray = JSON.parseArray(object.optJSONArray("editionList").toString(),
                        EditionEntity.class);
                List<GradeEntity> gradeArray = JSON.parseArray(object.optJSONArray("gradeList").toString(),
                        GradeEntity.class);
                List<PhraseGradeIDEntity> phraseGradeArray = JSON.parseArray(object.optJSONArray("phraseGradeIDList").toString(),
                        PhraseGradeIDEntity.class);

                int sc = dbHelper.saveSchools(schoolArray);
                int pc = dbHelper.savePhrases(phraseArray);
                int sic = dbHelper.saveSubjects(subjectArray);
                int ec = dbHelper.saveEditions(editionArray);
                int gc = dbHelper.saveGrades(gradeArray);
                int pgc = dbHelper.savePhraseGrades(phraseGradeArray);
                if (sc == schoolArray.size() && pc == phraseArray.size() && sic == subjectArray.size()
                        && ec == editionArray.size() && gc == gradeArray.size() && pgc == phraseGradeArray.size()) {
                    SettingsStore.getInstance().markConfigSaved();
                    fillGradeNames();
                }
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (gradeRetryCount > 0) {
                            requestGradeList();
                            gradeRetryCount--;
                        }
                    }
                }, 500);
            }
        } catch (Exception e) {
            logException(getClass(), "error_2", e);
            e.printStackTrace();
        }
    }

    /**
     * Type 9 adds the pushed class if its id is not already in the list, selects index 0, re-tags
     * push and hides the empty view. Types 3 and 13 add a placeholder homework (-1). A message
     * with isShow, or of type 33, is then shown.
     */
    public void handlePushIntent(Intent intent) {
        try {
            pendingMessage = null;
            Bundle bundle = intent.getBundleExtra(
                    "data");
            String jsonData = bundle.getString("cn.jpush.android.EXTRA");
            MessageEntity msgItem = JSON.parseObject(jsonData, MessageEntity.class);
            if (msgItem != null) {
                int msgType = msgItem.getMessageType();
                if (msgType == 9) {
                    int classID = msgItem.getClassID();
                    String className = msgItem.getClassName();
                    ClassEntity classEntity = new ClassEntity(classID, className);
                    boolean flag = true;
                    for (ClassEntity classItem : MyApplication.getAppContext().getStudent().getMyClass()) {
                        if (classItem.getClassID() == classID) {
                            flag = false;
                            break;
                        }
                    }
                    if (flag) {
                        MyApplication.getAppContext().getStudent().getMyClass().add(classEntity);
                        MyApplication.getAppContext().setClassIndex(0);
                        refreshClassList(view.getContext().app.getStudent().getMyClass());
                        view.hideEmpty();
                    }
                }
                if (msgType == 13 || msgType == 3) {
                    view.getDoingHomeworkFragment().addHomework(-1);
                }
                if (msgItem.getIsShow()) {
                    showMessage(msgItem);
                }
                // For a type 33 message that also has isShow, this second call finds the share
                // popup already showing and does not show it again.
                if (msgItem.getMessageType() == 33) {
                    showMessage(msgItem);
                }

            }
        } catch (Exception e) {
            logException(getClass(), "error_10", e);
        }
    }

    /**
     * On a valid header it stores the eye-mode switch and its three times, then maps the trade
     * list by tradeType; when two entries share a type, the later one wins. An empty or missing
     * list turns off the VIP, wrong-book and more switches and leaves the correction switch as
     * stored.
     */
    public void handleTradeData(String jsonData, int requestCode) {
        try {
            JSONObject object = new JSONObject(jsonData);
            if (checkFragmentResponseHeader(object, view.getContext(), requestCode)) {
                //交易列表
                List<TradeShowEntity> tradeShowEntities = JSON.parseArray(object.optJSONArray("tradeList").toString(), TradeShowEntity.class);
                boolean show = object.optBoolean("isEyeFunctionOpen");
                // getJSONObject, unlike the opt calls, throws when the config is missing, and the
                // catch then skips every setting below.
                JSONObject eyeModeObject = object.getJSONObject("eyeFunctionConfig");

                int continuousTime = eyeModeObject.optInt("continuousTime");
                int sleepTime = eyeModeObject.optInt("sleepTime");
                int renewTime = eyeModeObject.optInt("renewTime");

                SettingsStore.getInstance().setShowSleepmode(show);
                SettingsStore.getInstance().setContinueTime(continuousTime);
                SettingsStore.getInstance().setRenewTime(renewTime);
                SettingsStore.getInstance().setSleepTime(sleepTime);

                //按tradeType归类
                //1:是否显示vip
                //2：是否显示错题本
                //3：是否显示更多
                //4 是否显示错题订正
                Map<Integer, TradeShowEntity> tradeShowMaps = new HashMap<>();
                if (tradeShowEntities != null) {

                    for (TradeShowEntity tradeShowEntity : tradeShowEntities) {
                        tradeShowMaps.put(tradeShowEntity.getTradeType(), tradeShowEntity);
                    }
                }

                if (tradeShowMaps.size() == 0) {//未加载出开关信息
                    SettingsStore.getInstance().setShowVip(false);
                    SettingsStore.getInstance().setShowWrongBook(false);
                    SettingsStore.getInstance().setShowTradeList(false);

                } else {
                    if (tradeShowMaps.containsKey(TRADE_TYPE_FIRST)) {
                        SettingsStore.getInstance().setShowVip(true);
                    } else {
                        SettingsStore.getInstance().setShowVip(false);
                    }

                    if (tradeShowMaps.containsKey(TRADE_TYPE_SECOND)) {
                        SettingsStore.getInstance().setShowWrongBook(true);
                    } else {
                        SettingsStore.getInstance().setShowWrongBook(false);
                    }

                    if (tradeShowMaps.containsKey(TRADE_TYPE_THIRD)) {
                        SettingsStore.getInstance().setShowTradeList(true);
                    } else {
                        SettingsStore.getInstance().setShowTradeList(false);
                    }
                    if (tradeShowMaps.containsKey(TRADE_TYPE_FOURTH)) {
                        SettingsStore.getInstance().setShowWrongbookCorrect(true);
                        try {
                            // The correction message is the trade name of the type-4 entry; a
                            // failure here only skips the message, and the switch stays on.
                            SettingsStore.getInstance().setWrongbookCorrectMsg(tradeShowMaps.get(TRADE_TYPE_FOURTH).getTradeName());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        SettingsStore.getInstance().setShowWrongbookCorrect(false);
                    }
                }

            }
        } catch (Exception e) {
            logException(getClass(), "error_11", e);
        }
    }

    /**
     * When remind is true, it shows the VIP dialog at most once per day by comparing today's
     * formatted date with the stored one. The date is saved before the dialog is posted to the UI
     * thread.
     */
    public void handleRemindData(String jsonData, int requestCode) {
        try {
            final JSONObject object = new JSONObject(jsonData);
            if (checkFragmentResponseHeader(object, view.getContext(), requestCode)) {
                Boolean remind = object.optBoolean("remind");
                final String title = object.optString("title");
                final String subtitle = object.optString("subtitle");
                final String textMessage = object.optString("textMessage");
                final String buttonName = object.optString("buttonName");
                final boolean isJumpPage = object.optBoolean("isJumpPage");
                final String dateText = AppConfig.DATE_FORMAT.format(new Date());
                if (remind) {
                    // 每天只提醒一次
                    if (!SettingsStore.getInstance().getShowVipDialogDate().equals(dateText)) {
                        SettingsStore.getInstance().setShowVipDialogDate(dateText);

                        view.getContext().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showVipStateDialog(view.getContext(), title, textMessage, buttonName, subtitle, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view2) {
                                        // The button opens the VIP center only when the server set
                                        // isJumpPage; otherwise the click only reaches the
                                        // dialog's own handling.
                                        if (isJumpPage) {
                                            view.getContext().openActivity(VipCenterActivity.class);
                                        }
                                    }
                                });
                            }
                        });


                    }
                }
            }
        } catch (Exception e) {
            logException(getClass(), "error_4", e);
        }
    }

    /**
     * Reads homeworkID from the push extra JSON; optInt gives 0 when the key is missing, and that
     * 0 is passed on.
     */
    public void handleHomeworkPush(Intent intent, DoingHomeworkFragment dataFragment) {
        try {
            Bundle bundle = intent
                    .getBundleExtra("data");
            String jsonData = bundle.getString("cn.jpush.android.EXTRA");

            JSONObject object = new JSONObject(jsonData);
            int homeworkID = object.optInt("homeworkID");
            dataFragment.addHomework(homeworkID);
        } catch (Exception e) {
            logException(getClass(), "error_9", e);
        }
    }

    /**
     * On a valid header it parses the class list. When the list is empty it shows the empty state
     * once, then re-tags push and stores the list on the student. Grade names are filled and the
     * view reloads after the list is stored, since both read it.
     */
    public void handleClassData(String jsonData, int requestCode) {
        try {
            JSONObject object = new JSONObject(jsonData);
            if (checkFragmentResponseHeader(object, view.getContext(), requestCode)) {
                List<ClassEntity> classList = JSON.parseArray(object.optJSONArray("classList").toString(), ClassEntity.class);
                if ((classList == null || classList.size() == 0) && !emptyClassListHandled) {
                    //处理空班级的状态
                    view.showEmpty();
                    emptyClassListHandled = true;
                }
                if (view.getContext().app.getStudent() != null) {
                    refreshClassList(classList);
                    view.getContext().app.getStudent().setMyClass(classList);
                }
                //填入年级名字
                fillGradeNames();
                view.loadData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logException(getClass(), "error_6", e);
        }
    }

    /**
     * On a valid header it resets the retry count, marks data as not loaded, clears the old
     * subject and validity lists, then parses the whole response as the profile. On a bad header
     * it retries every 500 ms up to five times, then sets hasLoadedData to true so waiting code
     * stops.
     */
    public void handleProfileData(String jsonData, int requestCode) {
        try {
            JSONObject object = new JSONObject(jsonData);
            if (checkFragmentResponseHeader(object, view.getContext(), requestCode)) {
                profileRetryCount = 5;
                activity.app.hasLoadedData = false;
                if (activity.app.getStudent().getProFile() != null) {
                    if (activity.app.getStudent().getProFile().getSubjectList() != null) {
                        activity.app.getStudent().getProFile().getSubjectList().clear();
                    }
                    if (activity.app.getStudent().getProFile().getTerm_of_validity() != null) {
                        activity.app.getStudent().getProFile().getTerm_of_validity().clear();
                    }
                }
                StudentProFileEntiry proFile = JSON.parseObject(jsonData, StudentProFileEntiry.class);
                updateProfile(proFile);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (profileRetryCount > 0) {
                            requestProfile();
                            profileRetryCount--;
                        } else {
                            activity.app.hasLoadedData = true;
                        }
                    }
                }, 500);
            }
        } catch (Exception e) {

            logException(getClass(), "error_3", e);
            e.printStackTrace();
        }
    }

    /**
     * Temporary close dismisses the guide with false and permanent close with true, both keyed by
     * the tag name set on the view; close_ico only hides the briefing.
     */
    @Override
    public void onClick(View v) {
        PopupWindow result = (PopupWindow) v.getTag(R.id.tag_popup_window);
        String tag = (String) v.getTag(R.id.tag_tagname);
        switch (v.getId()) {
            case R.id.close_temp_btn:
                dismissWindow(result);
                dismissGuide(tag, false);
                break;
            case R.id.close_forever_btn:
                dismissWindow(result);
                dismissGuide(tag, true);
                break;
            case R.id.close_ico:
                dismissBriefing();
                break;
        }

    }

    /**
     * Reports the failure together with free and total storage in MB. With ErrorType set, a real
     * homework id resets the fragment's state and -1 only re-attaches its listeners; without it,
     * the fragment jumps to its last banner by homework count. A HomeworkId that is not a number
     * throws, and the snackbar is shown.
     */
    public void handleHomeworkSubmitResult(Intent intent) {
        try {
            Bundle bundle = intent.getBundleExtra("data");
            if (bundle != null) {
                boolean errorType = bundle.getBoolean("ErrorType");
                int hId = Integer.parseInt(bundle.getString("HomeworkId"));
                String hName = bundle.getString("HomeworkName");
                String className = bundle.getString("ClassName");
                int count = bundle.getInt("Count");
                String error = bundle.getString("Error");
                reportWrongQuestion(hId, count, error, "Space:" + FileUtil.getAvailableStorageMb() + "M/"
                        + FileUtil.getTotalStorageMb() + "M");
                if (errorType) {
                    if (hId != -1)
                        view.getDoingHomeworkFragment().resetState();
                    else
                        view.getDoingHomeworkFragment().setListeners();
                } else {
                    view.getDoingHomeworkFragment().onBannerItemClick(view.getDoingHomeworkFragment().getHomeworkCount());
                }
                requestHelper.showWarning(view.getContext(), error);
            }
        } catch (Exception e) {
            view.getContext().showSnackbar("作业提交失败,请重试!");
            logException(getClass(), "error_12", e);
        }
    }

    /**
     * Stores the token and the base path (the root plus a trailing '/') in both AppConfig and
     * SettingsStore, and records today as the token date, so checkDailyInit skips until the next
     * day.
     */
    public void handleUploadToken(String jsonData, int requestCode) {
        try {
            JSONObject object = new JSONObject(jsonData);
            if (checkFragmentResponseHeader(object, view.getContext(), requestCode)) {
                String token = object.optString("uploadToken");
                AppConfig.setImageBasePath(object.optString("uploadurlRoot") + "/");
                AppConfig.setUploadToken(token);
                SettingsStore.getInstance().setImgBasePath(AppConfig.getImageBasePath());
                SettingsStore.getInstance().setUploadToken(token);
                SettingsStore.getInstance().setLastUploadTokenData(DateUtils.formatDate(System.currentTimeMillis()));
            }
        } catch (Exception e) {
            logException(getClass(), "error_4", e);
        }
    }

    /**
     * An empty list returns false, so requestGradeList fetches when nothing is stored as well as
     * when a grade has no name.
     */
    public boolean allGradesNamed(List<GradeEntity> grades) {
        if (grades.isEmpty())
            return false;
        for (GradeEntity grade : grades) {
            if (TextUtils.isEmpty(grade.getGradeName()))
                return false;
        }
        return true;
    }

    /**
     * Waits 500 ms if classes are already loaded and 3000 ms otherwise. Only a PageIndex above 0
     * switches page; a classId above 0 first selects that class, falling back to index 0 when it
     * is not found. The page then receives the tag and a 5000 argument.
     */
    public void openPageFromBundle(final Bundle bundle) {
        if (bundle != null) {
            long delay = 3000;
            if (activity.app.getStudent().getMyClass() != null
                    && activity.app.getStudent().getMyClass().size() > 0) {
                delay = 500;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int pageIndex = bundle.getInt("PageIndex");
                    int classId = bundle.getInt("classId");
                    String className = bundle.getString("tag");
                    if (pageIndex > 0) {
                        if (classId > 0)
                            activity.app.setClassIndex(findClassIndex(classId));
                        view.onClick(view.getButtons()[pageIndex]);
                        view.getFragments()[pageIndex].placeholder(5000, className);
                    }
                }
            }, delay);
        }

    }

    /**
     * Sends the installed version code under request code 1026; the reply goes to handleUpdate on
     * the UI thread.
     */
    public void requestAppUpdate() {
        try {
            if (checkFragmentNetwork(view.getContext())) {
                int localVersion = UpdateHelper.getVersionCode(view.getContext());
                requestHelper.requestVersionCheck(localVersion, this, 1026);
            }
        } catch (Exception e) {
            logException(getClass(), "error_7", e);
        }
    }

    /**
     * Shows requestHelper's network-error notice in the given context; no data is fetched here.
     */
    public void fetchSchoolData(Context context) {
        requestHelper.showNetworkError(context);
    }

    /**
     * Shows requestHelper's server-error notice in the given context.
     */
    public void fetchPhraseData(Context context) {
        requestHelper.showServerError(context);
    }

    /**
     * Shows requestHelper's timeout-error notice in the given context.
     */
    public void fetchSubjectData(Context context) {
        requestHelper.showTimeoutError(context);
    }

    /**
     * Shows requestHelper's upload-error notice in the given context.
     */
    public void fetchEditionData(Context context) {
        requestHelper.showUploadError(context);
    }

    /**
     * Shows requestHelper's auth-error notice in the given context.
     */
    public void fetchGradeData(Context context) {
        requestHelper.showAuthError(context);
    }
}
