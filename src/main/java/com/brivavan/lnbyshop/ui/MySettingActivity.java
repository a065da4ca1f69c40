/*
 * Settings page. It registers itself with xj_AM's screen manager before showing ui/mySetting.html,
 * and its bridge adds one method that opens SetPwdActivity.
 */
package com.brivavan.lnbyshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.brivavan.lnbyshop.WebPageActivity;
import com.brivavan.lnbyshop.common.xj_AM;

public class MySettingActivity extends WebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //退出登录时一并关闭
        xj_AM.getScreenManager().pushActivity(this);
        showPage("设置", "ui/mySetting.html", new WebAppInterface());
    }

    class WebAppInterface extends Bridge {
        //修改密码、退出登录
        @JavascriptInterface
        public void sendSetPwd() {
            // Started plainly; the settings page is not told when the password screen closes.
            startActivity(new Intent(MySettingActivity.this, SetPwdActivity.class));
        }
    }
}
