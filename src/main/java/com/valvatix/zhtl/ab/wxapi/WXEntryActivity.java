/*
 * Receives the results WeChat sends back after login or payment and hands them to the AuthWeChat
 * instance the main activity keeps under "WeiXin". Each incoming intent, first or later, goes
 * through wxAPI.handleIntent, which calls onReq or onResp, and both of those finish the activity.
 */
package com.valvatix.zhtl.ab.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valvatix.zhtl.ab.AuthWeChat;
import com.valvatix.zhtl.ab.auth.AuthInstance;
import com.valvatix.zhtl.ab.chinarailway;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI wxAPI;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A new API object is built with AuthWeChat.APP_ID each time the activity is created, and
		// the launching intent is dispatched to this handler.
		wxAPI = WXAPIFactory.createWXAPI(this, AuthWeChat.APP_ID, true);
		wxAPI.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the response now being handled.
		setIntent(intent);
		wxAPI.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		// Requests from WeChat are not handled; the activity just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("chinarailway WXEntryActivity", "onResp: resp.getType()=" + resp.getType());
		// Share results skip straight to finish with no callback; a response is also dropped if
		// the main activity or the WeiXin instance is null.
		if(resp.getType() != ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) { 	// 从微信分享界面返回时不处理
			if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {				// 登录
				chinarailway mainActivity = chinarailway.getThis();
				if(mainActivity != null){
					AuthInstance instance = mainActivity.getAuth("WeiXin");
					if(instance != null) {
						// The cast assumes the instance registered as WeiXin is an AuthWeChat; any
						// other type throws ClassCastException here.
						AuthWeChat wechat = (AuthWeChat) instance;
						wechat.onResp_SendAuth(resp);
					}
				}
			}else if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {		// 支付
				chinarailway mainActivity = chinarailway.getThis();
				if(mainActivity != null){
					AuthInstance instance = mainActivity.getAuth("WeiXin");
					if(instance != null) {
						AuthWeChat wechat = (AuthWeChat) instance;
						wechat.onResp_Payment(resp);
					}
				}
			}
		}
		finish();
	}

}
