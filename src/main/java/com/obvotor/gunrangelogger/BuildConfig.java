package com.obvotor.gunrangelogger;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
