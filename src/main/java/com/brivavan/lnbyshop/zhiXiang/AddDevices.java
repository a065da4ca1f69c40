/*
 * Lets the user enter a device identifier and registers it to the logged-in user, on a backend
 * chosen by the device name in the launching intent. onCreate reads the user's details from the
 * application object and the "name", "bind" and optional "device" extras; when "bind" is "1", the
 * device JSON prefills the input field. Submitting builds a signed request and posts it with code
 * 1, whose reply sets RESULT_OK and closes the screen. The 乐心血压计 takes two steps: a lookup posted
 * with code 2 returns its sn and deviceId, and only then is the bind posted with code 1.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivavan.lnbyshop.Base1Activity;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.myApplication.MyApplication;

import net.sf.json.JSONObject;

import org.json.JSONException;

public class AddDevices extends Base1Activity  {
    private String userCode,Loginnum,governmentCode,nickName,idCard;
    private ImageButton headerBack;
    private TextView headerTitle;
    String name="";
    /**
     * Parsed with net.sf.json from the "device" extra, while all requests use org.json; it stays
     * null unless "bind" is "1".
     */
    private JSONObject device=null;
    private Button bt_submit;
    private EditText et_sn;
    private Boolean hasDevice=false;
    private String bind="";
    //点击监听
    public View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.headerBack){
                finish();
            }
            if (v.getId() == R.id.bt_submit){
                submit();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_devices);
        //数据获得
        MyApplication app = (MyApplication) this.getApplication();
        userCode = app.getUserCode();
        Loginnum = app.getLoginnum();
        governmentCode=app.getGovernmentCode();
        nickName = app.getNickName();
        idCard = app.getIdCard();

        Intent intent=getIntent();
        name = intent.getStringExtra("name");
        bind = intent.getStringExtra("bind");
        // The "bind" extra must be present: calling equals on a missing extra throws
        // NullPointerException.
        if(intent.getStringExtra("bind").equals("1")){
            device=JSONObject.fromObject(intent.getStringExtra("device"));
        }
        bind_var();
    }

    private void bind_var() {
        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText(name);
        et_sn = (EditText) findViewById(R.id.et_sn);
        // Checks run on the device's JSON text in the order sn, imei, gatewayId, deviceId, mac,
        // and each match overwrites the field, so the last match wins. A device holding both sn
        // and mac shows its mac.
        if (device != null){
            hasDevice=true;
            if (String.valueOf(device).contains("sn")){
                et_sn.setText(device.getString("sn"));
            }
            if (String.valueOf(device).contains("imei")){
                et_sn.setText(device.getString("imei"));
            }
            if (String.valueOf(device).contains("gatewayId")){
                et_sn.setText(device.getString("gatewayId"));
            }
            // deviceId is not used to prefill for the 乐心血压计, which is looked up by its sn.
            if (String.valueOf(device).contains("deviceId") && !name.equals("乐心血压计")){
                et_sn.setText(device.getString("deviceId"));
            }
            if (String.valueOf(device).contains("mac")){
                et_sn.setText(device.getString("mac"));
            }
        }

        bt_submit = (Button) findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(clickListener);
    }

    /**
     * Rejects input that is empty after trimming; for example "  " shows the message and sends
     * nothing.
     */
    private void submit() {
        String sn = et_sn.getText().toString().trim();
        if (sn.equals("")){
            show_msg("输入不能为空");
            return;
        }
        commit(sn);
    }

    /**
     * Common fields (time string, its sign, platform, user code, phone, user name, region code) go
     * into every request. The device name then picks the key that carries the identifier and the
     * endpoint; for example, 智能4G手表 sends it as "imei", along with idCard, to DeviceXiaodou/Add.
     */
    private void commit(String sn) {
        //当前时间
        String timestr = MyCommon.getTimestr();
        //sign加密
        String sign = MyCommon.getSignTest(timestr);
        //接口地址
        String getUrl = "";
        org.json.JSONObject request = new org.json.JSONObject();
        try {
            request.put("timeStr", timestr);
            request.put("sign", sign);
            request.put("plateform", "shop");
            request.put("userCode", userCode);
            request.put("phone", Loginnum);
            request.put("userName", nickName);
            request.put("governmentCode", governmentCode);
            if (name.equals("机器人")) {
                request.put("sn", sn);
                getUrl = MyCommon.getDeviceUrl("DeviceXiaoLe/Add");
            }
            // This device returns before the post below, so the request built so far is dropped
            // and the lookup in selectXueYaJi takes its place.
            if (name.equals("乐心血压计")){
                selectXueYaJi(sn);
                return;
            }
            if (name.equals("苏仁生命检测带")){
                request.put("mac", sn);
                getUrl = MyCommon.getDeviceUrl("DeviceJianCeDai/Add");
            }
            if (name.equals("智能4G手表")){
                request.put("idCard", idCard);
                request.put("imei", sn);
                getUrl = MyCommon.getDeviceUrl("DeviceXiaodou/Add");
            }
            if (name.equals("宜居Mesh网关")){
                request.put("gatewayId", sn);
                getUrl = MyCommon.getDeviceUrl("DeviceYjgateway/Add");
            }
            if (name.equals("宜居睡倍健")){
                request.put("deviceId", sn);
                getUrl = MyCommon.getDeviceUrl("DeviceYjsbjian/Add");
            }
            if (name.equals("三诺血糖仪")){
                request.put("sn", sn);
                getUrl = MyCommon.getDeviceUrl("DeviceQzXuetangyi/Add");
            }
            if (name.equals("爱奥乐血压计")){
                request.put("sn", sn);
                getUrl = MyCommon.getDeviceUrl("XueYaJi/Add");
            }
        }catch (Exception e){
            Log.e("btn_submit",e.getMessage());
        }
        clickEnable = false;
        com_post_data_jsonObject(getUrl, request,1);
    }

    /**
     * First step of the 乐心血压计 bind: sends the entered value to the lookup endpoint under code 2,
     * whose reply is handed to bindXueYaJi.
     */
    private void selectXueYaJi(String sn) {
        //当前时间
        String timestr = MyCommon.getTimestr();
        //sign加密
        String sign = MyCommon.getSignTest(timestr);
        org.json.JSONObject request = new org.json.JSONObject();
        try {
            request.put("timeStr", timestr);
            request.put("sign", sign);
            request.put("value", sn);
        }catch (Exception e){
            Log.e("btn_submit",e.getMessage());
        }
        clickEnable = false;
        com_post_data_jsonObject(MyCommon.getHttpUrl("LeXinXueYaJi/QueryingDeviceId"), request,2);
    }
    @Override
    protected void receive_data_jsonObject(org.json.JSONObject jsonObject,int RequestCode) {
        // Code 1 is the reply to every bind post, so RESULT_OK tells the caller the device was
        // added before this screen closes.
        if(RequestCode == 1){
            AddDevices.this.setResult(RESULT_OK);
            finish();
        }
        if (RequestCode ==2){
            bindXueYaJi(jsonObject);
        }
    }

    /**
     * Second step: takes sn and deviceId from the reply's "data" object and posts the bind with
     * code 1. If "data" or either field is missing, the JSONException is printed and nothing is
     * posted.
     */
    private void bindXueYaJi(org.json.JSONObject jsonObject) {
        try {
            org.json.JSONObject data = jsonObject.getJSONObject("data");
            String sn = data.getString("sn");
            String deviceId = data.getString("deviceId");
            //当前时间
            String timestr = MyCommon.getTimestr();
            //sign加密
            String sign = MyCommon.getSignTest(timestr);
            org.json.JSONObject request = new org.json.JSONObject();
            request.put("timeStr", timestr);
            request.put("sign", sign);
            request.put("userCode", userCode);
            request.put("phone", Loginnum);
            request.put("plateform", "shop");
            request.put("userName", nickName);
            request.put("governmentCode", governmentCode);
            request.put("sn", sn);
            request.put("deviceId", deviceId);
            clickEnable = false;
            com_post_data_jsonObject(MyCommon.getDeviceUrl("LeXinXueYaJi/BindDevice"), request,1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
