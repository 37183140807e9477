package com.melraren.runningfish;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
