/*
 * Stands in for the RongCloud IM SDK (in-process replacement): what its conversation screens share.
 */
package io.rong.imkit.fragment;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import imcloud.ImCloud;
import io.rong.imlib.model.Message;

/**
 * A screen of the IM cloud's data (ConversationFragment, ConversationListFragment): shown again on every change of
 * the cloud (on the main thread) while its view lives, and on every resume.
 */
abstract class WatchingFragment extends Fragment {

	private final ImCloud.Watcher watcher = new ImCloud.Watcher() {
		@Override
		public void onChanged(String userId, Message message) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	};

	/** Reloads what the screen shows. */
	abstract void refresh();

	/** Shows the cloud's data from now on (the end of onCreateView). */
	void watch() {
		ImCloud.addWatcher(watcher);
		refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onDestroyView() {
		ImCloud.removeWatcher(watcher);
		super.onDestroyView();
	}
}
