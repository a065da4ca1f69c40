/*
 * Shows the signed-in user's bound devices as a grid of icon-and-label cells, and sends taps to
 * device and feature screens. onViewCreated reads the screen width and userCode, wires
 * pull-to-refresh and the three header buttons, then calls getData, which posts a signed request
 * to UserDevice/GetInfoApp. receive_data_jsonObject clears the grid and calls addLinearLayout once
 * for each device flag equal to 1, which fills deviceCells. It then packs those cells three to a
 * row inside ll_myDevice. deviceCells and ll_myDevice are shared state, so the refresh listener
 * and onActivityResult both call clearView before reloading.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.brivavan.lnbyshop.BaseFragment;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.myApplication.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhiXiangFragment extends BaseFragment {

    private ViewPager viewPager;
    private SwipeRefreshLayout swipeRefreshLayout;
    public String userCode;


    private JSONObject jsonObjectData = null;
    /**
     * Holds the cell views built by addLinearLayout until receive_data_jsonObject attaches them;
     * clearView swaps in a new empty array so old cells are not laid out again.
     */
    JSONArray deviceCells = new JSONArray();

    /**
     * Screen width in pixels, set in onViewCreated before getData; addLinearLayout sizes every
     * cell from it.
     */
    int width = 0;
    private LinearLayout ll_myDevice;
    private ImageButton ib_jkda;
    private ImageButton ib_tjsb;
    private ImageButton ib_sbbj;

    @Override
    protected View bindLayout(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected void bind_var(View view) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zhi_xiang, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // getMetrics reads the default display, so width is the full screen width, not the width
        // of this fragment's container.
        width = getMetrics(mContext).widthPixels;
        userCode = ((MyApplication) getActivity().getApplication()).getUserCode();

        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        // pullRefresh uses swipeRefreshLayout, so the field has to be assigned on the line above
        // first.
        pullRefresh();

        // ll_myDevice is looked up here and must be bound before getData, since clearView and
        // receive_data_jsonObject write to it.
        bind_btn(view);

        getData();
    }

    private void bind_btn(View view){
        ib_jkda = (ImageButton) view.findViewById(R.id.ib_jkda);
        ib_tjsb = (ImageButton) view.findViewById(R.id.ib_tjsb);
        ib_sbbj = (ImageButton) view.findViewById(R.id.ib_sbbj);
        ib_jkda.setOnClickListener(clickListener);
        ib_tjsb.setOnClickListener(clickListener);
        ib_sbbj.setOnClickListener(clickListener);
        ll_myDevice = view.findViewById(R.id.ll_myDevice);
    }

    /**
     * Only the add-device button is started for a result, with request code 1, which
     * onActivityResult checks. It passes the last reply as text, and that text is "null" before
     * any reply arrives, because String.valueOf prints a null object that way. Since the Intent is
     * shared, that "data" extra stays on it for later launches of the other two screens.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        // one Intent reused for every click
        Intent intent = new Intent();

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.ib_tjsb){
                intent.setClass(mContext,BangDingActivity.class);
                intent.putExtra("data", String.valueOf(jsonObjectData));
                startActivityForResult(intent, 1);
            }
            if(v.getId() == R.id.ib_jkda){
                intent.setClass(mContext,FitnessRecordActivity.class);
                startActivity(intent);
            }
            if(v.getId() == R.id.ib_sbbj){
                intent.setClass(mContext,AlarmSumActivity.class);
                startActivity(intent);
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return from the binding screen leaves the current grid as it is; only
        // request 1 with RESULT_OK reloads.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            //1.刷新数据
            clearView();
            getData();
        }
    }

    /**
     * If a put throws, the error is only logged and the request still goes out with the fields
     * added so far.
     */
    private void getData() {
        String timestr = MyCommon.getTimestr();
        String sign = MyCommon.getSignTest(timestr);
        JSONObject jsonObjectSend = new JSONObject();
        try {
            jsonObjectSend.put("timeStr", timestr);
            jsonObjectSend.put("sign", sign);
            jsonObjectSend.put("userCode", userCode);
            jsonObjectSend.put("plateform", "shop");
        } catch (Exception e) {
            Log.e("btn_submit", e.getMessage());
        }
        clickEnable = false;
        com_post_data_jsonObject(MyCommon.getDeviceUrl("UserDevice/GetInfoApp"), jsonObjectSend, 1);
    }


    /**
     * Each key read below must be present and convertible to int, or getInt throws JSONException
     * out of this method. Because clearView has already run, the grid is then left empty while
     * jsonObjectData holds that reply.
     */
    @Override
    protected void receive_data_jsonObject(JSONObject jsonObject, int return_type) throws JSONException {
        // Each reply replaces the grid, also when two replies come with no clear between them.
        clearView();
        jsonObjectData = jsonObject;
        int xiaoLe = jsonObject.getInt("xiaoLe");
        int lxxueYaJi = jsonObject.getInt("lxxueYaJi");
        int srjianCeDai = jsonObject.getInt("srjianCeDai");

        // Cells are queued in this fixed order, and only a flag exactly equal to 1 adds one. The
        // third argument becomes the cell's tag and picks the screen in goPage; the first cell,
        // for example, is tagged 2.
        int xiaoDou = jsonObject.getInt("xiaoDou");
        if (xiaoDou == 1) addLinearLayout("智能4G手表", R.drawable.xlsb, 2);

        int yjgateway = jsonObject.getInt("yjgateway");
        if (yjgateway == 1) addLinearLayout("宜居Mesh网关", R.drawable.jtwg, 3);

        int yjsbjian = jsonObject.getInt("yjsbjian");
        if (yjsbjian == 1) addLinearLayout("宜居睡倍健", R.drawable.sbj, 4);

        int qzxueTangYi = jsonObject.getInt("qzxueTangYi");
        if (qzxueTangYi == 1) addLinearLayout("三诺血糖仪", R.drawable.xty, 6);

        int xueYaJiAiAoLe = jsonObject.getInt("xueYaJiAiAoLe");
        if (xueYaJiAiAoLe == 1) addLinearLayout("爱奥乐血压计", R.drawable.xyj, 8);


        // row is declared outside the loop so that cells 1 and 2 join the row opened at cell 0.
        LinearLayout row = null;
        for (int i = 0; i < deviceCells.length(); i++) {
            LinearLayout cell = (LinearLayout) deviceCells.get(i);

            // A new horizontal row starts at every third cell, so five cells give rows of 3 and 2.
            // Since i = 0 always lands here, row is set before first use.
            if (i % 3 == 0) {
                row = new LinearLayout(mContext);
                row.setOrientation(LinearLayout.HORIZONTAL);
                ll_myDevice.addView(row);
            }
            row.addView(cell);
        }

    }

    /**
     * Builds one vertical cell, an image button above a centred label, and only queues it in
     * deviceCells; receive_data_jsonObject attaches it later. The cell is a third of the screen
     * minus 10 px wide, so on a 1080 px screen it is 1080 / 3 - 10 = 350 px, and three cells fit
     * across a row.
     */
    private void addLinearLayout(String title, int src, int deviceType) {

        LinearLayout linearLayout_big = new LinearLayout(mContext);
        linearLayout_big.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 3 - 10, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = 10;
        params.gravity = Gravity.CENTER;
        linearLayout_big.setLayoutParams(params);
        //图片
        ImageView imgbtn = new ImageButton(mContext);
        imgbtn.setBackgroundResource(src);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.gravity = Gravity.CENTER;
        imgbtn.setLayoutParams(linearParams);
        // The device type is stored as a boxed Integer, which goPage casts back to int.
        imgbtn.setTag(deviceType);
        imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPage(v);
            }
        });
        linearLayout_big.addView(imgbtn);
        //文字
        TextView textView = new TextView(mContext);
        textView.setText(title);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(textParams);
        linearLayout_big.addView(textView);

        deviceCells.put(linearLayout_big);
    }

    //跳转
    public void goPage(View v) {
        // A tapped cell arrives here with the Integer tag from addLinearLayout; a view with no tag
        // would fail on the cast below. Types 3 and 4 pass an empty "id" extra, types 1, 5 and 7
        // only show a message, and any other value does nothing.
        Intent intent = new Intent();
        int deviceType = (int) v.getTag();


        if (deviceType == 1)
            show_msg("功能开发中");
        if (deviceType == 5)
            show_msg("功能开发中");
        if (deviceType == 7)
            show_msg("功能开发中");

        if (deviceType == 2) {
            //小乐
                intent.setClass(mContext, XiaoLeActivity.class);
                startActivity(intent);
        }
        if (deviceType == 3) {
            //宜居Mesh网关
                intent.setClass(mContext, MeshGatewayActivity.class);
                intent.putExtra("id","");
                startActivity(intent);
        }
        if (deviceType == 4) {
            //宜居睡倍健
            intent.setClass(mContext, ShuiBeiJianActivity.class);
            intent.putExtra("id","");
            startActivity(intent);
        }
        if (deviceType == 6) {
            //三诺血糖仪
            intent.setClass(mContext, XueTangChartActivity.class);
            startActivity(intent);
        }
        if (deviceType == 8) {
            //爱奥乐血压计
            intent.setClass(mContext, XueYaChartAALActivity.class);
            startActivity(intent);
        }



    }


    //处理宽度
    public static DisplayMetrics getMetrics(Context context) {
        // Fills a fresh DisplayMetrics from the default display of the given context's window
        // manager; onViewCreated reads widthPixels from it.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    //刷新

    public void pullRefresh() {
        // Reloads through clearView and then getData, and hides the spinner right after getData
        // returns, not when the reply is handled.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                clearView();
                getData();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Empties both the on-screen rows and the cell queue. Clearing only the rows would attach the
     * old cells again on the next reply, and clearing only the queue would leave the old rows
     * showing.
     */
    public void clearView() {
        ll_myDevice.removeAllViews();
        try {
            deviceCells = new JSONArray("[]");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
