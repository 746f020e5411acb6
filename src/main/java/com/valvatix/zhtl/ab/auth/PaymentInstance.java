/*
 * Per-channel payment contract; its methods carry no channel name.
 */
package com.valvatix.zhtl.ab.auth;

/**
 * 支付的接口定义
 */
public interface PaymentInstance {
	/**
	 * 发起支付
	 */
	void payment(String id, String requestData, int handler);

	boolean paymentRequireTradeId();
}//interface
