/*
 * Drives the housekeeper screens under Robolectric against a fresh stub server, logged in as the
 * demo user. Each test starts from a bridge method on a page and checks the screen that method
 * starts. It then feeds that screen's result back to the page that started it and checks the
 * javascript URL the page loads next. setUp grants fine location and simulates one GPS fix, and
 * every map and distance check reads that fix. The admin tests share the req field: each addCard
 * or withdraw call overwrites it with the request that call started, and the test later hands that
 * request back to receiveResult.
 */
package com.brivavan.lnbyshop.housekeepers;

import static com.brivavan.lnbyshop.TestSupport.answerScan;
import static com.brivavan.lnbyshop.TestSupport.call;
import static com.brivavan.lnbyshop.TestSupport.idle;
import static com.brivavan.lnbyshop.TestSupport.lastUrl;
import static com.brivavan.lnbyshop.TestSupport.next;
import static com.brivavan.lnbyshop.TestSupport.open;
import static com.brivavan.lnbyshop.TestSupport.orderConfirm;
import static com.brivavan.lnbyshop.TestSupport.page;
import static com.brivavan.lnbyshop.TestSupport.started;
import static com.brivavan.lnbyshop.TestSupport.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivavan.lnbyshop.BaseTabActivity;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.TestSupport;
import com.brivavan.lnbyshop.index.IndexToGoodsDetailActivity;
import com.brivavan.lnbyshop.index.OrderConfirmActivity;
import com.brivavan.lnbyshop.myApplication.MyApplication;
import com.brivavan.lnbyshop.register.AgreementActivity;
import com.brivavan.lnbyshop.ui.OrderDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Housekeepers: registration, admin (bank card, withdrawal, records, orders, scan), choosing one for an order. */
@RunWith(RobolectricTestRunner.class)
public class HousekeepersTest {
    /**
     * Fresh per test from TestSupport.server(); bankCard and the withdrawal tests read back the
     * records that submission stored here.
     */
    private StubServer server;
    /** The admin screen's last start for a result (bank card form or withdrawal). */
    private ShadowActivity.IntentForResult req;

    /**
     * Runs before every test, so each test gets the same login and the same simulated position.
     */
    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.loginDemo();
        Application app = RuntimeEnvironment.getApplication();
        // Without this grant the location request would have no permission, and the 41.8 / 123.4
        // checks in register and chooseHousekeeperForOrder would not see the fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.8);
        fix.setLongitude(123.4);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** Drags the map by (100, 50) px, then 确定; returns SelectAddress's result. */
    private static Intent pickAfterPan(SelectAddress map) {
        View mapView = map.findViewById(R.id.bmapView);
        // All three events share one timestamp; only the coordinates matter: down at (200, 200)
        // and move and up at (300, 250), a 100 by 50 pan.
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300, 250, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 250, 0));
        // Lets the map's pan callbacks run, so lat, lon and the address text are updated before
        // the confirm button reads them.
        idle();
        map.findViewById(R.id.queDing).performClick();
        // The confirm button must set RESULT_OK; callers pass the returned intent straight into
        // receiveResult.
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        return shadowOf(map).getResultIntent();
    }

    @Test
    public void register() throws Exception {
        // Builds the tab host with the My tab selected; its my WebView owns the bridge used here.
        BaseTabActivity tab = tabs(R.id.fourth_layout);
        call(page(tab, R.id.my), "sendHousekeepersReg");
        Intent regIntent = started(tab, HousekeepersRegActivity.class);
        HousekeepersRegActivity reg = open(HousekeepersRegActivity.class, regIntent);
        Object p = page(reg, R.id.housekeepersReg);
        assertEquals(TestSupport.DEMO_PHONE, call(p, "getLoginnum"));
        call(p, "openMap");
        Intent mapIntent = started(reg, SelectAddress.class);
        // Registration opens the map with lat "0". chooseHousekeeperForOrder passes "41.8", so the
        // two callers send different starting points.
        assertEquals("0", mapIntent.getStringExtra("lat"));
        SelectAddress map = open(SelectAddress.class, mapIntent);
        idle();
        // With no usable start point, the map takes the simulated GPS fix as its position.
        assertEquals(41.8, map.lat, 1e-9);
        Intent picked = pickAfterPan(map);
        String address = ((TextView) map.findViewById(R.id.address)).getText().toString();
        assertTrue(address.startsWith("北纬"));
        // After the pan the centre has moved, so the picked latitude must differ from the fix.
        assertNotEquals(41.8, map.lat, 1e-6);
        shadowOf(reg).receiveResult(mapIntent, Activity.RESULT_OK, picked);
        String js = lastUrl(reg, R.id.housekeepersReg);
        // The page receives the point as javascript:addResult('<json>'): dropping the prefix and
        // the last two characters "')" leaves the JSON object.
        JSONObject point = new JSONObject(js.substring("javascript:addResult('".length(), js.length() - 2));
        assertEquals(address, point.getString("address"));
        assertEquals(String.valueOf(map.lat), point.getString("lat"));
        assertEquals(String.valueOf(map.lon), point.getString("lon"));
        // regSuccess must set RESULT_OK on the registration screen. The tab then turns that result
        // into a resultGuanJia call on the My page.
        call(p, "regSuccess");
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        shadowOf(tab).receiveResult(regIntent, Activity.RESULT_OK, null);
        assertEquals("javascript:resultGuanJia()", lastUrl(tab, R.id.my));
    }

    /**
     * Opens a new admin screen from the My tab each time it is called. It checks the header title
     * and that the admin bridge reports the demo phone.
     */
    private HousekeepersAdminActivity admin() throws Exception {
        BaseTabActivity tab = tabs(R.id.fourth_layout);
        call(page(tab, R.id.my), "sendHousekeepersAdmin");
        HousekeepersAdminActivity admin = next(tab, HousekeepersAdminActivity.class);
        assertEquals("管家管理", ((TextView) admin.findViewById(R.id.headerTitle)).getText().toString());
        assertEquals(TestSupport.DEMO_PHONE, call(page(admin, R.id.housekeepersAdmin), "getLoginnum"));
        return admin;
    }

    /** From the admin page: the bank card form, filled in and submitted. */
    private BandCardAddActivity addCard(HousekeepersAdminActivity admin, String card) throws Exception {
        // Uses request code 1, which sets the bank card form apart from the withdrawal screen
        // (code 2).
        call(page(admin, R.id.housekeepersAdmin), "sendBandCardAdd");
        req = shadowOf(admin).getNextStartedActivityForResult();
        assertEquals(1, req.requestCode);
        BandCardAddActivity form = open(BandCardAddActivity.class, req.intent);
        ((EditText) form.findViewById(R.id.et_name)).setText("张三");
        ((EditText) form.findViewById(R.id.et_bandCard)).setText(card);
        ((EditText) form.findViewById(R.id.et_bandName)).setText("中国银行");
        // Submission is asynchronous: callers either wait for the form to finish or wait for a
        // toast.
        form.findViewById(R.id.submit).performClick();
        return form;
    }

    @Test
    public void bankCard() throws Exception {
        HousekeepersAdminActivity admin = admin();
        BandCardAddActivity form = addCard(admin, "6222000011112222337");
        // The form finishes only after the server accepts the card, so the toast and the stored
        // record are checked after this wait.
        TestSupport.waitFor(form::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JSONObject card = server.find("bankcards", "bankcard", "6222000011112222337");
        assertEquals(TestSupport.DEMO_USER, card.getString("userCode"));
        assertEquals("张三", card.getString("reallyName"));
        // The form's result intent carries the card number, which the admin page receives through
        // resultBandCard.
        shadowOf(admin).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertEquals("javascript:resultBandCard('6222000011112222337')", lastUrl(admin, R.id.housekeepersAdmin));
        // The agreement link on the form starts AgreementActivity directly, not for a result.
        form.findViewById(R.id.sendAgree).performClick();
        started(form, AgreementActivity.class);
    }

    @Test
    public void bankCardErrors() throws Exception {
        // Records the card count first, so each failure can be shown to store nothing.
        int cards = server.list("bankcards").length();
        // This number differs from the accepted one only in its last digit; the form rejects it
        // locally with the format toast and sends nothing.
        BandCardAddActivity form = addCard(admin(), "6222000011112222336");
        assertEquals("银行卡号格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(cards, server.list("bankcards").length());

        HousekeepersAdminActivity admin = admin();
        ((MyApplication) RuntimeEnvironment.getApplication()).setLoginnum("13900000099");
        form = addCard(admin, "6222000011112222337");
        TestSupport.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // On a server-side error the form stays open so the user can correct the input.
        assertFalse(form.isFinishing());
        assertEquals(cards, server.list("bankcards").length());
    }

    private WithdrawActivity withdraw(HousekeepersAdminActivity admin) throws Exception {
        // Passes "100.5" as the available rebate; the withdrawal screen shows it and checks
        // amounts against it.
        call(page(admin, R.id.housekeepersAdmin), "sendWithdraw", "100.5");
        req = shadowOf(admin).getNextStartedActivityForResult();
        // Request code 2 distinguishes the withdrawal from the bank card form (code 1).
        assertEquals(2, req.requestCode);
        return open(WithdrawActivity.class, req.intent);
    }

    @Test
    public void withdraw() throws Exception {
        HousekeepersAdminActivity admin = admin();
        // Counts the demo phone's withdrawals before submitting; the new record is then at index
        // before.
        int before = server.filter("withdrawals", "phone", TestSupport.DEMO_PHONE).length();
        WithdrawActivity w = withdraw(admin);
        assertEquals("当前返利金额为 ￥100.5", ((TextView) w.findViewById(R.id.tv_money)).getText().toString());
        w.findViewById(R.id.cashAll).performClick();
        // Withdraw-all fills "100" from an available 100.5, so the whole-number part is what gets
        // requested.
        assertEquals("100", ((EditText) w.findViewById(R.id.et_balance)).getText().toString());
        w.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(w::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        assertEquals(before + 1, server.filter("withdrawals", "phone", TestSupport.DEMO_PHONE).length());
        // The server stores the amount as the number 100.
        assertEquals(100, server.filter("withdrawals", "phone", TestSupport.DEMO_PHONE).getJSONObject(before).getInt("amount"));
        shadowOf(admin).receiveResult(req.intent, Activity.RESULT_OK, null);
        // A RESULT_OK from the withdrawal screen makes the admin page reload via resultWithdraw().
        assertEquals("javascript:resultWithdraw()", lastUrl(admin, R.id.housekeepersAdmin));
    }

    @Test
    public void withdrawErrors() throws Exception {
        WithdrawActivity w = withdraw(admin());
        // First check: an empty amount is refused with the empty-amount toast.
        w.findViewById(R.id.submit).performClick();
        assertEquals("提现金额不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) w.findViewById(R.id.et_balance)).setText("101");
        w.findViewById(R.id.submit).performClick();
        assertEquals("输入金额不能大于返利总金额", ShadowToast.getTextOfLatestToast());
        assertFalse(w.isFinishing());
    }

    @Test
    public void recordsAndRebates() throws Exception {
        HousekeepersAdminActivity admin = admin();
        Object p = page(admin, R.id.housekeepersAdmin);
        call(p, "sendTiXianRecord");
        next(admin, RecordActivity.class);
        // The rebate code "2" passed here is the one the rebate screen's bridge reports through
        // getCode.
        call(p, "sendHousekeepersRebate", "2");
        assertEquals("2", call(page(next(admin, HousekeepersRebateActivity.class), R.id.webView), "getCode"));
    }

    @Test
    public void orders() throws Exception {
        HousekeepersAdminActivity admin = admin();
        call(page(admin, R.id.housekeepersAdmin), "sendHousekeepersOrder");
        HousekeepersOrderActivity orders = next(admin, HousekeepersOrderActivity.class);
        Object p = page(orders, R.id.housekeepersOrder);
        // Order detail and goods detail receive the codes given to these bridge calls.
        call(p, "sendOrderDetail", "os-0002");
        assertEquals("os-0002", call(page(next(orders, OrderDetailActivity.class), R.id.orderDetail), "getCode"));
        call(p, "sendIndexToGoodsDetail", "goods-3");
        assertEquals("goods-3", call(page(next(orders, IndexToGoodsDetailActivity.class), R.id.indexToGoodSDetail), "getGoodsCode"));
    }

    @Test
    public void scan() throws Exception {
        HousekeepersAdminActivity admin = admin();
        call(page(admin, R.id.housekeepersAdmin), "sendScanCode");
        // answerScan feeds "ABC" back as the scan result; the admin page gets it as a
        // double-quoted argument to scanResult.
        answerScan(admin, "ABC");
        assertEquals("javascript:scanResult(\"ABC\")", lastUrl(admin, R.id.housekeepersAdmin));
    }

    @Test
    public void chooseHousekeeperForOrder() throws Exception {
        // Opens an order confirmation with number "1" and empty codes and plan time.
        OrderConfirmActivity confirm = orderConfirm("1", "", "");
        call(page(confirm, R.id.webView), "sendGuanJiaList");
        // The housekeeper list is started for a result, so the choice can be handed back to the
        // confirmation page at the end.
        ShadowActivity.IntentForResult req = shadowOf(confirm).getNextStartedActivityForResult();
        GuanJiaListActivity list = open(GuanJiaListActivity.class, req.intent);
        // Lets the location lookup deliver the fix; the list page receives it as a JSON string
        // with lat and lon as text.
        idle();
        assertEquals("javascript:resultLatLng('{\"lat\":\"41.8\",\"lon\":\"123.4\"}')", lastUrl(list, R.id.guanJiaList));
        Object p = page(list, R.id.guanJiaList);
        call(p, "openAddress");
        Intent mapIntent = started(list, SelectAddress.class);
        assertEquals("41.8", mapIntent.getStringExtra("lat"));
        SelectAddress map = open(SelectAddress.class, mapIntent);
        idle();
        shadowOf(list).receiveResult(mapIntent, Activity.RESULT_OK, pickAfterPan(map));
        // Strips the javascript:resultLatLng(' prefix and the closing ') to leave the JSON point.
        JSONObject point = new JSONObject(lastUrl(list, R.id.guanJiaList).replaceAll("^javascript:resultLatLng\\('|'\\)$", ""));
        assertEquals(String.valueOf(map.lat), point.getString("lat"));
        // The list's position now comes from the map pick, not from the GPS fix.
        assertNotEquals("41.8", point.getString("lat"));
        String chosen = "{\"name\":\"李管家\",\"phone\":\"13800000000\"}";
        // sendResult finishes the list with the chosen housekeeper's JSON as its result.
        call(p, "sendResult", chosen);
        assertTrue(list.isFinishing());
        shadowOf(confirm).receiveResult(req.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The confirmation page gets the same JSON back as one quoted string, so the chosen text
        // must survive the round trip unchanged.
        assertEquals("javascript:resultGuanJiaList(" + JSONObject.quote(chosen) + ")", lastUrl(confirm, R.id.webView));
    }
}
