/* Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): the Alipay payment call. */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Alipay can't be reached here: every payment answers unpaid, as the user cancelling it (resultStatus 6001).
 */
public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
