/*
 * Drives the sign-in screen. It reads the phone, password, code and tab from the RegisterView,
 * validates them, and sends login, code-login, registration, password-reset, verification-code,
 * class-code, update-check and basic-data requests through AccountModel and ConfigModel. Each
 * request carries a numeric request code. Every reply comes back through onResult, which moves to
 * the UI thread, dismisses the progress dialog and uses that code to pick one handler. Successful
 * login-type replies store the token and student through saveLoginInfo and open the next activity,
 * while a response header code of 44 starts an update check. The basic-data handler replaces six
 * local tables and retries a failed sync after 500 ms, limited by the retryCount field that all
 * calls share.
 */
package com.valteza.student.presenter;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.UserInitActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.database.BasicDataDao;
import com.valteza.student.entity.EditionEntity;
import com.valteza.student.entity.GetClassOfCodeEntity;
import com.valteza.student.entity.GradeEntity;
import com.valteza.student.entity.PhraseEntity;
import com.valteza.student.entity.PhraseGradeIDEntity;
import com.valteza.student.entity.ResultHeaderEntity;
import com.valteza.student.entity.SchoolEntity;
import com.valteza.student.entity.StudentEntity;
import com.valteza.student.entity.SubjectEntity;
import com.valteza.student.entity.UpdateEntity;
import com.valteza.student.api.AccountModel;
import com.valteza.student.api.ConfigModel;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.util.UpdateHelper;
import com.valteza.student.view.RegisterView;

import java.util.List;

import org.json.JSONObject;

/**
 * 个人信息相关功能的Present
 */

public class AccountPresenter extends BasePresenter{

    //注册/登录界面的view层
    private RegisterView loginView;
    //帐户相关的model
    private AccountModel accountModel;
    //同步的model
    private ConfigModel syncModel;
    //数据库操作类
    private BasicDataDao databaseHelper;
    //同步次数的记数，最大次数
    public int retryCount = 5;
    //当前登录的手机号
    private String currentPhone="";

    //构造函数
    public AccountPresenter(RegisterView loginView) {
        // Only the view is supplied by the caller; each presenter builds its own AccountModel,
        // ConfigModel and BasicDataDao instances.
        this.loginView = loginView;
        accountModel =new AccountModel();
        syncModel =new ConfigModel();
        databaseHelper =new BasicDataDao();
    }

    /**
     * 获取用户的信息判空
     */
    private boolean validateInput(String phone,String password,String verifyCode){
        // Checks run in the order phone, code, password and stop at the first failure, so only one
        // snackbar is shown. Passing null for the code or password skips that check entirely,
        // which is how callers choose the fields a tab needs: fetchUserData passes both as null,
        // and password login passes only the password.
        if(!phone.matches(AppConfig.tokenText)){
            loginView.getContext().showSnackbar(loginView.getContext().getString(R.string.please_enter_right_phone));
            return false;
        }
        // A non-null code must be non-empty and must also match AppConfig.draftText; an empty
        // string gets its own message before the pattern is tried.
        if(verifyCode!=null){
            if("".equals(verifyCode)){
                loginView.getContext().showSnackbar(loginView.getContext().getString(R.string.verify_code_cannot_null));
                return false;
            }else{
                if(!verifyCode.matches(AppConfig.draftText)){
                    loginView.getContext().showSnackbar(loginView.getContext().getString(R.string.verify_code_inset_error));
                    return false;
                }
            }
        }
        // Only emptiness is checked for the password; no pattern applies to it.
        if(password!=null){
            if("".equals(password)){
                loginView.getContext().showSnackbar(loginView.getContext().getString(R.string.user_or_pwd_cannot_null));
                return false;
            }
        }
        return true;
    }

    /**
     * 解析基础信息的结果
     */
    public void handleInitData(String result,int requestCode){
        try {
            // result must be the JSON text of the sync reply; text that cannot be parsed throws
            // into the catch below, which only logs it.
            JSONObject reJson=new JSONObject(result);
            // On a good header the six basic-data tables are emptied before any list is parsed, so
            // a failure further down leaves them empty and the config unmarked.
            if(checkResponseHeader(reJson, loginView.getContext(),requestCode)){
                //清空相关的数据表
                databaseHelper.clearTable("tb_school");
                databaseHelper.clearTable("tb_phrase");
                databaseHelper.clearTable("tb_subject");
                databaseHelper.clearTable("tb_edition");
                databaseHelper.clearTable("tb_grade");
                databaseHelper.clearTable("tb_phrase_grade");
                //解析各个列表
                List<SchoolEntity> schoolEntities= JSON.parseArray(reJson.optJSONArray("schoolList").toString(), SchoolEntity.class);
                List<PhraseEntity> phraseEntities=JSON.parseArray(reJson.optJSONArray("phraseList").toString(), PhraseEntity.class);
                List<SubjectEntity> subjectEntities=JSON.parseArray(reJson.optJSONArray("subjectList").toString(), SubjectEntity.class);
                List<EditionEntity> editionEntities=JSON.parseArray(reJson.optJSONArray("editionList").toString(), EditionEntity.class);
                List<GradeEntity> gradeEntities=JSON.parseArray(reJson.optJSONArray("gradeList").toString(), GradeEntity.class);
                List<PhraseGradeIDEntity> phraseGradeIDEntities=JSON.parseArray(reJson.optJSONArray("phraseGradeIDList").toString(), PhraseGradeIDEntity.class);
                //保存各个列表
                int schoolResult=databaseHelper.saveSchools(schoolEntities);
                int phraseResult=databaseHelper.savePhrases(phraseEntities);
                int subjectResult=databaseHelper.saveSubjects(subjectEntities);
                int editionResult=databaseHelper.saveEditions(editionEntities);
                int gradeResult=databaseHelper.saveGrades(gradeEntities);
                int phraseGradeResult=databaseHelper.savePhraseGrades(phraseGradeIDEntities);

                // The config is marked as saved only when all six counts equal their list sizes.
                // For example, saving 9 of 10 schools returns here, so nothing is marked and no
                // retry is scheduled.
                if(schoolResult!=schoolEntities.size()||phraseResult!=phraseEntities.size()||
                        subjectResult!=subjectEntities.size()||editionResult!=editionEntities.size()||
                        gradeResult!=gradeEntities.size()||phraseGradeResult!=phraseGradeIDEntities.size()){
                    return;
                }
                //标记以及获取了基础数据
                SettingsStore.getInstance().markConfigSaved();
            }else{
                // On a failed header the sync is retried after 500 ms on the view's handler.
                // retryCount starts at 5 and is shared by every call, so the values 5, 4, 3, 2 and
                // 1 each allow one retry, and at 0 the runnable does nothing.
                loginView.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //请求失败时重试，最多retryCount次
                        if(retryCount>0){
                            //再次请求网络
                            requestSyncData();
                            // The counter drops on each attempt, even when requestSyncData sends
                            // nothing because the network check failed.
                            retryCount--;
                        }
                    }
                },500);
            }
        } catch (Exception e) {
            logException(getClass(),"error_2",e);
        }
    }

    /**
     * 请求数据的同步
     */
    public void requestSyncData(){
        try {
            if(checkNetwork(loginView.getContext())){
                // Code 1001 makes onResult pass the reply to handleInitData; with no network
                // nothing is sent.
                syncModel.requestConfig(this,1001);
            }
        } catch (Exception e) {
            logException(getClass(),"error_1",e);
        }
    }

    /**
     * 请求获取验证码
     */
    public void fetchUserData(int messageType){
        // The saved phone is removed before validation, using the raw view value even when it
        // later fails the phone pattern.
        removeSavedUser(loginView.getPhoneNumber()); //移除保存的手机号
        try {
            if(checkNetwork(loginView.getContext())){
                String phone=loginView.getPhoneNumber();
                // Only the phone is checked, because the null password and code skip those rules.
                boolean isRight=validateInput(phone,null,null);
                if(isRight){
                    loginView.getContext().showProgressDialog();
                    // The dialog stays up until onResult receives code 1044.
                    accountModel.requestSendCode(loginView, messageType, this, 1044);
                }
            }
        } catch (Exception e) {
            loginView.getContext().logException(getClass(),"error_1",e);
        }
    }

    /**
     * 获取验证码处理结果
     */
    public void handleMessageRead(String result,int requestCode){
        try {
            JSONObject reJson=new JSONObject(result);
            if(checkResponseHeader(reJson, loginView.getContext(),requestCode)){
                //获取验证码成功
                long messageID=reJson.optLong("messageID");
                loginView.setCountdown(messageID);
            }
        } catch (Exception e) {
            loginView.getContext().logException(getClass(),"error_7",e);
        }
    }

    /**
     * 登录/注册操作
     */
    public void login(){
        try {
          if(checkNetwork(loginView.getContext())){
              String phone=loginView.getPhoneNumber();
              // Kept so that handleLoginResponse can attach the submitted phone to failure
              // messages and statistics.
              currentPhone =phone;
              String pwd=loginView.getPassword();
              // This value goes to validateInput as the verification code, so on tabs 1 to 3 it
              // must match AppConfig.draftText.
              String code=loginView.getPhone();
              long messageID =loginView.getCountdown();
              boolean isAgree=loginView.isAgreed();
              boolean isRight=false;
              // The dialog is shown before validation and is closed again below when no request
              // was sent.
              loginView.getContext().showProgressDialog();
              int type=loginView.getType(); //获取当前Tab所在位置
              // The tab index picks the request: 0 sends password login as 1002, 1 sends code
              // login as 1045, 2 sends registration as 2034, and 3 sends password reset as 1003.
              // Any other value sends nothing.
              switch (type){
                  case 0: //密码登录
                      isRight=validateInput(phone,pwd,null);
                      if(isRight){
                          accountModel.requestLogin(phone,pwd, this, 1002);
                      }
                      break;
                  case 1:  //验证码登录
                      isRight=validateInput(phone,null,code);
                      if(isRight){
                          //保存登录的帐户，用于提示
                          saveLastUser(phone);
                          accountModel.verifyMessageCode(phone, code, messageID, this, 1045);
                      }
                      break;
                  case 2: //注册微博士
                      // Registration requires agreement first. Without it no field is validated
                      // and isRight stays false, so the dialog is closed below.
                      if(isAgree){
                          isRight=validateInput(phone,pwd,code);
                          if(isRight){
                              String classCode=loginView.getAccount();
                              String verifyCode=loginView.getCode();
                              // After all three fields pass, the class code from getAccount and
                              // the value from getCode are sent along with the phone, password,
                              // code and messageID.
                              accountModel.requestRegisterWithClass(classCode,verifyCode,phone, pwd, code, messageID, this, 2034);
                          }
                      }else{
                          loginView.getContext().showSnackbar("请阅读并同意《微博士服务协议》及《用户隐私保护协议》");
                      }
                      break;
                  case 3: //忘记密码
                      // Password reset validates the phone, password and code like registration
                      // does, but has no agreement check.
                      isRight=validateInput(phone,pwd,code);
                      if(isRight){
                          accountModel.requestRegisterByMobile(phone,pwd, code, messageID, this, 1003);
                      }
                      break;
              }
              // Closes the dialog in each case where no request was sent: failed validation,
              // refused agreement or an unknown tab.
              if(!isRight){
                  loginView.getContext().dismissProgressDialog();
              }
          }
        } catch (Exception e) {
            loginView.getContext().logException(getClass(),"error_2",e);
        }
    }

    /**
     * 检测更新处理
     */
    public void requestAppUpdate(){
        try {
            if(checkNetwork(loginView.getContext())){
                // The installed version code is sent with request 1026, and onResult passes that
                // reply to handleUpdateResult.
                int versionCode=UpdateHelper.getVersionCode(loginView.getContext());
                accountModel.requestVersion(versionCode,this,1026);
            }
        } catch (Exception e) {
            logException(getClass(),"error_3",e);
        }
    }

    /**
     * 处理app升级信息
     */
    private void handleUpdateResult(String result, int requestCode) {
        try {
            JSONObject reJson=new JSONObject(result);
            if(checkResponseHeader(reJson, loginView.getContext(),requestCode)){
                //保存请求时间
                SettingsStore.getInstance().setLastVersionDate(DateUtils.formatDate(System.currentTimeMillis()));
                //获取Update对象
                UpdateEntity updateEntity=JSON.parseObject(reJson.toString(),UpdateEntity.class);
                //获取当前版本
                int versionCode= UpdateHelper.getVersionCode(loginView.getContext());
                //判断是否需要升级
                if(updateEntity!=null&&updateEntity.getUpdateType()!=0&&updateEntity.getVersionCode()>versionCode){
                    //保存需要升级的消息
                    SettingsStore.getInstance().setVersionUpdateData(loginView.getContext(),result);
                    //返回升级信息
                    UpdateHelper.checkUpdate(loginView.getContext(),updateEntity, this);
                }else{
                    // An empty string replaces any update reply stored earlier.
                    SettingsStore.getInstance().setVersionUpdateData(loginView.getContext(),"");
                }
            }
        } catch (Exception e) {
            logException(getClass(),"error_8",e);
        }
    }

    /**
     * 处理登录结果，成功则跳转到主页
     */
    private void handleLoginResponse(String result, int requestCode) {
        try {
            JSONObject reJson=new JSONObject(result);
            if(checkResponseHeader(reJson, loginView.getContext(),requestCode)){
                // The student is mapped from the whole reply, while the token is read separately
                // from its top-level token field.
                StudentEntity studentEntity= JSON.parseObject(result, StudentEntity.class);
                String token=reJson.optString("token");
                saveLoginInfo(token,studentEntity);
                // After saveLoginInfo, the app's current student decides where to go. With a
                // profile, the main screen opens with the login-success action and this screen
                // finishes. Without one, the profile setup screen opens and this activity is not
                // finished.
                if(loginView.getContext().app.getStudent().isHasProfile()){
                    loginView.getContext().openActivityWithAction(MainActivity.class,"com.valteza.student.LOGIN_SUCCESS");
                    loginView.getContext().finish();
                }else{
                    loginView.getContext().openActivityOnly(UserInitActivity.class);
                }
            }else{
                // On failure the header is first checked for update code 44. The error is then
                // shown and recorded against currentPhone from the last login call.
                handleHeaderError(reJson);
                //显示失败的原因，统计出错误
                accountModel.showLoginError(loginView.getContext(), reJson, currentPhone);
                saveLoginError(currentPhone, reJson.toString());
            }
        } catch (Exception e) {
            logException(getClass(),"error_5",e);
        }
    }

    /**
     * 处理注册结果，成功则直接进入主页
     */
    private void handleSignUpResponse(String result,int requestCode){
        try {
            JSONObject reJson=new JSONObject(result);
            if(checkResponseHeader(reJson, loginView.getContext(),requestCode)){
                // This handles codes 1000 and 2034. Unlike login, it always opens the main screen,
                // without a profile check and without an action.
                StudentEntity studentEntity= JSON.parseObject(result, StudentEntity.class);
                String token=reJson.optString("token");
                saveLoginInfo(token,studentEntity);
                loginView.getContext().openActivityOnly(MainActivity.class);
                loginView.getContext().finish();
            }else{
                handleHeaderError(reJson);
            }
        } catch (Exception e) {
            logException(getClass(),"error_4",e);
        }
    }

    /**
     * 判断是否需要升级处理
     */
    private void handleHeaderError(JSONObject reJson) {
        // responseHeader must be present. Only code 44 has an effect, starting an update check;
        // every other code does nothing.
        ResultHeaderEntity headerEntity=JSON.parseObject(reJson.optJSONObject("responseHeader").toString(), ResultHeaderEntity.class);
        switch (headerEntity.getCode()){
            case 44:
                //需要升级
               requestAppUpdate();
                break;
        }
    }

    /**
     * 提交用户填写的班级号
     */
    public void submitClassCode(String classCode,String stuName){
        try {
            if(checkNetwork(loginView.getContext())){
                loginView.getContext().showProgressDialog();
               // Reply code 2033 goes to handleClassCodeResult, which decides whether to stop the
               // timer.
               accountModel.requestJoinClass(classCode,stuName,this,2033);
            }
        } catch (Exception e) {
            loginView.getContext().logException(getClass(),"error_1",e);
        }
    }

    /**
     * 保存登录的手机号码
     */
    public void saveLastUser(String phone){
        accountModel.showJoinSuccess(loginView.getContext(), phone);
    }

    /**
     * 保存错误的登录信息
     */
    public void saveLoginError(String phone,String jsonStr){
        AnalyticsEvents.trackLoginErrorStatistics(loginView.getContext(),phone,jsonStr);
    }

    /**
     * 移除保存的手机号
     */
    public void removeSavedUser(String phone){
        accountModel.showRegisterSuccess(loginView.getContext(), phone);
    }

    /**
     * 处理加入班级的结果
     */
    private void handleClassCodeResult(String result, int reqId) {
        try {
            // isClosed decides whether the timer and verification are cancelled at the end. It
            // stays false only when an imported class has a message to show, or when the header
            // fails.
            boolean isClosed=false;
            JSONObject reJson =new JSONObject(result);
            if(checkResponseHeader(reJson, loginView.getContext(),reqId)){
                GetClassOfCodeEntity classOfCodeEntity= JSON.parseObject(reJson.toString(),GetClassOfCodeEntity.class);
                // A class whose isImport is not 1 closes at once. An imported class closes unless
                // messageInfo asks for a custom message, which is shown instead and leaves
                // verification running.
                if(classOfCodeEntity.getClassInfo().getIsImport()!=1){
                    //非导入班级
                    isClosed=true;
                }else{
                    if(classOfCodeEntity.getMessageInfo().isShowMessage()){
                        //显示自定义的消息
                        String message = classOfCodeEntity.getMessageInfo().getMessage();
                        loginView.showError(message);
                    }else{
                        isClosed=true;
                    }
                }
                if(isClosed){
                    //停止计时，取消验证
                    loginView.stopTimer();
                    loginView.cancelVerify();
                }
            }
        } catch (Exception e) {
            logException(getClass(),"error_8",e);
        }
    }





    @Override
    public void onResult(final Object... obj) {
        // obj[0] must be the Integer request code and obj[1] the String reply; other types fail
        // these casts on the calling thread before anything is posted.
        final int requestCode=(Integer)obj[0];
        final String response=(String)obj[1];
        loginView.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed for every code before dispatch, including codes not
                // listed; some cases dismiss it again after their handler.
                loginView.getContext().dismissProgressDialog();
                switch (requestCode){
                  case 1001: //请求同步的结果
                      handleInitData(response,requestCode);
                      break;
                  case 1045: //登录成功时的结果
                      handleLoginResponse(response, requestCode);
                      break;
                  // Codes 1000 and 2034 share handleSignUpResponse, and codes 1045 and 1002 share
                  // handleLoginResponse.
                  case 1000:
                      handleSignUpResponse(response, requestCode);
                      break;
                  case 2034: //注册成功
                      handleSignUpResponse(response, requestCode);
                      break;
                  case 1026: //判定是否需要升级
                      handleUpdateResult(response,1026);
                      loginView.getContext().dismissProgressDialog();
                      break;
                  case 1002: //密码登录方式
                      handleLoginResponse(response, requestCode);
                      break;
                  case 1044: //获取到验证码处理的结果
                      handleMessageRead(response,requestCode);
                      loginView.getContext().dismissProgressDialog();
                   break;
                    case 1003: //修改密码
                        handleChangePwdResult(response,requestCode);
                        break;

                    case 2033: //提交班级号码
                        handleClassCodeResult(response,2033);
                        loginView.getContext().dismissProgressDialog();
                        break;
                }
            }
        });
    }

    /**
     * 修改密码的结果
     */
    private void handleChangePwdResult(String result, int requestCode) {
        try {
            JSONObject reJson=new JSONObject(result);
            if(checkResponseHeader(reJson, loginView.getContext(),requestCode)){
                StudentEntity studentEntity= JSON.parseObject(result, StudentEntity.class);
                String token=reJson.optString("token");
                saveLoginInfo(token,studentEntity);
                // This mirrors handleLoginResponse except for three things: this screen finishes
                // in both branches, the main screen gets the password-change action, and a failure
                // only runs the code 44 check.
                if(loginView.getContext().app.getStudent().isHasProfile()){
                    loginView.getContext().openActivityWithAction(MainActivity.class,"com.valteza.student.CHANGE_PWD_SUCCESS");
                }else{
                    loginView.getContext().openActivityOnly(UserInitActivity.class);
                }
                loginView.getContext().finish();
            }else{
                handleHeaderError(reJson);
            }
        } catch (Exception e) {
            logException(getClass(),"error_6",e);
        }
    }
}
