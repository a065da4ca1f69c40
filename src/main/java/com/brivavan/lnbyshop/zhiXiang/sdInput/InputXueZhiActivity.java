/*
 * Records one gYSZhi reading entered by hand, under the title set in bind_var. onCreate loads the
 * user code, then binds the header, time row, four input fields and submit button, and builds the
 * time picker. submit checks the picked time and the gYSZhi field, then posts the value with a
 * timestamp and sign as request type 1. receive_data_json ends the screen with RESULT_OK.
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

public class InputXueZhiActivity extends Base1Activity {

    private Button          submit;
    private ImageButton headerBack;
    private TextView headerTitle;
    /**
     * Taken from the application once in onCreate and added to each request.
     */
    private String userCode;

    private RelativeLayout   rl_day;
    private TimePickerView   pvTime;
    private EditText et_danGuChun;
    private EditText et_gYSZhi;
    private EditText et_gMDDBai;
    private EditText et_dMDDBai;
    private TextView tv_time;

    /**
     * Routes back, time-row and submit taps, and each id matches one branch only. pvTime is
     * assigned in initTime during onCreate, so it exists when rl_day is first tapped.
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
        setContentView(R.layout.activity_input_xue_zhi);

        MyApplication myApplication =(MyApplication) getApplication();
        userCode = myApplication.getUserCode();

        bind_var();
        initTime();
    }

    private void bind_var() {
        headerBack = findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText("甘油三酯");

        tv_time = findViewById(R.id.tv_time);
        et_danGuChun = findViewById(R.id.et_danGuChun);
        et_gYSZhi = findViewById(R.id.et_gYSZhi);
        et_gMDDBai = findViewById(R.id.et_gMDDBai);
        et_dMDDBai = findViewById(R.id.et_dMDDBai);
        submit = findViewById(R.id.submit);

        rl_day = findViewById(R.id.rl_day);
        rl_day.setOnClickListener(clickListener);
        submit.setOnClickListener(clickListener);
    }

    /**
     * The time label is checked first, then gYSZhi, and each failure shows its own message and
     * returns before any post. gYSZhi only has to be non-empty, so a lone space passes.
     */
    private void submit(){
        String   time = tv_time.getText().toString();
        String   danGuChun = et_danGuChun.getText().toString();
        String   gYSZhi = et_gYSZhi.getText().toString();
        String   gMDDBai = et_gMDDBai.getText().toString();
        String   dMDDBai = et_dMDDBai.getText().toString();
        // This blocks only on this exact placeholder text. The picked time is sent as inspectTime.
        if (time.equals("未选择")) {
            show_msg("测量时间不能为空");
            return;
        }  else if (gYSZhi.equals("")) {
            show_msg("甘油三脂输入不能为空");
            return;
        }else {

            String timestr = MyCommon.getTimestr();
            // sign comes from the same timestr that is sent beside it.
            String sign    = MyCommon.getSignTest(timestr);
            JSONObject jsonObject;
            jsonObject = new JSONObject();
            try {
                jsonObject.put("timeStr", timestr);
                jsonObject.put("sign", sign);
                jsonObject.put("userCode", userCode);
                // The field's text goes out as a string under the lower-case key gyszhi.
                jsonObject.put("gyszhi", gYSZhi);
                jsonObject.put("deviceType", "write");
                jsonObject.put("inspectTime", time);

            } catch (Exception e) {
                Log.e("btn_submit", e.getMessage());
            }
            // Clears the inherited clickEnable flag just before the post starts.
            clickEnable = false;
            // Request type 1 makes receive_data_json set RESULT_OK and finish.
            com_post_data_json(MyCommon.getDeviceUrl("DataGanyousanzhi/Add"),jsonObject, 1);
        }
    }

    @Override
    protected void receive_data_json(JSONArray jsonArray, int requestType) {
        show_msg("添加成功");
        if (requestType==1){
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Both bounds are set with Calendar.set, whose months start at zero, so 0 is the first month
     * and 11 the last, and which keeps the current hour, minute and second. The picker shows all
     * six wheels, year through second, without unit labels, starting at the current time.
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
                // v is tv_time, the view passed to pvTime.show, so casting to TextView holds.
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
     * Builds a new formatter per call with the default locale and time zone. With HH, a time of
     * 1:02:03 past noon renders as 13:02:03, the form later sent as inspectTime.
     */
    private String getTimes(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
}
