package com.telbeza.lonestar;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.telbeza.Lonestar.statebnur";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "statebnur";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "3.11.5";
}
