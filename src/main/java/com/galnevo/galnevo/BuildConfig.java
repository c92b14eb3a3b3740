package com.galnevo.galnevo;

/**
 * DEBUG is a compile-time constant, so changing it needs a full rebuild.
 */
public final class BuildConfig {

  /** Whether this is a debug build. */
  public static final boolean DEBUG = false;
}
