/*
 * Runs the "my" page as a bundled HTML page in a WebView and links it to native screens. The page
 * reads the login number, avatar, nickname, user type and user code from fields copied out of
 * MyApplication. It calls WebAppInterface methods to open other activities, two of them for a
 * result. Those results, and a broadcast carrying a new avatar, are pushed back to the page by
 * loading javascript: URLs whose arguments pass through jsEscape. Phone calls go through a runtime
 * permission check, and telPhone holds the number until the permission answer arrives.
 */
package com.brivavan.lnbyshop.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brivavan.lnbyshop.BaseFragment;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.housekeepers.HousekeepersAdminActivity;
import com.brivavan.lnbyshop.housekeepers.HousekeepersRegActivity;
import com.brivavan.lnbyshop.myApplication.MyApplication;
import com.brivavan.lnbyshop.zhiYuanZhe.VcentreActivity;
import com.brivavan.lnbyshop.zhiYuanZhe.VolunteerActivity;

public class WFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private WebView webView;
    private String Loginnum,touXiang,nickName,userCode;
    private int userType;
    private String telPhone;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; it is
     * kept apart from the activity request codes 1 and 2.
     */
    public static final int REQUEST_CALL_PERMISSION = 10111;

    @Override
    protected View bindLayout(LayoutInflater inflater) {
        // The receiver is registered on the host activity when the layout is inflated and
        // unregistered from it in onDestroy, so the two calls must stay paired.
        IntentFilter filter = new IntentFilter("ha");
        getActivity().registerReceiver(iconReceiver,filter);
        return inflater.inflate(R.layout.fragment_w, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = bindLayout(inflater);
        bind_var(view);
        return view;
    }
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // The fields are filled here, which the fragment lifecycle runs after onViewCreated has
        // started loading the page; until then the getters return null or 0.
        MyApplication myApplication = (MyApplication)getActivity().getApplication();
        Loginnum = myApplication.getLoginnum();
        touXiang = myApplication.getTouXiang();
        nickName = myApplication.getNickName();
        userType = myApplication.getUserType();
        userCode = myApplication.getUserCode();
    }
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.my);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // JavaScript is enabled and the bridge is added before loadUrl so that the page's script
        // can run and reach the Android object from its first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/my/my.html");
        pullRefresh();
    }
    public void pullRefresh(){
        // A pull reloads the page from scratch and hides the spinner after a fixed 1500 ms,
        // whether or not the page has finished loading.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.loadUrl("file:///android_asset/www/Itcarev5/html/my/my.html");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1500);
            }
        });
    }
    /**
     * Dials the number kept in telPhone, so it relies on callPhone having stored a number first.
     */
    public void call(){
        //用intent启动拨打电话
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+telPhone)));
    }
    //检查拨号权限
    public boolean checkReadPermission(String permission, int requestCode) {
        boolean flags = true;
        int result = ContextCompat.checkSelfPermission(mContext, permission);
        if (result != PackageManager.PERMISSION_GRANTED) {
            flags = false;
            //申请权限
            requestPermissions(new String[]{permission}, requestCode);
        }
        return flags;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CALL_PERMISSION) {
            // An empty permissions array means the request was interrupted; it is tested before
            // grantResults[0] is read.
            if (permissions.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mContext,"请允许拨号权限后再试", Toast.LENGTH_SHORT).show();
            }else {
                Log.e("成功：","已允许权限");
                // On a grant, the call that callPhone deferred is placed now with the stored
                // telPhone.
                call();
            }
        }
    }

    @Override
    protected void bind_var(View v) {
    }

    //把任意文本转成安全的JS字符串内容（\\uXXXX转义，防止注入）
    private static String jsEscape(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                // %04x pads the code to four lowercase hex digits: a space (32) becomes 0020 after
                // the backslash-u prefix.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println(data);
        Log.e("requestCode",String.valueOf(requestCode));
        // Request 1 comes from sendVolunteer and request 2 from sendHousekeepersReg; only
        // RESULT_OK is passed on to the page.
        switch ( requestCode ){
            case 1:
                if (resultCode==Activity.RESULT_OK){
                    //直接使用Intent获取数据
                    if (data != null) {
                        String code = data.getStringExtra("code");
                        // The returned code is escaped before it is placed between the quotes of
                        // the JavaScript call; a missing extra reaches the page as the text null.
                        webView.loadUrl("javascript:resultCode('" + jsEscape(code) + "')");

                    }
                }
                break;
            case 2:
                if (resultCode==Activity.RESULT_OK) {
                    webView.loadUrl("javascript:resultGuanJia()");

                }
                break;
        }
    }
    //获取头像广播
    BroadcastReceiver iconReceiver = new BroadcastReceiver(){

        // Handles broadcasts with the action ha and hands the Icon extra to the page's resultIcon
        // function, escaped the same way as the other values pushed to the page.
        @Override
        public void onReceive(Context context, Intent intent) {
            String icon = intent.getStringExtra("Icon");
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl("javascript:resultIcon('"+jsEscape(icon)+"')");
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same activity that registered the receiver in bindLayout.
        getActivity().unregisterReceiver(iconReceiver);
    }

    private class WebAppInterface {
        /**
         * One Intent is reused by every launcher method, so setClass replaces the target while
         * extras stay on it; isMy, once put by sendMyAddress, remains on later launches from this
         * page.
         */
        Intent intent = new Intent();
        WFragment context;

        public WebAppInterface(WFragment context) {
            this.context = context;
        }

        @JavascriptInterface
        public String getLoginnum() {
            return Loginnum ;
        }
        @JavascriptInterface
        public String getTouXiang() {
            return touXiang ;
        }
        @JavascriptInterface
        public String getNickName() {
            return nickName ;
        }
        @JavascriptInterface
        public String getUserCode() {
            return userCode ;
        }
        @JavascriptInterface
        public int getUserType() {
            return userType ;
        }

        @JavascriptInterface
        public void sendHeadSet(){
            // The page calls these methods on the WebView bridge thread; each one retargets the
            // shared Intent and starts its screen.
            intent.setClass(context.mContext, HeadSetActivity.class);
            startActivity(intent);
        }
        @JavascriptInterface
        public void sendGouWuChe(){
            intent.setClass(context.mContext, ShoppingCardActivity.class);
            startActivity(intent);
        }
        @JavascriptInterface
        public void sendMyOrder(){
            intent.setClass(context.mContext, MyOrdersActivity.class);
            startActivity(intent);
        }
        @JavascriptInterface
        public void sendConsult(){
            intent.setClass(context.mContext, ConsultActivity.class);
            startActivity(intent);
        }
        @JavascriptInterface
        public void sendMyAddress(){
            intent.setClass(context.mContext, MyAddressActivity.class);
            intent.putExtra("isMy","我的");
            startActivity(intent);
        }
        @JavascriptInterface
        public void sendComplain(){
            intent.setClass(context.mContext, WtfkActivity.class);
            startActivity(intent);
        }
        @JavascriptInterface
        public void sendMyShare(){
            intent.setClass(context.mContext, MyShareActivity.class);
            startActivity(intent);
        }
        @JavascriptInterface
        public void sendMySetting(){
            intent.setClass(context.mContext, MySettingActivity.class);
            startActivity(intent);
        }
        @JavascriptInterface
        public void callPhone(String phone){
            // The number is stored before the check so that call() can use it if the permission
            // has to be requested first; when it is already granted, the call starts at once.
            telPhone = phone;

            //判断拨号权限
            if(checkReadPermission(Manifest.permission.CALL_PHONE, REQUEST_CALL_PERMISSION)) {
                Intent callintent = new Intent(Intent.ACTION_CALL);
                callintent.setData(Uri.parse("tel:"+phone));
                startActivity(callintent);  //打电话
            }
        }
        @JavascriptInterface
        public void goMineInfo(){
            intent.setClass(context.mContext, MineInfoActivity.class);
            startActivity(intent);
        }
        @JavascriptInterface
        public void sendVolunteer(){
            intent.setClass(context.mContext, VolunteerActivity.class);
            // Request code 1 routes the result to the page's resultCode function in
            // onActivityResult.
            startActivityForResult(intent, 1);
        }
        @JavascriptInterface
        public void sendVcentre(){
            intent.setClass(context.mContext, VcentreActivity.class);
            startActivity(intent);
        }
        @JavascriptInterface
        public void sendHousekeepersReg(){
            intent.setClass(context.mContext, HousekeepersRegActivity.class);
            // Request code 2 makes onActivityResult call resultGuanJia on the page after
            // RESULT_OK.
            startActivityForResult(intent, 2);
        }
        @JavascriptInterface
        public void sendHousekeepersAdmin(){
            intent.setClass(context.mContext, HousekeepersAdminActivity.class);
            startActivity(intent);
        }

    }
}
