/*
 * Serializable meditation note holding date, day count and duration, all kept as Strings, so any
 * arithmetic on count or duration needs the caller to parse them first.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

/**
 * 禪坐笔记
 *
 */
public class MeditationNote implements Serializable {
	/**
	 * 禪坐日期
	 */
	public String meditationDate;
	/**
	 * 禪坐日期天数
	 */
	public String meditationDateQty;
	/**
	 * 禪坐时长
	 */
	public String meditationTimeLen;

	public MeditationNote() {
	}

	public MeditationNote(String pMeditationDate,
			String pMeditationDateQty, String pMeditationTimeLen) {
		super();

		meditationDate = pMeditationDate;
		meditationDateQty = pMeditationDateQty;
		meditationTimeLen = pMeditationTimeLen;
	}
}
