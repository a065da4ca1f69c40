package com.brivavan.lnbyshop.zhiXiang;

import static com.brivavan.lnbyshop.TestSupport.PNG;
import static com.brivavan.lnbyshop.TestSupport.answerPick;
import static com.brivavan.lnbyshop.TestSupport.loginNewUser;
import static com.brivavan.lnbyshop.TestSupport.open;
import static com.brivavan.lnbyshop.TestSupport.pickDate;
import static com.brivavan.lnbyshop.TestSupport.zhiXiangTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** Issue 10: uploading a medical report and its history. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    @Test
    public void upload_showsTheThumbnail_andTheServerHoldsTheReport() throws Exception {
        StubServer server = TestSupport.server();
        String user = TestSupport.loginDemo().getJSONObject("user").getString("userCode");
        File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.png");
        Files.write(img.toPath(), PNG);

        UploadReportActivity up = open(open(zhiXiangTab(), R.id.ib_jkda), R.id.ib_upload);
        pickDate(up);
        String day = ((TextView) up.findViewById(R.id.tv_time)).getText().toString();
        assertTrue(day, day.matches("\\d{4}-\\d{2}-\\d{2}"));
        up.findViewById(R.id.ib_add).performClick();
        answerPick(up, img);
        ViewGroup thumbs = up.findViewById(R.id.linearlayout);
        TestSupport.waitFor(() -> thumbs.getChildCount() == 1);
        assertNotNull(((ImageView) ((ViewGroup) thumbs.getChildAt(0)).getChildAt(0)).getDrawable());

        ((EditText) up.findViewById(R.id.et_jiGou)).setText("天水市第一人民医院");
        up.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(up::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        JSONObject rep = server.find("reports", "hospitalName", "天水市第一人民医院");
        assertEquals(user, rep.getString("userCode"));
        assertEquals(day + "T00:00:00", rep.getString("inspectTime"));
        String path = rep.getJSONArray("reportImgList").getJSONObject(0).getString("url");
        assertEquals(PNG.length, server.stored.get(path).length);
    }

    @Test
    public void noImage_isRefused() throws Exception {
        TestSupport.server();
        TestSupport.loginDemo();
        UploadReportActivity up = Robolectric.buildActivity(UploadReportActivity.class).setup().get();
        pickDate(up);
        ((EditText) up.findViewById(R.id.et_jiGou)).setText("医院");
        up.findViewById(R.id.submit).performClick();
        assertEquals("请至少上传一张体检报告", ShadowToast.getTextOfLatestToast());
        assertFalse(up.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void history_showsTenRows_andPullUpAddsTheRest() throws Exception {
        StubServer server = TestSupport.server();
        String user = loginNewUser();
        for (int i = 1; i <= 11; i++) {
            String path = server.store("upload", "r.png", PNG);
            assertEquals(0, TestSupport.post("Report/Add", new JSONObject().put("userCode", user)
                    .put("inspectTime", String.format("2024-05-%02d", i)).put("hospitalName", "医院" + i)
                    .put("reportImgList", new JSONArray().put(path))).getInt("error"));
        }
        HistoryReportActivity h = open(open(open(zhiXiangTab(), R.id.ib_jkda), R.id.ib_upload), R.id.tv_history);
        BaseAdapter rows = (BaseAdapter) getField(h, "adapter_one");
        TestSupport.waitFor(() -> rows.getCount() == 10);
        View row = rows.getView(0, null, null);
        assertTrue(((TextView) row.findViewById(R.id.tv_hospitalName)).getText().toString().startsWith("医院"));
        assertTrue(((TextView) row.findViewById(R.id.tv_inspectTime)).getText().toString().matches("2024-05-\\d\\d 00:00:00"));
        assertEquals(1, ((ViewGroup) ((ViewGroup) row.findViewById(R.id.linearlayout1)).getChildAt(0)).getChildCount());

        PullToRefreshBase<?> list = h.findViewById(R.id.pull_refresh_list);
        ((PullToRefreshBase.OnRefreshListener2) getField(list, "mOnRefreshListener2")).onPullUpToRefresh(list);
        TestSupport.waitFor(() -> rows.getCount() == 11);
    }
}
