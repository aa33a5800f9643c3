package com.galtalor.homecontrol;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.galtalor.homecontrol";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prod";
    public static final int VERSION_CODE = 56;
    public static final String VERSION_NAME = "2.4.4";
    public static final String ENV = "PROD";
}
