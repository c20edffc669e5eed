package water;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in of the platform's distributed store: a map in this process. */
public class DKV {
  public static final Map<Key, Keyed> STORE = new ConcurrentHashMap<>();

  public static void put(Keyed k) { STORE.put(k._key, k); }
  @SuppressWarnings("unchecked")
  public static <T> T getGet(Key k) { return k == null ? null : (T) STORE.get(k); }
  public static void remove(Key k) { STORE.remove(k); }
  public static void remove(Key k, Futures fs) { remove(k); }
}
