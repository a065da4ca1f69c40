/*
 * Lets the user withdraw commission. The screen shows the balance passed in the "balance" extra,
 * takes a typed amount or fills in the balance's whole-number part, validates it and posts a
 * signed withdrawal request through a Volley queue. onCreate reads money before bind_var, because
 * the balance label and the fill-all action use it. A reply whose Error field is 0 sets RESULT_OK
 * and closes the screen; any other reply shows its Message and keeps the screen open for another
 * attempt.
 */
package com.brivavan.lnbyshop.housekeepers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.common.CustomLoading;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.myApplication.MyApplication;
import com.brivavan.lnbyshop.utils.ValidateUtil;

import org.json.JSONObject;

public class WithdrawActivity extends Activity {

    private TextView headerTitle,tv_money,cashAll;
    private ImageButton headerBack;
    private Context mContext;

    private RequestQueue mainQueue;//Volley队列
    /**
     * Balance text from the intent. It is parsed as a float each time it is truncated or compared,
     * so it must be numeric.
     */
    private String money;
    public String Loginnum;
    private EditText et_balance;
    private Button submitButton;

    /**
     * Set by submitWithdraw from the input field and read by submit for the request body.
     */
    private String amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        mContext = this;
        mainQueue = Volley.newRequestQueue(this);

        // The logged-in number, sent as the phone field of the request.
        Loginnum = ((MyApplication)getApplication()).getLoginnum();

        Intent intent = getIntent();
        money = intent.getStringExtra("balance");

        bind_var();
    }

    private void bind_var() {
        headerTitle = findViewById(R.id.headerTitle);
        headerBack = findViewById(R.id.headerBack);

        headerTitle.setText("佣金提现");
        headerBack.setOnClickListener(clickListener);

        et_balance = findViewById(R.id.et_balance);

        tv_money = findViewById(R.id.tv_money);
        tv_money.setText("当前返利金额为 ￥" + money);
        cashAll = findViewById(R.id.cashAll);
        cashAll.setOnClickListener(clickListener);

        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(clickListener);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.headerBack){
                finish();
            }

            // The int cast truncates toward zero: a balance of "123.75" fills in "123", so the
            // filled value never exceeds the balance.
            if(v.getId()==R.id.cashAll){
                // 全部提现：取返利金额的整数部分
                et_balance.setText(String.valueOf((int) Float.parseFloat(money)));
            }

            if(v.getId()==R.id.submit){
                submitWithdraw();
            }
        }
    };

    /**
     * The checks run in order (empty, then ValidateUtil.isMatches, then the balance bound). Each
     * failure shows a toast and returns before any request is built.
     */
    public void submitWithdraw(){
        amount = et_balance.getText().toString().trim();
        if(amount.equals("")){
            Toast.makeText(mContext,"提现金额不能为空",Toast.LENGTH_SHORT).show();
            return;
        }

        // This runs before Integer.parseInt below, which throws on non-integer text.
        if(!ValidateUtil.isMatches (amount)){
            Toast.makeText(mContext,"请输入正整数",Toast.LENGTH_SHORT).show();
            return;
        }

        // An integer is compared against a float. With a balance of "123.75", "123" passes and
        // "124" is rejected; an amount equal to the balance passes.
        if(Integer.parseInt(amount) > Float.parseFloat(money)){
            Toast.makeText(mContext,"输入金额不能大于返利总金额",Toast.LENGTH_SHORT).show();
            return;
        }

        submit();
    }

    /**
     * Builds the request body: a timestamp, a signature MyCommon derives from that same timestamp,
     * the phone number and the validated amount as text.
     */
    public void submit(){
        //加密部分
        String timeStr;
        String signString;
        timeStr = MyCommon.getTimestr();
        signString = MyCommon.getSignTest(timeStr);

        JSONObject param = new JSONObject();
        try {
            param.put("timestr",timeStr);
            param.put("sign",signString);
            param.put("phone", Loginnum);
            param.put("amount", amount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String httpurl = MyCommon.getHttpUrl("api/Appuser/HousekeepersWithdrawalAdd");

        Log.e("参数",String.valueOf(param));
        com_post_data_json(httpurl, param, 1);
    }

    /**
     * Shows a loading dialog and posts the JSON asynchronously; the success and error callbacks
     * both dismiss the dialog.
     */
    public void com_post_data_json(final String httpurl, final JSONObject param_str, final int type) {
        Log.d(httpurl, param_str.toString());

        CustomLoading.init(mContext,true).show_rect();

        //创建一个请求
        JsonRequest<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,httpurl, param_str, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                CustomLoading.dis();
                try{
                    // A reply without an Error or Message field ends in the empty catch, so
                    // nothing is shown and the screen stays open.
                    if (response.getInt("Error") == 0) {

                        // The caller receives RESULT_OK with no result data.
                        setResult(RESULT_OK);
                        WithdrawActivity.this.finish();

                    } else {
                        Toast.makeText(mContext,response.getString("Message"),Toast.LENGTH_SHORT).show();
                        Log.e("message",response.getString("Message"));
                    }
                }catch(Exception ee){
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(httpurl, volleyError.getMessage(), volleyError);
                CustomLoading.dis();
                Toast.makeText(mContext, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        //超时设置：单次超时500秒，最多重试1次
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(500000,1, 1.0f));

        //加入到队列里
        mainQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue's dispatcher threads stop with the screen, so requests still waiting in the
        // queue are not sent.
        mainQueue.stop();
    }
}
