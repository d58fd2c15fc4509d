package com.quavoto.ads.mz;

/**
 * Configuration of the build environment.
 * This class is automatically generated to reflect and contain your settings.
 */
public final class BuildConfig {
    /**
     * If the application is in debug mode (use logging, assertions, be more verbose with logs).
     */
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    /**
     * The application's package name.
     */
    public static final String APPLICATION_ID = "com.quavoto.ads.mz";
    /**
     * The build type this  was built with.
     */
    public static final String BUILD_TYPE = "debug";
    /**
     * The application flavor. You can use this in {@link Log} statements to show the current flavor.
     */
    public static final String FLAVOR = "";
    /**
     * The version code integer.
     */
    public static final int VERSION_CODE = 2004000;
    /**
     * The version name String.
     */
    public static final String VERSION_NAME = "2.4.0";
}
