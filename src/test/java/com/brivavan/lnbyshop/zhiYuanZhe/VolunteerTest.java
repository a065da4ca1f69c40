/*
 * Robolectric tests walk the volunteer screens, starting from the My page's WebView in the tab
 * activity. Each test invokes page methods by name, as the web page would, and builds whichever
 * screen that starts. Screens opened for a result are finished and their result is handed back by
 * hand, so the tests can check what the caller does next. The upload tests pick generated files
 * and call uploadImg against the test server. They read the JSON replies from the
 * javascript:resultMessage URLs the page receives and compare them with the server's upload
 * records and stored bytes.
 */
package com.brivavan.lnbyshop.zhiYuanZhe;

import static com.brivavan.lnbyshop.TestSupport.answerPick;
import static com.brivavan.lnbyshop.TestSupport.answerScan;
import static com.brivavan.lnbyshop.TestSupport.build;
import static com.brivavan.lnbyshop.TestSupport.call;
import static com.brivavan.lnbyshop.TestSupport.started;
import static com.brivavan.lnbyshop.TestSupport.tabs;
import static com.brivavan.lnbyshop.TestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivavan.lnbyshop.BaseTabActivity;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.TestSupport;
import com.brivavan.lnbyshop.myApplication.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The volunteer screens, from the My tab; the test plays each page through its bridge. */
@RunWith(RobolectricTestRunner.class)
public class VolunteerTest {
    /**
     * The shared test server, whose upload list and stored files the upload tests inspect.
     */
    private StubServer server;
    private BaseTabActivity tabs;
    private WebView myPage;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.loginDemo();
        // Opens the tab activity on its fourth tab, whose WebView R.id.my is the My page that
        // every test starts from.
        tabs = tabs(R.id.fourth_layout);
        myPage = tabs.findViewById(R.id.my);
    }

    /** Calls the method on a's page and builds the screen it started. */
    private static Activity open(Activity a, String name, Object... args) throws Exception {
        // started(a) is the intent that a just launched, and build turns it into a running screen,
        // so calls can be chained one screen deeper at a time.
        call(a, name, args);
        return build(started(a));
    }

    private Activity hub() throws Exception {
        call(myPage, "sendVcentre");
        // The hub is launched by the tab activity, so its intent is taken from tabs rather than
        // from the WebView.
        Activity hub = build(shadowOf(tabs).getNextStartedActivity());
        assertTrue(hub instanceof VcentreActivity);
        return hub;
    }

    private File image(String name) throws Exception {
        // A nanoTime prefix keeps names unique across calls, for example 123456789cover.png. The
        // content is the file's own name, which the upload tests compare with the bytes the server
        // stored.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + name);
        Files.write(f.toPath(), f.getName().getBytes());
        return f;
    }

    /** Records every URL the page is sent from now on, in order. */
    private static List<String> record(Activity a) {
        List<String> urls = new ArrayList<>();
        // Replaces the page's WebViewClient, so only onPageStarted calls from this point on are
        // recorded.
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
                // javascript:resultMessage( is 25 characters long. Cutting it and the trailing )
                // leaves the JS argument, which parses as the single element of a JSON array. For
                // example, javascript:resultMessage("文件不存在") yields 文件不存在, while an object
                // argument comes back as its JSON text.
                out.add(new JSONArray("[" + url.substring(25, url.length() - 1) + "]").getString(0));
            }
        }
        return out;
    }

    private static String ofPath(String path) {
        // Quotes and escapes the path as a JS string literal, so /c/cover.png becomes
        // ("/c/cover.png"), matching the page call the screen loads.
        return "(" + JSONObject.quote(path) + ")";
    }

    @Test
    public void register_tellsTheMyPage() throws Exception {
        call(myPage, "sendVolunteer");
        // The My page starts the volunteer form for a result, and the request is kept so that
        // result can be delivered back.
        ShadowActivity.IntentForResult req = shadowOf(tabs).getNextStartedActivityForResult();
        Activity volunteer = build(req.intent);
        assertTrue(volunteer instanceof VolunteerActivity);
        call(volunteer, "sendVcentre");
        assertTrue(volunteer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(volunteer).getResultCode());
        // The volunteer's result code and intent are handed to tabs by hand, and tabs must then
        // tell the My page resultCode('1').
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
            // Create screens opened from the hub carry no Datas, so getDatas returns an empty
            // string.
            if (((String) s[0]).startsWith("create")) {
                assertEquals("", call(screen, "getDatas"));
            }
        }
    }

    @Test
    public void checkIn_scanTextReachesThePage() throws Exception {
        Activity daKa = open(hub(), "daKa");
        // takePhoto starts the scanner, and answerScan returns QR1, which reaches the page
        // JSON-quoted inside scanResult.
        call(daKa, "takePhoto");
        answerScan(daKa, "QR1");
        assertEquals("javascript:scanResult(\"QR1\")", shadowOf(web(daKa)).getLastLoadedUrl());
    }

    @Test
    public void findActivity_opensItsInfo() throws Exception {
        Activity find = open(hub(), "findHuoDong");
        call(find, "showToast", "报名成功");
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        // sendHuoDong passes the activity id and its status, and the info page gives them back
        // through getId and getHuodongStatus.
        Activity info = open(find, "sendHuoDong", "5", "2");
        assertEquals("5", call(info, "getId"));
        assertEquals("2", call(info, "getHuodongStatus"));
        call(info, "showToast", "已报名");
        assertEquals("已报名", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinOrganization_opensItsInfo() throws Exception {
        Activity info = open(open(hub(), "joinZuZhi"), "sendZuZhi", "9");
        // Organizations reached from the join list report getSelf as 2, while the my-organizations
        // list gives 1.
        assertEquals("2", call(info, "getSelf"));
        assertEquals("9", call(info, "getId"));
    }

    @Test
    public void followedAndJoinedLists_openOrganizationsAndActivities() throws Exception {
        Activity hub = hub();
        // The followed and joined lists both open organizations with getSelf 2, and both pass the
        // activity id and status through unchanged.
        for (String list : new String[]{"myGuanZhu", "myJiaRu"}) {
            Activity screen = open(hub, list);
            Activity org = open(screen, "sendZuZhi", "3");
            assertEquals("2", call(org, "getSelf"));
            assertEquals("3", call(org, "getId"));
            Activity info = open(screen, "sendHuoDong", "4", "1");
            assertEquals("4", call(info, "getId"));
            assertEquals("1", call(info, "getHuodongStatus"));
        }
        // A fresh myGuanZhu screen can also start the activity form.
        assertTrue(open(open(hub, "myGuanZhu"), "createHuoDong") instanceof CreatHuoDongActivity);
    }

    /**
     * The hub's list: its item's info page gives back the id and the getter's value; an edit through
     * create with Datas, closed with closeAndResume, restarts the list screen.
     */
    private void editThenRefresh(String listName, String send, String id, String getter, String value, String create) throws Exception {
        Activity list = open(hub(), listName);
        Activity info = open(list, send, id);
        assertEquals(id, call(info, "getId"));
        assertEquals(value, call(info, getter));
        // Editing starts the form for a result with request code 1 and hands it the Datas string
        // unchanged.
        call(list, create, "{\"id\":1}");
        ShadowActivity.IntentForResult req = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(1, req.requestCode);
        Activity edit = build(req.intent);
        assertEquals("{\"id\":1}", call(edit, "getDatas"));
        call(edit, "closeAndResume");
        assertTrue(edit.isFinishing());
        // Handing the form's result to the list must finish the list and start a new one of the
        // same class, which is how the list refreshes.
        shadowOf(list).receiveResult(req.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(list.isFinishing());
        started(list, list.getClass());
    }

    @Test
    public void myActivities_editThenRefresh() throws Exception {
        // The info page is opened with only the id here, and its status is then expected to be
        // empty.
        editThenRefresh("myHuoDong", "sendHuoDong", "7", "getHuodongStatus", "", "sendCreateHuoDong");
    }

    @Test
    public void myOrganizations_editThenRefresh() throws Exception {
        editThenRefresh("myZuZhi", "sendZuZhi", "8", "getSelf", "1", "sendCreateZuZhi");
    }

    @Test
    public void activityCoverAndLogo_uploadedUnderTheirOwnNames() throws Exception {
        Activity edit = open(hub(), "createHuoDong");
        List<String> urls = record(edit);
        File cover = image("cover.png");
        File logo = image("logo.jpg");
        // Each pick is echoed to the page through its own callback: resultFengMianPath for the
        // cover and resultLogoPath for the logo.
        call(edit, "openFengmianImg");
        answerPick(edit, cover);
        assertEquals("javascript:resultFengMianPath" + ofPath(cover.getPath()), shadowOf(web(edit)).getLastLoadedUrl());
        call(edit, "openLogoImg");
        answerPick(edit, logo);
        assertEquals("javascript:resultLogoPath" + ofPath(logo.getPath()), shadowOf(web(edit)).getLastLoadedUrl());
        int before = server.list("uploads").length();
        // Uploads both picked images with timestamp t9 and extra data e9, and each image gets its
        // own resultMessage reply.
        call(edit, "uploadImg", server.url() + "Upload/Imgs", "t9", "e9");
        TestSupport.waitFor(() -> messages(urls).size() == 2);
        JSONArray uploads = server.list("uploads");
        assertEquals(before + 2, uploads.length());
        // Replies may arrive in either order, so each is matched by ranking: 1 is the cover and
        // any other value the logo. Both replies report count 2 and error 0.
        for (String m : messages(urls)) {
            JSONObject reply = new JSONObject(m);
            assertEquals(0, reply.getInt("error"));
            assertEquals(2, reply.getInt("count"));
            File f = reply.getInt("ranking") == 1 ? cover : logo;
            String path = reply.getJSONObject("data").getString("path");
            assertTrue(path.endsWith(f.getName()));
            assertEquals(f.getName(), new String(server.stored.get(path)));
        }
        // The rankings sum to 3, so with one reply ranked 1 the other must be 2.
        assertEquals(3, new JSONObject(messages(urls).get(0)).getInt("ranking")
                + new JSONObject(messages(urls).get(1)).getInt("ranking"));
        // The server records the file extension without its dot.
        assertEquals("png", server.find("uploads", "FileName", cover.getName()).getString("FileExt"));
        assertEquals("jpg", server.find("uploads", "FileName", logo.getName()).getString("FileExt"));
        // The second new upload record must carry the demo phone number and the e9 extra data.
        JSONObject last = uploads.getJSONObject(before + 1);
        assertEquals(TestSupport.DEMO_PHONE, last.getString("Loginnum"));
        assertEquals("e9", last.getString("EData"));
    }

    @Test
    public void organizationImage_uploadedAndEchoedRaw() throws Exception {
        Activity edit = open(hub(), "createZuZhi");
        List<String> urls = record(edit);
        File img = image("org.png");
        call(edit, "openXiangCe");
        answerPick(edit, img);
        // The organization form echoes its pick through resultLocalPath.
        assertEquals("javascript:resultLocalPath" + ofPath(img.getPath()), shadowOf(web(edit)).getLastLoadedUrl());
        call(edit, "uploadImg", server.url() + "Upload/Imgs", "t10", "e10");
        TestSupport.waitFor(() -> messages(urls).size() == 1);
        JSONObject reply = new JSONObject(messages(urls).get(0));
        // The single reply carries the success message and the stored path, and the server's
        // record for that path keeps timestamp t10.
        assertEquals("上传成功", reply.getString("message"));
        String path = reply.getJSONObject("data").getString("path");
        assertTrue(path.endsWith(img.getName()));
        assertEquals("t10", server.find("uploads", "path", path).getString("Timestamp"));
    }

    /** Picks img (null: cancels) on the organization form and uploads it: nothing is stored; returns the page's URLs. */
    private List<String> uploadRefused(File img) throws Exception {
        Activity edit = open(hub(), "createZuZhi");
        List<String> urls = record(edit);
        call(edit, "openXiangCe");
        answerPick(edit, img);
        // Counts uploads just before the upload call, so a refused upload leaves the count
        // unchanged.
        int before = server.list("uploads").length();
        call(edit, "uploadImg", server.url() + "Upload/Imgs", "t", "e");
        TestSupport.waitFor(() -> messages(urls).size() == 1);
        assertEquals(before, server.list("uploads").length());
        return urls;
    }

    @Test
    public void uploadForUnknownPhone_isRefused() throws Exception {
        ((MyApplication) tabs.getApplication()).setLoginnum("13911112222");
        // A login number the server does not know makes it refuse the upload with error 1.
        assertEquals(1, new JSONObject(messages(uploadRefused(image("x.png"))).get(0)).getInt("error"));
    }

    @Test
    public void cancelledPick_sendsNothing() throws Exception {
        // The first recorded URL is the refusal itself: with no file picked, the page is told
        // 文件不存在 and nothing is stored.
        assertEquals("javascript:resultMessage(\"文件不存在\")", uploadRefused(null).get(0));
    }
}
