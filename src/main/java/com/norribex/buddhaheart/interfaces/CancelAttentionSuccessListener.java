/*
 * Callback that receives a HeShanYouLuInfo once a cancel succeeds.
 */
package com.norribex.buddhaheart.interfaces;

import com.norribex.buddhaheart.entiy.HeShanYouLuInfo;

public interface CancelAttentionSuccessListener {

	void cancelSuccess(HeShanYouLuInfo info);
}
