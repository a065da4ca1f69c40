/*
 * Robolectric tests that drive the real activities against a StubServer obtained from TestSupport.
 * Each test checks the screen a step starts, the toasts it shows, the SharedPreferences stores it
 * writes and the user records the server holds. Helper methods build the login and register
 * screens and fill in their forms, so each test reads as one user path. Verification codes are
 * read back from the server's sms map rather than known in advance.
 */
package com.brivavan.lnbyshop.RegisterLogin;

import static com.brivavan.lnbyshop.TestSupport.answerPermission;
import static com.brivavan.lnbyshop.TestSupport.call;
import static com.brivavan.lnbyshop.TestSupport.idle;
import static com.brivavan.lnbyshop.TestSupport.lastUrl;
import static com.brivavan.lnbyshop.TestSupport.newPhone;
import static com.brivavan.lnbyshop.TestSupport.newUser;
import static com.brivavan.lnbyshop.TestSupport.next;
import static com.brivavan.lnbyshop.TestSupport.open;
import static com.brivavan.lnbyshop.TestSupport.ownFix;
import static com.brivavan.lnbyshop.TestSupport.page;
import static com.brivavan.lnbyshop.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivavan.lnbyshop.BaseTabActivity;
import com.brivavan.lnbyshop.GovernmentActivity;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.TestSupport;
import com.brivavan.lnbyshop.common.CustomLoading;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.myApplication.MyApplication;
import com.brivavan.lnbyshop.register.AgreementActivity;
import com.brivavan.lnbyshop.register.RegActivity;
import com.brivavan.lnbyshop.xj_GuideActivity;
import com.brivavan.lnbyshop.xj_SplashActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Start, login, registration and password reset, from the launcher's splash and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Gives access to what the app sent: sms holds the codes it issued, and find looks up stored
     * user records.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Returns "" when the key is absent, so comparing with "" checks that nothing was stored.
     */
    private String pref(String name, String key) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Idles after setup so the screen's startup work on the main looper has finished before a test
     * reads or clicks it.
     */
    private denglu_ac loginScreen() {
        denglu_ac a = Robolectric.buildActivity(denglu_ac.class).setup().get();
        idle();
        return a;
    }

    /** Types the form of RegActivity / GetPwdActivity, sends for a code, submits with it. */
    private void sendAndSubmit(Activity a, String phone, String purpose, String pwd) throws Exception {
        type(a, R.id.phone, phone);
        a.findViewById(R.id.send).performClick();
        // The key is phone + ":" + purpose, for example 13800000001:register. It appears once the
        // send request has reached the server.
        TestSupport.waitFor(() -> server.sms.containsKey(phone + ":" + purpose));
        idle();
        // After a successful send, the button stays disabled while its label counts down in
        // seconds.
        assertFalse(a.findViewById(R.id.send).isEnabled());
        assertTrue(((TextView) a.findViewById(R.id.send)).getText().toString().endsWith("秒"));
        // The code is taken from the server, so the submit carries exactly the code that was
        // issued.
        type(a, R.id.et_code, server.sms.get(phone + ":" + purpose));
        type(a, R.id.et_newPwd, pwd);
        a.findViewById(R.id.submit).performClick();
    }

    /** The register screen, location refused: the first government is preselected. */
    private RegActivity regScreen() throws Exception {
        RegActivity a = Robolectric.buildActivity(RegActivity.class,
                new Intent().putExtra("os", "other").putExtra("regId", "reg-1")).setup().get();
        // Opening the screen asks for location with request code 200. Refusing it triggers the
        // toast and the preselected government that follow.
        assertEquals(200, shadowOf(a).getLastRequestedPermission().requestCode);
        answerPermission(a, Manifest.permission.ACCESS_FINE_LOCATION, false);
        assertEquals("未开启定位权限,请手动到设置去开启权限", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> ((TextView) a.findViewById(R.id.tv_government)).getText().toString().equals("示例社区"));
        return a;
    }

    private void register(RegActivity a, String phone) throws Exception {
        type(a, R.id.et_name, "张三");
        ((CheckBox) a.findViewById(R.id.cb_gou)).setChecked(true);
        // The purpose "register" selects the register entry in the server's sms map; abc123 is a
        // valid six-character password.
        sendAndSubmit(a, phone, "register", "abc123");
        // A successful registration goes straight to the tabs, with no separate login step.
        started(a, BaseTabActivity.class);
    }

    @Test
    public void start_firstRun_guideThenLogin() throws Exception {
        xj_SplashActivity splash = Robolectric.buildActivity(xj_SplashActivity.class).setup().get();
        idle(2000);
        // The splash finishes itself within the 2000 ms idle and records the first run under
        // FirstTag/isFirstIn.
        assertTrue(splash.isFinishing());
        assertTrue(MyCommon.get_sp_bool(app, "FirstTag", "isFirstIn"));
        xj_GuideActivity guide = next(splash, xj_GuideActivity.class);
        // Calls the guide page's bridge method directly, the same way the page's script would.
        call(page(guide, R.id.webView), "sendLogin");
        assertTrue(guide.isFinishing());
        started(guide, denglu_ac.class);

        // second start, no saved user; "splash_clear_data" while it is up clears both stores
        app.getSharedPreferences("FrontUser", Context.MODE_PRIVATE).edit().putString("data_str", "{}").commit();
        splash = Robolectric.buildActivity(xj_SplashActivity.class).setup().get();
        app.sendBroadcast(new Intent("splash_clear_data"));
        idle(2000);
        // The flag reading false again shows the FirstTag store was cleared; with the user cleared
        // too, the splash opens login.
        assertFalse(MyCommon.get_sp_bool(app, "FirstTag", "isFirstIn"));
        started(splash, denglu_ac.class);
    }

    @Test
    public void start_cachedUser_opensTabs() throws Exception {
        String phone = newUser("abc123");
        // A real login through the server yields the exact data object the app would have cached.
        JSONObject data = TestSupport.post("User/Login", new JSONObject().put("phone", phone).put("password", "abc123")
                .put("os", "other").put("regId", "cold-1")).getJSONObject("data");
        app.getSharedPreferences("FrontUser", Context.MODE_PRIVATE).edit().putString("data_str", data.toString()).commit();
        app.getSharedPreferences("FirstTag", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", true).commit();
        // Run again after the prefs are written, because the test application was created before
        // them.
        app.onCreate();
        xj_SplashActivity splash = Robolectric.buildActivity(xj_SplashActivity.class).setup().get();
        idle(2000);
        BaseTabActivity tabs = next(splash, BaseTabActivity.class);
        idle(2000);
        assertFalse(tabs.isFinishing());
        // Nothing else is started from the tabs, for example no redirect back to login.
        assertNull(shadowOf(tabs).getNextStartedActivity());
        for (int id : new int[]{R.id.fragement_one, R.id.fragement_two, R.id.fragement_three, R.id.fragement_fourth}) {
            assertNotNull(tabs.getSupportFragmentManager().findFragmentById(id));
        }
        // The userCode held in MyApplication must match the cached user's.
        assertEquals(data.getJSONObject("user").getString("userCode"), ((MyApplication) app).getUserCode());
    }

    @Test
    public void login_opensTabs_andCaches() throws Exception {
        String phone = newUser("abc123");
        denglu_ac a = loginScreen();
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_pwd, "abc123");
        ((CheckBox) a.findViewById(R.id.cb_gou)).setChecked(true);
        a.findViewById(R.id.btn_dl).performClick();
        Intent tabsIntent = started(a, BaseTabActivity.class);
        // The push regId the app stored locally must be the one sent with the login. It must
        // appear in the cached userAppInfo and in the server's user record.
        String pushId = pref("mipush", "regId");
        assertFalse(pushId.isEmpty());
        JSONObject cached = new JSONObject(pref("FrontUser", "data_str"));
        assertEquals(pushId, cached.getJSONObject("userAppInfo").getString("regId"));
        assertEquals(phone, cached.getJSONObject("user").getString("loginName"));
        assertEquals(pushId, server.find("users", "phone", phone).getString("regId"));
        idle(2000);
        // The login screen finishes itself after the tabs start, within 2000 ms.
        assertTrue(a.isFinishing());

        // Once the tabs are created, MyApplication holds the login number and password, and a
        // fresh login screen shows them prefilled.
        Robolectric.buildActivity(BaseTabActivity.class, tabsIntent).setup();
        assertEquals("abc123", ((MyApplication) app).getLoginpwd());
        assertEquals(phone, ((MyApplication) app).getLoginnum());
        denglu_ac again = loginScreen();
        assertEquals(phone, ((TextView) again.findViewById(R.id.et_phone)).getText().toString());
        assertEquals("abc123", ((TextView) again.findViewById(R.id.et_pwd)).getText().toString());
    }

    @Test
    public void deviceIdentity_huaweiToken_handedToRegister() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        denglu_ac a = loginScreen();
        // With this manufacturer, the login screen obtains a token of its own. The test waits
        // until the private field holding it is filled.
        TestSupport.waitFor(() -> !"".equals(ReflectionHelpers.getField(a, "huawei_token")));
        a.findViewById(R.id.zhuCe).performClick();
        Intent reg = shadowOf(a).getNextStartedActivity();
        assertEquals("huawei", reg.getStringExtra("os"));
        // The register intent carries the token also kept in preferences rather than the regId
        // used for other devices.
        assertEquals(pref("hms", "token"), reg.getStringExtra("regId"));
        // A later token broadcast replaces the one in use, and the password-reset intent then
        // carries the new value.
        app.sendBroadcast(new Intent("huawei_get_token_tag").putExtra("token", "hw-pushed"));
        idle();
        a.findViewById(R.id.zhaoHuiMiMa).performClick();
        assertEquals("hw-pushed", shadowOf(a).getNextStartedActivity().getStringExtra("regId"));
    }

    @Test
    public void register_withSmsCode() throws Exception {
        RegActivity a = regScreen();
        String phone = newPhone();
        register(a, phone);
        JSONObject u = server.find("users", "phone", phone);
        assertEquals("张三", u.getString("name"));
        // g-0001 is the government preselected by regScreen; reg-1 is the regId from the register
        // intent.
        assertEquals("g-0001", u.getString("governmentCode"));
        assertEquals("reg-1", u.getString("regId"));
        assertEquals(phone, new JSONObject(pref("FrontUser", "data_str")).getJSONObject("user").getString("phone"));
        // Registration also remembers the password and makes the new user current in
        // MyApplication.
        assertEquals("abc123", pref("KeepUser", "Loginpwd"));
        assertEquals(u.getString("userCode"), ((MyApplication) app).getUserCode());
    }

    @Test
    public void tabs_afterAScreenClosedWithItsLoadingBox_showTheirOwn() throws Exception {
        ActivityController<GetPwdActivity> closed = Robolectric.buildActivity(GetPwdActivity.class).setup();
        // A loading box shown on a screen that is then destroyed must not be the dialog the
        // zhiXiang tab ends up showing.
        CustomLoading left = CustomLoading.init(closed.get(), true);
        left.show_rect();
        closed.pause().stop().destroy();
        TestSupport.zhiXiangTab();
        assertNotSame(left, ShadowDialog.getLatestDialog());
    }

    @Test
    public void region_pickedInGovernmentActivity() throws Exception {
        // With a location given, the register screen shows a government other than the first. The
        // later change to the first government can then only come from the picker's result.
        ownFix(31.2, 121.5);
        RegActivity a = Robolectric.buildActivity(RegActivity.class,
                new Intent().putExtra("os", "other").putExtra("regId", "reg-1")).setup().get();
        TestSupport.waitFor(() -> ((TextView) a.findViewById(R.id.tv_government)).getText().toString().equals("滨江社区"));

        a.findViewById(R.id.sendGovernment).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Cleared so that later checks of started activities do not see this picker intent first.
        shadowOf(a).clearNextStartedActivities();
        assertTrue(pick.getStringExtra("governmentList").contains("g-0001"));
        GovernmentActivity g = open(GovernmentActivity.class, pick);
        // The page hands back the chosen government as a JSON string, which finishes the picker
        // with RESULT_OK.
        call(page(g, R.id.government), "success", "{\"governmentCode\":\"g-0001\",\"name\":\"示例社区\"}");
        assertTrue(g.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        // Robolectric does not deliver a finished activity's result by itself, so it is handed to
        // the register screen by hand.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(g).getResultIntent());
        assertEquals("示例社区", ((TextView) a.findViewById(R.id.tv_government)).getText().toString());
        String phone = newPhone();
        register(a, phone);
        assertEquals("g-0001", server.find("users", "phone", phone).getString("governmentCode"));
    }

    @Test
    public void resetPassword() throws Exception {
        String phone = newUser("old123");
        denglu_ac login = loginScreen();
        login.findViewById(R.id.zhaoHuiMiMa).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The password reset screen receives the same push regId that login uses.
        assertEquals(pref("mipush", "regId"), intent.getStringExtra("regId"));
        GetPwdActivity a = open(GetPwdActivity.class, intent);
        // The purpose "reset" selects the reset code in the server's sms map; a successful reset
        // logs in and opens the tabs.
        sendAndSubmit(a, phone, "reset", "new123");
        started(a, BaseTabActivity.class);
        assertEquals("new123", pref("KeepUser", "Loginpwd"));
        assertEquals(phone, new JSONObject(pref("FrontUser", "data_str")).getJSONObject("user").getString("loginName"));
        // body is one JSONObject, and each put replaces password, so the two posts differ only in
        // it. An error value of 0 means the login was accepted.
        JSONObject body = new JSONObject().put("phone", phone).put("os", "other").put("regId", "x");
        assertEquals(0, TestSupport.post("User/Login", body.put("password", "new123")).getInt("error"));
        assertNotEquals(0, TestSupport.post("User/Login", body.put("password", "old123")).getInt("error"));
    }

    @Test
    public void agreement_opensFromLogin() {
        denglu_ac login = loginScreen();
        login.findViewById(R.id.sendAgree).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        AgreementActivity a = open(AgreementActivity.class, intent);
        // The URL ending shows which page was loaded; the header's back control finishes the
        // screen.
        assertTrue(lastUrl(a, R.id.webView).endsWith("register/agreement.html"));
        a.findViewById(R.id.headerBack).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void login_unticked_isRefused() {
        denglu_ac a = loginScreen();
        type(a, R.id.et_phone, TestSupport.DEMO_PHONE);
        type(a, R.id.et_pwd, TestSupport.DEMO_PWD);
        a.findViewById(R.id.btn_dl).performClick();
        assertEquals("请阅读并勾选用户条款", ShadowToast.getTextOfLatestToast());
        // Waits as long as a successful login takes to start the tabs, to show that nothing starts
        // later either.
        idle(2000);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", pref("FrontUser", "data_str"));
    }

    @Test
    public void register_wrongCode_showsServerMessage() throws Exception {
        RegActivity a = regScreen();
        String phone = newPhone();
        type(a, R.id.et_name, "李四");
        type(a, R.id.phone, phone);
        // A code that cannot match the one the server issued. The toast is the server's error
        // text, so the test waits for it to arrive.
        type(a, R.id.et_code, "000000x");
        type(a, R.id.et_newPwd, "abc123");
        ((CheckBox) a.findViewById(R.id.cb_gou)).setChecked(true);
        a.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        // No user record is created when the code is refused.
        assertNull(server.find("users", "phone", phone));
    }

    @Test
    public void register_shortPassword_isRefused() throws Exception {
        RegActivity a = regScreen();
        type(a, R.id.et_name, "李四");
        type(a, R.id.phone, newPhone());
        type(a, R.id.et_code, "123456");
        type(a, R.id.et_newPwd, "12345");
        // The toast is read straight after the click, without waiting, so the length check happens
        // before any reply could arrive. The unticked agreement box does not change which message
        // appears.
        a.findViewById(R.id.submit).performClick();
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
