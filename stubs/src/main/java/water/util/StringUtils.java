package water.util;

/** Stand-in of the platform's string helpers. */
public class StringUtils {
  public static boolean isNullOrEmpty(String s) { return s == null || s.isEmpty(); }
}
