package com.fensario.mewarnai.batik;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
