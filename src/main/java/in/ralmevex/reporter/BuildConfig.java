package in.ralmevex.reporter;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "in.ralmevex.reporter";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2.0";
  public static final String API_BASE_URL = System.getProperty("reporter.api", "https://news-site.example/api/app/v1/");
  public static final String SITE_URL = "https://news-site.example";
}
