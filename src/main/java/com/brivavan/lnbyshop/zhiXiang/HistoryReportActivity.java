/*
 * Shows a paged, pull-to-refresh list of the signed-in user's reports from the Report/Page
 * endpoint; each row has a hospital name, an inspection time and a grid of report images. onCreate
 * wires the views, the refresh listener and the paging defaults, then loads page 1. Pulling down
 * resets paging and replaces the list. Pulling up appends the next page only while the previous
 * page came back full, which is tracked through pageIndex, pageSize and haveornot. The adapter
 * rebuilds each row's image grid from the item's reportImgList, four images per line, loading each
 * image with Glide.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivavan.lnbyshop.BaseActivity;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.myApplication.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryReportActivity extends BaseActivity {
    private ImageButton headerBack;
    private TextView headerTitle;
    private PullToRefreshListView mPullRefreshListView;
    private String userCode;
    /**
     * Null until page 1 arrives; from then on it is the same array object the adapter displays, so
     * pull-up pages are appended straight into it.
     */
    private JSONArray oldListArray;
    /**
     * 1-based page to request next; it is incremented only after a page comes back with pageSize
     * items.
     */
    private int pageIndex;
    private int pageSize;
    /**
     * 1 allows pull-up requests; 0 means the last page was short, so pull-up only closes the
     * footer.
     */
    private int haveornot;
    private Adapter_One adapter_one;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        Intent intent = new Intent();

        @Override
        public void onClick(View view) {
            // The back button is the only view routed here, and it finishes the activity.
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
        setContentView(R.layout.activity_history_report);
        userCode = ((MyApplication) getApplication()).getUserCode();
        // bind_var must run first because the other setup steps use mPullRefreshListView, and
        // base_set_mothod must precede pulldown_data so the paging values and adapter exist when
        // the response is handled.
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
        headerTitle.setText("历史报告");
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
    }

    /**
     * 配置方法
     */
    private void base_set_mothod() {
        pageIndex=1;
        pageSize=10;
        haveornot=1;//是否过拉

        // Enables both directions: pulling from the top refreshes, and pulling from the bottom
        // loads more; the header and footer label texts are configured separately below.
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
        // Attached with a null array at first; getCount treats that as zero rows until
        // updateListView supplies data.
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
                // The header shows when this refresh happened as its last-updated text.
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Back to page 1 with loading re-enabled, so a list that had reached its end can
                // grow again after a refresh.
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
                // When the end has been reached, the footer is closed after a 50 ms post instead
                // of sending another request.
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
        // timeStr and its signature from MyCommon.getSignTest are sent with the user code and
        // paging values; no date range is sent here.
        String timeStr= MyCommon.getTimestr();

        String sign= MyCommon.getSignTest(timeStr);

        JSONObject postObject = new JSONObject();
        try {
            postObject.put("timeStr", timeStr);
            postObject.put("sign", sign);
            postObject.put("userCode", userCode);
            postObject.put("pageIndex", pageIndex);
            postObject.put("pageSize", pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("参数1",String.valueOf(postObject));

        // Stays false until receive_data_json1 resets it at the start of either branch.
        clickEnable = false;
        // Tag 1 tells receive_data_json1 to replace the list with this page.
        com_post_data_json1(MyCommon.getHttpUrl("Report/Page"),postObject,1);
    }

    /**
     * 上拉刷新的数据
     */
    private void pullup_data() {
        // Identical body to pulldown_data except for tag 2, which makes the response append rather
        // than replace.
        String timeStr= MyCommon.getTimestr();

        String sign= MyCommon.getSignTest(timeStr);

        JSONObject postObject = new JSONObject();
        try {
            postObject.put("timeStr", timeStr);
            postObject.put("sign", sign);
            postObject.put("userCode", userCode);
            postObject.put("pageIndex", pageIndex);
            postObject.put("pageSize", pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("参数2",String.valueOf(postObject));

        clickEnable = false;
        com_post_data_json1(MyCommon.getHttpUrl("Report/Page"),postObject,2);
    }

    /**
     * 接收信息
     */
    @Override
    protected void receive_data_json1(JSONObject jsonObject, int who) {
        // First-page branch. Example with pageSize 10: a 10-item page sets pageIndex to 2; a
        // 3-item page sets haveornot to 0; an empty page also shows a no-data toast.
        if (who == 1) {//第一次加载
            Log.e("加载--》","1");
            try {
                clickEnable = true;
                // Throws if the response has no "list" array; the catch then only closes the
                // refresh.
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
                // From here on the adapter and oldListArray share one array object.
                adapter_one.updateListView(oldListArray);
            } catch (Exception e) {
                e.printStackTrace();
                // Also closing the refresh on failure keeps the pull indicator from hanging.
                mPullRefreshListView.onRefreshComplete();
            }
        }

        // Load-more branch: a page shorter than pageSize ends paging, and a full page moves
        // pageIndex forward by one.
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
                    // Copies each new item into the shared array so the adapter sees it without
                    // being handed a new array.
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
         * Rows are report objects with hospitalName, inspectTime and a reportImgList of {url}
         * entries.
         */
        private JSONArray jsonArray;
        /**
         * The passed context is ignored; mContext from the activity is used for inflating views
         * and loading images.
         */
        public Adapter_One(Context context, JSONArray jsonArray) {
            this.jsonArray=jsonArray;
        }

        /**
         * Holds one image address, already resolved through MyCommon.getImgUrl in getView.
         */
        class ImageBean {
            private String path;

            public String getPath() {
                return path;
            }

            public void setPath(String path) {
                this.path = path;
            }
        }

        /**
         * Caches a row's views together with its current image list, so both travel with the
         * recycled view.
         */
        public class ViewHolder {
            private TextView tv_hospitalName;
            private TextView tv_inspectTime;
            private RelativeLayout ll_out;

            private LinearLayout linearLayout =null;
            /**
             * Owned by the holder, so it must be cleared before each rebind or the images of the
             * view's previous item would remain.
             */
            private ArrayList<ImageBean> imageBeans = new ArrayList<ImageBean>();

            ViewHolder(View convertView) {
                tv_hospitalName=convertView.findViewById(R.id.tv_hospitalName);
                tv_inspectTime=convertView.findViewById(R.id.tv_inspectTime);
                ll_out=convertView.findViewById(R.id.ll_out);

                linearLayout=(LinearLayout)convertView.findViewById(R.id.linearlayout1);
            }

            /**
             * Rebuilds the grid from scratch: old rows are removed, then a new horizontal row
             * starts at every index divisible by 4. Example: 6 images give rows of 4 and 2; 0
             * images leave the grid empty. layout is non-null whenever it is used because index 0
             * always creates a row.
             */
            private void updateLayout() {
                linearLayout.removeAllViews();
                LinearLayout layout = null;
                for (int i = 0; i < imageBeans.size(); i++) {
                    if (i % 4 == 0) {//每行4张
                        layout = new LinearLayout(mContext);
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        linearLayout.addView(layout);
                    }
                    ImageView img = new ImageView(mContext);
                    setImgLayoutParams(img);
                    setImageBitmap(img,imageBeans.get(i).getPath());
                    layout.addView(img);
                }
            }

            private void setImgLayoutParams(ImageView imgView) {
                // Sizes are in pixels: a 140 by 140 square with a 20-pixel gap on its right, and
                // the image cropped to fill it.
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(0, 0);
                layoutParam.width=140;
                layoutParam.height=layoutParam.width;
                layoutParam.rightMargin = 20;
                imgView.setLayoutParams(layoutParam);
                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            }

            private void setImageBitmap(ImageView imgv,String url){
                try {
                    // Glide loads the image into the view asynchronously; an exception thrown
                    // while starting the load is only logged.
                    Glide.with(HistoryReportActivity.this.mContext).load(url).into(imgv);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getCount() {
            // A null array means no rows.
            return jsonArray == null ? 0 : jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // Out-of-range positions make JSONArray.get throw; the exception is logged and
                // null returned.
                return jsonArray == null ? null : jsonArray.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates only when no recycled view is offered; a reused view brings its holder back
            // from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.old_listview, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // item is reassigned below, so the click listener cannot capture it directly;
            // clickedItem is the unchanging copy it can capture.
            JSONObject item=null;
            try {

                JSONObject jobj = (JSONObject) jsonArray.get(position);
                item=jobj;
                Log.e("设置数据-->",String.valueOf(jobj));
                String hospitalName = jobj.getString("hospitalName");
                String inspectTime = jobj.getString("inspectTime");
                // Throws if reportImgList is absent, which skips the image rebuild and leaves the
                // grid as the recycled view last had it.
                JSONArray reportImgList = jobj.getJSONArray("reportImgList");


                holder.tv_hospitalName.setText(hospitalName);
                holder.tv_inspectTime.setText(MyCommon.getFormatTime(inspectTime));

                // Clearing first keeps images from the item this view showed before out of this
                // row.
                holder.imageBeans.clear();

                for (int i=0;i<reportImgList.length();i++){
                    JSONObject image = (JSONObject) reportImgList.get(i);
                    String url = image.getString("url");

                    HistoryReportActivity.Adapter_One.ImageBean imageBean = new HistoryReportActivity.Adapter_One.ImageBean();
                    // Each stored url is passed through MyCommon.getImgUrl before Glide loads it.
                    imageBean.setPath(MyCommon.getImgUrl(url));
                    holder.imageBeans.add(imageBean);
                    Log.e("图片视图-->", String.valueOf(holder.imageBeans.size()));
                }
                // The grid is rebuilt once, after every image path has been collected.
                holder.updateLayout();


            } catch (JSONException e) {
                e.printStackTrace();
            }

            // If parsing failed before item was set, clickedItem is null and a tap logs null.
            JSONObject clickedItem = item;
            // A new listener is set on every bind and replaces the one from the view's previous
            // item; it only logs the tapped item.
            holder.ll_out.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("点击-->",String.valueOf(clickedItem));
                }
            });
            return convertView;
        }

        //更新数据列表
        public void updateListView(JSONArray jsonArray) {
            // Stores the caller's array itself, which later pull-up pages are appended into.
            this.jsonArray = jsonArray;
            //通知listView刷新
            notifyDataSetChanged();
        }

    }
}
