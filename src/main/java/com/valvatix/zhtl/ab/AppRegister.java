/*
 * Registers the app with WeChat under AuthWeChat.APP_ID when a broadcast arrives, using a fresh
 * IWXAPI created with a null app id.
 */
package com.valvatix.zhtl.ab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		
		// 将该app注册到微信
		msgApi.registerApp(AuthWeChat.APP_ID);
	}
}
