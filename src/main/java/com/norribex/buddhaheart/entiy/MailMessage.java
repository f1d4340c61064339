/*
 * Serializable in-site mail message whose every field, including send time, type and read status,
 * is a public String.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

/**
 * Function: 邮件站内消息
 *
 */

public class MailMessage implements Serializable {
	/**
	 * 信息标题
	 */
	public String messageTitle;
	public String messageContent;
	// 信息发送时间
	public String messageSendTime;
	/**
	 * 消息类型
	 */
	public String messageType;

	public String messageId;
	/**
	 * 阅读状态
	 */
	public String readStatus;

}
