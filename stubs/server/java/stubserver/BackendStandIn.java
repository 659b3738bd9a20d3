// Stand-in for the product's backend server, written from the app's callers (request/*, api/* and the
// presenters that read the replies). A small HTTP server on 127.0.0.1 (free port) that reads the bodies
// as base/HttpClient sends them ("002" + 8-char key + DES(json), through the app's own DesUtils; plain
// JSON is read as is), answers plain JSON with the responseHeader that BasePresenter.checkResponseHeader
// reads, and keeps a store seeded from stubserver/seed.json: reads answer from the store, writes change it.
// GET <base>/files/<key> serves the files the Qiniu stand-in stored (system property "qiniu.store.dir").
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.zxing.client.homework.DecodeStringInBarcode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valteza.student.util.DesUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendStandIn {

    /** 收到的一次请求:路径与解密后的 JSON */
    public static final class Posted {
        public final String path;
        public final JSONObject body;

        Posted(String path, JSONObject body) {
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return path + " " + body;
        }
    }

    private interface Handler {
        JSONObject handle(JSONObject req) throws Exception;
    }

    /** 业务失败:successful=false,带 code 与 msg */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(String msg) {
            this(1, msg);
        }

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final String[][] TIME_SCOPES = {{"2W", "近两周"}, {"1M", "近一个月"}, {"2M", "半学期"}, {"4M", "全学期"}};

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Store store;
    private final List<Posted> posted = new ArrayList<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Random random = new Random();

    /** 载入种子数据并在本机空闲端口启动 */
    public static BackendStandIn start() throws IOException {
        return new BackendStandIn();
    }

    private BackendStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        store = new Store(readSeed(), baseUrl);
        addRoutes();
        server.createContext("/", this::exchange);
        executor = Executors.newSingleThreadExecutor();
        server.setExecutor(executor);
        server.start();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** 最近一次发给该手机号的验证码,没有时为 null */
    public String lastVerifyCode(String mobile) {
        synchronized (store) {
            String code = null;
            for (JSONObject v : store.all("verifyCodes")) {
                if (v.getString("mobile").equals(mobile)) {
                    code = v.getString("verifyCode");
                }
            }
            return code;
        }
    }

    /** 按顺序收到的请求 */
    public List<Posted> requests() {
        synchronized (store) {
            return new ArrayList<>(posted);
        }
    }

    /** 内存中的数据;读写时请对它加锁 */
    public Store store() {
        return store;
    }

    private static String readSeed() throws IOException {
        InputStream in = BackendStandIn.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IOException("stubserver/seed.json not on the class path");
        }
        try {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ======================== HTTP ========================

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
                get(ex, path);
            } else {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                send(ex, 200, "application/json; charset=utf-8", post(path, body).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private String post(String path, String body) {
        JSONObject req;
        try {
            String json = body.startsWith("002") && body.length() >= 11
                    ? DesUtils.decryptWithKey(body.substring(11), body.substring(3, 11)) : body;
            req = json.trim().isEmpty() ? new JSONObject() : JSON.parseObject(json);
        } catch (Exception e) {
            return reply(false, 3, "请求无法解析", null);
        }
        synchronized (store) {
            posted.add(new Posted(path, req));
            Handler handler = routes.get(path);
            if (handler == null) {
                return reply(false, 1, "unknown path", null);
            }
            try {
                return reply(true, 0, "", handler.handle(req));
            } catch (Fail f) {
                return reply(false, f.code, f.getMessage(), null);
            } catch (Exception e) {
                e.printStackTrace();
                return reply(false, 3, "服务器错误: " + e, null);
            }
        }
    }

    private String reply(boolean successful, int code, String msg, JSONObject payload) {
        JSONObject out = new JSONObject(true);
        out.put("responseHeader", obj("successful", successful, "code", code, "msg", msg, "serverTimestamp", store.now()));
        if (payload != null) {
            out.putAll(payload);
        }
        return JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect);
    }

    private void get(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/files/")) {
            File dir = new File(System.getProperty("qiniu.store.dir",
                    new File(System.getProperty("java.io.tmpdir"), "qiniu-store").getPath())).getCanonicalFile();
            File file = new File(dir, path.substring("/files/".length())).getCanonicalFile();
            if (file.getPath().startsWith(dir.getPath() + File.separator) && file.isFile()) {
                String type = Files.probeContentType(file.toPath());
                send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
                return;
            }
        } else if (path.equals("/weekly_report")) {
            send(ex, 200, "text/html; charset=utf-8", weeklyPage(ex.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    // ======================== 路径表 ========================

    private void addRoutes() {
        // 基础数据、配置、日志
        routes.put("/common/get_data", this::getData);
        routes.put("/common/check_version", this::checkVersion);
        routes.put("/common/get_customer_telephone", req -> obj("telephone", store.data.getString("telephone")));
        routes.put("/common/get_upload_token", this::uploadToken);
        routes.put("/student/get_trade_show", req -> Store.copy(store.data.getJSONObject("tradeShow")));
        routes.put("/common/get_my_vip_status", this::vipStatus);
        routes.put("/common/submit_log", req -> record("logs", req));
        routes.put("/student/submit_failure_information", req -> record("failures", req));
        routes.put("/common/feedback", req -> record("feedbacks", req));
        routes.put("/student/active_advertising", req -> new JSONObject());
        routes.put("/common/get_qrcode_client_nocheck", this::qrcode);
        routes.put("/common/get_qrcode", this::qrcode);
        // 账号
        routes.put("/user/send_verifycode", this::sendVerifyCode);
        routes.put("/V3/student/student_login", this::login);
        routes.put("/V3/student/student_login_with_verifycode", this::loginWithCode);
        routes.put("/V3/student/student_login_trusted", this::loginTrusted);
        routes.put("/V3/student/student_register", this::register);
        routes.put("/V3/student/student_change_password", this::changePassword);
        routes.put("/student/get_profile", req -> profile(me(req)));
        routes.put("/V3/student/update_profile", this::updateProfile);
        routes.put("/V3/student/login_finished", this::loginFinished);
        // 班级
        routes.put("/V3/student/get_classes", req -> obj("classList", myClasses(me(req))));
        routes.put("/V3/student/get_school_classes", this::schoolClasses);
        routes.put("/V3/student/get_class_of_classcode", this::classOfCode);
        routes.put("/student/get_class_of_classcode", this::classOfCode);
        routes.put("/V3/student/apply_class", this::applyClass);
        routes.put("/student/join_class", this::applyClass);
        routes.put("/V3/student/leave_class", this::leaveClass);
        routes.put("/student/leave_class", this::leaveClass);
        // 作业
        routes.put("/student/get_recent_homeworks_summary", this::homeworkSummary);
        routes.put("/student/get_feed_homeworkList", req -> obj("homeworkList", todo(me(req))));
        routes.put("/student/get_my_teaching_assists", req -> obj("teachingAssits", copies(store.list("teachingAssists"))));
        routes.put("/student/hasSubmittedSomeHomework", this::hasDone);
        routes.put("/student/get_feed_homework", this::feedHomework);
        routes.put("/student/submit_homework", this::submitHomework);
        routes.put("/student/get_teaching_questions", this::teachingQuestions);
        routes.put("/student/export_homework_pdf", this::exportHomeworkPdf);
        routes.put("/student/get_all_homeworkList", this::allHomeworks);
        routes.put("/student/get_answer_detail", this::answerDetail);
        routes.put("/student/get_question_detail", this::questionDetail);
        // 测验
        routes.put("/student/get_all_examList", this::allExams);
        routes.put("/student/get_exam_detail", this::examDetail);
        routes.put("/common/get_exam_origin_image", this::examImages);
        // 错题本
        routes.put("/student/get_wrongBook_questionList", this::wrongList);
        routes.put("/student/get_homework_wrongBook_questionList", this::homeworkWrongList);
        routes.put("/student/get_wrongBook_theme_list", req -> obj("themeList", themes(wrongFiltered(me(req), req))));
        routes.put("/student/get_wrongBook_theme_questions", this::themeQuestions);
        routes.put("/student/get_export_wrongbook_power", this::exportPower);
        routes.put("/student/export_wrong_book", this::exportWrongBook);
        routes.put("/student/export_homework_wrong_book", this::exportWrongBook);
        routes.put("/student/submit_wrongBook_question", this::submitWrongQuestion);
        routes.put("/student/get_wrongbook_questions", this::wrongbookQuestions);
        routes.put("/student/submit_wrongbook_multi", this::submitWrongMulti);
        // 知识点、统计、视频、提分
        routes.put("/student/get_my_proficiency_analyse_result", this::analyse);
        routes.put("/student/get_my_promotion_tasks", this::promotionTasks);
        routes.put("/student/get_my_class_study_statistics_data", this::classStudyData);
        routes.put("/common/get_knowledge_subject", this::knowledgeSubjects);
        routes.put("/V3/student/get_my_statistics", this::statistics);
        routes.put("/student/get_myknowledges_compare_analysis", this::compareAnalysis);
        routes.put("/student/get_knowledge_hasdone_questions", this::doneQuestions);
        routes.put("/student/get_knowledge_proficiency_detail", this::proficiencyDetail);
        routes.put("/student/get_knowledge_proficiency", this::knowledgeProficiency);
        routes.put("/student/get_knowledge_tree", this::knowledgeTree);
        routes.put("/message/get_knowledgeID_message", this::knowledgeMessages);
        routes.put("/student/get_knowledge_videos", this::videos);
        routes.put("/student/submit_video_watched", this::videoWatched);
        routes.put("/student/get_knowledge_promotion_questions", this::promotionQuestions);
        routes.put("/student/daydayup", this::dayDayUp);
        routes.put("/student/submit_promotion_task", this::submitPromotion);
        // 消息、周报
        routes.put("/message/get_message_list", this::messages);
        routes.put("/message/read_commom_message", req -> messageState(req, "readMessages"));
        routes.put("/message/delete_commom_message", req -> messageState(req, "deletedMessages"));
        routes.put("/message/get_weekly_message", this::weekly);
        routes.put("/common/export_week_report", this::exportWeekReport);
        // 购买、订单、地址
        routes.put("/student/get_trade_list", this::tradeList);
        routes.put("/student/get_wrongbook_trade_list", this::wrongbookTradeList);
        routes.put("/vip/vip_pay_trade", this::payTrade);
        routes.put("/vip/product_pay_trade", this::payTrade);
        routes.put("/vipAlipay/alipay_trade", req -> payTrade(withDefault(req, "payType", "alipay")));
        routes.put("/vipWeixinPay/weixin_unifiedorder", req -> payTrade(withDefault(req, "payType", "weixin")));
        routes.put("/vip/vip_query_trade", this::queryTrade);
        routes.put("/vip/query_product_trade", this::queryTrade);
        routes.put("/student/get_my_billing_list", this::billingList);
        routes.put("/student/get_productList", req -> obj("productList", copies(store.list("products"))));
        routes.put("/common/get_my_addresses", req -> obj("addresses", copies(Store.list(me(req), "addresses"))));
        routes.put("/common/add_my_addresses", this::saveAddress);
        routes.put("/common/change_my_addresses", this::saveAddress);
        routes.put("/common/delete_my_addresses", this::deleteAddress);
    }

    // ======================== 公共小工具 ========================

    private static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private static JSONObject withDefault(JSONObject req, String key, Object value) {
        JSONObject copy = Store.copy(req);
        if (!copy.containsKey(key)) {
            copy.put(key, value);
        }
        return copy;
    }

    private static JSONArray array(List<?> items) {
        return new JSONArray(new ArrayList<Object>(items));
    }

    private static JSONArray copies(JSONArray items) {
        JSONArray out = new JSONArray();
        for (JSONObject o : Store.objects(items)) {
            out.add(Store.copy(o));
        }
        return out;
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String text(JSONObject o, String key) {
        String v = o.getString(key);
        return v == null ? "" : v;
    }

    /** 当前学生:按 requestHeader 的 token,其次按 ID */
    private JSONObject me(JSONObject req) {
        JSONObject s = optMe(req);
        if (s == null) {
            throw new Fail("登录已失效,请重新登录");
        }
        return s;
    }

    private JSONObject optMe(JSONObject req) {
        JSONObject header = req.getJSONObject("requestHeader");
        if (header == null) {
            return null;
        }
        JSONObject s = store.studentByToken(header.getString("token"));
        return s != null ? s : store.student(header.getIntValue("ID"));
    }

    private int myId(JSONObject s) {
        return s.getIntValue("studentID");
    }

    /** 把请求(不含请求头)记入列表 */
    private JSONObject record(String list, JSONObject req) {
        JSONObject rec = Store.copy(req);
        rec.remove("requestHeader");
        JSONObject s = optMe(req);
        rec.put("studentID", s == null ? 0 : myId(s));
        rec.put("createTime", store.now());
        store.list(list).add(rec);
        return new JSONObject();
    }

    /** 时间范围:1 一周、2 一月、3 本学期(全部);或 "2W"、"1M"、"4M" 这类写法 */
    private boolean inScope(long time, Object scope) {
        String s = scope == null ? "" : String.valueOf(scope).trim().toUpperCase();
        long days = 0;
        if (s.matches("\\d+")) {
            int n = Integer.parseInt(s);
            days = n == 1 ? 7 : n == 2 ? 30 : 0;
        } else if (s.matches("\\d+[DWM]")) {
            int n = Integer.parseInt(s.substring(0, s.length() - 1));
            char unit = s.charAt(s.length() - 1);
            days = n * (unit == 'D' ? 1 : unit == 'W' ? 7 : 30);
        }
        return days == 0 || time >= store.now() - days * 86400L;
    }

    /** 分页:pageNum 从 1 开始,pageSize 为 0 时不分页 */
    private static JSONObject page(List<JSONObject> items, JSONObject req, String key) {
        int size = req.getIntValue("pageSize");
        int num = Math.max(1, req.getIntValue("pageNum"));
        int total = items.size();
        List<JSONObject> slice = items;
        int pages = total == 0 ? 0 : 1;
        if (size > 0) {
            pages = (total + size - 1) / size;
            int from = Math.min(total, (num - 1) * size);
            slice = items.subList(from, Math.min(total, from + size));
        }
        return obj(key, array(slice), "currentPageNumber", num, "totalNumber", total, "totalPageNumber", pages);
    }

    private static void newestFirst(List<JSONObject> items) {
        Collections.sort(items, (a, b) -> Long.compare(b.getLongValue("createTime"), a.getLongValue("createTime")));
    }

    private static Set<Integer> intSet(JSONArray a) {
        Set<Integer> out = new LinkedHashSet<>();
        if (a != null) {
            for (Object v : a) {
                out.add(Integer.parseInt(String.valueOf(v)));
            }
        }
        return out;
    }

    private void needEmail(JSONObject s) {
        if (text(s.getJSONObject("profile"), "email").isEmpty()) {
            throw new Fail("请先设置邮箱");
        }
    }

    private JSONObject export(JSONObject s, String type, JSONObject req, int count) {
        needEmail(s);
        JSONObject rec = Store.copy(req);
        rec.remove("requestHeader");
        rec.put("type", type);
        rec.put("studentID", myId(s));
        rec.put("email", s.getJSONObject("profile").getString("email"));
        rec.put("count", count);
        rec.put("createTime", store.now());
        store.list("exports").add(rec);
        return obj("email", rec.getString("email"));
    }

    // ======================== 基础数据、配置 ========================

    private JSONObject getData(JSONObject req) {
        JSONObject out = new JSONObject(true);
        for (String key : new String[]{"schoolList", "phraseList", "subjectList", "editionList", "gradeList", "phraseGradeIDList"}) {
            out.put(key, copies(store.list(key)));
        }
        return out;
    }

    private JSONObject checkVersion(JSONObject req) {
        JSONObject out = Store.copy(store.data.getJSONObject("version"));
        out.remove("minVersion");
        if (out.getIntValue("versionCode") <= req.getIntValue("currentVersionCode")) {
            out.put("updateType", 0);
        }
        return out;
    }

    /** 版本低于 minVersion 时登录回 code 44,客户端据此检查更新 */
    private void versionGate(JSONObject req) {
        String min = text(store.data.getJSONObject("version"), "minVersion");
        JSONObject header = req.getJSONObject("requestHeader");
        String current = header == null ? "" : text(header, "version");
        if (!min.isEmpty() && compareVersions(current, min) < 0) {
            throw new Fail(44, "当前版本过低,请升级后再使用");
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private JSONObject uploadToken(JSONObject req) {
        // The upload token here is a random "up-" string, and the upload root is this server's own
        // /files address. A real Qiniu upload token is an access key, a signature and an encoded
        // upload policy joined by colons, and it is checked by Qiniu's upload host.
        String token = "up-" + Long.toHexString(random.nextLong());
        store.list("uploadTokens").add(token);
        return obj("uploadToken", token, "uploadurlRoot", baseUrl + "/files");
    }

    private JSONObject vipStatus(JSONObject req) {
        JSONObject s = me(req);
        long now = store.now();
        for (JSONObject v : Store.objects(profile(s).getJSONArray("term_of_validity"))) {
            long deadline = v.getLongValue("deadline");
            if (v.getIntValue("vipType") > 0 && deadline > now && deadline - now <= 7 * 86400L) {
                String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(deadline * 1000L));
                return obj("remind", true, "title", "会员即将到期", "subtitle", v.getString("subjectName") + "会员将于" + day + "到期",
                        "textMessage", "续费后可继续使用专项提分、天天练等功能", "buttonName", "去续费", "isJumpPage", true);
            }
        }
        return obj("remind", false, "title", "", "subtitle", "", "textMessage", "", "buttonName", "", "isJumpPage", false);
    }

    /** 作业单的版面:种子里是 JSON,答成 DecodeStringInBarcode 读的格式(类型 3 的首字符加 Base64 的 JSON) */
    private JSONObject qrcode(JSONObject req) {
        JSONObject layout = store.map("qrcodes").getJSONObject(text(req, "qrID"));
        if (layout == null) {
            throw new Fail("二维码无效");
        }
        return obj("info", DecodeStringInBarcode.getDigs().charAt(3)
                + Base64.getEncoder().encodeToString(layout.toJSONString().getBytes(StandardCharsets.UTF_8)));
    }

    // ======================== 账号 ========================

    private JSONObject sendVerifyCode(JSONObject req) {
        String mobile = text(req, "mobile");
        int type = req.getIntValue("actionType");
        JSONObject s = store.studentByMobile(mobile);
        if (type == 1 && s != null) {
            throw new Fail("该手机号已注册");
        }
        if (type != 1 && s == null) {
            throw new Fail("该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        int messageID = store.nextId();
        store.list("verifyCodes").add(obj("messageID", messageID, "mobile", mobile, "verifyCode", code,
                "actionType", type, "createTime", store.now()));
        return obj("messageID", messageID);
    }

    /** 验证码须是服务器发给该手机号的、10 分钟内的;用过即作废 */
    private void useVerifyCode(JSONObject req) {
        String mobile = text(req, "mobile");
        String code = text(req, "verifyCode");
        long messageID = req.getLongValue("messageID");
        for (JSONObject v : store.all("verifyCodes")) {
            if (v.getString("mobile").equals(mobile) && v.getString("verifyCode").equals(code) && !v.getBooleanValue("used")
                    && (messageID == 0 || v.getLongValue("messageID") == messageID)
                    && store.now() - v.getLongValue("createTime") <= 600) {
                v.put("used", true);
                return;
            }
        }
        throw new Fail("验证码错误或已过期");
    }

    /** 登录结果:token + StudentEntity */
    private JSONObject session(JSONObject s) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        store.map("sessions").put(token, myId(s));
        return obj("token", token, "studentID", myId(s), "userID", s.getIntValue("userID"), "mobile", s.getString("mobile"),
                "hasProfile", s.getBooleanValue("hasProfile"), "proFile", profile(s), "myClass", myClasses(s));
    }

    private JSONObject login(JSONObject req) {
        versionGate(req);
        JSONObject s = store.studentByMobile(text(req, "mobile"));
        if (s == null || !s.getString("password").equals(req.getString("password"))) {
            throw new Fail("手机号或密码错误");
        }
        return session(s);
    }

    private JSONObject loginWithCode(JSONObject req) {
        versionGate(req);
        JSONObject s = store.studentByMobile(text(req, "mobile"));
        if (s == null) {
            throw new Fail("该手机号未注册");
        }
        useVerifyCode(req);
        return session(s);
    }

    private JSONObject loginTrusted(JSONObject req) {
        versionGate(req);
        JSONObject s = store.studentByMobile(text(req, "mobile"));
        if (s == null) {
            throw new Fail("该手机号未注册");
        }
        return session(s);
    }

    private JSONObject register(JSONObject req) {
        String mobile = text(req, "mobile");
        if (store.studentByMobile(mobile) != null) {
            throw new Fail("该手机号已注册");
        }
        if (text(req, "password").isEmpty()) {
            throw new Fail("请输入密码");
        }
        JSONObject sc = null;
        if (!text(req, "classCode").isEmpty()) {
            sc = store.schoolClassByCode(req.getString("classCode"));
            if (sc == null) {
                throw new Fail("班级不存在,请核对班级号");
            }
        }
        useVerifyCode(req);
        int id = store.nextId();
        String name = text(req, "studentName");
        JSONObject s = obj("studentID", id, "userID", id, "mobile", mobile, "password", req.getString("password"),
                "hasProfile", sc != null && !name.isEmpty(),
                "profile", obj("userName", name, "sexID", 0, "birthday", 0, "email", "", "headPhoto", "", "wrongbookDelivery", ""),
                "schoolClassIDs", new JSONArray(), "applications", new JSONArray(), "vip", new JSONArray(),
                "wrongbook_services", new JSONArray(), "exportHomeworkList", new JSONArray(), "exportExamList", new JSONArray(),
                "addresses", new JSONArray(), "proficiency", new JSONObject(), "readMessages", new JSONArray(),
                "deletedMessages", new JSONArray(), "watchedVideos", new JSONArray(), "createTime", store.now());
        if (sc != null) {
            s.getJSONArray("schoolClassIDs").add(sc.getIntValue("schoolClassID"));
        }
        store.list("students").add(s);
        return session(s);
    }

    private JSONObject changePassword(JSONObject req) {
        JSONObject s = store.studentByMobile(text(req, "mobile"));
        if (s == null) {
            throw new Fail("该手机号未注册");
        }
        if (text(req, "password").isEmpty()) {
            throw new Fail("请输入新密码");
        }
        useVerifyCode(req);
        s.put("password", req.getString("password"));
        return session(s);
    }

    /** StudentProFileEntiry */
    private JSONObject profile(JSONObject s) {
        JSONObject p = s.getJSONObject("profile");
        JSONObject out = obj("studentID", myId(s), "userID", s.getIntValue("userID"), "mobile", s.getString("mobile"),
                "userName", text(p, "userName"), "sexID", p.getIntValue("sexID"), "birthday", p.getIntValue("birthday"),
                "email", text(p, "email"), "headPhoto", text(p, "headPhoto"), "wrongbookDelivery", text(p, "wrongbookDelivery"),
                "schoolImage", "");
        JSONArray subjects = new JSONArray();
        JSONArray validity = new JSONArray();
        Set<Integer> seen = new LinkedHashSet<>();
        for (Object scID : s.getJSONArray("schoolClassIDs")) {
            JSONObject sc = store.schoolClass(Integer.parseInt(String.valueOf(scID)));
            if (sc == null) {
                continue;
            }
            JSONObject school = store.find("schoolList", "schoolID", sc.getIntValue("schoolID"));
            if (school != null) {
                out.put("schoolImage", school.getString("schoolImage"));
            }
            for (JSONObject subj : Store.objects(sc.getJSONArray("subjects"))) {
                int subjectID = subj.getIntValue("subjectID");
                if (seen.add(subjectID)) {
                    subjects.add(obj("subjectID", subjectID, "subjectName", store.subjectName(subjectID)));
                }
            }
        }
        for (JSONObject v : Store.objects(s.getJSONArray("vip"))) {
            seen.add(v.getIntValue("subjectID"));
        }
        Map<Integer, Long> bought = paidVip(s);
        seen.addAll(bought.keySet());
        for (int subjectID : seen) {
            JSONObject v = Store.findIn(s.getJSONArray("vip"), "subjectID", subjectID);
            long deadline = v == null ? 0 : v.getLongValue("deadline");
            boolean paidLater = bought.getOrDefault(subjectID, 0L) > Math.max(deadline, store.now());
            validity.add(obj("subjectID", subjectID, "subjectName", store.subjectName(subjectID),
                    "vipType", paidLater ? 2 : v == null ? 0 : v.getIntValue("vipType"), "deadline", paidLater ? bought.get(subjectID) : deadline));
        }
        JSONArray services = new JSONArray();
        for (JSONObject w : Store.objects(s.getJSONArray("wrongbook_services"))) {
            JSONObject c = Store.copy(w);
            c.put("subjectName", store.subjectName(w.getIntValue("subjectID")));
            services.add(c);
        }
        out.put("subjectList", subjects);
        out.put("term_of_validity", validity);
        out.put("wrongbook_services", services);
        return out;
    }

    private JSONObject updateProfile(JSONObject req) {
        JSONObject p = me(req).getJSONObject("profile");
        for (String key : new String[]{"userName", "sexID", "birthday", "email", "headPhoto"}) {
            if (req.containsKey(key)) {
                p.put(key, req.get(key));
            }
        }
        return new JSONObject();
    }

    /** 首次登录:填姓名并加入班级 */
    private JSONObject loginFinished(JSONObject req) {
        JSONObject s = me(req);
        String name = text(req, "userName").trim();
        if (name.isEmpty()) {
            throw new Fail("请填写姓名");
        }
        JSONObject sc = store.schoolClassByCode(req.getString("classCode"));
        if (sc == null) {
            throw new Fail("班级不存在,请核对班级号");
        }
        s.getJSONObject("profile").put("userName", name);
        int id = sc.getIntValue("schoolClassID");
        Store.removeValue(s.getJSONArray("applications"), id);
        if (!Store.contains(s.getJSONArray("schoolClassIDs"), id)) {
            s.getJSONArray("schoolClassIDs").add(id);
        }
        s.put("hasProfile", true);
        return new JSONObject();
    }

    // ======================== 班级 ========================

    /** ClassEntity:subj 为空时是行政班(带 subjectInfo),否则是学科班 */
    private JSONObject classEntity(JSONObject sc, JSONObject subj) {
        int gradeID = sc.getIntValue("gradeID");
        JSONObject c = obj("schoolClassID", sc.getIntValue("schoolClassID"), "className", sc.getString("className"),
                "classCode", sc.getString("classCode"), "gradeID", gradeID, "gradeName", store.gradeName(gradeID),
                "schoolID", sc.getIntValue("schoolID"), "phraseID", sc.getIntValue("phraseID"), "year", sc.getIntValue("year"),
                "isImport", sc.getIntValue("isImport"), "studentCount", String.valueOf(store.studentCount(sc.getIntValue("schoolClassID"))),
                "image", "");
        if (subj != null) {
            c.put("classID", subj.getIntValue("classID"));
            c.put("subjectID", subj.getIntValue("subjectID"));
            c.put("subjectName", store.subjectName(subj.getIntValue("subjectID")));
            c.put("teacherID", subj.getIntValue("teacherID"));
            c.put("teacherName", subj.getString("teacherName"));
        } else {
            JSONArray info = new JSONArray();
            for (JSONObject x : Store.objects(sc.getJSONArray("subjects"))) {
                info.add(obj("subjectID", x.getIntValue("subjectID"), "subjectName", store.subjectName(x.getIntValue("subjectID")),
                        "teacherName", x.getString("teacherName")));
            }
            c.put("subjectInfo", info);
        }
        return c;
    }

    private JSONArray myClasses(JSONObject s) {
        JSONArray out = new JSONArray();
        for (Object id : s.getJSONArray("schoolClassIDs")) {
            JSONObject sc = store.schoolClass(Integer.parseInt(String.valueOf(id)));
            if (sc != null) {
                for (JSONObject subj : Store.objects(sc.getJSONArray("subjects"))) {
                    out.add(classEntity(sc, subj));
                }
            }
        }
        return out;
    }

    private JSONObject schoolClasses(JSONObject req) {
        JSONObject s = me(req);
        JSONArray classes = new JSONArray();
        JSONArray applicants = new JSONArray();
        for (Object id : s.getJSONArray("schoolClassIDs")) {
            JSONObject sc = store.schoolClass(Integer.parseInt(String.valueOf(id)));
            if (sc != null) {
                classes.add(classEntity(sc, null));
            }
        }
        for (Object id : s.getJSONArray("applications")) {
            JSONObject sc = store.schoolClass(Integer.parseInt(String.valueOf(id)));
            if (sc != null) {
                JSONObject c = classEntity(sc, null);
                c.put("applicant", true);
                applicants.add(c);
            }
        }
        return obj("classList", classes, "ApplicantList", applicants);
    }

    private JSONObject classOfCode(JSONObject req) {
        JSONObject sc = store.schoolClassByCode(req.getString("classCode"));
        if (sc == null) {
            throw new Fail("班级不存在,请核对班级号");
        }
        String name = text(req, "studentName").trim();
        boolean unknownName = sc.getIntValue("isImport") == 1 && !name.isEmpty() && !Store.contains(sc.getJSONArray("roster"), name);
        return obj("classInfo", classEntity(sc, null), "messageInfo", obj("showMessage", unknownName,
                "message", unknownName ? "班级名单中没有“" + name + "”,请核对姓名或联系老师" : ""));
    }

    /** 申请加入班级:等老师审核,先列在 ApplicantList */
    private JSONObject applyClass(JSONObject req) {
        JSONObject s = me(req);
        JSONObject sc = store.schoolClassByCode(req.getString("classCode"));
        if (sc == null) {
            throw new Fail("班级不存在,请核对班级号");
        }
        int id = sc.getIntValue("schoolClassID");
        if (Store.contains(s.getJSONArray("schoolClassIDs"), id)) {
            throw new Fail("你已在该班级中");
        }
        if (Store.contains(s.getJSONArray("applications"), id)) {
            throw new Fail("已提交申请,请等待老师审核");
        }
        s.getJSONArray("applications").add(id);
        return new JSONObject();
    }

    private JSONObject leaveClass(JSONObject req) {
        JSONObject s = me(req);
        if (!s.getString("password").equals(req.getString("password"))) {
            throw new Fail("密码错误");
        }
        JSONObject sc = req.containsKey("schoolClassID") ? store.schoolClass(req.getIntValue("schoolClassID"))
                : req.containsKey("classCode") ? store.schoolClassByCode(req.getString("classCode"))
                : store.schoolClassOf(req.getIntValue("classID"));
        if (sc == null || !(Store.contains(s.getJSONArray("schoolClassIDs"), sc.getIntValue("schoolClassID"))
                || Store.contains(s.getJSONArray("applications"), sc.getIntValue("schoolClassID")))) {
            throw new Fail("你不在该班级中");
        }
        Store.removeValue(s.getJSONArray("schoolClassIDs"), sc.getIntValue("schoolClassID"));
        Store.removeValue(s.getJSONArray("applications"), sc.getIntValue("schoolClassID"));
        return new JSONObject();
    }

    // ======================== 作业 ========================

    /** HomeworkEntity */
    private JSONObject homeworkView(JSONObject hw, JSONObject s) {
        int classID = hw.getIntValue("classID");
        JSONObject subj = store.subjectOfClass(classID);
        long end = hw.getLongValue("endTime");
        JSONObject v = obj("homeworkID", hw.getIntValue("homeworkID"), "homeworkName", hw.getString("homeworkName"),
                "classID", classID, "subjectID", subj == null ? 0 : subj.getIntValue("subjectID"),
                "teacherName", text(hw, "teacherName"), "teachingAssistID", hw.getIntValue("teachingAssistID"),
                "difficulty", hw.getIntValue("difficulty"), "suggestTime", hw.getIntValue("suggestTime"),
                "remind_wrongbook", hw.getBooleanValue("remind_wrongbook"), "createTime", hw.getLongValue("createTime"),
                "endTime", end, "questionNum", hw.getJSONArray("questions").size(),
                "isExpired", end > 0 && end < store.now(), "isCompleted", 0);
        if (store.isExam(hw.getIntValue("homeworkID"))) {
            v.put("isCompleted", store.examResult(hw, myId(s)) != null ? 1 : 0);
            v.put("ranking", examRanking(hw, myId(s)));
        } else {
            v.put("isCompleted", store.submission(myId(s), hw.getIntValue("homeworkID")) != null ? 1 : 0);
        }
        return v;
    }

    /** 学生能看到的作业或测验 */
    private JSONObject visibleHomework(JSONObject s, int homeworkID) {
        JSONObject hw = store.homework(homeworkID);
        if (hw == null || !store.classIDs(s).contains(hw.getIntValue("classID"))) {
            throw new Fail("作业不存在");
        }
        return hw;
    }

    /** 未提交的作业 */
    private JSONArray todo(JSONObject s) {
        List<JSONObject> out = new ArrayList<>();
        List<Integer> classIDs = store.classIDs(s);
        for (JSONObject hw : store.all("homeworks")) {
            if (classIDs.contains(hw.getIntValue("classID")) && store.submission(myId(s), hw.getIntValue("homeworkID")) == null) {
                out.add(homeworkView(hw, s));
            }
        }
        newestFirst(out);
        return array(out);
    }

    private JSONObject homeworkSummary(JSONObject req) {
        JSONObject s = me(req);
        List<Integer> classIDs = store.classIDs(s);
        JSONArray tasks = new JSONArray();
        for (JSONObject t : store.all("promotionTasks")) {
            int classID = t.getIntValue("classID");
            JSONObject k = store.knowledge(t.getIntValue("knowledgeID"));
            if (classIDs.contains(classID) && k != null
                    && store.proficiencyOf(s, k.getIntValue("knowledgeID"), "proficiency") < t.getDoubleValue("proficiencyDest")) {
                tasks.add(obj("classID", classID, "subjectID", k.getIntValue("subjectID"), "knowledgeID", k.getIntValue("knowledgeID"),
                        "knowledgeLevel", k.getIntValue("knowledgeLevel"), "knowledgeName", k.getString("knowledgeName"),
                        "proficiencyDest", t.getDoubleValue("proficiencyDest"), "teacherName", text(t, "teacherName"),
                        "createTime", t.getLongValue("createTime")));
            }
        }
        JSONArray notices = new JSONArray();
        for (JSONObject n : store.all("wrongbookNotices")) {
            int classID = n.getIntValue("classID");
            if (classIDs.contains(classID) && !Store.contains(s.getJSONArray("readMessages"), n.getIntValue("messageID"))
                    && n.getLongValue("endTime") > store.now()) {
                JSONObject c = Store.copy(n);
                c.put("subjectID", store.subjectOfClass(classID).getIntValue("subjectID"));
                notices.add(c);
            }
        }
        return obj("homeworkList", todo(s), "promotionTasks", tasks, "wrongBookList", notices);
    }

    private JSONObject hasDone(JSONObject req) {
        JSONObject s = me(req);
        boolean done = false;
        for (JSONObject sub : store.all("submissions")) {
            done |= sub.getIntValue("studentID") == myId(s);
        }
        return obj("hasDone", done);
    }

    /** QuestionsEntity / WrongBookQuestionEntity 共有的题目字段 */
    private JSONObject questionView(JSONObject q) {
        JSONArray names = new JSONArray();
        for (int id : intSet(q.getJSONArray("knowledgeIDs"))) {
            JSONObject k = store.knowledge(id);
            if (k != null) {
                names.add(k.getString("knowledgeName"));
            }
        }
        return obj("questionID", q.getIntValue("questionID"), "questionType", q.getIntValue("questionType"),
                "content", q.getString("content"), "optionList", q.containsKey("optionList") ? q.get("optionList") : new JSONArray(),
                "rightAnswer", q.getString("rightAnswer"), "answerExplain", text(q, "answerExplain"),
                "difficulty", q.getIntValue("difficulty"), "knowledges", names,
                "audios", q.containsKey("audios") ? q.get("audios") : new JSONArray());
    }

    private JSONObject feedHomework(JSONObject req) {
        JSONObject s = me(req);
        JSONObject hw = visibleHomework(s, req.getIntValue("homeworkID"));
        JSONObject assist = store.find("teachingAssists", "teachingAssistID", hw.getIntValue("teachingAssistID"));
        JSONArray list = new JSONArray();
        List<JSONObject> questions = Store.objects(hw.getJSONArray("questions"));
        for (int i = 0; i < questions.size(); i++) {
            JSONObject v = questionView(questions.get(i));
            v.put("answerID", Store.answerID(hw.getIntValue("homeworkID"), i));
            v.put("code", String.valueOf(i + 1));
            v.put("teachingAssistName", assist == null ? "" : assist.getString("teachingAssistName"));
            v.put("status", 0);
            v.put("score", 0);
            v.put("myAnswer", "");
            v.put("userAnswer", "");
            list.add(v);
        }
        return obj("remind_wrongbook", hw.getBooleanValue("remind_wrongbook") ? 1 : 0, "questionList", list);
    }

    /** 提交作业:客观题按答案判分,错题进错题本;主观题待老师批改 */
    private JSONObject submitHomework(JSONObject req) {
        JSONObject s = me(req);
        int homeworkID = req.getIntValue("homeworkID");
        JSONObject hw = visibleHomework(s, homeworkID);
        if (store.isExam(homeworkID)) {
            throw new Fail("测验不能在线提交");
        }
        List<JSONObject> given = Store.objects(req.getJSONArray("answers"));
        if (given.isEmpty()) {
            throw new Fail("没有答案");
        }
        List<JSONObject> questions = Store.objects(hw.getJSONArray("questions"));
        JSONArray answers = new JSONArray();
        Map<Integer, double[]> byKnowledge = new LinkedHashMap<>();
        for (JSONObject a : given) {
            int index = -1;
            for (int i = 0; i < questions.size(); i++) {
                if (questions.get(i).getIntValue("questionID") == a.getIntValue("questionID")) {
                    index = i;
                }
            }
            if (index < 0) {
                throw new Fail("题目不属于该作业");
            }
            JSONObject q = questions.get(index);
            Boolean right = Store.mark(q, a.getString("answer"));
            answers.add(obj("answerID", Store.answerID(homeworkID, index), "questionID", q.getIntValue("questionID"),
                    "questionType", q.getIntValue("questionType"), "answer", text(a, "answer"),
                    "is_right", right != null && right, "status", right != null ? 3 : 2,
                    "score", right != null && right ? 100 : 0, "questionConsumingTime", a.getLongValue("questionConsumingTime")));
            if (right == null) {
                continue;
            }
            for (int k : intSet(q.getJSONArray("knowledgeIDs"))) {
                double[] rate = byKnowledge.containsKey(k) ? byKnowledge.get(k) : new double[2];
                rate[0] += right ? 1 : 0;
                rate[1]++;
                byKnowledge.put(k, rate);
            }
            if (!right && !hasWrongEntry(s, q.getIntValue("questionID"), homeworkID)) {
                store.list("wrongbook").add(obj("errorAnswerID", store.nextId(), "studentID", myId(s),
                        "questionID", q.getIntValue("questionID"), "homeworkID", homeworkID, "classID", hw.getIntValue("classID"),
                        "sourceType", 1, "status", 0, "myAnswer", text(a, "answer"), "createTime", store.now()));
            }
        }
        JSONObject old = store.submission(myId(s), homeworkID);
        if (old != null) {
            store.list("submissions").remove(old);
        }
        store.list("submissions").add(obj("studentID", myId(s), "homeworkID", homeworkID, "classID", hw.getIntValue("classID"),
                "createTime", store.now(), "totalConsumingTime", req.getLongValue("totalConsumingTime"),
                "fromWhere", req.getIntValue("fromWhere"), "answers", answers));
        for (Map.Entry<Integer, double[]> e : byKnowledge.entrySet()) {
            store.practised(s, e.getKey(), e.getValue()[0] / e.getValue()[1]);
        }
        return new JSONObject();
    }

    private boolean hasWrongEntry(JSONObject s, int questionID, int homeworkID) {
        for (JSONObject w : store.all("wrongbook")) {
            if (w.getIntValue("studentID") == myId(s) && w.getIntValue("questionID") == questionID
                    && w.getIntValue("homeworkID") == homeworkID && w.getIntValue("status") == 0) {
                return true;
            }
        }
        return false;
    }

    /** 扫描作业纸后按题目 ID 找作业 */
    private JSONObject teachingQuestions(JSONObject req) {
        JSONObject s = me(req);
        List<Integer> classIDs = store.classIDs(s);
        Map<Integer, JSONObject> titles = new LinkedHashMap<>();
        JSONArray questionList = new JSONArray();
        for (int questionID : intSet(req.getJSONArray("questionIDs"))) {
            JSONObject hw = store.homeworkOfQuestion(questionID);
            if (hw == null || store.isExam(hw.getIntValue("homeworkID")) || !classIDs.contains(hw.getIntValue("classID"))) {
                continue;
            }
            int homeworkID = hw.getIntValue("homeworkID");
            List<JSONObject> questions = Store.objects(hw.getJSONArray("questions"));
            int index = 0;
            while (questions.get(index).getIntValue("questionID") != questionID) {
                index++;
            }
            JSONObject title = titles.get(homeworkID);
            if (title == null) {
                title = obj("homeworkID", homeworkID, "classID", hw.getIntValue("classID"), "homeworkName", hw.getString("homeworkName"),
                        "questionIDs", new JSONArray(), "questionAnswerList", new JSONArray());
                titles.put(homeworkID, title);
            }
            int answerID = Store.answerID(homeworkID, index);
            title.getJSONArray("questionIDs").add(questionID);
            title.getJSONArray("questionAnswerList").add(obj("questionID", questionID, "answerID", answerID));
            JSONObject q = questions.get(index);
            questionList.add(obj("answerID", answerID, "classID", hw.getIntValue("classID"), "homeworkID", homeworkID,
                    "questionID", questionID, "questionType", q.getIntValue("questionType"), "rightAnswer", q.getString("rightAnswer"),
                    "myAnswer", "", "is_right", false, "myIndex", index));
        }
        if (titles.isEmpty()) {
            throw new Fail("没有找到对应的作业");
        }
        return obj("homeworkList", array(new ArrayList<>(titles.values())), "questionList", questionList);
    }

    private JSONObject exportHomeworkPdf(JSONObject req) {
        JSONObject s = me(req);
        JSONObject hw = visibleHomework(s, req.getIntValue("homeworkID"));
        return export(s, "homeworkPdf", req, hw.getJSONArray("questions").size());
    }

    /** 已提交(已批改或待批改)的作业 */
    private JSONObject allHomeworks(JSONObject req) {
        JSONObject s = me(req);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject sub : store.all("submissions")) {
            JSONObject hw = store.homework(sub.getIntValue("homeworkID"));
            if (sub.getIntValue("studentID") == myId(s) && hw != null && store.classIDs(s).contains(hw.getIntValue("classID"))) {
                out.add(homeworkView(hw, s));
            }
        }
        newestFirst(out);
        return page(out, req, "homeworkList");
    }

    private JSONObject answerDetail(JSONObject req) {
        JSONObject s = me(req);
        JSONObject hw = visibleHomework(s, req.getIntValue("homeworkID"));
        int homeworkID = hw.getIntValue("homeworkID");
        JSONObject mine = store.submission(myId(s), homeworkID);
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject sub : store.all("submissions")) {
            if (sub.getIntValue("homeworkID") == homeworkID) {
                all.add(sub);
            }
        }
        JSONArray list = new JSONArray();
        List<JSONObject> questions = Store.objects(hw.getJSONArray("questions"));
        for (int i = 0; mine != null && i < questions.size(); i++) {
            int questionID = questions.get(i).getIntValue("questionID");
            JSONObject a = answerOf(mine, questionID);
            int rightNumber = 0;
            for (JSONObject sub : all) {
                JSONObject x = answerOf(sub, questionID);
                rightNumber += x != null && x.getIntValue("status") == 3 && x.getIntValue("score") == 100 ? 1 : 0;
            }
            list.add(obj("answerID", Store.answerID(homeworkID, i), "questionID", questionID, "code", String.valueOf(i + 1),
                    "myAnswer", a == null ? "" : text(a, "answer"), "status", a == null ? 2 : a.getIntValue("status"),
                    "score", a == null ? 0 : a.getDoubleValue("score"), "questionScore", 100, "classRightNumber", rightNumber,
                    "audios", questions.get(i).containsKey("audios") ? questions.get(i).get("audios") : new JSONArray()));
        }
        List<JSONObject> ranking = new ArrayList<>();
        double right = 0, total = 0;
        for (JSONObject sub : all) {
            double[] r = rightRate(sub);
            right += r[0];
            total += r[1];
            ranking.add(obj("studentName", store.studentName(sub.getIntValue("studentID")), "rightRate", r[1] == 0 ? 0 : round2(r[0] / r[1])));
        }
        Collections.sort(ranking, (a, b) -> Double.compare(b.getDoubleValue("rightRate"), a.getDoubleValue("rightRate")));
        for (int i = 0; i < ranking.size(); i++) {
            ranking.get(i).put("ranking", i + 1);
        }
        return obj("questionList", list, "classRightRate", total == 0 ? 0 : round2(right / total),
                "topStudentsRightRate", array(ranking.subList(0, Math.min(5, ranking.size()))),
                "notskilledList", weakKnowledge(s, questions));
    }

    private static JSONObject answerOf(JSONObject submission, int questionID) {
        return Store.findIn(submission.getJSONArray("answers"), "questionID", questionID);
    }

    /** 已批改的题中答对的数目与总数 */
    private static double[] rightRate(JSONObject submission) {
        double[] r = new double[2];
        for (JSONObject a : Store.objects(submission.getJSONArray("answers"))) {
            if (a.getIntValue("status") == 3) {
                r[0] += a.getDoubleValue("score") / 100.0;
                r[1]++;
            }
        }
        return r;
    }

    /** 题目涉及的、掌握度低于 0.6 的知识点(WeakKnowledgeEntity 与 ExamKnowledgeEntity 的键都给) */
    private JSONArray weakKnowledge(JSONObject s, List<JSONObject> questions) {
        JSONArray out = new JSONArray();
        Set<Integer> ids = new LinkedHashSet<>();
        for (JSONObject q : questions) {
            ids.addAll(intSet(q.getJSONArray("knowledgeIDs")));
        }
        for (int id : ids) {
            JSONObject k = store.knowledge(id);
            double p = store.proficiencyOf(s, id, "proficiency");
            if (k != null && p >= 0 && p < 0.6) {
                double old = Math.max(0, store.proficiencyOf(s, id, "proficiencyOld"));
                out.add(obj("knowledgeID", id, "knowledgeName", k.getString("knowledgeName"), "proficiency", p, "proficiencyOld", old,
                        "kI", id, "kN", k.getString("knowledgeName"), "p", p, "pO", old));
            }
        }
        return out;
    }

    private JSONObject questionDetail(JSONObject req) {
        JSONObject s = me(req);
        int questionID = req.getIntValue("questionID");
        JSONObject q = store.question(questionID);
        if (q == null) {
            throw new Fail("题目不存在");
        }
        JSONObject v = questionView(q);
        JSONObject hw = store.homeworkOfQuestion(questionID);
        JSONObject a = null;
        if (hw != null) {
            JSONObject sub = store.submission(myId(s), hw.getIntValue("homeworkID"));
            a = sub == null ? null : answerOf(sub, questionID);
        }
        v.put("myAnswer", a == null ? "" : text(a, "answer"));
        v.put("userAnswer", v.getString("myAnswer"));
        v.put("score", a == null ? 0 : a.getIntValue("score"));
        v.put("status", a == null ? 0 : a.getIntValue("status"));
        v.put("isRight", a != null && a.getBooleanValue("is_right"));
        v.put("answerID", a == null ? 0 : a.getIntValue("answerID"));
        return obj("answerList", array(Collections.singletonList(v)));
    }

    // ======================== 测验 ========================

    private static double examTotal(JSONObject result) {
        double sum = 0;
        for (JSONObject a : Store.objects(result.getJSONArray("answers"))) {
            sum += a.getDoubleValue("score");
        }
        return sum;
    }

    private static int examRanking(JSONObject exam, int studentID) {
        JSONObject mine = Store.findIn(exam.getJSONArray("results"), "studentID", studentID);
        if (mine == null) {
            return 0;
        }
        int rank = 1;
        for (JSONObject r : Store.objects(exam.getJSONArray("results"))) {
            rank += examTotal(r) > examTotal(mine) ? 1 : 0;
        }
        return rank;
    }

    private JSONObject allExams(JSONObject req) {
        JSONObject s = me(req);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject exam : store.all("exams")) {
            if (store.classIDs(s).contains(exam.getIntValue("classID"))) {
                out.add(homeworkView(exam, s));
            }
        }
        newestFirst(out);
        return page(out, req, "homeworkList");
    }

    private JSONObject examDetail(JSONObject req) {
        JSONObject s = me(req);
        JSONObject exam = visibleHomework(s, req.getIntValue("homeworkID"));
        if (!store.isExam(exam.getIntValue("homeworkID"))) {
            throw new Fail("测验不存在");
        }
        JSONObject mine = store.examResult(exam, myId(s));
        List<JSONObject> results = Store.objects(exam.getJSONArray("results"));
        List<JSONObject> questions = Store.objects(exam.getJSONArray("questions"));
        JSONArray list = new JSONArray();
        double full = 0;
        for (int i = 0; i < questions.size(); i++) {
            JSONObject q = questions.get(i);
            int questionID = q.getIntValue("questionID");
            double questionScore = q.getDoubleValue("questionScore");
            full += questionScore;
            int rightNumber = 0;
            for (JSONObject r : results) {
                JSONObject a = answerOf(r, questionID);
                rightNumber += a != null && a.getDoubleValue("score") >= questionScore ? 1 : 0;
            }
            JSONObject a = mine == null ? null : answerOf(mine, questionID);
            list.add(obj("answerID", Store.answerID(exam.getIntValue("homeworkID"), i), "questionID", questionID,
                    "code", String.valueOf(i + 1), "myAnswer", a == null ? "" : text(a, "myAnswer"),
                    "status", a == null ? 2 : 3, "score", a == null ? 0 : a.getDoubleValue("score"),
                    "questionScore", questionScore, "classRightNumber", rightNumber, "audios", q.containsKey("audios") ? q.get("audios") : new JSONArray()));
        }
        JSONObject out = obj("status", mine == null ? 0 : 3, "sectionID", exam.getLongValue("sectionID"), "questionList", list,
                "notskilledList", weakKnowledge(s, questions));
        if (mine == null) {
            return out;
        }
        List<JSONObject> ranked = new ArrayList<>(results);
        Collections.sort(ranked, (a, b) -> Double.compare(examTotal(b), examTotal(a)));
        JSONArray top = new JSONArray();
        double sum = 0, max = 0, min = Double.MAX_VALUE;
        int fine = 0, pass = 0;
        int[] buckets = new int[5];
        Map<String, Integer> levels = new LinkedHashMap<>();
        for (JSONObject r : ranked) {
            double total = examTotal(r);
            if (top.size() < 5) {
                top.add(obj("studentName", store.studentName(r.getIntValue("studentID")), "score", total,
                        "levelScore", text(r, "levelScore"), "ranking", examRanking(exam, r.getIntValue("studentID"))));
            }
            sum += total;
            max = Math.max(max, total);
            min = Math.min(min, total);
            fine += total >= full * 0.85 ? 1 : 0;
            pass += total >= full * 0.6 ? 1 : 0;
            buckets[Math.min(4, Math.max(0, (int) (total * 10 / Math.max(full, 1)) - 5))]++;
            String level = text(r, "levelScore");
            levels.put(level, levels.containsKey(level) ? levels.get(level) + 1 : 1);
        }
        JSONArray scoreList = new JSONArray();
        String[] names = {"60%以下", "60%-70%", "70%-80%", "80%-90%", "90%以上"};
        for (int i = 0; i < 5; i++) {
            scoreList.add(obj("scoreName", names[i], "countTitle", buckets[i] + "人", "count", buckets[i]));
        }
        JSONArray levelList = new JSONArray();
        for (Map.Entry<String, Integer> e : levels.entrySet()) {
            levelList.add(obj("scoreName", e.getKey(), "countTitle", e.getValue() + "人", "count", e.getValue()));
        }
        int n = ranked.size();
        out.put("myScore", examTotal(mine));
        out.put("myRanking", examRanking(exam, myId(s)));
        out.put("myLevelScore", text(mine, "levelScore"));
        out.put("showScore", exam.getBooleanValue("showScore"));
        out.put("topStudentsScore", top);
        out.put("reportData", obj("averageScore", round2(sum / n), "clasStudentCount", store.classmates(exam.getIntValue("classID")).size(),
                "examStudentCount", n, "fineRate", round2(fine * 100.0 / n), "passRate", round2(pass * 100.0 / n),
                "maxScore", max, "minScore", min, "scoreList", scoreList, "levelScoreList", levelList));
        return out;
    }

    private JSONObject examImages(JSONObject req) {
        JSONObject s = me(req);
        JSONObject exam = visibleHomework(s, req.getIntValue("homeworkID"));
        JSONObject mine = store.examResult(exam, myId(s));
        JSONArray urls = new JSONArray();
        if (mine != null) {
            for (Object url : mine.getJSONArray("originImages")) {
                urls.add(obj("url", url));
            }
        }
        return obj("urlList", urls);
    }

    // ======================== 错题本 ========================

    /** WrongBookQuestionEntity */
    private JSONObject wrongView(JSONObject w) {
        JSONObject q = store.question(w.getIntValue("questionID"));
        JSONObject hw = store.homework(w.getIntValue("homeworkID"));
        JSONObject v = questionView(q);
        v.put("errorAnswerID", w.getIntValue("errorAnswerID"));
        v.put("homeworkID", w.getIntValue("homeworkID"));
        v.put("homeworkName", hw == null ? "" : hw.getString("homeworkName"));
        v.put("classID", w.getIntValue("classID"));
        v.put("status", w.getIntValue("status"));
        v.put("is_right", w.getIntValue("status") == 1);
        v.put("myAnswer", text(w, "myAnswer"));
        v.put("wrongbookID", 0);
        v.put("sourceType", w.getIntValue("sourceType"));
        v.put("createTime", w.getLongValue("createTime"));
        return v;
    }

    /** 按请求过滤学生的错题:status 0 未订正/1 已订正/2 全部;classID;subjectID;timeScope;sourceType 0 全部/1 作业/2 测验 */
    private List<JSONObject> wrongFiltered(JSONObject s, JSONObject req) {
        int status = req.containsKey("status") ? req.getIntValue("status") : 2;
        int classID = req.getIntValue("classID");
        int subjectID = req.getIntValue("subjectID");
        int sourceType = req.getIntValue("sourceType");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject w : store.all("wrongbook")) {
            JSONObject subj = store.subjectOfClass(w.getIntValue("classID"));
            if (w.getIntValue("studentID") == myId(s)
                    && (status == 2 || w.getIntValue("status") == status)
                    && (classID == 0 || w.getIntValue("classID") == classID)
                    && (classID != 0 || subjectID == 0 || (subj != null && subj.getIntValue("subjectID") == subjectID))
                    && (sourceType == 0 || w.getIntValue("sourceType") == sourceType)
                    && inScope(w.getLongValue("createTime"), req.get("timeScope"))) {
                out.add(w);
            }
        }
        newestFirst(out);
        return out;
    }

    private List<JSONObject> wrongViews(List<JSONObject> entries) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject w : entries) {
            out.add(wrongView(w));
        }
        return out;
    }

    private JSONObject wrongList(JSONObject req) {
        return page(wrongViews(wrongFiltered(me(req), req)), req, "wrongAnswerList");
    }

    private JSONObject homeworkWrongList(JSONObject req) {
        JSONObject s = me(req);
        int homeworkID = req.getIntValue("homeworkID");
        if (req.getBooleanValue("isLast")) {
            // isLast:本班在这份作业之前、学生最后交的一份作业
            JSONObject given = store.homework(homeworkID);
            long latest = -1;
            for (JSONObject sub : store.all("submissions")) {
                JSONObject hw = store.homework(sub.getIntValue("homeworkID"));
                long t = hw == null ? -1 : hw.getLongValue("createTime");
                if (sub.getIntValue("studentID") == myId(s) && sub.getIntValue("classID") == req.getIntValue("classID")
                        && given != null && t < given.getLongValue("createTime") && t > latest) {
                    latest = t;
                    homeworkID = hw.getIntValue("homeworkID");
                }
            }
            homeworkID = latest < 0 ? 0 : homeworkID;
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject w : wrongFiltered(s, req)) {
            if (w.getIntValue("homeworkID") == homeworkID) {
                out.add(w);
            }
        }
        return page(wrongViews(out), req, "wrongAnswerList");
    }

    /** WrongbookThemeEntity:按作业分组的错题数 */
    private JSONArray themes(List<JSONObject> entries) {
        Map<Integer, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject w : entries) {
            int homeworkID = w.getIntValue("homeworkID");
            JSONObject theme = groups.get(homeworkID);
            if (theme == null) {
                JSONObject hw = store.homework(homeworkID);
                JSONObject subj = store.subjectOfClass(w.getIntValue("classID"));
                theme = obj("homeworkID", homeworkID, "homeworkName", hw == null ? "" : hw.getString("homeworkName"), "qCount", 0,
                        "subjectID", subj == null ? 0 : subj.getIntValue("subjectID"), "deadline", hw == null ? 0 : hw.getLongValue("endTime"));
                groups.put(homeworkID, theme);
            }
            theme.put("qCount", theme.getIntValue("qCount") + 1);
        }
        return array(new ArrayList<>(groups.values()));
    }

    private JSONObject themeQuestions(JSONObject req) {
        Set<Integer> ids = intSet(req.getJSONArray("homeworkIDList"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject w : wrongFiltered(me(req), req)) {
            if (ids.isEmpty() || ids.contains(0) || ids.contains(w.getIntValue("homeworkID"))) {
                out.add(w);
            }
        }
        return page(wrongViews(out), req, "wrongAnswerList");
    }

    private JSONObject exportPower(JSONObject req) {
        JSONObject s = me(req);
        return obj("themeList", themes(wrongFiltered(s, new JSONObject())),
                "exportHomeworkList", copies(s.getJSONArray("exportHomeworkList")), "exportExamList", copies(s.getJSONArray("exportExamList")));
    }

    private JSONObject exportWrongBook(JSONObject req) {
        JSONObject s = me(req);
        Set<Integer> ids = intSet(req.getJSONArray("homeworkIDList"));
        if (req.containsKey("homeworkID")) {
            ids.add(req.getIntValue("homeworkID"));
        }
        int count = 0;
        for (JSONObject w : wrongFiltered(s, req)) {
            count += ids.isEmpty() || ids.contains(0) || ids.contains(w.getIntValue("homeworkID")) ? 1 : 0;
        }
        if (count == 0) {
            throw new Fail("没有可导出的错题");
        }
        return export(s, "wrongBook", req, count);
    }

    /** 订正一道错题:客观题按答案判,主观题采用客户端的 is_right */
    private JSONObject correct(JSONObject w, JSONObject answer) {
        JSONObject q = store.question(w.getIntValue("questionID"));
        Boolean right = Store.mark(q, answer.getString("myAnswer"));
        boolean ok = right != null ? right : answer.getBooleanValue("is_right");
        w.put("myAnswer", text(answer, "myAnswer"));
        w.put("redoTime", store.now());
        if (ok) {
            w.put("status", 1);
            w.put("correctTime", store.now());
        }
        return obj("errorAnswerID", w.getIntValue("errorAnswerID"), "questionID", w.getIntValue("questionID"),
                "questionType", q.getIntValue("questionType"), "myAnswer", text(w, "myAnswer"), "is_right", ok, "status", w.getIntValue("status"));
    }

    private JSONObject submitWrongQuestion(JSONObject req) {
        JSONObject s = me(req);
        JSONObject w = store.wrongEntry(myId(s), req.getIntValue("errorAnswerID"));
        if (w == null) {
            throw new Fail("错题不存在");
        }
        return correct(w, req);
    }

    private JSONObject wrongbookQuestions(JSONObject req) {
        JSONObject s = me(req);
        Set<Integer> ids = intSet(req.getJSONArray("questionIDs"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject w : wrongFiltered(s, new JSONObject())) {
            if (ids.contains(w.getIntValue("questionID"))) {
                // 扫描的错题单上的题都是待订正的(状态 1)
                JSONObject v = wrongView(w);
                v.put("status", 1);
                out.add(v);
            }
        }
        return obj("wrongAnswerList", array(out));
    }

    private JSONObject submitWrongMulti(JSONObject req) {
        JSONObject s = me(req);
        JSONArray results = new JSONArray();
        for (JSONObject a : Store.objects(req.getJSONArray("answers"))) {
            JSONObject w = store.wrongEntry(myId(s), a.getIntValue("errorAnswerID"));
            if (w == null) {
                for (JSONObject x : wrongFiltered(s, obj("status", 0))) {
                    w = w == null && x.getIntValue("questionID") == a.getIntValue("questionID") ? x : w;
                }
            }
            if (w != null) {
                results.add(correct(w, a));
            }
        }
        if (results.isEmpty()) {
            throw new Fail("没有找到对应的错题");
        }
        return obj("results", results);
    }

    // ======================== 知识点、统计 ========================

    private int subjectIDOfClass(int classID) {
        JSONObject subj = store.subjectOfClass(classID);
        if (subj == null) {
            throw new Fail("班级不存在");
        }
        return subj.getIntValue("subjectID");
    }

    private List<JSONObject> leaves(int subjectID) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject k : store.all("knowledges")) {
            if (k.getIntValue("subjectID") == subjectID && store.knowledgeChildren(k.getIntValue("knowledgeID")).isEmpty()) {
                out.add(k);
            }
        }
        return out;
    }

    /** 知识点自身及其下的全部末级知识点 ID */
    private Set<Integer> leafIDs(int knowledgeID) {
        Set<Integer> out = new LinkedHashSet<>();
        out.add(knowledgeID);
        for (JSONObject child : store.knowledgeChildren(knowledgeID)) {
            out.addAll(leafIDs(child.getIntValue("knowledgeID")));
        }
        return out;
    }

    private JSONObject analyse(JSONObject req) {
        JSONObject s = me(req);
        JSONArray skilled = new JSONArray(), notSkilled = new JSONArray(), ascend = new JSONArray(), descend = new JSONArray();
        for (JSONObject k : leaves(subjectIDOfClass(req.getIntValue("classID")))) {
            JSONObject rec = Store.proficiency(s, k.getIntValue("knowledgeID"));
            if (rec == null) {
                continue;
            }
            double p = rec.getDoubleValue("proficiency"), old = rec.getDoubleValue("proficiencyOld");
            JSONObject item = obj("knowledgeID", k.getIntValue("knowledgeID"), "knowledgeName", k.getString("knowledgeName"),
                    "proficiency", p, "proficiencyOld", old);
            if (p >= 0.8) {
                skilled.add(item);
            }
            if (p < 0.6) {
                notSkilled.add(item);
            }
            if (p > old) {
                ascend.add(item);
            }
            if (p < old) {
                descend.add(item);
            }
        }
        return obj("skilledList", skilled, "notskilledList", notSkilled, "ascendFastList", ascend, "descendFastList", descend);
    }

    /** CountTaskEntity:老师布置的提分任务,达到目标掌握度即完成 */
    private JSONObject taskView(JSONObject s, JSONObject t) {
        JSONObject k = store.knowledge(t.getIntValue("knowledgeID"));
        double p = Math.max(0, store.proficiencyOf(s, k.getIntValue("knowledgeID"), "proficiency"));
        return obj("knowledgeID", k.getIntValue("knowledgeID"), "knowledgeName", k.getString("knowledgeName"),
                "proficiency", p, "proficiencyOld", Math.max(0, store.proficiencyOf(s, k.getIntValue("knowledgeID"), "proficiencyOld")),
                "proficiencyDest", t.getDoubleValue("proficiencyDest"), "status", p >= t.getDoubleValue("proficiencyDest") ? 1 : 0,
                "createTime", t.getLongValue("createTime"));
    }

    private JSONObject promotionTasks(JSONObject req) {
        JSONObject s = me(req);
        JSONArray out = new JSONArray();
        for (JSONObject t : store.all("promotionTasks")) {
            if (t.getIntValue("classID") == req.getIntValue("classID")) {
                out.add(taskView(s, t));
            }
        }
        return obj("promotionTasks", out);
    }

    /** 学生在学科班里的统计:[作业数, 已交数, 答对, 已批改题数, 错题, 已订正] */
    private double[] classNumbers(JSONObject s, int classID) {
        double[] n = new double[6];
        for (JSONObject hw : store.all("homeworks")) {
            if (hw.getIntValue("classID") == classID) {
                n[0]++;
                JSONObject sub = store.submission(myId(s), hw.getIntValue("homeworkID"));
                if (sub != null) {
                    n[1]++;
                    double[] r = rightRate(sub);
                    n[2] += r[0];
                    n[3] += r[1];
                }
            }
        }
        for (JSONObject w : store.all("wrongbook")) {
            if (w.getIntValue("studentID") == myId(s) && w.getIntValue("classID") == classID) {
                n[4]++;
                n[5] += w.getIntValue("status") == 1 ? 1 : 0;
            }
        }
        return n;
    }

    private JSONObject classStudyData(JSONObject req) {
        double[] n = classNumbers(me(req), req.getIntValue("classID"));
        return obj("classID", req.getIntValue("classID"), "homeworkCount", (int) n[0], "submittedCount", (int) n[1],
                "rightRate", n[3] == 0 ? 0 : round2(n[2] / n[3]), "wrongCount", (int) n[4], "correctedCount", (int) n[5]);
    }

    private JSONObject knowledgeSubjects(JSONObject req) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (JSONObject k : store.all("knowledges")) {
            ids.add(k.getIntValue("subjectID"));
        }
        JSONArray out = new JSONArray();
        for (int id : ids) {
            out.add(obj("subjectID", id, "subjectName", store.subjectName(id)));
        }
        return obj("subjectList", out);
    }

    /** CountStatisticsDataEntity:1 正确率(%),2 完成作业(次),3 订正错题(次);max/average 取同班同学 */
    private JSONObject statistics(JSONObject req) {
        JSONObject s = me(req);
        int classID = req.getIntValue("classID");
        String[] names = {"作业正确率", "完成作业", "订正错题"};
        int[] mine = new int[3], max = new int[3];
        double[] sum = new double[3];
        List<JSONObject> mates = store.classmates(classID);
        for (JSONObject mate : mates) {
            double[] n = classNumbers(mate, classID);
            int[] v = {n[3] == 0 ? -1 : (int) Math.round(n[2] * 100 / n[3]), (int) n[1], (int) n[5]};
            for (int i = 0; i < 3; i++) {
                max[i] = Math.max(max[i], v[i]);
                sum[i] += Math.max(0, v[i]);
                if (myId(mate) == myId(s)) {
                    mine[i] = v[i];
                }
            }
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < 3; i++) {
            out.add(obj("type", i + 1, "dataName", names[i], "data", mine[i], "maxData", max[i],
                    "averageData", mates.isEmpty() ? -1 : (int) Math.round(sum[i] / mates.size()), "url", ""));
        }
        return obj("dataList", out);
    }

    /** 时段内学生做过的、属于该知识点的已批改题的得分率;没做过为 -1 */
    private double answeredRate(JSONObject s, int knowledgeID, String scope) {
        double sum = 0;
        int n = 0;
        for (JSONObject q : Store.objects(doneQuestions(s, obj("knowledgeID", knowledgeID, "timeScope", scope)).getJSONArray("questionList"))) {
            if (q.getIntValue("status") == 3) {
                sum += q.getIntValue("score") / 100.0;
                n++;
            }
        }
        return n == 0 ? -1 : round2(sum / n);
    }

    /** 班级在时段内的平均得分率 */
    private double classProficiency(int classID, int knowledgeID, String scope) {
        double sum = 0;
        int n = 0;
        for (JSONObject mate : store.classmates(classID)) {
            double p = answeredRate(mate, knowledgeID, scope);
            if (p >= 0) {
                sum += p;
                n++;
            }
        }
        return n == 0 ? 0 : round2(sum / n);
    }

    /** CountDataEntity 树:一级放 l2,二级放 l3 */
    private JSONObject countNode(JSONObject s, int classID, JSONObject k, String scope) {
        int id = k.getIntValue("knowledgeID");
        JSONArray children = new JSONArray();
        for (JSONObject child : store.knowledgeChildren(id)) {
            children.add(countNode(s, classID, child, scope));
        }
        JSONObject node = obj("kI", id, "kN", k.getString("knowledgeName"), "p", Math.max(0, answeredRate(s, id, scope)),
                "pc", classProficiency(classID, id, scope), "l2", new JSONArray(), "l3", new JSONArray());
        node.put(k.getIntValue("knowledgeLevel") == 1 ? "l2" : "l3", children);
        return node;
    }

    private JSONObject compareAnalysis(JSONObject req) {
        JSONObject s = me(req);
        int classID = req.getIntValue("classID");
        int subjectID = subjectIDOfClass(classID);
        JSONArray out = new JSONArray();
        for (String[] scope : TIME_SCOPES) {
            JSONArray level1 = new JSONArray();
            for (JSONObject k : store.knowledgeChildren(0)) {
                if (k.getIntValue("subjectID") == subjectID) {
                    level1.add(countNode(s, classID, k, scope[0]));
                }
            }
            out.add(obj("timeScope", scope[0], "timeTitle", scope[1],
                    "knowledgeTree", obj("kI", 0, "kN", store.subjectName(subjectID), "l1", level1)));
        }
        return obj("dataList", out);
    }

    /** 学生做过的、属于该知识点的题(作业与测验) */
    private JSONObject doneQuestions(JSONObject req) {
        return doneQuestions(me(req), req);
    }

    private JSONObject doneQuestions(JSONObject s, JSONObject req) {
        int knowledgeID = req.getIntValue("knowledgeID");
        Set<Integer> ids = leafIDs(knowledgeID);
        JSONArray list = new JSONArray();
        int rightCount = 0;
        for (JSONObject sub : store.all("submissions")) {
            if (sub.getIntValue("studentID") != myId(s) || !inScope(sub.getLongValue("createTime"), req.get("timeScope"))) {
                continue;
            }
            for (JSONObject a : Store.objects(sub.getJSONArray("answers"))) {
                JSONObject q = store.question(a.getIntValue("questionID"));
                if (q != null && !Collections.disjoint(ids, intSet(q.getJSONArray("knowledgeIDs")))) {
                    list.add(doneView(q, a.getIntValue("answerID"), text(a, "answer"), a.getIntValue("score"), a.getIntValue("status"), list.size()));
                    rightCount += a.getIntValue("score") == 100 ? 1 : 0;
                }
            }
        }
        for (JSONObject exam : store.all("exams")) {
            JSONObject r = store.examResult(exam, myId(s));
            if (r == null || !inScope(exam.getLongValue("createTime"), req.get("timeScope"))) {
                continue;
            }
            List<JSONObject> questions = Store.objects(exam.getJSONArray("questions"));
            for (int i = 0; i < questions.size(); i++) {
                JSONObject q = questions.get(i);
                JSONObject a = answerOf(r, q.getIntValue("questionID"));
                if (a != null && !Collections.disjoint(ids, intSet(q.getJSONArray("knowledgeIDs")))) {
                    int score = (int) Math.round(a.getDoubleValue("score") * 100 / Math.max(1, q.getDoubleValue("questionScore")));
                    list.add(doneView(q, Store.answerID(exam.getIntValue("homeworkID"), i), text(a, "myAnswer"), score, 3, list.size()));
                    rightCount += score == 100 ? 1 : 0;
                }
            }
        }
        JSONObject out = obj("proficiency", Math.max(0, store.proficiencyOf(s, knowledgeID, "proficiency")),
                "proficiencyOld", Math.max(0, store.proficiencyOf(s, knowledgeID, "proficiencyOld")),
                "rightCount", rightCount, "questionList", list);
        for (JSONObject t : store.all("promotionTasks")) {
            if (t.getIntValue("classID") == req.getIntValue("classID") && t.getIntValue("knowledgeID") == knowledgeID) {
                out.put("associatedTask", taskView(s, t));
            }
        }
        return out;
    }

    private JSONObject doneView(JSONObject q, int answerID, String answer, int score, int status, int index) {
        JSONObject v = questionView(q);
        v.put("answerID", answerID);
        v.put("code", String.valueOf(index + 1));
        v.put("myAnswer", answer);
        v.put("userAnswer", answer);
        v.put("score", score);
        v.put("status", status);
        v.put("isRight", score == 100);
        return v;
    }

    private JSONObject proficiencyDetail(JSONObject req) {
        JSONObject s = me(req);
        int id = req.getIntValue("knowledgeID");
        return obj("names", array(java.util.Arrays.asList("上次", "本次")),
                "values", array(java.util.Arrays.asList(Math.max(0, store.proficiencyOf(s, id, "proficiencyOld")),
                        Math.max(0, store.proficiencyOf(s, id, "proficiency")))));
    }

    /** StudentKnowledgeEntity 树 */
    private JSONObject knowledgeNode(JSONObject s, JSONObject k) {
        int id = k.getIntValue("knowledgeID");
        JSONObject node = obj("knowledgeID", id, "knowledgeName", k.getString("knowledgeName"), "knowledgeLevel", k.getIntValue("knowledgeLevel"),
                "proficiency", Math.max(0, store.proficiencyOf(s, id, "proficiency")),
                "proficiencyOld", Math.max(0, store.proficiencyOf(s, id, "proficiencyOld")));
        JSONArray children = new JSONArray();
        for (JSONObject child : store.knowledgeChildren(id)) {
            children.add(knowledgeNode(s, child));
        }
        if (!children.isEmpty()) {
            node.put("l" + (k.getIntValue("knowledgeLevel") + 1), children);
        }
        return node;
    }

    private JSONObject knowledgeProficiency(JSONObject req) {
        JSONObject s = me(req);
        int subjectID = subjectIDOfClass(req.getIntValue("classID"));
        JSONArray list = new JSONArray();
        for (JSONObject k : store.all("knowledges")) {
            if (k.getIntValue("subjectID") == subjectID && k.getIntValue("knowledgeLevel") == req.getIntValue("knowledgeLevel")) {
                list.add(knowledgeNode(s, k));
            }
        }
        return obj("dataList", array(Collections.singletonList(obj("timeScope", "4M", "timeTitle", "全学期", "weight", "",
                "knowledgeAnalisisDataList", list))));
    }

    private JSONObject knowledgeTree(JSONObject req) {
        JSONObject s = me(req);
        int classID = req.getIntValue("classID");
        JSONObject k = store.knowledge(req.getIntValue("knowledgeID"));
        // 整个学科的树(StudentKnowledgeTreeActivity 从 l1 起找这个知识点的路径)
        int subjectID = k != null ? k.getIntValue("subjectID") : subjectIDOfClass(classID);
        JSONArray level1 = new JSONArray();
        for (JSONObject top : store.knowledgeChildren(0)) {
            if (top.getIntValue("subjectID") == subjectID) {
                level1.add(knowledgeNode(s, top));
            }
        }
        JSONObject tree = obj("knowledgeID", 0, "knowledgeName", store.subjectName(subjectID), "knowledgeLevel", 0, "l1", level1);
        return obj("classID", classID, "knowledgeID", req.getIntValue("knowledgeID"), "knowledgeLevel", req.getIntValue("knowledgeLevel"),
                "weight", "", "knowledgeTree", tree);
    }

    private JSONObject videos(JSONObject req) {
        JSONObject s = me(req);
        Set<Integer> ids = leafIDs(req.getIntValue("knowledgeID"));
        JSONObject k = store.knowledge(req.getIntValue("knowledgeID"));
        int subjectID = k != null ? k.getIntValue("subjectID") : subjectIDOfClass(req.getIntValue("classID"));
        JSONArray own = new JSONArray(), recommended = new JSONArray();
        for (JSONObject v : store.all("videos")) {
            JSONObject view = obj("videoID", v.getIntValue("videoID"), "videoName", v.getString("videoName"), "videoURL", v.getString("videoURL"),
                    "coverURL", v.getString("coverURL"), "watched", Store.contains(s.getJSONArray("watchedVideos"), v.getIntValue("videoID")));
            if (ids.contains(v.getIntValue("knowledgeID"))) {
                own.add(view);
            } else if (v.getIntValue("subjectID") == subjectID) {
                recommended.add(view);
            }
        }
        JSONArray main = new JSONArray();
        if (!own.isEmpty()) {
            main.add(own.get(0));
        }
        return obj("video", main, "knowledgeVideos", own, "recommandVideos", recommended);
    }

    private JSONObject videoWatched(JSONObject req) {
        JSONObject s = me(req);
        if (store.find("videos", "videoID", req.getIntValue("videoID")) == null) {
            throw new Fail("视频不存在");
        }
        if (!Store.contains(s.getJSONArray("watchedVideos"), req.getIntValue("videoID"))) {
            s.getJSONArray("watchedVideos").add(req.getIntValue("videoID"));
        }
        return new JSONObject();
    }

    private JSONObject knowledgeMessages(JSONObject req) {
        JSONObject s = me(req);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : store.all("messages")) {
            if (visible(s, m) && m.getIntValue("knowledgeID") == req.getIntValue("knowledgeID")
                    && inScope(m.getLongValue("createTime"), req.get("timeScope"))) {
                out.add(messageView(s, m));
            }
        }
        newestFirst(out);
        return obj("messageList", array(out));
    }

    // ======================== 提分练习、天天练 ========================

    /** 生成一次练习(PromotionEntity):取该知识点下的客观题,最多 5 道 */
    private JSONObject promotion(JSONObject s, int classID, JSONObject k, int fromWhere) {
        Set<Integer> ids = leafIDs(k.getIntValue("knowledgeID"));
        List<JSONObject> pool = new ArrayList<>(store.all("practiceQuestions"));
        for (JSONObject hw : store.all("homeworks")) {
            pool.addAll(Store.objects(hw.getJSONArray("questions")));
        }
        JSONArray list = new JSONArray();
        JSONArray questionIDs = new JSONArray();
        int promotionID = store.nextId();
        for (JSONObject q : pool) {
            if (list.size() < 5 && Store.mark(q, "") != null && !Collections.disjoint(ids, intSet(q.getJSONArray("knowledgeIDs")))) {
                JSONObject v = questionView(q);
                v.put("answerID", promotionID * 10 + list.size() + 1);
                v.put("code", String.valueOf(list.size() + 1));
                v.put("myAnswer", "");
                v.put("userAnswer", "");
                list.add(v);
                questionIDs.add(q.getIntValue("questionID"));
            }
        }
        if (list.isEmpty()) {
            throw new Fail("该知识点暂无练习题");
        }
        store.list("promotions").add(obj("promotionID", promotionID, "studentID", myId(s), "classID", classID,
                "knowledgeID", k.getIntValue("knowledgeID"), "fromWhere", fromWhere, "questionIDs", questionIDs, "status", 0,
                "createTime", store.now()));
        return obj("promotionID", promotionID, "classID", classID, "knowledgeID", k.getIntValue("knowledgeID"),
                "knowledgeLevel", k.getIntValue("knowledgeLevel"), "knowledgeName", k.getString("knowledgeName"), "questionList", list);
    }

    private JSONObject promotionQuestions(JSONObject req) {
        JSONObject s = me(req);
        JSONObject k = store.knowledge(req.getIntValue("knowledgeID"));
        if (k == null) {
            throw new Fail("知识点不存在");
        }
        return promotion(s, req.getIntValue("classID"), k, 1);
    }

    /** 天天练:该学科掌握度最低、又有练习题的末级知识点 */
    private JSONObject dayDayUp(JSONObject req) {
        JSONObject s = me(req);
        int classID = req.getIntValue("classID");
        JSONObject weakest = null;
        double lowest = Double.MAX_VALUE;
        for (JSONObject k : leaves(subjectIDOfClass(classID))) {
            double p = Math.max(0, store.proficiencyOf(s, k.getIntValue("knowledgeID"), "proficiency"));
            boolean hasQuestions = false;
            for (JSONObject q : store.all("practiceQuestions")) {
                hasQuestions |= intSet(q.getJSONArray("knowledgeIDs")).contains(k.getIntValue("knowledgeID"));
            }
            if (hasQuestions && p < lowest) {
                lowest = p;
                weakest = k;
            }
        }
        if (weakest == null) {
            throw new Fail("暂无天天练题目");
        }
        return promotion(s, classID, weakest, 2);
    }

    private JSONObject submitPromotion(JSONObject req) {
        JSONObject s = me(req);
        JSONObject p = null;
        for (JSONObject x : store.all("promotions")) {
            p = x.getIntValue("promotionID") == req.getIntValue("promotionID") && x.getIntValue("studentID") == myId(s) ? x : p;
        }
        if (p == null) {
            throw new Fail("练习不存在");
        }
        int knowledgeID = p.getIntValue("knowledgeID");
        double before = Math.max(0, store.proficiencyOf(s, knowledgeID, "proficiency"));
        Map<Integer, double[]> byKnowledge = new LinkedHashMap<>();
        JSONArray answers = new JSONArray();
        int right = 0, total = 0;
        for (JSONObject a : Store.objects(req.getJSONArray("answers"))) {
            JSONObject q = store.question(a.getIntValue("questionID"));
            if (q == null || !Store.contains(p.getJSONArray("questionIDs"), q.getIntValue("questionID"))) {
                continue;
            }
            Boolean marked = Store.mark(q, a.getString("answer"));
            boolean ok = marked != null ? marked : a.getBooleanValue("is_right");
            total++;
            right += ok ? 1 : 0;
            answers.add(obj("questionID", q.getIntValue("questionID"), "answer", text(a, "answer"), "is_right", ok));
            for (int k : intSet(q.getJSONArray("knowledgeIDs"))) {
                double[] rate = byKnowledge.containsKey(k) ? byKnowledge.get(k) : new double[2];
                rate[0] += ok ? 1 : 0;
                rate[1]++;
                byKnowledge.put(k, rate);
            }
        }
        if (total == 0) {
            throw new Fail("没有答案");
        }
        for (Map.Entry<Integer, double[]> e : byKnowledge.entrySet()) {
            store.practised(s, e.getKey(), e.getValue()[0] / e.getValue()[1]);
        }
        p.put("status", 1);
        p.put("answers", answers);
        p.put("rightRate", round2(right * 1.0 / total));
        p.put("submitTime", store.now());
        return obj("proficiency", Math.max(0, store.proficiencyOf(s, knowledgeID, "proficiency")), "proficiencyOld", before,
                "rightRate", round2(right * 1.0 / total));
    }

    // ======================== 消息、周报 ========================

    private boolean visible(JSONObject s, JSONObject m) {
        boolean mine = m.containsKey("studentID") ? m.getIntValue("studentID") == myId(s)
                : m.getIntValue("classID") == 0 || store.classIDs(s).contains(m.getIntValue("classID"));
        return mine && !Store.contains(s.getJSONArray("deletedMessages"), m.getIntValue("messageID"));
    }

    /** MessageEntity */
    private JSONObject messageView(JSONObject s, JSONObject m) {
        JSONObject v = Store.copy(m);
        for (String key : new String[]{"title", "content", "textMessage", "url", "tag", "timeScope", "audioMessage", "senderName", "knowledgeName"}) {
            if (!v.containsKey(key)) {
                v.put(key, "");
            }
        }
        int classID = m.getIntValue("classID");
        JSONObject sc = store.schoolClassOf(classID);
        JSONObject subj = store.subjectOfClass(classID);
        v.put("className", sc == null ? "" : store.gradeName(sc.getIntValue("gradeID")) + sc.getString("className"));
        v.put("subjectName", subj == null ? "" : store.subjectName(subj.getIntValue("subjectID")));
        JSONObject k = store.knowledge(m.getIntValue("knowledgeID"));
        if (k != null) {
            v.put("knowledgeName", k.getString("knowledgeName"));
        }
        if (!v.containsKey("receivers")) {
            v.put("receivers", new JSONArray());
        }
        v.put("isRead", Store.contains(s.getJSONArray("readMessages"), m.getIntValue("messageID")));
        v.remove("studentID");
        return v;
    }

    private JSONObject messages(JSONObject req) {
        JSONObject s = me(req);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : store.all("messages")) {
            if (visible(s, m)) {
                out.add(messageView(s, m));
            }
        }
        newestFirst(out);
        return obj("messageList", array(out));
    }

    private JSONObject messageState(JSONObject req, String list) {
        JSONObject s = me(req);
        int id = req.getIntValue("messageID");
        if (store.find("messages", "messageID", id) == null && store.find("wrongbookNotices", "messageID", id) == null) {
            throw new Fail("消息不存在");
        }
        if (!Store.contains(s.getJSONArray(list), id)) {
            s.getJSONArray(list).add(id);
        }
        return new JSONObject();
    }

    /** 一个学科班近 7 天:[作业数, 提交率%, 正确率%];student 为空时取全班 */
    private double[] weekNumbers(int classID, List<JSONObject> students) {
        long since = store.now() - 7 * 86400L;
        double homeworks = 0, submitted = 0, right = 0, graded = 0;
        for (JSONObject hw : store.all("homeworks")) {
            if (hw.getIntValue("classID") != classID || hw.getLongValue("createTime") < since) {
                continue;
            }
            homeworks++;
            for (JSONObject st : students) {
                JSONObject sub = store.submission(myId(st), hw.getIntValue("homeworkID"));
                if (sub != null) {
                    submitted++;
                    double[] r = rightRate(sub);
                    right += r[0];
                    graded += r[1];
                }
            }
        }
        double expected = homeworks * students.size();
        return new double[]{homeworks, expected == 0 ? 0 : round2(submitted * 100 / expected), graded == 0 ? 0 : round2(right * 100 / graded)};
    }

    private JSONObject weekly(JSONObject req) {
        JSONObject s = me(req);
        SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd");
        String dayTime = day.format(new Date((store.now() - 6 * 86400L) * 1000L)) + "-" + day.format(new Date(store.now() * 1000L));
        JSONArray out = new JSONArray();
        for (Object c : myClasses(s)) {
            JSONObject cls = (JSONObject) c;
            int classID = cls.getIntValue("classID");
            double[] mine = weekNumbers(classID, Collections.singletonList(s));
            int rank = 1;
            for (JSONObject mate : store.classmates(classID)) {
                rank += weekNumbers(classID, Collections.singletonList(mate))[2] > mine[2] ? 1 : 0;
            }
            out.add(obj("classID", classID, "subjectID", cls.getIntValue("subjectID"), "weeklyType", 1,
                    "weeklyTitle", cls.getString("gradeName") + cls.getString("className") + " " + cls.getString("subjectName") + " 周报",
                    "dayTime", dayTime, "homeworkCount", (int) mine[0], "submitRate", mine[1], "correctRate", mine[2],
                    "rank", mine[0] == 0 ? 0 : rank, "url", baseUrl + "/weekly_report?classID=" + classID + "&weeklyType=1",
                    "createTime", store.now()));
        }
        return obj("weeklyList", out);
    }

    /** 周报网页(班级整体) */
    private String weeklyPage(String query) {
        int classID = 0;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("classID=") && pair.substring(8).matches("\\d+")) {
                    classID = Integer.parseInt(pair.substring(8));
                }
            }
        }
        synchronized (store) {
            JSONObject sc = store.schoolClassOf(classID);
            JSONObject subj = store.subjectOfClass(classID);
            if (sc == null) {
                return "<html><body>班级不存在</body></html>";
            }
            double[] n = weekNumbers(classID, store.classmates(classID));
            return "<html><head><meta charset=\"utf-8\"><title>周报</title></head><body><h3>"
                    + store.gradeName(sc.getIntValue("gradeID")) + sc.getString("className") + " "
                    + store.subjectName(subj.getIntValue("subjectID")) + " 周报</h3><p>本周作业 " + (int) n[0]
                    + " 次,提交率 " + n[1] + "%,正确率 " + n[2] + "%</p></body></html>";
        }
    }

    private JSONObject exportWeekReport(JSONObject req) {
        if (text(req, "htmlURL").isEmpty()) {
            throw new Fail("周报地址为空");
        }
        return export(me(req), "weekReport", req, 1);
    }

    // ======================== 购买、订单 ========================

    private JSONArray services(JSONObject goods) {
        JSONArray out = new JSONArray();
        for (int id : intSet(goods.getJSONArray("subjectIDs"))) {
            out.add(obj("subjectID", id, "subjectName", store.subjectName(id)));
        }
        return out;
    }

    /** 请求的学科与商品的学科有交集(请求为空时全部) */
    private static boolean forSubjects(JSONObject goods, JSONObject req) {
        Set<Integer> wanted = intSet(req.getJSONArray("subjectIDList"));
        return wanted.isEmpty() || !Collections.disjoint(wanted, intSet(goods.getJSONArray("subjectIDs")));
    }

    private boolean paid(JSONObject s, String commodity) {
        for (JSONObject t : store.all("trades")) {
            if (t.getIntValue("studentID") == myId(s) && commodity.equals(t.getString("commodity"))
                    && "SUCCESS".equals(t.getString("trade_state"))) {
                return true;
            }
        }
        return false;
    }

    /** 已支付的会员订单给的会员:学科 -> 付款所在学期的期末(2 至 7 月付的到 7 月 31 日,其余到 1 月 31 日) */
    private Map<Integer, Long> paidVip(JSONObject s) {
        Map<Integer, Long> out = new HashMap<>();
        for (JSONObject t : store.all("trades")) {
            JSONObject goods = store.find("vipGoods", "commodity", text(t, "commodity"));
            if (goods != null && t.getIntValue("studentID") == myId(s) && "SUCCESS".equals(t.getString("trade_state"))) {
                java.time.ZonedDateTime paid = java.time.Instant.ofEpochSecond(t.getLongValue("payTime")).atZone(java.time.ZoneId.systemDefault());
                int month = paid.getMonthValue();
                java.time.ZonedDateTime end = paid.withDayOfMonth(1).withMonth(month >= 2 && month <= 7 ? 7 : 1)
                        .plusYears(month >= 8 ? 1 : 0).plusMonths(1).truncatedTo(java.time.temporal.ChronoUnit.DAYS).minusSeconds(1);
                for (int id : intSet(goods.getJSONArray("subjectIDs"))) {
                    out.put(id, Math.max(out.getOrDefault(id, 0L), end.toEpochSecond()));
                }
            }
        }
        return out;
    }

    private JSONObject tradeList(JSONObject req) {
        JSONObject s = me(req);
        JSONArray out = new JSONArray();
        for (JSONObject g : store.all("vipGoods")) {
            if (forSubjects(g, req)) {
                out.add(obj("commodity", g.getString("commodity"), "content", g.getString("content"), "fee", g.getIntValue("fee"),
                        "total_fee", g.getIntValue("total_fee"), "isPay", paid(s, g.getString("commodity")) ? 1 : 0, "serviceList", services(g)));
            }
        }
        return obj("tradeList", out, "term_of_validity", profile(s).getJSONArray("term_of_validity"));
    }

    private JSONObject wrongbookTradeList(JSONObject req) {
        JSONObject s = me(req);
        JSONArray out = new JSONArray();
        for (JSONObject g : store.all("wrongbookGoods")) {
            if (forSubjects(g, req)) {
                JSONObject item = Store.copy(g);
                item.remove("subjectIDs");
                item.put("serviceList", services(g));
                item.put("isPay", paid(s, g.getString("commodity")) ? 1 : 0);
                item.put("payType", "");
                item.put("payTime", 0);
                out.add(item);
            }
        }
        return obj("tradeList", out);
    }

    /** 下单:记录一笔未支付的订单,回给支付宝或微信的下单参数 */
    private JSONObject payTrade(JSONObject req) {
        JSONObject s = me(req);
        String payType = text(req, "payType");
        if (!payType.equals("alipay") && !payType.equals("weixin")) {
            throw new Fail("不支持的支付方式");
        }
        if (text(req, "commodity").isEmpty() || req.getIntValue("total_fee") <= 0) {
            throw new Fail("商品信息有误");
        }
        String outTradeNo = "ST" + store.now() + store.nextId();
        JSONObject trade = Store.copy(req);
        trade.remove("requestHeader");
        trade.put("out_trade_no", outTradeNo);
        trade.put("studentID", myId(s));
        trade.put("tradeType", req.containsKey("tradeType") ? req.getIntValue("tradeType") : 1);
        trade.put("trade_state", "NOTPAY");
        trade.put("createTime", store.now());
        trade.put("payTime", 0);
        store.list("trades").add(trade);
        if (payType.equals("alipay")) {
            // The alipayData here is an unsigned query string with only out_trade_no, total_fee
            // and subject. Alipay's app payment order string also carries the app id, method and
            // an RSA signature, and the Alipay SDK is meant to be handed that signed string.
            return obj("out_trade_no", outTradeNo, "alipayData", "out_trade_no=" + outTradeNo + "&total_fee=" + req.getIntValue("total_fee")
                    + "&subject=" + req.getString("commodity"));
        }
        String nonce = Long.toHexString(random.nextLong());
        // The appid and partnerid are fixed strings, and the prepayid is made locally rather than
        // returned by WeChat Pay's unified order. The sign is Java's String.hashCode of
        // out_trade_no plus the nonce in hex. WeChat Pay instead expects a signature over these
        // fields, computed with the merchant's API key.
        return obj("out_trade_no", outTradeNo, "weixinData", obj("appid", "stand-in-app", "partnerid", "stand-in-partner",
                "prepayid", "wx" + outTradeNo, "noncestr", nonce, "timestamp", String.valueOf(store.now()),
                "packageValue", "Sign=WXPay", "sign", Integer.toHexString((outTradeNo + nonce).hashCode())));
    }

    private String subjectNames(JSONObject trade) {
        List<String> names = new ArrayList<>();
        for (JSONObject x : Store.objects(trade.getJSONArray("serviceList"))) {
            if (x.getString("subjectName") != null) {
                names.add(x.getString("subjectName"));
            }
        }
        return String.join("、", names);
    }

    /** 查询订单:按库里的状态回答,新订单都是 NOTPAY(未支付) */
    private JSONObject queryTrade(JSONObject req) {
        JSONObject s = me(req);
        JSONObject trade = store.find("trades", "out_trade_no", text(req, "out_trade_no"));
        if (trade == null || trade.getIntValue("studentID") != myId(s)) {
            return obj("trade_state", "NOTPAY", "tradeType", req.getIntValue("tradeType"), "vipName", "", "subjectNameListString", "",
                    "title", "", "total_fee", 0, "deadline", "");
        }
        return obj("trade_state", trade.getString("trade_state"), "tradeType", trade.getIntValue("tradeType"),
                "vipName", text(trade, "commodity"), "subjectNameListString", subjectNames(trade), "title", text(trade, "commodity"),
                "total_fee", trade.getIntValue("total_fee"), "deadline", text(trade, "deadline"));
    }

    private JSONObject billingList(JSONObject req) {
        JSONObject s = me(req);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : store.all("trades")) {
            // 账单只列已支付的订单(未支付的没有购买时间)
            if (t.getIntValue("studentID") == myId(s) && "SUCCESS".equals(t.getString("trade_state"))) {
                out.add(obj("commodity", text(t, "commodity"), "content", text(t, "content"), "fee", t.getIntValue("fee"),
                        "total_fee", t.getIntValue("total_fee"), "tradeType", t.getIntValue("tradeType"), "payType", text(t, "payType"),
                        "payTime", t.getLongValue("payTime"), "isPay", "SUCCESS".equals(t.getString("trade_state")) ? 1 : 0,
                        "commodityNumber", Math.max(1, t.getIntValue("commodityNumber")), "commodityUrl", text(t, "commodityUrl"),
                        "serviceList", t.containsKey("serviceList") ? t.get("serviceList") : new JSONArray(),
                        "out_trade_no", t.getString("out_trade_no"), "createTime", t.getLongValue("createTime")));
            }
        }
        newestFirst(out);
        return obj("tradeList", array(out));
    }

    // ======================== 收货地址 ========================

    private JSONObject saveAddress(JSONObject req) {
        JSONObject s = me(req);
        JSONArray addresses = Store.list(s, "addresses");
        JSONObject address = null;
        if (req.getIntValue("addressID") > 0) {
            address = Store.findIn(addresses, "addressID", req.getIntValue("addressID"));
            if (address == null) {
                throw new Fail("地址不存在");
            }
        }
        if (text(req, "addressee").isEmpty() || text(req, "mobile").isEmpty() || text(req, "address").isEmpty()) {
            throw new Fail("请填写完整的收货信息");
        }
        if (address == null) {
            address = obj("addressID", store.nextId());
            addresses.add(address);
        }
        for (String key : new String[]{"addressee", "mobile", "province", "city", "district", "town", "address"}) {
            address.put(key, text(req, key));
        }
        boolean isDefault = req.getBooleanValue("isDefault") || addresses.size() == 1;
        if (isDefault) {
            for (JSONObject a : Store.objects(addresses)) {
                a.put("isDefault", false);
            }
        }
        address.put("isDefault", isDefault);
        return obj("addresses", copies(addresses));
    }

    private JSONObject deleteAddress(JSONObject req) {
        JSONObject s = me(req);
        JSONArray addresses = Store.list(s, "addresses");
        JSONObject a = Store.findIn(addresses, "addressID", req.getIntValue("addressID"));
        if (a == null) {
            throw new Fail("地址不存在");
        }
        addresses.remove(a);
        if (a.getBooleanValue("isDefault") && !addresses.isEmpty()) {
            addresses.getJSONObject(0).put("isDefault", true);
        }
        return obj("addresses", copies(addresses));
    }
}
