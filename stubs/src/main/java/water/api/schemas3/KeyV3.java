package water.api.schemas3;

import com.google.gson.GsonBuilder;
import water.Key;

/** Stand-in of the platform's REST schema of a key: its name and the type of what it holds. */
public class KeyV3 {
  public String name;
  public String type;

  public KeyV3(Key key) {
    name = key.toString();
    Object value = key.get();
    type = "Key<" + (value == null ? "Keyed" : value.getClass().getSimpleName()) + ">";
  }

  public String toJsonString() { return new GsonBuilder().disableHtmlEscaping().create().toJson(this); }
}
