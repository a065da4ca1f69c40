package com.brivavan.lnbyshop.zhiXiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivavan.lnbyshop.BaseTabActivity;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import stubserver.StubServer;

/** Issue 10: the device grid and binding, from the 智享 tab. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    // ---- helpers shared by the zhiXiang tests ----

    /** Adds a user with no devices or records at the server and logs in as it; returns its userCode. */
    static String newUser() throws Exception {
        String phone = "139" + (10000000 + new Random().nextInt(89999999));
        StubServer s = TestSupport.server();
        synchronized (s) {
            s.list("users").put(new JSONObject().put("userCode", StubServer.newCode()).put("loginName", phone)
                    .put("phone", phone).put("password", "123456").put("name", "测试" + phone).put("idCard", "")
                    .put("governmentCode", "g-0001").put("userType", 1));
        }
        return TestSupport.login(phone, "123456").getJSONObject("user").getString("userCode");
    }

    /** The main tabs on the 智享 tab, its first GetInfoApp reply arrived. */
    static BaseTabActivity tab() throws Exception {
        BaseTabActivity tab = Robolectric.buildActivity(BaseTabActivity.class).setup().get();
        tab.findViewById(R.id.three_layout).performClick();
        reloaded(tab, null);
        return tab;
    }

    static Fragment zhiXiang(BaseTabActivity tab) {
        return tab.getSupportFragmentManager().findFragmentById(R.id.fragement_three);
    }

    /** Waits for a GetInfoApp reply other than before. */
    static Object reloaded(BaseTabActivity tab, Object before) throws Exception {
        Fragment f = zhiXiang(tab);
        TestSupport.waitFor(() -> get(f, "jsonObjectData") != null && get(f, "jsonObjectData") != before);
        return get(f, "jsonObjectData");
    }

    /** The grid's cells: title to icon. */
    static Map<String, View> grid(Activity tab) {
        Map<String, View> m = new LinkedHashMap<>();
        ViewGroup g = tab.findViewById(R.id.ll_myDevice);
        for (int r = 0; r < g.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) g.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                ViewGroup cell = (ViewGroup) row.getChildAt(c);
                m.put(((TextView) cell.getChildAt(1)).getText().toString(), cell.getChildAt(0));
            }
        }
        return m;
    }

    /** Clicks the view and builds the screen it started (plainly or for a result). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, View v) throws Exception {
        v.performClick();
        return start(from, shadowOf(from).getNextStartedActivity());
    }

    static <T extends Activity> T open(Activity from, int id) throws Exception {
        return open(from, from.findViewById(id));
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Activity from, Intent i) throws Exception {
        assertNotNull("nothing started", i);
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /** Calls a method of the "Android" bridge of a screen's WebView, as the page does. */
    static Object bridge(android.webkit.WebView w, String name, Object... args) throws Exception {
        Object b = shadowOf(w).getJavascriptInterface("Android");
        for (Method m : b.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(b, args);
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    static Object get(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new AssertionError("no field " + name);
    }

    // ---- binding ----

    private BaseTabActivity tab;
    private BangDingActivity bang;
    private Intent toBang, toAdd;

    /** 智享 → ib_tjsb → BangDing → the button → AddDevices, as the user opens it. */
    private AddDevices addScreen(int button) throws Exception {
        tab.findViewById(R.id.ib_tjsb).performClick();
        toBang = shadowOf(tab).getNextStartedActivityForResult().intent;
        bang = start(tab, toBang);
        bang.findViewById(button).performClick();
        toAdd = shadowOf(bang).getNextStartedActivityForResult().intent;
        return start(bang, toAdd);
    }

    /** Types number and submits; the RESULT_OK goes back through BangDing to the tab, which reloads. */
    private AddDevices bind(int button, String number) throws Exception {
        AddDevices add = addScreen(button);
        if (number != null) {
            ((EditText) add.findViewById(R.id.et_sn)).setText(number);
        }
        add.findViewById(R.id.bt_submit).performClick();
        TestSupport.waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        shadowOf(bang).receiveResult(toAdd, Activity.RESULT_OK, null);
        assertTrue(bang.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bang).getResultCode());
        Object before = get(zhiXiang(tab), "jsonObjectData");
        shadowOf(tab).receiveResult(toBang, Activity.RESULT_OK, null);
        reloaded(tab, before);
        return add;
    }

    private String number(AddDevices add) {
        return ((EditText) add.findViewById(R.id.et_sn)).getText().toString();
    }

    private JSONObject device(String user, String type) throws Exception {
        StubServer s = TestSupport.server();
        synchronized (s) {
            for (int i = 0; i < s.list("devices").length(); i++) {
                JSONObject d = s.list("devices").getJSONObject(i);
                if (user.equals(d.optString("userCode")) && type.equals(d.optString("type"))) {
                    return d;
                }
            }
        }
        return null;
    }

    @Test
    public void grid_showsTheDemoDevices_andOpensThem() throws Exception {
        TestSupport.loginDemo();
        tab = tab();
        Map<String, View> cells = grid(tab);
        for (String t : new String[]{"智能4G手表", "宜居Mesh网关", "宜居睡倍健", "三诺血糖仪", "爱奥乐血压计"}) {
            assertTrue(t, cells.containsKey(t));
        }
        assertTrue(open(tab, cells.get("三诺血糖仪")) instanceof XueTangChartActivity);
    }

    @Test
    public void bindAiAoLe_addsItsCell_thenSaysBound() throws Exception {
        String user = newUser();
        tab = tab();
        assertTrue(grid(tab).isEmpty());
        bind(R.id.ib_xyj_aal, "AAL-7001");
        assertEquals("AAL-7001", device(user, "xueYaJiAiAoLe").getString("sn"));
        assertTrue(grid(tab).containsKey("爱奥乐血压计"));
        BangDingActivity again = open(tab, R.id.ib_tjsb);
        again.findViewById(R.id.ib_xyj_aal).performClick();
        assertEquals("爱奥乐血压计已绑定", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindBelt_isHeld_andReopensFilledIn() throws Exception {
        String user = newUser();
        tab = tab();
        bind(R.id.ib_smjcd, "A4:C1:38:00:00:01");
        assertEquals("A4:C1:38:00:00:01", device(user, "srjianCeDai").getString("mac"));
        assertEquals("A4:C1:38:00:00:01", number(addScreen(R.id.ib_smjcd)));
    }

    @Test
    public void bindLeXin_looksUpAndBinds_andRebindsFromItsSn() throws Exception {
        String user = newUser();
        tab = tab();
        bind(R.id.ib_xyj, "LX1000000002");
        JSONObject first = device(user, "lxxueYaJi");
        assertEquals("lx-0a1b2c3d0002", first.getString("deviceId"));
        AddDevices add = bind(R.id.ib_xyj, null);
        assertEquals("LX1000000002", number(add));
        assertTrue(first != device(user, "lxxueYaJi"));
        assertEquals("LX1000000002", device(user, "lxxueYaJi").getString("sn"));
    }

    @Test
    public void emptyNumber_isRefused() throws Exception {
        newUser();
        tab = tab();
        AddDevices add = addScreen(R.id.ib_xty);
        add.findViewById(R.id.bt_submit).performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void unknownLeXin_showsTheServersMessage() throws Exception {
        newUser();
        tab = tab();
        AddDevices add = addScreen(R.id.ib_xyj);
        ((EditText) add.findViewById(R.id.et_sn)).setText("LX9999999999");
        add.findViewById(R.id.bt_submit).performClick();
        TestSupport.waitFor(() -> "未找到该血压计".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
    }
}
