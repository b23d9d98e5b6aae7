package com.altaren.bsgg;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
