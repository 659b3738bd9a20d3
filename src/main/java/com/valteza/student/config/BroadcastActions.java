package com.valteza.student.config;

/**
 * 广播事件常量类，定义应用中使用的所有广播事件字符串
 */
public class BroadcastActions {
    // 支付成功广播事件 / Payment success broadcast event
    public static final String PAY_SUCCESS_ACTION = "com.valteza.student.PAY_SUCCESS_ACTION";
    
    // 作业消息广播事件 / Homework message broadcast event
    public static final String CUI_HOMEWORK_MSG = "com.valteza.student.CUI_HOMEWORK_MSG";
    
    // 错题集示例显示广播事件 / Wrongbook example display broadcast event
    public static final String SHOW_EXAMPLE_WRONGBOOK = "com.valteza.student.SHOW_EXAMPLE_WRONGBOOK";
    
    public static final String FORM_ME_ACTIVITY = "com.valteza.student.FORM_ME_ACTIVITY";
    
    // 版本下载广播事件 / Version download broadcast event
    public static final String DOWNLOAD_VERSION = "com.valteza.student.DOWNLOAD_VERSION";
    
    // 用户登录成功广播事件 / User login success broadcast event
    public static final String LOGIN_SUCCESS = "com.valteza.student.LOGIN_SUCCESS";
    
    // 密码修改成功广播事件 / Password change success broadcast event
    public static final String CHANGE_PWD_SUCCESS = "com.valteza.student.CHANGE_PWD_SUCCESS";
    
    // 用户注册成功广播事件 / User registration success broadcast event
    public static final String USER_REGIST_SUCCESS = "com.valteza.student.USER_REGIST_SUCCESS";
    
    // 跳转到答题页面广播事件 / Go to doing question page broadcast event
    public static final String GOTO_DOING_QUESTION = "com.valteza.student.GOTO_DOING_QUESTION";
    
    // 作业提交成功广播事件 / Homework submit success broadcast event
    public static final String SUBMIT_HOMEWORK_SUCCESS = "com.valteza.student.SUBMIT_HOMEWORK_SUCCESS";
    
    // 错题重做广播事件 / Redo wrong book broadcast event
    public static final String REDO_WRONG_BOOK = "com.valteza.student.REDO_WRONG_BOOK";
    
    // 加入或退出班级广播事件 / Join or exit class broadcast event
    public static final String JOIN_OR_EXIT_CLASS = "com.valteza.student.JOIN_OR_EXIT_CLASS";
    
    // 接收到新通知广播事件 / Receive new notification broadcast event
    public static final String RECEIVE_NEW_NOTIFICATION = "com.valteza.student.RECEIVE_NEW_NOTIFICATION";
    
    // 跳转到微课页面广播事件 / Go to weike page broadcast event
    public static final String GOTO_WEIKE_PAGE = "com.valteza.student.GOTO_WEIKE_PAGE";
    
    // 继续提高广播事件 / Continue to improve broadcast event
    public static final String CONTINUE_TO_IMPROVE = "com.valteza.student.CONTINUE_TO_IMPROVE";
    
    // 接收到新作业广播事件 / Receive new homework broadcast event
    public static final String RECEIVE_NEW_HOMEWORK = "com.valteza.student.RECEIVE_NEW_HOMEWORK";
    
    // 刷新知识页面广播事件 / Refresh knowledge page broadcast event
    public static final String REFRESH_KNOWLEDGE_PAGE = "com.valteza.student.REFRESH_KNOWLEDGE_PAGE";
    
    // 答题页面拍照广播事件 / Doing homework cut photo broadcast event
    public static final String DOING_HOMEWORK_CUT_PHOTO = "com.valteza.student.DOING_HOMEWORK_CUT_PHOTO";
    
    // 作业提交错误广播事件 / Submit homework error broadcast event
    public static final String SUBMIT_HOMEWORK_ERROR = "com.valteza.student.SUBMIT_HOMEWORK_ERROR";
    
    // 退出答题页面广播事件 / Exit doing homework broadcast event
    public static final String EXIT_DOING_HOMEWORK = "com.valteza.student.EXIT_DOING_HOMEWORK";
    
    // 催促批改广播事件 / Urge correction broadcast event
    public static final String URGE_CORRECTION = "com.valteza.student.URGE_CORRECTION";
    
    // 提交错题失败广播事件 / Submit wrong book fail broadcast event
    public static final String SUBMIT_WRONG_BOOK_FAIL = "com.valteza.student.SUBMIT_WRONG_BOOK_FAIL";
    
    // 检查所选作业广播事件 / Check selected homework broadcast event
    public static final String CHECK_SELECTED_HOMEWORK = "com.valteza.student.CHECK_SELECTED_HOMRWORK";
    
    // 检查考试广播事件 / Check exam broadcast event
    public static final String CHECK_EXAM = "com.valteza.student.CHECK_EXAM";
    
    // 查询班级代码广播事件 / Query class for code broadcast event
    public static final String QUERY_CLASS_FOR_CODE = "com.valteza.student.QUERY_CLASS_FOR_CODE";
    
    // 修改用户信息广播事件 / Change user info broadcast event
    public static final String CHANGE_USER_INFO = "com.valteza.student.CHANGE_USER_INFO";
    
    // 申请加入班级广播事件 / Apply join class broadcast event
    public static final String APPLY_JOIN_CLASS = "com.valteza.student.APPLY_JOIN_CLASS";
    
    // 重做问题广播事件 / Redo question broadcast event
    public static final String REDO_QUESTION = "com.valteza.student.REDO_QUESTION";
    
    // 跳转到下一页面广播事件 / Go to next page broadcast event
    public static final String GOTO_NEXT_PAGE = "com.valteza.student.GOTO_NEXT_PAGE";
    
    // 微信支付结果广播事件 / Wechat payment result broadcast event
    public static final String WX_PAY_RESULT_ACTION = "com.valteza.student.WX_PAY_RESULT_ACTION";
}
