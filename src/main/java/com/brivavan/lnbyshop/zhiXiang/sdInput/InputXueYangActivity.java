/*
 * Records one xueYang reading entered by hand. onCreate takes the user code from the application,
 * then binds the views and builds a time picker, and one click listener routes back, time-row and
 * submit taps. submit checks the picked time in tv_time and the entered value, then posts them
 * with a timestamp, its sign and fromType 2 as request type 1. The reply handler closes the screen
 * with RESULT_OK.
 */
package com.brivavan.lnbyshop.zhiXiang.sdInput;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.brivavan.lnbyshop.Base1Activity;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.myApplication.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manual entry screen for an xueYang value. Unlike its sibling screens, it posts through
 * getHttpUrl.
 */
public class InputXueYangActivity extends Base1Activity {

    private Button          submit;
    private ImageButton headerBack;
    private TextView headerTitle;

    private RelativeLayout   rl_day;
    private TimePickerView   pvTime;
    private EditText et_xueYang ;
    private TextView tv_time;

    private String userCode;

    /**
     * One handler for three views. Since each id hits one branch, the separate ifs never run two
     * actions, and pvTime, built in initTime, exists before any tap arrives.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.headerBack) {
                finish();
            }
            if (view.getId() == R.id.rl_day) {
                pvTime.show(tv_time);
            }
            if (view.getId() == R.id.submit) {
                submit();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_xue_yang);

        MyApplication myApplication =(MyApplication) getApplication();
        userCode = myApplication.getUserCode();

        bind_var();
        initTime();
    }

    private void bind_var() {
        headerBack = findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText("血氧");

        tv_time = findViewById(R.id.tv_time);
        et_xueYang = findViewById(R.id.et_xueYang);
        submit = findViewById(R.id.submit);

        rl_day = findViewById(R.id.rl_day);
        rl_day.setOnClickListener(clickListener);
        submit.setOnClickListener(clickListener);
    }

    /**
     * The time label is checked before the value, and each failure shows its own message and
     * returns before any post. Only an exactly empty value is refused.
     */
    private void submit(){
        String   time = tv_time.getText().toString();
        String   xueYang = et_xueYang.getText().toString();
        // Blocks only while tv_time still holds this exact placeholder. A picked time replaces it
        // and passes.
        if (time.equals("未选择")) {
            show_msg("测量时间不能为空");
            return;
        } else if (xueYang.equals("")) {
            show_msg("血氧输入不能为空");
            return;
        }else {

            String timestr = MyCommon.getTimestr();
            // Derived from timestr, which is also sent, so both come from this one call.
            String sign    = MyCommon.getSignTest(timestr);
            JSONObject jsonObject;
            jsonObject = new JSONObject();
            try {
                jsonObject.put("timeStr", timestr);
                jsonObject.put("sign", sign);
                jsonObject.put("userCode", userCode);
                jsonObject.put("xueYang", xueYang);
                // This body carries fromType 2 where the other entry screens send deviceType.
                jsonObject.put("fromType", 2);
                jsonObject.put("inspectTime", time);
            } catch (Exception e) {
                Log.e("btn_submit", e.getMessage());
            }
            Log.e("上传报告接口", String.valueOf(jsonObject));
            // clickEnable is inherited, and it is cleared as the post begins.
            clickEnable = false;
            com_post_data_json(MyCommon.getHttpUrl("JKXueyang/Add"),jsonObject, 1);
        }
    }

    @Override
    protected void receive_data_json(JSONArray jsonArray, int requestType) {
        Log.e("返回数据", String.valueOf(jsonArray));
        show_msg("添加成功");
        if (requestType==1){
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The picker opens on the current time and is bounded by two dates set with zero-based months,
     * 0 for the first and 11 for the last. Calendar.set leaves the current time of day on both
     * bounds, and every wheel from year to second is on, with no unit labels.
     */
    protected void initTime(){
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        startDate.set(2013,0,23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2029,11,28);

        //时间选择器
        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // v is the view handed to pvTime.show, here tv_time.
                TextView tv = (TextView) v;
                tv.setText(getTimes(date));
            }
        })
                .setType(new boolean[]{true, true, true, true, true, true})
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(true)
                .setDividerColor(Color.DKGRAY)
                .setContentSize(21)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setDecorView(null)
                .build();
    }
    /**
     * Uses the default locale and time zone with a 24-hour HH field, so a quarter past ten at
     * night formats its time part as 22:15:00.
     */
    private String getTimes(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
}
