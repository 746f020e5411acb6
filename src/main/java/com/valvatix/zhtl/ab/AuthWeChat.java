/*
 * Bridges WeChat login and payment to AuthHelper callbacks. The constructor creates and registers
 * the IWXAPI. startLoginAuth and payment store the caller's handler in a static slot and send a
 * request; the WeChat response later reaches onResp_SendAuth or onResp_Payment, which read and
 * clear that slot before reporting. Results use 0 for success, 1 for user cancel and -1 for any
 * other failure. Only one login and one payment can be pending at a time, because a new request
 * overwrites the stored handler.
 */
package com.valvatix.zhtl.ab;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valvatix.zhtl.ab.auth.AuthHelper;
import com.valvatix.zhtl.ab.auth.AuthInstance;
import com.valvatix.zhtl.ab.auth.PaymentInstance;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthWeChat implements AuthInstance, PaymentInstance{
	private Cocos2dxActivity mActivity = null;
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Handler of the pending login, 0 when none; being static, it is shared by every instance.
	 */
	private static int sLoginAuthHandler = 0;
	private static int sPaymentHandler = 0;
	private IWXAPI api=null;
	
	public AuthWeChat(Cocos2dxActivity activity) {
		mActivity = activity;
		api = WXAPIFactory.createWXAPI(mActivity, APP_ID);
		// 将应用的appId注册到微信
		api.registerApp(APP_ID);
	}
	
	public IWXAPI getAPI() {
		return api;
	}
	
	/**
	 * Expects a SendAuth.Resp; a response that arrives while no login is pending (slot 0) is
	 * dropped.
	 */
	public void onResp_SendAuth(BaseResp baseresp) {
		if (sLoginAuthHandler != 0) {
			SendAuth.Resp respone = (SendAuth.Resp) baseresp;
			
			// Copying and then zeroing the slot before reporting gives each request at most one
			// callback, even if a second response arrives.
			final int handler = sLoginAuthHandler;
			sLoginAuthHandler = 0;
			
			switch (respone.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				JSONObject js = new JSONObject();
				try {
					js.put("app", APP_ID);
					js.put("code", respone.code);
					js.put("state", respone.state);
					// On success the code is passed both as the message and inside a JSON string
					// holding app, code and state, so the caller gets back the state it sent in
					// startLoginAuth.
					AuthHelper.startLoginResult(handler, 0, respone.code, js.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					AuthHelper.startLoginResult(handler, -1, "had exception", null);
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
			{
				String errStr=mActivity.getString(R.string.ERR_USER_CANCEL);
				AuthHelper.startLoginResult(handler, 1, errStr, null);
			}
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
			{
				String errStr=mActivity.getString(R.string.ERR_USER_CANCEL);
				AuthHelper.startLoginResult(handler, -1, errStr, null);
			}
				break;
			default:
				String errStr = respone.errStr;
				// When WeChat gives no text, the ERR_AUTH_UNKNOWN resource is used as a format
				// string filled with the error code.
				if (null == errStr) {
					errStr=mActivity.getString(R.string.ERR_AUTH_UNKNOWN);
					errStr = String.format(errStr, respone.errCode);
				}
				AuthHelper.startLoginResult(handler, -1, errStr, null);
				break;
			}
		}
	}
	
	/**
	 * Queues AuthHelper.paymentResult on the Cocos GL thread instead of the thread that delivered
	 * the WeChat response; payment's own early failures call AuthHelper directly instead.
	 */
	private void postResult(final int handler, final int result, final String remain, final String out_trade_no) {
		mActivity.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				AuthHelper.paymentResult(handler, result, remain, out_trade_no);
			}
		});
	}
	
	public void onResp_Payment(BaseResp baseresp) {
		if (sPaymentHandler != 0) {
			PayResp respone = (PayResp) baseresp;
			final int handler = sPaymentHandler;
			sPaymentHandler = 0;
			
			switch (respone.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// Success reports the prepay id as the remaining text.
				postResult(handler, 0, respone.prepayId, null);
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				{
					String errStr=mActivity.getString(R.string.ERR_USER_CANCEL);
					postResult(handler, -1, errStr, null);
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				postResult(handler, 1, mActivity.getString(R.string.ERR_USER_CANCEL), null);
				break;
			default:
				String errStr = respone.errStr;
				if (null == errStr) {
					// Without WeChat text, the message is the ERR_AUTH_UNKNOWN text, a colon and
					// the code; errCode -5 gives "<text>:-5".
					errStr = mActivity.getString(R.string.ERR_AUTH_UNKNOWN)+":" + respone.errCode;
				}
				postResult(handler, -1, errStr, null);
				break;
			}
		}
	}

	/**
	 * Fails at once with -1 if WeChat is not installed. Otherwise randomString becomes the request
	 * state, which comes back in the response and ends up in the result JSON.
	 */
	@Override
	public void startLoginAuth(String randomString, int handler) {
		if (!api.isWXAppInstalled()) {
			String errStr=mActivity.getString(R.string.ERR_AUTH_NOWEXIN);
			AuthHelper.startLoginResult(handler, -1, errStr, null);
			return;
		}
		sLoginAuthHandler = handler;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = randomString;
		api.sendReq(req);
	}

	@Override
	public void endLoginAuth(String jsonRespone) {
	}

	@Override
	public void startLogoutAuth(int handler) {
		// Logout makes no WeChat call and reports success immediately with an empty message.
		AuthHelper.startLogoutResult(handler, 0, "");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
	}

	@Override
	public boolean paymentRequireTradeId() {
		return true;
	}
	
	/**
	 * requestData must be a JSON object with the string fields appid, partnerid, prepayid,
	 * package, noncestr, timestamp and sign; a missing field or invalid JSON ends in the catch.
	 * The id argument is not read.
	 */
	@Override
	public void payment(final String id, String requestData, int handler) {
		if (!api.isWXAppInstalled()) {
			String errStr=mActivity.getString(R.string.ERR_AUTH_NOWEXIN);
			AuthHelper.paymentResult(handler, -1, errStr, null);
			return;
		}
		// The handler is stored before parsing so the response can find it; the catch resets it to
		// 0 because no request went out.
		sPaymentHandler = handler;
		try {
			JSONObject js= new JSONObject(requestData);
			PayReq request = new PayReq();
			request.appId = js.getString("appid");
			request.partnerId = js.getString("partnerid");
			request.prepayId= js.getString("prepayid");
			request.packageValue = js.getString("package");
			request.nonceStr= js.getString("noncestr");
			request.timeStamp= js.getString("timestamp");
			request.sign= js.getString("sign");
			api.sendReq(request);
		} catch (JSONException e) {
			sPaymentHandler = 0;
			String errStr = mActivity.getString(R.string.ERR_PAY_JSONERR_WEIXIN);
			AuthHelper.paymentResult(handler, -1, errStr, null);
		}
	}
}
