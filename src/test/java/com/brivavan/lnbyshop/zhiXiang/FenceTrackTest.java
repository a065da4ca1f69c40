/*
 * Robolectric tests for the watch's fence and track screens, run against the StubServer after a
 * demo login before each test. Fence editing goes from the watch hub to AddWeiLanActivity, whose
 * page methods are called by reflection to open WeiLanSet2Activity for request code 1. That
 * screen's map centre, radius and address are submitted, and the new or changed record is then
 * read from the server's fences list. GuiJiActivity takes its date range from TimeSquareActivity,
 * and its drawn polyline is compared point by point with the watch's stored positions for those
 * days. The Baidu-map screens GuiJi2Activity, WeiLanSetActivity and BDMapActivity are checked
 * through the overlays, status and listeners held by their map objects, read by reflection.
 */
package com.brivavan.lnbyshop.zhiXiang;

import static com.brivavan.lnbyshop.TestSupport.DEMO_IMEI;
import static com.brivavan.lnbyshop.TestSupport.call;
import static com.brivavan.lnbyshop.TestSupport.idle;
import static com.brivavan.lnbyshop.TestSupport.next;
import static com.brivavan.lnbyshop.TestSupport.open;
import static com.brivavan.lnbyshop.TestSupport.ownFix;
import static com.brivavan.lnbyshop.TestSupport.started;
import static com.brivavan.lnbyshop.TestSupport.watchHub;
import static com.brivavan.lnbyshop.TestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.TestSupport;
import com.brivavan.lnbyshop.TimeSquareActivity;
import com.brivavan.lnbyshop.common.GPSUtil;
import com.brivavan.lnbyshop.common.MyCommon;
import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Fences and tracks: the fence page, WeiLanSet2, GuiJi with TimeSquare, the Baidu screens. */
@RunWith(RobolectricTestRunner.class)
public class FenceTrackTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The tests read and edit the server's fences, weiLanInfo and devices records directly.
        server = TestSupport.server();
        TestSupport.loginDemo();
    }

    private static Activity fencePage() throws Exception {
        Activity hub = watchHub();
        call(hub, "sendAddWeiLan");
        return next(hub, AddWeiLanActivity.class);
    }

    /** The page's sendWeiLanSet(...) on the fence page: the WeiLanSet2 it opens for result 1. */
    private static WeiLanSet2Activity fenceSet(Activity page, String... args) throws Exception {
        // The strings go to sendWeiLanSet in order: lat, lon, distance, fence code, address, mode
        // and a final "1"; for example, ("0", "0", "500", "", "", "add", "1") opens an empty add
        // form.
        call(page, "sendWeiLanSet", (Object[]) args);
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(page).getNextStartedActivityForResult();
        // The fence page must open the set screen for request code 1.
        assertEquals(1, r.requestCode);
        assertEquals(WeiLanSet2Activity.class.getName(), r.intent.getComponent().getClassName());
        WeiLanSet2Activity a = open(WeiLanSet2Activity.class, r.intent);
        // Idling lets the map and form apply the extras before the test reads them.
        idle();
        return a;
    }

    private static TencentMap map(androidx.fragment.app.FragmentActivity a) {
        // Reads the map of the frag_map fragment; the tests inspect its camera, markers, circles
        // and polylines fields by reflection.
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.frag_map)).getMap();
    }

    /** Drags the map view by (30, 20) px. */
    private static void pan(View mapView) {
        // The events go straight to the map view, all with downTime and eventTime 0, ending at the
        // move's point.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 100, 100}, {MotionEvent.ACTION_MOVE, 130, 120}, {MotionEvent.ACTION_UP, 130, 120}}) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], e[2], 0));
        }
    }

    private static void submit(WeiLanSet2Activity a, String address) {
        ((EditText) a.findViewById(R.id.et_address)).setText(address);
        a.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void fencePage_carriesTheLogin() throws Exception {
        assertEquals(TestSupport.DEMO_USER, call(fencePage(), "getUserCode"));
    }

    @Test
    public void addFence_atThePannedCentre() throws Exception {
        Activity page = fencePage();
        WeiLanSet2Activity a = fenceSet(page, "0", "0", "500", "", "", "add", "1");
        pan(a.getSupportFragmentManager().findFragmentById(R.id.frag_map).getView());
        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(800);
        idle();
        assertEquals("800m", ((TextView) a.findViewById(R.id.startJuLi)).getText().toString());
        // After the pan the camera target must no longer be at latitude 34.611524, so the saved
        // point comes from the moved centre.
        LatLng centre = ((CameraPosition) getField(map(a), "camera")).target;
        assertFalse(Math.abs(centre.latitude - 34.611524) < 1e-6);
        // The new fence is appended, so its index is the old list length.
        int before = server.list("fences").length();
        submit(a, "秦州区测试路1号");
        TestSupport.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JSONArray fences = server.list("fences");
        assertEquals(before + 1, fences.length());
        JSONObject f = fences.getJSONObject(before);
        // The screen converts the GCJ-02 map centre to BD-09 before sending, so the stored lat and
        // lon must equal gcj02_To_Bd09 of the camera target.
        double[] bd = GPSUtil.gcj02_To_Bd09(centre.latitude, centre.longitude);
        assertEquals(bd[0], f.getDouble("lat"), 1e-9);
        assertEquals(bd[1], f.getDouble("lon"), 1e-9);
        assertEquals(800, f.getInt("distance"));
        assertEquals("秦州区测试路1号", f.getString("address"));
        // Once the result reaches the fence page, it reloads its WebView with javascript:reload().
        shadowOf(page).receiveResult(new Intent(page, WeiLanSet2Activity.class), Activity.RESULT_OK, shadowOf(a).getResultIntent());
        ShadowWebView web = shadowOf(web(page));
        assertEquals("javascript:reload()", web.getLastLoadedUrl());
    }

    @Test
    public void editFence_unpannedKeepsThePoint() throws Exception {
        String code = "f0000000-0000-0000-0000-000000000001";
        // f is the server's live record, so the edit shows up in it without a second lookup.
        JSONObject f = server.find("fences", "deviceXiaodouFenceCode", code);
        String lat = f.getString("lat"), lon = f.getString("lon");
        WeiLanSet2Activity a = fenceSet(fencePage(), lat, lon, f.getString("distance"), code, f.getString("address"), "edit", "1");
        TencentMap map = map(a);
        // Editing an existing fence draws one marker and one circle and sets the camera zoom to
        // 13.
        assertEquals(1, ((List<?>) getField(map, "markers")).size());
        assertEquals(1, ((List<?>) getField(map, "circles")).size());
        assertEquals(13f, ((CameraPosition) getField(map, "camera")).zoom, 0);
        // A unique address makes sure the check sees this edit and not a value left by an earlier
        // one.
        String address = "新地址" + System.nanoTime();
        submit(a, address);
        TestSupport.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Without a pan, the saved point stays within 1e-5 of the original.
        assertEquals(Double.parseDouble(lat), f.getDouble("lat"), 1e-5);
        assertEquals(Double.parseDouble(lon), f.getDouble("lon"), 1e-5);
        assertEquals(address, f.getString("address"));
    }

    @Test
    public void fenceErrors_emptyAddressThenUnknownCode() throws Exception {
        WeiLanSet2Activity a = fenceSet(fencePage(), "34.58", "105.73", "300", "no-such-fence", "", "edit", "1");
        // A blank address, here a single space, is refused with a toast.
        submit(a, " ");
        assertEquals("请输入地点", ShadowToast.getTextOfLatestToast());
        // lat is kept to check that a failed submit leaves it unchanged.
        String lat = getField(a, "lat");
        submit(a, "某地");
        // An unknown fence code brings the server's error toast, and the screen stays open.
        TestSupport.waitFor(() -> "围栏不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals(lat, getField(a, "lat"));
    }

    /** Taps the date field, picks the day daysAgo in TimeSquareActivity; returns the shown date. */
    private static String pick(Activity track, int field, int daysAgo) throws Exception {
        track.findViewById(field).performClick();
        Intent i = started(track, TimeSquareActivity.class);
        // The start field sends FromTag start, and the end field sends end.
        assertEquals(field == R.id.tv_startTime ? "start" : "end", i.getStringExtra("FromTag"));
        Activity t = open(TimeSquareActivity.class, i);
        LocalDate day = LocalDate.now().minusDays(daysAgo);
        ((DatePicker) t.findViewById(R.id.datePicker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        t.findViewById(R.id.btn_submit).performClick();
        assertTrue(t.isFinishing());
        idle();
        // The picked day comes back into the tapped field as yyyy-MM-dd.
        assertEquals(day.toString(), ((TextView) track.findViewById(field)).getText().toString());
        return day.toString();
    }

    /** The watch's positions from the data file on the days from..to, oldest first, as "lat,lon". */
    private List<String> positions(String from, String to) throws Exception {
        JSONArray all = server.find("devices", "imei", DEMO_IMEI).getJSONArray("positions");
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            // The first ten characters of time are the date, so a text comparison orders days
            // correctly and from..to is inclusive at both ends.
            String day = all.getJSONObject(i).getString("time").substring(0, 10);
            if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                l.add(all.getJSONObject(i));
            }
        }
        l.sort((x, y) -> x.optString("time").compareTo(y.optString("time")));
        List<String> out = new ArrayList<>();
        for (JSONObject p : l) {
            out.add(p.getDouble("lat") + "," + p.getDouble("lon"));
        }
        return out;
    }

    /**
     * The coordinates are read by reflection so that Tencent and Baidu points both become the same
     * "lat,lon" strings.
     */
    private static List<String> points(List<? extends Object> latLngs) {
        List<String> out = new ArrayList<>();
        for (Object p : latLngs) {
            out.add(getField(p, "latitude") + "," + getField(p, "longitude"));
        }
        return out;
    }

    /** The hub's 轨迹 screen, once its first line is drawn. */
    private static GuiJiActivity track() throws Exception {
        Activity hub = watchHub();
        call(hub, "sendGuiJi");
        GuiJiActivity g = next(hub, GuiJiActivity.class);
        List<?> lines = getField(map(g), "polylines");
        TestSupport.waitFor(() -> lines.size() == 1);
        return g;
    }

    @Test
    public void track_pickedDays() throws Exception {
        GuiJiActivity g = track();
        // The map keeps one polylines list, so this reference also sees the lines drawn after the
        // search.
        List<?> lines = getField(map(g), "polylines");
        // The range runs from two days ago to yesterday, and the data must hold five positions in
        // it.
        String from = pick(g, R.id.tv_startTime, 2), to = pick(g, R.id.tv_endTime, 1);
        List<String> expected = positions(from, to);
        assertEquals(5, expected.size());
        g.findViewById(R.id.tv_search).performClick();
        // The search replaces the line instead of adding one, and its points must equal the stored
        // positions in time order.
        TestSupport.waitFor(() -> lines.size() == 1 && points(getField(lines.get(0), "points")).equals(expected));
        assertEquals(0xff00ff00, (int) getField(lines.get(0), "color"));
        assertEquals(0xffff0000, (int) getField(lines.get(0), "borderColor"));
        LatLng centre = ((CameraPosition) getField(map(g), "camera")).target;
        // The camera must move onto the track, between latitudes 34.57 and 34.6.
        assertTrue(centre.latitude > 34.57 && centre.latitude < 34.6);
        g.findViewById(R.id.ll_back).performClick();
        assertTrue(g.isFinishing());
    }

    @Test
    public void track_dayWithoutPositions() throws Exception {
        GuiJiActivity g = track();
        List<?> lines = getField(map(g), "polylines");
        // Both ends three days ago give a day with no stored positions.
        pick(g, R.id.tv_startTime, 3);
        pick(g, R.id.tv_endTime, 3);
        g.findViewById(R.id.tv_search).performClick();
        TestSupport.waitFor(() -> "本时间段内没有数据".equals(ShadowToast.getTextOfLatestToast()));
        // The empty result also removes the line drawn on opening.
        assertTrue(lines.isEmpty());
    }

    @Test
    public void networkError_closesTheLoadingBox() throws Exception {
        GuiJiActivity g = track();
        WeiLanSet2Activity w = fenceSet(fencePage(), "34.58", "105.73", "300", "", "", "add", "1");
        // The host changes only after both screens have loaded, so only the requests below fail.
        MyCommon.setHost("http://127.0.0.1:1/"); // nothing listens there
        g.findViewById(R.id.tv_search).performClick();
        // A failed request must still dismiss the loading dialog, and the fence screen must stay
        // open.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        submit(w, "某地");
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(w.isFinishing());
    }

    @Test
    public void guiJi2_drawsTodaysTrack() throws Exception {
        Activity a = Robolectric.buildActivity(GuiJi2Activity.class).setup().get();
        List<?> overlays = getField(getField(a, "mBaiduMap"), "overlays");
        // The track polyline is the last overlay, added once today's reply is drawn.
        TestSupport.waitFor(() -> !overlays.isEmpty() && overlays.get(overlays.size() - 1) instanceof PolylineOptions);
        String today = LocalDate.now().toString();
        List<String> expected = positions(today, today);
        assertEquals(expected, points(getField(overlays.get(overlays.size() - 1), "points")));
        int markers = 0, labels = 0;
        for (Object o : overlays) {
            markers += o instanceof MarkerOptions ? 1 : 0;
            labels += o instanceof TextOptions ? 1 : 0;
        }
        // Expected: two markers and one text label per position, with overlay 1 using icon_st.
        assertEquals(2, markers);
        assertEquals(expected.size(), labels);
        assertEquals(R.drawable.icon_st, (int) getField(getField(overlays.get(1), "icon"), "resourceId"));
    }

    /** WeiLanSetActivity for a new 0.5 km fence at the own fix, once its address is shown. */
    private static Activity weiLanSet() throws Exception {
        // With lat and lon extras of 0 the screen centres on this own fix, and the result later
        // carries 34.58 and 105.72.
        ownFix(34.58, 105.72);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WeiLanSetActivity.class)
                .putExtra("lat", "0").putExtra("lon", "0").putExtra("Distance", "0.5");
        Activity a = open(WeiLanSetActivity.class, i);
        TextView address = a.findViewById(R.id.address);
        TestSupport.waitFor(() -> address.getText().length() > 0);
        return a;
    }

    @Test
    public void weiLanSet_addsAtTheOwnFixInKm() throws Exception {
        Activity a = weiLanSet();
        TextView address = a.findViewById(R.id.address);
        a.findViewById(R.id.queDing).performClick();
        TestSupport.waitFor(a::isFinishing);
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(34.58, Double.parseDouble(result.getStringExtra("lat")), 1e-9);
        // The distance stays in km as passed, 0.5, both in the result and in the stored weiLanInfo
        // record.
        assertEquals("0.5", result.getStringExtra("Distance"));
        assertEquals(address.getText().toString(), result.getStringExtra("address"));
        JSONObject f = server.find("weiLanInfo", "phone", TestSupport.DEMO_PHONE);
        assertEquals(0.5, f.getDouble("distance"), 1e-9);
        assertEquals(105.72, f.getDouble("lon"), 1e-9);
        assertEquals(address.getText().toString(), f.getString("address"));
    }

    @Test
    public void weiLanSet_failedGeocodeThenPan_showsConfirmAgain() throws Exception {
        Activity a = weiLanSet();
        TextView address = a.findViewById(R.id.address);
        // the SDK finds no address for this centre
        ((OnGetGeoCoderResultListener) getField(getField(a, "mSearch"), "listener")).onGetReverseGeoCodeResult(null);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.queDing).getVisibility());
        // A pan starts a new lookup, whose address must end with the expected suffix and make
        // confirm visible again.
        pan(a.findViewById(R.id.bmapView));
        TestSupport.waitFor(() -> address.getText().toString().endsWith("附近"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.queDing).getVisibility());
    }

    @Test
    public void bdMap_marksThePoint() throws Exception {
        ownFix(34.6, 105.7);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BDMapActivity.class)
                .putExtra("Lat", "34.5851").putExtra("Lon", "105.7402");
        Activity a = open(BDMapActivity.class, i);
        idle();
        Object map = getField(a, "mBaiduMap");
        // The first overlay is the marker at the passed Lat, using icon_gcoding.
        MarkerOptions m = (MarkerOptions) ((List<?>) getField(map, "overlays")).get(0);
        assertEquals(34.5851, (double) getField(getField(m, "position"), "latitude"), 1e-9);
        assertEquals(R.drawable.icon_gcoding, (int) getField(getField(m, "icon"), "resourceId"));
        // The map centres on the passed point, not on the own fix set above, at zoom 15.
        com.baidu.mapapi.map.MapStatus status = getField(map, "status");
        assertEquals(105.7402, status.target.longitude, 1e-9);
        assertEquals(15f, status.zoom, 0);
    }
}
