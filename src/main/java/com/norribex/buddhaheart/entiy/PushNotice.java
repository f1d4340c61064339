/*
 * Serializable set of seven push-notification switches, each private with an is/set pair. Every
 * switch starts true through its field initializer, so a fresh PushNotice has all of them on, the
 * night do-not-disturb flag included; callers turn options off through the setters.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

/**
 * Function: 推送通知设置
 *
 */
public class PushNotice implements Serializable {
	/**
	 * 发现新人
	 */
	private boolean isPushNew = true;

	/**
	 * 和我相关
	 */
	private boolean isPushWithMe = true;
	/**
	 * 对话人消息
	 */
	private boolean isPushConversation = true;
	/**
	 * 陌生人消息
	 */
	private boolean isPushStranger = true;

	/**
	 * 夜间免打扰
	 */
	private boolean isNightDisturb = true;
	/**
	 * 群聊对话
	 */
	private boolean isPushGroupDialog = true;
	/**
	 * 群通用消息
	 */
	private boolean isGroupMessage = true;

	/**
	 * Field initializers run before this constructor body, so every switch is already true when it
	 * returns.
	 */
	public PushNotice() {
		super();
	}

	public boolean isPushNew() {
		return isPushNew;
	}

	/**
	 * Setters only assign and the switches are independent, so changing one leaves the other six
	 * as they were.
	 */
	public void setPushNew(boolean pIsPushNew) {
		this.isPushNew = pIsPushNew;
	}

	public boolean isPushWithMe() {
		return isPushWithMe;
	}

	public void setPushWithMe(boolean pIsPushWithMe) {
		this.isPushWithMe = pIsPushWithMe;
	}

	public boolean isPushConversation() {
		return isPushConversation;
	}

	public void setPushConversation(boolean pIsPushConversation) {
		isPushConversation = pIsPushConversation;
	}

	public boolean isNightDisturb() {
		return isNightDisturb;
	}

	public void setNightDisturb(boolean pIsNightDisturb) {
		this.isNightDisturb = pIsNightDisturb;
	}

	public boolean isPushStranger() {
		return isPushStranger;
	}

	public void setPushStranger(boolean pIsPushStranger) {
		this.isPushStranger = pIsPushStranger;
	}

	public boolean isPushGroupDialog() {
		return isPushGroupDialog;
	}

	public void setPushGroupDialog(boolean pIsPushGroupDialog) {
		this.isPushGroupDialog = pIsPushGroupDialog;
	}

	public boolean isGroupMessage() {
		return isGroupMessage;
	}

	public void setGroupMessage(boolean pIsGroupMessage) {
		isGroupMessage = pIsGroupMessage;
	}

}
