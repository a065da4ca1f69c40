/*
 * Tests the shop flows under Robolectric against a fresh stub server, logged in as the demo user.
 * Flows cover goods browsing, order confirmation, cart and WeChat pay, my orders, appraisal and
 * refund. Most tests call a page's bridge method and check the values that the started screen's
 * bridge reports back. The refund tests go further: they fill in the native form, submit it, wait
 * for the screen to finish or for a toast, and read the stored refund and uploaded image bytes
 * from the server. A shared refund helper opens the refund form from My orders. It can also attach
 * a gallery image, so the success and error tests all start from the same state.
 */
package com.brivavan.lnbyshop.ui;

import static com.brivavan.lnbyshop.TestSupport.PNG;
import static com.brivavan.lnbyshop.TestSupport.answerPick;
import static com.brivavan.lnbyshop.TestSupport.call;
import static com.brivavan.lnbyshop.TestSupport.galleryUri;
import static com.brivavan.lnbyshop.TestSupport.lastUrl;
import static com.brivavan.lnbyshop.TestSupport.next;
import static com.brivavan.lnbyshop.TestSupport.open;
import static com.brivavan.lnbyshop.TestSupport.orderConfirm;
import static com.brivavan.lnbyshop.TestSupport.page;
import static com.brivavan.lnbyshop.TestSupport.started;
import static com.brivavan.lnbyshop.TestSupport.tabs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavan.lnbyshop.BaseTabActivity;
import com.brivavan.lnbyshop.KeFuActivity;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.TestSupport;
import com.brivavan.lnbyshop.classify.ParticularsActivity;
import com.brivavan.lnbyshop.classify.SongActivity;
import com.brivavan.lnbyshop.classify.TextActivity;
import com.brivavan.lnbyshop.classify.TravelActivity;
import com.brivavan.lnbyshop.index.IndexToGoodsActivity;
import com.brivavan.lnbyshop.index.IndexToGoodsDetailActivity;
import com.brivavan.lnbyshop.index.IndexToTuanGouGoodsDetailActivity;
import com.brivavan.lnbyshop.index.IndexToWenYuActivity;
import com.brivavan.lnbyshop.index.OrderConfirmGroupActivity;
import com.brivavan.lnbyshop.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** The shop: goods, cart, WeChat pay, orders and refund, started from the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Fresh per test; refund tests query its refunds and uploads lists and its stored bytes.
     */
    private StubServer server;

    /**
     * Every test starts logged in as the demo user with a fresh server.
     */
    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.loginDemo();
    }

    @Test
    public void goods_browse() throws Exception {
        BaseTabActivity tab = tabs(R.id.one_layout);
        // The three arguments come back from the goods list's bridge as isSearch, goods class code
        // and name.
        call(page(tab, R.id.index), "sendIndexToGoods", "搜索", "c-01", "苹果");
        IndexToGoodsActivity list = next(tab, IndexToGoodsActivity.class);
        Object p = page(list, R.id.indexToGoods);
        assertEquals("搜索", call(p, "getIsSearch"));
        assertEquals("c-01", call(p, "getGoodsClassCode"));
        assertEquals("苹果", call(p, "getName"));
        assertEquals(TestSupport.DEMO_USER, call(p, "getUserCode"));
        // The government code is not among the call's arguments; the list page supplies it
        // separately.
        assertEquals("g-0001", call(p, "getGovernmentCode"));
        call(p, "sendIndexToGoodsDetail", "goods-7");
        IndexToGoodsDetailActivity detail = next(list, IndexToGoodsDetailActivity.class);
        assertEquals("goods-7", call(page(detail, R.id.indexToGoodSDetail), "getGoodsCode"));
        // The customer-service button on goods detail opens KeFuActivity, checked by its header
        // title.
        detail.findViewById(R.id.sendkefu).performClick();
        KeFuActivity kefu = next(detail, KeFuActivity.class);
        assertEquals("客服", ((TextView) kefu.findViewById(R.id.headerTitle)).getText().toString());
    }

    @Test
    public void order_confirm() throws Exception {
        // The confirmation helper's page reports goods-7 together with the number, code list and
        // plan time passed here.
        Object p = page(orderConfirm("2", "s-1,s-2", "2020-06-01 09:00"), R.id.webView);
        assertEquals("goods-7", call(p, "getGoodsCode"));
        assertEquals("2", call(p, "getNumber"));
        assertEquals("s-1,s-2", call(p, "getCodeArr"));
        assertEquals("2020-06-01 09:00", call(p, "getPlanTime"));

        Intent i = new Intent(RuntimeEnvironment.getApplication(), IndexToTuanGouGoodsDetailActivity.class);
        // The group-buy detail screen is built directly from an intent with its goodsCode extra,
        // not through a bridge call.
        IndexToTuanGouGoodsDetailActivity group = open(IndexToTuanGouGoodsDetailActivity.class, i.putExtra("goodsCode", "tg-1"));
        Object gp = page(group, R.id.indexToTuanGouGoodSDetail);
        assertEquals("tg-1", call(gp, "getGoodsCode"));
        // The group-buy page can read the demo password through its bridge.
        assertEquals(TestSupport.DEMO_PWD, call(gp, "getLoginpwd"));
        // Starts the group order confirmation, which reports back the goods code and package name
        // passed here.
        call(gp, "sendYfOrderConfirm", "tg-1", "家庭套餐");
        Object cp = page(next(group, OrderConfirmGroupActivity.class), R.id.webView);
        assertEquals("tg-1", call(cp, "getGoodsCode"));
        assertEquals("家庭套餐", call(cp, "getGoodsTypeName"));
        call(gp, "sendGouWuChe");
        started(group, ShoppingCardActivity.class);
    }

    @Test
    public void songsAndTravel() throws Exception {
        BaseTabActivity tab = tabs(R.id.two_layout);
        // the Classify page's WebView is its fragment's root view, which takes the <fragment> tag's id
        Object classify = page(tab, R.id.fragement_two);
        // The first argument becomes the travel screen's header title; ParticularsActivity later
        // takes its title from the second argument of sendParticulars.
        call(classify, "sendTravel", "旅游", "周边游");
        TravelActivity travel = next(tab, TravelActivity.class);
        assertEquals("旅游", ((TextView) travel.findViewById(R.id.headerTitle)).getText().toString());
        call(page(travel, R.id.travel), "sendParticulars", "cid-3", "景点");
        ParticularsActivity part = next(travel, ParticularsActivity.class);
        assertEquals("景点", ((TextView) part.findViewById(R.id.headerTitle)).getText().toString());
        assertEquals("cid-3", call(page(part, R.id.particulars), "getCid"));
        call(page(part, R.id.particulars), "sendText", "t-9");
        assertEquals("t-9", call(page(next(part, TextActivity.class), R.id.textActivity), "getId"));
        // For songs, the first argument is the header title and the second is reported as
        // getSubMenu.
        call(classify, "sendSong", "戏曲", "京剧");
        SongActivity song = next(tab, SongActivity.class);
        assertEquals("戏曲", ((TextView) song.findViewById(R.id.headerTitle)).getText().toString());
        assertEquals("京剧", call(page(song, R.id.song), "getSubMenu"));

        // The wen-yu screen needs no extras; its own bridge opens the same song and travel
        // screens.
        IndexToWenYuActivity wenYu = Robolectric.buildActivity(IndexToWenYuActivity.class).setup().get();
        call(page(wenYu, R.id.indexToWenYu), "sendSong", "歌曲", "老歌");
        assertEquals("老歌", call(page(next(wenYu, SongActivity.class), R.id.song), "getSubMenu"));
        call(page(wenYu, R.id.indexToWenYu), "sendTravel", "旅游", "国内");
        assertEquals("国内", call(page(next(wenYu, TravelActivity.class), R.id.travel), "getSubMenu"));
    }

    @Test
    public void cart_pay() throws Exception {
        BaseTabActivity tab = tabs(R.id.fourth_layout);
        call(page(tab, R.id.my), "sendGouWuChe");
        ShoppingCardActivity cart = next(tab, ShoppingCardActivity.class);
        // Starts card pay for a result with request code 1.
        call(page(cart, R.id.shoppingCard), "sendCardPay");
        ShadowActivity.IntentForResult pay = shadowOf(cart).getNextStartedActivityForResult();
        assertEquals(1, pay.requestCode);
        CardPayActivity cardPay = open(CardPayActivity.class, pay.intent);
        // Passes seven payment fields to the pay bridge. The test checks that the page gets a
        // payResult call, while the screen neither finishes nor sets a result. The payment outcome
        // itself is covered by wechat_payResult.
        call(page(cardPay, R.id.webView), "sendWxPay", "YOUR_WECHAT_APP_ID", "p-1", "wx-prepay-1", "Sign=WXPay", "n-1", "1590000000", "s");
        assertTrue(lastUrl(cardPay, R.id.webView).startsWith("javascript:payResult("));
        assertFalse(cardPay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cardPay).getResultCode());
        assertFalse(cart.isFinishing());
    }

    private WXPayEntryActivity wxAnswer(int errCode) {
        // The entry activity is built without an intent, and each response is passed straight to
        // onResp.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        // Every outcome, failed, cancelled or paid, finishes the entry screen.
        assertTrue(entry.isFinishing());
        return entry;
    }

    @Test
    public void wechat_payResult() throws Exception {
        WXPayEntryActivity failed = wxAnswer(BaseResp.ErrCode.ERR_COMM);
        assertEquals("支付操作失败", ShadowToast.getTextOfLatestToast());
        // A failed payment shows the failure toast and starts nothing.
        assertNull(shadowOf(failed).getNextStartedActivity());
        wxAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
        WXPayEntryActivity paid = wxAnswer(BaseResp.ErrCode.ERR_OK);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Only a successful payment goes on to My orders.
        started(paid, MyOrdersActivity.class);
    }

    /**
     * Returns a new My orders screen, opened from the My tab through sendMyOrder.
     */
    private MyOrdersActivity openMyOrders() throws Exception {
        BaseTabActivity tab = tabs(R.id.fourth_layout);
        call(page(tab, R.id.my), "sendMyOrder");
        return next(tab, MyOrdersActivity.class);
    }

    @Test
    public void myOrders() throws Exception {
        MyOrdersActivity orders = openMyOrders();
        Object p = page(orders, R.id.webView);
        call(p, "sendOrderDetail", "os-0001");
        assertEquals("os-0001", call(page(next(orders, OrderDetailActivity.class), R.id.orderDetail), "getCode"));
        call(p, "sendOrderAppraise", "ob-0001");
        ShadowActivity.IntentForResult req = shadowOf(orders).getNextStartedActivityForResult();
        OrderAppraiseActivity appraise = open(OrderAppraiseActivity.class, req.intent);
        Object ap = page(appraise, R.id.orderAppraise);
        assertEquals("ob-0001", call(ap, "getOrderBusinessCode"));
        // success sets RESULT_OK and finishes the appraisal screen.
        call(ap, "success");
        assertEquals(Activity.RESULT_OK, shadowOf(appraise).getResultCode());
        assertTrue(appraise.isFinishing());
        shadowOf(orders).receiveResult(req.intent, Activity.RESULT_OK, null);
        // Feeding the OK result back to My orders reloads its WebView once, so the order list
        // shows the new appraisal.
        assertEquals(1, shadowOf((WebView) orders.findViewById(R.id.webView)).getReloadInvocations());

        // The order details screen reads its id from the "Orderid" extra.
        Intent legacy = new Intent(orders, OrderDetailsActivity.class).putExtra("Orderid", "o-17");
        assertEquals("o-17", call(page(open(OrderDetailsActivity.class, legacy), R.id.orderDetails), "getOrderid"));
    }

    /** RefundActivity from My orders; with an image, the user picks it from the gallery. */
    private RefundActivity refund(String orderSellerCode, String price, boolean pickImage) throws Exception {
        // Each call opens a new My orders screen and starts a refund from it, so one test can make
        // several attempts in turn.
        MyOrdersActivity orders = openMyOrders();
        call(page(orders, R.id.webView), "sendRefund", orderSellerCode, price);
        ShadowActivity.IntentForResult req = shadowOf(orders).getNextStartedActivityForResult();
        RefundActivity refund = open(RefundActivity.class, req.intent);
        // The form is prefilled with the order price passed to sendRefund.
        assertEquals(price, ((EditText) refund.findViewById(R.id.et_money)).getText().toString());
        if (pickImage) {
            File image = new File(refund.getCacheDir(), "broken.png");
            // Writes the PNG bytes to a cache file and registers the same bytes for its gallery
            // URI, so the upload can be compared with PNG byte for byte.
            Files.write(image.toPath(), PNG);
            shadowOf(refund.getContentResolver()).registerInputStreamSupplier(galleryUri(image), () -> new ByteArrayInputStream(PNG));
            refund.findViewById(R.id.img_upload).performClick();
            // Tapping the image starts the gallery pick with request code 10000. answerPick
            // returns that request after delivering the chosen file.
            assertEquals(10000, answerPick(refund, image).requestCode);
            // A drawable on the upload button shows that the picked image was loaded.
            assertNotNull(((ImageView) refund.findViewById(R.id.img_upload)).getDrawable());
        }
        return refund;
    }

    @Test
    public void refund() throws Exception {
        RefundActivity refund = refund("os-0001", "99.5", true);
        ((EditText) refund.findViewById(R.id.et_money)).setText("50");
        refund.findViewById(R.id.radio_damage).performClick();
        ((EditText) refund.findViewById(R.id.et_remarks)).setText("外包装破损");
        refund.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(refund::isFinishing);
        assertEquals("已提交申请，请等待审核", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(refund).getResultCode());
        JSONObject r = server.find("refunds", "orderSellerCode", "os-0001");
        // The damage option is stored on the server as type "bad_goods".
        assertEquals("bad_goods", r.getString("type"));
        assertEquals("50", r.getString("returnMoney"));
        assertEquals("外包装破损", r.getString("remarks"));
        // The image URL saved with the refund points to the stored upload, whose bytes must equal
        // the picked PNG.
        assertArrayEquals(PNG, server.stored.get(r.getString("imgUrl")));
    }

    @Test
    public void refund_imageWithoutFilePath_isUploaded() throws Exception {
        RefundActivity refund = refund("os-0002", "20", false);
        // This content URI belongs to the NoPathGallery provider registered below under authority
        // nopath.test.
        Uri image = Uri.parse("content://nopath.test/images/7");
        Robolectric.setupContentProvider(TestSupport.NoPathGallery.class, "nopath.test");
        shadowOf(refund.getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(PNG));
        refund.findViewById(R.id.img_upload).performClick();
        // Answers the pick request directly with the content URI, bypassing answerPick.
        shadowOf(refund).receiveResult(shadowOf(refund).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(image));
        refund.findViewById(R.id.radio_damage).performClick();
        refund.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(refund::isFinishing);
        // The refund still carries an uploaded image holding the bytes registered for that URI.
        assertArrayEquals(PNG, server.stored.get(server.find("refunds", "orderSellerCode", "os-0002").getString("imgUrl")));
    }

    @Test
    public void errors() throws Exception {
        // Counts uploads first; the over-amount case must not upload anything.
        int uploads = server.list("uploads").length();
        RefundActivity refund = refund("os-0002", "20", false);
        ((EditText) refund.findViewById(R.id.et_money)).setText("20.01");
        refund.findViewById(R.id.radio_damage).performClick();
        refund.findViewById(R.id.submit).performClick();
        assertEquals("退款金额不能大于订单总金额", ShadowToast.getTextOfLatestToast());
        assertEquals(uploads, server.list("uploads").length());

        refund = refund("os-0002", "20", false);
        // With no refund type chosen, the form refuses to submit.
        refund.findViewById(R.id.submit).performClick();
        assertEquals("请选择退款类型", ShadowToast.getTextOfLatestToast());

        // os-9999 has no order on the server. Passing the local checks leads to the server's
        // order-not-found toast, and the form stays open.
        refund = refund("os-9999", "10", true);
        refund.findViewById(R.id.radio_not).performClick();
        refund.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refund.isFinishing());
    }
}
