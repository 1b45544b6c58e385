package com.solderix.android.aacopipe;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
