/*
 * Drives each manual reading-entry screen against a stub server and checks what the server stores.
 * setUp fetches the server and logs in the demo user before every test. send opens a screen, picks
 * a date, fills the fields in order and clicks submit. sendsAndCloses then waits for the screen to
 * finish and compares the latest stored reading of that type with the first typed value, the user
 * and the shown time. Two more tests check that a blank field is refused on the screen and that a
 * bad signature is refused by the server.
 */
package com.brivavan.lnbyshop.zhiXiang;

import static com.brivavan.lnbyshop.TestSupport.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.TestSupport;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.zhiXiang.sdInput.InputChunActivity;
import com.brivavan.lnbyshop.zhiXiang.sdInput.InputNiaoSuanActivity;
import com.brivavan.lnbyshop.zhiXiang.sdInput.InputXinLvActivity;
import com.brivavan.lnbyshop.zhiXiang.sdInput.InputXueTangActivity;
import com.brivavan.lnbyshop.zhiXiang.sdInput.InputXueYaActivity;
import com.brivavan.lnbyshop.zhiXiang.sdInput.InputXueYangActivity;
import com.brivavan.lnbyshop.zhiXiang.sdInput.InputXueZhiActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The manual health-reading entry screens (zhiXiang/sdInput). */
@RunWith(RobolectricTestRunner.class)
public class HealthInputTest {
    /**
     * Set in setUp before each test; stored and sendsAndCloses query it for the readings the
     * screens posted.
     */
    private StubServer server;

    /**
     * Runs before every test: the server is fetched first, then the demo user is logged in, so
     * each screen opens with a signed-in user.
     */
    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.loginDemo();
    }

    /** Picks a time, types the values into the fields, sends; returns the screen. */
    private Activity send(Class<? extends Activity> screen, int[] fields, String... values) throws Exception {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        // The assertion that follows proves the picker replaced the time label's placeholder text
        // before any field is filled.
        pickDate(a);
        assertFalse(((TextView) a.findViewById(R.id.tv_time)).getText().toString().equals("未选择"));
        // fields and values pair by index. Extra values are ignored, but fewer values than fields
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) a.findViewById(fields[i])).setText(values[i]);
        }
        // The click returns at once, so callers must wait for the screen to finish themselves.
        a.findViewById(R.id.submit).performClick();
        return a;
    }

    /** The last reading the server stored for the demo user under this endpoint. */
    private JSONObject stored(String type) throws Exception {
        // Takes the last matching reading as the latest. It returns null when none exist, which
        // would make sendsAndCloses fail with a NullPointerException rather than an assertion.
        JSONArray all = server.filter("readings", "type", type);
        return all.length() == 0 ? null : all.getJSONObject(all.length() - 1);
    }

    /**
     * key names the JSON field that must hold values[0], the first typed value. Callers check any
     * other fields themselves, as xueYa does for diYa.
     */
    private void sendsAndCloses(Class<? extends Activity> screen, String type, String key, int[] fields, String... values) throws Exception {
        // Counting first lets the test demand exactly one new reading regardless of earlier ones:
        // for example, 3 before must become 4 after.
        int before = server.filter("readings", "type", type).length();
        Activity a = send(screen, fields, values);
        // Waits until the screen is finishing; the next line then requires that it closed with
        // RESULT_OK.
        TestSupport.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(before + 1, server.filter("readings", "type", type).length());
        JSONObject r = stored(type);
        assertEquals(TestSupport.DEMO_USER, r.getString("userCode"));
        assertEquals(values[0], r.getString(key));
        // inspectTime must equal the exact text of the time label, so the screen sends the label's
        // string unchanged.
        assertEquals(((TextView) a.findViewById(R.id.tv_time)).getText().toString(), r.getString("inspectTime"));
    }

    @Test
    public void xueYa() throws Exception {
        // Blood pressure has two fields. The helper checks gaoYa against "120", and diYa is
        // checked separately on the next line.
        sendsAndCloses(InputXueYaActivity.class, "DataXueya", "gaoYa", new int[]{R.id.et_gaoYa, R.id.et_diYa}, "120", "80");
        assertEquals("80", stored("DataXueya").getString("diYa"));
    }

    @Test
    public void xueTang() throws Exception {
        sendsAndCloses(InputXueTangActivity.class, "DataXuetang", "xtang", new int[]{R.id.et_xueTang}, "5.6");
    }

    @Test
    public void xueYang() throws Exception {
        sendsAndCloses(InputXueYangActivity.class, "JKXueyang", "xueYang", new int[]{R.id.et_xueYang}, "98");
    }

    @Test
    public void xinLv() throws Exception {
        sendsAndCloses(InputXinLvActivity.class, "DataXinlv", "xlv", new int[]{R.id.et_xinlv}, "72");
    }

    @Test
    public void niaoSuan() throws Exception {
        sendsAndCloses(InputNiaoSuanActivity.class, "DataNiaosuan", "nsuan", new int[]{R.id.et_niaoSuan}, "300");
    }

    @Test
    public void chun() throws Exception {
        sendsAndCloses(InputChunActivity.class, "DataDanguchun", "dgchun", new int[]{R.id.et_danGuChun}, "4.2");
    }

    @Test
    public void xueZhi() throws Exception {
        // Four fields are filled, but only gyszhi ("1.5") is compared with the stored reading.
        sendsAndCloses(InputXueZhiActivity.class, "DataGanyousanzhi", "gyszhi",
                new int[]{R.id.et_gYSZhi, R.id.et_danGuChun, R.id.et_gMDDBai, R.id.et_dMDDBai}, "1.5", "4.2", "1.3", "2.6");
    }

    @Test
    public void emptyReading_isRefusedByTheScreen() throws Exception {
        // Counts readings of every type, so any stray post would fail the test.
        int before = server.list("readings").length();
        // Only the first of the two blood-pressure fields is filled, leaving the second one blank.
        Activity a = send(InputXueYaActivity.class, new int[]{R.id.et_gaoYa}, "120");
        // The toast names the blank second field; the screen stays open and no reading is added.
        assertEquals("低压输入不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(before, server.list("readings").length());
    }

    @Test
    public void wrongSign_isRefusedByTheServer() throws Exception {
        // Builds the request by hand, bypassing the screens, with a current time string but the
        // sign value "bad".
        JSONObject body = new JSONObject().put("timeStr", MyCommon.getTimestr()).put("sign", "bad")
                .put("userCode", TestSupport.DEMO_USER).put("xlv", "70");
        JSONObject reply = TestSupport.postRaw("DataXinlv/Add", body);
        // Any nonzero error code counts as a refusal; the exact code is not checked.
        assertTrue(reply.getInt("error") != 0);
    }
}
