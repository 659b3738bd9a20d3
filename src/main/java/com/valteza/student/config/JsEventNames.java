package com.valteza.student.config;

/**
 * JavaScript事件名称类，定义应用中JavaScript事件常量
 * 包含用户交互和页面操作相关的JavaScript事件名称
 */
public class JsEventNames {
    // 支付相关事件 / Payment related events
    public static final String TO_PAY = "toPay";                         // 去支付 / To pay
    public static final String PARENT_NOTICE = "parentNotice";           // 家长通知 / Parent notice
    public static final String GET_MORE = "getMore";                     // 获取更多 / Get more

    // 问题相关事件 / Question related events
    public  static final String ON_SELECT_QUESTION ="onSelectQuestion";  // 选择问题 / Select question
    public  static final String ON_LOAD_FINISH = "onLoadFinish";         // 加载完成 / Load finish
    public  static final String ON_SELECT_ALL = "onSelectAll";           // 全选 / Select all
    public  static final String UN_SELECT_ALL = "unSelectAll";           // 取消全选 / Unselect all
    public  static final String ON_READY = "onReady";                    // 准备就绪 / On ready

    // 拍照相关事件 / Photo related events
    public  static final String TAKE_PHOTO = "takePhoto";                // 拍照 / Take photo
    public  static final String ON_INDEX_CHANGE = "onIndexChange";       // 索引变化 / On index change
    public  static final String BUTTON_NEXT_QUESTION = "buttonNextQuestion"; // 下一题按钮 / Button next question
    public  static final String IS_END = "isEnd";                        // 是否结束 / Is end
    public  static final String DELETE_PHOTO = "deletePhoto";            // 删除照片 / Delete photo
    public  static final String ON_TITLE = "onTitle";                    // 标题 / On title
    public  static final String ON_OPEN_QUESTION = "onOpenQuestion";     // 打开问题 / Open question
    public  static final String ON_SUBMIT = "onSubmit";                  // 提交 / On submit

    // 知识相关事件 / Knowledge related events
    public  static final String ON_NEXT_KNOWLEDGE = "onNextKnowledge";   // 下一个知识点 / Next knowledge
    public  static final String ON_LARGE_IMG = "onLargeImg";             // 大图 / Large image
    public  static final String ON_LOOK_QUESTIONS = "onLookQuestions";   // 查看问题 / Look questions

    // 导出相关事件 / Export related events
    public  static final String ON_EXPORT_QUESTIONS = "onExportQuestions"; // 导出问题 / Export questions
    public  static final String ON_PLAY_VIDEO = "onPlayVideo";           // 播放视频 / Play video
    public  static final String ON_EXPORT_REPORT = "onExportReport";     // 导出报告 / Export report
    public  static final String GET_ID = "getID";                        // 获取ID / Get ID
    public  static final String ON_ROLL = "onRoll";                      // 滚动 / On roll
    public  static final String LOOK_QUESTIONS_LEGACY = "onLookQuestions";   // 查看问题 / Look questions
    public  static final String ON_OPEN_WRONGBOOK_SERVICE = "onOpenWrongbookService"; // 打开错题本服务 / Open wrongbook service
    public  static final String ON_OPEN_VIP = "onOpenVIP";               // 打开VIP / Open VIP
    public  static final String GO_TO_OUT_LINK = "goToOutLink";          // 前往外部链接 / Go to out link
}
