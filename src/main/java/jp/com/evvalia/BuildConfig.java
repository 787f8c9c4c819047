package jp.com.evvalia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
