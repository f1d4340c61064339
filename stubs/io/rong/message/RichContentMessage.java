/*
 * Stands in for the RongCloud IM SDK (in-process replacement): a rich-content (picture and text) message.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Body of a rich-content (picture and text) message.
 */
public class RichContentMessage extends MessageContent {
}
