/*
 * Walks the launch path once and records each screen along the way. show() settles the main
 * looper, prints the texts that collect() gathers from visible views, and saves a PNG of the decor
 * view. Files are numbered with the shot counter in the order the screens appear. Each step builds
 * the next activity from the intent the previous one started, so the path adapts to whether the
 * guide or the login screen runs. The tabs are then clicked through and captured again.
 */
package com.brivavan.lnbyshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brivavan.lnbyshop.RegisterLogin.denglu_ac;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;

import stubserver.StubServer;

/**
 * Starts the app the way Android would, under Robolectric: the backend stand-in on 8090 (unless
 * one runs), the launcher activity, then each screen it opens (guide, login as the demo user, the
 * four tabs). Prints each screen's class and visible texts and writes target/screens/NN_Class.png.
 * Not part of the test run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    /**
     * Incremented before use, so the first file is 01. On a first run, splash, guide, login and
     * tabs give 01 to 04, and the three tab clicks give 05 to 07.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        try {
            // A successful connect means a server already listens on 8090, so no second one is
            // started.
            new Socket("127.0.0.1", 8090).close();
        } catch (Exception e) {
            StubServer.start(8090);
        }
        Activity splash = show(Robolectric.buildActivity(xj_SplashActivity.class).setup().get());
        // Waits 2100 ms, just past the 2000 ms after which the tests find the splash finished and
        // the next activity started.
        TestSupport.idle(2100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Only a first run goes through the guide. With a saved user, next may already be the
        // tabs, and both branches are skipped.
        if (next.getComponent().getClassName().equals(xj_GuideActivity.class.getName())) {
            // The guide's bridge is registered under the name Android, so calling sendLogin
            // directly does what the page would trigger.
            Activity guide = show(Robolectric.buildActivity(xj_GuideActivity.class, next).setup().get());
            ((xj_GuideActivity.WebAppInterface) shadowOf(((WebPageActivity) guide).webView)
                    .getJavascriptInterface("Android")).sendLogin();
            next = shadowOf(guide).getNextStartedActivity();
        }
        if (next.getComponent().getClassName().equals(denglu_ac.class.getName())) {
            // The fields are filled and the agreement box ticked before the screenshot, so the
            // image shows the completed form.
            Activity login = Robolectric.buildActivity(denglu_ac.class, next).setup().get();
            ((EditText) login.findViewById(R.id.et_phone)).setText("13800000000");
            ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
            ((CheckBox) login.findViewById(R.id.cb_gou)).setChecked(true);
            show(login);
            login.findViewById(R.id.btn_dl).performClick();
            // Takes the intent that the login click starts, which is the tabs screen on success.
            next = TestSupport.started(login);
        }
        // Built from that intent, so the tabs receive whatever extras the login or splash put
        // there.
        Activity tabs = show(Robolectric.buildActivity(BaseTabActivity.class, next).setup().get());
        // The first tab is already captured by the show(tabs) above. Only the other three are
        // clicked, each given 500 ms to load.
        for (int id : new int[]{R.id.two_layout, R.id.three_layout, R.id.fourth_layout}) {
            tabs.findViewById(id).performClick();
            TestSupport.idle(500);
            show(tabs);
        }
    }

    private Activity show(Activity a) throws Exception {
        // Settles pending main-looper work first, so the texts and layout are current.
        TestSupport.idle();
        StringBuilder texts = new StringBuilder();
        View root = a.getWindow().getDecorView();
        collect(root, texts);
        System.out.println("== " + a.getClass().getName() + ":" + texts);
        // Sized from the laid-out decor view. With 360x640 dp at xhdpi that is 720x1280 pixels;
        // NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, the fourth shot, of BaseTabActivity, is saved as 04_BaseTabActivity.png.
        String name = String.format("%02d_%s.png", ++shot, a.getClass().getSimpleName());
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return a;
    }

    private static void collect(View v, StringBuilder texts) {
        // isShown is false if the view or any ancestor is hidden, so hidden subtrees add nothing.
        if (!v.isShown()) {
            return;
        }
        // EditText and Button are TextViews, so typed values and button labels are listed too;
        // views with empty text are skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.append(" [").append(((TextView) v).getText()).append(']');
        } else if (v instanceof WebView) {
            texts.append(" [page ").append(shadowOf((WebView) v).getLastLoadedUrl()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
