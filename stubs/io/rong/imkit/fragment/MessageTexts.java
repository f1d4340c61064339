/*
 * Stands in for the RongCloud IM SDK (in-process replacement): how the kit's plain screens word messages.
 */
package io.rong.imkit.fragment;

import io.rong.imlib.model.MessageContent;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.FileMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/**
 * The text a plain list shows for a message body.
 */
final class MessageTexts {

	private MessageTexts() {
	}

	static String of(MessageContent content) {
		if (content instanceof TextMessage) {
			return ((TextMessage) content).getContent();
		} else if (content instanceof InformationNotificationMessage) {
			return ((InformationNotificationMessage) content).getMessage();
		} else if (content instanceof ImageMessage) {
			return "[图片]";
		} else if (content instanceof VoiceMessage) {
			return "[语音]";
		} else if (content instanceof FileMessage) {
			return "[文件]";
		} else if (content instanceof RichContentMessage) {
			return "[图文]";
		} else if (content instanceof ContactNotificationMessage) {
			return "[好友通知]";
		} else if (content instanceof GroupNotificationMessage) {
			return "[群通知]";
		}
		return "";
	}
}
