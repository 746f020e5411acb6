package com.valvatix.zhtl.ab.auth;

import android.content.Intent;

/**
 * 认证的接口定义
 */
public interface AuthInstance {
	/**
	 * 发起登陆
	 */
	void startLoginAuth(String randomString, int handler);

	/**
	 * 登陆结束
	 */
	void endLoginAuth(String jsonRespone);

	/**
	 * 发起登出
	 */
	void startLogoutAuth(int handler);
	
	/**
	 * 处理认证界面的回应
	 * */
	void onActivityResult(int requestCode, int resultCode, Intent data);
}//interface
