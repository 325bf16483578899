package it.zenreno.quickdevicecontrols;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "it.zenreno.quickdevicecontrols";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googlestore";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.8";
  public static final long TIMESTAMP = 1714403354560L;
  public static final int BuildVariantInt = 0;
  public static final String BuildVariantStr = "Google Store";
  public static final int MIN_SDK_VERSION = 30;
}
