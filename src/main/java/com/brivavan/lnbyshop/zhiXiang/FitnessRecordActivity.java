/*
 * Shows a menu of health-record categories and opens the chart screen for whichever row is tapped,
 * plus an upload screen from the upload button. onCreate inflates the layout, sets up the status
 * bar through setStatusBar, and wires every row and button to one shared listener in bind_var. It
 * then shows the nickname held by MyApplication. The listener keeps no state beyond one reused
 * Intent whose target class is reset before each launch.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.myApplication.MyApplication;

public class FitnessRecordActivity extends Activity {
    private RelativeLayout ib_back;
    private ImageButton ib_upload;
    private LinearLayout ll_xueYa, ll_xueTang, ll_xueZhi, ll_xueYang, ll_niaoSuan, ll_xinLv, ll_danGuChun;
    /**
     * Set to this activity in onCreate before any click can happen; the listener uses it as the
     * context for each Intent target.
     */
    private Context mContext;
    private TextView tv_name;

    /**
     * Chooses the status-bar colour on API 21 and up: false, the value here, gives a transparent
     * bar, and true uses R.color.app_color.
     */
    protected boolean useThemestatusBarColor = false;

    /**
     * Dispatches only on view id. A matching row or the upload button sets the Intent target and
     * starts that screen with no extras, and the back area finishes the activity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        Intent intent = new Intent();

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.ib_back) {
                FitnessRecordActivity.this.finish();
            }
            if (view.getId() == R.id.ib_upload) {
                intent.setClass(mContext, UploadReportActivity.class);
                startActivity(intent);
            }
            //血压报表页面
            if (view.getId() == R.id.ll_xueYa) {
                intent.setClass(mContext, XueYaChartAALActivity.class);
                startActivity(intent);
            }
            //血糖报表页面
            if (view.getId() == R.id.ll_xueTang) {
                intent.setClass(mContext, XueTangChartActivity.class);
                startActivity(intent);
            }
            //血氧报表页面
            if (view.getId() == R.id.ll_xueYang) {
                intent.setClass(mContext, XueYangChartActivity.class);
                startActivity(intent);
            }
            //尿酸报表页面
            if (view.getId() == R.id.ll_niaoSuan) {
                intent.setClass(mContext, NiaoSuanChartActivity.class);
                startActivity(intent);
            }
            //胆固醇报表页面
            if (view.getId() == R.id.ll_danGuChun) {
                intent.setClass(mContext, ChunChartActivity.class);
                startActivity(intent);
            }
            //血脂报表页面
            if (view.getId() == R.id.ll_xueZhi) {
                intent.setClass(mContext, XueZhiChartActivity.class);
                startActivity(intent);
            }
            //心率报表页面
            if (view.getId() == R.id.ll_xinLv) {
                intent.setClass(mContext, XinLvChartActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitness_record);
        // mContext must be set and bind_var must run before the name block below, because bind_var
        // assigns the tv_name it writes to.
        mContext = this;
        setStatusBar();
        bind_var();

        String name = ((MyApplication) getApplication()).getNickName();
        // A null or empty nickname leaves tv_name with the layout's own text; otherwise a nickname
        // "A" shows as 姓名：A.
        if (name != null && !name.equals("")) {
            tv_name.setText("姓名：" + name);
        }
    }

    /**
     * Needs the layout from setContentView. ib_back is a RelativeLayout in this layout, not an
     * ImageButton, and every row and button shares clickListener.
     */
    private void bind_var() {
        ib_back = (RelativeLayout) findViewById(R.id.ib_back);
        ib_upload = (ImageButton) findViewById(R.id.ib_upload);
        ll_xueYa = (LinearLayout) findViewById(R.id.ll_xueYa);
        ll_xueTang = (LinearLayout) findViewById(R.id.ll_xueTang);
        ll_xueYang = (LinearLayout) findViewById(R.id.ll_xueYang);
        ll_xinLv = (LinearLayout) findViewById(R.id.ll_xinLv);
        ll_danGuChun = (LinearLayout) findViewById(R.id.ll_danGuChun);
        ll_xueZhi = (LinearLayout) findViewById(R.id.ll_xueZhi);
        ll_niaoSuan = (LinearLayout) findViewById(R.id.ll_niaoSuan);
        tv_name = (TextView) findViewById(R.id.tv_name);

        ib_back.setOnClickListener(clickListener);
        ib_upload.setOnClickListener(clickListener);

        ll_xueYa.setOnClickListener(clickListener);
        ll_xueTang.setOnClickListener(clickListener);
        ll_xueYang.setOnClickListener(clickListener);
        ll_xinLv.setOnClickListener(clickListener);
        ll_danGuChun.setOnClickListener(clickListener);
        ll_xueZhi.setOnClickListener(clickListener);
        ll_niaoSuan.setOnClickListener(clickListener);
    }

    /**
     * 设置状态栏
     */
    protected void setStatusBar() {
        // On Lollipop and newer, the layout flags let content extend under the status bar while
        // keeping stable insets, and the bar is then painted transparent or in the app colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (useThemestatusBarColor) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.app_color));
            } else {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat, API 19 and 20, the translucent-status flag is added to the window
            // attributes and keeps any flags already set.
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    localLayoutParams.flags;
        } else {
            // Below KitKat the window is left unchanged and only a short toast is shown.
            Toast.makeText(this, "低于4.4的android系统版本不存在沉浸式状态栏", Toast.LENGTH_SHORT).show();
        }
    }
}
