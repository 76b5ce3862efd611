package uni.UNI5F24F4D;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uni.UNI5F24F4D";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1155;
  public static final String VERSION_NAME = "V1.15.5Beta";
}
