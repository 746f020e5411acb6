/*
 * Drives the Java side of the game the way the native game does, through GameRunner.call on
 * JniMomo. Each test checks what the user sees (dialogs, toasts, started activities, alarms,
 * notifications) and what comes back to the native game. Answers back are recorded as text lines
 * in NativeGame.calls, a static list shared by every test, so each test starts the game and then
 * empties that list. WeChat is absent until installWeChat adds it, and its replies are played
 * through answer.
 */
package com.valvatix.zhtl.ab;

import static nativegame.GameRunner.call;
import static nativegame.GameRunner.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.valvatix.zhtl.ab.auth.AuthHelper;
import com.valvatix.zhtl.ab.momobiz.MyMDKTrade;
import com.valvatix.zhtl.ab.wxapi.WXEntryActivity;
import com.valvatix.zhtl.ab.wxapi.WXPayEntryActivity;

import nativegame.GameRunner;
import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The game's calls through JniMomo, each from the call to the answer the game or the user gets. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A reference to NativeGame's static list, not a copy, so clear() here empties the same list
	 * that the answers are written to.
	 */
	private final List<String> calls = NativeGame.calls;

	@Before
	public void startGame() throws Exception {
		GameRunner.startGame();
		// Cleared after startGame so that whatever the start itself sends to the native game does
		// not count in a test's expected calls.
		calls.clear();
	}

	private static void idle() {
		// Runs everything queued on the main looper without moving the clock, so dialogs and
		// answers that a call posts exist before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private Intent nextStarted() {
		// Takes the intent off the application's queue of started activities, so each call returns
		// the next one, or null once the queue is empty.
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * The test's own call: WeChat is installed on the device, signed as the SDK expects and naming
	 * its pay entry in its meta-data, where the SDK looks for it.
	 */
	private void installWeChat() {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.applicationInfo = new ApplicationInfo();
		weChat.applicationInfo.packageName = "com.tencent.mm";
		weChat.applicationInfo.metaData = new Bundle();
		weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
		// The signature is read by reflection from the SDK's own WX_APP_SIGNATURE field, so the
		// installed package carries exactly the signature the SDK compares against.
		weChat.signatures = new Signature[] { new Signature((String) ReflectionHelpers.getStaticField(
				ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.tencent.mm.opensdk.openapi.WXApiImplComm"),
				"WX_APP_SIGNATURE")) };
		// From here on the package manager reports WeChat as installed; calls to OpenMomo or Buy
		// made before this take the not-installed path.
		shadowOf(app.getPackageManager()).installPackage(weChat);
	}

	/** WeChat's answer, handed to the entry activity that WeChat starts. */
	private static void answer(Class<? extends Activity> entry, BaseResp resp) {
		((IWXAPIEventHandler) Robolectric.buildActivity(entry).setup().get()).onResp(resp);
		// Idle so that any work onResp posts has run before the caller checks calls.
		idle();
	}

	private void logIn(String code) throws Exception {
		call("OpenMomo", 0);
		idle();
		// Login must first launch WeChat; the reply then carries the code, which LoginSuccess
		// passes on first, e.g. C1 gives LoginSuccess("C1", "", "", "wxyh").
		assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());
		SendAuth.Resp ok = new SendAuth.Resp();
		ok.errCode = BaseResp.ErrCode.ERR_OK;
		ok.code = code;
		answer(WXEntryActivity.class, ok);
	}

	@Test
	public void messageBoxesAnswerThroughTheirButtons() throws Exception {
		call("OpenMsgBox", "提示", 0);
		idle();
		assertEquals("提示", shadowOf(dialog()).getMessage());
		click("确定");
		assertFalse(dialog().isShowing());

		// Mode -1 shows two buttons, one answering ReTry() and the other Exit(), so the dialog is
		// opened once for each.
		call("OpenMsgBox", "网络错误", -1);
		idle();
		click("重试");
		call("OpenMsgBox", "网络错误", -1);
		idle();
		click("退出");
		idle();
		assertEquals(List.of("ReTry()", "Exit()"), calls);

		calls.clear();
		// Mode -2's exit button sends nothing while the login flag is false, and sends Exit() once
		// SetHaveLogin(true) has set it; the flag is put back to false afterwards.
		call("OpenMsgBox", "再见", -2);
		idle();
		click("退出");
		assertTrue(calls.isEmpty());
		call("SetHaveLogin", true);
		idle();
		assertTrue(chinarailway.getThis().isMbHaveLogin());
		call("OpenMsgBox", "再见", -2);
		idle();
		click("退出");
		assertEquals(List.of("Exit()"), calls);
		call("SetHaveLogin", false);
		idle();
		assertFalse(chinarailway.getThis().isMbHaveLogin());

		calls.clear();
		// Mode -3's button answers OpenUpdateUrl().
		call("OpenMsgBox", "有新版本", -3);
		idle();
		click("更新");
		assertEquals(List.of("OpenUpdateUrl()"), calls);
	}

	@Test
	public void weChatLoginAnswersSuccessOrFailure() throws Exception {
		// With WeChat not installed, OpenMomo answers LoginFail() instead of starting WeChat.
		call("OpenMomo", 0);
		idle();
		assertEquals(List.of("LoginFail()"), calls);

		installWeChat();
		calls.clear();
		logIn("C1");
		assertEquals(List.of("LoginSuccess(\"C1\", \"\", \"\", \"wxyh\")"), calls);

		calls.clear();
		call("OpenMomo", 0);
		idle();
		SendAuth.Resp cancel = new SendAuth.Resp();
		cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		// A cancelled SendAuth reply answers LoginFail() even when it arrives through the pay
		// entry activity.
		answer(WXPayEntryActivity.class, cancel);
		assertEquals(List.of("LoginFail()"), calls);
	}

	@Test
	public void logoutShowsTheExitDialog() throws Exception {
		call("Logout");
		idle();
		assertEquals("您已经退出游戏！", shadowOf(dialog()).getMessage());
		click("退出");
		assertEquals(List.of("Exit()"), calls);
	}

	@Test
	public void versionInfoCarriesTheManifestVersionAndTheAgreement() throws Exception {
		call("GetVersionInfo");
		idle();
		call("AgreeZCXY");
		idle();
		call("GetVersionInfo");
		idle();
		// Version and build come from the manifest (1.0.0 and 1); the third argument is false
		// before AgreeZCXY and true after it.
		assertEquals(List.of("SetVersionInfo(\"1.0.0\", \"1\", false)", "SetVersionInfo(\"1.0.0\", \"1\", true)"), calls);
	}

	@Test
	public void realNameStatusIsKeptPerId() throws Exception {
		call("SaveShiMingStatus", "u1");
		// A status saved for u1 answers true for u1 only; another id, u2, answers false.
		call("GetLocalShiMingStatus", "u1");
		call("GetLocalShiMingStatus", "u2");
		idle();
		assertEquals(List.of("SetLocalShiMingState(true)", "SetLocalShiMingState(false)"), calls);
	}

	@Test
	public void userInfoAnswersOnlyAnEmptyId() throws Exception {
		// Only the empty id gets an answer, a PutMomoUserInfo of zeros and empty texts with the
		// last value true; u1 gets none.
		call("GetUserInfo", "u1", 1);
		call("GetUserInfo", "", 1);
		idle();
		assertEquals(List.of("PutMomoUserInfo(0, \"\", \"\", 0, 0, 0, \"0\", true)"), calls);
	}

	@Test
	public void weChatPayAnswersWithTheOrder() throws Exception {
		// The order id passed to Buy comes back in BuyProductResult. Without WeChat the pay fails
		// with a toast showing err=-1, and the result is false.
		call("Buy", "p1", 42, "{}");
		idle();
		assertEquals("支付失败：err=-1", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("BuyProductResult(42, false)"), calls);

		installWeChat();
		calls.clear();
		// With WeChat present but an order JSON holding only appid, the pay still answers false.
		call("Buy", "p1", 43, "{\"appid\":\"wx1\"}");
		idle();
		assertEquals(List.of("BuyProductResult(43, false)"), calls);

		calls.clear();
		// A complete order starts WeChat and sends nothing back until the PayResp arrives; ERR_OK
		// then answers BuyProductResult(44, true).
		call("Buy", "p1", 44, "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\","
				+ "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}");
		idle();
		assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());
		assertTrue(calls.isEmpty());
		PayResp paid = new PayResp();
		paid.errCode = BaseResp.ErrCode.ERR_OK;
		answer(WXPayEntryActivity.class, paid);
		assertEquals(List.of("BuyProductResult(44, true)"), calls);
	}

	@Test
	public void payIpIsTheDeviceAddressWhileANetworkIsConnected() throws Exception {
		call("GetMyIP", 7);
		idle();
		assertEquals(1, calls.size());
		// The answer is a dotted IPv4 address followed by the coid 7 that was passed in.
		assertTrue(calls.get(0), calls.get(0).matches("SetPayIP\\(\"\\d+\\.\\d+\\.\\d+\\.\\d+\", 7\\)"));

		calls.clear();
		// With no active network, getIPAddress returns null and no SetPayIP is sent.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		call("GetMyIP", 7);
		idle();
		assertTrue(calls.isEmpty());
	}

	@Test
	public void openUrlOpensNowOrWhenTheGameEnds() throws Exception {
		// With activity checking on, startActivity fails unless some activity resolves the intent,
		// so a browser for http is registered first.
		shadowOf(app).checkActivities(true);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		ComponentName browser = new ComponentName("org.web", "org.web.Browser");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		call("OpenUrl", "http://a.test/other", 0);
		idle();
		assertEquals("http://a.test/other", nextStarted().getDataString());

		// Once the stock browser package is present, the intent is aimed at that package rather
		// than left open to any browser.
		ComponentName stock = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(stock);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(stock, web);
		call("OpenUrl", "http://a.test/now", 0);
		idle();
		Intent now = nextStarted();
		assertEquals(Intent.ACTION_VIEW, now.getAction());
		assertEquals("http://a.test/now", now.getDataString());
		assertEquals("com.android.browser", now.getComponent().getPackageName());

		// Checking is turned off, so the last launch needs no resolving activity.
		shadowOf(app).checkActivities(false);
		installWeChat();
		logIn("C");
		calls.clear();
		// Mode -1 after a WeChat login with code C answers Exit(), opens the url with
		// &chid=C&chlb=weixin appended, and kills the process.
		call("OpenUrl", "http://a.test/p?x=1", -1);
		idle();
		assertEquals(List.of("Exit()"), calls);
		assertEquals("http://a.test/p?x=1&chid=C&chlb=weixin", nextStarted().getDataString());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void localPushIsScheduledShownAndCancelled() throws Exception {
		call("OptLocalPush", 1, 1900000000L, "列车即将到站");
		idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// operate takes seconds and multiplies them by 1000, so 1900000000 s becomes the trigger
		// at 1900000000000 ms.
		assertEquals(1900000000000L, alarm.getTriggerAtMs());

		// Firing delivers the broadcast to TrainLocalPushOpter.onReceive, which posts one
		// notification whose text is the message.
		alarms.fireAlarm(alarm);
		idle();
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("列车即将到站", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

		call("OptLocalPush", 1, 1900000000L, "列车即将到站");
		// Flag 0 cancels with the same intent and request code 0; PendingIntent matching ignores
		// extras, so the alarm just set is removed.
		call("OptLocalPush", 0, 0, "x");
		idle();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void wordFilterFindsForbiddenWords() throws Exception {
		// The call returns the check's result directly; the first text holds a word from
		// forbidden_words, the second none.
		assertEquals(true, call("CheckForbidden", "我是管理员"));
		assertEquals(false, call("CheckForbidden", "小明"));
	}

	@Test
	public void channelCallsRouteWeChatAndRefuseUnknownChannels() throws Exception {
		// WeChat is the only channel for login and for pay, and it requires a trade id; QQ does
		// not.
		assertEquals("WeiXin", AuthHelper.getChannels());
		assertEquals("WeiXin", AuthHelper.paymentChannels());
		assertTrue(AuthHelper.paymentRequireTradeId("WeiXin"));
		assertFalse(AuthHelper.paymentRequireTradeId("QQ"));

		// An unknown channel is refused: login answers LoginFail(), and payment answers false with
		// MyMDKTrade's current order id rather than the 6 passed in.
		AuthHelper.startLogin("QQ", "r", 5);
		AuthHelper.payment("QQ", "p1", "{}", 6);
		idle();
		assertEquals(List.of("LoginFail()", "BuyProductResult(" + MyMDKTrade.shared().getOid() + ", false)"), calls);
	}

	@Test
	public void weChatRefreshRegistersTheAppWithWeChat() throws Exception {
		installWeChat();
		// Cleared so that the list holds only the broadcasts from this exchange.
		shadowOf(app).clearBroadcastIntents();
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The last broadcast is the app's reply, since the refresh broadcast that caused it is
		// recorded before it.
		Intent register = sent.get(sent.size() - 1);
		assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER", register.getAction());
		// The reply registers AuthWeChat.APP_ID through a weixin registerapp link in its message
		// content.
		assertEquals("weixin://registerapp?appid=" + AuthWeChat.APP_ID, register.getStringExtra("_mmessage_content"));
	}
}
