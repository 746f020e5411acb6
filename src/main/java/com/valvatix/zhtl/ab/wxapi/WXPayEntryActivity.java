/*
 * Pay-result entry activity that WeChat opens with its responses; it handles them exactly as the
 * general WeChat entry activity does, routing login and payment results to the main activity's
 * WeiXin AuthWeChat and closing itself afterwards.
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

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI wxAPI;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Each new instance builds its own API object from AuthWeChat.APP_ID and dispatches the
		// launching intent to onReq or onResp.
		wxAPI = WXAPIFactory.createWXAPI(this, AuthWeChat.APP_ID, true);
		wxAPI.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer response intent rather than the
		// one that started the activity.
		setIntent(intent);
		wxAPI.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("chinarailway WXPayEntryActivity", "onResp: resp.getType()=" + resp.getType());
		// Other response types, share results included, reach finish without any callback, as do
		// ones arriving while no main activity or WeiXin instance exists.
		if(resp.getType() != ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) { 	// 从微信分享界面返回时不处理
			if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {				// 登录
				chinarailway mainActivity = chinarailway.getThis();
				if(mainActivity != null){
					AuthInstance instance = mainActivity.getAuth("WeiXin");
					if(instance != null) {
						AuthWeChat wechat = (AuthWeChat) instance;
						wechat.onResp_SendAuth(resp);
					}
				}
			}else if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {		// 支付
				chinarailway mainActivity = chinarailway.getThis();
				if(mainActivity != null){
					AuthInstance instance = mainActivity.getAuth("WeiXin");
					if(instance != null) {
						// The cast relies on the instance stored as WeiXin being an AuthWeChat;
						// any other type throws ClassCastException.
						AuthWeChat wechat = (AuthWeChat) instance;
						wechat.onResp_Payment(resp);
					}
				}
			}
		}
		finish();
	}

}
