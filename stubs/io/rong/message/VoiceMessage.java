/*
 * Stands in for the RongCloud IM SDK (in-process replacement): a voice message.
 */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Body of a voice message.
 */
@MessageTag("RC:VcMsg")
public class VoiceMessage extends MessageContent {
}
