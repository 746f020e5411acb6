/*
 * Contract for login by channel name: the implementer maps each name to a per-channel handler, and
 * results return with the caller's handler number.
 */
package com.valvatix.zhtl.ab.auth;

/**
 * 整体认证的接口定义
 */
public interface AuthInterface {

	String getSupportChannels();

	void startLoginAuth(String channelName, String randomString, int handler);

	void endLoginAuth(String channelName, String jsonRespone);

	void startLogoutAuth(String channelName, int handler);

	void startLoginResult(int handler, int result, String remain, String js);
	void startLogoutResult(int handler, int result, String remain);
}//interface
