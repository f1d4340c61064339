/*
 * Stand-in for the hidden Android framework interface com.android.internal.util.Predicate, which Fresco 0.8.1 loads
 * but Robolectric's android-all (SDK 35) no longer has.
 */
package com.android.internal.util;

/**
 * A yes/no test on a value.
 */
public interface Predicate<T> {
	boolean apply(T t);
}
