package water.util;

import java.util.concurrent.ConcurrentHashMap;

/** Stand-in of the platform's serializable map. */
public class IcedHashMapGeneric<K, V> extends ConcurrentHashMap<K, V> {}
