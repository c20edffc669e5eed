package water;

import java.util.concurrent.atomic.AtomicLong;

/** Stand-in of the platform's key: a name in this process's DKV. */
public class Key<T> {
  private static final AtomicLong NEXT = new AtomicLong();
  private final String _name;

  private Key(String name) { _name = name; }
  public static <T> Key<T> make(String name) { return new Key<>(name); }
  /**
   * Names come from a counter (key_1, key_2, ...), whereas the platform's Key.make() makes random
   * unique names.
   */
  public static <T> Key<T> make() { return new Key<>("key_" + NEXT.incrementAndGet()); }
  public T get() { return DKV.getGet(this); }
  @Override public String toString() { return _name; }
  @Override public boolean equals(Object o) { return o instanceof Key && _name.equals(((Key) o)._name); }
  @Override public int hashCode() { return _name.hashCode(); }
}
