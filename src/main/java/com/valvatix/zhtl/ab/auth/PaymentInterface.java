/*
 * Contract for payment by channel name; every call names a channel, and results return through
 * paymentResult with a handler number.
 */
package com.valvatix.zhtl.ab.auth;

/**
 * 支付的接口定义
 */
public interface PaymentInterface {
	String paymentChannels();

	boolean paymentRequireTradeId(String channelName);

	void payment(String channelName, String id, String requestData, int handler);

	void paymentResult(int handler, int result, String remain, String js);
}//interface
