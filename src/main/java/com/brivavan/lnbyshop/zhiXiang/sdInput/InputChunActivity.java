/*
 * Lets the user type a cholesterol reading, pick when it was measured, and post both to
 * DataDanguchun/Add. onCreate binds the views and builds the time picker. Tapping the time row
 * opens the picker, which writes the chosen time into tv_time, and submit checks both fields
 * before posting. When the reply comes back with return type 1, the activity returns RESULT_OK and
 * closes.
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

public class InputChunActivity extends Base1Activity{

    private ImageButton headerBack;
    private TextView headerTitle;

    private RelativeLayout rl_day;
    private TextView tv_time;

    private EditText et_danGuChun;
    private Button submit;
    private String userCode;
    private TimePickerView pvTime;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.headerBack){
                finish();
            }
            if(v.getId() == R.id.rl_day){
                // tv_time is handed to the picker so that onTimeSelect receives it back as v and
                // writes the formatted time into it.
                pvTime.show(tv_time);
            }
            if(v.getId() == R.id.submit){
                submit();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_chun);
        userCode = ((MyApplication) getApplication()).getUserCode();
        bind_var();
        initTime();
    }


    private void bind_var() {
        headerBack = findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("胆固醇");

        tv_time = findViewById(R.id.tv_time);
        et_danGuChun = findViewById(R.id.et_danGuChun);

        submit = findViewById(R.id.submit);

        rl_day = findViewById(R.id.rl_day);
        rl_day.setOnClickListener(clickListener);

        submit.setOnClickListener(clickListener);

    }

    /**
     * Refuses to post while tv_time still shows its unselected placeholder or the field is empty.
     * Otherwise the reading is sent as the raw text of the field, and inspectTime as the text
     * getTimes put into tv_time.
     */
    private void submit() {
        String time = tv_time.getText().toString();//时间
        String danGuChun = et_danGuChun.getText().toString();
        if(time.equals("未选择")){
            show_msg("测量时间不能为空");
            return;
        }else if(danGuChun.equals("")){
            show_msg("胆固醇输入不能为空");
            return;
        }

        String timestr = MyCommon.getTimestr();
        String sign = MyCommon.getSignTest(timestr);
        JSONObject jsonObjectSend = new JSONObject();
        try {
            jsonObjectSend.put("timeStr", timestr);
            jsonObjectSend.put("sign", sign);
            jsonObjectSend.put("userCode", userCode);

            // deviceType is always the fixed string "write" here; dgchun carries the typed value.
            jsonObjectSend.put("dgchun", danGuChun);
            jsonObjectSend.put("deviceType", "write");
            jsonObjectSend.put("inspectTime", time);

        } catch (Exception e) {
            Log.e("btn_submit", e.getMessage());
        }
        clickEnable = false;
        // Return type 1 is the value receive_data_json checks before setting the result.
        com_post_data_json(MyCommon.getDeviceUrl("DataDanguchun/Add"), jsonObjectSend, 1);
    }


    /**
     * The success message shows for any return type, and the reply body is not read. Only type 1,
     * the type this screen sends, sets RESULT_OK and finishes.
     */
    @Override
    protected void receive_data_json(JSONArray json_data, int return_type) {
        show_msg("添加成功");
        if (return_type == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Calendar months count from 0, so 0 is January and 11 December. Only year, month and day are
     * set, so both range bounds keep the current hour, minute and second from getInstance. The
     * picker opens on the current moment and shows all six columns, year through second, with
     * blank labels.
     */
    protected void initTime() {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(2013, 0, 23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2029, 11, 28);
        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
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
     * Uses a new SimpleDateFormat with the default time zone and a 24-hour clock, so 9:05:07 pm
     * gives a time part of 21:05:07. This text is both shown and posted as inspectTime.
     */
    private String getTimes(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

}
