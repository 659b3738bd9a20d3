/*
 * Checks the rules the purchase flows rest on, with the same AppRunner setup and the helpers from
 * PurchaseJobsTest. The subject filter decides which goods the member centre asks for, and a
 * member's nearest deadline and trial status appear on the page. The confirm screen opens nothing
 * unless the server's trade is paid. A cancelled or impossible payment leaves the pay page as it
 * was, and a product order needs a saved, complete address. Each test starts a fresh runner and
 * clears the static payment hooks before and after.
 */
package com.valteza.student;

import static com.valteza.student.PurchaseJobsTest.checkProduct;
import static com.valteza.student.PurchaseJobsTest.goodsItem;
import static com.valteza.student.PurchaseJobsTest.installAlipay;
import static com.valteza.student.PurchaseJobsTest.next;
import static com.valteza.student.PurchaseJobsTest.posted;
import static com.valteza.student.PurchaseJobsTest.root;
import static com.valteza.student.PurchaseJobsTest.snackbar;
import static com.valteza.student.PurchaseJobsTest.started;
import static com.valteza.student.PurchaseJobsTest.text;
import static com.valteza.student.PurchaseJobsTest.vipCenter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import com.alipay.sdk.app.PayTask;
import com.valteza.student.activity.AddNewAddressActivity;
import com.valteza.student.activity.CheckProductActivity;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.PayActivity;
import com.valteza.student.activity.PayConfirmActivity;
import com.valteza.student.activity.VipCenterActivity;
import com.valteza.student.util.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import stubserver.AppRunner;
import stubserver.BackendStandIn;

/** The rules the purchase jobs rest on: nothing but a paid order opens anything; refusals keep the screen. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = AppRunner.start();
        PurchaseJobsTest.resetPayHosts();
    }

    @After
    public void tearDown() {
        PurchaseJobsTest.resetPayHosts();
        runner.stop();
    }

    /**
     * Opens the pay page for the first goods card of the seeded student's member centre.
     */
    private PayActivity payForFirstVipGoods() {
        VipCenterActivity vip = vipCenter(runner);
        runner.click(goodsItem(vip, 0), R.id.immediately_open_btn);
        return next(runner, PayActivity.class);
    }

    // ---------------------------------------------------------------- member centre

    @Test
    public void vipSubjectsPickTheGoods() {
        VipCenterActivity vip = vipCenter(runner);
        // With every subject chosen, the member centre shows three goods cards.
        assertEquals(3, ((ViewGroup) ((ViewGroup) vip.findViewById(R.id.goods_list)).getChildAt(0)).getChildCount());
        runner.click(root(vip), R.id.right_obj_btn);
        View popup = runner.latestPopup().getContentView();
        ListView subjects = popup.findViewById(R.id.s_subject_list);
        subjects.performItemClick(null, 1, 1);                 // 英语 off
        subjects.performItemClick(null, 2, 2);                 // 语文 off
        assertEquals("数学", text(popup, R.id.s_subject_tv));
        popup.findViewById(R.id.s_okey_btn).performClick();
        runner.settle(1000);
        List<BackendStandIn.Posted> asked = posted(runner, "/student/get_trade_list");
        // The last request carries just one subject id, the one left selected.
        assertEquals("[2]", asked.get(asked.size() - 1).body.getJSONArray("subjectIDList").toJSONString());
        assertEquals("数学", text(vip, R.id.right_sub_tv));
        // One subject fewer leaves two goods cards.
        assertEquals(2, ((ViewGroup) ((ViewGroup) vip.findViewById(R.id.goods_list)).getChildAt(0)).getChildCount());

        runner.click(root(vip), R.id.right_obj_btn);
        subjects.performItemClick(null, 0, 0);                 // no subject left
        popup.findViewById(R.id.s_okey_btn).performClick();
        runner.settle(300);
        // With no subject left, confirming shows a snackbar and sends no request; the request
        // count stays as it was after the first choice.
        assertEquals("请选择一个学科", snackbar(vip));
        assertEquals(asked.size(), posted(runner, "/student/get_trade_list").size());
    }

    @Test
    public void vipMemberSeesTheNearestValidity() {
        // The deadline is in epoch seconds, 90 days from now: 90 × 86400 = 7,776,000 seconds.
        long deadline = System.currentTimeMillis() / 1000 + 90 * 86400L;
        synchronized (runner.server.store()) {             // a trial member of 数学
            JSONObject maths = runner.server.store().studentByMobile("13800000001").getJSONArray("vip").getJSONObject(0);
            maths.put("vipType", 1);
            maths.put("deadline", deadline);
        }
        VipCenterActivity vip = vipCenter(runner);
        // Seconds are multiplied by 1000 to build the Date, then formatted with the app's dotted
        // date format, which is what the page shows after its prefix.
        assertEquals("会员有效期至" + DateUtils.dotDateFormat.format(new Date(deadline * 1000)), text(vip, R.id.vip_end_time_tv));
        assertEquals("试用", text(vip, R.id.vip_type_tv));
        assertTrue(vip.findViewById(R.id.show_vip_state_btn).isEnabled());
        runner.click(root(vip), R.id.show_vip_state_btn);
        ListView terms = runner.latestPopup().getContentView().findViewById(R.id.vip_sub_list);
        // The popup lists one validity row for each of the three subjects.
        assertEquals(3, terms.getAdapter().getCount());
    }

    // ---------------------------------------------------------------- payment

    @Test
    public void alipaySaysPaidButTheServerDoesNotSoNothingOpens() {
        PayActivity pay = payForFirstVipGoods();
        installAlipay(runner);
        PayTask.setNextResultForTest("9000");                  // the server's trade stays NOTPAY
        runner.click(root(pay), R.id.zfb_pay_btn);
        PayConfirmActivity confirm = next(runner, PayConfirmActivity.class);
        // A polling budget of up to 15000 ms, because the app retries its trade query before
        // giving up.
        assertTrue(runner.until(() -> confirm.findViewById(R.id.open_fail_ll).getVisibility() == View.VISIBLE, 15000));
        assertEquals(6, posted(runner, "/vip/vip_query_trade").size());   // first query + 5 retries
        assertEquals("未开通", text(confirm, R.id.send_subject));
        assertEquals(runner.app.getString(R.string.not_open_tv), text(confirm, R.id.faild_title_tv));
        // The OK button stays hidden on failure, so only the back button remains to leave the
        // screen.
        assertEquals(View.GONE, confirm.findViewById(R.id.ok_btn).getVisibility());
        runner.click(root(confirm), R.id.common_back_btn);
        assertTrue(confirm.isFinishing());
        assertNull(started(runner, VipCenterActivity.class));  // no PAY_SUCCESS_ACTION anywhere
        assertNull(started(runner, MainActivity.class));
    }

    @Test
    public void alipayCancelledShowsTheChooserAgain() {
        PayActivity pay = payForFirstVipGoods();
        installAlipay(runner);
        runner.click(root(pay), R.id.zfb_pay_btn);             // the stand-in answers 6001
        assertTrue(runner.until(() -> !PayTask.ORDERS.isEmpty(), 5000));
        runner.settle(300);
        // A cancelled payment shows its reason and brings the payment chooser popup back up on the
        // same page.
        assertEquals("支付失败,用户中途取消", snackbar(pay));
        assertTrue(runner.latestPopup().isShowing());
        assertFalse(pay.isFinishing());
        assertNull(started(runner, PayConfirmActivity.class));
    }

    @Test
    public void noWalletInstalledPostsNoOrder() {
        PayActivity pay = payForFirstVipGoods();
        runner.click(root(pay), R.id.zfb_pay_btn);
        // With no Alipay handler registered, the Alipay button refuses at once; the WeChat refusal
        // is polled for because it appears a little later.
        assertEquals("请先安装支付宝", snackbar(pay));
        runner.click(root(pay), R.id.wechat_pay_btn);
        assertTrue(runner.until(() -> "请先安装微信".equals(snackbar(pay)), 3000));
        // Neither refusal reaches the backend: no trade is created.
        assertTrue(posted(runner, "/vip/vip_pay_trade").isEmpty());
    }

    // ---------------------------------------------------------------- addresses

    @Test
    public void productWithoutAnAddressAsksForOne() {
        CheckProductActivity check = checkProduct(runner, "13800000003");   // a student with no address
        runner.settle(1000);
        assertEquals(4, posted(runner, "/common/get_my_addresses").size());  // first try + 3 retries
        // With no address after the retries, the page shows the no-address block.
        assertEquals(View.VISIBLE, check.findViewById(R.id.no_address_layout).getVisibility());
        installAlipay(runner);
        runner.click(root(check), R.id.pay_btn);
        // Pay is refused before any order is posted, even though Alipay is installed.
        assertEquals("请先选择收货地址！", snackbar(check));
        assertTrue(posted(runner, "/vip/product_pay_trade").isEmpty());
        // The no-address block leads straight to the add-address form.
        runner.click(root(check), R.id.no_address_layout);
        AddNewAddressActivity add = next(runner, AddNewAddressActivity.class);
        assertEquals("新增收货地址", text(add, R.id.common_title_tv));
    }

    @Test
    public void anIncompleteAddressIsNotSaved() {
        CheckProductActivity check = checkProduct(runner, "13800000003");
        runner.settle(1000);
        runner.click(root(check), R.id.no_address_layout);
        AddNewAddressActivity add = next(runner, AddNewAddressActivity.class);
        ((EditText) add.findViewById(R.id.addressee_edit)).setText("张一帆");
        ((EditText) add.findViewById(R.id.mobile_edit)).setText("13800000003");
        ((EditText) add.findViewById(R.id.town_edit)).setText("示例路3号");   // no area picked
        runner.click(root(add), R.id.save_address_btn);
        // The form is refused with a snackbar and stays open, and nothing is posted.
        assertEquals("请填写完整的收货信息", snackbar(add));
        assertTrue(posted(runner, "/common/add_my_addresses").isEmpty());
        assertFalse(add.isFinishing());
    }
}
