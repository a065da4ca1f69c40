/*
 * Shows a paged, pull-to-refresh list of heart-rate and respiratory-rate readings for the
 * signed-in user, fetched from the device endpoint SBJ/GetHeartRateData. onCreate wires the views,
 * the refresh listener and the paging defaults, then requests the first page. Pulling down resets
 * paging and replaces the list. Pulling up asks for the next page and appends it, but only while
 * the last page came back full. pageIndex, pageSize, haveornot and oldListArray are the shared
 * paging state, and after each first-page load the adapter reads the same JSONArray object that
 * oldListArray points to.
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

public class HeartReportActivity extends Base1Activity {
    private ImageButton headerBack;
    private TextView headerTitle;
    private PullToRefreshListView mPullRefreshListView;
    private String userCode;
    /**
     * Null until the first page arrives; after that it is the very array the adapter reads, so
     * items appended by pull-up show after notifyDataSetChanged.
     */
    private JSONArray oldListArray;
    /**
     * 1-based page number sent with the next request; it advances only when a full page comes
     * back.
     */
    private int pageIndex;
    private int pageSize;
    /**
     * 1 while more pages may exist, 0 once a page shorter than pageSize has arrived; pull-up
     * loading checks it.
     */
    private int haveornot;
    private Adapter_One adapter_one;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        Intent intent = new Intent();

        @Override
        public void onClick(View view) {
            // Only the back button is handled here, and it closes the screen.
            switch (view.getId()) {
                case R.id.headerBack:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_report);
        userCode = ((MyApplication) getApplication()).getUserCode();
        // Order matters: bind_var finds the list view that bind_event and base_set_mothod use, and
        // base_set_mothod sets the paging values and creates the adapter before pulldown_data
        // sends the first request whose response updates that adapter.
        bind_var();
        bind_event();
        base_set_mothod();
        pulldown_data();
    }

    /**
     * 绑定变量
     */
    private void bind_var() {
        headerBack=findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle=findViewById(R.id.headerTitle);
        headerTitle.setText("心率报告");
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
    }

    /**
     * 配置方法
     */
    private void base_set_mothod() {
        pageIndex=1;
        pageSize=10;
        haveornot=1;//是否过拉

        // BOTH enables pull-down (refresh) and pull-up (load more); the two label proxies below
        // set the header texts and the footer texts separately.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示

        //listview 设置
        adapter_one=new Adapter_One(mContext,oldListArray);
        // The adapter starts while oldListArray is still null, so getCount reports 0 until the
        // first response hands it an array.
        mPullRefreshListView.getRefreshableView().setAdapter(adapter_one);
    }

    /**
     * 绑定事件
     */
    private void bind_event() {
        //上拉、下拉刷新
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the header with the current date and time as its last-updated label.
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resets paging so the next response is treated as page 1 and further pages are
                // allowed again.
                pageIndex=1;
                pageSize=10;
                haveornot=1;
                pulldown_data();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // With no more pages, no request is sent; the refresh is completed after a 50 ms
                // post so the footer's loading state still closes.
                if(haveornot==1){
                    pullup_data();
                }else{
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
     * 下拉刷新的数据
     */
    public void pulldown_data(){
        // The request is signed from a fresh timestamp through MyCommon; timeStr and sign travel
        // with the user code, a fixed date range and the current paging values.
        String timeStr= MyCommon.getTimestr();

        String sign= MyCommon.getSignTest(timeStr);

        JSONObject postObject = new JSONObject();
        try {
            postObject.put("timeStr", timeStr);
            postObject.put("sign", sign);
            postObject.put("userCode", userCode);
            postObject.put("startTime", "2020-05-20");
            postObject.put("endTime", "2090-10-20");
            postObject.put("pageIndex", pageIndex);
            postObject.put("pageSize", pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("参数",String.valueOf(postObject));

        // clickEnable stays false until receive_data_jsonObject sets it back in either branch.
        clickEnable = false;
        // The trailing 1 marks a first-page load, which receive_data_jsonObject handles by
        // replacing the whole list.
        com_post_data_jsonObject(MyCommon.getDeviceUrl("SBJ/GetHeartRateData"),postObject,1);
    }

    /**
     * 上拉刷新的数据
     */
    private void pullup_data() {
        // Builds the same request as pulldown_data, with pageIndex already advanced by the
        // previous full page.
        String timeStr= MyCommon.getTimestr();

        String sign= MyCommon.getSignTest(timeStr);

        JSONObject postObject = new JSONObject();
        try {
            postObject.put("timeStr", timeStr);
            postObject.put("sign", sign);
            postObject.put("userCode", userCode);
            postObject.put("startTime", "2020-05-20");
            postObject.put("endTime", "2090-10-20");
            postObject.put("pageIndex", pageIndex);
            postObject.put("pageSize", pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("参数",String.valueOf(postObject));

        clickEnable = false;
        // Tag 2 makes receive_data_jsonObject append the returned page instead of replacing the
        // list.
        com_post_data_jsonObject(MyCommon.getDeviceUrl("SBJ/GetHeartRateData"),postObject,2);
    }

    /**
     * 接收信息
     */
    @Override
    protected void receive_data_jsonObject(JSONObject jsonObject, int who) {
        Log.e("返回参数-->", String.valueOf(jsonObject));
        // Page-1 branch. With pageSize 10: 10 items move pageIndex from 1 to 2 and keep loading
        // enabled; 7 items set haveornot to 0, so pull-up stops requesting; 0 items also show a
        // no-data toast.
        if (who == 1) {//第一次加载
            Log.e("加载--》","1");
            try {
                clickEnable = true;
                // getJSONArray throws if "list" is absent, which jumps to the catch and leaves the
                // paging state unchanged.
                oldListArray = jsonObject.getJSONArray("list");
                if(oldListArray.length()<pageSize){
                    haveornot=0;//下一次不加载
                    if(oldListArray.length()==0){
                        Toast.makeText(mContext,"暂无数据",Toast.LENGTH_SHORT).show();
                    }

                }else{
                    pageIndex=pageIndex+1;//下一次请求的页码
                }
                mPullRefreshListView.onRefreshComplete();
                // Hands the adapter the same array object that later pull-up pages are appended
                // into.
                adapter_one.updateListView(oldListArray);
            } catch (Exception e) {
                e.printStackTrace();
                // Completing the refresh here as well keeps the indicator from staying open after
                // a malformed response.
                mPullRefreshListView.onRefreshComplete();
            }
        }

        // Pull-up branch, with the same short-page rule: for example, page 2 returning 4 of 10
        // items disables further loads and leaves pageIndex at 2.
        if (who == 2) {//上拉加载
            Log.e("刷新--》","2");
            try {
                clickEnable = true;
                JSONArray newListArray = jsonObject.getJSONArray("list");
                //判断是否过拉
                if(newListArray.length()<pageSize){
                    haveornot=0;//下一次不加载
                }else{
                    pageIndex=pageIndex+1;//下一次请求的页码
                }

                for (int i=0;i<newListArray.length();i++){
                    // Appending into oldListArray changes the adapter's data in place because both
                    // refer to one array.
                    oldListArray.put(newListArray.get(i));
                }
                adapter_one.notifyDataSetChanged();
                mPullRefreshListView.onRefreshComplete();
            } catch (Exception e) {
                e.printStackTrace();
                mPullRefreshListView.onRefreshComplete();
            }
        }
    }

    //listview中的数据
    public class Adapter_One extends BaseAdapter {

        /**
         * Each row is a JSONObject with heartBeat, respiratoryRate and sendDateTime; the array may
         * be null before the first load.
         */
        private JSONArray jsonArray;
        /**
         * The context argument is not stored; rows are inflated with the activity's mContext.
         */
        public Adapter_One(Context context, JSONArray jsonArray) {
            this.jsonArray=jsonArray;
        }

        /**
         * Caches a row's views so that recycled rows skip the findViewById lookups.
         */
        public class ViewHolder {
            private TextView tv_heartBeat;
            private TextView tv_respiratoryRate;
            private TextView tv_sendDateTime;
            private RelativeLayout ll_out;

            ViewHolder(View convertView) {
                tv_heartBeat=convertView.findViewById(R.id.tv_heartBeat);
                tv_respiratoryRate=convertView.findViewById(R.id.tv_respiratoryRate);
                tv_sendDateTime=convertView.findViewById(R.id.tv_sendDateTime);
                ll_out=convertView.findViewById(R.id.ll_out);
            }
        }

        @Override
        public int getCount() {
            // A null array counts as an empty list.
            return jsonArray == null ? 0 : jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // JSONArray.get throws for an out-of-range index; that is logged and null is
                // returned.
                return jsonArray == null ? null : jsonArray.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are row positions, so they change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when the list has no recycled view to reuse; otherwise the
            // holder kept in the view's tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.heart_report_listview, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {

                // A missing key throws JSONException, and the catch leaves the row's text views
                // showing what they last held.
                JSONObject jobj = (JSONObject) jsonArray.get(position);
                Log.e("设置数据-->",String.valueOf(jobj));
                String heartBeat = jobj.getString("heartBeat");
                String respiratoryRate = jobj.getString("respiratoryRate");
                String sendDateTime = jobj.getString("sendDateTime");

                holder.tv_heartBeat.setText("心率："+heartBeat+" (次/分)");
                // The send time is formatted through MyCommon.getFormatTime, and both rates carry
                // a per-minute unit suffix.
                holder.tv_sendDateTime.setText(MyCommon.getFormatTime(sendDateTime));
                holder.tv_respiratoryRate.setText("呼吸率："+respiratoryRate+" (次/分)");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        //更新数据列表
        public void updateListView(JSONArray jsonArray) {
            // Only the reference is replaced; the caller keeps using the same array for later
            // appends.
            this.jsonArray = jsonArray;
            //通知listView刷新
            notifyDataSetChanged();
        }

    }
}
