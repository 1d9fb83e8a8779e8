package paket.zentts;

public final class BuildConfig {
  /** Whether this is a debug build */
  public static final boolean DEBUG = false;
  /** The package name this class belongs to */
  public static final String APPLICATION_ID = "paket.zentts";
  /** The name of this build type */
  public static final String BUILD_TYPE = "release";
  /** The app's version code */
  public static final int VERSION_CODE = 39;
  /** The app's version name */
  public static final String VERSION_NAME = "4.9";
  /** Banner ad unit id */
  public static final String fabanner = "YOUR_BANNER_AD_UNIT_ID";
  /** Interstitial ad unit id */
  public static final String fainter = "YOUR_INTERSTITIAL_AD_UNIT_ID";
}
