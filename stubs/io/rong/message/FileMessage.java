/*
 * Stands in for the RongCloud IM SDK (in-process replacement): a file message.
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

/**
 * Body of a file message: where the file lies on this device.
 */
public class FileMessage extends MessageContent {

	private final Uri localPath;

	public FileMessage(Uri localPath) {
		this.localPath = localPath;
	}

	public Uri getLocalPath() {
		return localPath;
	}
}
