/*
 * Shows one user's mesh gateway and which kinds of sensor are attached to it. onCreate reads the
 * user code from MyApplication and binds the views. getData then builds a signed request and posts
 * it through Base1Activity's com_post_data_jsonObject with flag 1. The overridden
 * receive_data_jsonObject handles the reply by writing the gateway id into tv_id and switching the
 * icon of each listed item's model to a highlighted drawable. The alarm row opens AlarmActivity,
 * and the back button closes the screen.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavan.lnbyshop.Base1Activity;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.myApplication.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeshGatewayActivity extends Base1Activity
{
    /**
     * userCode selects whose gateway is requested, and id holds the gatewayId from the reply.
     */
    private String userCode,id;

    private TextView headerTitle;
    private ImageButton headerBack;

    private TextView tv_id;	//id
    /**
     * Each sensor icon keeps its layout background until a matching model appears in the reply. No
     * code here resets an icon, so icons only change from default to highlighted.
     */
    private ImageView iv_hwtcq,iv_mccgq,iv_sjcgq,iv_jjan,iv_wsdcgq,iv_gdywtcq,iv_rqxlbjq;
    private RelativeLayout rl_bjsj;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mesh_gateway);

        MyApplication app = (MyApplication) getApplication();
        userCode = app.getUserCode();

        // Views must be bound before getData, because the reply handler writes into tv_id and the
        // icons.
        bind_var();

        getIntent();
        getData();
    }

    private void bind_var()
    {
        headerBack = findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText("MESH网关");

        tv_id = findViewById(R.id.tv_id);
        iv_hwtcq = findViewById(R.id.iv_hwtcq);
        iv_mccgq = findViewById(R.id.iv_mccgq);
        iv_sjcgq = findViewById(R.id.iv_sjcgq);
        iv_jjan = findViewById(R.id.iv_jjan);
        iv_wsdcgq = findViewById(R.id.iv_wsdcgq);
        iv_gdywtcq = findViewById(R.id.iv_gdywtcq);
        iv_rqxlbjq = findViewById(R.id.iv_rqxlbjq);
        rl_bjsj = findViewById(R.id.rl_bjsj);
        rl_bjsj.setOnClickListener(clickListener);
    }

    private void getData()
    {
        // The request body holds this time string, a signature MyCommon derives from it, and the
        // user code.
        String timestr = MyCommon.getTimestr();
        String sign = MyCommon.getSignTest(timestr);
        JSONObject requestdata = new JSONObject();
        try
        {
            requestdata.put("timeStr", timestr);
            requestdata.put("sign", sign);
            requestdata.put("userCode", userCode);

        } catch (Exception e)
        {
            Log.e("btn_submit", e.getMessage());
        }
        // This flag is inherited from Base1Activity and is cleared just before the request is
        // posted.
        clickEnable = false;
        // This screen makes only this one request, so the handler below never checks the flag.
        com_post_data_jsonObject(MyCommon.getDeviceUrl("YJGateway/ListMesh"), requestdata, 1);
    }

    @Override
    protected void receive_data_jsonObject(JSONObject jsonObject, int flag)
    {

        try
        {
            // If deviceYjgateway or gatewayId is missing, the getter throws and the outer catch
            // prints it. The item list is then skipped and no icon changes.
            JSONObject json = jsonObject.getJSONObject("deviceYjgateway");
            id = json.getString("gatewayId");
            tv_id.setText(id);

            JSONArray jsonArray=jsonObject.getJSONArray("deviceYjgatewayItemList");
            for(int i=0;i<jsonArray.length();i++)
            {
                // Each item has its own try, so an item without a model key is skipped and the
                // loop goes on with the rest.
                try
                {
                    JSONObject item=(JSONObject)jsonArray.get(i);
                    String model=item.getString("model");

                    // Matching is exact and case-sensitive, and each model string maps to one
                    // icon. An unknown model changes nothing, and a model listed twice just sets
                    // the same drawable again. The icons use different highlight drawables (yq1 to
                    // yq4).
                    if(model.equals("SY28012"))//SY28012 红外探测器
                    {
                        iv_hwtcq.setBackgroundResource(R.drawable.yq1_liang);
                    }if(model.equals("SY28013"))//SY28013 门磁传感器
                    {
                        iv_mccgq.setBackgroundResource(R.drawable.yq1_liang);
                    }if(model.equals("SY28014"))//SY28014  声警传感器
                    {
                        iv_sjcgq.setBackgroundResource(R.drawable.yq1_liang);
                    }if(model.equals("SY28016"))//SY28016  紧急按钮
                    {
                        iv_jjan.setBackgroundResource(R.drawable.yq2_liang);
                    }if(model.equals("SY28017"))//SY28017  温湿度传感器
                    {
                        iv_wsdcgq.setBackgroundResource(R.drawable.yq1_liang);
                    }if(model.equals("SY28015"))//SY28015  光电烟雾探测器
                    {
                        iv_gdywtcq.setBackgroundResource(R.drawable.yq3_liang);
                    }if(model.equals("SY05039"))//SY05039 燃气传感器
                    {
                        iv_rqxlbjq.setBackgroundResource(R.drawable.yq4_liang);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * One listener serves both the back button and the alarm row. Its Intent is created once and
     * reused, and mContext comes from Base1Activity.
     */
    public View.OnClickListener clickListener = new View.OnClickListener()
    {
        Intent intent = new Intent();

        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.headerBack)
            {
                finish();
            }
            if (v.getId() == R.id.rl_bjsj)
            {
                intent.setClass(mContext, AlarmActivity.class);
                startActivity(intent);
            }
        }
    };
}
