package com.pridalix.msa.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
