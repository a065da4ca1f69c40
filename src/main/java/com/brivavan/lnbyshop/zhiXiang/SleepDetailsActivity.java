/*
 * Shows a read-only list of sleep-state entries that arrive as a JSON string in the starting
 * intent's sbjSleepDurationList extra. onCreate parses that string with json-lib, putData turns
 * each element into a map of two display strings, and MyAdapter binds those maps to rows. Nothing
 * is fetched or changed after onCreate, and the back button finishes the activity.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.common.MyCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SleepDetailsActivity extends Activity {

    private ImageButton headerBack;
    private TextView headerTitle;

    private String sbjSleepDurationList;
    private ListView lv_myListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_details);

        /*标题栏组件*/
        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);

        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText("睡眠详情");

        //sbjSleepDurationList
        Intent intent = getIntent();
        // The extra is read once, then parsed and mapped in full before the adapter is attached.
        sbjSleepDurationList = intent.getStringExtra("sbjSleepDurationList");

        JSONArray sbjSleepDurationListArray=JSONArray.fromObject(sbjSleepDurationList);

        lv_myListView = (ListView)findViewById(R.id.lv_myListView);
        MyAdapter adapter = new MyAdapter(SleepDetailsActivity.this, putData(sbjSleepDurationListArray));
        lv_myListView.setAdapter(adapter);
    }


    /**
     * 控件按钮点击监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.headerBack:
                    finish();
                    break;
            }
        }
    };


    /**
     * Turns each array element into a map holding a sleepStatus label and a formatted
     * sendDateTime, in the order of the array.
     */
    public List<Map<String, Object>> putData(JSONArray sbjSleepDurationListArray){
        List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
        for(Object e : sbjSleepDurationListArray){
            Map<String,Object> map = new HashMap<String,Object>();
            JSONObject data = JSONObject.fromObject(e);
            String sleepStatus=data.getString("sleepStatus");
            String sleepStatusContent="";
            // Codes 0, 1 and 2 each get their own label; any other value, for example "3" or "7",
            // falls through to the last label.
            if(sleepStatus.equals("0")){
                sleepStatusContent="在床";
            }else if(sleepStatus.equals("1")){
                sleepStatusContent="清醒";
            }else if(sleepStatus.equals("2")){
                sleepStatusContent="浅睡";
            }else{
                sleepStatusContent="深睡";
            }
            map.put("sleepStatus", sleepStatusContent );
            // The raw sendDateTime is reformatted by MyCommon.getFormatTime; the formatted text is
            // what the row shows.
            map.put("sendDateTime", MyCommon.getFormatTime(data.getString("sendDateTime")));
            list.add(map);
        }
        return list;
    }


    /**
     * Adapter over the fixed list from putData; no method here changes the list after
     * construction.
     */
    class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<Map<String,Object>> list;
        public MyAdapter(Context context,List<Map<String,Object>> list){
            mInflater = LayoutInflater.from(context);
            this.list=list;
        }

        @Override
        public int getCount() {
            // The only caller shown passes the list returned by putData, which is always a list
            // object, possibly empty.
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // Inflates and looks up the two text views only for a new row; recycled rows take the
            // holder from their tag.
            if(view==null){
                holder = new ViewHolder();
                //通过LayoutInflater实例化布局
                view = mInflater.inflate(R.layout.list_item, null);
                holder.sleepStatus = (TextView)view.findViewById(R.id.tv_sleepStatus);
                holder.sendDateTime = (TextView)view.findViewById(R.id.tv_sendDateTime);
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }

            // The casts hold because putData stores only String values under both keys.
            holder.sleepStatus.setText((String) list.get(i).get("sleepStatus"));
            holder.sendDateTime.setText((String) list.get(i).get("sendDateTime"));
            return view;
        }

        public final class ViewHolder{
            public TextView  sleepStatus;
            public TextView  sendDateTime;
        }

    }

}
