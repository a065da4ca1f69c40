/*
 * Records one xueTang reading entered by hand. onCreate reads the user code, binds the views and
 * builds a date-time picker, and one click listener routes the back, time-row and submit taps. A
 * picked time is written into tv_time. submit reads that text back, checks it with the entered
 * value, and posts both with a timestamp and sign as request type 1. receive_data_json answers
 * that request by setting RESULT_OK and closing the screen.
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

public class InputXueTangActivity extends Base1Activity {

    private Button          submit;
    private ImageButton headerBack;
    private TextView headerTitle;

    private RelativeLayout   rl_day;
    private EditText et_xueTang;
    private TimePickerView   pvTime;
    private String userCode;
    private TextView tv_time;

    /**
     * Serves all three buttons, and each id matches one branch only. pvTime is set later in
     * onCreate by initTime, before any tap can be delivered.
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
        setContentView(R.layout.activity_input_xue_tang);

        MyApplication myApplication =(MyApplication) getApplication();
        userCode = myApplication.getUserCode();

        bind_var();
        initTime();
    }

    private void bind_var() {
        headerBack = findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText("血糖");

        tv_time = findViewById(R.id.tv_time);
        et_xueTang = findViewById(R.id.et_xueTang);
        submit = findViewById(R.id.submit);

        rl_day = findViewById(R.id.rl_day);
        rl_day.setOnClickListener(clickListener);
        submit.setOnClickListener(clickListener);
    }

    /**
     * Checks the time label first, then the value, so at most one message shows and nothing is
     * posted after a failure. The value only has to be non-empty: a single space passes and is
     * sent as typed.
     */
    private void submit(){
        String   time = tv_time.getText().toString();
        String   xueTang = et_xueTang.getText().toString();
        // This blocks only while the label reads exactly this placeholder; any other text passes.
        // The picked time is sent as inspectTime.
        if (time.equals("未选择")) {
            show_msg("测量时间不能为空");
            return;
        } else if (xueTang.equals("")) {
            show_msg("血糖输入不能为空");
            return;
        }else {

            String timestr = MyCommon.getTimestr();
            // The sign is derived from this same timestr, and both are sent, so they must come
            // from one call.
            String sign    = MyCommon.getSignTest(timestr);
            JSONObject jsonObject;
            jsonObject = new JSONObject();
            try {
                jsonObject.put("timeStr", timestr);
                jsonObject.put("sign", sign);
                jsonObject.put("userCode", userCode);
                jsonObject.put("xtang", xueTang);
                jsonObject.put("deviceType", "write");
                jsonObject.put("inspectTime", time);
            } catch (Exception e) {
                Log.e("btn_submit", e.getMessage());
            }
            Log.e("上传报告接口", String.valueOf(jsonObject));
            clickEnable = false;
            // Request type 1 is the one on which receive_data_json closes the screen.
            com_post_data_json(MyCommon.getDeviceUrl("DataXuetang/Add"),jsonObject, 1);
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
     * Calendar.set(year, month, day) keeps the current hour, minute and second, and months count
     * from zero, so 0 and 11 mean the first and last months. All six wheels, year to second, show
     * with empty labels, and the picker opens on the current time.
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
                // v is the view given to pvTime.show, which is tv_time, so the cast holds.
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
     * Builds a new formatter on each call, using the default locale and time zone. HH is the
     * 24-hour clock, so 3:05:09 in the afternoon reads 15:05:09, the text later sent as
     * inspectTime.
     */
    private String getTimes(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
}
