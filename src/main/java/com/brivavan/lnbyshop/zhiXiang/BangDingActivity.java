/*
 * Lets the user pick one of eight device types to bind, driven by a JSON object of bind flags
 * passed in as the data extra. onCreate parses that JSON and wires every device button to one
 * shared listener. Each click reads that device's flag and opens AddDevices with request code 1.
 * For five device types, a bound flag instead passes an already-bound message to show_msg and
 * stops. When AddDevices returns RESULT_OK, onActivityResult passes RESULT_OK back to this
 * screen's own caller and closes it.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivavan.lnbyshop.Base1Activity;
import com.brivavan.lnbyshop.R;

import net.sf.json.JSONObject;

public class BangDingActivity extends Base1Activity {
    private ImageButton headerBack;
    private TextView headerTitle;
    /**
     * One button per device type; all share clickListener and differ only by view id.
     */
    private ImageButton ib_jqr, ib_xlsb, ib_sbj, ib_jtwg, ib_xty, ib_xyj, ib_smjcd, ib_xyj_aal;
    
    /**
     * Parsed once in onCreate and read on every click. Each device has an int flag key where 1
     * means bound, and some devices also have a sibling Obj key whose device object is forwarded.
     */
    JSONObject data=null;



    public View.OnClickListener clickListener = new View.OnClickListener() {
        // Created once with the listener and reused by every click; the target class, bind and
        // name are set again before each launch.
        Intent intent = new Intent();

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.headerBack) {
                BangDingActivity.this.finish();
            }
            //机器人
            if (view.getId() == R.id.ib_jqr) {
                // For the robot, the blood-pressure meter and the monitoring belt, a bound flag
                // still opens AddDevices. With xiaoLe 1 and xiaoLeObj {device:{...}}, the click
                // sends bind "1" plus that device object as JSON text; with xiaoLe 0 it sends bind
                // "0" and no device object of its own.
                int bind=data.getInt("xiaoLe");
                if(bind==1){
                    JSONObject xiaoLeObj=data.getJSONObject("xiaoLeObj");
                    intent.putExtra("device",String.valueOf(xiaoLeObj.getJSONObject("device")));
                }
                intent.setClass(mContext, AddDevices.class);
                intent.putExtra("bind",String.valueOf(bind));
                intent.putExtra("name","机器人");
                // Request code 1 is the value onActivityResult checks before closing this screen.
                startActivityForResult(intent,1);
            }
            //血压计
            if (view.getId() == R.id.ib_xyj) {
                int bind=data.getInt("lxxueYaJi");
                if(bind==1){
                    JSONObject xueYaJiObj=data.getJSONObject("xueYaJiObj");
                    intent.putExtra("device",String.valueOf(xueYaJiObj.getJSONObject("device")));
                }
                intent.setClass(mContext, AddDevices.class);
                intent.putExtra("bind",String.valueOf(bind));
                intent.putExtra("name","乐心血压计");
                startActivityForResult(intent,1);
            }
            //生命检测带
            if (view.getId() == R.id.ib_smjcd) {
                int bind=data.getInt("srjianCeDai");
                if(bind==1){
                    JSONObject srjianCeDaiObj=data.getJSONObject("srjianCeDaiObj");
                    intent.putExtra("device",String.valueOf(srjianCeDaiObj.getJSONObject("device")));
                }
                intent.setClass(mContext, AddDevices.class);
                intent.putExtra("bind",String.valueOf(bind));
                intent.putExtra("name","苏仁生命检测带");
                startActivityForResult(intent,1);
            }
            //小豆手表
            if (view.getId() == R.id.ib_xlsb) {
                // For the watch, gateway, sleep monitor, glucose meter and the second
                // blood-pressure meter, a flag of 1 ends the click right after show_msg. Only
                // unbound devices of these types reach AddDevices.
                int bind=data.getInt("xiaoDou");
                if(bind==1){
                    show_msg("智能手表已绑定");
                    return;
                }
                if(bind==1){
                    JSONObject togWatchObj=data.getJSONObject("togWatchObj");
                    intent.putExtra("device",String.valueOf(togWatchObj.getJSONObject("device")));
                }
                intent.setClass(mContext, AddDevices.class);
                intent.putExtra("bind",String.valueOf(bind));
                intent.putExtra("name","智能4G手表");
                startActivityForResult(intent,1);
            }

            //网关
            if (view.getId() == R.id.ib_jtwg) {
                int bind=data.getInt("yjgateway");
                if(bind==1){
                    show_msg("宜居Mesh网关已绑定");
                    return;
                }
                if(bind==1){
                    JSONObject yjgatewayObj=data.getJSONObject("yjgatewayObj");
                    intent.putExtra("device",String.valueOf(yjgatewayObj.getJSONObject("device")));
                }
                intent.setClass(mContext, AddDevices.class);
                intent.putExtra("bind",String.valueOf(bind));
                intent.putExtra("name","宜居Mesh网关");
                startActivityForResult(intent,1);
            }
            //睡倍健
            if (view.getId() == R.id.ib_sbj) {
                int bind=data.getInt("yjsbjian");
                if(bind==1){
                    show_msg("宜居睡倍健已绑定");
                    return;
                }
                if(bind==1){
                    JSONObject yjsbjianObj=data.getJSONObject("yjsbjianObj");
                    intent.putExtra("device",String.valueOf(yjsbjianObj.getJSONObject("device")));
                }
                intent.setClass(mContext, AddDevices.class);
                intent.putExtra("bind",String.valueOf(bind));
                intent.putExtra("name","宜居睡倍健");
                startActivityForResult(intent,1);
            }
            //血糖仪
            if (view.getId() == R.id.ib_xty) {
                int bind=data.getInt("qzxueTangYi");
                if(bind==1){
                    show_msg("三诺血糖仪已绑定");
                    return;
                }
                if(bind==1) {
                    JSONObject xueTangYiObj = data.getJSONObject("xueTangYiObj");
                    intent.putExtra("device", String.valueOf(xueTangYiObj.getJSONObject("device")));
                }
                intent.setClass(mContext, AddDevices.class);
                intent.putExtra("bind",String.valueOf(bind));
                intent.putExtra("name","三诺血糖仪");
                startActivityForResult(intent,1);
            }
            //爱奥乐血压计
            if (view.getId() == R.id.ib_xyj_aal) {
                int bind=data.getInt("xueYaJiAiAoLe");
                if(bind==1){
                    show_msg("爱奥乐血压计已绑定");
                    return;
                }
                intent.setClass(mContext, AddDevices.class);
                intent.putExtra("bind",String.valueOf(bind));
                intent.putExtra("name","爱奥乐血压计");
                startActivityForResult(intent,1);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bang_ding);
        Intent intent = getIntent();
        // The data extra must hold JSON object text. It is parsed before bind_var so that data is
        // already set when any button is clicked.
        data = JSONObject.fromObject(intent.getStringExtra("data"));
        bind_var();
        Log.e("btn_submit", data.toString());
    }

    /**
     * Looks up the header and the eight device buttons in activity_bang_ding and attaches the
     * shared listener, so it must run after setContentView.
     */
    private void bind_var() {
        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("绑定设备");

        ib_jqr = (ImageButton) findViewById(R.id.ib_jqr);
        ib_xlsb = (ImageButton) findViewById(R.id.ib_xlsb);
        ib_sbj = (ImageButton) findViewById(R.id.ib_sbj);
        ib_jtwg = (ImageButton) findViewById(R.id.ib_jtwg);
        ib_xty = (ImageButton) findViewById(R.id.ib_xty);
        ib_xyj = (ImageButton) findViewById(R.id.ib_xyj);
        ib_smjcd = (ImageButton) findViewById(R.id.ib_smjcd);
        ib_xyj_aal = (ImageButton) findViewById(R.id.ib_xyj_aal);

        ib_jqr.setOnClickListener(clickListener);
        ib_xlsb.setOnClickListener(clickListener);
        ib_sbj.setOnClickListener(clickListener);
        ib_jtwg.setOnClickListener(clickListener);
        ib_xty.setOnClickListener(clickListener);
        ib_xyj.setOnClickListener(clickListener);
        ib_smjcd.setOnClickListener(clickListener);
        ib_xyj_aal.setOnClickListener(clickListener);


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the AddDevices launch with request code 1 closes this screen and
        // hands RESULT_OK up. Any other result leaves the user here to pick a device again.
        if(requestCode==1 && resultCode == RESULT_OK){
            //子Activity返回数据
    
            setResult(RESULT_OK);
            finish();
        }
    }
}
