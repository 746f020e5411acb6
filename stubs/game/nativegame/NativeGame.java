/*
 * Stand-in for the native game (libcocos2dcpp), which is not rebuilt here. Robolectric hands it
 * every call to JniMomo's native methods (robolectric.properties names it as JniMomo's shadow):
 * it prints each call with its arguments and keeps the list, which tests read. Exit() also ends
 * the game as the engine does, by sending the terminate message to the main activity's handler.
 */
package nativegame;

import com.valvatix.zhtl.ab.CrMainHandler;
import com.valvatix.zhtl.ab.JniMomo;
import com.valvatix.zhtl.ab.chinarailway;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(JniMomo.class)
public class NativeGame {
	public static final List<String> calls = new ArrayList<>();

	private static void received(String name, Object... args) {
		StringBuilder line = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			line.append(i == 0 ? "" : ", ").append(args[i] instanceof String ? "\"" + args[i] + "\"" : args[i]);
		}
		line.append(')');
		System.out.println("native: " + line);
		calls.add(line.toString());
	}

	@Implementation
	protected static void PutMomoUserInfo(int userType, String momoId, String nickname, int gender, int age, int level,
			String avatar, boolean shiMingStatus) {
		received("PutMomoUserInfo", userType, momoId, nickname, gender, age, level, avatar, shiMingStatus);
	}

	@Implementation
	protected static void OpenUpdateUrl() {
		received("OpenUpdateUrl");
	}

	@Implementation
	protected static void ReTry() {
		received("ReTry");
	}

	@Implementation
	protected static void Exit() {
		received("Exit");
		chinarailway.getThis().getMainThreadHandler().sendEmptyMessage(CrMainHandler.MH_MSG_WHAT_Cocos2dXTerminateProcess);
	}

	@Implementation
	protected static void LoginSuccess(String authCode, String accessToken, String refreshToken, String thirdId) {
		received("LoginSuccess", authCode, accessToken, refreshToken, thirdId);
	}

	@Implementation
	protected static void LoginFail() {
		received("LoginFail");
	}

	@Implementation
	protected static void SetLocalShiMingState(boolean localShiMing) {
		received("SetLocalShiMingState", localShiMing);
	}

	@Implementation
	protected static void SetPayIP(String ip, int coid) {
		received("SetPayIP", ip, coid);
	}

	@Implementation
	protected static void SetVersionInfo(String serverVersion, String serverBuild, boolean needAgreeZCXY) {
		received("SetVersionInfo", serverVersion, serverBuild, needAgreeZCXY);
	}

	@Implementation
	protected static void BuyProductResult(long orderID, boolean result) {
		received("BuyProductResult", orderID, result);
	}
}
