/*
 * Robolectric tests for BaseTabActivity, run against the StubServer from TestSupport with a newly
 * registered and logged-in user prepared before each test. They drive the activity through its
 * four fragment tabs, the update_TabBar broadcast and the back key. They check that a second login
 * of the same account from another regId leads to a non-cancelable CustomDialog whose button opens
 * denglu_ac and clears the FrontUser data_str preference. They also follow an edited versions
 * record through the update dialog, the settings result and the install intent, and exercise the
 * home fragment's search box. Replies arrive off the main thread, so they are awaited with
 * TestSupport.waitFor or settle.
 */
package com.brivavan.lnbyshop.ui;

import static com.brivavan.lnbyshop.TestSupport.idle;
import static com.brivavan.lnbyshop.TestSupport.newUser;
import static com.brivavan.lnbyshop.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavan.lnbyshop.BaseTabActivity;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.RegisterLogin.denglu_ac;
import com.brivavan.lnbyshop.TestSupport;
import com.brivavan.lnbyshop.common.CustomDialog;
import com.brivavan.lnbyshop.index.IndexToGoodsActivity;
import com.brivavan.lnbyshop.myApplication.MyApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import stubserver.StubServer;

/** BaseTabActivity: tab switching, the single-device check, the update check and the home tab. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * Container ids of the tab fragments, in the order that the index given to assertShown uses,
     * so index 0 is the first tab.
     */
    private static final int[] FRAGMENTS = {R.id.fragement_one, R.id.fragement_two, R.id.fragement_three, R.id.fragement_fourth};
    private StubServer server;
    private String phone;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // The phone is kept so that checkLogin_otherDevice_forcedLogout can log the same account
        // in again from a second device.
        phone = newUser("abc123");
        TestSupport.login(phone, "abc123");
    }

    /**
     * Idles first so pending fragment transactions are applied, then requires that only the
     * fragment at index is visible; for index 2 the expected hidden flags are true, true, false,
     * true.
     */
    private static void assertShown(BaseTabActivity t, int index) {
        idle();
        for (int i = 0; i < 4; i++) {
            assertEquals(i != index, t.getSupportFragmentManager().findFragmentById(FRAGMENTS[i]).isHidden());
        }
    }

    /** Runs the main looper for a second, long enough for loopback replies. */
    private static void settle() throws Exception {
        // Sleeping between idles gives network threads time to post their replies, which idle
        // alone does not wait for.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Returns null when no view in the decor tree shows the text, so callers can test for presence
     * as well as click the result.
     */
    private static View withText(Dialog d, String text) {
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void tabs_switchAndBroadcast() throws Exception {
        // With a fileName extra the activity writes ltshop/<fileName> in its files directory, and
        // the file's content is checked right after the first tab shows.
        BaseTabActivity t = Robolectric.buildActivity(BaseTabActivity.class, new Intent().putExtra("fileName", "start-1")).setup().get();
        assertShown(t, 0);
        assertEquals("1-0", new String(Files.readAllBytes(new File(t.getFilesDir(), "ltshop/start-1").toPath())));
        t.findViewById(R.id.three_layout).performClick();
        assertShown(t, 2);
        // The selected tab's label takes the highlight colour, the others go gray, and its icon is
        // replaced by the blue mipmap.
        assertEquals(Color.parseColor("#FF5C4EFE"), ((TextView) t.findViewById(R.id.three_text)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) t.findViewById(R.id.one_text)).getCurrentTextColor());
        assertEquals(R.mipmap.tab_zhixiang_blue, shadowOf(((ImageView) t.findViewById(R.id.three_image)).getDrawable()).getCreatedFromResId());

        // From any tab, this broadcast brings the activity back to the first one.
        t.sendBroadcast(new Intent("update_TabBar"));
        assertShown(t, 0);

        // Back starts the launcher home intent in a new task instead of finishing, so the tab
        // activity stays alive.
        t.onBackPressed();
        Intent home = shadowOf(t).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(t.isFinishing());
    }

    @Test
    public void checkLogin_otherDevice_forcedLogout() throws Exception {
        // A login with a different os and regId makes this test's session the stale one, which the
        // activity's login check must detect.
        TestSupport.post("User/Login", new JSONObject().put("phone", phone).put("password", "abc123")
                .put("os", "other").put("regId", "another-device"));
        BaseTabActivity t = Robolectric.buildActivity(BaseTabActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomDialog && d.isShowing()));
        Dialog d = ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof CustomDialog).findFirst().get();
        assertTrue(withText(d, "提示") != null && withText(d, "账户已在其它设备登录，您被迫下线") != null);
        // Back cannot dismiss the dialog, so the test leaves it through the confirm button.
        assertFalse(shadowOf(d).isCancelable());
        withText(d, "确认").performClick();
        assertTrue(t.isFinishing());
        started(t, denglu_ac.class);
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("FrontUser", Context.MODE_PRIVATE).getString("data_str", ""));
    }

    @Test
    public void update_newerVersion_showsDialog() throws Exception {
        ActivityController<BaseTabActivity> c = Robolectric.buildActivity(BaseTabActivity.class).setup();
        // While the versions record is unchanged, nothing may be shown once replies have settled.
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        JSONObject v = server.find("versions", "name", "佰颐");
        String version = v.getString("version"), url = v.getString("url");
        // The record is edited in place on the shared server, and the finally block restores it so
        // that later tests see no update.
        try {
            v.put("version", "1.0.6").put("url", "files/apk/lnbyshop-1.0.6.apk");
            // Pausing and resuming runs the version check again, this time against the edited
            // record.
            c.pause().resume();
            TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(d.isShowing());
            assertEquals("版本更新", shadowOf(d).getTitle().toString());

            // Accepting first starts the unknown-sources settings screen for a result, and
            // tag_for_downloading must still be empty at that point.
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            BaseTabActivity t = c.get();
            TestSupport.waitFor(() -> shadowOf(t).peekNextStartedActivityForResult() != null);
            Intent settings = shadowOf(t).getNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
            assertEquals("", BaseTabActivity.tag_for_downloading);
            // Clearing the queue makes getNextStartedActivity below return the install intent
            // rather than the settings one.
            shadowOf(t).clearNextStartedActivities();
            // RESULT_OK for the settings intent lets the activity start the installer through its
            // file provider, and the downloaded update.apk must not be empty.
            shadowOf(t).receiveResult(settings, Activity.RESULT_OK, null);
            Intent install = shadowOf(t).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("com.brivavan.lnbyshop.fileprovider", install.getData().getAuthority());
            assertTrue(new File(t.getExternalFilesDir(null), "update.apk").length() > 0);
        } finally {
            v.put("version", version).put("url", url);
        }
    }

    @Test
    public void home_search() throws Exception {
        BaseTabActivity t = Robolectric.buildActivity(BaseTabActivity.class).setup().get();
        View home = t.getSupportFragmentManager().findFragmentById(R.id.fragement_one).getView();
        // An empty query only shows a toast and starts nothing.
        home.findViewById(R.id.ib_searchSubmit).performClick();
        assertEquals("请输入商品名称", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(t).getNextStartedActivity());
        ((EditText) home.findViewById(R.id.et_search)).setText("苹果");
        home.findViewById(R.id.ib_searchSubmit).performClick();
        // A typed query opens IndexToGoodsActivity in search mode, with an empty class code and
        // the typed name.
        Intent goods = shadowOf(t).getNextStartedActivity();
        assertEquals(IndexToGoodsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("搜索", goods.getStringExtra("isSearch"));
        assertEquals("", goods.getStringExtra("goodsClassCode"));
        assertEquals("苹果", goods.getStringExtra("name"));

        ((MyApplication) RuntimeEnvironment.getApplication()).setUserCode(null);
        t = Robolectric.buildActivity(BaseTabActivity.class).setup().get();
        started(t, denglu_ac.class);
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("FrontUser", Context.MODE_PRIVATE).getString("data_str", ""));
    }
}
