package com.ly.ble_library;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
