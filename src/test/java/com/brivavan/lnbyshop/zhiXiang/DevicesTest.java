/*
 * Robolectric tests for the zhiXiang device grid and for binding devices. Binding follows the
 * chain of result activities: the tab's ib_tjsb starts BangDingActivity for a result, and a
 * BangDing button starts AddDevices for a result. The helpers build each screen from its captured
 * intent and then pass RESULT_OK back step by step until the tab's third fragment reloads. The
 * fields tab, bang, toBang and toAdd carry that chain from addScreen into bind, so tab must be set
 * first. Stored records are then checked in the StubServer's devices list.
 */
package com.brivavan.lnbyshop.zhiXiang;

import static com.brivavan.lnbyshop.TestSupport.build;
import static com.brivavan.lnbyshop.TestSupport.grid;
import static com.brivavan.lnbyshop.TestSupport.loginNewUser;
import static com.brivavan.lnbyshop.TestSupport.open;
import static com.brivavan.lnbyshop.TestSupport.reloaded;
import static com.brivavan.lnbyshop.TestSupport.zhiXiangTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.brivavan.lnbyshop.BaseTabActivity;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/** The device grid and binding, from the 智享 tab. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * Each test sets tab before calling a helper, and the helpers click through it.
     */
    private BaseTabActivity tab;
    private BangDingActivity bang;
    /**
     * The intents started for a result; bind hands RESULT_OK back against toAdd and then toBang,
     * in that order.
     */
    private Intent toBang, toAdd;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    /** 智享 → ib_tjsb → BangDing → the button → AddDevices, as the user opens it. */
    private AddDevices addScreen(int button) throws Exception {
        tab.findViewById(R.id.ib_tjsb).performClick();
        toBang = shadowOf(tab).getNextStartedActivityForResult().intent;
        // Building from the captured intent keeps whatever extras the tab put on it.
        bang = build(toBang);
        bang.findViewById(button).performClick();
        toAdd = shadowOf(bang).getNextStartedActivityForResult().intent;
        return build(toAdd);
    }

    /** Types number and submits; the RESULT_OK goes back through BangDing to the tab, which reloads. */
    private AddDevices bind(int button, String number) throws Exception {
        AddDevices add = addScreen(button);
        // Passing null leaves the number the screen filled in itself, which lets a bound device be
        // submitted again.
        if (number != null) {
            ((EditText) add.findViewById(R.id.et_sn)).setText(number);
        }
        add.findViewById(R.id.bt_submit).performClick();
        // The submit reply is asynchronous, and AddDevices must finish with RESULT_OK once it
        // arrives.
        TestSupport.waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Each result is delivered by hand, and BangDing must then finish with RESULT_OK itself.
        shadowOf(bang).receiveResult(toAdd, Activity.RESULT_OK, null);
        assertTrue(bang.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bang).getResultCode());
        // The fragment's data is captured before the tab gets its result, so that reloaded can
        // compare it with what the tab loads next.
        Object before = getField(tab.getSupportFragmentManager().findFragmentById(R.id.fragement_three), "jsonObjectData");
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
            // Returns the first device with both this userCode and this type, or null, scanning
            // while holding the server's monitor.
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
        tab = zhiXiangTab();
        Map<String, View> cells = grid(tab);
        for (String t : new String[]{"智能4G手表", "宜居Mesh网关", "宜居睡倍健", "三诺血糖仪", "爱奥乐血压计"}) {
            assertTrue(t, cells.containsKey(t));
        }
        // Tapping that cell opens XueTangChartActivity.
        assertTrue(open(tab, cells.get("三诺血糖仪")) instanceof XueTangChartActivity);
    }

    @Test
    public void twoQuickPulls_showEachDeviceOnce() throws Exception {
        TestSupport.loginDemo();
        tab = zhiXiangTab();
        Fragment f = tab.getSupportFragmentManager().findFragmentById(R.id.fragement_three);
        AtomicInteger replies = new AtomicInteger();
        ((RequestQueue) getField(f, "mainQueue")).addRequestFinishedListener(r -> replies.incrementAndGet());
        SwipeRefreshLayout.OnRefreshListener pull = getField(getField(f, "swipeRefreshLayout"), "mListener");
        // Two refreshes are fired before either reply arrives; afterwards there must still be five
        // cells and two children in ll_myDevice, so the second reply does not duplicate the first.
        pull.onRefresh();
        pull.onRefresh();
        TestSupport.waitFor(() -> replies.get() == 2);
        assertEquals(2, ((ViewGroup) tab.findViewById(R.id.ll_myDevice)).getChildCount());
        assertEquals(5, grid(tab).size());
    }

    @Test
    public void bindAiAoLe_addsItsCell_thenSaysBound() throws Exception {
        String user = loginNewUser();
        tab = zhiXiangTab();
        // A new user starts with an empty grid.
        assertTrue(grid(tab).isEmpty());
        bind(R.id.ib_xyj_aal, "AAL-7001");
        // The typed number is stored as this device type's sn.
        assertEquals("AAL-7001", device(user, "xueYaJiAiAoLe").getString("sn"));
        assertTrue(grid(tab).containsKey("爱奥乐血压计"));
        // Tapping the same type in a reopened BangDing now shows the already-bound toast.
        BangDingActivity again = open(tab, R.id.ib_tjsb);
        again.findViewById(R.id.ib_xyj_aal).performClick();
        assertEquals("爱奥乐血压计已绑定", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindBelt_isHeld_andReopensFilledIn() throws Exception {
        String user = loginNewUser();
        tab = zhiXiangTab();
        bind(R.id.ib_smjcd, "A4:C1:38:00:00:01");
        // For this type the number is stored as mac, and a reopened add screen shows it filled in.
        assertEquals("A4:C1:38:00:00:01", device(user, "srjianCeDai").getString("mac"));
        assertEquals("A4:C1:38:00:00:01", number(addScreen(R.id.ib_smjcd)));
    }

    @Test
    public void bindLeXin_looksUpAndBinds_andRebindsFromItsSn() throws Exception {
        String user = loginNewUser();
        tab = zhiXiangTab();
        bind(R.id.ib_xyj, "LX1000000002");
        JSONObject first = device(user, "lxxueYaJi");
        // On bind the server looks the sn up and stores the matching deviceId.
        assertEquals("lx-0a1b2c3d0002", first.getString("deviceId"));
        // Submitting the prefilled number again binds anew: the stored record is a different
        // object with the same sn.
        AddDevices add = bind(R.id.ib_xyj, null);
        assertEquals("LX1000000002", number(add));
        assertTrue(first != device(user, "lxxueYaJi"));
        assertEquals("LX1000000002", device(user, "lxxueYaJi").getString("sn"));
    }

    @Test
    public void emptyNumber_isRefused() throws Exception {
        loginNewUser();
        tab = zhiXiangTab();
        AddDevices add = addScreen(R.id.ib_xty);
        add.findViewById(R.id.bt_submit).performClick();
        // An empty number is refused by toast, and the screen stays open.
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void unknownLeXin_showsTheServersMessage() throws Exception {
        loginNewUser();
        tab = zhiXiangTab();
        AddDevices add = addScreen(R.id.ib_xyj);
        ((EditText) add.findViewById(R.id.et_sn)).setText("LX9999999999");
        add.findViewById(R.id.bt_submit).performClick();
        // The server's error message is shown as a toast, and the screen stays open.
        TestSupport.waitFor(() -> "未找到该血压计".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
    }
}
