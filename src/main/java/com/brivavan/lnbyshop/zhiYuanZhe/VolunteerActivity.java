/*
 * Shows a volunteer-registration page from bundled assets in a WebView and exposes the app's
 * stored login number, password and type to its JavaScript through a bridge named Android. When
 * the page calls sendVcentre, the activity returns RESULT_OK with extra code "1" to its caller and
 * closes; the back button closes it without setting a result.
 */
package com.brivavan.lnbyshop.zhiYuanZhe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.myApplication.MyApplication;

public class VolunteerActivity extends Activity {

	private ImageButton headerBack;
	private TextView headerTitle;
	/**
	 * Copied from MyApplication in onCreate, so the bridge getters return null until onCreate has
	 * run.
	 */
	public String Loginnum, Loginpwd,LoginType;
	private WebView webView;


	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.headerBack)
					finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_volunteer);

		headerBack = (ImageButton) findViewById(R.id.headerBack);
		headerBack.setOnClickListener(clickListener);
		headerTitle = (TextView) findViewById(R.id.headerTitle);
		headerTitle.setText("注册志愿者");
		
		// ----------获取全局变量-------------
		MyApplication app = (MyApplication) this.getApplication();
		Loginnum = app.getLoginnum();
		Loginpwd = app.getLoginpwd();
		LoginType = app.getLoginType();

		webView = (WebView) findViewById(R.id.volunteer);
		webView.getSettings().setJavaScriptEnabled(true);
		//"Android"这个名字就是写给js调用的，WebAppInterface就相当于map-Java类型
		webView.addJavascriptInterface(new WebAppInterface(this), "Android");
		webView.loadUrl("file:///android_asset/www/Itcarev5/html/my/volunteer/volunteer.html");

		return;
	};

	private class WebAppInterface{
		Context context;

		public WebAppInterface(Context c){
			context = c;
		}
		/**
		 * One Intent is reused, so repeated sendVcentre calls overwrite the same extra.
		 */
		Intent intent = new Intent();
        @JavascriptInterface
		public String getLoginnum() {
			return Loginnum;
		}

        @JavascriptInterface
		public String getLoginpwd() {
			return Loginpwd;
		}
	    @JavascriptInterface
		public String getLoginType() {
			return LoginType;
		}
	    @JavascriptInterface
	    public void sendVcentre(){
	    	intent.setClass(context, VcentreActivity.class);
			intent.putExtra("code", "1");
			// Set before finish so the caller receives the code.
			setResult(RESULT_OK, intent);
			finish();
	    }
	}
}
