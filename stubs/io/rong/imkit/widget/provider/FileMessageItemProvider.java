/*
 * Stands in for the RongCloud IM SDK (in-process replacement): the row template for file messages.
 */
package io.rong.imkit.widget.provider;

/**
 * Template that lets file messages show in a conversation (the plain conversation screen shows them as "[文件]").
 */
public class FileMessageItemProvider {
}
