/*
 * Stands in for the RongCloud IM SDK (in-process replacement): the @-mention manager.
 */
package io.rong.imkit.mention;

/**
 * Keeps the @-mention input listener; the plain conversation screen has no @-mention input, so it is not called.
 */
public class RongMentionManager {

	private static final RongMentionManager INSTANCE = new RongMentionManager();

	private IMentionedInputListener mentionedInputListener;

	private RongMentionManager() {
	}

	public static RongMentionManager getInstance() {
		return INSTANCE;
	}

	public void setMentionedInputListener(IMentionedInputListener listener) {
		mentionedInputListener = listener;
	}
}
