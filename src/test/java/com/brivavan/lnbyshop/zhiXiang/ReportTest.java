/*
 * Covers the report upload screen and its history list against the stub server. An upload takes
 * two steps: picking an image uploads it at once and adds a thumbnail, then submit posts the
 * report with the hospital name, the date and the stored image paths. Other tests cover a pick
 * that fails, a pick given only as a content stream, a submit with no image, paging of the history
 * ten rows at a time, and a pull-up refresh after a failed first load. newUserWithReports logs in
 * a new user and seeds that user with n reports through the server API before the history tests.
 */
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
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.TestSupport;
import com.brivavan.lnbyshop.common.MyCommon;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.StubServer;

/** Uploading a medical report and its history. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    @Test
    public void upload_showsTheThumbnail_andTheServerHoldsTheReport() throws Exception {
        StubServer server = TestSupport.server();
        // loginDemo returns the login reply; the user code is kept to compare with the stored
        // report.
        String user = TestSupport.loginDemo().getJSONObject("user").getString("userCode");
        // The PNG bytes are written into the app cache so that the pick answer points at a real
        // file.
        File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.png");
        Files.write(img.toPath(), PNG);

        UploadReportActivity up = open(open(zhiXiangTab(), R.id.ib_jkda), R.id.ib_upload);
        pickDate(up);
        String day = ((TextView) up.findViewById(R.id.tv_time)).getText().toString();
        // The label must read as year-month-day. The same string is reused below to check
        // inspectTime.
        assertTrue(day, day.matches("\\d{4}-\\d{2}-\\d{2}"));
        up.findViewById(R.id.ib_add).performClick();
        // Answering the pick starts the image upload. The thumbnail appears only when the upload
        // finishes, hence the wait.
        answerPick(up, img);
        ViewGroup thumbs = up.findViewById(R.id.linearlayout);
        TestSupport.waitFor(() -> thumbs.getChildCount() == 1);
        // Each thumbnail is a group whose first child is the image view; a drawable there shows
        // the file was decoded.
        assertNotNull(((ImageView) ((ViewGroup) thumbs.getChildAt(0)).getChildAt(0)).getDrawable());

        ((EditText) up.findViewById(R.id.et_jiGou)).setText("天水市第一人民医院");
        // Submit posts the report. On success the screen finishes and shows a success toast.
        up.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(up::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The report is looked up by the typed hospital name.
        JSONObject rep = server.find("reports", "hospitalName", "天水市第一人民医院");
        assertEquals(user, rep.getString("userCode"));
        // A picked day D is stored as D followed by T00:00:00.
        assertEquals(day + "T00:00:00", rep.getString("inspectTime"));
        String path = rep.getJSONArray("reportImgList").getJSONObject(0).getString("url");
        // The first image's url is a key into the server's stored files; an equal length shows the
        // whole PNG arrived.
        assertEquals(PNG.length, server.stored.get(path).length);
    }

    @Test
    public void failedUpload_toasts_andItsThreadEnds() throws Exception {
        TestSupport.server();
        TestSupport.loginDemo();
        UploadReportActivity up = Robolectric.buildActivity(UploadReportActivity.class).setup().get();
        up.findViewById(R.id.ib_add).performClick();
        // Points at a file that was never written, so the upload cannot read it.
        answerPick(up, new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png"));
        // Passes only once the failure toast has shown and no live thread has onUploadDone
        // anywhere in its stack trace. This proves the upload thread ended instead of lingering.
        TestSupport.waitFor(() -> "图片上传失败，请重新选择图片".equals(ShadowToast.getTextOfLatestToast())
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("onUploadDone")));
    }

    @Test
    public void pickWithoutPath_isUploadedFromItsStream() throws Exception {
        StubServer server = TestSupport.server();
        TestSupport.loginDemo();
        UploadReportActivity up = Robolectric.buildActivity(UploadReportActivity.class).setup().get();
        // The uri below uses this authority. Its bytes come from the input stream registered on
        // the content resolver, not from a file.
        Robolectric.setupContentProvider(TestSupport.NoPathGallery.class, "nopath.test");
        Uri uri = Uri.parse("content://nopath.test/scoped.png");
        shadowOf(up.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(PNG));
        up.findViewById(R.id.ib_add).performClick();
        // Delivers the pick result by hand, with the uri as its data.
        shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        ViewGroup thumbs = up.findViewById(R.id.linearlayout);
        TestSupport.waitFor(() -> thumbs.getChildCount() == 1);
        // reportImgList holds the server path of each uploaded image; the first one must have the
        // PNG's full length.
        assertEquals(PNG.length, server.stored.get(((JSONArray) getField(up, "reportImgList")).getString(0)).length);
    }

    @Test
    public void noImage_isRefused() throws Exception {
        TestSupport.server();
        TestSupport.loginDemo();
        UploadReportActivity up = Robolectric.buildActivity(UploadReportActivity.class).setup().get();
        // The date and hospital are filled so that the only missing input is an image.
        pickDate(up);
        ((EditText) up.findViewById(R.id.et_jiGou)).setText("医院");
        up.findViewById(R.id.submit).performClick();
        assertEquals("请至少上传一张体检报告", ShadowToast.getTextOfLatestToast());
        // After the refusal, the screen stays open.
        assertFalse(up.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void history_showsTenRows_andPullUpAddsTheRest() throws Exception {
        // Eleven reports means one more than the first page shows.
        newUserWithReports(11);
        HistoryReportActivity h = open(open(open(zhiXiangTab(), R.id.ib_jkda), R.id.ib_upload), R.id.tv_history);
        // The adapter is read by field name. The first load is asynchronous, hence the wait for 10
        // rows.
        BaseAdapter rows = (BaseAdapter) getField(h, "adapter_one");
        TestSupport.waitFor(() -> rows.getCount() == 10);
        // Builds the first row with no parent, just to inspect its fields.
        View row = rows.getView(0, null, null);
        assertTrue(((TextView) row.findViewById(R.id.tv_hospitalName)).getText().toString().startsWith("医院"));
        // Seeded dates are shown as the day followed by a space and midnight.
        assertTrue(((TextView) row.findViewById(R.id.tv_inspectTime)).getText().toString().matches("2024-05-\\d\\d 00:00:00"));
        // Each seeded report has one image, so its image row holds exactly one child.
        assertEquals(1, ((ViewGroup) ((ViewGroup) row.findViewById(R.id.linearlayout1)).getChildAt(0)).getChildCount());

        PullToRefreshBase<?> list = h.findViewById(R.id.pull_refresh_list);
        ((PullToRefreshBase.OnRefreshListener2) getField(list, "mOnRefreshListener2")).onPullUpToRefresh(list);
        TestSupport.waitFor(() -> rows.getCount() == 11);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void history_pullUpAfterAFailedFirstLoad_endsTheRefresh() throws Exception {
        newUserWithReports(1);
        // Points the app at a local address so that the first history load fails and shows a
        // toast.
        MyCommon.setHost("http://127.0.0.1:9/");
        HistoryReportActivity h = Robolectric.buildActivity(HistoryReportActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
        TestSupport.server();
        PullToRefreshBase<?> list = h.findViewById(R.id.pull_refresh_list);
        // Marks the list as refreshing; the test passes only if the pull-up after the earlier
        // failure clears it.
        list.setRefreshing(false);
        ((PullToRefreshBase.OnRefreshListener2) getField(list, "mOnRefreshListener2")).onPullUpToRefresh(list);
        TestSupport.waitFor(() -> !list.isRefreshing());
    }

    private static void newUserWithReports(int n) throws Exception {
        StubServer server = TestSupport.server();
        String user = loginNewUser();
        for (int i = 1; i <= n; i++) {
            // Each report gets its own stored image path. The format pads the day to two digits (i
            // = 7 gives "07"), and hospitals are numbered 1 to n.
            String path = server.store("upload", "r.png", PNG);
            // An error of 0 means the server accepted each seeded report.
            assertEquals(0, TestSupport.post("Report/Add", new JSONObject().put("userCode", user)
                    .put("inspectTime", String.format("2024-05-%02d", i)).put("hospitalName", "医院" + i)
                    .put("reportImgList", new JSONArray().put(path))).getInt("error"));
        }
    }
}
