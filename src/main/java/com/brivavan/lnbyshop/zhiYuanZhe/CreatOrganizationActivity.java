/*
 * Hosts a local HTML page for editing an organization and lets it pick one gallery image and
 * upload it. onCreate loads login values and the Datas extra into fields and exposes
 * WebAppInterface as "Android". openXiangCe starts the picker with FILE_CHOOSER_RESULT_CODE, and
 * onActivityResult stores the path, its extension and its file name, then returns the path to the
 * page. uploadImg stores the page's url, Timestamp and EData and calls submit, which sends
 * everything through UploadUtil. onUploadDone forwards the server message to the page's
 * resultMessage.
 */
package com.brivavan.lnbyshop.zhiYuanZhe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.myApplication.MyApplication;
import com.brivavan.lnbyshop.utils.UploadUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*创建组织*/
public class CreatOrganizationActivity extends Activity implements UploadUtil.OnUploadProcessListener {
     // 传值
    public String Loginnum;       //登录账号
    public String Loginpwd;       //登录密码
    public String LoginType;      //登录角色

    /**
     * Holds the string extra "Datas", which getDatas hands back to the page; it is null if the
     * caller set none.
     */
    private String Datas;

    //TitleHeader
    private ImageButton headerBack;
    private TextView headerTitle;

    //webview
    private WebView webView;
    //选择照片
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    //文件路径，名称，类型，上传返回的地址
    private String path = "";
    private String url = "";
    private String Timestamp = "";
    private String EData = "";
    private String type = "";
    /**
     * path, type and imgName are set together when an image is picked and read by submit; until
     * then they stay empty strings. url, Timestamp and EData come from the page in uploadImg.
     */
    private String imgName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_organization);
        /*头部标题*/
        //找到headerBack
        headerBack = (ImageButton) findViewById(R.id.headerBack);
        //给headerBack添加点击响应事件
        headerBack.setOnClickListener(clickListener);
        //找到headerTitle
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        //给headerTitle赋值
        headerTitle.setText("组织编辑");
        //接收传值
        MyApplication application = (MyApplication) getApplication();
        Loginnum = application.getLoginnum();
        Loginpwd = application.getLoginpwd();
        LoginType = application.getLoginType();

        Intent mIntent = getIntent();
        Datas = mIntent.getStringExtra("Datas");

        //初始化WebView
        webView = (WebView) findViewById(R.id.createOrganization);

        WebSettings webSettings = webView.getSettings();  //初始化WebSettings
        webSettings.setUseWideViewPort(true);        //设置此属性，可以任意比例缩放 true
        webSettings.setLoadWithOverviewMode(true);   //广泛视角 true
        //激活JavaScript
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/my/volunteer/vCentre/createOrganization/createOrganization.html");
    }

    /* 头部按钮监听事件 */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId(); // 获取了事件源的ID
            if (id == R.id.headerBack) {
                finish();
            }
        }
    };

    //访问相册
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code keeps the previously picked image, if there is
        // one.
        if (requestCode == FILE_CHOOSER_RESULT_CODE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = MyCommon.getPickedPath(this, uri, cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));  //获取文件路径
                // For example, "/storage/x/pic.png" gives type "png" and imgName "pic.png". A path
                // with no dot or no slash makes lastIndexOf return -1, so the whole path is used.
                type = path .substring(path.lastIndexOf(".") + 1);  //获取图片类型
                imgName = path .substring(path.lastIndexOf("/") + 1);  //获取图片名称
                //返回到页面
                Log.e("返回路径",path);
                // quote turns the path into one escaped JS string literal.
                webView.loadUrl("javascript:resultLocalPath(" + JSONObject.quote(path) + ")");
            }
            // The cursor is closed whether or not a row was read.
            if (cursor != null) cursor.close();
        }
    }

    //文件上传
    private void submit() {
        // Setting the listener on the shared UploadUtil instance before each upload routes that
        // upload's callbacks to this activity.
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态
        Map<String, String> params = new HashMap<String, String>();
        params.put("mode", "m_UploadV2");
        params.put("Loginnum", Loginnum);
        params.put("EData", EData);
        params.put("Timestamp", Timestamp);
        params.put("LoginType", LoginType);
        params.put("FileExt", type);
        params.put("FileName", imgName);
        // The upload uses the most recently picked image; picking again before uploading replaces
        // it.
        uploadUtil.uploadFile(path, "file", url, params);
    }

    //上传之后返回值
    @Override
    public void onUploadDone(int responseCode, String message) {
        // The message goes to the page unchanged, whatever the responseCode; the page never
        // receives the code itself.
        final String finalMessage = message;
        // Posting runs loadUrl on the WebView's UI thread, regardless of which thread delivers the
        // callback.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:resultMessage(" + JSONObject.quote(finalMessage) + ")");
            }
        });
        Log.e("message", message);
        Log.e("responseCode", String.valueOf(responseCode));
    }

    //上传准备
    @Override
    public void initUpload(int sourceFiles) { }

    //上传进度
    @Override
    public void onUploadProcess(int uploadSize) { }

    private class WebAppInterface {
        Context context;
        Intent intent = new Intent();

        //定义构造函数
        public WebAppInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public String getLoginnum() {
            return Loginnum;
        }

        @JavascriptInterface
        public String getLoginpwd() {
            return Loginpwd;
        }

        @JavascriptInterface
        public String getLoginType() {
            return LoginType;
        }

        @JavascriptInterface
        public String getDatas() {
            return Datas;
        }

        //打开相册
        @JavascriptInterface
        public void openXiangCe() {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(photoPickerIntent, FILE_CHOOSER_RESULT_CODE);
        }

        //文件上传
        @JavascriptInterface
        public void uploadImg(String url, String Timestamp, String EData) {
            // The values are stored in fields before submit because submit reads the fields, not
            // these parameters.
            CreatOrganizationActivity.this.url = url;
            CreatOrganizationActivity.this.Timestamp = Timestamp;
            CreatOrganizationActivity.this.EData = EData;
            submit();
        }

        //返回关闭
        @JavascriptInterface
        public void closeBack() {
            finish();
        }

        //页面刷新后关闭
        @JavascriptInterface
        public void closeAndResume() {
            // RESULT_OK lets a caller waiting for a result tell this close apart from closeBack,
            // which keeps the default cancelled result.
            setResult(RESULT_OK);
            finish();
        }

    }

}
