package com.sylario.inst;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  // the video link service: the stand-in in stubs/linkservice on this machine
  public static final String LINK_SERVICE_URL = "http://localhost:8088/links";
}
