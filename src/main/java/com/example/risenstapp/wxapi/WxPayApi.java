/*
 * Starts a WeChat payment. pay(bean) first checks that WeChat is installed. genPayReq then copies
 * the server-supplied prepay fields into one PayReq, and sendPayReq sends it through the IWXAPI
 * built in the constructor. The outcome arrives later in WXPayEntryActivity. pay(String) only
 * issues a network request and logs the reply.
 */
package com.example.risenstapp.wxapi;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.model.WeiXinParamsBean;
import com.example.risenstapp.network.StringRequestUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxPayApi {

	private IWXAPI api;
	/**
	 * A single request object is reused across calls, and each genPayReq overwrites every field it
	 * sends.
	 */
	private PayReq request;
	private Context context;

	public WxPayApi(Context context) {
		this.context = context;
		api = WXAPIFactory.createWXAPI(context, MyApplication.WEI_XIN_APP_ID);
		request = new PayReq();
	}

	private void genPayReq(WeiXinParamsBean.ParamsBean bean) {
		request.appId = MyApplication.WEI_XIN_APP_ID;
		request.partnerId = bean.partnerid;
		request.prepayId = bean.prepayid;
		// Unlike the other fields, this is a constant rather than a value taken from the bean.
		request.packageValue = "Sign=WXPay";
		request.nonceStr = bean.noncestr;
		request.timeStamp = bean.timestamp;
		request.sign = bean.sign;

		sendPayReq();
	}

	private void sendPayReq() {
		api.sendReq(request);
	}

	/**
	 * 请求地址并记录返回结果
	 */
	public void pay(String data) {
		new StringRequestUtil(context, data, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				LogUtil.e("aa",result);
				// The dialog is a static field shared through StringRequestUtil, so it is
				// dismissed only when one exists.
				if (StringRequestUtil.dialog != null){
					StringRequestUtil.dialog.dismiss();
				}
			}
		});
	}

	/**
	 * 用服务端返回的参数发起微信支付
	 */
	public void pay(WeiXinParamsBean.ParamsBean bean) {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "请先安装微信客服端", Toast.LENGTH_SHORT).show();
			// Returns without sending, so no pay response reaches the result activity.
			return;
		}
		genPayReq(bean);
	}
}
