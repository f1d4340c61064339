/*
 * Stands in for the RongCloud IM SDK (in-process replacement): a contact (friend request) notice.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Body of a contact (friend request) notice.
 */
public class ContactNotificationMessage extends MessageContent {
}
