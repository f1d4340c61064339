/*
 * Serializable share reward result: prayMoney as a String and two int integral counts, filled by
 * the three-argument constructor or left at defaults.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

/**
 * Function: 分享成功后的结果
 *
 */
public class ShareResult implements Serializable {
	/**
	 * 获取善聊币数量
	 */
	public String prayMoney;
	/**
	 * 获取白阁积分数量
	 */
	public int integral;
	/**
	 * 获取庙宇积分
	 */
	public int adwardIntegral;

	public ShareResult() {
		super();
	}

	public ShareResult(String prayMoney, int integral, int adwardIntegral) {
		super();
		this.prayMoney = prayMoney;
		this.integral = integral;
		this.adwardIntegral = adwardIntegral;
	}
}
