/*
 * Registration screen that collects name, phone, SMS code, password and a region, then creates the
 * account on the server. Every server call goes through com_post_data_json, and the `which` tag
 * selects the response handling: 1 sends the SMS code, 2 registers and 3 loads the region list.
 * After location permission is granted, the location client starts, and the first fix triggers the
 * region lookup with its latitude and longitude. If permission is refused, the lookup runs with
 * both at 0. The first returned region is preselected, and the user can replace it through
 * GovernmentActivity. A successful registration fills MyApplication, saves the profile and
 * credentials to the same preferences MyApplication.selectUser reads, and opens BaseTabActivity.
 */
package com.brivavan.lnbyshop.register;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brivavan.lnbyshop.Base1Activity;
import com.brivavan.lnbyshop.BaseTabActivity;
import com.brivavan.lnbyshop.GovernmentActivity;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.common.CustomLoading;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.common.MyJsonRequest;
import com.brivavan.lnbyshop.myApplication.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//用户注册
public class RegActivity extends Base1Activity {
    private EditText et_name;
    private Button timeButton;
    private String phone;//手机号码

    private TextView phoneText;
    private TextView codeText;
    private TextView pwdText;
    private TextView AgreeText;//同意
    private TextView tv_government;//地区

    private CheckBox cb_gou;
    private Button submitButton;
    private RelativeLayout sendGovernment;//选择地区
    private RequestQueue mainQueue;
    /**
     * Stays empty until a region response or a picker result sets it, and is sent as it stands in
     * the register request.
     */
    private String governmentCode = "";
    /**
     * One Intent is reused for both the region picker and the agreement page. setClass changes the
     * target, but an extra added for the picker stays on it for later launches.
     */
    Intent intent = new Intent();

    /**
     * Null until the region response arrives; String.valueOf then hands the picker the text
     * "null".
     */
    JSONArray governmentList = null;

    // 定位
    public double lat = 0;
    /**
     * Both remain 0 unless a location fix arrives, and getGovernment sends whatever values they
     * hold at that moment.
     */
    public double lon = 0;
    public LocationClient mLocationClient = null;
    /**
     * The client keeps reporting every second, so this flag limits the region lookup to the first
     * callback only.
     */
    private boolean isFirstLoc = true;
    private MyLocationListener myLocationListener = new MyLocationListener();


    // header
    private ImageButton headerBack;
    private TextView headerTitle;

    /**
     * Taken from the launching intent and passed on in the register request. With org.json,
     * putting a null extra leaves that key out of the request.
     */
    String os = "";
    String regId = "";

    /**
     * Created on the first tap of the send button and reused after that, so every later start()
     * restarts the same 90-second countdown.
     */
    private CountDownTimer countDownTimer;

    private String name;
    private String code;
    private String pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        // Each request goes onto this screen's own queue, which onDestroy stops.
        mainQueue = Volley.newRequestQueue(this.mContext);
        //设置状态栏颜色
        Window window = this.getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        os = getIntent().getStringExtra("os");
        regId = getIntent().getStringExtra("regId");

        bind_var();

        // 开启定位
        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        // With a 1000 ms scan span the SDK delivers a fix about once a second until stop() is
        // called.
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);
        // The listener is registered before the client starts; quanXian or the permission callback
        // calls start().
        mLocationClient.registerLocationListener(myLocationListener);
        //动态的申请权限
        quanXian();
    }
    @Override
    protected void onDestroy() {
        // Stops location updates and request dispatch before the activity goes away. The timer is
        // also cancelled so onTick no longer touches the button.
        mLocationClient.stop();
        mainQueue.stop();
        super.onDestroy();
        if(this.countDownTimer!=null){
            this.countDownTimer.cancel();
        }
    }
    //绑定元素
    private void bind_var(){
        this.cb_gou = (CheckBox) findViewById(R.id.cb_gou);
        this.et_name = (EditText) findViewById(R.id.et_name);
        this.phoneText = (TextView) findViewById(R.id.phone);
        this.pwdText = (TextView) findViewById(R.id.et_newPwd);
        this.submitButton = (Button) findViewById(R.id.submit);
        this.AgreeText = (TextView) findViewById(R.id.sendAgree);
        this.codeText = (TextView) findViewById(R.id.et_code);
        this.timeButton = (Button) findViewById(R.id.send);
        this.tv_government = (TextView) findViewById(R.id.tv_government);
        this.sendGovernment = (RelativeLayout) findViewById(R.id.sendGovernment);

        this.submitButton.setOnClickListener(this.clickListener);
        this.timeButton.setOnClickListener(this.clickListener);
        this.AgreeText.setOnClickListener(this.clickListener);
        this.sendGovernment.setOnClickListener(this.clickListener);

        // header
        this.headerBack = (ImageButton) findViewById(R.id.headerBack);
        this.headerBack.setOnClickListener(this.clickListener);
        this.headerTitle = (TextView) findViewById(R.id.headerTitle);
        this.headerTitle.setText("注册");
    }

    //返回数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call for the region picker. The picker
        // returns a JSON string with "governmentCode" and "name", and if it fails to parse, the
        // current region stays.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    String govData = data.getStringExtra("governmentData");
                    try {
                        JSONObject governData = new JSONObject(govData);
                        this.governmentCode = governData.getString("governmentCode");
                        this.tv_government.setText(governData.getString("name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    //判断有没有定位权限
    public void quanXian() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启，未开启则提示用户
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Log.e("未打开位置开关", "去开启");
            Toast.makeText(this.getApplicationContext(), "请打开位置信息提高准确度", Toast.LENGTH_LONG).show();
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Log.e("未开启定位权限", "去开启");
            // Code 200 is the value onRequestPermissionsResult checks; the client is started there
            // once the user grants permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    200);
        } else {
            mLocationClient.start(); //启动定位SDK
        }
    }

    //用户允许或者拒绝后
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                // An empty result array, as when the dialog is dismissed, counts as a denial. The
                // region list is then fetched with lat and lon still 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLocationClient.start(); //启动定位SDK
                } else {
                    getGovernment();
                    //用户拒绝了
                    Toast.makeText(this, "未开启定位权限,请手动到设置去开启权限", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    //定位SDK监听函数
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (isFirstLoc) {
                Log.e("第一次",String.valueOf(isFirstLoc));
                isFirstLoc = false;
                // These coordinates feed the region lookup; later fixes are ignored and never
                // update lat or lon.
                lat = location.getLatitude();
                lon = location.getLongitude();
                Log.e("当lat等于0时：",String.valueOf(lat));
                Log.e("当lon等于0时：",String.valueOf(lon));
                // 定位成功后获取地址编号
                getGovernment();
            }
        }
    }

    //发送验证码
    public void send() {
        phone = phoneText.getText().toString().trim();
        // An empty phone number stops before the timer starts, so the button stays usable.
        if (phone.equals("")) {
            Toast.makeText(this.mContext, "输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e("countDownTimer:",String.valueOf(countDownTimer));
        if(this.countDownTimer==null){
            // Runs for 90000 ms in 1000 ms ticks. Integer division shows seconds left, so 45300 ms
            // displays "45秒".
            this.countDownTimer = new CountDownTimer(90000,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    timeButton.setText(millisUntilFinished / 1000+"秒");
                    Log.e("millisUntilFinished:",String.valueOf(millisUntilFinished));
                    // The button stays disabled while the countdown runs and is re-enabled only in
                    // onFinish, so a new code can be requested only after 90 seconds.
                    timeButton.setEnabled(false);
                }
                @SuppressLint("SetTextI18n")
                @Override
                public void onFinish() {
                    timeButton.setText("重新发送");
                    timeButton.setEnabled(true);
                }
            };
        }
        this.countDownTimer.start();
        // The code request is sent as soon as the countdown starts. A server error does not reset
        // the timer; it only shows the server's message.
        getCode();
    }

    //地址列表
    //json上传
    public void getGovernment() {
        //设置查询数据的参数
        String timeStr = MyCommon.getTimestr();
        // A fresh timeStr and its matching sign from MyCommon are built for every request; the
        // other request builders do the same.
        String sign = MyCommon.getSignTest(timeStr);
        JSONObject json = new JSONObject();
        try {
            json.put("timeStr", timeStr);
            json.put("sign", sign);
            json.put("lon",this.lon);
            json.put("lat",this.lat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = MyCommon.getHttpUrl("Government/AppGetGovernment");
        // Tag 3 makes the response handler store the list and preselect its first entry.
        this.com_post_data_json(url, json, 3);
    }

    //获取验证码
    public void getCode() {
        //设置查询数据的参数
        String timeStr = MyCommon.getTimestr();
        String sign = MyCommon.getSignTest(timeStr);
        JSONObject json = new JSONObject();
        try {
            json.put("timeStr", timeStr);
            json.put("sign", sign);
            json.put("phone", this.phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = MyCommon.getHttpUrl("User/SendRegMessage");
        // Tag 1 has no success branch in the handler, so only an error message is ever shown.
        this.com_post_data_json(url, json, 1);
    }

    // 点击事件
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //返回
            if (v.getId() == R.id.headerBack){
                // Each view ID is checked in its own if, so exactly the branch matching the
                // clicked view runs.
                finish();
            }
            //发送验证码
            if(v.getId() == R.id.send){
                send();
            }
            //注册按钮
            if(v.getId() == R.id.submit){
                submit();
            }
            //备案选择地址
            if(v.getId() ==R.id.sendGovernment){
                intent.setClass(mContext, GovernmentActivity.class);
                intent.putExtra("governmentList",String.valueOf(governmentList));
                // Result code 1 brings the chosen region back through onActivityResult.
                startActivityForResult(intent, 1);
            }
            if(v.getId() ==R.id.sendAgree){
                intent.setClass(mContext, AgreementActivity.class);
                startActivity(intent);
            }
        }
    };

    //提交注册
    private void submit(){
        // 勾选結果
        Log.e("勾选-->",String.valueOf(this.cb_gou.isChecked()));

        // All four inputs are trimmed before checking, so a password of only spaces counts as
        // empty.
        this.name = this.et_name.getText().toString().trim();
        this.phone = this.phoneText.getText().toString().trim();
        this.code = this.codeText.getText().toString().trim();
        this.pwd = this.pwdText.getText().toString().trim();

        // Checks run in the order name, phone, code, password, terms. The first failure shows its
        // message and stops.
        if (this.name.equals("")) {
            Toast.makeText(this.mContext, "输入真实姓名", Toast.LENGTH_SHORT).show();
            return;
        }

        if (this.phone.equals("")) {
            Toast.makeText(this.mContext, "输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.code.equals("")) {
            Toast.makeText(this.mContext, "输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.pwd.equals("")) {
            Toast.makeText(this.mContext, "输入密码", Toast.LENGTH_SHORT).show();
            return;
        }else if (this.pwd.length() < 6 ){
            Toast.makeText(this, "密码不能少于6位", Toast.LENGTH_SHORT).show();
            return;
        }
        // 是否勾选用户条款
        if (this.cb_gou.isChecked() == false){
            Toast.makeText(this, "请阅读并勾选用户条款", Toast.LENGTH_SHORT).show();
            return;
        }
        this.regId.equals("");
        this.dl_json(); // json数据
    }

    //json数据
    private void dl_json(){
        //设置查询数据的参数
        String timeStr = MyCommon.getTimestr();
        String sign = MyCommon.getSignTest(timeStr);
        JSONObject json = new JSONObject();
        try {
            json.put("timeStr", timeStr);
            json.put("sign", sign);
            json.put("name", this.name);
            json.put("phone", this.phone);
            json.put("password", this.pwd);
            json.put("verificationCode",this.code);
            // Either the preselected first region or the user's pick, whichever set the field
            // last.
            json.put("governmentCode",this.governmentCode);
            json.put("os",os);
            json.put("regId",regId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = MyCommon.getHttpUrl("User/Register");
        // Tag 2 turns on the loading spinner, keeps the request out of the log and runs the
        // account-saving branch.
        this.com_post_data_json(url, json, 2);
    }

    @Override
    public void com_post_data_json(String httpurl, JSONObject jsonObject, final int which) {
        // 注册请求含密码，不写入日志
        if (which != 2){
            Log.e(httpurl,String.valueOf(jsonObject));
        }
        if (which == 2){
            // 加载转圈
            CustomLoading.init(mContext,true).show_rect();
        }
        JsonRequest<JSONObject> myJsonObjectRequest = new MyJsonRequest(Request.Method.POST, httpurl, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJson) {
                if (which != 2){
                    Log.e(httpurl, "jsonObject：Base -> " + jsonObject);
                }
                Log.e(httpurl, "response：Base -> " + responseJson);
                // The spinner is dismissed for every response, including tags that never showed
                // it.
                CustomLoading.dis();
                try {
                    int error = responseJson.getInt("error");
                    // A nonzero "error" ends handling for every tag, showing the server's
                    // "message" text.
                    if (error != 0) {
                        Toast.makeText(RegActivity.this.mContext, responseJson.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 注册
                    if (which == 2){
                        try {
                            // The response must contain "data" with "idCard" and a "user" object;
                            // a missing key throws into the catch below, and nothing is stored.
                            JSONObject data = responseJson.getJSONObject("data");
                            Log.e("登录返回信息:", String.valueOf(data));
                            // 身份证号
                            String idCard = data.getString("idCard");
                            // user
                            JSONObject user = (JSONObject) data.get("user");
                            int userType = (Integer) user.get("userType"); // 用户类型
                            String phone = String.valueOf( user.get("phone"));//手机号码
                            String userCode = String.valueOf( user.get("userCode"));//用户编号
                            String governmentCode = String.valueOf( user.get("governmentCode"));//地区编号
                            String name = String.valueOf( user.get("name"));//用户昵称
                            String headImg  = String.valueOf( user.get("headImg"));//用户头像

                            Log.e("手机",phone);

                            // The in-memory profile is filled before anything is written to
                            // preferences, so the next screen can read it at once.
                            MyApplication myApplication = (MyApplication)getApplication();
                            myApplication.setLoginnum(phone); //账号
                            myApplication.setNickName(name);//昵称
                            myApplication.setTouXiang(headImg);//头像
                            myApplication.setUserCode(userCode); // 用户编号
                            myApplication.setIdCard(idCard); // 身份证
                            myApplication.setGovernmentCode(governmentCode); // 地区编号
                            myApplication.setUserType(userType); // 用户类型

                            String data_str = data.toString();
                            Log.e("登录成功",data_str);

                            //保存用户信息
                            SharedPreferences preference = getSharedPreferences("FrontUser", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preference.edit();//获取编辑器
                            editor.putString("data_str",data_str);
                            editor.commit();//提交修改
                            //实现免密登录
                            SharedPreferences keepUser = mContext.getSharedPreferences("KeepUser", MODE_PRIVATE);
                            SharedPreferences.Editor keepUserEditor = keepUser.edit();//获取编辑器
                            keepUserEditor.putString("Loginnum", phone);
                            keepUserEditor.putString("Loginpwd", RegActivity.this.pwd);
                            keepUserEditor.commit();//提交修改
                            Intent intent = new Intent(RegActivity.this.mContext, BaseTabActivity.class);
                            startActivity(intent);
                            // The screen closes 2000 ms after BaseTabActivity is started instead
                            // of right away.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 2000);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // An empty "data" array makes get(0) throw. The exception is caught, so the
                    // region field and label stay unchanged.
                    if (which ==3){
                        // 地址列表
                        governmentList = responseJson.getJSONArray("data");
                        JSONObject governData = (JSONObject) governmentList.get(0);
                        governmentCode = governData.getString("governmentCode");
                        tv_government.setText(governData.getString("name"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and timeout failures come here for every tag: the spinner is dismissed
                // and Volley's message is shown.
                Log.e(httpurl, error.getMessage(), error);
                CustomLoading.dis();
                Toast.makeText(RegActivity.this.mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // 设置请求超时时间
        myJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1f));
        this.mainQueue.add(myJsonObjectRequest);
    }
}
