package com.norribex.foyue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Makes Robolectric hand a receiver registered on an Activity that Activity in onReceive, as Android does; Robolectric
 * hands the sender's ContextImpl (shared by the application and every activity), which the app's receivers cast to
 * Activity. While an activity is being created, started or resumed, it is its ContextImpl's outer context (as on
 * Android); a receiver registered then is delivered with it. Registered for every test in robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowOuterContext extends ShadowContextImpl {
	private static final Map<BroadcastReceiver, Context> REGISTERED = new WeakHashMap<BroadcastReceiver, Context>();

	@RealObject
	private Context real;

	/** Keeps the outer context on the activity being set up (the harness and the start call it once). */
	public static void follow(final Application app) {
		app.registerActivityLifecycleCallbacks(new AppHarness.SimpleLifecycle() {
			@Override
			public void onActivityPreCreated(Activity activity, Bundle state) {
				outer(activity, activity);
			}

			@Override
			public void onActivityPostCreated(Activity activity, Bundle state) {
				outer(activity, app);
			}

			@Override
			public void onActivityPreStarted(Activity activity) {
				outer(activity, activity);
			}

			@Override
			public void onActivityPostStarted(Activity activity) {
				outer(activity, app);
			}

			@Override
			public void onActivityPreResumed(Activity activity) {
				outer(activity, activity);
			}

			@Override
			public void onActivityPostResumed(Activity activity) {
				outer(activity, app);
			}
		});
	}

	private static void outer(Activity activity, Context outer) {
		ReflectionHelpers.callInstanceMethod(activity.getBaseContext(), "setOuterContext",
				ClassParameter.from(Context.class, outer));
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		return register(receiver, filter, null, null, 0);
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
		return register(receiver, filter, null, null, flags);
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission,
			Handler scheduler) {
		return register(receiver, filter, permission, scheduler, 0);
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission,
			Handler scheduler, int flags) {
		return register(receiver, filter, permission, scheduler, flags);
	}

	private Intent register(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler,
			int flags) {
		Context outer = ReflectionHelpers.callInstanceMethod(real, "getOuterContext");
		if (receiver != null) {
			synchronized (REGISTERED) {
				REGISTERED.put(receiver, outer);
			}
		}
		ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
		return ReflectionHelpers.callInstanceMethod(instrumentation, "registerReceiver",
				ClassParameter.from(BroadcastReceiver.class, receiver), ClassParameter.from(IntentFilter.class, filter),
				ClassParameter.from(String.class, permission), ClassParameter.from(Handler.class, scheduler),
				ClassParameter.from(int.class, flags), ClassParameter.from(Context.class, outer));
	}

	/** Delivers with the context the receiver was registered on. */
	@Implements(BroadcastReceiver.class)
	public static class Receiver extends ShadowBroadcastReceiver {
		@RealObject
		private BroadcastReceiver receiver;

		@Override
		public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
			Context registered;
			synchronized (REGISTERED) {
				registered = REGISTERED.get(receiver);
			}
			super.onReceive(registered != null ? registered : context, intent, abort);
		}
	}
}
