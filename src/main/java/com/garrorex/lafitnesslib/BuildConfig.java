package com.garrorex.lafitnesslib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean PRODUCTION = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.citysportsfitness.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cscProd";
  public static final int VERSION_CODE = 189;
  public static final String VERSION_NAME = "CSC_1.189";
  public static final int BRAND_ID = 2;
  public static final String BUILD_DATE = "02-25-2021 10:13";
}
