package com.brivavan.lnbyshop.zhiXiang;

import static com.brivavan.lnbyshop.zhiXiang.DevicesTest.get;
import static com.brivavan.lnbyshop.zhiXiang.DevicesTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import stubserver.StubServer;

/** Issue 10: uploading a medical report and its history. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    /** The gallery: answers every query with one row whose DATA is the picked file's path. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private static void pickDate(Activity a) {
        a.findViewById(R.id.rl_day).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void upload_showsTheThumbnail_andTheServerHoldsTheReport() throws Exception {
        StubServer server = TestSupport.server();
        String user = TestSupport.loginDemo().getJSONObject("user").getString("userCode");
        File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.png");
        Files.write(img.toPath(), PNG);
        Gallery.path = img.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "a10.gallery");

        UploadReportActivity up = open(open(DevicesTest.tab(), R.id.ib_jkda), R.id.ib_upload);
        pickDate(up);
        String day = ((TextView) up.findViewById(R.id.tv_time)).getText().toString();
        assertTrue(day, day.matches("\\d{4}-\\d{2}-\\d{2}"));
        up.findViewById(R.id.ib_add).performClick();
        Intent pick = shadowOf(up).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://a10.gallery/images/1")));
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
        String user = DevicesTest.newUser();
        for (int i = 1; i <= 11; i++) {
            String path = server.store("upload", "r.png", PNG);
            assertEquals(0, TestSupport.post("Report/Add", new JSONObject().put("userCode", user)
                    .put("inspectTime", String.format("2024-05-%02d", i)).put("hospitalName", "医院" + i)
                    .put("reportImgList", new JSONArray().put(path))).getInt("error"));
        }
        HistoryReportActivity h = open(open(open(DevicesTest.tab(), R.id.ib_jkda), R.id.ib_upload), R.id.tv_history);
        BaseAdapter rows = (BaseAdapter) get(h, "adapter_one");
        TestSupport.waitFor(() -> rows.getCount() == 10);
        View row = rows.getView(0, null, null);
        assertTrue(((TextView) row.findViewById(R.id.tv_hospitalName)).getText().toString().startsWith("医院"));
        assertTrue(((TextView) row.findViewById(R.id.tv_inspectTime)).getText().toString().matches("2024-05-\\d\\d 00:00:00"));
        assertEquals(1, ((ViewGroup) ((ViewGroup) row.findViewById(R.id.linearlayout1)).getChildAt(0)).getChildCount());

        PullToRefreshBase<?> list = h.findViewById(R.id.pull_refresh_list);
        ((PullToRefreshBase.OnRefreshListener2) get(list, "mOnRefreshListener2")).onPullUpToRefresh(list);
        TestSupport.waitFor(() -> rows.getCount() == 11);
    }
}
