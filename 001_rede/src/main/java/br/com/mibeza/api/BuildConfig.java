package br.com.mibeza.api;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "br.com.mibeza.api";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.4.0";
}
