package net.dalnerel.jamps.seuraksi;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String APPLICATION_ID = "com.example.seuraksi";

  public static final String BUILD_TYPE = "debug";

  public static final String MAP_STYLE_URL = "https://tiles.openfreemap.org/styles/liberty";
  public static final String API_BASE_URL = "https://api.example";
  public static final int VERSION_CODE = 1;

  public static final String VERSION_NAME = "0.1.0";
}
