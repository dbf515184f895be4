package br.com.mibeza.lib;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "br.com.mibeza.lib";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.5.0";
}
