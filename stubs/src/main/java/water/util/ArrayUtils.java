package water.util;

/** Stand-in of the platform's array helpers. */
public class ArrayUtils {
  public static int[] seq(int from, int to) {
    int[] r = new int[to - from];
    for (int i = 0; i < r.length; i++) r[i] = from + i;
    return r;
  }
}
