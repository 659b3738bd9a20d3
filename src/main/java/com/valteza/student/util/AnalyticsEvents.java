/*
 * Defines the analytics event IDs the student app reports, plus static helpers that send those
 * events through Umeng's MobclickAgent.onEvent. A typical helper hard-codes an ID string equal to
 * one of the constants. It then optionally fills a map of string attributes from its arguments and
 * forwards both with the caller's Context. A few helpers pass the constant field instead of a
 * literal. The error-statistics helpers also read the current student ID from MyApplication and
 * the device model from Build.MODEL, and pack them into one brace-wrapped text attribute. Apart
 * from the non-final submit-log ID fields, nothing here is mutable, so the helpers can be called
 * independently and in any order.
 */
package com.valteza.student.util;

import android.content.Context;
import android.os.Build;

import com.valteza.student.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 自定义事件ID常量
 */

public class AnalyticsEvents {

    /**
     * 统计错误日志数据
     */
    public static final String LOGIN_ERROR_STATISTICS_KEY = "loginErrorStatistics";

    /**
     * Holds the same value as LOGIN_ERROR_STATISTICS_KEY and as the literal in
     * trackLoginErrorStatistics. Events sent through any of the three are therefore counted under
     * one event ID.
     */
    public static final String LOGIN_ERROR_STATISTICS = "loginErrorStatistics";

    /**
     * 统计提交作业错误日志数据
     */
    public static final String SUBMIT_ERROR_STATISTICS = "submitErrorStatistics";

    /**
     * 统计订正错题错误日志数据
     */
    public static final String CORRECTION_ERROR_STATISTICS = "correctionErrorStatistics";

    /**
     * 统计提升错误日志数据
     */
    public static final String PROMOTE_ERROR_STATISTICS = "promoteErrorStatistics";


    /**
     * Most helpers below send these values as hard-coded literals rather than reading the fields.
     * Editing a value here does not change what such a helper sends, so the field and the helper's
     * string must be updated together.
     */
    public static final String CK_NOTICE_DETAIL = "ck_notice_detail";

    public static final String CK_ZHOUBAO_DETAIL = "ck_zhoubao_detail";

    public static final String CK_ZHOUBAO_DETAIL_VIPCENTER = "ck_zhoubao_detail_vipcenter";


    public static final String CK_HOMEWORKFINISH_KNOWLEDGE = "ck_homeworkfinish_knowledge";

    public static final String CK_HOMEWORKFINISH_SUBJECT = "ck_homeworkfinish_subject";

    public static final String CK_HOMEWORKFINISH_WEAKWRONGBOOK_VIPCENTER = "ck_homeworkfinish_weakwrongbook_vipcenter";

    public static final String CK_HOMEWORKFINISH_CUI = "ck_homeworkfinish_cui";

    public static final String CK_HOMEWORKFINISH_TIANTIANLIAN_VIPCENTER = "ck_homeworkfinish_tiantianlian_vipcenter";

    public static final String CK_HOMEWORKFINISH_XIAOWEILAIBAO = "ck_homeworkfinish_xiaoweilaibao";

    public static final String CK_HOMEWORKFINISH_ALL_HOMEWORK = "ck_homeworkfinish_allhomework";

    public static final String CK_HOMEWORKFINISH_SUBMIT = "ck_homeworkfinish_submit";

    public static final String CK_HOMEWORKFINISH_NOTICE = "ck_homeworkfinish_notice";

    public static final String CK_HOMEWORKFINISH_WEAKWRONGBOOK = "ck_homeworkfinish_weakwrongbook";

    public static final String CK_HOMEWORKFINISH_PRINT = "ck_homeworkfinish_print";

    public static final String CK_WRONGBOOK_ONEPAGE = "ck_wrongbook_onepage";

    public static final String CK_WRONGBOOK_DETAIL_UNCORRECT = "ck_wrongbook_detail_uncorrect";

    public static final String CK_WRONGBOOK_DETAIL_CORRECT = "ck_wrongbook_detail_correct";

    public static final String CK_HOMEWORKFINISH_TIANTIANLIAN = "ck_homeworkfinish_tiantianlian";


    /**
     * These field names drop the ck_ prefix that their values carry. Match a field to its helper
     * by value, not by field name.
     */
    public static final String HOMEWORK_WEEKLYREPORT = "ck_homework_weeklyreport";
    public static final String HOMEWORK_WRONGBOOKTAB = "ck_homework_wrongbooktab";
    public static final String HOMEWORK_HOMEWORK = "ck_homework_homework";
    public static final String HOMEWORK_KNOWLEDGE = "ck_homework_knowledge";
    public static final String HOMEWORK_SUBJECT = "ck_homework_subject";
    public static final String HOMEWORK_DETAIL = "ck_homework_detail";

    public static final String CK_HOMEWORKDETAIL_COMMENT = "ck_homeworkdetail_comment";
    public static final String CK_HOMEWORKSUBMIT_SUBMIT = "ck_homeworksubmit_submit";

    public static final String KNOWLEDGE_ANALYSIS_DETAIL_TASK = "ck_knowledgeanalysis_knowledgedetail_task";
    public static final String KNOWLEDGE_ANALYSIS_DETAIL_WEAK = "ck_knowledgeanalysis_knowledgedetail_weak";
    public static final String KNOWLEDGE_ANALYSIS_NOTICE = "ck_knowledgeanalysis_notice";
    public static final String KNOWLEDGE_ANALYSIS_DETAIL = "ck_knowledgeanalysis_detail";
    public static final String KNOWLEDGE_ANALYSIS_DETAIL_EXCELLENT = "ck_knowledgeanalysis_knowledgedetail_excellent";
    public static final String KNOWLEDGE_ANALYSISS_SUBJECT = "ck_knowledgeanalysiss_subject";

    public static final String KNOWLEDGEDETAIL_PROMOTE = "ck_knowledgedetail_promote";
    public static final String KNOWLEDGEDETAIL_PROMOTE_VIPCENTER = "ck_knowledgedetail_promote_vipcenter";
    public static final String KNOWLEDGEDETAIL_HISTORY = "ck_knowledgedetail_history";
    public static final String KNOWLEDGEDETAIL_ANALYSIS = "ck_knowledgedetail_analysis";
    public static final String KNOWLEDGEDETAIL_VIDEO = "ck_knowledgedetail_video";

    /**
     * Sent by trackPaySuccessVip and trackPayFailVip. Both attach studentId, orderId and payType,
     * and the fail variant adds a reason attribute.
     */
    public static final String EVENT_PAY_SUCCESS_VIP = "event_pay_success_vip";
    public static final String EVENT_PAY_FAIL_VIP = "event_pay_fail_vip";
    public static final String CK_REALWRONGBOOK_BUYBOOK = "ck_realwrongbook_buybook";
    public static final String CK_REALWRONGBOOK_BUYBOOK_BUYBUTTON = "ck_realwrongbook_buybook_buybutton";

    public static final String TIANTIANLIAN_SUBMIT = "ck_tiantianlian_submit";
    public static final String TIANTIANLIAN_SUBMIT_PROMOTION = "ck_tiantianlian_submit_promotion";
    public static final String TIANTIANLIAN_SUBMIT_CONTINUE = "ck_tiantianlian_submit_continue";
    public static final String EVENT_TIANTIANLIAN_SUBMIT_SUCCESS = "event_tiantianlian_submit_success";
    public static final String EVENT_TIANTIANLIAN_SUBMIT_FAIL = "event_tiantianlian_submit_fail";
    public static final String PV_TIANTIANLIAN = "pv_tiantianlian";

    /**
     * Of the pv_ values, only PV_ZHOUBAO and PV_NOTICE go out with no attributes, through
     * trackZhoubao and trackNoticePv. Each other pv_ helper attaches at least one ID attribute.
     */
    public static final String PV_WRONGBOOKCORRECT = "pv_wrongbookcorrect";
    public static final String PV_WRONGBOOKDETAIL = "pv_wrongbookdetail";
    public static final String PV_HOMEWORKSUBMIT = "pv_homeworksubmit";
    public static final String PV_HOMEWORKFINISH_SUBMIT = "pv_homeworkfinish_submit";
    public static final String PV_HOMEWORK = "pv_homework";
    public static final String PV_HOMEWORKDETAIL = "pv_homeworkdetail";
    public static final String PV_KNOWLEDGEANALYSIS_TASK = "pv_knowledgeanalysis_task";
    public static final String PV_KNOWLEDGEANALYSIS_WEAK = "pv_knowledgeanalysis_weak";
    public static final String PV_KNOWLEDGEANALYSIS_EXCELLENT = "pv_knowledgeanalysis_excellent";
    public static final String PV_KNOWLEDGEPROMOTE = "pv_knowledgepromote";
    public static final String PV_KNOWLEDGEDETAIL_PROMOTE = "pv_knowledgedetail_promote";
    public static final String PV_KNOWLEDGEDETAIL_DETAIL = "pv_knowledgedetail_detail";
    public static final String PV_KNOWLEDGEDETAIL_VIDEO = "pv_knowledgedetail_video";
    public static final String PV_REALWRONGBOOK = "pv_realwrongbook";
    public static final String PV_REALWRONGBOOK_BUYBOOK = "pv_realwrongbook_buybook";
    public static final String PV_ZHOUBAO = "pv_zhoubao";
    public static final String PV_NOTICE = "pv_notice";
    public static final String PV_MINE = "pv_mine";
    public static final String PV_VIPCENTER = "pv_vipcenter";
    public static final String PV_VIPCENTER_BUYVIP = "pv_vipcenter_buyvip";

    /**
     * Success helpers for these pairs send time, homeworkId and studentId. The fail helpers add
     * the caller's reason under the key faildReason, not reason, so reports must query that exact
     * key.
     */
    public static final String EVENT_HOMEWORKSUBMIT_SUCCESS_COMMON = "event_homeworksubmit_success_common";
    public static final String EVENT_HOMEWORKSUBMIT_FAIL_COMMON = "event_homeworksubmit_fail_common";

    public static final String EVENT_HOMEWORKSUBMIT_QINIU_SUCCESS_COMMON = "event_homeworksubmit_qiniu_success_common";
    public static final String EVENT_HOMEWORKSUBMIT_QINIU_FAIL_COMMON = "event_homeworksubmit_qiniu_fail_common";

    /**
     * Correction success and fail events attach time, studentId and homeworkId in that order. The
     * fail helpers add the reason under the key reason, unlike the homework-submit fail helpers.
     */
    public static final String EVENT_WRONGBOOKCORRECT_SUCCESS_COMMON = "event_wrongbookcorrect_success_common";
    public static final String EVENT_WRONGBOOKCORRECT_FAIL_COMMON = "event_wrongbookcorrect_fail_common";

    public static final String EVENT_WRONGBOOKCORRECT_SUCCESS_ONEPAGE = "event_wrongbookcorrect_success_onepage";
    public static final String EVENT_WRONGBOOKCORRECT_FAIL_ONEPAGE = "event_wrongbookcorrect_fail_onepage";

    public static final String EVENT_WRONGBOOKCORRECT_QINIU_SUCCESS_COMMON = "event_wrongbookcorrect_qiniu_success_common";
    public static final String EVENT_WRONGBOOKCORRECT_QINIU_FAIL_COMMON = "event_wrongbookcorrect_qiniu_fail_common";

    public static final String EVENT_WRONGBOOKCORRECT_QINIU_SUCCESS_ONEPAGE = "event_wrongbookcorrect_qiniu_success_onepage";
    public static final String EVENT_WRONGBOOKCORRECT_QINIU_FAIL_ONEPAGE = "event_wrongbookcorrect_qiniu_fail_onepage";

    /**
     * None of the five jiazhangtong helpers attach attributes. Event IDs are case-sensitive
     * strings, so the capital L in messageList must be kept in both the constant and the helper
     * literal.
     */
    public static final String EVENT_MESSAGELIST_JIAZHANGTONG_CLICK = "event_messageList_jiazhangtong_click";
    public static final String EVENT_MINE_JIAZHANGTONG_CLICK = "event_mine_jiazhangtong_click";
    public static final String EVENT_POP_JIAZHANGTONG_KAITONG = "event_pop_jiazhangtong_kaitong";
    public static final String EVENT_MINE_JIAZHANGTONG_KAITONG = "event_mine_jiazhangtong_kaitong";
    public static final String EVENT_SHARE_JIAZHANGTONG_SUCCESS = "event_share_jiazhangtong_success";

    public static final String EVENT_KNOWLEDGEDETAIL_PROMOTE_SUCCESS = "event_knowledgedetail_promote_success";
    public static final String EVENT_KNOWLEDGEDETAIL_PROMOTE_FAIL = "event_knowledgedetail_promote_fail";

    /**
     * The values spell faild. The helpers trackPatchEventMergeApkFailed and
     * trackPatchEventDownloadPatchFailed send exactly these strings, so method names and event IDs
     * differ in spelling and must not be aligned in only one place.
     */
    public static final String PATCH_EVENT_MERGE_APK_SUCCESS = "patch_event_merge_apk_success";
    public static final String PATCH_EVENT_MERGE_APK_FAILD = "patch_event_merge_apk_faild";
    public static final String PATCH_EVENT_DOWNLOAD_PATCH = "patch_event_download_patch";
    public static final String PATCH_CK_DOWNLOAD_PATCH = "patch_ck_download_patch";
    public static final String PATCH_EVENT_DOWNLOAD_PATCH_FAILD = "patch_event_download_patch_faild";

    /**
     * The fail values contain a double underscore, callback__fail, while the success values
     * contain a single one. The helpers send the same strings, so any copy of the ID must keep
     * that form character for character.
     */
    public static final String EVENT_PAY_CALLBACK_FAIL_VIP = "event_pay_callback__fail_vip";
    public static final String EVENT_PAY_CALLBACK_SUCCESS_VIP = "event_pay_callback_success_vip";

    public static final String EVENT_PAY_CALLBACK_SUCCESS_WRONGBOOK = "event_pay_callback_success_wrongbook";
    public static final String EVENT_PAY_CALLBACK_FAIL_WRONGBOOK = "event_pay_callback__fail_wrongbook";

    public static final String EVENT_PAY_SUCCESS_WRONGBOOK = "event_pay_success_wrongbook";
    public static final String EVENT_PAY_FAIL_WRONGBOOK = "event_pay_fail_wrongbook";

    /**
     * Each of these three is sent with a single studentId attribute by its own helper. The helpers
     * differ only in the event ID string.
     */
    public static final String WRONGBOOK_REALWRONGBOOK_3CI = "ck_wrongbook_realwrongbook_3ci";
    public static final String WRONGBOOK_REALWRONGBOOK_10CI = "ck_wrongbook_realwrongbook_10ci";
    public static final String WRONGBOOK_REALWRONGBOOK_7TIAN = "ck_wrongbook_realwrongbook_7tian";
    public static final String CK_VIPCENTER_ORDER = "ck_vipcenter_order";
    public static final String CK_REALWRONGBOOK_ORDER = "ck_realwrongbook_order";
    public static final String CK_REALWRONGBOOK_SUBJECT = "ck_realwrongbook_subject";

    public static final String CK_USERINFORMATION = "ck_userinformation";

    public static final String CK_CLASSMANAGE = "ck_classmanage";

    public static final String CK_VIPCENTER = "ck_vipcenter";

    public static final String CK_REALWRONGBOOK = "ck_realwrongbook";

    public static final String CK_WRONGBOOKONEPAGE_SUBMIT = "ck_wrongbookonepage_submit";

    public static final String CK_SETTING = "ck_setting";

    public static final String CK_TELEPHONE = "ck_telephone";

    public static final String CK_ASSISTANT = "ck_assistant";

    public static final String CK_FEEDBACK = "ck_feedback";

    public static final String CK_USER_GETCODE = "ck_user_getcode";

    public static final String EVENT_USER_LOGINBYCODE = "event_user_loginbycode";

    public static final String WRONGBOOK_HOMEWORKTAB = "ck_wrongbook_homeworktab";

    public static final String CK_KNOWLEDGEANALYSIS = "ck_knowledgeanalysis";

    public static final String CK_KNOWLEDGEPROMOTE = "ck_knowledgepromote";
    public static final String KNOWLEDGEPROMOTE_KNOWLEDGEDETAIL = "ck_knowledgepromote_knowledgedetail";
    public static final String KNOWLEDGEPROMOTE_SUBJECT = "ck_knowledgepromote_subject";
    public static final String KNOWLEDGEPROMOTE_NOTICE = "ck_knowledgepromote_notice";

    public static final String CK_HOMEWORK = "ck_homework";
    public static final String CK_HOMEWORKFINISH = "ck_homeworkfinish";
    public static final String WRONGBOOKCORRECT_CORRECT = "ck_wrongbookcorrect_correct";
    public static final String CK_MINE = "ck_mine";
    public static final String CK_VIPCENTER_BUYVIP = "ck_vipcenter_buyvip";
    public static final String CK_VIPCENTER_SUBJECT = "ck_vipcenter_subject";
    public static final String CK_VIPCENTER_BUYVIP_BUYBUTTON = "ck_vipcenter_buyvip_buybutton";
    public static final String PV_WRONGBOOK_UNCORRECT = "pv_wrongbook_uncorrect";
    public static final String PV_WRONGBOOK_CORRECT = "pv_wrongbook_correct";
    public static final String WRONGBOOK_SUBJECT = "ck_wrongbook_subject";
    public static final String WRONGBOOK_TIME = "ck_wrongbook_time";
    public static final String WRONGBOOK_PRINT = "ck_wrongbook_print";


    //上传作业相关日志
    public static String SUBMIT_HOMEWORK_CLICK = "submit_homework_click";

    /**
     * Unlike the constants above, these submit-log IDs are not final. The helpers read the field
     * at call time, so reassigning it changes the event ID every later call sends.
     */
    public static String SUBMIT_HOMEWORK_STATE = "submit_homework_state";

    public static String UPLOAD_HOMEWORK_STATE = "upload_homework_state";

    public static String DISK_SIZE_INSUFFICIENT = "disk_size_insufficient";

    public static String SUBMIT_WRONG_BOOK_FAIL = "submit_wrong_book_fail";

    public static String SUBMIT_WRONG_BOOK_STATE = "submit_wrong_book_state";

    public static String SUBMIT_TOTAL_TIME = "submit_total_time";

    /**
     * Read by trackSubmitLogRecord, which only sends it after confirming a student profile is
     * loaded.
     */
    public static final String SUBMIT_LOG_RECORD = "submit_log_record";

    /**
     * Same string as the literal hard-coded in trackVipPayState, so that helper reports under this
     * ID even though it does not read the field.
     */
    public static final String VIP_PAY_STATE = "vip_pay_state";

    /**
     * Sends the event with no attribute map, so it is counted without any breakdown. The literal
     * equals CK_NOTICE_DETAIL.
     */
    public static void trackNoticeDetail(Context context) {
        //ck_notice_detail
        String eventValue = "ck_notice_detail";
        MobclickAgent.onEvent(context, eventValue);
    }

    /**
     * Attributes go into a LinkedHashMap, so they iterate in insertion order: studentId, then
     * selectClass. A null argument is stored as a null value rather than skipped.
     */
    public static void trackKnowledgeAnalysisExcellent(Context context, String studentId, String selectClass) {
        //pv_knowledgeanalysis_excellent
        String eventValue = "pv_knowledgeanalysis_excellent";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("selectClass", selectClass);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * The time attribute is passed through exactly as the caller formatted it. This helper adds no
     * timestamp of its own, unlike the error-statistics helpers, which format new Date()
     * themselves.
     */
    public static void trackWrongbookCorrectSuccessOnepage(Context context, String time, String studentId, String homeworkId) {
        //event_wrongbookcorrect_success_onepage
        String eventValue = "event_wrongbookcorrect_success_onepage";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("time", time);
        map.put("studentId", studentId);
        map.put("homeworkId", homeworkId);

        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Attribute-free counterpart of trackWrongbookDetailCorrect. The two differ only in the event
     * ID string.
     */
    public static void trackWrongbookDetailUncorrect(Context context) {
        //ck_wrongbook_detail_uncorrect
        String eventValue = "ck_wrongbook_detail_uncorrect";
        MobclickAgent.onEvent(context, eventValue);
    }


    /**
     * Same attribute shape as trackKnowledgeAnalysisExcellent and trackKnowledgeAnalysisWeak, so
     * the three can be compared by studentId and selectClass. Only the event ID differs.
     */
    public static void trackKnowledgeAnalysisTask(Context context, String studentId, String selectClass) {
        //pv_knowledgeanalysis_task
        String eventValue = "pv_knowledgeanalysis_task";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("selectClass", selectClass);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Builds one brace-wrapped text attribute from all four arguments by string concatenation,
     * without quoting, so a null argument appears as the word null. For example, u1, p1, 30, ok
     * give parameter {user:u1,payType:p1,fee:30,state:ok,phone:Android}.
     */
    public static void trackVipPayState(Context context, String userName, String payType,String fee,String state) {
        //vip_pay_state
        String eventValue = "vip_pay_state";
        Map map = new LinkedHashMap();
        map.put("parameter", "{user:" + userName +
                ",payType:" + payType +
                ",fee:" + fee +
                ",state:"+state +
                ",phone:Android}"

        );
        // State is also stored as its own attribute, so the outcome can be grouped directly
        // without parsing the combined parameter text.
        map.put("state",  state);
        MobclickAgent.onEvent(context, eventValue,map);
    }


    /**
     * Reads the constant rather than a literal. It stores the subject under the key subject, while
     * trackHomeworkFinishTiantianlian uses selectSubject. String.valueOf turns a null argument
     * into the text null.
     */
    public static void trackHomeworkFinishWeakwrongbookVipcenter(Context context, String selectSubject) {
        String eventValue = CK_HOMEWORKFINISH_WEAKWRONGBOOK_VIPCENTER;
        Map<String, String> map = new LinkedHashMap<>();
        map.put("subject", String.valueOf(selectSubject));
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Third member of the excellent, task and weak set. It sends studentId then selectClass under
     * its own event ID.
     */
    public static void trackKnowledgeAnalysisWeak(Context context, String studentId, String selectClass) {
        //pv_knowledgeanalysis_weak
        String eventValue = "pv_knowledgeanalysis_weak";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("selectClass", selectClass);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Precondition: a student with a profile must be loaded. The ID is read through a chain of
     * getters with no null check, so a null student or profile throws NullPointerException before
     * anything is sent.
     */
    public static void trackPromoteErrorStatistics(Context context, String reason) {
        Map hashMap = new LinkedHashMap();
        // The promoteLog text joins student ID, the current time, the reason and the device model.
        // For ID 1001 and reason timeout it gives {sId:1001,time:<now>,error:timeout,phone:Android
        // <model>}.
        hashMap.put("promoteLog",
                "{sId:" + MyApplication.getAppContext().getStudent().getProFile().getStudentID()
                        + ",time:" + DateUtils.dateMinuteFormat.format(new Date())
                        + ",error:" + reason
                        + ",phone:Android " + Build.MODEL + "}");
        // Reason is repeated as errorType so events can be grouped by cause without parsing the
        // promoteLog text.
        hashMap.put("errorType", reason);
        MobclickAgent.onEvent(context, AnalyticsEvents.PROMOTE_ERROR_STATISTICS, hashMap);
    }

    /**
     * Attribute-free click counter; the literal equals WRONGBOOK_TIME.
     */
    public static void trackWrongbookTime(Context context) {
        // ck_wrongbook_time
        String eventValue = "ck_wrongbook_time";
        MobclickAgent.onEvent(context, eventValue);
    }

    /**
     * Adds subGroup as a third attribute after studentId and selectClass. Insertion order in the
     * LinkedHashMap keeps that sequence.
     */
    public static void trackKnowledgePromotePv(Context context, String studentId, String selectClass, String subGroup) {
        //pv_knowledgepromote
        String eventValue = "pv_knowledgepromote";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("selectClass", selectClass);
        map.put("subGroup", subGroup);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Uses a HashMap, so attribute iteration order is not defined, unlike the LinkedHashMap
     * helpers. The event ID comes from the non-final SUBMIT_HOMEWORK_CLICK field at call time, and
     * the keys use snake_case.
     */
    public static void trackSubmitHomeworkClick(Context context, String homework_id,String student_id) {
        Map<String, String> map = new HashMap<>();
        map.put("homework_id", homework_id);
        map.put("student_id", student_id);
        MobclickAgent.onEvent(context, SUBMIT_HOMEWORK_CLICK, map);
    }


    /**
     * Sends the event with no attributes. The literal matches WRONGBOOK_HOMEWORKTAB.
     */
    public static void trackWrongbookHomeworkTab(Context context) {
        //ck_wrongbook_homeworktab
        String eventValue = "ck_wrongbook_homeworktab";
        MobclickAgent.onEvent(context, eventValue);
    }

    /**
     * Records only studentId; the field PV_MINE holds the same string.
     */
    public static void trackMinePv(Context context, String studentId) {
        //pv_mine
        String eventValue = "pv_mine";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Same construction and precondition as trackPromoteErrorStatistics. The text goes under
     * submitLog, and the event is SUBMIT_ERROR_STATISTICS, so the three error helpers stay
     * separable by event and key.
     */
    public static void trackSubmitErrorStatistics(Context context, String reason) {
        Map hashMap = new LinkedHashMap();
        hashMap.put("submitLog",
                "{sId:" + MyApplication.getAppContext().getStudent().getProFile().getStudentID()
                        + ",time:" + DateUtils.dateMinuteFormat.format(new Date())
                        + ",error:" + reason
                        + ",phone:Android " + Build.MODEL + "}");
        hashMap.put("errorType", reason);
        MobclickAgent.onEvent(context, AnalyticsEvents.SUBMIT_ERROR_STATISTICS, hashMap);
    }

    /**
     * Sends the event with no attributes; paired with trackWrongbookTime and trackWrongbookPrint
     * on the same screen family.
     */
    public static void trackWrongbookSubject(Context context) {
        //ck_wrongbook_subject
        String eventValue = "ck_wrongbook_subject";
        MobclickAgent.onEvent(context, eventValue);
    }

    /**
     * Attribute-free, one of only two pv_ helpers without a map.
     */
    public static void trackNoticePv(Context context) {
        //pv_notice
        String eventValue = "pv_notice";
        MobclickAgent.onEvent(context, eventValue);

    }

    /**
     * All three values go in as given under snake_case keys. The state string is not checked, so
     * any value the caller passes is reported.
     */
    public static void trackSubmitHomeworkState(Context context, String state,String homework_id,String student_id) {
        Map<String, String> map = new HashMap<>();
        map.put("state", state);
        map.put("homework_id", homework_id);
        map.put("student_id", student_id);
        MobclickAgent.onEvent(context, SUBMIT_HOMEWORK_STATE, map);
    }


    /**
     * Counted without attributes. trackZhoubaoDetailVipcenter reports the sibling ID.
     */
    public static void trackZhoubaoDetail(Context context) {
        //ck_zhoubao_detail
        String eventValue = "ck_zhoubao_detail";
        MobclickAgent.onEvent(context, eventValue);
    }


    /**
     * Subject IDs are sent under the key orderContent, not subjectIds. Reports must query
     * orderContent. trackRealwrongbookBuybookView uses the same key.
     */
    public static void trackVipcenterBuyVipView(Context context, String studentId, String subjectIds) {
        //pv_vipcenter_buyvip
        String eventValue = "pv_vipcenter_buyvip";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("orderContent", subjectIds);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * The only helper with a guard. If the student or its profile is null, it returns without
     * sending, instead of failing on the getter chain as the error-statistics helpers would.
     */
    public static void trackSubmitLogRecord(Context context, final String logUrl) {
        if (MyApplication.getAppContext().getStudent() == null || MyApplication.getAppContext().getStudent().getProFile() == null)
            return;
        Map<String, String> map = new LinkedHashMap<>();
        // The text carries student ID, device model and the caller's log URL. For ID 1001 it gives
        // {sId:1001,phone:<model>,logUrl:<url>}.
        map.put("logsContent", "{sId:" + MyApplication.getAppContext().getStudent().getProFile().getStudentID()+
                ",phone:"+ Build.MODEL +
                ",logUrl:" + logUrl + "}");

        MobclickAgent.onEvent(context, SUBMIT_LOG_RECORD, map);
    }


    /**
     * Attribute-free sibling of trackZhoubaoDetail.
     */
    public static void trackZhoubaoDetailVipcenter(Context context) {
        //ck_zhoubao_detail_vipcenter
        String eventValue = "ck_zhoubao_detail_vipcenter";
        MobclickAgent.onEvent(context, eventValue);
    }


    /**
     * Mirrors trackVipcenterBuyVipView, sending subject IDs under orderContent with studentId
     * first.
     */
    public static void trackRealwrongbookBuybookView(Context context, String studentId, String subjectIds) {
        //pv_realwrongbook_buybook
        String eventValue = "pv_realwrongbook_buybook";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("orderContent", subjectIds);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * HashMap with three snake_case and camelCase keys. The ID comes from the non-final
     * SUBMIT_WRONG_BOOK_FAIL field when the method runs.
     */
    public static void trackSubmitWrongBookFail(Context context,String errorAnswerId,String student_id,String questionId){
        Map<String, String> map = new HashMap<>();
        map.put("errorAnswerId", errorAnswerId);
        map.put("student_id", student_id);
        map.put("questionId", questionId);
        MobclickAgent.onEvent(context, SUBMIT_WRONG_BOOK_FAIL, map);
    }

    /**
     * The literal equals CK_CLASSMANAGE; sends studentId only.
     */
    public static void trackClassManage(Context context, String studentId) {
        String eventValue = "ck_classmanage";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }


    /**
     * Sends studentId only. trackRealwrongbookEvent sends the same attribute under
     * ck_realwrongbook.
     */
    public static void trackRealwrongbookPv(Context context, String studentId) {
        //pv_realwrongbook
        String eventValue = "pv_realwrongbook";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Attribute order is student_id then state as inserted, but a HashMap does not preserve that
     * order.
     */
    public static void trackSubmitWrongBookState(Context context,String student_id,String state){
        Map<String, String> map = new HashMap<>();
        map.put("student_id", student_id);
        map.put("state", state);
        MobclickAgent.onEvent(context, SUBMIT_WRONG_BOOK_STATE, map);
    }


    /**
     * String.valueOf maps a null subject to the text null, so the attribute is never a null value.
     */
    public static void trackHomeworkFinishTiantianlian(Context context, String selectSubject) {
        String eventValue = "ck_homeworkfinish_tiantianlian";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("selectSubject", String.valueOf(selectSubject));
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Records only studentId; the literal equals PV_VIPCENTER.
     */
    public static void trackVipcenterView(Context context, String studentId) {
        String eventValue = "pv_vipcenter";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Attribute-free. The literal keeps the capital L of messageList.
     */
    public static void trackMessageListJiazhangtongClick(Context context) {
        String eventValue = "event_messageList_jiazhangtong_click";
        MobclickAgent.onEvent(context, eventValue);
    }

    /**
     * Continue and promotion clicks on the same submit screen are separate IDs with identical
     * studentId attributes.
     */
    public static void trackTiantianlianSubmitContinue(Context context, String studentId) {
        String eventValue = "ck_tiantianlian_submit_continue";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Four attributes in insertion order: studentId, classId, subjectId, term.
     * trackWrongbookUncorrectView sends the identical set under its own ID.
     */
    public static void trackWrongbookCorrectView(Context context, String studentId,
                                                 String classId, String subjectId, String term) {
        String eventValue = "pv_wrongbook_correct";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("classId", classId);
        map.put("subjectId", subjectId);
        map.put("term", term);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Attribute-free click on the jiazhangtong entry from the mine screen.
     */
    public static void trackMineJiazhangtongClick(Context context) {
        String eventValue = "event_mine_jiazhangtong_click";
        MobclickAgent.onEvent(context, eventValue);
    }

    /**
     * Counterpart of trackTiantianlianSubmitContinue with the same single attribute.
     */
    public static void trackTiantianlianSubmitPromotion(Context context, String studentId) {
        String eventValue = "ck_tiantianlian_submit_promotion";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Same four attributes as trackWrongbookCorrectView, so the two views can be compared by
     * class, subject and term.
     */
    public static void trackWrongbookUncorrectView(Context context, String studentId,
                                                   String classId, String subjectId, String term) {
        String eventValue = "pv_wrongbook_uncorrect";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("classId", classId);
        map.put("subjectId", subjectId);
        map.put("term", term);
        MobclickAgent.onEvent(context, eventValue, map);
    }


    /**
     * Attribute-free. trackMineJiazhangtongKaitong reports the same action from the mine screen
     * under a separate ID.
     */
    public static void trackPopJiazhangtongKaitong(Context context) {
        String eventValue = "event_pop_jiazhangtong_kaitong";
        MobclickAgent.onEvent(context, eventValue);
    }

    /**
     * Sends no attributes; the literal equals CK_HOMEWORKFINISH_NOTICE.
     */
    public static void trackHomeworkFinishNotice(Context context) {
        String eventValue = "ck_homeworkfinish_notice";
        MobclickAgent.onEvent(context, eventValue);
    }


    /**
     * Sends studentId only, under the same ID as the field PV_WRONGBOOKCORRECT.
     */
    public static void trackWrongbookCorrectPv(Context context, String studentId) {
        //pv_wrongbookcorrect
        String eventValue = "pv_wrongbookcorrect";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Attribute-free sibling of trackPopJiazhangtongKaitong.
     */
    public static void trackMineJiazhangtongKaitong(Context context) {
        String eventValue = "event_mine_jiazhangtong_kaitong";
        MobclickAgent.onEvent(context, eventValue);
    }

    /**
     * The int homeworkId is turned into text, so 42 is sent as 42. Other homework helpers take
     * homeworkId as a String already.
     */
    public static void trackHomeworkFinishSubmit(Context context, int homeworkId) {
        String eventValue = "ck_homeworkfinish_submit";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("homeworkId", String.valueOf(homeworkId));
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Single studentId attribute; the literal equals PV_WRONGBOOKDETAIL.
     */
    public static void trackWrongbookDetailPv(Context context, String studentId) {
        //pv_wrongbookdetail
        String eventValue = "pv_wrongbookdetail";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Attribute-free; the literal equals EVENT_SHARE_JIAZHANGTONG_SUCCESS.
     */
    public static void trackShareJiazhangtongSuccess(Context context) {
        String eventValue = "event_share_jiazhangtong_success";
        MobclickAgent.onEvent(context, eventValue);
    }


    /**
     * Three attributes in the order studentId, knowledgeId, selectClass, matching the task and
     * weak detail helpers.
     */
    public static void trackKnowledgeAnalysisDetailExcellent(Context context, String studentId, String knowledgeId, String selectClass) {
        //ck_knowledgeanalysis_knowledgedetail_excellent
        String eventValue = "ck_knowledgeanalysis_knowledgedetail_excellent";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("knowledgeId", knowledgeId);
        map.put("selectClass", selectClass);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * One of the two attribute-free pv_ helpers.
     */
    public static void trackZhoubao(Context context) {
        //pv_zhoubao
        String eventValue = "pv_zhoubao";
        MobclickAgent.onEvent(context, eventValue);
    }


    /**
     * Packs all five values into one student attribute separated by semicolons and spaces, not the
     * commas used elsewhere. For example, 7, 12, 5, 3400, 1 give {sid:7; hid:12; qCount:5;
     * totalTime:3400; failCount:1}.
     */
    public static void trackSubmitTotalTime(Context context, String sid, String hid, String qCount, String totalTime,String failCount) {
        Map map = new LinkedHashMap();
        map.put("student", "{sid:" + sid + "; "
                + "hid:" + hid + "; "
                + "qCount:" + qCount + "; "
                + "totalTime:" + totalTime + "; "
                + "failCount:" + failCount +"}"
        );
        // The event ID is the non-final SUBMIT_TOTAL_TIME field, read when the call runs.
        MobclickAgent.onEvent(context, SUBMIT_TOTAL_TIME, map);
    }


    /**
     * Same int-to-text conversion as trackHomeworkFinishSubmit, under a separate event ID.
     */
    public static void trackHomeworkFinishPrint(Context context, int homeworkId) {
        String eventValue = "ck_homeworkfinish_print";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("homeworkId", String.valueOf(homeworkId));
        MobclickAgent.onEvent(context, eventValue, map);
    }


    /**
     * Sends studentId under ck_realwrongbook. The pv_ sibling trackRealwrongbookPv sends the same
     * attribute.
     */
    public static void trackRealwrongbookEvent(Context context, String studentId) {
        String eventValue = "ck_realwrongbook";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Same three keys as trackSubmitHomeworkState but under UPLOAD_HOMEWORK_STATE, so upload and
     * submit states are counted apart.
     */
    public static void trackUploadHomeworkState(Context context,String state,String homework_id,String student_id) {
        Map<String, String> map = new HashMap<>();
        map.put("state", state);
        map.put("homework_id", homework_id);
        map.put("student_id", student_id);
        MobclickAgent.onEvent(context, UPLOAD_HOMEWORK_STATE, map);
    }

    /**
     * Sends studentId only; the literal equals CK_FEEDBACK.
     */
    public static void trackFeedback(Context context, String studentId) {
        String eventValue = "ck_feedback";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Sends the subject by name under subjectName. trackRealwrongbookBuybookView sends IDs under
     * orderContent instead.
     */
    public static void trackRealwrongbookBuybookEvent(Context context, String studentId, String subjectName) {
        String eventValue = "ck_realwrongbook_buybook";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("subjectName", subjectName);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Sends studentId, classId and subjectId, but no term, unlike the wrong-book view helpers.
     */
    public static void trackHomeworkDetail(Context context, String studentId, String classId, String subjectId) {
        String eventValue = "ck_homework_detail";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("classId", classId);
        map.put("subjectId", subjectId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Single studentId attribute; the literal equals CK_REALWRONGBOOK_ORDER.
     */
    public static void trackRealwrongbookOrder(Context context, String studentId) {
        String eventValue = "ck_realwrongbook_order";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * String.valueOf turns a null subject into the text null before it is stored.
     */
    public static void trackHomeworkFinishCui(Context context, String selectSubject) {
        String eventValue = "ck_homeworkfinish_cui";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("selectSubject", String.valueOf(selectSubject));
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Records only studentId despite the subject event name; no subject value is attached.
     */
    public static void trackRealwrongbookSubject(Context context, String studentId) {
        String eventValue = "ck_realwrongbook_subject";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Single studentId attribute; the literal equals HOMEWORK_KNOWLEDGE.
     */
    public static void trackHomeworkKnowledge(Context context, String studentId) {
        String eventValue = "ck_homework_knowledge";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Single studentId attribute; the literal equals CK_TELEPHONE.
     */
    public static void trackTelephone(Context context, String studentId) {
        String eventValue = "ck_telephone";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }


    /**
     * The failure reason goes under faildReason, matching trackHomeworkSubmitFail, so both fail
     * events can be read with one key.
     */
    public static void trackHomeworkSubmitQiniuFail(Context context, String time, String homeworkId,
                                                    String studentId, String reason) {
        //event_homeworksubmit_qiniu_fail_common
        String eventValue = "event_homeworksubmit_qiniu_fail_common";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("time", time);
        map.put("homeworkId", homeworkId);
        map.put("studentId", studentId);
        map.put("faildReason", reason);
        MobclickAgent.onEvent(context, eventValue, map);

    }

    /**
     * Single studentId attribute; the literal equals CK_SETTING.
     */
    public static void trackSetting(Context context, String studentId) {
        String eventValue = "ck_setting";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }


    /**
     * Success counterpart of trackHomeworkSubmitQiniuFail, with the same first three attributes
     * and no reason.
     */
    public static void trackHomeworkSubmitQiniuSuccess(Context context, String time, String homeworkId,
                                                       String studentId) {
        //event_homeworksubmit_qiniu_success_common
        String eventValue = "event_homeworksubmit_qiniu_success_common";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("time", time);
        map.put("homeworkId", homeworkId);
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);

    }

    /**
     * The knowledge ID is stored under the key knowLedgeId with a capital L. The knowledge-detail
     * helpers use knowledgeId, so reports must query both spellings separately.
     */
    public static void trackTiantianlianSubmit(Context context, String studentId, String knowLedgeId) {
        String eventValue = "ck_tiantianlian_submit";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("knowLedgeId", knowLedgeId);
        MobclickAgent.onEvent(context, eventValue, map);
    }


    /**
     * Single studentId attribute; the literal equals HOMEWORK_WEEKLYREPORT.
     */
    public static void trackHomeworkWeeklyReport(Context context, String studentId) {
        String eventValue = "ck_homework_weeklyreport";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * The reason is stored under errorReason; other fail helpers use reason or faildReason.
     */
    public static void trackTiantianlianSubmitFail(Context context, String studentId,
                                                   String errorReason) {
        String eventValue = "event_tiantianlian_submit_fail";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("errorReason", errorReason);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Click on the promote entry, with studentId and knowledgeId. Its outcomes are reported by
     * trackKnowledgeDetailPromoteSuccess and trackKnowledgeDetailPromoteFail.
     */
    public static void trackKnowledgeDetailPromote(Context context, String studentId,
                                                   String knowledgeId) {
        String eventValue = "ck_knowledgedetail_promote";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("knowledgeId", knowledgeId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Success counterpart of trackTiantianlianSubmitFail, sending only studentId.
     */
    public static void trackTiantianlianSubmitSuccess(Context context, String studentId) {
        String eventValue = "event_tiantianlian_submit_success";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Adds reason after studentId and knowledgeId; insertion order keeps it last.
     */
    public static void trackKnowledgeDetailPromoteFail(Context context, String studentId,
                                                       String knowledgeId, String reason) {
        String eventValue = "event_knowledgedetail_promote_fail";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("knowledgeId", knowledgeId);
        map.put("reason", reason);
        MobclickAgent.onEvent(context, eventValue, map);
    }


    /**
     * Sends homeworkId as a String. trackHomeworksubmitPv attaches the same single attribute under
     * its own ID.
     */
    public static void trackHomeworkSubmitSubmit(Context context, String homeworkId) {
        String eventValue = "ck_homeworksubmit_submit";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("homeworkId", homeworkId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Same two attributes as the promote click, so clicks and successes can be matched by
     * knowledgeId.
     */
    public static void trackKnowledgeDetailPromoteSuccess(Context context, String studentId,
                                                          String knowledgeId) {
        String eventValue = "event_knowledgedetail_promote_success";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("knowledgeId", knowledgeId);
        MobclickAgent.onEvent(context, eventValue, map);
    }


    /**
     * Same four attributes as the upload-stage fail helper, with the reason under faildReason.
     */
    public static void trackHomeworkSubmitFail(Context context, String time, String homeworkId,
                                               String studentId, String reason) {
        //event_homeworksubmit_fail_common
        String eventValue = "event_homeworksubmit_fail_common";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("time", time);
        map.put("homeworkId", homeworkId);
        map.put("studentId", studentId);
        map.put("faildReason", reason);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Attribute-free; the literal equals PATCH_CK_DOWNLOAD_PATCH.
     */
    public static void trackPatchCkDownloadPatch(Context context) {
        String eventValue = "patch_ck_download_patch";
        MobclickAgent.onEvent(context, eventValue);
    }


    /**
     * Converts the int knowledgeId to text. The knowledge-detail helpers instead receive it as a
     * String.
     */
    public static void trackHomeworkFinishKnowledge(Context context, int knowledgeId) {
        String eventValue = "ck_homeworkfinish_knowledge";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("knowledgeId", String.valueOf(knowledgeId));
        MobclickAgent.onEvent(context, eventValue, map);
    }


    /**
     * Three attributes and no reason; success half of trackHomeworkSubmitFail.
     */
    public static void trackHomeworkSubmitSuccess(Context context, String time, String homeworkId,
                                                  String studentId) {
        //event_homeworksubmit_success_common
        String eventValue = "event_homeworksubmit_success_common";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("time", time);
        map.put("homeworkId", homeworkId);
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Same construction and precondition as the promote and submit error helpers. It uses the
     * correctionLog key and the CORRECTION_ERROR_STATISTICS event.
     */
    public static void trackCorrectionErrorStatistics(Context context, String reason) {
        Map hashMap = new LinkedHashMap();
        hashMap.put("correctionLog",
                "{sId:" + MyApplication.getAppContext().getStudent().getProFile().getStudentID()
                        + ",time:" + DateUtils.dateMinuteFormat.format(new Date())
                        + ",error:" + reason
                        + ",phone:Android " + Build.MODEL + "}");
        hashMap.put("errorType", reason);
        MobclickAgent.onEvent(context, AnalyticsEvents.CORRECTION_ERROR_STATISTICS, hashMap);
    }

    /**
     * studentId then knowledgeId; same shape as the history and video helpers.
     */
    public static void trackKnowledgeDetailAnalysis(Context context,
                                                    String studentId, String knowledgeId) {
        String eventValue = "ck_knowledgedetail_analysis";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("knowledgeId", knowledgeId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Same three attributes as the excellent and weak detail helpers, differing only in event ID.
     */
    public static void trackKnowledgeAnalysisDetailTask(Context context, String studentId, String knowledgeId, String selectClass) {
        //ck_knowledgeanalysis_knowledgedetail_task
        String eventValue = "ck_knowledgeanalysis_knowledgedetail_task";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("knowledgeId", knowledgeId);
        map.put("selectClass", selectClass);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * diskSize is reported as the caller's text; no unit or parsing is applied. The ID comes from
     * the non-final DISK_SIZE_INSUFFICIENT field.
     */
    public static void trackDiskSizeInsufficient(Context context, String homework_id, String student_id, String diskSize) {
        Map<String, String> map = new HashMap<>();
        map.put("homework_id", homework_id);
        map.put("student_id", student_id);
        map.put("diskSize", diskSize);
        MobclickAgent.onEvent(context, DISK_SIZE_INSUFFICIENT, map);
    }

    /**
     * Sends studentId and selectClass without a knowledgeId, unlike the three knowledge-detail
     * analysis helpers.
     */
    public static void trackKnowledgeAnalysisDetail(Context context, String studentId, String selectClass) {
        String eventValue = "ck_knowledgeanalysis_detail";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("selectClass", selectClass);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * The account is stored under the key userAccout, matching trackUserLoginByCode, so code
     * requests and code logins can be joined on that key.
     */
    public static void trackUserGetcode(Context context, String userAccout) {
        String eventValue = "ck_user_getcode";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("userAccout", userAccout);
        MobclickAgent.onEvent(context, eventValue, map);


    }

    /**
     * Attribute-free; sends the faild spelling held by PATCH_EVENT_DOWNLOAD_PATCH_FAILD.
     */
    public static void trackPatchEventDownloadPatchFailed(Context context) {
        String eventValue = "patch_event_download_patch_faild";
        MobclickAgent.onEvent(context, eventValue);

    }

    /**
     * studentId then knowledgeId; the literal equals KNOWLEDGEDETAIL_HISTORY.
     */
    public static void trackKnowledgeDetailHistory(Context context, String studentId, String knowledgeId) {
        String eventValue = "ck_knowledgedetail_history";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("knowledgeId", knowledgeId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Single studentId attribute; the literal equals CK_USERINFORMATION.
     */
    public static void trackUserInformation(Context context, String studentId) {
        String eventValue = "ck_userinformation";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Attribute-free; the failure counterpart is trackPatchEventDownloadPatchFailed.
     */
    public static void trackPatchEventDownloadPatch(Context context) {
        String eventValue = "patch_event_download_patch";
        MobclickAgent.onEvent(context, eventValue);
    }


    /**
     * studentId then knowledgeId; the pv_ counterpart is trackKnowledgeDetailVideoPv.
     */
    public static void trackKnowledgeDetailVideo(Context context, String studentId, String knowledgeId) {
        String eventValue = "ck_knowledgedetail_video";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("knowledgeId", knowledgeId);

        MobclickAgent.onEvent(context, eventValue, map);
    }


    /**
     * Uses the userAccout key, the same as trackUserGetcode.
     */
    public static void trackUserLoginByCode(Context context, String userAccout) {
        String eventValue = "event_user_loginbycode";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("userAccout", userAccout);
        MobclickAgent.onEvent(context, eventValue, map);


    }

    /**
     * The device name comes from the caller under the key devieName. This helper does not read
     * Build.MODEL itself, unlike the error-statistics helpers.
     */
    public static void trackPatchEventMergeApkFailed(Context context, String userName, String devieName) {
        String eventValue = "patch_event_merge_apk_faild";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("userName", userName);
        map.put("devieName", devieName);
        MobclickAgent.onEvent(context, eventValue, map);

    }

    /**
     * Single studentId attribute; the literal equals KNOWLEDGE_ANALYSIS_NOTICE.
     */
    public static void trackKnowledgeAnalysisNotice(Context context, String studentId) {
        String eventValue = "ck_knowledgeanalysis_notice";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Sends under the same ID as trackLoginLog but with keys userName and errorReason, so one
     * event ID carries two different attribute layouts.
     */
    public static void trackLoginErrorStatistics(Context context, String userName, String errorReason) {
        String eventValue = "loginErrorStatistics";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("userName", userName);
        map.put("errorReason", errorReason);
        MobclickAgent.onEvent(context, eventValue, map);
    }


    /**
     * Attribute-free; sends the value held by PATCH_EVENT_MERGE_APK_SUCCESS.
     */
    public static void trackPatchEventMergeApkSuccess(Context context) {
        String eventValue = "patch_event_merge_apk_success";
        MobclickAgent.onEvent(context, eventValue);


    }

    /**
     * studentId then knowledgeId, recorded when a detail is opened from the promote list.
     */
    public static void trackKnowledgePromoteKnowledgeDetail(Context context, String studentId,
                                                            String knowledgeId) {
        String eventValue = "ck_knowledgepromote_knowledgedetail";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("knowledgeId", knowledgeId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Single studentId attribute under ck_vipcenter; trackVipcenterView reports the pv_ sibling.
     */
    public static void trackVipcenterClick(Context context, String studentId) {
        String eventValue = "ck_vipcenter";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Identifies the user by the caller's loginId instead of the student profile, so it reads no
     * profile and can run before one is loaded. For loginId a1 and error bad, loginLog is
     * {user:a1,time:<now>,error:bad,phone:Android <model>}.
     */
    public static void trackLoginLog(Context context, String errorLog, String loginId) {
        Map hashMap = new LinkedHashMap();
        hashMap.put("loginLog",
                "{user:" + loginId
                        + ",time:" + DateUtils.dateMinuteFormat.format(new Date())
                        + ",error:" + errorLog
                        + ",phone:Android " + Build.MODEL + "}");
        // The raw error text doubles as errorType for grouping, as in the other error-statistics
        // helpers.
        hashMap.put("errorType", errorLog);
        MobclickAgent.onEvent(context, AnalyticsEvents.LOGIN_ERROR_STATISTICS_KEY, hashMap);
    }

    /**
     * Single studentId attribute; the literal equals KNOWLEDGEPROMOTE_NOTICE.
     */
    public static void trackKnowledgePromoteNotice(Context context, String studentId) {
        String eventValue = "ck_knowledgepromote_notice";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }


    /**
     * Single studentId attribute; the literal equals CK_VIPCENTER_ORDER.
     */
    public static void trackVipcenterOrder(Context context, String studentId) {
        String eventValue = "ck_vipcenter_order";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Single studentId attribute; the literal equals CK_ASSISTANT.
     */
    public static void trackAssistant(Context context, String studentId) {
        String eventValue = "ck_assistant";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * The paycode argument is stored under the key payType, as in every pay helper here, so pay
     * events share one key for the payment method.
     */
    public static void trackPayCallbackFailVip(Context context, String studentId, String orderId,
                                               String paycode, String reason) {
        // event_pay_callback__fail_vip
        String eventValue = "event_pay_callback__fail_vip";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("orderId", orderId);
        map.put("payType", paycode);
        map.put("reason", reason);
        MobclickAgent.onEvent(context, eventValue, map);

    }


    /**
     * Sends the chosen subject by name under subjectName, as the real wrong-book buy click does.
     */
    public static void trackVipcenterBuyVipClick(Context context, String studentId, String subjectName) {
        String eventValue = "ck_vipcenter_buyvip";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("subjectName", subjectName);
        MobclickAgent.onEvent(context, eventValue, map);
    }


    /**
     * Single studentId attribute; the literal equals CK_HOMEWORKDETAIL_COMMENT.
     */
    public static void trackHomeworkDetailComment(Context context, String studentId) {
        String eventValue = "ck_homeworkdetail_comment";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);

    }


    /**
     * Same four keys as the VIP callback failure, so VIP and wrong-book callback failures can be
     * read the same way.
     */
    public static void trackPayCallbackFailWrongbook(Context context, String studentId,
                                                     String orderId, String paycode, String reason) {
        //event_pay_callback__fail_wrongbook
        String eventValue = "event_pay_callback__fail_wrongbook";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("orderId", orderId);
        map.put("payType", paycode);
        map.put("reason", reason);
        MobclickAgent.onEvent(context, eventValue, map);
    }


    /**
     * Records only studentId; no subject value is attached.
     */
    public static void trackVipcenterSubject(Context context, String studentId) {
        String eventValue = "ck_vipcenter_subject";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }


    /**
     * The int msgId is converted to text, so 9 is sent as 9.
     */
    public static void trackHomeworkFinishXiaoweilaibao(Context context, int msgId) {
        String eventValue = "ck_homeworkfinish_xiaoweilaibao";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("msgId", String.valueOf(msgId));
        MobclickAgent.onEvent(context, eventValue, map);
    }


    /**
     * Three attributes and no reason: studentId, orderId, payType.
     */
    public static void trackPayCallbackSuccessVip(Context context, String studentId, String orderId, String paycode) {
        //event_pay_callback_success_vip
        String eventValue = "event_pay_callback_success_vip";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("orderId", orderId);
        map.put("payType", paycode);
        MobclickAgent.onEvent(context, eventValue, map);

    }

    /**
     * Completes the excellent, task and weak set of detail helpers with identical attributes.
     */
    public static void trackKnowledgeAnalysisDetailWeak(Context context, String studentId, String knowledgeId, String selectClass) {
        //ck_knowledgeanalysis_knowledgedetail_weak
        String eventValue = "ck_knowledgeanalysis_knowledgedetail_weak";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("knowledgeId", knowledgeId);
        map.put("selectClass", selectClass);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Attribute-free; the literal equals CK_HOMEWORKFINISH_ALL_HOMEWORK.
     */
    public static void trackHomeworkFinishAllHomework(Context context) {
        String eventValue = "ck_homeworkfinish_allhomework";
        MobclickAgent.onEvent(context, eventValue);

    }

    /**
     * The userId parameter is stored under the key studentId, keeping the same key as the VIP
     * callback helpers.
     */
    public static void trackPayCallbackSuccessWrongbook(Context context, String userId, String orderId,
                                                        String paycode) {
        //event_pay_callback_success_wrongbook
        String eventValue = "event_pay_callback_success_wrongbook";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", userId);
        map.put("orderId", orderId);
        map.put("payType", paycode);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Uses selectSubject as the key. trackHomeworkFinishWeakwrongbookVipcenter stores the same
     * value under subject.
     */
    public static void trackHomeworkFinishWeakwrongbook(Context context, String selectSubject) {
        String eventValue = "ck_homeworkfinish_weakwrongbook";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("selectSubject", String.valueOf(selectSubject));
        MobclickAgent.onEvent(context, eventValue, map);

    }

    /**
     * Attribute-free counterpart of trackWrongbookDetailUncorrect.
     */
    public static void trackWrongbookDetailCorrect(Context context) {
        //ck_wrongbook_detail_correct
        String eventValue = "ck_wrongbook_detail_correct";
        MobclickAgent.onEvent(context, eventValue);
    }

    /**
     * Client-side pay failure, separate from the callback failure ID. Both carry the same four
     * attributes.
     */
    public static void trackPayFailVip(Context context, String studentId, String orderId,
                                       String paycode, String reason) {
        //event_pay_fail_vip
        String eventValue = "event_pay_fail_vip";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("orderId", orderId);
        map.put("payType", paycode);
        map.put("reason", reason);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Single studentId attribute, one of three real wrong-book entry events that differ only by
     * ID.
     */
    public static void trackWrongbookRealwrongbook10ci(Context context, String studentId) {
        //ck_wrongbook_realwrongbook_10ci
        String eventValue = "ck_wrongbook_realwrongbook_10ci";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);

    }

    /**
     * Stores the subject under subject. The non-vipcenter variant trackHomeworkFinishTiantianlian
     * uses selectSubject.
     */
    public static void trackHomeworkFinishTiantianlianVipcenter(Context context, String selectSubject) {
        //ck_homeworkfinish_tiantianlian_vipcenter
        String eventValue = "ck_homeworkfinish_tiantianlian_vipcenter";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("subject", String.valueOf(selectSubject));
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * userId is stored as studentId, and the payType parameter goes in under the same key name.
     */
    public static void trackPayFailWrongbook(Context context, String userId, String orderId, String payType, String reason) {
        //event_pay_fail_wrongbook
        String eventValue = "event_pay_fail_wrongbook";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", userId);
        map.put("orderId", orderId);
        map.put("payType", payType);
        map.put("reason", reason);
        MobclickAgent.onEvent(context, eventValue, map);

    }

    /**
     * Same single attribute as the 10ci and 7tian helpers.
     */
    public static void trackWrongbookRealwrongbook3ci(Context context, String studentId) {
        //ck_wrongbook_realwrongbook_3ci
        String eventValue = "ck_wrongbook_realwrongbook_3ci";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Attribute-free; the literal equals CK_HOMEWORK.
     */
    public static void trackHomework(Context context) {
        //ck_homework
        String eventValue = "ck_homework";
        MobclickAgent.onEvent(context, eventValue);
    }

    /**
     * paycode is sent as payType, so buy-button clicks can be matched to pay results by payment
     * method.
     */
    public static void trackVipcenterBuyVipButton(Context context, String studentId, String paycode) {
        //ck_vipcenter_buyvip_buybutton
        String eventValue = "ck_vipcenter_buyvip_buybutton";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("payType", paycode);
        MobclickAgent.onEvent(context, eventValue, map);

    }

    /**
     * Same single attribute as the 3ci and 10ci helpers.
     */
    public static void trackWrongbookRealwrongbook7tian(Context context, String studentId) {
        //ck_wrongbook_realwrongbook_7tian
        String eventValue = "ck_wrongbook_realwrongbook_7tian";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Attribute-free; the literal equals CK_HOMEWORKFINISH.
     */
    public static void trackHomeworkFinish(Context context) {
        //ck_homeworkfinish
        String eventValue = "ck_homeworkfinish";
        MobclickAgent.onEvent(context, eventValue);
    }

    /**
     * Mirrors trackVipcenterBuyVipButton for the wrong-book purchase, with the same two keys.
     */
    public static void trackRealwrongbookBuyBookButton(Context context, String studentId, String paycode) {
        //ck_realwrongbook_buybook_buybutton
        String eventValue = "ck_realwrongbook_buybook_buybutton";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("payType", paycode);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Single studentId attribute; the literal equals WRONGBOOKCORRECT_CORRECT.
     */
    public static void trackWrongbookCorrectCorrect(Context context, String studentId) {
        //ck_wrongbookcorrect_correct
        String eventValue = "ck_wrongbookcorrect_correct";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Attribute-free; the literal equals HOMEWORK_HOMEWORK.
     */
    public static void trackHomeworkHomework(Context context) {
        //ck_homework_homework
        String eventValue = "ck_homework_homework";
        MobclickAgent.onEvent(context, eventValue);
    }

    /**
     * Success counterpart of trackPayFailVip, sending the same attributes minus reason.
     */
    public static void trackPaySuccessVip(Context context, String studentId, String orderId, String paycode) {
//event_pay_success_vip
        String eventValue = "event_pay_success_vip";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("orderId", orderId);
        map.put("payType", paycode);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * The largest attribute map in this class, with five keys. correntState is sent under that
     * exact spelling, followed by the class, subject and term set used by the wrong-book view
     * helpers.
     */
    public static void trackWrongbookPrint(Context context, String studentId, String correntState,
                                           String classId, String subjectId, String term) {
        //ck_wrongbook_print
        String eventValue = "ck_wrongbook_print";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("correntState", correntState);
        map.put("classId", classId);
        map.put("subjectId", subjectId);
        map.put("term", term);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Stores the subject under the key subject, through String.valueOf, so null becomes the text
     * null.
     */
    public static void trackHomeworkFinishSubject(Context context, String selectSubject) {
        String eventValue = "ck_homeworkfinish_subject";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("subject", String.valueOf(selectSubject));
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Success counterpart of trackPayFailWrongbook with studentId, orderId and payType.
     */
    public static void trackPaySuccessWrongbook(Context context, String studentId, String orderId, String paycode) {
        //event_pay_success_wrongbook
        String eventValue = "event_pay_success_wrongbook";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("orderId", orderId);
        map.put("payType", paycode);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Single studentId attribute; trackWrongbookOnepageSubmit reports the submit on the same page.
     */
    public static void trackWrongbookOnepage(Context context, String studentId) {
        //ck_wrongbook_onepage
        String eventValue = "ck_wrongbook_onepage";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Attribute-free; the literal equals HOMEWORK_SUBJECT.
     */
    public static void trackHomeworkSubject(Context context) {
        //ck_homework_subject
        String eventValue = "ck_homework_subject";
        MobclickAgent.onEvent(context, eventValue);
    }

    /**
     * Single studentId attribute; the literal equals PV_HOMEWORK.
     */
    public static void trackHomeworkPv(Context context, String studentId) {
        //pv_homework
        String eventValue = "pv_homework";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Single studentId attribute; the correction outcome on this page is reported by the onepage
     * success and fail helpers.
     */
    public static void trackWrongbookOnepageSubmit(Context context, String studentId) {
        // ck_wrongbookonepage_submit
        String eventValue = "ck_wrongbookonepage_submit";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Attribute-free; the literal equals HOMEWORK_WRONGBOOKTAB.
     */
    public static void trackHomeworkWrongbookTab(Context context) {
        //ck_homework_wrongbooktab
        String eventValue = "ck_homework_wrongbooktab";
        MobclickAgent.onEvent(context, eventValue);
    }

    /**
     * Single studentId attribute; the literal equals PV_HOMEWORKDETAIL.
     */
    public static void trackHomeworkDetailPv(Context context, String studentId) {
        // pv_homeworkdetail
        String eventValue = "pv_homeworkdetail";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Attribute order is time, studentId, homeworkId, reason. homeworkId comes after studentId
     * here, the reverse of the homework-submit helpers.
     */
    public static void trackWrongbookCorrectQiniuFail(Context context, String time, String studentId,
                                                      String homeworkId, String reason) {
        //event_wrongbookcorrect_qiniu_fail_common
        String eventValue = "event_wrongbookcorrect_qiniu_fail_common";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("time", time);
        map.put("studentId", studentId);
        map.put("homeworkId", homeworkId);
        map.put("reason", reason);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Attribute-free; the literal equals CK_KNOWLEDGEANALYSIS.
     */
    public static void trackKnowledgeAnalysis(Context context) {
        //ck_knowledgeanalysis
        String eventValue = "ck_knowledgeanalysis";
        MobclickAgent.onEvent(context, eventValue);
    }

    /**
     * Single studentId attribute; the literal equals PV_TIANTIANLIAN.
     */
    public static void trackTiantianlianPv(Context context, String studentId) {
        //pv_tiantianlian
        String eventValue = "pv_tiantianlian";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Onepage variant of trackWrongbookCorrectQiniuFail with identical attributes under a separate
     * ID.
     */
    public static void trackWrongbookCorrectQiniuFailOnepage(Context context, String time, String studentId,
                                                             String homeworkId, String reason) {
        //event_wrongbookcorrect_qiniu_fail_onepage
        String eventValue = "event_wrongbookcorrect_qiniu_fail_onepage";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("time", time);
        map.put("studentId", studentId);
        map.put("homeworkId", homeworkId);
        map.put("reason", reason);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Attribute-free, unlike trackKnowledgeDetailPromote, which attaches studentId and
     * knowledgeId.
     */
    public static void trackKnowledgeDetailPromoteVipcenter(Context context) {
        //ck_knowledgedetail_promote_vipcenter
        String eventValue = "ck_knowledgedetail_promote_vipcenter";
        MobclickAgent.onEvent(context, eventValue);
    }

    /**
     * studentId arrives as an int and is converted to text. selectSubject is stored as given, so a
     * null subject stays a null value rather than the text null.
     */
    public static void trackHomeworkFinishSubmitPv(Context context, int studentId, String selectSubject) {
        //pv_homeworkfinish_submit
        String eventValue = "pv_homeworkfinish_submit";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", String.valueOf(studentId));
        map.put("selectSubject", selectSubject);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Success half of trackWrongbookCorrectQiniuFail, with the same first three attributes.
     */
    public static void trackWrongbookCorrectQiniuSuccess(Context context, String time, String studentId, String homeworkId) {
        //event_wrongbookcorrect_qiniu_success_common
        String eventValue = "event_wrongbookcorrect_qiniu_success_common";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("time", time);
        map.put("studentId", studentId);
        map.put("homeworkId", homeworkId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Attribute-free; the literal equals KNOWLEDGEPROMOTE_SUBJECT.
     */
    public static void trackKnowledgePromoteSubject(Context context) {
        String eventValue = "ck_knowledgepromote_subject";
        MobclickAgent.onEvent(context, eventValue);
    }

    /**
     * Keyed by homeworkId only, with no studentId, unlike most pv_ helpers.
     */
    public static void trackHomeworksubmitPv(Context context, String homeworkId) {
        //pv_homeworksubmit
        String eventValue = "pv_homeworksubmit";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("homeworkId", homeworkId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Onepage counterpart of trackWrongbookCorrectQiniuSuccess.
     */
    public static void trackWrongbookCorrectQiniuSuccessOnepage(Context context, String time, String studentId, String homeworkId) {
        //event_wrongbookcorrect_qiniu_success_onepage
        String eventValue = "event_wrongbookcorrect_qiniu_success_onepage";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("time", time);
        map.put("studentId", studentId);
        map.put("homeworkId", homeworkId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Attribute-free; the literal equals CK_KNOWLEDGEPROMOTE.
     */
    public static void trackKnowledgePromoteEvent(Context context) {
        String eventValue = "ck_knowledgepromote";
        MobclickAgent.onEvent(context, eventValue);
    }

    /**
     * studentId then knowledgeId; the literal equals PV_KNOWLEDGEDETAIL_PROMOTE.
     */
    public static void trackKnowledgeDetailPromotePv(Context context, String studentId, String knowledgeId) {
        //pv_knowledgedetail_promote
        String eventValue = "pv_knowledgedetail_promote";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("knowledgeId", knowledgeId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * The reason goes under reason, not faildReason, which separates correction failures from
     * homework-submit failures in reports.
     */
    public static void trackWrongbookCorrectFail(Context context, String time, String studentId, String homeworkId, String reason) {
        //event_wrongbookcorrect_fail_common
        String eventValue = "event_wrongbookcorrect_fail_common";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("time", time);
        map.put("studentId", studentId);
        map.put("homeworkId", homeworkId);
        map.put("reason", reason);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Attribute-free. The value keeps the double s of analysiss, matching
     * KNOWLEDGE_ANALYSISS_SUBJECT.
     */
    public static void trackKnowledgeAnalysissSubject(Context context) {
        String eventValue = "ck_knowledgeanalysiss_subject";
        MobclickAgent.onEvent(context, eventValue);
    }

    /**
     * studentId then knowledgeId; the literal equals PV_KNOWLEDGEDETAIL_DETAIL.
     */
    public static void trackKnowledgeDetailDetailPv(Context context, String studentId, String knowledgeId) {
        //pv_knowledgedetail_detail
        String eventValue = "pv_knowledgedetail_detail";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("knowledgeId", knowledgeId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Onepage variant of trackWrongbookCorrectFail with identical attribute keys.
     */
    public static void trackWrongbookCorrectFailOnepage(Context context, String time, String studentId, String homeworkId, String reason) {
        //event_wrongbookcorrect_fail_onepage
        String eventValue = "event_wrongbookcorrect_fail_onepage";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("time", time);
        map.put("studentId", studentId);
        map.put("homeworkId", homeworkId);
        map.put("reason", reason);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Attribute-free; trackMinePv reports the matching pv_ event with studentId.
     */
    public static void trackMineClick(Context context) {
        //ck_mine
        String eventValue = "ck_mine";
        MobclickAgent.onEvent(context, eventValue);
    }

    /**
     * Same two attributes as trackKnowledgeDetailVideo, under the pv_ ID.
     */
    public static void trackKnowledgeDetailVideoPv(Context context, String studentId, String knowledgeId) {
        //pv_knowledgedetail_video
        String eventValue = "pv_knowledgedetail_video";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("studentId", studentId);
        map.put("knowledgeId", knowledgeId);
        MobclickAgent.onEvent(context, eventValue, map);
    }

    /**
     * Success half of trackWrongbookCorrectFail, with time, studentId and homeworkId and no
     * reason.
     */
    public static void trackWrongbookCorrectSuccess(Context context, String time, String studentId, String homeworkId) {
        //event_wrongbookcorrect_success_common
        String eventValue = "event_wrongbookcorrect_success_common";
        Map<String, String> map = new LinkedHashMap<>();
        map.put("time", time);
        map.put("studentId", studentId);
        map.put("homeworkId", homeworkId);
        MobclickAgent.onEvent(context, eventValue, map);
    }
}
