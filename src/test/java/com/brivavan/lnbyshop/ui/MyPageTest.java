package com.brivavan.lnbyshop.ui;

import static com.brivavan.lnbyshop.TestSupport.answerPermission;
import static com.brivavan.lnbyshop.TestSupport.call;
import static com.brivavan.lnbyshop.TestSupport.idle;
import static com.brivavan.lnbyshop.TestSupport.lastUrl;
import static com.brivavan.lnbyshop.TestSupport.newUser;
import static com.brivavan.lnbyshop.TestSupport.next;
import static com.brivavan.lnbyshop.TestSupport.page;
import static com.brivavan.lnbyshop.TestSupport.started;
import static com.brivavan.lnbyshop.TestSupport.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavan.lnbyshop.BaseTabActivity;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.RegisterLogin.denglu_ac;
import com.brivavan.lnbyshop.TestSupport;
import com.brivavan.lnbyshop.WebPageActivity;
import com.brivavan.lnbyshop.housekeepers.HousekeepersRegActivity;
import com.brivavan.lnbyshop.myApplication.MyApplication;
import com.brivavan.lnbyshop.zhiYuanZhe.VolunteerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The My tab (WFragment) and the screens its page opens. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
    private String phone;
    private BaseTabActivity tabs;
    private WebView my;
    private Object bridge;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        phone = newUser("abc123");
        TestSupport.login(phone, "abc123");
        tabs = tabs(R.id.fourth_layout);
        my = tabs.findViewById(R.id.my);
        bridge = page(tabs, R.id.my);
    }

    /** Calls the My page's bridge method and builds the screen it starts. */
    private Activity open(String method, Class<? extends Activity> screen) throws Exception {
        call(bridge, method);
        return next(tabs, screen);
    }

    @Test
    public void myPage_opensItsScreens() throws Exception {
        assertTrue(shadowOf(my).getLastLoadedUrl().endsWith("html/my/my.html"));
        assertEquals(phone, call(bridge, "getLoginnum"));
        assertEquals("测试", call(bridge, "getNickName"));
        assertEquals(((MyApplication) RuntimeEnvironment.getApplication()).getUserCode(), call(bridge, "getUserCode"));
        Object[][] screens = {{"sendHeadSet", HeadSetActivity.class}, {"sendGouWuChe", ShoppingCardActivity.class},
                {"sendMyOrder", MyOrdersActivity.class}, {"sendConsult", ConsultActivity.class},
                {"sendMyAddress", MyAddressActivity.class}, {"sendComplain", WtfkActivity.class},
                {"sendMyShare", MyShareActivity.class}, {"sendMySetting", MySettingActivity.class},
                {"goMineInfo", MineInfoActivity.class}};
        for (Object[] s : screens) {
            Activity a = open((String) s[0], (Class<? extends Activity>) s[1]);
            if (a instanceof WebPageActivity) {
                assertTrue(lastUrl(a, R.id.webView).endsWith(".html"));
            }
            if (a instanceof MyAddressActivity) {
                assertEquals("我的", ((MyAddressActivity) a).isMy);
            }
            a.findViewById(R.id.headerBack).performClick();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void callPhone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        call(bridge, "callPhone", "10086");
        Intent dial = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        call(bridge, "callPhone", "10010");
        answerPermission(tabs, Manifest.permission.CALL_PHONE, false);
        assertEquals("请允许拨号权限后再试", ShadowToast.getTextOfLatestToast());

        call(bridge, "callPhone", "10010");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        answerPermission(tabs, Manifest.permission.CALL_PHONE, true);
        assertEquals("tel:10010", shadowOf(tabs).getNextStartedActivity().getDataString());
    }

    @Test
    public void avatar() throws Exception {
        Activity head = open("sendHeadSet", HeadSetActivity.class);
        call(page(head, R.id.webView), "sendTouXiang", "head/1.png");
        idle();
        assertEquals("javascript:resultIcon('head\\u002f1\\u002epng')", shadowOf(my).getLastLoadedUrl());
        assertEquals("head/1.png", ((MyApplication) RuntimeEnvironment.getApplication()).getTouXiang());
    }

    /** Starts the screen for result through the bridge, lets its bridge finish it, feeds the result back. */
    private void result(String method, Class<? extends Activity> screen, int webViewId, String finish) throws Exception {
        call(bridge, method);
        ShadowActivity.IntentForResult r = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(screen.getName(), r.intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(screen, r.intent).setup().get();
        call(page(a, webViewId), finish);
        assertTrue(a.isFinishing());
        shadowOf(tabs).receiveResult(r.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    @Test
    public void volunteerAndHousekeeperResults() throws Exception {
        result("sendVolunteer", VolunteerActivity.class, R.id.volunteer, "sendVcentre");
        assertEquals("javascript:resultCode('1')", shadowOf(my).getLastLoadedUrl());
        result("sendHousekeepersReg", HousekeepersRegActivity.class, R.id.housekeepersReg, "regSuccess");
        assertEquals("javascript:resultGuanJia()", shadowOf(my).getLastLoadedUrl());
    }

    @Test
    public void logout() throws Exception {
        Activity setting = open("sendMySetting", MySettingActivity.class);
        call(page(setting, R.id.webView), "sendSetPwd");
        SetPwdActivity pwd = Robolectric.buildActivity(SetPwdActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        Object b = page(pwd, R.id.setPwd);
        assertEquals(phone, call(b, "getLoginnum"));
        assertEquals("abc123", call(b, "getLoginpwd"));
        call(b, "tuiChu");
        started(pwd, denglu_ac.class);
        assertTrue(pwd.isFinishing() && setting.isFinishing() && tabs.isFinishing());
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("FrontUser", Context.MODE_PRIVATE).getString("data_str", ""));
    }

    /** Builds the zone screen, waits for its rows, taps the one named; returns the next level's intent. */
    private Intent tapZone(Intent intent, String name) throws Exception {
        SelectZoneActivity z = Robolectric.buildActivity(SelectZoneActivity.class, intent).setup().get();
        ListView lv = z.findViewById(R.id.test_lv);
        TestSupport.waitFor(() -> lv.getAdapter() != null);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (((TextView) row.findViewById(R.id.content_tv)).getText().toString().equals(name)) {
                row.findViewById(R.id.ll_out).performClick();
            }
        }
        assertTrue(z.isFinishing());
        return shadowOf(z).getNextStartedActivity();
    }

    @Test
    public void zonePick() throws Exception {
        Activity address = open("sendMyAddress", MyAddressActivity.class);
        call(page(address, R.id.webView), "sendSelectZone");
        Intent top = shadowOf(address).getNextStartedActivity();
        Intent building = tapZone(top, "幸福小区");
        assertEquals("z-0001", building.getStringExtra("parentZoneCode"));
        Intent leaf = tapZone(building, "2号楼");
        SelectZoneActivity z = Robolectric.buildActivity(SelectZoneActivity.class, leaf).setup().get();
        TestSupport.waitFor(z::isFinishing);
        idle();
        assertEquals("javascript:resultZone(\"2号楼\",\"z-0001-02\")", lastUrl(address, R.id.webView));

        RuntimeEnvironment.getApplication().getSharedPreferences("FrontUser", Context.MODE_PRIVATE).edit().clear().commit();
        SelectZoneActivity empty = Robolectric.buildActivity(SelectZoneActivity.class, top).setup().get();
        TestSupport.waitFor(() -> "未查询到数据".equals(ShadowToast.getTextOfLatestToast()));
        empty.findViewById(R.id.ll_back).performClick();
        assertTrue(empty.isFinishing());
    }
}
