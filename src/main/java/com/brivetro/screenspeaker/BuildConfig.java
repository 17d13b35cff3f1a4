package com.brivetro.screenspeaker;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
