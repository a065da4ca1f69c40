/*
 * A native menu screen for one device, identified by the "id" extra of the launching Intent.
 * onCreate binds the views first and then shows that id. Three rows open HeartReportActivity,
 * SleepReportActivity and SleepAlarmActivity, and the header back button finishes the screen.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavan.lnbyshop.R;

public class ShuiBeiJianActivity extends Activity
{
    private String id;

    private TextView headerTitle;
    private ImageButton headerBack;
    private TextView tv_id;	//id
    private RelativeLayout rl_xlbg,rl_smbg,rl_smbj;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shui_bei_jian);


        // bind_var must run first, because tv_id is null until it has been looked up.
        bind_var();

        Intent intent = getIntent();
        // If the extra is missing, this yields null, and the TextView shows empty text.
        id = intent.getStringExtra("id");
        tv_id.setText(id);
    }

    private void bind_var()
    {
        headerBack = findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText("睡倍健");

        tv_id = findViewById(R.id.tv_id);
        rl_xlbg = findViewById(R.id.rl_xlbg);
        rl_smbg = findViewById(R.id.rl_smbg);
        rl_smbj = findViewById(R.id.rl_smbj);

        rl_xlbg.setOnClickListener(clickListener);
        rl_smbg.setOnClickListener(clickListener);
        rl_smbj.setOnClickListener(clickListener);
    }

    public View.OnClickListener clickListener = new View.OnClickListener()
    {
        // One Intent serves all three rows. No extras are added, so the opened screens do not
        // receive the device id.
        Intent intent = new Intent();

        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.headerBack)
            {
                finish();
            }

            // The checks are separate ifs rather than else-if, but a view has only one id, so each
            // click runs at most one branch.
            if (v.getId() == R.id.rl_xlbg)
            {
                //心率报告
                intent.setClass(ShuiBeiJianActivity.this, HeartReportActivity.class);
                startActivity(intent);
            }
            if (v.getId() == R.id.rl_smbg)
            {
                //睡眠报告
                intent.setClass(ShuiBeiJianActivity.this, SleepReportActivity.class);
                startActivity(intent);
            }
            if (v.getId() == R.id.rl_smbj)
            {
                //睡眠报警
                intent.setClass(ShuiBeiJianActivity.this, SleepAlarmActivity.class);
                startActivity(intent);
            }
        }
    };
}
