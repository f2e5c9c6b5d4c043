package com.milelio.syb;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
