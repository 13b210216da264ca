package de.gu.sistogo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
