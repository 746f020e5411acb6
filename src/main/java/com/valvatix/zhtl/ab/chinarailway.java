/*
 * Hosts the cocos2d-x game and also serves as the one AuthInterface and PaymentInterface that
 * AuthHelper forwards to. onCreate registers a single AuthWeChat object under "WeiXin" in both
 * channel maps and hands itself to AuthHelper. Requests are looked up by channel name and passed
 * to that object, and unknown names are answered at once with result -1. Login and payment results
 * are passed to native code through JniMomo calls posted to the GL thread. The class also keeps
 * consent and per-id flags in SharedPreferences and shows an exit dialog.
 */
package com.valvatix.zhtl.ab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.valvatix.zhtl.ab.auth.AuthHelper;
import com.valvatix.zhtl.ab.auth.AuthInstance;
import com.valvatix.zhtl.ab.auth.AuthInterface;
import com.valvatix.zhtl.ab.auth.PaymentInstance;
import com.valvatix.zhtl.ab.auth.PaymentInterface;
import com.valvatix.zhtl.ab.momobiz.MyMDKTrade;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * 项目的android程序主窗口, 同时提供认证和支付功能.
 */
public class chinarailway extends Cocos2dxActivity implements AuthInterface, PaymentInterface {
	private static final String TAG = "chinarailway";
	public static boolean isActive = false;
	static {
		System.loadLibrary("cocos2dcpp");
	}

	/**
	 * Casts whatever Cocos2dxActivity.getContext returns, so this works only while that context is
	 * this activity.
	 */
	public static chinarailway getThis() {
		return (chinarailway) getContext();
	}

	//get back main activity point.
	public static chinarailway getActivity() {
		// Needs onCreate to have run; before that sMainActivity is still null.
		return sMainActivity.get();
	}
	//weak reference to the main activity, so it can still be collected by the GC.
	private static WeakReference<chinarailway> sMainActivity = null;
	private	Handler					mainThreadHandler = null;

	private boolean		mbHaveLogin = false;
	//自定义页面，已经完成情况页面URL地址
	private String		mFinishedOpenUrl = null;

	/**
	 * 用于向cocos层传递用户账号的对象.
	 */
	private XMUser		mUser = null;
	/**
	 * 所有支持渠道标志
	 */
	private	TreeMap<String, AuthInstance> 				mAuthes = new TreeMap<String, AuthInstance>();
	/**
	 * Both maps are TreeMaps, so channel lists come out sorted by name.
	 */
	private	TreeMap<String, PaymentInstance> 			mPayments = new TreeMap<String, PaymentInstance>();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The memory check runs only on releases older than HONEYCOMB_MR2.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			long n = -1;
			BufferedReader rd;
			try {
			    FileReader fr = new FileReader("/proc/meminfo");
			    rd = new BufferedReader(fr, (1024 * 8));
			    String info = rd.readLine();
			    // The first line of /proc/meminfo is split on whitespace, and its second token is
			    // taken as the total in kB.
			    String[] nums = info.split("\\s+");
			    for (String num: nums){
			    	Log.i(info, num + "\t");
			    }
			    n = Integer.valueOf(nums[1]);
			    rd.close();
			} catch(Exception e) {
			    // Any read or parse failure leaves n at -1, which skips the warning.
			    n = -1;
			    Log.e(chinarailway.class.getName(), e.getMessage(), e.getCause());
			}//try
			// 300000 kB is the threshold the log calls 300MB; the toast only warns and startup
			// continues.
			if (n > 0 && n < 300000) {//300,000
				Log.d(chinarailway.class.getName(), "memory < 300MB");
				Toast.makeText(getApplicationContext(), "机身运行内存不足，可能无法正常游戏", Toast.LENGTH_SHORT).show();
			}
		}//if

		Log.d(chinarailway.class.getName(), "onCreate");

		// The reference is set before super.onCreate so that getActivity already resolves while
		// the engine initialises.
		sMainActivity = new WeakReference<chinarailway>(this);
		super.onCreate(savedInstanceState);

		//初始化认证模块
		AuthHelper.init(this, this);
		// One object serves as both the login and the payment handler for "WeiXin".
		AuthWeChat wechat = new AuthWeChat(this);
		mAuthes.put("WeiXin", wechat);
		mPayments.put("WeiXin", wechat);

		mainThreadHandler = new CrMainHandler();
	}//func

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// The GLSurfaceView config is RGB 5-6-5 with no alpha, a 16-bit depth buffer and a 1-bit
		// stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 1);

		return glSurfaceView;
	}


	public AuthInstance getAuth(String channelName) {
		return mAuthes.get(channelName);
	}

	//@brief 获取已经支持的渠道名称
	@Override
	public String getSupportChannels() {
		// Joins the channel names with ";". For example, "A" and "B" give "A;B", and an empty map
		// gives "".
		String strChannels = "";

		Set<String> keys = mAuthes.keySet();
		for (String channel : keys) {
			if (strChannels.length() != 0) {
				strChannels += ";";
			}
			strChannels += channel;
		}
		return strChannels;
	}//func

	@Override
	public void startLoginAuth(String channelName, String randomString, int handler) {
		AuthInstance auth = mAuthes.get(channelName);
		if (auth != null) {
			auth.startLoginAuth(randomString, handler);
		}
		else {
			// Unknown channels fail at once with -1, so the caller always gets a result for its
			// handler.
			String remain = getString(R.string.invalid_channel_name);
			AuthHelper.startLoginResult(handler, -1, remain, null);
		}
	}//func

	@Override
	public void endLoginAuth(String channelName, String jsonRespone) {
		AuthInstance auth = mAuthes.get(channelName);
		if (auth != null) {
			auth.endLoginAuth(jsonRespone);
		}
	}//func

	@Override
	public void startLogoutAuth(String channelName, int handler) {
		AuthInstance auth = mAuthes.get(channelName);
		if (auth != null) {
			auth.startLogoutAuth(handler);
		}
		else {
			String remain = getString(R.string.invalid_channel_name);
			AuthHelper.startLogoutResult(handler, -1, remain);
		}
	}//func

	/**
	 * 认证获取用户信息呼叫结果.
	 * 通知java层登陆请求的结果.
	 * @param 
	 * 	handler 交易记录编号;
	 * 	result 0:好;
	 * 		<0:错误;
	 * 		>0:自定义处理;
	 * 	remain:错误原因描述;
	 * 	js:json数据,成功的时候有效;
	 */
	@Override
	public void startLoginResult(int handler, int result, String remain, String js) {
		Log.i(TAG, "startLoginResult handler=" + handler + ",result" + result + ",remain=" + remain + ",js=" + js);
		// Success reports LoginSuccess; any other result reports LoginFail through onLoginFail.
		if (result == 0) {
			//交给上层处理，不需要此处倒腾数据了。
			mUser = new XMUser(remain);
			// remain holds the user code on success; doCheckLogin reads mUser.code when the
			// GL-thread task runs.
			doCheckLogin();		//平台已登录,无需再判断是否登录
		} else {
			onLoginFail();
		}
	}//func

	@Override
	public void startLogoutResult(int handler, int result, String remain) {

	}//func

	@Override
	public String paymentChannels() {
		// Uses the same ";" join as getSupportChannels, but over the payment map.
		String strChannels = "";

		Set<String> keys = mPayments.keySet();
		for (String channel : keys) {
			if (strChannels.length() != 0) {
				strChannels += ";";
			}
			strChannels += channel;
		}
		return strChannels;
	}//func

	@Override
	public boolean paymentRequireTradeId(String channelName) {
		PaymentInstance pay = mPayments.get(channelName);
		if (pay != null) {
			return pay.paymentRequireTradeId();
		}
		// An unknown channel reports that no trade id is needed.
		return false;
	}//func

	@Override
	public void payment(String channelName, String id, String requestData, int handler) {
		PaymentInstance pay = mPayments.get(channelName);
		if (pay != null) {
			pay.payment(id, requestData, handler);
		}
		else {
			String remain = getString(R.string.invalid_channel_name);
			AuthHelper.paymentResult(handler, -1, remain, null);
		}
	}//func

	/**
	 * 支付完成后的音讯回告
	 * @param 
	 * 	handler 交易记录编号;
	 * 	result 0:好;
	 * 		<0:错误;
	 * 		>0:自定义处理;
	 * 	remain:错误原因描述;
	 * 	js:json数据,成功的时候有效;
	 */
	@Override
	public void paymentResult(int handler, int result, String remain, String js) {
		// The order id comes from MyMDKTrade's shared state, not from handler, which is only
		// logged.
		Log.i(TAG, "paymentResult handler=" + handler + ",result" + result + ",remain=" + remain + ",oid=" + MyMDKTrade.shared().getOid());
		if (result == 0) {
			JniMomo.BuyProductResult(MyMDKTrade.shared().getOid(), true);
		} else {
			trace("支付失败：err=" + result);
			JniMomo.BuyProductResult(MyMDKTrade.shared().getOid(), false);
		}
	}//func

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every registered channel receives every activity result, so each one has to pick out its
		// own request codes.
		Collection<AuthInstance> authes = mAuthes.values();
		for (AuthInstance auth: authes) {
			auth.onActivityResult(requestCode, resultCode, data);
		}
	}//func

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void AgreeZCXY() {
		try {
			// apply writes the flag asynchronously; a later read in the same process still sees
			// true.
			SharedPreferences preferences = getSharedPreferences("agree_cr_zcxy", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("agree_zcxy",true);
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getAgreeZCXY() {
		try {
			SharedPreferences preferences = getSharedPreferences("agree_cr_zcxy", Context.MODE_PRIVATE);
			if (preferences != null) {
				// The flag defaults to false until AgreeZCXY has stored it.
				return preferences.getBoolean("agree_zcxy", false);
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void SaveLocalShiMing(String sThirdid) {
		try {
			SharedPreferences preferences = getSharedPreferences("shiming", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// Each id gets its own boolean key in the "shiming" file, and an id never saved reads
			// as false.
			editor.putBoolean(sThirdid,true);
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getLocalShiMing(String sThirdid) {
		try {
			SharedPreferences preferences = getSharedPreferences("shiming", Context.MODE_PRIVATE);
			if (preferences != null) {
				return preferences.getBoolean(sThirdid, false);
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public Handler getMainThreadHandler(){
		// Stays null until onCreate creates the handler.
		return mainThreadHandler;
	}

	public boolean isMbHaveLogin() {
		return mbHaveLogin;
	}


	public void setMbHaveLogin(boolean mbHaveLogin) {
		this.mbHaveLogin = mbHaveLogin;
	}


	public void onExit(){
		// The native exit call runs on the GL thread, where the engine executes.
		runOnGLThread(new Runnable() {
			public void run() {
				JniMomo.Exit();
			}
		});
	}//func

	public String getmFinishedOpenUrl() {
		return mFinishedOpenUrl;
	}


	public void setmFinishedOpenUrl(String mFinishedOpenUrl) {
		String aUrl = mFinishedOpenUrl;

		if (mUser != null) {
			// The separator depends on whether a '?' appears past index 0. For example, "page?a=1"
			// gets "&chid=CODE&chlb=weixin", while "page" gets "?chid=CODE&chlb=weixin".
			if(mFinishedOpenUrl.indexOf("?") > 0){
				aUrl += "&";
			}else{
				aUrl += "?";
			}

			aUrl += ("chid=" + mUser.code + "&chlb=weixin");
		}
		Log.d("chinarailwaylj aUrl=", aUrl);
		this.mFinishedOpenUrl = aUrl;
	}

	public void onLoginFail(){
		runOnGLThread(new Runnable() {
			public void run() {
				// Failure is posted to the GL thread, in the same way as success in doCheckLogin.
				JniMomo.LoginFail();
			}
		});
	}//func

	private void doCheckLogin(){
		runOnGLThread(new Runnable() {
			public void run() {
				// The platform id, "wxyh", is sent together with the code from the login result.
				JniMomo.LoginSuccess(mUser.code, "", "", "wxyh");
			}
		});
	}//func

	public void doExit(){
		// Goes through getThis, so it acts on the current context activity rather than necessarily
		// on this instance.
		getThis().onExit();
	}

	public void exitAlert(){
		exitAlert("您已经退出游戏！");
	}

	//显示标准退出提示框. 点退出后进行onExit处理
	public void exitAlert(String msg){
		Dialog al = new AlertDialog.Builder(getContext())
		.setMessage(msg)
		.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				getThis().onExit();
			}
		})
		.create();
		al.show();
		// Because the dialog can't be cancelled, the exit button is the only way out, and it
		// always ends in onExit.
		al.setCancelable(false);
	}

	public void doLogin(){
		// Every login started here uses handler 1, so its result can't be told apart from other
		// logins that use 1.
		startLoginAuth("WeiXin", getRandomStr(), 1);
	}

	public void doLogout(){
		exitAlert();
	}

	private String getRandomStr(){
		// Yields 18 hex characters from a dashless UUID followed by the decimal millisecond count,
		// which gives a unique login tag.
		String uuid = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 18);
		return uuid + System.currentTimeMillis();
	}

	public void trace(final String msg) {
		// Payment results arrive on the GL thread, which has no looper for a toast.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(chinarailway.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	class XMUser {
		XMUser(String _code){
			// The code comes straight from the login result's remain string.
			code = _code;
		}

		String code = "";
	}//class

}//class
