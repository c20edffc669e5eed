package water.api.schemas3;

import com.google.gson.GsonBuilder;
import hex.PartialDependence;

/** Stand-in of the platform's REST schema of a partial dependence. */
public class PartialDependenceV3 {
  private PartialDependence _pdp;

  public PartialDependenceV3 fillFromImpl(PartialDependence pdp) {
    _pdp = pdp;
    return this;
  }

  public String toJsonString() { return new GsonBuilder().serializeSpecialFloatingPointValues().create().toJson(_pdp); }
}
