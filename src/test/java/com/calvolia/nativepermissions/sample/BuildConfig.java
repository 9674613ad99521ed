package com.calvolia.nativepermissions.sample;

// The BuildConfig of an app that asks for two runtime permissions.
public final class BuildConfig {
    public static final String[] RUNTIME_PERMISSIONS = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
}
