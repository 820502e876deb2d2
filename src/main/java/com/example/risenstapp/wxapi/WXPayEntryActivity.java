/*
 * Receives WeChat SDK callbacks for this app's payments. onCreate builds an IWXAPI for the app id
 * and passes the launch intent to handleIntent, and onNewIntent does the same for later intents.
 * handleIntent then calls back onReq or onResp. For a pay response, onResp shows a toast chosen by
 * the error code and closes the activity.
 */
package com.example.risenstapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements
		IWXAPIEventHandler {
	
	private IWXAPI api;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
    	
    	api = WXAPIFactory.createWXAPI(this, MyApplication.WEI_XIN_APP_ID);

        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls return this newer intent rather
		// than the one that launched the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.d("wei_xin_resp", "onPayFinish, errCode = " + resp.errCode);

		// Responses of any other type are only logged, and the activity stays open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

			// In the SDK, 0, -1 and -2 mean success, error and user cancel. Any other code shows
			// no toast but still reaches finish below.
			switch (resp.errCode) {
			case 0:
			
				Toast.makeText(WXPayEntryActivity.this, "微信支付成功", Toast.LENGTH_SHORT).show();
				
				break;
			case -1:
				
				Toast.makeText(WXPayEntryActivity.this, "微信支付失败", Toast.LENGTH_SHORT).show();
				
				break;
			case -2:
				
				Toast.makeText(WXPayEntryActivity.this, "微信支付取消", Toast.LENGTH_SHORT).show();
			
				break;
			default:
				break;
			}
			WXPayEntryActivity.this.finish();
		}
	}
}
