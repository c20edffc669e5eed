package water.api;

import hex.mli.Interpret;
import water.Key;
import water.api.schemas3.KeyV3;

/** The REST schema of an interpretation run's key, named by Interpret.makeSchema(). */
public class InterpretKeyV3 extends KeyV3 {
  public InterpretKeyV3(Key<Interpret> key) { super(key); }
}
