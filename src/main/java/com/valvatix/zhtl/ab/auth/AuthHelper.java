package com.valvatix.zhtl.ab.auth;

import com.valvatix.zhtl.ab.chinarailway;

import java.lang.ref.WeakReference;

//认证助手
public final class AuthHelper {
	
	/**
	 * Weak references keep this helper from holding the activity alive. Once it is collected, the
	 * calls below do nothing.
	 */
	private static WeakReference<AuthInterface> mAuth = null;
	private static WeakReference<PaymentInterface> mPayment = null;

	//清不要忘记调用
	public static void init(AuthInterface auth, PaymentInterface pay) {
		mAuth = new WeakReference<AuthInterface>(auth);
		mPayment = new WeakReference<PaymentInterface>(pay);
	}//func

	//@brief 通知Java层去启动渠道登陆
	//@param channelName 渠道名称
	//@param randomString 本次登陆的唯一标识，在主动通知服务器时有用
	//@param handler Java层与本次登陆相关的操作编号
	//用某个渠道登陆：
	//例子：startLogin("WeiXin", randomString, 1234);
	public static void startLogin(String channelName, String randomString, int handler) {
		AuthInterface auth = mAuth.get();
		if (auth != null) {
			auth.startLoginAuth(channelName, randomString, handler);
		}
	}//func

	//@brief 通知Java层登陆结束
	//@param channelName 渠道名称
	//@param jsonRespone 渠道返回的结果
	//例子：endLogin("WeiXin", jsonData);
	public static void endLogin(String channelName, String jsonRespone) {
		AuthInterface auth = mAuth.get();
		if (auth != null) {
			auth.endLoginAuth(channelName, jsonRespone);
		}
	}//func

	//@brief 获取已经支持的渠道名称
	//例子：getChannels();
	public static String getChannels() {
		AuthInterface auth = mAuth.get();
		if (auth != null) {
			return auth.getSupportChannels();
		}
		// Null means either no registered interface or that it has been collected. No channels
		// gives an empty string, not null.
		return null;
	}//func

	//@brief 通知Java层去启动渠道登出
	//@param channelName 渠道名称
	//@param handler Java层与本次登出相关的操作编号
	//例子：startLogout("WeiXin", 1234);
	public static void startLogout(String channelName, int handler) {
		AuthInterface auth = mAuth.get();
		if (auth != null) {
			auth.startLogoutAuth(channelName, handler);
		}
	}//func

	//@brief 取得可以支持的支付渠道
	//例子：paymentChannels();
	public static String paymentChannels() {
		PaymentInterface pay = mPayment.get();
		if (pay != null) {
			return pay.paymentChannels();
		}
		return null;
	}//func

	//@brief 查询支付渠道是否需要包含订单ID
	//例子：paymentRequireTradeId("WeiXin");
	public static boolean paymentRequireTradeId(String channelName) {
		PaymentInterface pay = mPayment.get();
		if (pay != null) {
			return pay.paymentRequireTradeId(channelName);
		}
		// Returns false when the interface is gone, the same as an unknown channel.
		return false;
	}//func

	//@brief 通知Java层去支付
	//@param channelName 渠道名称
	//@param id 订单号ID
	//@param requestData 渠道所需要的请求数据
	//@param handler Java层与本次支付相关的操作编号
	//例子：payment("WeiXin", orderID, "", 1002);
	public static void payment(String channelName, String id, String requestData, int handler) {
		PaymentInterface pay = mPayment.get();
		if (pay != null) {
			pay.payment(channelName, id, requestData, handler);
		}
	}//func

	//@brief 通知主窗口登陆结果
	//@param handler 请求参数，供对应请求
	//@param result 结果标识，0表示成功
	//@param remain 扩展参数，用于保存用户登陆信息
	//@param js 渠道返回结果的json数据
	//例子：AuthHelper.startLoginResult(handler, -1, remain, null);
	public static void startLoginResult(int handler, int result, String remain, String js) {
		// The result methods bypass the weak references and go straight to the current activity
		// through chinarailway.getThis().
		chinarailway.getThis().startLoginResult(handler, result, remain, js);
	}//func

	//@brief 通知主窗口登出结果
	//@param handler 请求参数，供对应请求
	//@param result 结果标识，0表示成功
	//@param remain 错误描述
	//例子：AuthHelper.startLogoutResult(handler, -1, remain);
	public static void startLogoutResult(int handler, int result, String remain) {
		chinarailway.getThis().startLogoutResult(handler, result, remain);
	}//func

	//@brief 通知主窗口支付结果
	//@param handler 交易记录编号
	//@param result 结果标识，0表示成功
	//@param remain 错误描述
	//@param js 渠道返回结果的json数据
	//例子：AuthHelper.paymentResult(handler, -1, remain, null);
	public static void paymentResult(int handler, int result, String remain, String js) {
		chinarailway.getThis().paymentResult(handler, result, remain, js);
	}//func
}
