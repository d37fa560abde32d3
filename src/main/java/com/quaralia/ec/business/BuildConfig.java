package com.quaralia.ec.business;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.quaralia.ec.business";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.0.3-sp1";
    public static final String EJS_VERSION = "4.2.3";
    public static final int VERSION_CODE = 1;
}
