/*
 * Drives the whole app under Robolectric through AppRunner and its local backend, following the
 * purchase flows end to end: member plans, the wrong-book service, products with delivery
 * addresses, and the order list. Each test gets a fresh runner, and the static payment hooks in
 * PayTask and WXAPIFactory are cleared before and after it, so orders, queued results and install
 * flags from one test can't reach the next. The static helpers move from screen to screen by
 * draining the queue of started intents in order, read views by id, and inspect what the app
 * posted and what the server store holds; PurchaseRulesTest imports them. A payment counts as made
 * only once the store's trade says so, so tests set that state themselves with markPaid.
 */
package com.valteza.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valteza.student.activity.AddNewAddressActivity;
import com.valteza.student.activity.CheckProductActivity;
import com.valteza.student.activity.CommonWebViewActivity;
import com.valteza.student.activity.ExclusiveWrongBookActivity;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.MyAddressActivity;
import com.valteza.student.activity.NewMeActivity;
import com.valteza.student.activity.OrderManagerActivity;
import com.valteza.student.activity.PayActivity;
import com.valteza.student.activity.PayConfirmActivity;
import com.valteza.student.activity.ShowWrongBookPaperActivity;
import com.valteza.student.activity.VipCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.AppRunner;
import stubserver.BackendStandIn;

/** Jobs 28-31: VIP, the wrong-book service, products with addresses, orders. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {
    /**
     * Intent action that tests expect on the member-centre and main-screen intents started after a
     * paid order; compared with getAction() on intents taken from the started queue.
     */
    static final String PAY_SUCCESS = "com.valteza.student.PAY_SUCCESS_ACTION";
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        // A new runner for every test, so each test begins from the backend's seeded data and an
        // empty request log.
        runner = AppRunner.start();
        // PayTask and WXAPIFactory keep their state in static fields, so it is cleared before the
        // test as well as after it, covering whatever an earlier test class in the same JVM left
        // behind.
        resetPayHosts();
    }

    @After
    public void tearDown() {
        resetPayHosts();
        runner.stop();
    }

    /**
     * Clears all four static hooks: the recorded Alipay order strings, the queued pay result, the
     * WeChat requests sent and the WeChat install flag. With the queued result null,
     * PurchaseRulesTest shows the Alipay call answering a cancel.
     */
    static void resetPayHosts() {
        PayTask.ORDERS.clear();
        PayTask.setNextResultForTest(null);
        WXAPIFactory.SENT_REQUESTS.clear();
        WXAPIFactory.installedForTest = false;
    }

    // ---------------------------------------------------------------- helpers (shared with PurchaseRulesTest)

    static View root(Activity a) {
        // Views are searched from the decor view, so ids inside the whole window can be found, not
        // just those in the content layout.
        return a.getWindow().getDecorView();
    }

    static String text(View root, int id) {
        // Casts without checking: a missing id throws NullPointerException, and a view that is not
        // a TextView throws ClassCastException, and either one fails the test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(root(a), id);
    }

    /** The snackbar text on the screen, or null. */
    static String snackbar(Activity a) {
        // Uses the design library's own id for the snackbar message; the view exists only while a
        // snackbar is attached to this window.
        TextView t = root(a).findViewById(android.support.design.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    /** Brings up the next activity of the given class that the app started (skips others, e.g. the intro video). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(AppRunner runner, Class<T> cls) {
        // One-element array, so the lambda can hand the matching intent back out; locals captured
        // by a lambda must be effectively final.
        Intent[] found = new Intent[1];
        // Each poll drains every intent started so far and drops the ones of other classes. A
        // dropped intent is gone for good, so a later next or started call can't see it. Polling
        // stops at the first match or after 15000 ms.
        runner.until(() -> {
            Intent i;
            while ((i = runner.nextStarted()) != null) {
                if (i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 15000);
        // Fails here with the class name when nothing matching was started in time, instead of
        // failing later with a NullPointerException in open.
        assertNotNull("the app opens " + cls.getSimpleName(), found[0]);
        Activity a = runner.open(found[0]);
        // Gives the opened activity 800 ms to finish its first requests and layout before the
        // caller reads its views.
        runner.settle(800);
        // The cast holds because the intent's component class name equals cls.
        return (T) a;
    }

    /** The intent of the next activity of the given class that the app started, or null. */
    static Intent started(AppRunner runner, Class<?> cls) {
        Intent i;
        // Unlike next, this doesn't wait: it drains the queue once and returns null when nothing
        // of that class was started. Intents of other classes are still discarded on the way, so
        // tests call it after the event that should have started something.
        while ((i = runner.nextStarted()) != null) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    static NewMeActivity meScreen(AppRunner runner, String mobile) {
        Activity main = runner.startLoggedIn(mobile);
        if (main == null) {                                    // a cold first start can outlast its wait
            // Waits an extra 3000 ms after opening the main screen, so its start-up loading is
            // done before the me icon is clicked.
            main = next(runner, MainActivity.class);
            runner.settle(3000);
        }
        runner.click(root(main), R.id.me_icon);
        return next(runner, NewMeActivity.class);
    }

    static VipCenterActivity vipCenter(AppRunner runner) {
        // The seeded student with a default address; the job tests log in with this number.
        runner.click(root(meScreen(runner, "13800000001")), R.id.vip_center_btn);
        return next(runner, VipCenterActivity.class);
    }

    static View goodsItem(Activity vip, int index) {
        // The goods list holds one container as child 0, and the goods cards are that container's
        // children, so index 0 is the first card.
        return ((ViewGroup) ((ViewGroup) vip.findViewById(R.id.goods_list)).getChildAt(0)).getChildAt(index);
    }

    /** Row pos of a list as its adapter builds it, with the listeners the adapter wires. */
    static View row(ListView list, int pos) {
        // Adapter positions count the header views, so pos is shifted past them. Passing a null
        // convertView makes the adapter inflate a new row with its listeners wired. The row is
        // never attached to the list.
        View v = list.getAdapter().getView(pos + list.getHeaderViewsCount(), null, list);
        // Measured to an exact 1080 px width with an unbounded height and then laid out, so the
        // row has real sizes before a test reads or clicks it.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        return v;
    }

    static ListView pullList(Activity a, int id) {
        // The pull-to-refresh widget wraps the real ListView, and getRefreshableView returns that
        // inner list for the adapter checks.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    static int rows(ListView list) {
        // Header views are taken off the adapter count, which matches the pos numbering that row
        // uses.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** The Alipay app as a host: something answers its alipays:// scheme. */
    static void installAlipay(AppRunner runner) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.eg.android.AlipayGphone";
        info.activityInfo.name = "AlipayEntry";
        shadowOf(runner.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), info);
    }

    /**
     * Keeps the matching requests in the order the server recorded them, so get(0) is the first
     * call to that exact path.
     */
    static List<BackendStandIn.Posted> posted(AppRunner runner, String path) {
        List<BackendStandIn.Posted> out = new ArrayList<>();
        for (BackendStandIn.Posted p : runner.server.requests()) {
            if (p.path.equals(path)) {
                out.add(p);
            }
        }
        return out;
    }

    static JSONObject student(AppRunner runner, String mobile) {
        // Locks the store because the server also works on it, and returns a clone taken under the
        // lock so the caller reads it outside the lock.
        synchronized (runner.server.store()) {
            return (JSONObject) runner.server.store().studentByMobile(mobile).clone();
        }
    }

    /** The payment reaches the server: the test's own switch, the store's trade_state. */
    static void markPaid(AppRunner runner, String outTradeNo) {
        synchronized (runner.server.store()) {
            // find returns the trade row whose out_trade_no matches; a trade number that isn't in
            // the store makes the put below throw and fail the test.
            JSONObject trade = runner.server.store().find("trades", "out_trade_no", outTradeNo);
            // The app's later trade query reads this state, so setting it makes the order count as
            // paid without any real wallet.
            trade.put("trade_state", "SUCCESS");
            trade.put("payTime", runner.server.store().now());
        }
    }

    static String alipayTradeNo() {
        // Reads the first order string the app handed to PayTask and keeps only the value of a
        // leading out_trade_no parameter. For example, "out_trade_no=ST9&total_fee=1" becomes
        // "ST9". A string that doesn't start that way comes back unchanged.
        return PayTask.ORDERS.get(0).replaceAll("^out_trade_no=([^&]*).*$", "$1");
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string. contentEquals
     * compares the CharSequence directly, so styled text still matches.
     */
    static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            // Returns what performClick returns. A match with no click listener gives false, and
            // then the search goes on to the following views.
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Me page -> product row -> product page -> its toPay event -> the order confirmation. */
    static CheckProductActivity checkProduct(AppRunner runner, String mobile) {
        NewMeActivity me = meScreen(runner, mobile);
        ListView products = me.findViewById(R.id.product_list_view);
        // Builds row 0 through the adapter rather than from the ListView's own children, so the
        // click runs the listener the adapter set on that row.
        View first = row(products, 0);
        assertEquals("错题打印纸（500张）", text(first, R.id.product_name));
        first.performClick();
        CommonWebViewActivity page = next(runner, CommonWebViewActivity.class);
        WebView web = page.findViewById(R.id.common_webview);
        assertEquals("错题打印纸（500张）", text(page, R.id.common_title_tv));
        // The product page loads the product's HTML file from the backend's base URL.
        assertEquals(runner.server.baseUrl() + "/files/product/1.html", AppRunner.lastLoaded(web));
        // The page-finished callback must come first: it is what makes the app call initData on
        // the page, which the next line checks, before the page can send its pay event.
        runner.pageFinished(web, AppRunner.lastLoaded(web));
        assertEquals("javascript:initData(1,\"{}\")", AppRunner.lastLoaded(web));
        // Sends the page's toPay link as a WebView event; the app then opens the order
        // confirmation that is returned here.
        runner.pageEvent(web, "hybird://toPay");
        return next(runner, CheckProductActivity.class);
    }

    // ---------------------------------------------------------------- job 28: VIP

    @Test
    public void vipBoughtWithAlipayAndPaidGivesPaySuccessAction() {
        // A student with no membership: the centre shows the non-member text and the default
        // subject label.
        VipCenterActivity vip = vipCenter(runner);
        assertEquals("非会员", text(vip, R.id.vip_end_time_tv));
        assertEquals("数英语", text(vip, R.id.right_sub_tv));
        View maths = goodsItem(vip, 0);
        assertEquals("数学会员（一学期）", text(maths, R.id.big_title_tv));
        assertEquals("立即开通", text(maths, R.id.immediately_open_btn));
        runner.click(maths, R.id.immediately_open_btn);
        PayActivity pay = next(runner, PayActivity.class);
        assertEquals("开通会员", text(pay, R.id.common_title_tv));
        assertEquals("￥19800", text(pay, R.id.gods_money_tv));

        // Alipay must resolve and a result must be queued before the pay button is clicked,
        // because the app checks both when the click happens.
        installAlipay(runner);
        PayTask.setNextResultForTest("9000");
        runner.click(root(pay), R.id.zfb_pay_btn);
        // The order string reaches PayTask only after the app has posted its trade to the backend,
        // so this wait also covers that request.
        assertTrue(runner.until(() -> !PayTask.ORDERS.isEmpty(), 5000));
        assertEquals("数学会员（一学期）", posted(runner, "/vip/vip_pay_trade").get(0).body.getString("commodity"));
        // Without this the confirm screen's query would keep seeing an unpaid trade;
        // PurchaseRulesTest covers that case.
        markPaid(runner, alipayTradeNo());

        PayConfirmActivity confirm = next(runner, PayConfirmActivity.class);
        // The pay page closes itself once it hands over to the confirm screen.
        assertTrue(pay.isFinishing());
        // The OK button appears only after the trade query has returned.
        assertTrue(runner.until(() -> confirm.findViewById(R.id.ok_btn).getVisibility() == View.VISIBLE, 5000));
        assertEquals("开通成功", text(confirm, R.id.send_subject));
        assertEquals("数学会员（一学期）", text(confirm, R.id.suject_name));
        // The confirm screen asks about the same trade number the app gave to Alipay.
        assertEquals(alipayTradeNo(), posted(runner, "/vip/vip_query_trade").get(0).body.getString("out_trade_no"));

        runner.click(root(confirm), R.id.ok_btn);
        // The OK button starts the member centre with the success action.
        Intent back = started(runner, VipCenterActivity.class);
        assertEquals(PAY_SUCCESS, back.getAction());
        assertTrue(vip == runner.open(back));                  // the live member centre, onNewIntent
        // Time for the member centre to reload goods and profile after the new intent.
        runner.settle(1500);
        assertEquals("已购买", text(goodsItem(vip, 0), R.id.immediately_open_btn));
        assertTrue(text(vip, R.id.vip_end_time_tv).startsWith("会员有效期至"));   // the paid term, in the profile
        // Closing the member centre after the purchase passes the same success action on to the
        // main screen.
        runner.click(root(vip), R.id.finish_btn);
        assertEquals(PAY_SUCCESS, started(runner, MainActivity.class).getAction());
    }

    @Test
    public void vipUnpaidWithWeChatKeepsTheStudentAsBefore() {
        // The student record is kept as a JSON string so the end of the test can compare it
        // exactly.
        String before = student(runner, "13800000001").toJSONString();
        VipCenterActivity vip = vipCenter(runner);
        // Card 1 is the second goods item; its order below names its subject in the commodity.
        runner.click(goodsItem(vip, 1), R.id.immediately_open_btn);
        PayActivity pay = next(runner, PayActivity.class);
        // Set before the click, because the app reads the WeChat install state when the button is
        // pressed.
        WXAPIFactory.installedForTest = true;
        runner.click(root(pay), R.id.wechat_pay_btn);
        assertTrue(runner.until(() -> !WXAPIFactory.SENT_REQUESTS.isEmpty(), 5000));
        // Gives a late answer time to arrive, so the checks below see the settled state.
        runner.settle(2000);

        BackendStandIn.Posted order = posted(runner, "/vip/vip_pay_trade").get(0);
        assertEquals("weixin", order.body.getString("payType"));
        assertEquals("英语会员（一学期）", order.body.getString("commodity"));
        PayReq req = (PayReq) WXAPIFactory.SENT_REQUESTS.get(0);
        // The pay request the app sends to WeChat carries the prepay id the backend created for
        // this trade.
        assertTrue(req.prepayId.startsWith("wxST"));
        // WeChat never answers: the order stays unpaid, the pay page waits, the student is unchanged
        assertFalse(pay.isFinishing());
        assertNull(started(runner, PayConfirmActivity.class));
        synchronized (runner.server.store()) {
            // The first trade in the store is the one just posted; with nothing marking it paid it
            // stays NOTPAY.
            assertEquals("NOTPAY", runner.server.store().list("trades").getJSONObject(0).getString("trade_state"));
        }
        assertEquals(before, student(runner, "13800000001").toJSONString());
    }

    // ---------------------------------------------------------------- job 29: the wrong-book service

    @Test
    public void wrongBookServiceSamplesThenPaidWithWeChat() {
        runner.click(root(meScreen(runner, "13800000001")), R.id.wrong_question_book_btn);
        ExclusiveWrongBookActivity book = next(runner, ExclusiveWrongBookActivity.class);
        assertEquals("数英语", text(book, R.id.subject_sel_btn));
        ListView list = book.findViewById(R.id.wrong_question_book_list);
        // Raw adapter count with no header adjustment, unlike rows.
        assertEquals(2, list.getAdapter().getCount());

        runner.click(root(book), R.id.wrong_book_show_icon2);
        ShowWrongBookPaperActivity paper = next(runner, ShowWrongBookPaperActivity.class);
        ViewPager pages = paper.findViewById(R.id.wrong_book_paper);
        // The sample viewer has three pages and opens on page 1, the sample that was tapped.
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        pages.getChildAt(0).performClick();                   // a tap on the sample closes it
        assertTrue(paper.isFinishing());

        View maths = row(list, 0);
        assertEquals("【数学】错题本", text(maths, R.id.trade_title));
        maths.findViewById(R.id.buy_btn).performClick();
        PayActivity pay = next(runner, PayActivity.class);
        assertEquals("开通专属错题本", text(pay, R.id.common_title_tv));
        assertEquals("￥9900", text(pay, R.id.gods_money_tv));

        // Only the WeChat flag is needed here; no result is queued for WeChat.
        WXAPIFactory.installedForTest = true;
        runner.click(root(pay), R.id.wechat_pay_btn);
        assertTrue(runner.until(() -> !WXAPIFactory.SENT_REQUESTS.isEmpty(), 5000));
        BackendStandIn.Posted order = posted(runner, "/vip/vip_pay_trade").get(0);
        // tradeType 2 marks a wrong-book service order, where the member orders above carry other
        // types.
        assertEquals(2, order.body.getIntValue("tradeType"));
        // the test plays WeChat: the payment reached the server, and WeChat's result broadcast says paid
        String outTradeNo = runner.server.store().list("trades").getJSONObject(0).getString("out_trade_no");
        markPaid(runner, outTradeNo);
        // The app waits for this broadcast with error code "0" before opening the confirm screen;
        // marking the trade paid first means the query made after it already sees SUCCESS.
        runner.app.sendBroadcast(new Intent("com.valteza.student.WX_PAY_RESULT_ACTION").putExtra("WXPayErrCode", "0"));
        runner.settle(300);

        PayConfirmActivity confirm = next(runner, PayConfirmActivity.class);
        assertTrue(runner.until(() -> "开通成功".equals(text(confirm, R.id.send_subject)), 5000));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.product_pay_success_layout).getVisibility());
        // The confirm query repeats tradeType 2, the same as the order.
        assertEquals(2, posted(runner, "/vip/vip_query_trade").get(0).body.getIntValue("tradeType"));
        runner.click(root(confirm), R.id.ok_btn);
        assertTrue(confirm.isFinishing());                     // a wrong-book order just closes
        assertNull(started(runner, VipCenterActivity.class));
    }

    // ---------------------------------------------------------------- job 30: products and addresses

    @Test
    public void productBoughtFromTheMePageWithTheDefaultAddress() {
        CheckProductActivity check = checkProduct(runner, "13800000001");
        // The default address of the seeded student fills the address block as soon as the page
        // loads.
        assertEquals("林小明", text(check, R.id.name_tv));
        assertEquals("中关村街道", text(check, R.id.detail_address));
        assertEquals("￥3900.00", text(check, R.id.total_price));
        // Each tap of add raises the count by one, and the total is the unit price times the
        // count: 3900.00 × 2 = 7800.00.
        runner.click(root(check), R.id.add);
        assertEquals("2", text(check, R.id.product_count));
        assertEquals("￥7800.00", text(check, R.id.total_price));

        installAlipay(runner);
        PayTask.setNextResultForTest("9000");
        runner.click(root(check), R.id.pay_btn);
        assertTrue(runner.until(() -> !PayTask.ORDERS.isEmpty(), 5000));
        // The product order goes to its own endpoint: count 2, total_fee 7800 (the displayed total
        // without decimals), and addressID 1, the default address.
        JSONObject order = posted(runner, "/vip/product_pay_trade").get(0).body;
        assertEquals(2, order.getIntValue("commodityNumber"));
        assertEquals(7800, order.getIntValue("total_fee"));
        assertEquals(1, order.getIntValue("addressID"));
        markPaid(runner, alipayTradeNo());

        PayConfirmActivity confirm = next(runner, PayConfirmActivity.class);
        assertTrue(runner.until(() -> "购买成功".equals(text(confirm, R.id.send_subject)), 5000));
        assertEquals("错题打印纸（500张）", text(confirm, R.id.vip_money));
        assertEquals("2", text(confirm, R.id.validity_day));
        // Product trades are checked at query_product_trade with tradeType 3.
        assertEquals(3, posted(runner, "/vip/query_product_trade").get(0).body.getIntValue("tradeType"));
    }

    @Test
    public void addressAddedWithTheCityPickerThenPicked() {
        CheckProductActivity check = checkProduct(runner, "13800000001");
        runner.click(root(check), R.id.select_address_layout);
        MyAddressActivity book = next(runner, MyAddressActivity.class);
        // At first the seeded student has one saved address.
        assertEquals(1, rows(pullList(book, R.id.address_list_view)));

        runner.click(root(book), R.id.common_other_btn);
        AddNewAddressActivity add = next(runner, AddNewAddressActivity.class);
        assertEquals("新增收货地址", text(add, R.id.common_title_tv));
        ((EditText) add.findViewById(R.id.addressee_edit)).setText("林大明");
        ((EditText) add.findViewById(R.id.mobile_edit)).setText("13900000009");
        ((EditText) add.findViewById(R.id.town_edit)).setText("学院路2号");
        // Opens the area picker dialog. Confirming at once takes the area it starts on, which the
        // next assertion spells out.
        runner.click(root(add), R.id.select_area_layout);
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertEquals("北京市 北京市 东城区", text(add, R.id.area_tv));
        runner.click(root(add), R.id.save_address_btn);
        runner.settle(800);
        // The address sent to the backend joins the area parts without the spaces shown in area_tv
        // and appends the street.
        assertEquals("北京市北京市东城区学院路2号", posted(runner, "/common/add_my_addresses").get(0).body.getString("address"));
        assertEquals(2, student(runner, "13800000001").getJSONArray("addresses").size());

        // The app returns to the same confirmation instance, which reloads and still shows the
        // default address rather than the new one.
        assertTrue(check == next(runner, CheckProductActivity.class));   // needRefresh: reloads, default kept
        assertEquals("林小明", text(check, R.id.name_tv));
        runner.click(root(check), R.id.select_address_layout);
        // Same address-book instance as before; its list now holds the new address too.
        assertTrue(book == next(runner, MyAddressActivity.class));
        ListView list = pullList(book, R.id.address_list_view);
        assertEquals(2, rows(list));
        // Picking row 1 sends the new address back to the product page, which then shows it
        // instead of the default.
        row(list, 1).findViewById(R.id.select_address_layout).performClick();
        assertTrue(check == next(runner, CheckProductActivity.class));
        assertEquals("林大明", text(check, R.id.name_tv));
        assertEquals("学院路2号", text(check, R.id.detail_address));
    }

    @Test
    public void addressBookEditsSetsDefaultAndDeletes() {
        synchronized (runner.server.store()) {             // a second saved address
            // Added as not default, so the seeded address stays default until the test changes it.
            Object a = JSONObject.parseObject("{\"addressID\":2,\"addressee\":\"王芳\",\"mobile\":\"13900000002\","
                    + "\"province\":\"北京市\",\"city\":\"北京市\",\"district\":\"朝阳区\",\"town\":\"望京街道\","
                    + "\"address\":\"北京市北京市朝阳区望京街道\",\"isDefault\":false}");
            runner.server.store().studentByMobile("13800000001").getJSONArray("addresses").add(a);
        }
        CheckProductActivity check = checkProduct(runner, "13800000001");
        runner.click(root(check), R.id.select_address_layout);
        MyAddressActivity book = next(runner, MyAddressActivity.class);
        ListView list = pullList(book, R.id.address_list_view);

        // The edit button of row 1 opens the same form as adding, in edit mode and filled from the
        // saved address.
        row(list, 1).findViewById(R.id.edit_address_btn).performClick();
        AddNewAddressActivity edit = next(runner, AddNewAddressActivity.class);
        assertEquals("编辑收货地址", text(edit, R.id.common_title_tv));
        assertEquals("北京市 北京市 朝阳区", text(edit, R.id.area_tv));
        ((EditText) edit.findViewById(R.id.town_edit)).setText("酒仙桥路3号");
        runner.click(root(edit), R.id.select_area_layout);            // the picker opens on the saved area
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        runner.click(root(edit), R.id.save_address_btn);
        runner.settle(800);
        // An edit posts to change_my_addresses with the address's id, not to add_my_addresses.
        assertEquals(2, posted(runner, "/common/change_my_addresses").get(0).body.getIntValue("addressID"));
        assertTrue(book == next(runner, MyAddressActivity.class));
        // The list reference fetched earlier is still used: row rebuilds the view from the
        // reloaded adapter, so it shows the new street.
        assertEquals("酒仙桥路3号", text(row(list, 1), R.id.detail_address));

        row(list, 1).findViewById(R.id.set_default_address_btn).performClick();
        runner.settle(800);
        JSONArray saved = student(runner, "13800000001").getJSONArray("addresses");
        // Setting row 1 as default moves the flag in the store: it is now set on the second
        // address and cleared on the first.
        assertTrue(saved.getJSONObject(1).getBooleanValue("isDefault"));
        assertFalse(saved.getJSONObject(0).getBooleanValue("isDefault"));

        row(list, 0).findViewById(R.id.delete_adress_btn).performClick();
        // Delete asks first; the deletion is posted only after the dialog's OK button is pressed.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.ok_btn).performClick();
        runner.settle(1000);
        assertEquals(1, posted(runner, "/common/delete_my_addresses").get(0).body.getIntValue("addressID"));
        // After deleting address 1, the list holds only the second address.
        assertEquals(1, rows(list));
        assertEquals("王芳", text(row(list, 0), R.id.name_tv));
    }

    // ---------------------------------------------------------------- job 31: orders and bills

    @Test
    public void ordersListThePaidBills() {
        synchronized (runner.server.store()) {             // history: one paid order, one left unpaid
            runner.server.store().list("trades").add(JSONObject.parseObject("{\"out_trade_no\":\"ST1\",\"studentID\":3001,"
                    + "\"commodity\":\"专属错题本（数学）\",\"total_fee\":9900,\"tradeType\":2,\"payType\":\"weixin\","
                    + "\"serviceList\":[{\"subjectName\":\"数学\"}],\"trade_state\":\"SUCCESS\",\"payTime\":1700000000}"));
            // The second trade is left NOTPAY with payTime 0, so the order list must leave it out.
            runner.server.store().list("trades").add(JSONObject.parseObject("{\"out_trade_no\":\"ST2\",\"studentID\":3001,"
                    + "\"commodity\":\"数学会员（一学期）\",\"total_fee\":19800,\"tradeType\":1,\"payType\":\"alipay\","
                    + "\"trade_state\":\"NOTPAY\",\"payTime\":0}"));
        }
        runner.click(root(meScreen(runner, "13800000001")), R.id.wrong_question_book_btn);
        ExclusiveWrongBookActivity book = next(runner, ExclusiveWrongBookActivity.class);
        // The order list is opened from the wrong-book screen's title-bar button.
        runner.click(root(book), R.id.common_other_btn);
        OrderManagerActivity orders = next(runner, OrderManagerActivity.class);
        assertEquals("订单管理", text(orders, R.id.common_title_tv));
        ListView list = pullList(orders, R.id.content_list);
        // Only the SUCCESS trade is listed; ST2 is left out.
        assertEquals(1, rows(list));
        View bill = row(list, 0);
        assertEquals("专属错题本【数学】", text(bill, R.id.order_title_tv));
        assertEquals("￥9900元", text(bill, R.id.price_tv));
        assertEquals("微信支付", text(bill, R.id.pay_type));
    }
}
