/*
 * Lets a user reset a forgotten password by phone in two server calls. send() checks the phone
 * number, starts a resend countdown on the send button and requests a verification code. submit()
 * checks the phone, code and new password, then posts them with the os and regId extras taken from
 * the launching Intent. Both calls go through com_post_data_json, which sends each signed body on
 * this activity's own Volley queue and tells them apart by the which argument: 1 for the code and
 * 2 for the reset. After a successful reset, the returned user is copied into MyApplication and
 * SharedPreferences, and the main tab screen opens.
 */
package com.brivavan.lnbyshop.RegisterLogin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.brivavan.lnbyshop.BaseActivity;
import com.brivavan.lnbyshop.BaseTabActivity;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.common.CustomLoading;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.common.MyJsonRequest;
import com.brivavan.lnbyshop.myApplication.MyApplication;

import org.json.JSONObject;

public class GetPwdActivity extends BaseActivity {
    /**
     * One listener serves the back, send and submit buttons and dispatches on the view id;
     * bind_var attaches it to each of them.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.headerBack) {
                finish();
            }
            if (v.getId() == R.id.send) {
                send();
            }
            if (v.getId() == R.id.submit) {
                submit();
            }
        }
    };
    /**
     * Created by the first successful send() and reused after that, so later taps restart the same
     * timer; onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * 异步请求
     */
    private RequestQueue mainQueue;
    private ImageButton headerBack;
    private TextView headerTitle;
    private TextView phoneText;
    private TextView codeText;
    private TextView pwdText;
    private Button timeButton;
    private Button submitButton;
    /**
     * send() and submit() fill these from the text fields; the response callback reads pwd again
     * and stores it under KeepUser after a reset succeeds.
     */
    public String phone, code, pwd;
    /**
     * Replaced in onCreate by the Intent's "os" and "regId" extras, which are sent with the reset
     * request.
     */
    String regId = "", os = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_pwd);

        mainQueue = Volley.newRequestQueue(mContext);
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        // getStringExtra returns null when an extra is absent, so os and regId are then null
        // rather than the empty-string initial values.
        os = getIntent().getStringExtra("os");
        regId = getIntent().getStringExtra("regId");

        bind_var();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this screen's queue so it dispatches no further requests once the activity is
        // destroyed.
        mainQueue.stop();
        //注销倒计时
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Looks up the form and header views, attaches the shared clickListener to back, send and
     * submit, and sets the header title; it must run after setContentView.
     */
    private void bind_var() {
        phoneText = (TextView) findViewById(R.id.phone);
        pwdText = (TextView) findViewById(R.id.et_newPwd);
        submitButton = (Button) findViewById(R.id.submit);

        codeText = (TextView) findViewById(R.id.et_code);
        timeButton = (Button) findViewById(R.id.send);

        submitButton.setOnClickListener(clickListener);
        timeButton.setOnClickListener(clickListener);


        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);

        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("\u627e\u56de\u5bc6\u7801");
    }

    public void send() {
        // The trimmed phone number must be non-empty, otherwise a toast is shown and neither the
        // timer nor the request is started.
        phone = phoneText.getText().toString().trim();
        if (phone.equals("")) {
            Toast.makeText(mContext, "\u8f93\u5165\u624b\u673a\u53f7", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.e("countDownTimer:", String.valueOf(countDownTimer));

        if (countDownTimer == null) {
            // Runs for 30 * 3000 = 90,000 ms and ticks every 1,000 ms, so the button counts down
            // from about 90 seconds. Each tick shows the whole seconds left and keeps the button
            // disabled, and onFinish re-enables it with the resend label.
            countDownTimer = new CountDownTimer(30 * 3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    timeButton.setText((millisUntilFinished / 1000) + "\u79d2");
                    Log.e("millisUntilFinished:", String.valueOf(millisUntilFinished));

                    timeButton.setEnabled(false);
                }

                @Override
                public void onFinish() {
                    timeButton.setText("\u91cd\u65b0\u53d1\u9001");
                    timeButton.setEnabled(true);
                }
            };
        }
        //启动倒计时
        countDownTimer.start();


        // The code request goes out right after the countdown starts; if it fails, the user only
        // sees a toast and the button stays disabled until the timer ends.
        getCode();
    }

    /**
     * Builds the signed body {timeStr, sign, phone} for User/SendFindMessage and posts it with
     * which = 1, which shows no loading dialog and takes no further action on success.
     */
    public void getCode() {


        //获取签名信息
        String timeStr = MyCommon.getTimestr();
        // The signature is derived from the same timeStr that is sent beside it, so both values
        // come from this one call.
        String sign = MyCommon.getSignTest(timeStr);

        JSONObject jo = new JSONObject();
        try {
            jo.put("timeStr", timeStr);
            jo.put("sign", sign);
            jo.put("phone", phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String httpurl = MyCommon.getHttpUrl("User/SendFindMessage");
        com_post_data_json(httpurl, jo, 1);
    }

    /**
     * Checks the phone, then the code, then that the password is present and at least 6 characters
     * long, stopping at the first failure with a toast; for example, a 5-character password is
     * rejected before any request is made.
     */
    private void submit() {
        phone = phoneText.getText().toString().trim();
        code = codeText.getText().toString().trim();
        pwd = pwdText.getText().toString().trim();
        if (phone.equals("")) {
            Toast.makeText(mContext, "\u8f93\u5165\u624b\u673a\u53f7", Toast.LENGTH_SHORT).show();
            return;
        }
        if (code.equals("")) {
            Toast.makeText(mContext, "\u8f93\u5165\u9a8c\u8bc1\u7801", Toast.LENGTH_SHORT).show();
            return;
        }
        if (pwd.equals("")) {
            Toast.makeText(mContext, "\u8f93\u5165\u5bc6\u7801", Toast.LENGTH_SHORT).show();
            return;
        } else if (pwd.length() < 6) {
            Toast.makeText(this, "\u5bc6\u7801\u4e0d\u80fd\u5c11\u4e8e6\u4f4d", Toast.LENGTH_SHORT).show();
            return;
        } else if (regId.equals("")) {
        }
        // Reached only after every field has passed its check.
        dl_json();

    }

    //向服务器提交找回密码信息
    private void dl_json() {
        //获取签名信息
        String timeStr = MyCommon.getTimestr();
        String sign = MyCommon.getSignTest(timeStr);

        // Besides the signed timestamp, the body carries the phone, the new password, the
        // verification code, os and regId.
        JSONObject jo = new JSONObject();
        try {
            jo.put("timeStr", timeStr);
            jo.put("sign", sign);

            jo.put("phone", phone);
            jo.put("password", pwd);
            jo.put("verificationCode", code);

            jo.put("os", os);
            jo.put("regId", regId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String httpurl = MyCommon.getHttpUrl("User/GetPwd");//获取json
        // which = 2 makes com_post_data_json show the loading dialog and, on success, log the user
        // in.
        com_post_data_json(httpurl, jo, 2);//通信+显示数据
    }




    @Override
    public void com_post_data_json(final String httpurl, JSONObject jsonObject, final int which) {
        // 含密码的请求体不写入日志
        final String requestLog = jsonObject.has("password") ? "<hidden>" : jsonObject.toString();
        // requestLog is also used in the success callback, so the hidden form covers that log line
        // too.
        Log.d(httpurl, requestLog);
        // Only the reset request shows the blocking loading dialog, but both callbacks call
        // CustomLoading.dis whatever the value of which.
        if (which == 2) {
            CustomLoading.init(mContext, true).show_rect();
        }
        JsonRequest<JSONObject> jsonRequest = new MyJsonRequest(Request.Method.POST, httpurl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(httpurl, "jsonObject\uff1a" + "Base -> " + requestLog);
                        Log.e(httpurl, "response\uff1a" + "Base -> " + response);
                        CustomLoading.dis();
                        try {
                            // The server signals success with error == 0. Any other value shows
                            // the server's message field as a toast, and a missing error key
                            // throws and is only printed.
                            if (response.getInt("error") == 0) {
                                //成功
                                if (which == 2) {
                                    try {
                                        // Expects data.user with userType as an int, while the
                                        // other fields are turned into strings. A missing key or a
                                        // non-Integer userType throws, is caught below and leaves
                                        // the user on this screen with no message.
                                        JSONObject data = response.getJSONObject("data");
                                        JSONObject user = (JSONObject) data.get("user");
                                        int userType = (int) user.get("userType");
                                        String loginName = String.valueOf(user.get("loginName"));
                                        String userCode = String.valueOf(user.get("userCode"));
                                        String governmentCode = String.valueOf(user.get("governmentCode"));
                                        String name = String.valueOf(user.get("name"));
                                        String TouXiang = String.valueOf(user.get("headImg"));

                                        // Copies the profile fields into the shared MyApplication
                                        // instance.
                                        MyApplication mAPP = ((MyApplication) getApplication());
                                        mAPP.setLoginnum(loginName);
                                        mAPP.setNickName(name);
                                        mAPP.setTouXiang(TouXiang);
                                        mAPP.setUserCode(userCode);
                                        mAPP.setGovernmentCode(governmentCode);
                                        mAPP.setUserType(userType);

                                        String data_str = data.toString();//接口返回的用户信息
                                        //存储数据
                                        SharedPreferences dataPreferences = getSharedPreferences("FrontUser", MODE_PRIVATE);
                                        //存入关键值
                                        SharedPreferences.Editor editor = dataPreferences.edit();
                                        // The whole data object is stored as data_str in
                                        // FrontUser; the splash screen opens the main tabs instead
                                        // of the login screen when this value is non-empty.
                                        editor.putString("data_str", data_str);
                                        editor.commit();//提交修改
                                        //记住账号密码

                                        SharedPreferences.Editor keepUserEditor = mContext.getSharedPreferences("KeepUser", MODE_PRIVATE).edit();
                                        keepUserEditor.putString("Loginnum", loginName);
                                        // Saves the login name together with the new password that
                                        // submit() just read into pwd.
                                        keepUserEditor.putString("Loginpwd", pwd);
                                        keepUserEditor.commit();//提交修改


                                        //跳转至主界面
                                        Intent intent = new Intent(mContext, BaseTabActivity.class);
                                        startActivity(intent);
                                        // Finishing waits 2,000 ms after BaseTabActivity is
                                        // started; Volley delivers responses on the main thread,
                                        // so this Handler posts to the main looper.
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                finish();
                                            }
                                        }, 2000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                //报错
                                Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network failures and timeouts end here: any loading dialog is dismissed
                        // and Volley's message is shown as a toast.
                        Log.e(httpurl, volleyError.getMessage(), volleyError);
                        CustomLoading.dis();
                        Toast.makeText(mContext, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        // Each attempt has a timeout of 50 * 10000 = 500,000 ms, with one retry and a backoff
        // multiplier of 1.0, so the retry also waits up to 500,000 ms.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50 * 10000, 1, 1.0f));

        mainQueue.add(jsonRequest);

    }


}
