/*
 * Shows the splash layout and, 2 seconds later, opens the next screen. On a launch where the
 * FirstTag flag isFirstIn is unset, it sets the flag and opens the guide; otherwise it opens the
 * main tabs when FrontUser holds a non-empty data_str and the login screen when it does not. While
 * the activity exists, a broadcast receiver passes the FrontUser and FirstTag names to
 * MyCommon.clear_sp when the "splash_clear_data" action arrives. The jumps are posted on mHandler
 * so that onDestroy can drop them.
 */
package com.brivavan.lnbyshop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.brivavan.lnbyshop.RegisterLogin.denglu_ac;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.common.RootUtil;

import java.security.MessageDigest;

public class xj_SplashActivity extends Activity {
	/**
	 * Holds the delayed navigation runnables; onDestroy removes everything queued on it.
	 */
	private final Handler mHandler = new Handler();

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action string must match the one added to the IntentFilter in onCreate.
			if (action.equals("splash_clear_data")) {
				MyCommon.clear_sp(xj_SplashActivity.this, "FrontUser");// 清除缓存
				MyCommon.clear_sp(xj_SplashActivity.this, "FirstTag");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xj__splash);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("splash_clear_data");// 需要监听的广播
		// Registered here and unregistered in onDestroy, so the receiver only listens for as long
		// as this activity exists.
		registerReceiver(mBroadcastReceiver, intentFilter);

		// 透明状态栏，内容延伸到状态栏下
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On Lollipop and later the layout extends under a fully transparent status bar; older
			// versions keep the default bar.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(0x00000000);
			int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			getWindow().getDecorView().setSystemUiVisibility(option);

		}

		// The process-wide ImageLoader is set up with default settings before any routing takes
		// place.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

		check_go_all();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		// 返回离开时取消尚未执行的跳转
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	//仅在设备未root时跳转
	private void check_go_notroot() {
		// Routes the same way as check_go_all, but only when RootUtil reports that the device is
		// not rooted; otherwise nothing is scheduled and the splash stays open.
		boolean tag = RootUtil.isDeviceRooted();
		if (!tag) {
			//判断是否是第一次开启应用
			boolean isFirstIn = MyCommon.get_sp_bool(this, "FirstTag", "isFirstIn");

			// 判断程序与第几次运行，如果是第一次运行则跳转到引导界面，否则跳转到主界面
			// 如果是第一次启动，则先进入功能引导页
			if (!isFirstIn) {
				SharedPreferences.Editor editor = getSharedPreferences("FirstTag", Context.MODE_PRIVATE).edit();
				editor.putBoolean("isFirstIn", true);
				editor.commit();
				mHandler.postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent(xj_SplashActivity.this,
								xj_GuideActivity.class);
						startActivity(intent);
						finish();
					}

				}, 2000);
			} else {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						//跳转前先判断是否已经登录
						SharedPreferences dataPreferences = getSharedPreferences("FrontUser", Context.MODE_PRIVATE);
						String data_str = dataPreferences.getString("data_str", "");//取出k对应的之，取不到用""

						Log.e("xj_SplashActivity11-->",data_str);
						if (data_str.equals("")) {
							Intent intent = new Intent(xj_SplashActivity.this,
									denglu_ac.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(xj_SplashActivity.this,
									BaseTabActivity.class);
							startActivity(intent);
						}
						finish();


					}

				}, 2000);
			}
		}
	}

	/**
	 * Chooses the destination from two preference files and schedules the jump 2,000 ms later; the
	 * runnable finishes the splash after starting either target, so Back does not return here.
	 */
	private void check_go_all() {
			//判断是否是第一次开启应用
			boolean isFirstIn = MyCommon.get_sp_bool(this, "FirstTag", "isFirstIn");

			// 判断程序与第几次运行，如果是第一次运行则跳转到引导界面，否则跳转到主界面
			// 如果是第一次启动，则先进入功能引导页
			if (!isFirstIn) {
				// The flag is written before the delayed jump, so the guide is not chosen again on
				// the next launch even if the user leaves during the 2 seconds.
				SharedPreferences.Editor editor = getSharedPreferences("FirstTag", Context.MODE_PRIVATE).edit();
				editor.putBoolean("isFirstIn", true);
				editor.commit();
				mHandler.postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent(xj_SplashActivity.this,
								xj_GuideActivity.class);
						startActivity(intent);
						finish();
					}

				}, 2000);
			} else {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						//跳转前先判断是否已经登录

						SharedPreferences dataPreferences = getSharedPreferences("FrontUser", Context.MODE_PRIVATE);
						String data_str = dataPreferences.getString("data_str", "");//取出k对应的之，取不到用""

						dataPreferences.getString("pwddd", "");
						String tx = dataPreferences.getString("Icon", "");

						Log.e("\u5934\u50cf",tx);

						Log.e("\u5df2\u767b\u5f551",data_str);
						// An empty data_str, which includes the "" default when the key is absent,
						// sends the user to the login screen.
						if (data_str.equals("")) {
							Intent intent = new Intent(xj_SplashActivity.this,
									denglu_ac.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(xj_SplashActivity.this,
									BaseTabActivity.class);
							startActivity(intent);
						}
						finish();


					}

				}, 2000);
			}

	}





	/**
	 * 通过包管理器获取本应用签名，并打印其MD5和SHA1指纹
	 */
	private void getSign() {

		try {
			// Only the first certificate in signatures is hashed, and any exception is only
			// printed.
			PackageInfo packageinfo = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
            /* 签名信息 */
			Signature sign = packageinfo.signatures[0];

			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(sign.toByteArray());
			Log.e("java ", "apk md5 = " + toHexString(md5.digest()));

			MessageDigest sha1 = MessageDigest.getInstance("SHA1");
			sha1.update(sign.toByteArray());
			Log.e("java ", "apk SHA1 = " + toHexString(sha1.digest()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes each byte as two uppercase hex digits with a colon between bytes but not after the
	 * last one; for example, {0x0A, 0xFF} gives "0A:FF", and an empty array gives "".
	 */
	private String toHexString(byte[] array) {
		StringBuffer sb = new StringBuffer();

		int arraylen = array.length;

		for (int i = 0; i < arraylen; i++) {
			byte2hex(array[i], sb);
			if (i < arraylen - 1) {
				sb.append(":");
			}
		}
		return sb.toString();
	}

	private void byte2hex(byte b, StringBuffer buf) {
		char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
				'D', 'E', 'F'};
		// Masking before the shift keeps the sign bit out: b = -1 (0xFF) gives high 15 and low 15,
		// which is "FF", where a plain b >> 4 would give -1.
		int high = ((b & 0xf0) >> 4);
		int low = (b & 0x0f);
		buf.append(hexChars[high]);
		buf.append(hexChars[low]);
	}

}
