package com.sylario.inst;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
