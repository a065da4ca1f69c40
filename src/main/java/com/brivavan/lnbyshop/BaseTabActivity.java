/*
 * Runs the main screen: four tab fragments declared in the layout. Switching tabs hides all four
 * and shows one, so the fragments keep their state. On every resume it posts a login check (which
 * 1) and, while no download status is recorded, an update check (which 2). Both go through this
 * activity's own Volley queue, and receive_data_json handles each reply by its which code.
 * mHandler is handed to UpdateManager. Its messages either open the unknown-sources settings
 * screen, whose result triggers installApk in onActivityResult, or store a download status in
 * tag_for_downloading, which stops later update checks. An "update_TabBar" broadcast, registered
 * in onCreate and unregistered in onDestroy, jumps back to the first tab.
 */
package com.brivavan.lnbyshop;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.brivavan.lnbyshop.RegisterLogin.denglu_ac;
import com.brivavan.lnbyshop.common.CustomDialog;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.common.MyJsonRequest;
import com.brivavan.lnbyshop.common.OSUtils;
import com.brivavan.lnbyshop.common.UpdateManager;
import com.brivavan.lnbyshop.common.xj_AM_Base;
import com.brivavan.lnbyshop.myApplication.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class BaseTabActivity extends FragmentActivity {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private ImageView one_image, two_image, three_image, fourth_image;
    private TextView one_text, two_text, three_text, fourth_text;
    private RelativeLayout one_layout, two_layout, three_layout, fourth_layout;
    private Fragment fragment_one, fragment_two, fragment_three, fragment_fourth;
    private RequestQueue mainQueue;

    /**
     * Holds the fragments for tab indexes 0 to 3, in the same order that setChioceItem and
     * TabClickListener use.
     */
    private Fragment[] mFragments;

    private String huawei_appid = "YOUR_HUAWEI_APP_ID";

    private String huawei_token = "";

    private static String xiaomi_APP_ID = "YOUR_XIAOMI_APP_ID";
    private static String xiaomi_APP_KEY = "YOUR_XIAOMI_APP_KEY";

    /**
     * Static, so it is shared by every instance and outlives a single activity. The empty string
     * means no download status has been recorded, and only then does onResume call checkUpdate.
     */
    public static String tag_for_downloading = "";
    private UpdateManager mUpdateManager;
    //消息广播
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //切换回首页标签
            if (intent.getAction().equals("update_TabBar")) {
                setChioceItem(0);
            }
        }
    };

    private String xiaomi_token = "";

    /**
     * Each message must carry a non-null "tag" string in its Bundle, because a switch on a null
     * String throws NullPointerException. Tags other than the two below are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (data.getString("tag")) {
                case "apply_install":
                    toInstallPermissionSettingIntent();
                    break;
                case "update_download_tag":
                    tag_for_downloading = data.getString("status");
                    break;
            }
        }
    };

    /**
     * Request code 1 is the one onActivityResult checks before calling installApk.
     */
    private void toInstallPermissionSettingIntent() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 1);
    }

    /**
     * The file is overwritten, not appended, using the platform's default charset. Any failure is
     * caught and printed here, so callers never receive the declared IOException.
     */
    public void writeFileSdcardFile(String fileName, String write_str) throws IOException {
        try {
            FileOutputStream fout = new FileOutputStream(fileName);
            byte[] bytes = write_str.getBytes();

            fout.write(bytes);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before writing, it deletes every entry in the folder whose name differs from file_name, but
     * only when the folder holds more than one entry. Example: with a and b present and file_name
     * a, b is deleted. With only b present, nothing is deleted.
     */
    void out_write(String path, String file_name, String filecontent) {
        File file_enum = new File(path);
        File[] fs = file_enum.listFiles();
        if (fs != null && fs.length > 1) {
            for(File f : fs) {
                if (!f.getName().equals(file_name)) {
                    f.delete();
                }
            }
        }
        File folder = new File(path);
        Log.e("path", path);
        // mkdirs also creates missing parent folders; its result is not checked.
        if (!folder.exists()) {
            Boolean ok = folder.mkdirs();
        }
        try {
            // First creates an empty file if none exists, then writes the content, so the file
            // ends up holding exactly filecontent.
            if (!new File(path + File.separator + file_name).exists()) {
                writeFileSdcardFile(path + File.separator + file_name,"");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            writeFileSdcardFile(path + File.separator + file_name, filecontent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_tab);
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));


        // Clears the activity stack kept by xj_AM_Base and then adds this activity, so this one is
        // the only entry it tracks.
        xj_AM_Base.getScreenManager().popAllActivity();
        xj_AM_Base.getScreenManager().pushActivity(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_TabBar");
        registerReceiver(mBroadcastReceiver, intentFilter);

        try {
            String fileName = getIntent().getStringExtra("fileName");
            //把启动唯一值写进文件
            if (fileName != null) {
                // Writes under the app's internal files directory in the "ltshop" subfolder, and
                // only when the launching intent carries a fileName extra.
                out_write(getFilesDir().getAbsolutePath() + "/ltshop", fileName, "1-0");
            }
        } catch (Exception e) {
            Log.e("onCreate", e.getMessage());
        }


        mFragments = new Fragment[4];

        fragmentManager = getSupportFragmentManager();
        fragment_one = fragmentManager.findFragmentById(R.id.fragement_one);
        fragment_two = fragmentManager.findFragmentById(R.id.fragement_two);
        fragment_three = fragmentManager.findFragmentById(R.id.fragement_three);
        fragment_fourth = fragmentManager.findFragmentById(R.id.fragement_fourth);

        mFragments[0] = fragment_one;
        mFragments[1] = fragment_two;
        mFragments[2] = fragment_three;
        mFragments[3] = fragment_fourth;
        // A single transaction hides all four fragments and shows the first, so the screen starts
        // on tab 0. The tab icons are not changed here.
        fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3]);
        fragmentTransaction.show(mFragments[0]).commit();

        one_image = (ImageView) findViewById(R.id.one_image);
        two_image = (ImageView) findViewById(R.id.two_image);
        three_image = (ImageView) findViewById(R.id.three_image);
        fourth_image = (ImageView) findViewById(R.id.fourth_image);

        one_text = (TextView) findViewById(R.id.one_text);
        two_text = (TextView) findViewById(R.id.two_text);
        three_text = (TextView) findViewById(R.id.three_text);
        fourth_text = (TextView) findViewById(R.id.fourth_text);

        one_layout = (RelativeLayout) findViewById(R.id.one_layout);
        two_layout = (RelativeLayout) findViewById(R.id.two_layout);
        three_layout = (RelativeLayout) findViewById(R.id.three_layout);
        fourth_layout = (RelativeLayout) findViewById(R.id.fourth_layout);

        TabClickListener tabClickListener = new TabClickListener();
        one_layout.setOnClickListener(tabClickListener);
        two_layout.setOnClickListener(tabClickListener);
        three_layout.setOnClickListener(tabClickListener);
        fourth_layout.setOnClickListener(tabClickListener);

        //此方法必须提前初始化加载，否则会一直加载不出图片
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));


        // Created here, before onResume can send the login and update requests through it.
        mainQueue = Volley.newRequestQueue(this);

        // mUpdateManager receives mHandler, and onActivityResult and receive_data_json call into
        // it, so it must exist before the first resume.
        mUpdateManager = new UpdateManager(this, mHandler);

    }

    /**
     * The receiver is unregistered and the queue stopped before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        //注销通知广播注册
        unregisterReceiver(mBroadcastReceiver);
        mainQueue.stop();
        super.onDestroy();
    }


    /**
     * Runs every time the activity returns to the foreground, so the login check is sent on each
     * resume, not only once.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (tag_for_downloading.equals("")) {
            //检查更新
            checkUpdate();
        }
        //检查是否登陆
        checkLogin();

        // Only when OSUtils reports "other" does it start the named push service component, and
        // only if a process with that name is not found running.
        if (OSUtils.getOSName().equals("other")) {
            if (!(MyCommon.isProcessWork(getApplicationContext(), "com.brivavan.shop:pushservice"))) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(getPackageName(), "com.xiaomi.push.service.XMPushService"));
                startService(intent);
            }
        }
    }

    /**
     * Matches the request code 1 used by toInstallPermissionSettingIntent; any result other than
     * RESULT_OK leaves the install untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            mUpdateManager.installApk();
        }
    }

    public void clearChioce() {
        one_image.setImageResource(R.mipmap.tab_home_gray);
        one_text.setTextColor(Color.GRAY);
        two_image.setImageResource(R.mipmap.tab_classify_gray);
        two_text.setTextColor(Color.GRAY);
        three_image.setImageResource(R.mipmap.tab_zhixiang_gray);
        three_text.setTextColor(Color.GRAY);
        fourth_image.setImageResource(R.mipmap.tab_mine_gray);
        fourth_text.setTextColor(Color.GRAY);
    }

    /**
     * Hides all four fragments, greys every tab, then highlights and shows only the chosen one.
     * Example: index 2 gives the third icon the blue image and colour and shows mFragments[2]. Any
     * index outside 0 to 3 matches no case, so the transaction is never committed and all tabs
     * stay grey.
     */
    public void setChioceItem(int index) {
        fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0])
                .hide(mFragments[1]).hide(mFragments[2])
                .hide(mFragments[3]);

        clearChioce();

        switch (index) {
            case 0:
                one_image.setImageResource(R.mipmap.tab_home_blue);
                one_text.setTextColor(Color.parseColor("#FF5C4EFE"));
                // Unlike the other cases, commitAllowingStateLoss does not throw if the activity's
                // state has already been saved. This case is also reached from the broadcast
                // receiver.
                fragmentTransaction.show(mFragments[0]).commitAllowingStateLoss();
                break;
            case 1:
                two_image.setImageResource(R.mipmap.tab_classify_blue);
                two_text.setTextColor(Color.parseColor("#FF5C4EFE"));
                fragmentTransaction.show(mFragments[1]).commit();
                break;
            case 2:
                three_image.setImageResource(R.mipmap.tab_zhixiang_blue);
                three_text.setTextColor(Color.parseColor("#FF5C4EFE"));
                fragmentTransaction.show(mFragments[2]).commit();
                break;
            case 3:
                fourth_image.setImageResource(R.mipmap.tab_mine_blue);
                fourth_text.setTextColor(Color.parseColor("#FF5C4EFE"));
                fragmentTransaction.show(mFragments[3]).commit();
                break;
        }
    }

    //下面为点击事件监听器
    class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Maps the four tab layouts to indexes 0 to 3; other views are ignored.
            switch (v.getId()) {
                case R.id.one_layout: {
                    setChioceItem(0);
                    break;
                }
                case R.id.two_layout: {
                    setChioceItem(1);
                    break;
                }
                case R.id.three_layout: {
                    setChioceItem(2);
                    break;
                }
                case R.id.fourth_layout: {
                    setChioceItem(3);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Reads the stored user JSON and copies its fields into MyApplication, then posts the
     * CheckLogin request. userCode and regId are read before the user fields, so if a later field
     * fails, those two keep their values but MyApplication is not updated or initialised. If
     * nothing parses, both are sent as empty strings.
     */
    private void checkLogin() {
        String user = MyCommon.get_sp(this, "FrontUser", "data_str");
        String usercode = "";
        String mobile = "";
        String regId = "";
        try {
            JSONObject obj = new JSONObject(user);
            JSONObject object = obj.getJSONObject("user");
            JSONObject userAppInfo = obj.getJSONObject("userAppInfo");
            usercode = userAppInfo.getString("userCode");
            regId = userAppInfo.getString("regId");
            Log.e("user:", object.toString());
            // The cast needs userType to be stored as an Integer. Any other type throws
            // ClassCastException, which the catch below handles.
            int usertype = (int) object.get("userType");
            mobile = String.valueOf(object.get("loginName"));
            String governmentCode = String.valueOf(object.get("governmentCode"));
            String name = String.valueOf(object.get("name"));
            String headImg = String.valueOf(object.get("headImg"));
            MyApplication myApplication = (MyApplication) getApplication();
            myApplication.setLoginnum(mobile);
            myApplication.setNickName(name);
            myApplication.setTouXiang(headImg);
            myApplication.setUserCode(usercode);

            myApplication.setGovernmentCode(governmentCode);

            myApplication.setUserType(usertype);
            myApplication.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not the parsing above succeeded, so a request is sent on every resume.
        String timestr = MyCommon.getTimestr();
        String sign = MyCommon.getSignTest(timestr);
        String os = OSUtils.getOSName();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timeStr", timestr);
            jsonObject.put("sign", sign);
            jsonObject.put("userCode", usercode);
            jsonObject.put("os", os);
            jsonObject.put("regId", regId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.com_post_data_json_hidden(MyCommon.getHttpUrl("User/CheckLogin"), jsonObject, 1);
    }

    /**
     * Posts the fixed app name with a time-based signature. The reply is handled as which 2 in
     * receive_data_json.
     */
    private void checkUpdate() {
        String timestr = MyCommon.getTimestr();
        String sign = MyCommon.getSignTest(timestr);
        String os = OSUtils.getOSName();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timeStr", timestr);
            jsonObject.put("sign", sign);
            jsonObject.put("name", "佰颐");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.com_post_data_json_hidden(MyCommon.apiHost + "Version/GetByName", jsonObject, 2);
    }

    /**
     * Unlike the BaseFragment helpers, no loading overlay is shown. "data" must be a JSON object;
     * anything else fails the cast and is caught by the empty catch block.
     */
    protected void com_post_data_json_hidden(String httpurl, JSONObject params, final int which) {
        Log.e(httpurl, params.toString());
        //请求发起体，传入请求方式、访问地址、参数、请求返回成功的事件、请求返回失败的事件
        JsonRequest<JSONObject> jsonObjectRequest = new MyJsonRequest( Request.Method.POST, httpurl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(httpurl, "response -> " + response);
                        try {
                            if (response.getInt("error") == 0) {
                                receive_data_json((JSONObject) response.get("data"), which);
                            } else {
                                Toast.makeText(BaseTabActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(httpurl, error.getMessage(), error);
                Toast.makeText(BaseTabActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //将请求发起体添加到请求连接队列中
        mainQueue.add(jsonObjectRequest);

    }

    /**
     * The dialog cannot be cancelled and has no buttons, so the user cannot close it.
     */
    public void prevent(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(message);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * which 1 is the login check: loginOut true shows a forced-logout dialog. which 2 is the
     * update check. A missing "loginOut" key throws, and that is caught before the which 2 branch
     * is reached.
     */
    protected void receive_data_json(JSONObject response, int which) {
        try {
            if (which == 1) {
                Boolean res = response.getBoolean("loginOut");
                if (res) {
                    //账户被他处登录，在此处踢出并清除缓存
                    final CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setTitle("提示")
                            .setMessage("账户已在其它设备登录，您被迫下线")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // On confirm: closes every tracked activity, clears the
                                    // "FrontUser" preferences that checkLogin reads, then opens
                                    // the login page.
                                    dialog.dismiss();
                                    //关闭所有已打开的页面
                                    xj_AM_Base.getScreenManager().popAllActivity();
                                    //清空缓存
                                    MyCommon.clear_sp(BaseTabActivity.this, "FrontUser");
                                    //跳转到登录页
                                    Intent intent = new Intent(BaseTabActivity.this, denglu_ac.class);
                                    startActivity(intent);
                                }
                            });
                    CustomDialog customDialog = builder.CreateOk();
                    customDialog.setCancelable(false);
                    customDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs independently of the try block above, so a failure in the which 1 branch does not
        // block this path.
        if (which == 2) {
            //检查更新
            try {
                String vStr = response.getString("version");
                String apkUrl  = response.getString("url");
                // The update dialog is shown only when the comparison returns exactly 1.
                int comparison = MyCommon.checkVersionNameDaxiao(vStr, mUpdateManager.getVersion());
                if (comparison == 1) {
                    //判断是新版本
                    {
                        // Takes the text after the last "/". If there is no "/", lastIndexOf
                        // returns -1, so the whole URL is used as the file name and the prefix is
                        // empty.
                        String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
                        // Only the part after the last "/" is URL-encoded. Example: a/b/my app.apk
                        // becomes a/b/my%20app.apk.
                        mUpdateManager.apkUrl = apkUrl.substring(0, apkUrl.lastIndexOf("/") + 1) + URLEncoder.encode(fileName,"UTF-8").replace("+", "%20");
                        mUpdateManager.showUpdateDialog();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
    }

    /**
     * 当触摸返回键时执行的方法（）
     */
    @Override
    public void onBackPressed() {
        // Cancels all of this app's notifications and opens the home screen. super is not called,
        // so this activity is not finished and stays in the task.
        final NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        //回到桌面
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
    }

}
