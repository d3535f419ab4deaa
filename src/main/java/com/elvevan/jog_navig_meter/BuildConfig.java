package com.elvevan.jog_navig_meter;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
