/*
 * Lets the user pick a zone one level at a time from a list fetched from the server. onCreate
 * reads the parent zone code and name from the launching Intent. getData posts a signed request
 * for that parent's children, and receive_data_json2 fills the ListView through Adapter_One.
 * Tapping a row starts a fresh SelectZoneActivity for that child and finishes the current one, so
 * each level replaces the one before. When a level comes back empty, the name and code this screen
 * was opened with are sent in a broadcast with the action string, and the screen closes.
 */
package com.brivavan.lnbyshop.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavan.lnbyshop.BaseActivity;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.common.MyCommon;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectZoneActivity extends BaseActivity {
    private ListView testLv;
    private Adapter_One adapter_one;
    private String parentZoneCode,zoneName;
    private LinearLayout ll_back;
    /**
     * Broadcast action used when a zone with no children is chosen; a receiver must register this
     * same string to get the name and parentZoneCode extras.
     */
    public static final String action = "hehe";
    public View.OnClickListener clickListener = new View.OnClickListener() {
        Intent intent = new Intent();
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_back:
                    finish();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_zone);
        //设置状态栏颜色
        Window w = getWindow();
        w.setStatusBarColor(getResources().getColor(R.color.mainColor));

        // Both extras are read on every launch: parentZoneCode is sent to the server in getData
        // and compared again in receive_data_json2, and zoneName is only passed on in the
        // broadcast.
        Intent intent = getIntent();
        parentZoneCode = intent.getStringExtra("parentZoneCode");
        zoneName = intent.getStringExtra("name");
        Log.e("接收数据parentZoneCode-->",parentZoneCode);
        Log.e("接收数据zoneName-->",zoneName);
        bind_var();
        getData();
    }
    private  void bind_var(){
        testLv = (ListView)findViewById(R.id.test_lv);
        ll_back = (LinearLayout)findViewById(R.id.ll_back);
        ll_back.setOnClickListener(clickListener);
    }
    /**
     * Builds the request for the children of parentZoneCode and posts it with flag 1, which
     * receive_data_json2 checks to recognise this reply.
     */
    private void getData(){
        // The stored user data is a JSON string under FrontUser/data_str; if it is missing or
        // lacks user.governmentCode, the catch sets governmentCode to an empty string and the
        // request is still sent.
        String data_str = MyCommon.get_sp(mContext, "FrontUser", "data_str");
        String governmentCode;
        try {
            JSONObject jsonObject = new JSONObject(data_str);
            Log.e("返回数据-->", String.valueOf(jsonObject));
            JSONObject user = jsonObject.getJSONObject("user");
            governmentCode = user.getString("governmentCode");
        }catch (Exception e){
            e.printStackTrace();
            governmentCode = "";
        }
        // The sign is computed from this same timestamp, so both values must come from one
        // getTimestr call and be sent together.
        String timestr = MyCommon.getTimestr();
        String sign = MyCommon.getSignTest(timestr);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timeStr",timestr);
            jsonObject.put("sign",sign);
            jsonObject.put("governmentCode",governmentCode);
            jsonObject.put("parentZoneCode",parentZoneCode);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.e("参数",String.valueOf(jsonObject));
        String httpUrl = MyCommon.getHttpUrl("Zone/ListForUser");
        com_post_data_json2(httpUrl, jsonObject, 1);
    }
    @Override
    protected void receive_data_json2(Object data, int flag) {
        if (flag==1){
            try{
                JSONArray zones = (JSONArray) data;
                JSONArray jsonArray = new JSONArray();
                //如果跳转下级界面没有数据，等于判断parentZoneCode 是00000,未查询到数据
                if (zones.length()==0){
                    // Only this fixed identifier gets a toast; a parent with any other code that
                    // has no children is taken as the final choice.
                    if (parentZoneCode.equals("00000000-0000-0000-0000-000000000000")){
                        Toast.makeText(mContext,"未查询到数据",Toast.LENGTH_SHORT).show();
                    }else {
                        Log.e("222-->","222");
                        //想跳下级界面但是没有数据，就将地址发送到前一个activity
                        Intent intent = new Intent(action);
                        intent.putExtra("name",zoneName);
                        intent.putExtra("parentZoneCode",parentZoneCode);
                        sendBroadcast(intent);
                        finish();
                    }
                }else {
                    // Each server item is copied into a new object whose zoneCode is stored under
                    // the key parentZoneCode, because a tap passes it on as the parent of the next
                    // level: {name:A, zoneCode:X} becomes {name:A, parentZoneCode:X}.
                    for (int i = 0; i < zones.length(); i++) {
                        // get this object
                        JSONObject object = (JSONObject) zones.get(i);
                        String name = object.getString("name");
                        parentZoneCode = object.getString("zoneCode");
                        //put object
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name",name);
                        jsonObject.put("parentZoneCode",parentZoneCode);
                        jsonArray.put(jsonObject);
                    }
                    adapter_one = new Adapter_One(this,jsonArray);
                    testLv.setAdapter(adapter_one);
                    testLv.setSelection(4);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Adapter over the copied zone array: each row shows the name and, on tap, opens the next
     * level for that row's code.
     */
    public class Adapter_One extends BaseAdapter{

        private List<String> dataList;
        private String parentZoneCode;
        private JSONArray jsonArray;
        public Adapter_One(Context mcontext,JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }
        @Override
        public int getCount() {
            // A null array shows an empty list.
            return jsonArray==null?0:jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // An out-of-range position makes JSONArray.get throw, which is caught so null is
                // returned.
                return jsonArray!=null?jsonArray.get(position):null;
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled: a new view stores its ViewHolder as a tag, and a reused view
            // reads the holder back instead of looking up its children again.
            if(convertView==null){
                convertView = LayoutInflater.from(SelectZoneActivity.this.mContext).inflate(R.layout.zone_listview,null);

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }
            //set data
            String name = "";
            String parentZoneCode = "" ;
            try {
                JSONObject jsonObject = (JSONObject) jsonArray.get(position);
                Log.e("设置数据-->", String.valueOf(jsonObject));
                name = jsonObject.getString("name");
                parentZoneCode = jsonObject.getString("parentZoneCode");
                holder.contentTv.setText(jsonObject.getString("name"));
            }catch (JSONException e){
                e.printStackTrace();
            }
            // The listener is set again on every bind so a recycled row always opens the zone it
            // currently shows; if reading the row failed, it opens with empty strings.
            final String finalName = name;
            final String finalParentZoneCode = parentZoneCode;
            holder.ll_out.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("点击--》",finalName);
                    Log.e("点击parentZoneCode--》",finalParentZoneCode);
                    Intent intent = new Intent(SelectZoneActivity.this.mContext,SelectZoneActivity.class);
                    intent.putExtra("parentZoneCode",finalParentZoneCode);
                    intent.putExtra("name",finalName);
                    startActivity(intent);
                    // Finishing here keeps only one zone level on the back stack.
                    finish();
                }
            });
            return convertView;
        }

        public class ViewHolder{
            private RelativeLayout ll_out;
            TextView contentTv;
            ViewHolder(View view){
                contentTv = (TextView)view.findViewById(R.id.content_tv);
                ll_out = (RelativeLayout)view.findViewById(R.id.ll_out);
            }
        }

    }

}
