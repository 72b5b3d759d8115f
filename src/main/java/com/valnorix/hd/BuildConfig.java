package com.valnorix.hd;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
