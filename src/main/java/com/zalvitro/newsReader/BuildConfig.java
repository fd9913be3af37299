package com.zalvitro.newsReader;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
