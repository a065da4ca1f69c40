/*
 * Runs the login screen and the device push setup that goes with it. onCreate lays out the form
 * with saved credentials filled in, registers a receiver for push-token broadcasts, creates two
 * alert notification channels, and starts push registration chosen by OSUtils.getOSName(). A token
 * can arrive from the HmsInstanceId background thread or from the receiver; it lands in
 * huawei_token or xiaomi_token, and getToken() reads it whenever a login request is sent or a
 * register or password-recovery screen is opened. A valid login click leads to dl_json, which
 * posts a signed JSON request with tag 1. receive_data_json1 handles that tag by storing the user
 * in MyApplication and SharedPreferences, then moving on to BaseTabActivity.
 */
package com.brivavan.lnbyshop.RegisterLogin;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hms.aaid.HmsInstanceId;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.brivavan.lnbyshop.BaseActivity;
import com.brivavan.lnbyshop.BaseTabActivity;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.common.OSUtils;
import com.brivavan.lnbyshop.myApplication.MyApplication;
import com.brivavan.lnbyshop.register.AgreementActivity;
import com.brivavan.lnbyshop.register.RegActivity;

import java.util.List;

import org.json.JSONObject;

public class denglu_ac extends BaseActivity {

    //控件
    private EditText et_phone;
    private EditText et_pwd;
    private Button btn_dl, zhuCe;//注册
    private TextView zhaoHuiMiMa, AgreeText;
    private CheckBox cb_gou;
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy;
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered.
     */
    private TokenReceiver token_receiver;

    /**
     * Static because the static reInitPush also passes these to MiPushClient.registerPush.
     */
    private static String xiaomi_APP_ID = "YOUR_XIAOMI_APP_ID";
    private static String xiaomi_APP_KEY = "YOUR_XIAOMI_APP_KEY";

    private String huawei_appid = "YOUR_HUAWEI_APP_ID";
    /**
     * Both tokens start empty, so getToken returns "" until one arrives; a login or register click
     * before then sends regId as "".
     */
    private String huawei_token = "";
    private String xiaomi_token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_denglu_ac);

        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        // bind_var must run first: bind_event calls setOnClickListener on btn_dl, which is null
        // until bind_var looks it up.
        bind_var();
        bind_event();

        token_receiver = new TokenReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("xiaomi_get_token_tag");
        intentFilter.addAction("huawei_get_token_tag");
        // Registered before initPushSdk starts registration, so a token broadcast with either
        // action that comes back afterwards is caught.
        registerReceiver(token_receiver, intentFilter);

        //Build.VERSION_CODES.O android版本>=oreo时，需要创建通道
        init_something();
        //获取云推送regId
        initPushSdk();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(token_receiver);
    }


    private void bind_var() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        btn_dl = (Button) findViewById(R.id.btn_dl);
        zhuCe = (Button) findViewById(R.id.zhuCe);
        zhaoHuiMiMa = findViewById(R.id.zhaoHuiMiMa);
        AgreeText = findViewById(R.id.sendAgree);
        zhuCe.setOnClickListener(clickListener);
        zhaoHuiMiMa.setOnClickListener(clickListener);
        AgreeText.setOnClickListener(clickListener);

        cb_gou = (CheckBox) findViewById(R.id.cb_gou);
        //往登录界面填充存储的账号密码
        SharedPreferences sharedPreferences = getSharedPreferences("KeepUser", Context.MODE_PRIVATE);
        String num = sharedPreferences.getString("Loginnum", "");
        String pwd = sharedPreferences.getString("Loginpwd", "");
        et_phone.setText(num);
        et_pwd.setText(pwd);

    }

    //拿token，回调1先
    private void initPushSdk() {
        String osName = OSUtils.getOSName();
        Log.e("Device Name", osName);

        // The three checks are separate ifs on the same name; "other" takes the same MiPush path
        // as "xiaomi", and any other name registers nothing.
        if (OSUtils.getOSName().equals("huawei")) {
            getHuaweiToken();
        }

        if (OSUtils.getOSName().equals("xiaomi")) {
            if (shouldInit()) {
                MiPushClient.registerPush(this, xiaomi_APP_ID, xiaomi_APP_KEY);
            }
        }
        if (OSUtils.getOSName().equals("other")) {
            if (shouldInit()) {
                MiPushClient.registerPush(this, xiaomi_APP_ID, xiaomi_APP_KEY);
            }
        }

    }

    private void getHuaweiToken() {
        // getToken is called on a new thread, off the UI thread; if it throws, the stack trace is
        // printed and huawei_token keeps its old value, which may be "".
        new Thread() {
            @Override
            public void run() {
                try {
                    huawei_token = HmsInstanceId.getInstance(denglu_ac.this).getToken(huawei_appid, "HCM");
                    Log.e("huawei_token", huawei_token);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /*判断当前是否为主进程，只在主进程中注册小米推送*/
    private boolean shouldInit() {
        // Returns true only when a running process has this pid and its process name equals the
        // package name, meaning this code runs in the app's default process.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 重新初始化推送服务
     */
    public static void reInitPush(Context context) {
        // The application context is used, so callers can pass any Context without the activity
        // being held.
        MiPushClient.registerPush(context.getApplicationContext(), xiaomi_APP_ID, xiaomi_APP_KEY);
    }

    /*通道相关
     * 安卓8.0 新增加通道的概念
     * 不用像以前那样简单粗暴构建notification对属性直接赋值和设置，而是要对通道里面的属性赋值和设置。
     * */
    private void init_something() {
        // NotificationChannel exists only from Android O (API 26); on older versions nothing is
        // created here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            //先尝试删除之前的通道，再创建新的通道
            notificationManager.deleteNotificationChannel("sos");
            notificationManager.deleteNotificationChannel("weilan");
            NotificationChannel sos = new NotificationChannel("sos", "sos报警", NotificationManager.IMPORTANCE_HIGH);
            sos.setDescription("sos报警描述");
            //开启指示灯
            sos.enableLights(true);
            sos.setLightColor(Color.RED);
            sos.setSound(Uri.parse("android.resource://" + getPackageName() + "/raw/didi"), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            //启用震动
            sos.enableVibration(true);
            // In a vibration pattern the entries alternate between wait and vibrate times in
            // milliseconds, starting with a wait; here that is a 100 ms wait, then 200 ms of
            // vibration, and so on.
            long[] vibrationPattern = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
            sos.setVibrationPattern(vibrationPattern);
            notificationManager.createNotificationChannel(sos);

            // Same settings as "sos" except for the description and the raw sound "lili".
            NotificationChannel weilan = new NotificationChannel("weilan", "围栏报警", NotificationManager.IMPORTANCE_HIGH);
            weilan.setDescription("围栏报警描述");
            //开启指示灯
            weilan.enableLights(true);
            weilan.setLightColor(Color.RED);
            weilan.setSound(Uri.parse("android.resource://" + getPackageName() + "/raw/lili"), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            //启用震动
            weilan.enableVibration(true);
            long[] vibrationPattern1 = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
            weilan.setVibrationPattern(vibrationPattern1);
            notificationManager.createNotificationChannel(weilan);
        }
    }


    private void bind_event() {

        //登录
        btn_dl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim() makes input that is only whitespace count as empty in the checks below.
                String phone = et_phone.getText().toString().trim();
                String password = et_pwd.getText().toString().trim();

                if (phone.equals("")) {
                    Toast.makeText(mContext, "输入登录账号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (password.equals("")) {
                    Toast.makeText(mContext, "输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The checks run in order (phone, password, agreement box); the first one that
                // fails shows its toast and stops without sending a request.
                if (cb_gou.isChecked() == false) {
                    Toast.makeText(mContext, "请阅读并勾选用户条款", Toast.LENGTH_SHORT).show();
                    return;
                }
                //发起登录请求
                dl_json(phone, password);
            }

        });

    }


    // 构建点击监听器
    public View.OnClickListener clickListener = new View.OnClickListener() {
        // The zhaoHuiMiMa and sendAgree branches reuse this one Intent, so the os and regId extras
        // set for GetPwdActivity are still present on a later AgreementActivity launch; the zhuCe
        // branch uses a new local Intent.
        Intent intent = new Intent();

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.zhuCe) {
                String OS = OSUtils.getOSName();
                // regId is "" when no push token has arrived yet.
                String regId = getToken();
                Intent intent = new Intent(mContext, RegActivity.class);
                intent.putExtra("os", OS);
                intent.putExtra("regId", regId);
                startActivity(intent);
            }
            if (v.getId() == R.id.zhaoHuiMiMa) {
                String OS = OSUtils.getOSName();
                String regId = getToken();
                intent.setClass(denglu_ac.this, GetPwdActivity.class);
                intent.putExtra("os", OS);
                intent.putExtra("regId", regId);
                startActivity(intent);
            }
            if (v.getId() == R.id.sendAgree){
                intent.setClass(denglu_ac.this, AgreementActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Inner class, so onReceive writes this activity's token fields; the action decides which
     * field, and a "token" extra that is missing sets the field to null.
     */
    public class TokenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (intent.getAction().equals("huawei_get_token_tag")) {
                huawei_token = bundle.getString("token");
                Log.e("huawei_token", huawei_token);
            }
            if (intent.getAction().equals("xiaomi_get_token_tag")) {
                xiaomi_token = bundle.getString("token");
                Log.e("xiaomi_token", xiaomi_token);
            }
        }

    }


    /**
     * The name-to-token mapping matches initPushSdk: "other" also uses xiaomi_token, and an
     * unmatched name returns "".
     */
    private String getToken() {
        String token = "";
        if (OSUtils.getOSName().equals("huawei")) {
            token = huawei_token;
        }
        if (OSUtils.getOSName().equals("xiaomi")) {
            token = xiaomi_token;
        }
        if (OSUtils.getOSName().equals("other")) {
            token = xiaomi_token;
        }
        return token;
    }

    /**
     * Holds the typed password from dl_json until receive_data_json1 saves it, because the
     * response handler gets only the server JSON.
     */
    String loginPassword = "";

    //登录 post json
    private void dl_json(String phone, String password) {
        String timestr = MyCommon.getTimestr();
        String signstr = MyCommon.getSignTest(timestr);
        String OS = OSUtils.getOSName();
        String regId = getToken();
        loginPassword = password;

        JSONObject jsonObject = new JSONObject();
        // A failed put is only printed; the request is still sent with the keys that were added
        // before the failure.
        try {
            jsonObject.put("timeStr", timestr);
            jsonObject.put("sign", signstr);
            jsonObject.put("phone", phone);
            jsonObject.put("password", password);
            jsonObject.put("os", OS);
            jsonObject.put("regId", regId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        String httpUrl = MyCommon.getHttpUrl("User/Login");
        // Tag 1 is how receive_data_json1 recognizes the login reply.
        com_post_data_json1(httpUrl, jsonObject, 1);
    }

    //接收回调 接口处理
    @Override
    protected void receive_data_json1(JSONObject response, int tag) {
        // Replies with any other tag are ignored.
        if (tag == 1) {
            try {

                Log.e("登录返回信息jsonObjectData:", String.valueOf(response));


                // A missing key throws JSONException and a userType that is not an Integer throws
                // ClassCastException; both are caught below before anything is stored, so the
                // screen stays open.
                JSONObject user = (JSONObject) response.get("user");
                int userType = (Integer) user.get("userType");
                // String.valueOf on a JSON null value gives the text "null", which is then stored
                // as is.
                String phone = String.valueOf(user.get("phone"));
                String userCode = String.valueOf(user.get("userCode"));
                String governmentCode = String.valueOf(user.get("governmentCode"));
                String name = String.valueOf(user.get("name"));
                String headImg = String.valueOf(user.get("headImg"));


                //全局变量MyApplication
                MyApplication myApplication = (MyApplication) getApplication();
                myApplication.setLoginnum(phone);
                myApplication.setNickName(name);
                myApplication.setTouXiang(headImg);
                myApplication.setUserCode(userCode);
                myApplication.setGovernmentCode(governmentCode);
                myApplication.setUserType(userType);



                //返回用户信息转JSON文本本地存储
                String data_str = response.toString();
                SharedPreferences sharedPreferences = getSharedPreferences("FrontUser", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("data_str", data_str);//保存json数据
                // commit() writes synchronously, so the data is saved before the next activity is
                // started.
                editor.commit();


                //记住密码
                SharedPreferences keepUser = mContext.getSharedPreferences("KeepUser", Context.MODE_PRIVATE);
                SharedPreferences.Editor keepUserEditor = keepUser.edit();
                // The phone number comes from the response and the password from what was typed;
                // bind_var fills the form from these two keys on the next launch.
                keepUserEditor.putString("Loginnum", phone);//保存
                keepUserEditor.putString("Loginpwd", loginPassword);
                keepUserEditor.commit();

                //跳转界面
                startActivity(new Intent(mContext, BaseTabActivity.class));
                //两秒后关闭登录界面
                Handler handler = new Handler();
                // The Handler is created on the UI thread, so finish() runs on the main looper
                // 2000 ms after BaseTabActivity is started.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
