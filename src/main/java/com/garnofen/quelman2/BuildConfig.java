package com.garnofen.quelman2;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
