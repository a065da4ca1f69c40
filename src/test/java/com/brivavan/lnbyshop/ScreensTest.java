/*
 * Opens each listed screen under Robolectric against the in-process stub backend with the demo
 * user logged in, and collects every problem instead of stopping at the first. For each screen it
 * builds one intent with a shared set of extras and fully sets the activity up. It then checks by
 * reflection that View fields are bound, and walks the window's view tree so that each WebView's
 * last loaded page resolves to an asset. One assertion at the end reports all collected faults
 * together.
 */
package com.brivavan.lnbyshop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens every given screen: its layout must hold each view the screen looks up (no View field
 * left null), and a page it loads must exist in the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Names are relative to the app package and split on single spaces, so a doubled space would
     * yield an empty name that Class.forName cannot resolve.
     */
    private static final String[] SCREENS = ("BaseTabActivity GovernmentActivity RegisterLogin.GetPwdActivity RegisterLogin.denglu_ac"
            + " classify.ParticularsActivity classify.SongActivity classify.TextActivity classify.TravelActivity"
            + " housekeepers.BandCardAddActivity housekeepers.GuanJiaListActivity housekeepers.HousekeepersAdminActivity"
            + " housekeepers.HousekeepersOrderActivity housekeepers.HousekeepersRegActivity housekeepers.SelectAddress"
            + " housekeepers.WithdrawActivity index.IndexToGoodsActivity index.IndexToGoodsDetailActivity"
            + " index.IndexToTuanGouGoodsDetailActivity index.IndexToWenYuActivity register.RegActivity ui.OrderAppraiseActivity"
            + " ui.OrderDetailActivity ui.OrderDetailsActivity ui.RefundActivity ui.SelectZoneActivity ui.SetPwdActivity"
            + " ui.ShoppingCardActivity wxapi.WXPayEntryActivity xj_SplashActivity zhiXiang.AddDevices zhiXiang.AddWeiLanActivity"
            + " zhiXiang.AlarmSumActivity zhiXiang.BDMapActivity zhiXiang.BangDingActivity zhiXiang.FitnessRecordActivity"
            + " zhiXiang.GuiJi2Activity zhiXiang.GuiJiActivity zhiXiang.HeartReportActivity zhiXiang.HistoryReportActivity"
            + " zhiXiang.JianKangActivity zhiXiang.MeshGatewayActivity zhiXiang.NewAddDevices zhiXiang.NiaoChangGuiChartActivity"
            + " zhiXiang.ShouBiao2GActivity zhiXiang.ShuiBeiJianActivity zhiXiang.SleepAlarmActivity zhiXiang.SleepDetailsActivity"
            + " zhiXiang.UploadReportActivity zhiXiang.WeiLanSet2Activity zhiXiang.WeiLanSetActivity zhiXiang.XiaoLeActivity"
            + " zhiXiang.XiaoleChatActivity zhiXiang.XiaoleDingweiActivity zhiXiang.XiaoleHeartActivity zhiXiang.XiaoleOxygenActivity"
            + " zhiXiang.XiaolePositionActivity zhiXiang.XiaoleShujuActivity zhiXiang.XiaoleTempActivity zhiXiang.XinLvChartActivity"
            + " zhiXiang.ZhenSuoActivity zhiXiang.ZhenTouActivity zhiXiang.sdInput.InputChunActivity"
            + " zhiXiang.sdInput.InputNiaoSuanActivity zhiXiang.sdInput.InputXinLvActivity zhiXiang.sdInput.InputXueTangActivity"
            + " zhiXiang.sdInput.InputXueYaActivity zhiXiang.sdInput.InputXueYangActivity zhiXiang.sdInput.InputXueZhiActivity"
            + " zhiYuanZhe.CreatHuoDongActivity zhiYuanZhe.CreatOrganizationActivity zhiYuanZhe.DaKaActivity"
            + " zhiYuanZhe.FindHuoDongActivity zhiYuanZhe.HuodongInfoActivity zhiYuanZhe.JoinZuZhiActivity zhiYuanZhe.MyGuanZhuActivity"
            + " zhiYuanZhe.MyHuoDongActivity zhiYuanZhe.MyJiaRuActivity zhiYuanZhe.MyZuZhiActivity zhiYuanZhe.OrganizationInfoActivity"
            + " zhiYuanZhe.VcentreActivity zhiYuanZhe.VolunteerActivity").split(" ");

    @Test
    public void everyGivenScreenOpensWithItsViewsAndPage() throws Exception {
        // This must run before the login: it points MyCommon at the stub and clears the static
        // loading box left by an earlier activity.
        TestSupport.server();
        TestSupport.loginDemo();
        List<String> faults = new ArrayList<>();
        for (String name : SCREENS) {
            Class<?> cls = Class.forName("com.brivavan.lnbyshop." + name);
            // Every screen gets the same extras, and a screen that does not read a key simply
            // ignores it.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
                    .putExtra("price", "10").putExtra("lat", "0").putExtra("lon", "0").putExtra("Lat", "0").putExtra("Lon", "0")
                    .putExtra("distance", "500").putExtra("Distance", "0.5").putExtra("name", "三诺血糖仪").putExtra("bind", "0")
                    .putExtra("imei", "865012345678901").putExtra("sbjSleepDurationList", "[]").putExtra("governmentList", "[]")
                    .putExtra("data", "{}").putExtra("Menuname", "歌曲").putExtra("FromTag", "start").putExtra("balance", "1");
            // A name that is not an Activity fails here through asSubclass and aborts the whole
            // test rather than adding a fault.
            Activity a = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
            // Climbs from the screen's class up to, but not including, Activity, so fields from
            // the app's own base classes are checked and framework fields are skipped.
            for (Class<?> c = cls; c != Activity.class && c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    // Fields are typically private, and static View fields are read and checked as
                    // well.
                    f.setAccessible(true);
                    // isAssignableFrom also matches subclasses such as TextView, but a field
                    // declared with a non-View type is never checked.
                    if (View.class.isAssignableFrom(f.getType()) && f.get(a) == null) {
                        faults.add(name + "." + f.getName());
                    }
                }
            }
            // Starting at the decor view covers the whole window, not just the content area.
            checkPages(name, a.getWindow().getDecorView(), faults);
        }
        assertTrue(faults.toString(), faults.isEmpty());
    }

    private static void checkPages(String name, View v, List<String> faults) {
        if (v instanceof WebView) {
            // If the WebView loaded nothing, url is null and the substring below throws, so it is
            // reported as "page null".
            String url = shadowOf((WebView) v).getLastLoadedUrl();
            // The prefix length is cut off without checking that the URL actually starts with it.
            String prefix = "file:///android_asset/";
            try {
                // Only the asset's existence matters: a missing file makes open throw, and the
                // stream is closed at once.
                RuntimeEnvironment.getApplication().getAssets().open(url.substring(prefix.length())).close();
            } catch (Exception e) {
                faults.add(name + " page " + url);
            }
        } else if (v instanceof ViewGroup) {
            // WebView is itself a ViewGroup, but the branch above handles it first, so its
            // children are never searched.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                checkPages(name, ((ViewGroup) v).getChildAt(i), faults);
            }
        }
    }
}
