package com.galrinia.cms2017;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.galrinia.cms2017";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 400880;
    public static final String VERSION_NAME = "3.5.1";
    public static final String[] RUNTIME_PERMISSIONS = {};
}
