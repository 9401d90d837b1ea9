package com.sellatro.baby;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
