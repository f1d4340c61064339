/* Stand-in for Tencent XG push (com.tencent.android.tpush): XGPushRegisterResult. */
package com.tencent.android.tpush;

/**
 * The outcome of a registration, handed to XGPushBaseReceiver.onRegisterResult.
 */
public class XGPushRegisterResult {
	private final String token;
	private final String account;

	XGPushRegisterResult(String token, String account) {
		this.token = token;
		this.account = account;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [token=" + token + ", account=" + account + "]";
	}
}
