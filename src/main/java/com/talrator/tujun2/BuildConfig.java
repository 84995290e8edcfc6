package com.talrator.tujun2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.anmintong.tujun";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "anmingtong";
    public static final int VERSION_CODE = 129;
    public static final String VERSION_NAME = "1.2.9";
}
