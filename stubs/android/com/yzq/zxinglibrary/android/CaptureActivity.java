// Stand-in for zxinglibrary's CaptureActivity: with no camera, the scanned content is typed in;
// 确定 returns it as RESULT_OK with the "codedContent" extra, back returns RESULT_CANCELED.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText content = new EditText(this);
        content.setHint("输入扫描内容");
        layout.addView(content);
        Button queDing = new Button(this);
        queDing.setText("确定");
        queDing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("codedContent", content.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        layout.addView(queDing);
        setContentView(layout);
    }
}
