package com.SelvaRen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
