/*
 * Records one xueYa entry made of a gaoYa and a diYa value typed by hand. onCreate takes the user
 * code from the application, binds the views and builds the time picker, and a shared listener
 * dispatches back, time-row and submit taps. submit reads the picked time from tv_time and both
 * inputs, then posts them as request type 1. receive_data_json returns RESULT_OK and closes the
 * screen on that type.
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

public class InputXueYaActivity extends Base1Activity {

    private Button          submit;
    private ImageButton headerBack;
    private TextView headerTitle;

    private RelativeLayout   rl_day;
    private TimePickerView   pvTime;
    private EditText et_gaoYa;
    private EditText et_diYa;
    private String userCode;
    private TextView tv_time;

    /**
     * Each of the three ids matches one branch only. rl_day opens the picker anchored to tv_time,
     * so the choice lands in that label.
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
        setContentView(R.layout.activity_input_xue_ya);

        MyApplication myApplication =(MyApplication) getApplication();
        // Read once here, and every submit from this screen sends this value.
        userCode = myApplication.getUserCode();

        bind_var();
        initTime();

    }

    private void bind_var() {
        headerBack = findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText("血压");

        tv_time = findViewById(R.id.tv_time);
        et_gaoYa = findViewById(R.id.et_gaoYa);
        et_diYa = findViewById(R.id.et_diYa);
        submit = findViewById(R.id.submit);

        rl_day = findViewById(R.id.rl_day);
        rl_day.setOnClickListener(clickListener);
        submit.setOnClickListener(clickListener);
    }

    /**
     * Validation runs time, gaoYa, diYa in that order and stops at the first failure, so only one
     * message shows. Inputs are compared to the empty string only, so any other text, such as a
     * space, is sent unchanged.
     */
    private void submit(){
        String   time = tv_time.getText().toString();
        String   gaoYa = et_gaoYa.getText().toString();
        String   diYa = et_diYa.getText().toString();
        // This passes as soon as the label differs from this exact placeholder. The chosen time
        // is sent as inspectTime.
        if (time.equals("未选择")) {
            show_msg("测量时间不能为空");
            return;
        } else if (gaoYa.equals("")) {
            show_msg("高压输入不能为空");
            return;
        } else if (diYa.equals("")) {
            show_msg("低压输入不能为空");
            return;
        }else {

            String timestr = MyCommon.getTimestr();
            // sign is derived from timestr and both travel together in the body, so they come from
            // the same call.
            String sign    = MyCommon.getSignTest(timestr);
            JSONObject jsonObject;
            jsonObject = new JSONObject();
            try {
                jsonObject.put("timeStr", timestr);
                jsonObject.put("sign", sign);
                jsonObject.put("userCode", userCode);
                jsonObject.put("gaoYa", gaoYa);
                jsonObject.put("diYa", diYa);
                jsonObject.put("deviceType", "write");
                jsonObject.put("inspectTime", time);
            } catch (Exception e) {
                Log.e("btn_submit", e.getMessage());
            }
            Log.e("上传报告接口", String.valueOf(jsonObject));
            // The inherited clickEnable flag is cleared as the post starts.
            clickEnable = false;
            // Type 1 tells receive_data_json to finish with RESULT_OK.
            com_post_data_json(MyCommon.getDeviceUrl("DataXueya/Add"),jsonObject, 1);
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
     * Months in Calendar.set are zero-based, so 0 and 11 are the first and last months, and the
     * time of day stays that of the moment of the call. The six true flags show year, month, day,
     * hour, minute and second, with empty unit labels.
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
                // The callback's v is tv_time, passed through pvTime.show, which makes this cast
                // valid.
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
     * Formats with the default locale and time zone. HH gives a 24-hour clock, so 9:07:03 in the
     * evening becomes 21:07:03, which becomes tv_time's text and then inspectTime.
     */
    private String getTimes(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
}
