package rede.smartrede.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String LIBRARY_PACKAGE_NAME = "rede.smartrede.sdk";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "l400";
    public static final String VERSION_NAME = "4.1.1";
}
