/*
 * Stands in for the RongCloud IM SDK (in-process replacement): a group notice.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Body of a group notice.
 */
public class GroupNotificationMessage extends MessageContent {
}
