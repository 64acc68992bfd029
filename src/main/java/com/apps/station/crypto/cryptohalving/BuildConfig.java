package com.apps.station.crypto.cryptohalving;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.apps.station.crypto.cryptohalving";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.3.2";
  public static final String AD_UNIT_ID_HOME_INTERSTITIAL_10SEC = "ca-app-pub-0000000000000000/0000000002";
  public static final String AD_UNIT_ID_HOME_NO_ADS = "ca-app-pub-0000000000000000/0000000003";
  public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000001";
  public static final String AD_UNIT_ID_SETTINGS_BOTTOM = "ca-app-pub-0000000000000000/0000000004";
}
