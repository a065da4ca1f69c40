package com.brivavan.lnbyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.brivavan.lnbyshop.RegisterLogin.denglu_ac;
import com.brivavan.lnbyshop.myApplication.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The launcher's start: guide on a first run, then login, or the tabs for a saved user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the splash as the launcher does and returns what it opened after its 2 s delay. */
    static Intent splash() {
        Activity splash = Robolectric.buildActivity(xj_SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRun_guideThenLogin() {
        Intent guide = splash();
        assertEquals(xj_GuideActivity.class.getName(), guide.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(xj_GuideActivity.class, guide).setup().get();
        Object bridge = shadowOf(((WebPageActivity) a).webView).getJavascriptInterface("Android");
        ((xj_GuideActivity.WebAppInterface) bridge).sendLogin();
        assertEquals(denglu_ac.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void laterRun_withoutUser_login() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("FirstTag", 0).edit().putBoolean("isFirstIn", true).commit();
        assertEquals(denglu_ac.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void savedUser_mainTabsWithFourFragments() throws Exception {
        TestSupport.server();
        TestSupport.loginDemo();
        RuntimeEnvironment.getApplication().getSharedPreferences("FirstTag", 0).edit().putBoolean("isFirstIn", true).commit();
        Intent tabs = splash();
        assertEquals(BaseTabActivity.class.getName(), tabs.getComponent().getClassName());
        FragmentActivity a = Robolectric.buildActivity(BaseTabActivity.class, tabs).setup().get();
        for (int id : new int[]{R.id.fragement_one, R.id.fragement_two, R.id.fragement_three, R.id.fragement_fourth}) {
            assertNotNull(a.getSupportFragmentManager().findFragmentById(id));
        }
        assertEquals(TestSupport.DEMO_USER, ((MyApplication) a.getApplication()).getUserCode());
        assertTrue(!a.isFinishing());
    }
}
