package water;

import water.api.schemas3.KeyV3;

/** Stand-in of the platform's keyed value. */
public abstract class Keyed<T extends Keyed> {
  public Key<T> _key;

  public Keyed(Key<T> key) { _key = key; }
  public void remove() { if (_key != null) DKV.remove(_key); }
  /**
   * Gives KeyV3 here, unlike H2O, whose Keyed throws unless a subclass overrides it.
   */
  public Class<? extends KeyV3> makeSchema() { return KeyV3.class; }
}
