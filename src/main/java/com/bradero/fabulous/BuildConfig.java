package com.bradero.fabulous;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.bradero.fabulous6";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "googleplayProduction";
    public static final String FLAVOR_devstage = "production";
    public static final String FLAVOR_storeType = "googleplay";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 506705;
    public static final String VERSION_NAME = "1.12";
}
