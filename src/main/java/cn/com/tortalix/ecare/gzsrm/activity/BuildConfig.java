package cn.com.tortalix.ecare.gzsrm.activity;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
