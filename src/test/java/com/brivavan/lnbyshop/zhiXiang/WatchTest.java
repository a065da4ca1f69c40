/*
 * Robolectric tests drive the watch screens against the server from TestSupport.server(), logged
 * in as the demo account. Hub and page methods are invoked by name through TestSupport.call, and
 * the screens they start are built and checked in turn. Map and player state is read back from
 * private fields by reflection. The chat tests share chat(), which opens 微聊 for the demo imei and
 * waits for the first note list. They compare the rows shown with the chat array the server stores
 * for that device, and every chat test destroys its controller at the end.
 */
package com.brivavan.lnbyshop.zhiXiang;

import static com.brivavan.lnbyshop.TestSupport.DEMO_IMEI;
import static com.brivavan.lnbyshop.TestSupport.call;
import static com.brivavan.lnbyshop.TestSupport.idle;
import static com.brivavan.lnbyshop.TestSupport.loginNewUser;
import static com.brivavan.lnbyshop.TestSupport.next;
import static com.brivavan.lnbyshop.TestSupport.ownFix;
import static com.brivavan.lnbyshop.TestSupport.started;
import static com.brivavan.lnbyshop.TestSupport.watchHub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MarkerOptions;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.TestSupport;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.common.RecordUtil;
import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The watch: hub, position, voice chat, locate now, the unstarted watch pages. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    /**
     * Runs before each test: it fetches the shared test server, then logs in the demo account
     * whose phone number, user code and watch the assertions below expect.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.loginDemo();
    }

    /**
     * Each hub method must start the screen paired with it in targets. next() takes the screen the
     * hub just started, as that class, and builds it so its own methods can be called.
     */
    @Test
    public void hub_opensEveryWatchScreen() throws Exception {
        Activity hub = watchHub();
        assertEquals(TestSupport.DEMO_PHONE, call(hub, "getLoginnum"));
        assertEquals(TestSupport.DEMO_USER, call(hub, "getUserCode"));
        Object[][] targets = {{"sendAddPhone", AddPhoneActivity.class}, {"sendAddBMDPhone", XLAddBmdActivity.class},
                {"sendBaoJing", XiaoleBaojingActivity.class}, {"sendShuJu", XiaoleShujuActivity.class},
                {"sendHeart", XiaoleHeartActivity.class}, {"sendOxygen", XiaoleOxygenActivity.class},
                {"sendTemp", XiaoleTempActivity.class}};
        for (Object[] t : targets) {
            call(hub, (String) t[0]);
            Class<? extends Activity> cls = (Class<? extends Activity>) t[1];
            Activity page = next(hub, cls);
            // Only the data page is probed further: it must carry the demo user code and open the
            // reference-value page in turn.
            if (cls == XiaoleShujuActivity.class) {
                assertEquals(TestSupport.DEMO_USER, call(page, "getUserCode"));
                call(page, "sendCanKaoZhi");
                next(page, CanKaoZhiActivity.class);
            }
        }
    }

    @Test
    public void position_showsTheWatchOnTheMap() throws Exception {
        // The position screen is reached through the hub. The map's markers and camera are private
        // fields of the map object, read by reflection.
        Activity hub = watchHub();
        call(hub, "sendDingWei");
        XiaolePositionActivity a = next(hub, XiaolePositionActivity.class);
        TencentMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.frag_map)).getMap();
        List<Marker> markers = getField(map, "markers");
        // The position arrives asynchronously, so the test polls until exactly one marker exists
        // before reading the camera.
        TestSupport.waitFor(() -> markers.size() == 1);
        CameraPosition camera = getField(map, "camera");
        // Latitude and longitude are compared with a 1e-9 tolerance, while the zoom must be
        // exactly 15.
        assertEquals(34.5851, camera.target.latitude, 1e-9);
        assertEquals(105.7402, camera.target.longitude, 1e-9);
        assertEquals(15f, camera.zoom, 0);
        assertEquals("经纬度", getField(markers.get(0), "title"));
        // The snippet puts longitude before latitude, so 105.7402 comes first.
        assertEquals("Lon:105.7402,Lat:34.5851", getField(markers.get(0), "snippet"));
        // The back row finishes the position screen.
        a.findViewById(R.id.ll_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void position_userWithoutWatch_toastsServerMessage() throws Exception {
        // Switches to a newly registered user with no watch bound before the screen loads.
        loginNewUser();
        // Built directly rather than through the hub, since only the failing lookup matters here.
        XiaolePositionActivity a = Robolectric.buildActivity(XiaolePositionActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未绑定智能手表或暂无位置", ShadowToast.getTextOfLatestToast());
        // The failed lookup must leave the map without any marker.
        assertTrue(((List<?>) getField(((SupportMapFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.frag_map)).getMap(), "markers")).isEmpty());
    }

    @Test
    public void position_networkError_closesTheLoadingBox() throws Exception {
        // Nothing listens on port 1, so the request fails instead of returning data.
        MyCommon.setHost("http://127.0.0.1:1/"); // nothing listens there
        Robolectric.buildActivity(XiaolePositionActivity.class).setup();
        // The loading dialog must also be dismissed on the failure path.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The hub's 微聊 with the demo watch's imei, once its first list arrived. */
    private ActivityController<XiaoleChatActivity> chat() throws Exception {
        Activity hub = watchHub();
        // Goes through the hub so the intent carries the imei that weiliao sets. started() returns
        // that intent, and the chat screen is built from it separately; callers own the returned
        // controller and must destroy it.
        call(hub, "weiliao", DEMO_IMEI);
        Intent i = started(hub, XiaoleChatActivity.class);
        assertEquals(DEMO_IMEI, i.getStringExtra("imei"));
        ActivityController<XiaoleChatActivity> c = Robolectric.buildActivity(XiaoleChatActivity.class, i).setup();
        // Until the first fetch fills the list, the adapter has no rows.
        TestSupport.waitFor(() -> adapter(c.get()).getCount() > 0);
        return c;
    }

    private static ListAdapter adapter(Activity a) {
        // All chat rows live in the ListView lv_main, and its adapter supplies counts, items and
        // row views.
        return ((ListView) a.findViewById(R.id.lv_main)).getAdapter();
    }

    /** Row i as drawn: its "amr文件" text and which side (Gravity.LEFT / RIGHT) it sits on. */
    private static int side(Activity a, int i) {
        // Passes no convertView, so the adapter inflates a fresh row, laid out as it would be
        // drawn.
        LinearLayout row = (LinearLayout) adapter(a).getView(i, null, (ListView) a.findViewById(R.id.lv_main));
        assertEquals("amr文件", ((TextView) row.findViewById(R.id.tv_msg)).getText().toString());
        // The mask drops vertical bits. For example, a row with LEFT | CENTER_VERTICAL is 3 | 16 =
        // 19, and 19 & 7 = 3, which is Gravity.LEFT; START also reduces to 3.
        return row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private static JSONArray watchNotes() throws Exception {
        // Reads the server's live device record for the demo imei, so a call made after a send
        // already includes the new note's path.
        return TestSupport.server().find("devices", "imei", DEMO_IMEI).getJSONArray("chat");
    }

    @Test
    public void chatList_showsTheWatchNotesOnTheLeft() throws Exception {
        ActivityController<XiaoleChatActivity> c = chat();
        XiaoleChatActivity a = c.get();
        assertEquals("微聊", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        // The list must show one row per note the server stores for the watch.
        assertEquals(watchNotes().length(), adapter(a).getCount());
        // Needs at least three stored notes. Rows 0 to 2 must map to note1 to note3 under
        // watch2phone, and notes from the watch sit on the left.
        for (int i = 0; i < 3; i++) {
            assertTrue(((String) ((java.util.Map<?, ?>) adapter(a).getItem(i)).get("armPath")).endsWith("watch2phone/note" + (i + 1) + ".amr"));
            assertEquals(Gravity.LEFT, side(a, i));
        }
        c.destroy();
    }

    private static void touch(View v, int action) {
        // Synthesises a touch at (0,0) with zero down and event times; only the action is read by
        // the record button.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void sendNote_uploadsAndShowsOnTheRight() throws Exception {
        // Grants storage and microphone access up front so that pressing the button records
        // instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ActivityController<XiaoleChatActivity> c = chat();
        XiaoleChatActivity a = c.get();
        int before = watchNotes().length();
        View btn = a.findViewById(R.id.btn_sound);
        // Pressing shows the recording panel and starts a recording whose file name mRecordUtil
        // holds.
        touch(btn, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_record).getVisibility());
        RecordUtil rec = getField(a, "mRecordUtil");
        byte[] amr = "#!AMR\n<test note>".getBytes("US-ASCII");
        // Writes a small AMR-headed payload into the file the recorder will upload, so the bytes
        // stored on the server can be compared later.
        Files.write(new File(RecordUtil.AUDIO_DIR + "/" + rec.getmName() + ".amr").toPath(), amr);
        // A real second passes, then idle runs the countdown tick that the next assertion reads as
        // 剩余:9秒.
        Thread.sleep(1100);
        idle(200);
        assertEquals("剩余:9秒", ((TextView) a.findViewById(R.id.tv_info)).getText().toString());
        // Releasing hides the panel and sends the note, because this recording lasted long enough,
        // unlike the one in sendNote_tooShort_sendsNothing.
        touch(btn, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, a.findViewById(R.id.ll_record).getVisibility());
        TestSupport.waitFor(() -> adapter(a).getCount() == before + 1);
        // The new note is appended to the server's chat array at index before, under a phone2watch
        // path, holding exactly the bytes written above.
        String path = watchNotes().getString(before);
        assertTrue(path.contains("phone2watch"));
        assertEquals(new String(amr, "US-ASCII"), new String(TestSupport.server().stored.get(path), "US-ASCII"));
        // Notes sent from the phone are drawn on the right.
        assertEquals(Gravity.RIGHT, side(a, before));
        c.destroy();
    }

    @Test
    public void sendNote_tooShort_sendsNothing() throws Exception {
        ActivityController<XiaoleChatActivity> c = chat();
        int before = watchNotes().length();
        View btn = c.get().findViewById(R.id.btn_sound);
        // Releasing right after pressing is rejected with the 录音时间太短 toast.
        touch(btn, MotionEvent.ACTION_DOWN);
        touch(btn, MotionEvent.ACTION_UP);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        // Gives any upload time to reach the server before the test checks that the note count is
        // unchanged.
        Thread.sleep(300);
        assertEquals(before, watchNotes().length());
        c.destroy();
    }

    @Test
    public void playNote_givesItsUrlToThePlayer() throws Exception {
        ActivityController<XiaoleChatActivity> c = chat();
        XiaoleChatActivity a = c.get();
        String url = (String) ((java.util.Map<?, ?>) adapter(a).getItem(0)).get("armPath");
        // ShadowMediaPlayer needs media info registered for a data source before it can play it.
        // This registers the first note's URL with a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        View row = adapter(a).getView(0, null, (ListView) a.findViewById(R.id.lv_main));
        // Clicking a row's message text plays that row's URL. idle() then runs the posted work so
        // that isPlaying reflects the result.
        row.findViewById(R.id.tv_msg).performClick();
        idle();
        MediaPlayer player = getField(getField(a, "mRecordUtil"), "mPlayer");
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        c.destroy();
    }

    @Test
    public void permissionDenied_offersTheSettingsPage() throws Exception {
        ActivityController<XiaoleChatActivity> c = chat();
        XiaoleChatActivity a = c.get();
        // With nothing granted, opening chat asks for three permissions under request code 100.
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(3, asked.length);
        // Denying just one of the three brings up the settings prompt.
        int[] denied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        a.onRequestPermissionsResult(100, asked, denied);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("已禁用权限，请手动授予", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // The negative button only closes the prompt.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        // After a second denial the test clicks through d again. The positive button must open
        // this app's details page in system settings, addressed by a package: URI.
        a.onRequestPermissionsResult(100, asked, denied);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
        c.destroy();
    }

    @Test
    public void locateNow_showsAddressMarkerAndTime() throws Exception {
        // Sets the phone's own location first, so the screen receives it before the watch's
        // position arrives.
        ownFix(34.6, 105.7);
        XiaoleDingweiActivity a = Robolectric.buildActivity(XiaoleDingweiActivity.class).setup().get();
        Object map = getField(a, "mBaiduMap");
        // the phone's own fixes came first: the map waits for the watch's
        assertEquals(12f, ((MapStatus) getField(map, "status")).zoom, 0);
        TextView address = a.findViewById(R.id.address);
        // The address gains the 当前位置： prefix once the watch's position and address have arrived.
        TestSupport.waitFor(() -> address.getText().toString().startsWith("当前位置："));
        // The first overlay is the watch marker, at the same latitude as on the position screen
        // and drawn with the icon_gcoding drawable.
        MarkerOptions marker = (MarkerOptions) ((List<?>) getField(map, "overlays")).get(0);
        assertEquals(34.5851, ((com.baidu.mapapi.model.LatLng) getField(marker, "position")).latitude, 1e-9);
        assertEquals(R.drawable.icon_gcoding, (int) getField(getField(marker, "icon"), "resourceId"));
        // The info window is a Button whose text must begin with today's date in yyyy-MM-dd form.
        Button time = getField(getField(map, "infoWindow"), "view");
        assertTrue(time.getText().toString().startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
        // After about 1.1 s of looper time, the map must be centred on the watch's longitude at
        // zoom 18, up from 12 before.
        idle(1100);
        MapStatus status = getField(map, "status");
        assertEquals(105.7402, status.target.longitude, 1e-9);
        assertEquals(18f, status.zoom, 0);
    }

    @Test
    public void locateNow_pollCancelledByPause_isSentAgain() throws Exception {
        ActivityController<XiaoleDingweiActivity> c = Robolectric.buildActivity(XiaoleDingweiActivity.class).setup();
        TextView address = c.get().findViewById(R.id.address);
        // The waiting text shows that the poll is in flight, so pausing now interrupts it.
        TestSupport.waitFor(() -> "定位中,请稍等".equals(address.getText().toString()));
        // Pausing cancels the pending poll, and resuming must send it again, or the address would
        // never fill.
        c.pause().resume();
        TestSupport.waitFor(() -> address.getText().toString().startsWith("当前位置："));
    }

    @Test
    public void unstartedPages_openTheirScreens() throws Exception {
        // ShouBiao2G opens its phone and fence screens. The two pages in the loop each need the
        // demo phone number and open the reference-value screen.
        Activity sb = Robolectric.buildActivity(ShouBiao2GActivity.class).setup().get();
        assertEquals(TestSupport.DEMO_PHONE, call(sb, "getLoginnum"));
        call(sb, "sendAddPhone");
        started(sb, AddPhoneActivity.class);
        call(sb, "sendAddWeiLan");
        started(sb, AddWeiLanActivity.class);
        for (Class<? extends Activity> cls : new Class[]{ZhenSuoActivity.class, ZhenTouActivity.class}) {
            Activity a = Robolectric.buildActivity(cls).setup().get();
            assertEquals(TestSupport.DEMO_PHONE, call(a, "getLoginnum"));
            call(a, "sendCanKaoZhi");
            assertNotNull(started(a, CanKaoZhiActivity.class));
        }
    }
}
