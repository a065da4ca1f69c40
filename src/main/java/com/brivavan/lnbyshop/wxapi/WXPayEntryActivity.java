/*
 * Receives the result of a WeChat SDK request and turns it into user feedback. On each onStart the
 * activity builds an IWXAPI handle and passes it the launching intent. onNewIntent stores the new
 * intent and passes it on too, so both routes end in onResp. onResp picks a message from the
 * response's error code and shows most messages only for payment responses. After a successful
 * payment it opens the order list, and in every case it then closes the activity.
 */
package com.brivavan.lnbyshop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brivavan.lnbyshop.ui.MyOrdersActivity;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	/**
	 * Created in onStart and reused by onNewIntent, so onNewIntent depends on onStart having run
	 * at least once.
	 */
	private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
		
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Built again on every onStart. Because onNewIntent stores the latest intent with
        // setIntent, a later onStart hands that same intent to the SDK once more.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        api.handleIntent(this.getIntent(),this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the intent keeps getIntent() current for the handling done in onStart.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
    	Log.e("type", resp.getType()+"");
        // Each case shows a toast only when the response came from a payment (COMMAND_PAY_BY_WX);
        // a share message appears only for ERR_COMM. Every case reaches the finish() after the
        // switch.
        switch (resp.errCode){
            case BaseResp.ErrCode.ERR_OK://支付成功
		    	if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
		            Toast.makeText(this,"支付成功",Toast.LENGTH_SHORT).show();
		            // On success the order list is opened before this activity finishes, so the
		            // user lands on their orders rather than on the screen that started the
		            // payment.
		            Intent intent = new Intent(this,MyOrdersActivity.class);
		            startActivity(intent);
		    	}
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
		    	if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
		            Toast.makeText(this,"用户取消了支付",Toast.LENGTH_SHORT).show();
		    	}
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED://授权失败
		    	if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
		            Toast.makeText(this,"授权失败",Toast.LENGTH_SHORT).show();
                }
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED://微信支付发送失败
		    	if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
		            Toast.makeText(this,"微信支付发送失败",Toast.LENGTH_SHORT).show();
                }
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT://微信不支持
		    	if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
		            Toast.makeText(this,"微信不支持",Toast.LENGTH_SHORT).show();
                }
                break;
            case BaseResp.ErrCode.ERR_COMM://支付操作失败
		    	if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
		            Toast.makeText(this,"支付操作失败",Toast.LENGTH_SHORT).show();
                }else if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
                	Toast.makeText(this,"分享操作失败",Toast.LENGTH_SHORT).show();
                }
                break;
            default://支付结果未知
		    	if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
		            Toast.makeText(this,"支付结果未知,请联系客服查询",Toast.LENGTH_SHORT).show();
		    	}
                break;
        }
        finish();
    }
}
