/*
 * One listener serves both the header back button and the submit button. Submit turns the
 * DatePicker's date into epoch milliseconds and broadcasts it. Either button then ends the screen.
 */
package com.brivavan.lnbyshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Picks a day for the track screens: sends "start_time_back" or "end_time_back" (by extra
 * FromTag) with "time" = the day's start in epoch milliseconds, then finishes.
 */
public class TimeSquareActivity extends Activity {
    private ImageButton headerBack;
    private TextView headerTitle;
    private DatePicker datePicker;
    private Button btn_submit;
    /**
     * Only the exact value "start" selects start_time_back; any other value, including a missing
     * extra, sends end_time_back.
     */
    private String fromTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_square);

        fromTag = getIntent().getStringExtra("FromTag");

        headerBack = findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText("选择日期");
        datePicker = findViewById(R.id.datePicker);
        btn_submit = findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_submit) {
                Calendar calendar = Calendar.getInstance();
                // Clearing zeroes hour, minute, second and millisecond, so the time is local
                // midnight of the chosen day rather than that day at the current clock time.
                calendar.clear();
                // DatePicker months are 0-based like Calendar's, so they pass through unchanged.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                Intent intent = new Intent("start".equals(fromTag) ? "start_time_back" : "end_time_back");
                // The milliseconds are sent as a String, so receivers must parse them.
                intent.putExtra("time", String.valueOf(calendar.getTimeInMillis()));
                sendBroadcast(intent);
            }
            // Runs for any click, so the back button closes the screen without broadcasting.
            finish();
        }
    };
}
