package si.valrinia.POS_local;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "si.valrinia.POS_local.taxphone";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "taxphone";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "1.0.14-taxphone";
  public static final String SERVER_URL = "https://production.server.com";
}
