/*
 * Shows a paged list of sleep alarms for the user whose code is read from the application object.
 * onCreate binds the views, installs the two-way pull listener, sets up paging and the adapter,
 * then fetches page 1 at once. Pulling down resets paging and replaces the list, while pulling up
 * appends the next page only while haveornot is 1. Both requests post to the same endpoint with
 * different type tags, and receive_data_jsonObject branches on that tag. The request and response
 * sides share pageIndex, pageSize, haveornot and oldListArray, and Adapter_One renders each alarm
 * from that shared JSONArray.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivavan.lnbyshop.Base1Activity;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.myApplication.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepAlarmActivity extends Base1Activity {

    private ImageButton headerBack;
    private TextView headerTitle;
    /**
     * Read once in onCreate and sent as userCode in every request body.
     */
    private String userCode;

    /**
     * The page the next request asks for; it starts at 1 and moves forward only when a response
     * returns a full page.
     */
    private int pageIndex;
    private int pageSize;
    /**
     * 1 while more pages may exist, 0 once a response returns fewer than pageSize rows; pull-up
     * checks it before sending any request.
     */
    private int haveornot;

    /**
     * Every row on screen: a type 1 response replaces it and a type 2 response appends to it in
     * place. It is null until the first response arrives.
     */
    private JSONArray oldListArray; //列表数据
    private PullToRefreshListView mPullRefreshListView;
    private Adapter_One adapter_one;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_alarm);

        //获取全局变量中的User_Code
        MyApplication appInfo=(MyApplication)getApplication();
        userCode=appInfo.getUserCode();

        // Order matters: bind_var must find the list view before bind_event and base_set_mothod
        // use it, and base_set_mothod must set pageIndex and pageSize before pulldown_data reads
        // them.
        bind_var();
        bind_event();
        base_set_mothod();
        // The first load goes through the type 1 path, so its response replaces the still-empty
        // list.
        pulldown_data();
    }

    /***************************************************************************
     *                         初始化变量和绑定UI组件                            *
     **************************************************************************/
    private void bind_var() {
        /*标题栏组件*/
        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);

        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText("睡眠报警");

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
    }

    /**
     * Sets the paging start values, enables pulling at both ends with their labels, and attaches
     * an adapter that starts with no rows.
     */
    private void base_set_mothod(){
        pageIndex=1;
        pageSize=10;
        haveornot=1;

        /*拉刷新控件设置*/
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        /*拉刷新控件设置-0.下拉加载*/
        ILoadingLayout startLabels_1 = mPullRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels_1.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
        startLabels_1.setRefreshingLabel("正在玩命加载中...");// 刷新时
        startLabels_1.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示
        /*拉刷新控件设置-1.上拉刷新*/
        ILoadingLayout endLabels_1 = mPullRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels_1.setPullLabel("正在上拉刷新...");
        endLabels_1.setRefreshingLabel("正在玩命加载中...");
        endLabels_1.setReleaseLabel("放开以刷新");

        /*初始化列表cell*/
        adapter_one = new Adapter_One(mContext, oldListArray);
        mPullRefreshListView.getRefreshableView().setAdapter(adapter_one);
    }

    /***************************************************************************
     *                         按钮响应函数                                     *
     **************************************************************************/

    /**
     * 控件按钮点击监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        //intent
        Intent it = new Intent();
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.headerBack:
                    finish();
                    break;

            }
        }
    };

    /***************************************************************************
     *                         拉刷新                                     *
     **************************************************************************/

    private void bind_event() {
        /*拉刷新控件设置*/
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            /*下拉刷新*/
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // 更新刷新时间
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Resetting to page 1 makes the next response go through the type 1 branch, which
                // replaces the list instead of appending to it.
                pageIndex=1;
                pageSize=10;
                haveornot=1;
                pulldown_data();
            }
            /*上拉加载*/
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // 更新刷新时间
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // With haveornot at 0 no request is sent, so nothing else would end the refresh.
                if( haveornot==1 ) {
                    pullup_data();
                }else{
                    // 上拉刷新-列表控件刷新完成
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullRefreshListView.onRefreshComplete();
                        }
                    }, 50);
                }

            }
        });

    }

    /**
     * 下拉刷新 , 显示数据
     */
    public void pulldown_data() {
        // The sign is derived from this same timeStr, which is sent next to it, so both must come
        // from this one call.
        String timeStr=MyCommon.getTimestr();
        String sign=MyCommon.getSignTest(timeStr);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timeStr", timeStr); //当前时间错
            jsonObject.put("sign", sign); //签名
            jsonObject.put("userCode", userCode);  //用户ID
            // The same fixed date range goes out with every request; only pageIndex and pageSize
            // change between pages.
            jsonObject.put("startTime", "2020-05-20"); //开始时间
            jsonObject.put("endTime", "2090-10-20"); //结束时间
            jsonObject.put("pageIndex", pageIndex); //当前页
            jsonObject.put("pageSize", pageSize); //页面大小

        } catch ( Exception e ) {
            e.printStackTrace();
        }
        Log.e("参数",""+jsonObject);
        // Cleared before sending and set back to true in receive_data_jsonObject when either
        // response type is handled.
        clickEnable = false;
        // Tag 1 routes the reply to the replace branch of receive_data_jsonObject.
        com_post_data_jsonObject(MyCommon.getDeviceUrl("SBJ/GetSleepAlarm"), jsonObject, 1);
    }


    /**
     * 网络请求-上拉加载
     */
    private void pullup_data() {
        // Builds the same body as pulldown_data. pageIndex is already one past the last full page
        // loaded, and tag 2 at the end makes the reply append.
        String timeStr=MyCommon.getTimestr();
        String sign=MyCommon.getSignTest(timeStr);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timeStr", timeStr); //当前时间错
            jsonObject.put("sign", sign); //签名
            jsonObject.put("userCode", userCode);  //用户ID

            jsonObject.put("startTime", "2020-05-20"); //开始时间
            jsonObject.put("endTime", "2090-10-20"); //结束时间

            jsonObject.put("pageIndex", pageIndex); //当前页
            jsonObject.put("pageSize", pageSize); //页面大小
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        Log.e("参数",""+jsonObject);
        clickEnable = false;
        com_post_data_jsonObject(MyCommon.getDeviceUrl("SBJ/GetSleepAlarm"), jsonObject, 2);
    }



    /**
     * Branches on the tag sent with the request: 1 for a pull-down or first load, 2 for a pull-up.
     */
    @Override
    protected void receive_data_jsonObject(JSONObject responseInfo, int type) {
        Log.e("返回参数-->",""+ responseInfo);

        JSONArray newlist;  //列表数据

        if( type==1 ) {
            Log.e("加载--》","1");
            try {
                clickEnable = true;
                oldListArray=responseInfo.getJSONArray("list");
                // Example with pageSize 10: 10 rows advance pageIndex to 2 for the next pull-up,
                // while 7 rows set haveornot to 0 and leave pageIndex at 1. 0 rows also show the
                // no-data toast.
                if( oldListArray.length()<pageSize){
                    //说明没有下页
                    haveornot=0;
                    if(oldListArray.length()==0){
                        Toast.makeText(mContext,"暂无数据",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    pageIndex+=1;
                }
                // 列表控件刷新完成
                mPullRefreshListView.onRefreshComplete();
                //更新显示
                adapter_one.updateListView(oldListArray);
            } catch (Exception e) {
                e.printStackTrace();
                // Ends the spinner even when the response has no readable list, so the control
                // does not stay in its refreshing state.
                mPullRefreshListView.onRefreshComplete();
            }

        }

        if( type==2 ) {
            Log.e("刷新--》","2");
            try {
                clickEnable = true;
                newlist=responseInfo.getJSONArray("list");
                // Example: after page 1 filled 10 rows, page 2 returns 4, so haveornot becomes 0,
                // pageIndex stays 2 and the list grows to 14 rows.
                if( newlist.length()<pageSize ){
                    //说明没有下页
                    haveornot=0;
                }else{
                    pageIndex+=1;
                }

                // 上拉加载-将得来的数据放进去
                for(int i=0; i<newlist.length(); i++){
                    // Appends into the same JSONArray the adapter already holds from
                    // updateListView, so notifyDataSetChanged below is enough to show the new
                    // rows.
                    oldListArray.put(newlist.get(i));
                }
                // 上拉刷新-列表控件刷新完成
                mPullRefreshListView.onRefreshComplete();
                //更新显示
                adapter_one.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
                mPullRefreshListView.onRefreshComplete();
            }
        }


    }


    /**
     * Binds each element of a JSONArray, expected to be a JSONObject with alarmType and
     * sendDateTime, to one row of the sleep alarm layout.
     */
    public class Adapter_One extends BaseAdapter {
        private JSONArray jsonArray;

        public Adapter_One(Context context, JSONArray jsonArray) {
            // Keeps the array by reference, so rows appended to it elsewhere show after
            // notifyDataSetChanged.
            this.jsonArray = jsonArray;
        }

        public class ViewHolder {
            private TextView tv_sendDateTime;
            private TextView tv_alarmType;
            private RelativeLayout ll_out;

            ViewHolder(View view) {
                tv_sendDateTime=(TextView) view.findViewById(R.id.tv_sendDateTime);
                tv_alarmType=(TextView) view.findViewById(R.id.tv_alarmType);
                ll_out=(RelativeLayout) view.findViewById(R.id.ll_out);
            }
        }

        @Override
        public int getCount() {
            // A null array counts as zero rows.
            return jsonArray == null ? 0 : jsonArray.length();
        }
        @Override
        public Object getItem(int position) {
            try {
                return jsonArray != null ? jsonArray.get(position) : null;
            } catch (Exception e) {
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
            // 第一次初始化
            if (convertView == null) {
                // Inflated only when there is no view to recycle; recycled rows reuse the holder
                // stored in their tag.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.sleep_alarm_listview, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                //取数据
                JSONObject data = (JSONObject) jsonArray.get(position);
                Log.e("设置数据-->",""+ data);
                // getString throws JSONException for a missing key; the catch below then returns
                // the row without setting new text.
                String alarmType= data.getString("alarmType");
                String sendDateTime= data.getString("sendDateTime");
                //报警类型
                if(alarmType.equals("sleeplimitstart")){
                    alarmType="入睡过晚";
                }else if(alarmType.equals("sleeplimitend")){
                    alarmType="起床过晚";
                }else if(alarmType.equals("onbed")){
                    alarmType="上床时间过晚";
                }else if(alarmType.equals("outbednumber")){
                    alarmType="离床次数多于设置值";
                }else if(alarmType.equals("outbedtimeonce")){
                    alarmType="单次离床时间多于设置值";
                }else if(alarmType.equals("outbedtimecount")){
                    alarmType="累计离床时间多于设置值";
                }else if(alarmType.equals("bodymove")){
                    alarmType="体动次数多于设置值";
                }else if(alarmType.equals("heartrate")){
                    alarmType="心率异常";
                }else if(alarmType.equals("breath")){
                    alarmType="呼吸率异常";
                }

                holder.tv_alarmType.setText(alarmType);
                // The raw sendDateTime string is reformatted by MyCommon.getFormatTime before
                // display.
                holder.tv_sendDateTime.setText(MyCommon.getFormatTime(sendDateTime));


            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        //更新数据
        public void updateListView(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
            notifyDataSetChanged();
        }

    }


}
