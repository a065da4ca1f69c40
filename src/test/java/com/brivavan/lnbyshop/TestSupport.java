package com.brivavan.lnbyshop;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brivavan.lnbyshop.common.CustomLoading;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.myApplication.MyApplication;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Shared by the tests: the backend stand-in in-process, a logged-in user, waiting for Volley.
 */
public final class TestSupport {
    public static final String DEMO_PHONE = "13800000000";
    public static final String DEMO_PWD = "123456";
    public static final String DEMO_USER = "a0000000-0000-0000-0000-000000000001";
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

    /** Runs the main looper until done is true (Volley replies arrive there), at most 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
