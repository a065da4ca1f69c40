package com.brivavan.lnbyshop.zhiYuanZhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.brivavan.lnbyshop.BaseTabActivity;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.TestSupport;
import com.brivavan.lnbyshop.myApplication.MyApplication;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The volunteer screens, from the My tab; the test plays each page through its bridge. */
@RunWith(RobolectricTestRunner.class)
public class VolunteerTest {
    private StubServer server;
    private BaseTabActivity tabs;
    private WebView myPage;

    /** Plays the gallery: answers the DATA column with the Uri's path, a file the test wrote. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{uri.getPath()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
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

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.loginDemo();
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        tabs = Robolectric.buildActivity(BaseTabActivity.class).setup().get();
        tabs.findViewById(R.id.fourth_layout).performClick();
        myPage = (WebView) tabs.getSupportFragmentManager().findFragmentById(R.id.fragement_fourth)
                .getView().findViewById(R.id.my);
    }

    private static WebView web(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = web(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    private static WebView web(Activity a) {
        return web(a.getWindow().getDecorView());
    }

    /** Calls the page bridge's method as the page's script would. */
    private static Object call(Object bridge, String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    private static Object call(WebView w, String name, Object... args) throws Exception {
        return call(shadowOf(w).getJavascriptInterface("Android"), name, args);
    }

    private static Activity build(Intent i) throws Exception {
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName())
                .asSubclass(Activity.class), i).setup().get();
    }

    /** Calls the method on a's page and builds the screen it started. */
    private static Activity open(Activity a, String name, Object... args) throws Exception {
        call(web(a), name, args);
        return build(shadowOf(a).getNextStartedActivity());
    }

    private Activity hub() throws Exception {
        call(myPage, "sendVcentre");
        Activity hub = build(shadowOf(tabs).getNextStartedActivity());
        assertTrue(hub instanceof VcentreActivity);
        return hub;
    }

    private File image(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + name);
        Files.write(f.toPath(), f.getName().getBytes());
        return f;
    }

    /** Starts the pick with the page's method and answers it as the gallery does (file null: cancelled). */
    private static void pick(Activity a, String method, File file) throws Exception {
        call(web(a), method);
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, req.intent.getAction());
        shadowOf(a).receiveResult(req.intent, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                file == null ? null : new Intent().setData(Uri.parse("content://gallery.test" + file.getPath())));
    }

    /** Records every URL the page is sent from now on, in order. */
    private static List<String> record(Activity a) {
        List<String> urls = new ArrayList<>();
        web(a).setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                urls.add(url);
            }
        });
        shadowOf(web(a)).performSuccessfulPageLoadClientCallbacks();
        return urls;
    }

    private static List<String> messages(List<String> urls) throws Exception {
        List<String> out = new ArrayList<>();
        for (String url : urls) {
            if (url.startsWith("javascript:resultMessage(")) {
                out.add(new JSONArray("[" + url.substring(25, url.length() - 1) + "]").getString(0));
            }
        }
        return out;
    }

    private static String ofPath(String path) {
        return "(" + JSONObject.quote(path) + ")";
    }

    @Test
    public void register_tellsTheMyPage() throws Exception {
        call(myPage, "sendVolunteer");
        ShadowActivity.IntentForResult req = shadowOf(tabs).getNextStartedActivityForResult();
        Activity volunteer = build(req.intent);
        assertTrue(volunteer instanceof VolunteerActivity);
        call(web(volunteer), "sendVcentre");
        assertTrue(volunteer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(volunteer).getResultCode());
        shadowOf(tabs).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(volunteer).getResultIntent());
        assertEquals("javascript:resultCode('1')", shadowOf(myPage).getLastLoadedUrl());
    }

    @Test
    public void hub_opensEachScreen() throws Exception {
        Activity hub = hub();
        Object[][] screens = {{"daKa", DaKaActivity.class}, {"createHuoDong", CreatHuoDongActivity.class},
                {"createZuZhi", CreatOrganizationActivity.class}, {"joinZuZhi", JoinZuZhiActivity.class},
                {"findHuoDong", FindHuoDongActivity.class}, {"myGuanZhu", MyGuanZhuActivity.class},
                {"myJiaRu", MyJiaRuActivity.class}, {"myZuZhi", MyZuZhiActivity.class},
                {"myHuoDong", MyHuoDongActivity.class}};
        for (Object[] s : screens) {
            Activity screen = open(hub, (String) s[0]);
            assertEquals(s[1], screen.getClass());
            if (((String) s[0]).startsWith("create")) {
                assertEquals("", call(web(screen), "getDatas"));
            }
        }
    }

    @Test
    public void checkIn_scanTextReachesThePage() throws Exception {
        Activity daKa = open(hub(), "daKa");
        call(web(daKa), "takePhoto");
        ShadowActivity.IntentForResult req = shadowOf(daKa).getNextStartedActivityForResult();
        assertEquals(111, req.requestCode);
        Activity capture = build(req.intent);
        assertTrue(capture instanceof CaptureActivity);
        ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("QR1");
        form.getChildAt(1).performClick();
        shadowOf(daKa).receiveResult(req.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("javascript:scanResult(\"QR1\")", shadowOf(web(daKa)).getLastLoadedUrl());
    }

    @Test
    public void findActivity_opensItsInfo() throws Exception {
        Activity find = open(hub(), "findHuoDong");
        call(web(find), "showToast", "报名成功");
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        Activity info = open(find, "sendHuoDong", "5", "2");
        assertEquals("5", call(web(info), "getId"));
        assertEquals("2", call(web(info), "getHuodongStatus"));
        call(web(info), "showToast", "已报名");
        assertEquals("已报名", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinOrganization_opensItsInfo() throws Exception {
        Activity info = open(open(hub(), "joinZuZhi"), "sendZuZhi", "9");
        assertEquals("2", call(web(info), "getSelf"));
        assertEquals("9", call(web(info), "getId"));
    }

    @Test
    public void followedAndJoinedLists_openOrganizationsAndActivities() throws Exception {
        Activity hub = hub();
        for (String list : new String[]{"myGuanZhu", "myJiaRu"}) {
            Activity screen = open(hub, list);
            Activity org = open(screen, "sendZuZhi", "3");
            assertEquals("2", call(web(org), "getSelf"));
            assertEquals("3", call(web(org), "getId"));
            Activity info = open(screen, "sendHuoDong", "4", "1");
            assertEquals("4", call(web(info), "getId"));
            assertEquals("1", call(web(info), "getHuodongStatus"));
        }
        assertTrue(open(open(hub, "myGuanZhu"), "createHuoDong") instanceof CreatHuoDongActivity);
    }

    /** Edits through create with Datas and closes with closeAndResume: the list screen restarts. */
    private static void editRefreshes(Activity list, String create) throws Exception {
        call(web(list), create, "{\"id\":1}");
        ShadowActivity.IntentForResult req = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(1, req.requestCode);
        Activity edit = build(req.intent);
        assertEquals("{\"id\":1}", call(web(edit), "getDatas"));
        call(web(edit), "closeAndResume");
        assertTrue(edit.isFinishing());
        shadowOf(list).receiveResult(req.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(list.isFinishing());
        assertEquals(list.getClass().getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myActivities_editThenRefresh() throws Exception {
        Activity list = open(hub(), "myHuoDong");
        Activity info = open(list, "sendHuoDong", "7");
        assertEquals("7", call(web(info), "getId"));
        assertEquals("", call(web(info), "getHuodongStatus"));
        editRefreshes(list, "sendCreateHuoDong");
    }

    @Test
    public void myOrganizations_editThenRefresh() throws Exception {
        Activity list = open(hub(), "myZuZhi");
        Activity info = open(list, "sendZuZhi", "8");
        assertEquals("8", call(web(info), "getId"));
        assertEquals("1", call(web(info), "getSelf"));
        editRefreshes(list, "sendCreateZuZhi");
    }

    @Test
    public void activityCoverAndLogo_uploadedUnderTheirOwnNames() throws Exception {
        Activity edit = open(hub(), "createHuoDong");
        List<String> urls = record(edit);
        File cover = image("cover.png");
        File logo = image("logo.jpg");
        pick(edit, "openFengmianImg", cover);
        assertEquals("javascript:resultFengMianPath" + ofPath(cover.getPath()), shadowOf(web(edit)).getLastLoadedUrl());
        pick(edit, "openLogoImg", logo);
        assertEquals("javascript:resultLogoPath" + ofPath(logo.getPath()), shadowOf(web(edit)).getLastLoadedUrl());
        int before = server.list("uploads").length();
        call(web(edit), "uploadImg", server.url() + "Upload/Imgs", "t9", "e9");
        TestSupport.waitFor(() -> messages(urls).size() == 2);
        JSONArray uploads = server.list("uploads");
        assertEquals(before + 2, uploads.length());
        for (String m : messages(urls)) {
            JSONObject reply = new JSONObject(m);
            assertEquals(0, reply.getInt("error"));
            assertEquals(2, reply.getInt("count"));
            File f = reply.getInt("ranking") == 1 ? cover : logo;
            String path = reply.getJSONObject("data").getString("path");
            assertTrue(path.endsWith(f.getName()));
            assertEquals(f.getName(), new String(server.stored.get(path)));
        }
        assertEquals(3, new JSONObject(messages(urls).get(0)).getInt("ranking")
                + new JSONObject(messages(urls).get(1)).getInt("ranking"));
        JSONObject last = uploads.getJSONObject(before + 1);
        assertEquals(TestSupport.DEMO_PHONE, last.getString("Loginnum"));
        assertEquals("e9", last.getString("EData"));
    }

    @Test
    public void organizationImage_uploadedAndEchoedRaw() throws Exception {
        Activity edit = open(hub(), "createZuZhi");
        List<String> urls = record(edit);
        File img = image("org.png");
        pick(edit, "openXiangCe", img);
        assertEquals("javascript:resultLocalPath" + ofPath(img.getPath()), shadowOf(web(edit)).getLastLoadedUrl());
        call(web(edit), "uploadImg", server.url() + "Upload/Imgs", "t10", "e10");
        TestSupport.waitFor(() -> messages(urls).size() == 1);
        JSONObject reply = new JSONObject(messages(urls).get(0));
        assertEquals("上传成功", reply.getString("message"));
        String path = reply.getJSONObject("data").getString("path");
        assertTrue(path.endsWith(img.getName()));
        assertEquals("t10", server.find("uploads", "path", path).getString("Timestamp"));
    }

    @Test
    public void uploadForUnknownPhone_isRefused() throws Exception {
        ((MyApplication) tabs.getApplication()).setLoginnum("13911112222");
        Activity edit = open(hub(), "createZuZhi");
        List<String> urls = record(edit);
        pick(edit, "openXiangCe", image("x.png"));
        int before = server.list("uploads").length();
        call(web(edit), "uploadImg", server.url() + "Upload/Imgs", "t", "e");
        TestSupport.waitFor(() -> messages(urls).size() == 1);
        assertEquals(1, new JSONObject(messages(urls).get(0)).getInt("error"));
        assertEquals(before, server.list("uploads").length());
    }

    @Test
    public void cancelledPick_sendsNothing() throws Exception {
        Activity edit = open(hub(), "createZuZhi");
        List<String> urls = record(edit);
        pick(edit, "openXiangCe", null);
        int before = server.list("uploads").length();
        call(web(edit), "uploadImg", server.url() + "Upload/Imgs", "t", "e");
        TestSupport.waitFor(() -> messages(urls).size() == 1);
        assertEquals("javascript:resultMessage(\"文件不存在\")", urls.get(0));
        assertEquals(before, server.list("uploads").length());
    }
}
