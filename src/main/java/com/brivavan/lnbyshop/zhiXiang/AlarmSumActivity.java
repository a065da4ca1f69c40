/*
 * Lists all alarm records for the logged-in user in a pull-to-refresh list, loaded page by page
 * from the device server. onCreate binds the views, installs the refresh listener, sets the paging
 * state and adapter, then loads the first page. Pulling down resets paging and reloads with code
 * 1, which replaces the list; pulling up fetches the next page with code 2, which appends to it.
 * Both replies share pageIndex, pageSize and haveornot: a page shorter than pageSize marks the
 * end, and a full page moves pageIndex forward.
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

public class AlarmSumActivity extends Base1Activity {
    private String userCode;
    private ImageButton headerBack;
    private TextView headerTitle;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Holds all rows loaded so far and is the same array the adapter shows; it stays null until
     * the first reply with a "list".
     */
    private JSONArray oldListArray;
    private Adapter_One adapter_one;
    /**
     * pageIndex is the next page to request and pageSize the page length. haveornot is 1 while
     * more pages may exist and 0 after a short page.
     */
    private int pageIndex,pageSize,haveornot;
    //view监听事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        Intent intent = new Intent();
        public void onClick(View v) {
            if(v.getId() == R.id.headerBack){
                finish();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_sum);
        //获取员工号
        MyApplication app = (MyApplication) this.getApplication();
        userCode = app.getUserCode();
        //变量动态绑定
        bind_var();
        bind_event();
        base_set_mothod();
        pulldown_data();
    }

    private void bind_var() {
        //标题栏
        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("全部报警");
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
    }

    private void base_set_mothod() {
        pageIndex=1;
        //每页显示的个数
        pageSize=10;
        haveornot=1;
        //设置listview刷新模式
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        //设置刷新提示
        ILoadingLayout start = mPullRefreshListView.getLoadingLayoutProxy(true, false);
        start.setPullLabel("正在下拉刷新...");
        start.setRefreshingLabel("正在玩命加载中...");
        start.setReleaseLabel("放开以刷新");
        ILoadingLayout end = mPullRefreshListView.getLoadingLayoutProxy(false, true);
        end.setPullLabel("正在上拉刷新...");
        end.setRefreshingLabel("正在玩命加载中...");
        end.setReleaseLabel("放开以刷新");
        //列表适配
        adapter_one = new Adapter_One(this.mContext,oldListArray);
        mPullRefreshListView.getRefreshableView().setAdapter(adapter_one);
    }

    private void bind_event() {
        //设置下拉刷新监听
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //设置下拉刷新文本
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // 下拉刷新操作
                pageIndex=1;
                //每页显示的个数
                pageSize=10;
                haveornot=1;
                //进行下拉逻辑
                pulldown_data();
            }

            //设置终点判断
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 显示上一次刷新时间
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                //最后一条数据判断
                if (haveornot == 1) {
                    pullup_data();
                } else {
                    //没有更多数据，结束刷新状态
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
     * Sends the same request as pullup_data; only request code 1 tells the reply handler to
     * replace the list instead of appending.
     */
    public void pulldown_data() {
        //当前时间
        String timestr = MyCommon.getTimestr();
        //sign加密
        String sign = MyCommon.getSignTest(timestr);
        //接口地址
        String getUrl = MyCommon.getDeviceUrl("AlarmRecord/PageByUserCode");
        JSONObject request = new JSONObject();
        try {
            request.put("timeStr", timestr);
            request.put("sign",sign);
            request.put("userCode",userCode);
            request.put("pageIndex",pageIndex);
            request.put("pageSize",pageSize);
        }catch (Exception e){
            e.printStackTrace();
        }
        clickEnable=false;
        //进行请求（1是第一次刷新和加载）
        com_post_data_jsonObject(getUrl, request,1);
    }

    private void pullup_data() {
        //当前时间
        String timestr = MyCommon.getTimestr();
        //sign加密
        String sign = MyCommon.getSignTest(timestr);
        //接口地址
        String getUrl = MyCommon.getDeviceUrl("AlarmRecord/PageByUserCode");
        JSONObject request = new JSONObject();
        try {
            request.put("timeStr", timestr);
            request.put("sign",sign);
            request.put("userCode",userCode);
            request.put("pageIndex",pageIndex);
            request.put("pageSize",pageSize);
        }catch (Exception e){
            e.printStackTrace();
        }
        clickEnable=false;
        //进行请求（2是上拉加载更多）
        com_post_data_jsonObject(getUrl, request,2);
    }

    @Override
    protected void receive_data_jsonObject(JSONObject jsonObject, int RequestCode) {
        // Example with pageSize 10: a first page of 10 rows sets pageIndex to 2. A next page of 4
        // rows is appended, making 14 rows, and sets haveornot to 0, so later pull-ups stop
        // asking.
        if (RequestCode == 1) {
            Log.e("加载--》","1");
            try {
                clickEnable=true;
                //记录加载上来值
                oldListArray=jsonObject.getJSONArray("list");
                //条数跟分页数进行比较
                if (oldListArray.length() <  pageSize) {
                    haveornot=0;
                    //判断原有数据为空，需提示到达顶端
                    if(oldListArray.length()==0){
                        //到达顶端提示
                        Toast.makeText(mContext,"暂无数据",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //如果完全符合条数，则继续有下一页
                    pageIndex=pageIndex+1;
                }
                // The refresh indicator is cleared on success and in the catch, so a failed or
                // malformed reply does not leave the list stuck refreshing.
                mPullRefreshListView.onRefreshComplete();
                adapter_one.updateListView(oldListArray);
            } catch (Exception e) {
                e.printStackTrace();
                mPullRefreshListView.onRefreshComplete();
            }
        }
        if (RequestCode == 2) {
            Log.e("刷新--》","2");
            try {
                clickEnable=true;
                // Appending needs oldListArray from an earlier code 1 reply; without it the
                // exception is caught and only the indicator is cleared.
                JSONArray newListArray = jsonObject.getJSONArray("list");
                if (newListArray.length() < pageSize) {
                    haveornot=0;
                } else {
                    pageIndex = pageIndex + 1;
                }
                for (int i = 0; i < newListArray.length(); i++) {
                    oldListArray.put(newListArray.get(i));
                }
                mPullRefreshListView.onRefreshComplete();
                adapter_one.updateListView(oldListArray);
            } catch (Exception e) {
                e.printStackTrace();
                mPullRefreshListView.onRefreshComplete();
            }
        }
    }

    /**
     * 数据处理适配器
     */
    public class Adapter_One extends BaseAdapter {
        private JSONArray jsonArray;
        /**
         * The context argument is not kept; rows are inflated with the activity's mContext.
         */
        public Adapter_One(Context context, JSONArray data) {
            this.jsonArray=data;
        }
        @Override
        public int getCount() {
            // A null array counts as zero rows, covering the time before the first reply.
            return this.jsonArray == null ? 0 : jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            try{
                return jsonArray != null ? jsonArray.get(position) : null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they follow the current array order rather than the
            // records.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // Rows are recycled: a new row view gets a ViewHolder stored as its tag, and a reused
            // view takes its holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).
                        inflate(R.layout.alarm_sum_listview, null);
                mViewHolder = new ViewHolder(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                JSONObject jsonObject = (JSONObject) jsonArray.get(position);
                Log.e("设置数据-->",String.valueOf(jsonObject));
                String name = jsonObject.getString("deviceName");
                String time = jsonObject.getString("createTime");
                String remarks = jsonObject.getString("remarks");
                String location = jsonObject.getString("location");
                //设置数据
                mViewHolder.tv_name.setText(name);
                mViewHolder.tv_time.setText(MyCommon.getFormatTime(time));
                mViewHolder.tv_remarks.setText(remarks);
                // org.json's getString returns the text "null" for a JSON null, so that text is
                // treated like an empty location and the line is hidden.
                if (location.equals("") || location == null|| location.equals("null")){
                    mViewHolder.tv_location.setVisibility(View.GONE);
                }else {
                    // Visibility is set on both branches because a recycled row may have been
                    // hidden for an earlier item.
                    mViewHolder.tv_location.setVisibility(View.VISIBLE);
                    mViewHolder.tv_location.setText("地点：" + location);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
        /**
         * Replaces the shown array and redraws. The append path passes the same array it already
         * filled, so there the call only triggers the redraw.
         */
        public void updateListView(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
            notifyDataSetChanged();
        }
        public class ViewHolder {
            private TextView tv_name,tv_time,tv_remarks,tv_location;
            ViewHolder(View view) {
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_time = (TextView) view.findViewById(R.id.tv_time);
                tv_remarks = (TextView) view.findViewById(R.id.tv_remarks);
                tv_location = (TextView) view.findViewById(R.id.tv_location);
            }
        }
    }

}
