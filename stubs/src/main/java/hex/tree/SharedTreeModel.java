package hex.tree;

import hex.Model;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.IntStream;
import water.Key;

/** Stand-in of the platform's tree model: parameters and output shared by tree algorithms. */
public abstract class SharedTreeModel<M extends SharedTreeModel<M, P, O>, P extends SharedTreeModel.SharedTreeParameters, O extends SharedTreeModel.SharedTreeOutput> extends Model<M, P, O> {
  public SharedTreeModel(Key<M> key, P parms, O output) { super(key, parms, output); }

  public abstract static class SharedTreeParameters extends Model.Parameters {
    public int _ntrees = 50, _max_depth = 20, _mtries = -1, _max_categorical_levels;
    public double _min_rows = 1, _sample_rate = 0.632;
  }

  public static class SharedTreeOutput extends Model.Output {
    public VarImp _variable_importances, _varimp;
  }

  /** Each feature's total weighted squared-error reduction over all splits, in feature order. */
  public static class VarImp {
    public float[] _varimp;
    public String[] _names;

    public VarImp(float[] varimp, String[] names) {
      _varimp = varimp;
      _names = names;
    }

    private int[] order() {
      return IntStream.range(0, _names.length).boxed().sorted((a, b) -> Float.compare(_varimp[b], _varimp[a])).mapToInt(i -> i).toArray();
    }

    /** The names, most important first. */
    public String[] getRowHeaders() { return IntStream.of(order()).mapToObj(i -> _names[i]).toArray(String[]::new); }

    /** The features and their importances, most important first. */
    public String toJsonString() {
      Map<String, Float> rows = new LinkedHashMap<>();
      for (int i : order()) rows.put(_names[i], _varimp[i]);
      return toJson(rows);
    }
  }
}
