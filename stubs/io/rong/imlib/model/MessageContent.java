/*
 * Stands in for the RongCloud IM SDK (in-process replacement): the base of every message body.
 */
package io.rong.imlib.model;

/**
 * Base class of the message bodies (text, voice, notices, files …) that a {@link Message} carries.
 */
public abstract class MessageContent {
}
