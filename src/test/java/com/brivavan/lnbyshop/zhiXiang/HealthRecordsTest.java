/*
 * Walks from the health records screen to the charts and their entry screens, and covers two
 * web-view pages. Tests open screens through TestSupport helpers and invoke named methods on
 * activities or web views with call. They then read the next started activity from Robolectric
 * shadows instead of running it. Only the blood pressure test builds and completes the entry
 * screen and feeds its result back to the chart. The rest check which screen each method starts
 * and the extras passed to the map and new-device pages.
 */
package com.brivavan.lnbyshop.zhiXiang;

import static com.brivavan.lnbyshop.TestSupport.build;
import static com.brivavan.lnbyshop.TestSupport.call;
import static com.brivavan.lnbyshop.TestSupport.open;
import static com.brivavan.lnbyshop.TestSupport.pickDate;
import static com.brivavan.lnbyshop.TestSupport.started;
import static com.brivavan.lnbyshop.TestSupport.web;
import static com.brivavan.lnbyshop.TestSupport.zhiXiangTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.TestSupport;
import com.brivavan.lnbyshop.zhiXiang.sdInput.InputChunActivity;
import com.brivavan.lnbyshop.zhiXiang.sdInput.InputNiaoSuanActivity;
import com.brivavan.lnbyshop.zhiXiang.sdInput.InputXinLvActivity;
import com.brivavan.lnbyshop.zhiXiang.sdInput.InputXueTangActivity;
import com.brivavan.lnbyshop.zhiXiang.sdInput.InputXueYaActivity;
import com.brivavan.lnbyshop.zhiXiang.sdInput.InputXueYangActivity;
import com.brivavan.lnbyshop.zhiXiang.sdInput.InputXueZhiActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Health records, the charts' entry screens, and the two screens nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordsTest {

    @Test
    public void bloodPressure_fromTheRecords_isHeld_andTheChartReloads() throws Exception {
        // Only this test keeps the server handle, because it reads the stored reading afterwards.
        StubServer server = TestSupport.server();
        TestSupport.loginDemo();
        FitnessRecordActivity records = open(zhiXiangTab(), R.id.ib_jkda);
        // The name label shows the demo user, so the records screen has the login data.
        assertEquals("姓名：演示用户", ((TextView) records.findViewById(R.id.tv_name)).getText().toString());
        XueYaChartAALActivity chart = open(records, R.id.ll_xueYa);
        call(chart, "sendInputXueYa");
        // The chart starts the entry screen for a result. The same intent is used to build that
        // screen here and is handed back later in receiveResult.
        Intent toInput = shadowOf(chart).getNextStartedActivityForResult().intent;
        // Built from the chart's own intent, so any extras the chart set reach the entry screen.
        InputXueYaActivity input = build(toInput);
        pickDate(input);
        ((EditText) input.findViewById(R.id.et_gaoYa)).setText("121");
        ((EditText) input.findViewById(R.id.et_diYa)).setText("79");
        input.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(input::isFinishing);
        JSONArray held = server.filter("readings", "type", "DataXueya");
        assertEquals("79", held.getJSONObject(held.length() - 1).getString("diYa"));
        // A blank page is loaded first, so the last loaded URL names the chart page only if the
        // chart reloads after the result. Without this step, the assertion could pass on the
        // chart's first load.
        web(chart).loadUrl("about:blank"); // so that loading the chart again shows
        // Returns the entry screen's own result code to the chart, as if the entry screen had
        // closed normally.
        shadowOf(chart).receiveResult(toInput, shadowOf(input).getResultCode(), null);
        assertEquals("file:///android_asset/www/Itcarev5/html/zhiXiang/xueYaChartAAL/xueYaChartAAL.html",
                shadowOf(web(chart)).getLastLoadedUrl());
    }

    @Test
    public void eachChart_fromTheRecords_opensItsEntryScreen() throws Exception {
        TestSupport.loginDemo();
        FitnessRecordActivity records = Robolectric.buildActivity(FitnessRecordActivity.class).setup().get();
        // Each row holds the record row to tap, the chart method that opens entry, and the
        // expected entry screen class.
        Object[][] charts = {
                {R.id.ll_xueTang, "sendInputXueTang", InputXueTangActivity.class},
                {R.id.ll_xueYang, "sendInputXueYang", InputXueYangActivity.class},
                {R.id.ll_niaoSuan, "sendInputNiaoSuan", InputNiaoSuanActivity.class},
                {R.id.ll_danGuChun, "sendInputChun", InputChunActivity.class},
                {R.id.ll_xueZhi, "sendInputXueZhi", InputXueZhiActivity.class},
                {R.id.ll_xinLv, "sendInputXinLv", InputXinLvActivity.class}};
        for (Object[] c : charts) {
            // The same records activity is reused for all six rows.
            Activity chart = open(records, (Integer) c[0]);
            call(chart, (String) c[1]);
            // Compares class names from the intent's component, because the entry screen is never
            // actually started.
            assertEquals(((Class<?>) c[2]).getName(),
                    shadowOf(chart).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
        // The upload button on the records screen must open the report upload screen.
        assertTrue(open(records, R.id.ib_upload) instanceof UploadReportActivity);
    }

    @Test
    public void healthData_opensEveryChartAndTheMap() throws Exception {
        TestSupport.loginDemo();
        JianKangActivity page = Robolectric.buildActivity(JianKangActivity.class).setup().get();
        WebView w = page.findViewById(R.id.jianKangShuJu);
        // Each pair holds a method name on the health data web view and the activity it must
        // start. The names are used exactly as written.
        Object[][] sends = {{"sendXuaYaTu", XueYaChartAALActivity.class}, {"sendXuaTangTu", XueTangChartActivity.class},
                {"sendXuaYangTu", XueYangChartActivity.class}, {"sendTiZhiTu", XueZhiChartActivity.class},
                {"sendTiWenTu", TiWenChartActivity.class}, {"sendDanGuChunChunTu", ChunChartActivity.class},
                {"sendNiaoSuanTu", NiaoSuanChartActivity.class}, {"sendNiaoChangGuiTu", NiaoChangGuiChartActivity.class},
                {"sendXinLvTu", XinLvChartActivity.class}, {"sendCanKaoZhi", CanKaoZhiActivity.class}};
        for (Object[] s : sends) {
            call(w, (String) s[0]);
            started(page, (Class<?>) s[1]);
        }
        // Built directly rather than from the page, to check the header title this chart sets.
        Activity title = build(new Intent(page, NiaoChangGuiChartActivity.class));
        assertEquals("尿常规趋势图", ((TextView) title.findViewById(R.id.headerTitle)).getText().toString());
        // Latitude and longitude are passed as strings, and the map intent must carry the second
        // one under "Lon".
        call(w, "sendMap", "34.58", "105.72");
        Intent map = started(page, BDMapActivity.class);
        assertEquals("105.72", map.getStringExtra("Lon"));
    }

    @Test
    public void newDevicePage_givesItsExtras_andReportsSuccess() throws Exception {
        // Built with the two extras the page reads, since no other screen in these tests starts
        // it.
        Intent i = new Intent().putExtra("titleName", "新设备").putExtra("macOrSn", "SN-42");
        NewAddDevices page = Robolectric.buildActivity(NewAddDevices.class, i).setup().get();
        WebView w = page.findViewById(R.id.newAddDivice);
        assertEquals("新设备", ((TextView) page.findViewById(R.id.headerTitle)).getText().toString());
        // The web view reads the same extras back through the page's methods.
        assertEquals("SN-42", call(w, "getMacOrSn"));
        assertEquals("新设备", call(w, "getTitleName"));
        // addSuccess must finish the page with RESULT_OK, as the next two assertions check.
        call(w, "addSuccess");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
