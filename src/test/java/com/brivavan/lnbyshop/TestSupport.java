package com.brivavan.lnbyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivavan.lnbyshop.common.CustomLoading;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.index.IndexToGoodsDetailActivity;
import com.brivavan.lnbyshop.index.OrderConfirmActivity;
import com.brivavan.lnbyshop.myApplication.MyApplication;
import com.brivavan.lnbyshop.zhiXiang.XiaoLeActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Shared by the tests: the backend stand-in in-process, a logged-in user, waiting for Volley, and
 * playing the screens (the tabs, a page's "Android" bridge, the screens started, gallery, scanner).
 */
public final class TestSupport {
    public static final String DEMO_PHONE = "13800000000";
    public static final String DEMO_PWD = "123456";
    public static final String DEMO_USER = "a0000000-0000-0000-0000-000000000001";
    /** The demo user's watch. */
    public static final String DEMO_IMEI = "865012345678901";
    /** A 1x1 image. */
    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static StubServer server;

    private TestSupport() {
    }

    /** The server (started once per JVM sandbox); MyCommon points at it. */
    public static StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        MyCommon.setHost(server.url());
        // the loading box is static: drop one left by an earlier test's activity
        ReflectionHelpers.setStaticField(CustomLoading.class, "mLoadingProgress", null);
        return server;
    }

    /** Posts JSON to the server as the app does, with timeStr/timestr and sign added. */
    public static JSONObject post(String path, JSONObject body) throws Exception {
        String t = MyCommon.getTimestr();
        return postRaw(path, body.put("timeStr", t).put("timestr", t).put("sign", MyCommon.getSignTest(t)));
    }

    /** Posts the body as it is. */
    public static JSONObject postRaw(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "{}");
        }
    }

    /** Logs in at the server and caches the user as the login screen does. */
    public static JSONObject login(String phone, String password) throws Exception {
        JSONObject reply = post("User/Login", new JSONObject().put("phone", phone)
                .put("password", password).put("os", "other").put("regId", "test-reg-id"));
        JSONObject data = reply.getJSONObject("data");
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("FrontUser", Context.MODE_PRIVATE).edit()
                .putString("data_str", data.toString()).commit();
        app.getSharedPreferences("KeepUser", Context.MODE_PRIVATE).edit()
                .putString("Loginnum", phone).putString("Loginpwd", password).commit();
        ((MyApplication) app).init();
        return data;
    }

    public static JSONObject loginDemo() throws Exception {
        return login(DEMO_PHONE, DEMO_PWD);
    }

    public static String newPhone() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** A user registered at the server (government g-0001, no devices or records); returns the phone. */
    public static String newUser(String pwd) throws Exception {
        String phone = newPhone();
        post("User/SendRegMessage", new JSONObject().put("phone", phone));
        post("User/Register", new JSONObject().put("name", "测试").put("phone", phone).put("password", pwd)
                .put("verificationCode", server().sms.get(phone + ":register"))
                .put("governmentCode", "g-0001").put("os", "other").put("regId", "r0"));
        return phone;
    }

    /** Logs in as a new user; returns its userCode. */
    public static String loginNewUser() throws Exception {
        return login(newUser(DEMO_PWD), DEMO_PWD).getJSONObject("user").getString("userCode");
    }

    /** Runs the main looper until done is true (Volley replies arrive there), at most 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Grants the location permission and gives the device a last known fix. */
    public static void ownFix(double lat, double lon) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Taps the screen's day field (rl_day) and confirms the date the dialog offers. */
    public static void pickDate(Activity a) {
        a.findViewById(R.id.rl_day).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The main tabs with the tab behind tabLayout shown. */
    public static BaseTabActivity tabs(int tabLayout) {
        BaseTabActivity a = Robolectric.buildActivity(BaseTabActivity.class).setup().get();
        a.findViewById(tabLayout).performClick();
        idle();
        return a;
    }

    /** The main tabs on the 智享 tab, its first GetInfoApp reply arrived. */
    public static BaseTabActivity zhiXiangTab() throws Exception {
        BaseTabActivity tab = tabs(R.id.three_layout);
        reloaded(tab, null);
        return tab;
    }

    /** Waits for a GetInfoApp reply of the 智享 tab other than before; returns it. */
    public static Object reloaded(BaseTabActivity tab, Object before) throws Exception {
        Fragment f = tab.getSupportFragmentManager().findFragmentById(R.id.fragement_three);
        waitFor(() -> getField(f, "jsonObjectData") != null && getField(f, "jsonObjectData") != before);
        return getField(f, "jsonObjectData");
    }

    /** The 智享 grid's cells: title to icon. */
    public static Map<String, View> grid(Activity tab) {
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

    /** Launcher tabs → 智享 → the 智能4G手表 cell (tag 2): the hub it opens. */
    public static Activity watchHub() throws Exception {
        BaseTabActivity tabs = tabs(R.id.three_layout);
        View devices = tabs.findViewById(R.id.ll_myDevice);
        waitFor(() -> find(devices, 2) != null);
        find(devices, 2).performClick();
        return next(tabs, XiaoLeActivity.class);
    }

    private static View find(View v, Object tag) {
        if (tag.equals(v.getTag())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), tag);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Home tab → goods-7's detail → its sendYfOrderConfirm(goods-7, number, codes, planTime). */
    public static OrderConfirmActivity orderConfirm(String number, String codes, String planTime) throws Exception {
        BaseTabActivity tab = tabs(R.id.one_layout);
        call(page(tab, R.id.index), "sendIndexToGoodsDetail", "goods-7");
        IndexToGoodsDetailActivity detail = next(tab, IndexToGoodsDetailActivity.class);
        call(page(detail, R.id.indexToGoodSDetail), "sendYfOrderConfirm", "goods-7", number, codes, planTime);
        return next(detail, OrderConfirmActivity.class);
    }

    /** The first WebView at or below v. */
    public static WebView web(View v) {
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

    public static WebView web(Activity a) {
        return web(a.getWindow().getDecorView());
    }

    /** The "Android" bridge of the WebView webId, on which the test plays the page. */
    public static Object page(Activity a, int webId) {
        return shadowOf((WebView) a.findViewById(webId)).getJavascriptInterface("Android");
    }

    public static String lastUrl(Activity a, int webId) {
        return shadowOf((WebView) a.findViewById(webId)).getLastLoadedUrl();
    }

    /** Calls the bridge's method as the page's script would. */
    public static Object call(Object bridge, String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    public static Object call(WebView w, String name, Object... args) throws Exception {
        return call(shadowOf(w).getJavascriptInterface("Android"), name, args);
    }

    /** Calls the method of the bridge of the screen's (first) WebView. */
    public static Object call(Activity a, String name, Object... args) throws Exception {
        return call(web(a), name, args);
    }

    /** Waits for the screen's next start and returns it. */
    public static Intent started(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The next screen from started, checked to be cls. */
    public static Intent started(Activity from, Class<?> cls) throws Exception {
        Intent i = started(from);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    public static <T extends Activity> T open(Class<T> cls, Intent i) {
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Builds the screen the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T build(Intent i) throws Exception {
        assertNotNull("nothing started", i);
        return open((Class<T>) Class.forName(i.getComponent().getClassName()), i);
    }

    public static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        return open(cls, started(from, cls));
    }

    /** Clicks the view and builds the screen it started (plainly or for a result). */
    public static <T extends Activity> T open(Activity from, View v) throws Exception {
        v.performClick();
        return build(started(from));
    }

    public static <T extends Activity> T open(Activity from, int id) throws Exception {
        return open(from, from.findViewById(id));
    }

    /** Answers the screen's pending request for one permission as the system does. */
    public static void answerPermission(Activity a, String permission, boolean granted) {
        Intent request = shadowOf(a).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    /**
     * Gallery stand-in: answers DATA with the Uri's path, a file the test wrote. It offers no file
     * descriptor (Robolectric's ParcelFileDescriptor needs java.io opened to it), so ImageView reads
     * the stream the test registers for the Uri.
     */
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
        public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) {
            return null;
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

    /** A gallery giving no DATA path, as under scoped storage; the image comes as a stream. */
    public static class NoPathGallery extends Gallery {
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{null});
            return c;
        }
    }

    /** The file as the gallery stand-in hands it out. */
    public static Uri galleryUri(File file) {
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        return Uri.parse("content://gallery.test" + file.getPath());
    }

    /** Answers the screen's pending gallery pick with the file (null: cancelled); returns the request. */
    public static ShadowActivity.IntentForResult answerPick(Activity a, File file) {
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, req.intent.getAction());
        shadowOf(a).receiveResult(req.intent, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                file == null ? null : new Intent().setData(galleryUri(file)));
        return req;
    }

    /** Answers the screen's pending scan (request 111): the text typed into the scanner screen. */
    public static void answerScan(Activity a, String text) throws Exception {
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(111, req.requestCode);
        Activity capture = build(req.intent);
        assertTrue(capture instanceof CaptureActivity);
        ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(text);
        form.getChildAt(1).performClick();
        shadowOf(a).receiveResult(req.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }
}
