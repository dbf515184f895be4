package br.com.mibeza.printermodule;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "br.com.mibeza.printermodule";
  public static final String BUILD_TYPE = "release";
}
