package hex.grid;

import hex.Model;
import java.util.*;
import water.*;

/** Stand-in of the platform's grid: the models trained by one grid search. */
public class Grid<P extends Model.Parameters> extends Keyed<Grid> {
  final List<Model> _models = new ArrayList<>();

  public Grid(Key<Grid> key) { super(key); }

  public Model[] getModels() { return _models.toArray(new Model[0]); }

  public void remove() {
    for (Model m : _models) m.remove();
    super.remove();
  }
}
