/*
 * Hosts a local HTML page for editing a volunteer activity and connects it to native image picking
 * and uploading. onCreate copies login values from MyApplication and the Datas extra into fields,
 * then exposes WebAppInterface to the page as "Android". The page asks for a cover or a logo image
 * through request codes 1 and 2, and onActivityResult stores each chosen path and echoes it back
 * to the page. When the page calls uploadImg, each stored path is sent through UploadNumUtil with
 * ranking 1 or 2. onUploadDone then hands every result, tagged with ranking and count, to the
 * page's resultMessage function.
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
import com.brivavan.lnbyshop.utils.UploadNumUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*创建活动*/
public class CreatHuoDongActivity extends Activity implements UploadNumUtil.OnUploadProcessListener {
    // 传值
    public String Loginnum;       //登录账号
    public String Loginpwd;       //登录密码
    public String LoginType;      //登录角色
    /**
     * Holds the string extra "Datas" from the starting intent, which getDatas returns to the page
     * unchanged; it is null when the caller set no such extra.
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
    /**
     * The page supplies url, Timestamp and EData in uploadImg, and submit sends them with every
     * upload; until that call they stay empty strings.
     */
    private String url = "";
    private String Timestamp = "";
    private String EData = "";
    private String type = "";
    /**
     * submit recomputes these for each upload, so after two uploads they describe the logo.
     */
    private String imgName = "";
    //封面和logo
    private String fengmianPath = "";
    /**
     * These hold the last paths picked for the cover (request code 1) and the logo (request code
     * 2); an empty string means that image was not chosen, and uploadImg skips it. They persist
     * after an upload, so a second uploadImg call sends both again.
     */
    private String logoPath = "";
    /**
     * Counts the uploads started by the latest uploadImg call, so it is 0, 1 or 2. Each
     * onUploadDone result reports it so the page can tell how many results to expect.
     */
    private int count = 0;  //上传数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_huo_dong);
        /*头部标题*/
        //找到headerBack
        headerBack = (ImageButton) findViewById(R.id.headerBack);
        //给headerBack添加点击响应事件
        headerBack.setOnClickListener(clickListener);
        //找到headerTitle
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        //给headerTitle赋值
        headerTitle.setText("活动编辑");
        //接收传值
        MyApplication application = (MyApplication) getApplication();
        Loginnum = application.getLoginnum();
        Loginpwd = application.getLoginpwd();
        LoginType = application.getLoginType();

        Intent mIntent = getIntent();
        Datas = mIntent.getStringExtra("Datas");

        //初始化WebView
        webView = (WebView) findViewById(R.id.createhuodong);

        WebSettings webSettings = webView.getSettings();  //初始化WebSettings
        webSettings.setUseWideViewPort(true);        //设置此属性，可以任意比例缩放 true
        // The wide viewport with overview mode lets the page lay out at its own width and be
        // zoomed out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);   //广泛视角 true
        //激活JavaScript
        webSettings.setJavaScriptEnabled(true);
        // The page script reaches these methods through the global object "Android"; adding it
        // before loadUrl makes it present on the first page load.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/my/volunteer/vCentre/createHuoDong/createHuoDong.html");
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
        Log.e("选择requestCode", String.valueOf(requestCode));
        Log.e("选择resultCode", String.valueOf(resultCode));
        // Only the cover (1) and logo (2) picks are handled; a cancelled pick or any other request
        // code leaves both stored paths untouched.
        if ((requestCode == 1 && resultCode == RESULT_OK) || (requestCode == 2 && resultCode == RESULT_OK)) {
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the provider row has no DATA column; the column
                // value and the uri go to MyCommon.getPickedPath, whose result becomes the stored
                // path.
                path = MyCommon.getPickedPath(this, uri, cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));  //获取文件路径
                //返回到页面
                Log.e("返回路径", path);
                if (requestCode == 1) {
                    fengmianPath = path;
                    Log.e("返回路径fengmianPath", fengmianPath);
                    // JSONObject.quote wraps the path in double quotes and escapes quotes and
                    // backslashes, so the page receives it as one string literal argument.
                    webView.loadUrl("javascript:resultFengMianPath(" + JSONObject.quote(fengmianPath) + ")");
                }
                if(requestCode == 2){
                    logoPath = path;
                    Log.e("返回路径logoPath", logoPath);
                    webView.loadUrl("javascript:resultLogoPath(" + JSONObject.quote(logoPath) + ")");
                }
            }
            // The cursor is closed in every case, including a cursor with no rows.
            if (cursor != null) cursor.close();
        }
    }

    //文件上传
    private void submit(int who,String path) {
        // The listener is set on the shared UploadNumUtil instance before each upload, so
        // callbacks for this upload reach this activity's onUploadDone.
        UploadNumUtil uploadUtil = UploadNumUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态
        Map<String, String> params = new HashMap<String, String>();
        params.put("mode", "m_UploadV2");
        params.put("Loginnum", Loginnum);
        params.put("EData", EData);
        params.put("Timestamp", Timestamp);
        params.put("LoginType", LoginType);
        // Taken from the path being uploaded, so the cover and the logo each carry their own.
        // For "/sdcard/DCIM/a.b.jpg" this gives type "jpg" and imgName "a.b.jpg". With no
        // dot or no slash, lastIndexOf returns -1, so the whole path is used.
        type = path.substring(path.lastIndexOf(".") + 1);  //获取图片类型
        imgName = path.substring(path.lastIndexOf("/") + 1);  //获取图片名称
        params.put("FileExt", type);
        params.put("FileName", imgName);
        // The value who travels with the upload and comes back as ranking in onUploadDone. It
        // tells the page whether a result is for the cover (1) or the logo (2).
        uploadUtil.uploadFile(path, "file", url, params,who);
    }

    //上传之后返回值
    @Override
    public void onUploadDone(int responseCode, String message,int ranking) {
        JSONObject responseJsonObject = null;
        // Only a message with responseCode 1 is parsed; any other code yields an empty object, so
        // the page then gets only ranking and count.
        if (responseCode != 1) {
            responseJsonObject = new JSONObject();
        } else {
            try {
                responseJsonObject = new JSONObject(message);
            } catch (JSONException e) {
                // If parsing fails, the object stays null and nothing is added, so the page
                // receives the text null.
                e.printStackTrace();
            }
        }
        //返回值传到js
        final JSONObject finalJsonObject = responseJsonObject;
        if (responseJsonObject != null) {
            try {
                // For example, a successful logo upload made while both images were queued reaches
                // the page with ranking 2 and count 2 added to the server's fields.
                responseJsonObject.put("ranking",ranking);  //封面还是logo
                responseJsonObject.put("count",count);      //上传数量
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e("返回finalJsonObject：",String.valueOf(finalJsonObject));
        // Posting to the WebView runs loadUrl on the view's UI thread, whichever thread delivers
        // the callback. The page receives a quoted JSON string that it must parse itself.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:resultMessage(" + JSONObject.quote(String.valueOf(finalJsonObject)) + ")");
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

        //选择封面
        @JavascriptInterface
        public void openFengmianImg() {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 1 must match the cover branch in onActivityResult, and code 2 in
            // openLogoImg must match the logo branch.
            startActivityForResult(photoPickerIntent, 1);
        }

        //选择logo
        @JavascriptInterface
        public void openLogoImg() {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(photoPickerIntent, 2);
        }

        //文件上传
        @JavascriptInterface
        public void uploadImg(String url, String Timestamp, String EData) {
            // count is reset so each call reports only its own uploads. The page's values are
            // stored in fields before any submit because submit reads them from the fields, not
            // from these parameters.
            count = 0;
            CreatHuoDongActivity.this.url = url;
            CreatHuoDongActivity.this.Timestamp = Timestamp;
            CreatHuoDongActivity.this.EData = EData;
            // The cover is submitted before the logo. When neither path is set, nothing is
            // uploaded and the page gets no result from this call.
            if(fengmianPath != ""){
                count++;
                submit(1,fengmianPath);
            }
            if(logoPath != ""){
                count++;
                submit(2,logoPath);
            }
        }

        //返回关闭
        @JavascriptInterface
        public void closeBack() {
            finish();
        }

        //页面刷新后关闭
        @JavascriptInterface
        public void closeAndResume() {
            // RESULT_OK lets a caller that started this screen for a result tell this close apart
            // from closeBack, which keeps the default cancelled result.
            setResult(RESULT_OK);
            finish();
        }

    }

}
