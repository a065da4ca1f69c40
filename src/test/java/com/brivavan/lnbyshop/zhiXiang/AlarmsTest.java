/*
 * Robolectric tests for the zhiXiang alarm, Mesh gateway and sleep-monitor screens, most of them
 * reached from the tab returned by TestSupport.zhiXiangTab after a demo login. The list screens
 * keep their rows in a BaseAdapter field named adapter_one and page through a PullToRefreshBase
 * list. The helpers therefore read that field by reflection, wait for the first ten rows, and call
 * the list's refresh listener directly to load the next page or to reload. The expected texts and
 * counts come from the demo records on the StubServer, and a newly registered user with no records
 * covers the empty cases.
 */
package com.brivavan.lnbyshop.zhiXiang;

import static com.brivavan.lnbyshop.TestSupport.grid;
import static com.brivavan.lnbyshop.TestSupport.idle;
import static com.brivavan.lnbyshop.TestSupport.loginNewUser;
import static com.brivavan.lnbyshop.TestSupport.open;
import static com.brivavan.lnbyshop.TestSupport.zhiXiangTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavan.lnbyshop.BaseTabActivity;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** All alarms, the Mesh gateway and the sleep monitor's screens. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    /**
     * The list screens tested here all keep their rows in this private field.
     */
    private static BaseAdapter rows(Activity a) throws Exception {
        return (BaseAdapter) getField(a, "adapter_one");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for the first page (ten rows) of the screen's list; checks its first row: view id, text, id, text... */
    private static BaseAdapter firstPage(Activity a, Object... idsAndTexts) throws Exception {
        BaseAdapter rows = rows(a);
        // Waiting for exactly ten rows means the first reply has been bound to the adapter, not
        // merely requested.
        TestSupport.waitFor(() -> rows.getCount() == 10);
        // Without a convertView a fresh row is built, so the texts checked are the ones the
        // adapter binds for row 0.
        View first = rows.getView(0, null, null);
        // Each step takes one pair; for example, (R.id.tv_name, a name, R.id.tv_time, a time)
        // checks two views in two passes.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            assertEquals(idsAndTexts[i + 1], text(first, (Integer) idsAndTexts[i]));
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static void pull(Activity a, boolean up) throws Exception {
        PullToRefreshBase<ListView> list = a.findViewById(R.id.pull_refresh_list);
        // The listener is taken by reflection so that a pull can be triggered without touch
        // gestures.
        PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) getField(list, "mOnRefreshListener2");
        // Up loads the next page; down reloads from the start, as the sleep alarms test shows when
        // the count falls back from 12 to 10.
        if (up) {
            l.onPullUpToRefresh(list);
        } else {
            l.onPullDownToRefresh(list);
        }
    }

    private static BaseTabActivity demoTab() throws Exception {
        TestSupport.server();
        TestSupport.loginDemo();
        return zhiXiangTab();
    }

    @Test
    public void allAlarms_pageByPage() throws Exception {
        BaseTabActivity tab = demoTab();
        int all = 0;
        StubServer s = TestSupport.server();
        // The server's monitor is held while its devices are iterated, to count the demo user's
        // alarms.
        synchronized (s) {
            JSONArray devices = s.filter("devices", "userCode", TestSupport.DEMO_USER);
            for (int i = 0; i < devices.length(); i++) {
                JSONArray a = devices.getJSONObject(i).optJSONArray("alarms");
                // A device without an alarms array adds nothing.
                all += a == null ? 0 : a.length();
            }
        }
        // More than ten alarms guarantees a second page for the pull up below.
        assertTrue(all > 10);
        AlarmSumActivity sum = open(tab, R.id.ib_sbbj);
        BaseAdapter rows = firstPage(sum, R.id.tv_name, "智能4G手表", R.id.tv_time, "2024-05-26 09:12:05",
                R.id.tv_remarks, "SOS紧急呼救", R.id.tv_location, "地点：甘肃省天水市秦州区民主西路");
        // In the second row the location line is hidden rather than shown empty.
        assertEquals(View.GONE, rows.getView(1, null, null).findViewById(R.id.tv_location).getVisibility());

        pull(sum, true);
        final int total = all;
        // A single pull up brings the adapter to the full total.
        TestSupport.waitFor(() -> rows.getCount() == total);
        // A further pull past the last page must not open a new loading dialog, so the latest
        // dialog has to stay the same object and the count unchanged.
        Dialog loading = ShadowDialog.getLatestDialog();
        pull(sum, true);
        idle(100);
        assertSame(loading, ShadowDialog.getLatestDialog());
        assertEquals(total, rows.getCount());
    }

    @Test
    public void gateway_showsItsIdAndSensors_andOpensItsAlarms() throws Exception {
        BaseTabActivity tab = demoTab();
        MeshGatewayActivity gw = open(tab, grid(tab).get("宜居Mesh网关"));
        TextView id = gw.findViewById(R.id.tv_id);
        // The gateway id arrives asynchronously, so its text is polled for.
        TestSupport.waitFor(() -> id.getText().toString().equals("YJGW20240001"));
        // Each pair is a sensor icon view and the drawable its background must be created from for
        // the demo gateway.
        Object[][] icons = {{R.id.iv_hwtcq, R.drawable.yq1_liang}, {R.id.iv_mccgq, R.drawable.yq1_liang},
                {R.id.iv_sjcgq, R.drawable.yq1_liang}, {R.id.iv_wsdcgq, R.drawable.yq1_liang},
                {R.id.iv_jjan, R.drawable.yq2_liang}, {R.id.iv_rqxlbjq, R.drawable.yq4_liang}};
        for (Object[] i : icons) {
            ImageView v = gw.findViewById((Integer) i[0]);
            assertEquals((int) (Integer) i[1], shadowOf(v.getBackground()).getCreatedFromResId());
        }
        // the demo gateway has a gas sensor (SY05039) but no smoke detector
        assertTrue(gw.findViewById(R.id.iv_gdywtcq).getBackground() instanceof ColorDrawable);
        // The gateway's alarm entry opens AlarmActivity.
        assertTrue(open(gw, R.id.rl_bjsj) instanceof AlarmActivity);
    }

    @Test
    public void sleepMonitor_alarmsWithLabels_heartReport_andSleepReport() throws Exception {
        BaseTabActivity tab = demoTab();
        ShuiBeiJianActivity hub = open(tab, grid(tab).get("宜居睡倍健"));
        SleepAlarmActivity alarms = open(hub, R.id.rl_smbj);
        BaseAdapter rows = firstPage(alarms, R.id.tv_alarmType, "入睡过晚", R.id.tv_sendDateTime, "2024-05-26 00:30:00");
        // Row 7 of the first page checks a second alarm type label.
        assertEquals("心率异常", text(rows.getView(7, null, null), R.id.tv_alarmType));
        pull(alarms, true);
        // The demo sleep alarms number 12: a pull up appends two rows, and a pull down goes back
        // to the first ten.
        TestSupport.waitFor(() -> rows.getCount() == 12);
        pull(alarms, false);
        TestSupport.waitFor(() -> rows.getCount() == 10);

        HeartReportActivity heart = open(hub, R.id.rl_xlbg);
        firstPage(heart, R.id.tv_heartBeat, "心率：66 (次/分)", R.id.tv_respiratoryRate, "呼吸率：16 (次/分)",
                R.id.tv_sendDateTime, "2024-05-26 06:00:00");

        assertTrue(open(hub, R.id.rl_smbg) instanceof SleepReportActivity);
    }

    @Test
    public void sleepDetails_showsEachStage() throws Exception {
        JSONArray list = new JSONArray();
        // Four records, one per hour with status 0 to 3; for example, i = 2 gives status "2" at
        // 2024-05-26T02:00:00.
        for (int i = 0; i < 4; i++) {
            list.put(new JSONObject().put("sleepStatus", String.valueOf(i)).put("sendDateTime", "2024-05-26T0" + i + ":00:00"));
        }
        SleepDetailsActivity a = Robolectric.buildActivity(SleepDetailsActivity.class,
                new Intent().putExtra("sbjSleepDurationList", list.toString())).setup().get();
        ListView lv = a.findViewById(R.id.lv_myListView);
        String[] stages = {"在床", "清醒", "浅睡", "深睡"};
        for (int i = 0; i < 4; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            assertEquals(stages[i], text(row, R.id.tv_sleepStatus));
            // The T separator of the sent time is shown as a space.
            assertEquals("2024-05-26 0" + i + ":00:00", text(row, R.id.tv_sendDateTime));
        }
    }

    @Test
    public void userWithoutRecords_seesNoData_andNoGateway() throws Exception {
        TestSupport.server();
        loginNewUser();
        // A new user's list stays empty, and the no-data toast appears.
        AlarmSumActivity sum = open(zhiXiangTab(), R.id.ib_sbbj);
        TestSupport.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(sum).getCount());
        // Built directly, the gateway screen reports by toast that no gateway is bound.
        Robolectric.buildActivity(MeshGatewayActivity.class).setup();
        TestSupport.waitFor(() -> "未绑定宜居Mesh网关".equals(ShadowToast.getTextOfLatestToast()));
    }
}
