/*
 * Stands in for the RongCloud IM SDK (in-process replacement): an image message.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Body of an image message.
 */
public class ImageMessage extends MessageContent {
}
