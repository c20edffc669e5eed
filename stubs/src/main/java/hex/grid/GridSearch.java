package hex.grid;

import hex.*;
import java.util.*;
import water.*;

/** Stand-in of the platform's grid search: one model per combination of hyper-parameter values. */
public class GridSearch {
  public static <P extends Model.Parameters> Job<Grid> startGridSearch(Key<Grid> destKey, P params, Map<String, Object[]> hyperParams) {
    List<Model.Parameters> ps = List.of(params.clone());
    for (Map.Entry<String, Object[]> e : hyperParams.entrySet()) {
      List<Model.Parameters> next = new ArrayList<>();
      for (Model.Parameters p : ps)
        for (Object v : e.getValue()) {
          next.add(p = p.clone());
          try { p.getClass().getField(e.getKey()).set(p, v); } catch (ReflectiveOperationException x) { throw new RuntimeException(x); }
        }
      ps = next;
    }
    Grid<P> g = new Grid<>(destKey == null ? Key.make() : destKey);
    // Every model trains here before a finished job is returned, unlike the platform's search,
    // which runs in the background.
    for (Model.Parameters p : ps) g._models.add((Model) ModelBuilder.make(p).trainModel().get());
    DKV.put(g);
    return new Job<Grid>(g._key, "Grid", "Grid search").done();
  }
}
