/*
 * Collects a real name, a bank card number and a bank name, checks them, and posts them with the
 * logged-in phone number to the server's card-add endpoint. onCreate creates the Volley queue and
 * reads the login number, then bind_var wires the header back button, the agreement text and the
 * submit button to one listener. A submit click runs submitBandCard, which stores the trimmed
 * inputs in fields; submit signs them into JSON, and com_post_data_json sends the POST. On a zero
 * Error code the card number goes back to the caller as a RESULT_OK result and the screen closes.
 * The intent field is shared by the agreement launch and that result.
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
import com.brivavan.lnbyshop.register.AgreementActivity;
import com.brivavan.lnbyshop.utils.ValidateUtil;

import org.json.JSONObject;

public class BandCardAddActivity extends Activity {
    /**
     * One Intent serves both the agreement screen launch and the success result, which is why the
     * response handler only needs to reset its class before adding the bandCard extra.
     */
    Intent intent = new Intent();
    /**
     * Read from MyApplication in onCreate and sent as the "phone" parameter.
     */
    public String Loginnum;//用户登录手机号

    private Context mContext;
    /**
     * Created in onCreate and stopped in onDestroy, so requests live only as long as this screen.
     */
    private RequestQueue mainQueue;

    private TextView headerTitle,AgreeText;
    private ImageButton headerBack;

    private EditText et_name,et_bandCard,et_bandName;
    private Button submitButton;
    /**
     * Filled by submitBandCard before submit runs; submit and the success handler read these
     * fields, so submit must not be called before validation has stored them.
     */
    private String reallyName,bankcard,bankName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_band_card_add);


        mContext=this;
        // Each instance gets its own queue rather than sharing one across screens.
        mainQueue= Volley.newRequestQueue(this);

        //获取登录账号
        MyApplication application = (MyApplication) getApplication();
        Loginnum=application.getLoginnum();

        bind_var();
    }

    private void bind_var(){
        headerTitle=(TextView)findViewById(R.id.headerTitle);
        headerBack=(ImageButton)findViewById(R.id.headerBack);

        et_name=(EditText)findViewById(R.id.et_name);
        et_bandCard=(EditText)findViewById(R.id.et_bandCard);
        et_bandName=(EditText)findViewById(R.id.et_bandName);
        AgreeText=(TextView) findViewById(R.id.sendAgree);
        submitButton = (Button)findViewById(R.id.submit);


        headerTitle.setText("银行卡号添加");

        submitButton.setOnClickListener(clickListener);
        AgreeText.setOnClickListener(clickListener);
        headerBack.setOnClickListener(clickListener);
    }
    /**
     * Checks the clicked id against back, agreement text and submit in turn; each id matches at
     * most one branch.
     */
    public View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId()==R.id.headerBack){
                BandCardAddActivity.this.finish();
            }
            if (v.getId()==R.id.sendAgree){
                intent.setClass(mContext, AgreementActivity.class);
                startActivity(intent);
            }
            if (v.getId()==R.id.submit){
                submitBandCard();
            }
        }
    };
    /**
     * Stops at the first failed check with a toast and sends nothing; for example a name of only
     * spaces trims to "" and fails the first check before the card is read. The card must be
     * non-empty and pass ValidateUtil.checkBankCard, and the bank name is read only after that.
     */
    public void submitBandCard(){
        reallyName=et_name.getText().toString().trim();
        if (reallyName.equals("")){
            Toast.makeText(mContext,"真实姓名不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        bankcard=et_bandCard.getText().toString().trim();
        if (bankcard.equals("")){
            Toast.makeText(mContext,"银行卡号不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ValidateUtil.checkBankCard(bankcard)){
            Toast.makeText(mContext,"银行卡号格式不正确",Toast.LENGTH_SHORT).show();
            return;
        }
        bankName=et_bandName.getText().toString().trim();
        if (bankName.equals("")){
            Toast.makeText(mContext,"银行名称不能为空",Toast.LENGTH_SHORT).show();
            return;
        }

        submit();
    }
    public void submit() {
        // sign is computed from this timestr, so both must come from the same call to match on the
        // server.
        String timestr = MyCommon.getTimestr();
        String sign = MyCommon.getSignTest(timestr);

        JSONObject params = new JSONObject();
        // If a put throws, the trace is printed and the request is still sent with the fields
        // added so far.
        try {
            params.put("timestr", timestr);
            params.put("sign", sign);
            params.put("phone", Loginnum);
            params.put("reallyName", reallyName);
            params.put("bankcard", bankcard);
            params.put("bankName", bankName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String urlStr = "api/Common/BankcardAdd";
        // MyCommon.getHttpUrl turns the relative API path into the full request URL.
        urlStr = MyCommon.getHttpUrl(urlStr);
        Log.e("参数", String.valueOf(params));
        com_post_data_json(urlStr, params, 1);


    }
    /**
     * Shows a loading overlay before queueing, and both the success and error listeners dismiss it
     * so it never stays up after a reply.
     */
    public void com_post_data_json(final String httpurl, final JSONObject postdata, int len) {
        Log.d(httpurl, postdata.toString());
        CustomLoading.init(mContext, true).show_rect();
        JsonRequest<JSONObject> json_http = new JsonObjectRequest(Request.Method.POST, httpurl, postdata, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                CustomLoading.dis();
                // A reply missing an integer Error or a Message string throws into the catch
                // below, which leaves the screen as it is.
                try {
                    // Error equal to 0 means success; any other value shows the server's Message
                    // and keeps the form open for correction.
                    if (response.getInt("Error") == 0) {
                        intent.setClass(mContext, HousekeepersAdminActivity.class);
                        intent.putExtra("bandCard",bankcard);
                        Toast.makeText(mContext,"添加成功",Toast.LENGTH_SHORT).show();
                        // HousekeepersAdminActivity starts this screen with request code 1 and
                        // reads the bandCard extra from this intent.
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    } else {
                        Toast.makeText(mContext, response.getString("Message"), Toast.LENGTH_SHORT).show();
                        Log.e("message", response.getString("Message"));
                    }
                } catch (Exception e) {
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
        // The first argument of DefaultRetryPolicy is the initial timeout in milliseconds, so
        // 500000 gives 500 seconds per try, with Volley's default retry count and backoff
        // multiplier.
        json_http.setRetryPolicy(new DefaultRetryPolicy(500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mainQueue.add(json_http);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue here halts its dispatch threads once the screen is gone.
        mainQueue.stop();
    }

}
