package hex.glm;

import hex.Model;
import java.util.*;
import java.util.stream.IntStream;
import water.*;
import water.fvec.*;

/** Stand-in of the platform's GLM model: a Gaussian elastic net with an intercept. */
public class GLMModel extends Model<GLMModel, GLMModel.GLMParameters, GLMModel.GLMOutput> {
  public long _nobs;
  HashMap<String, Double> _coef = new HashMap<>();
  public Map<String, Double> _means;

  public GLMModel(Key<GLMModel> k, GLMParameters p, GLMOutput o) { super(k, p, o); }

  public HashMap<String, Double> coefficients() { return _coef; }

  // Numeric (NA: mean); categorical one-hot "col.level" but the first level.
  static Map<String, double[]> design(Frame fr, String[] feats, Map<String, Double> means) {
    Map<String, double[]> x = new LinkedHashMap<>();
    for (String f : feats) {
      Vec v = fr.vec(f);
      String[] d = v.domain();
      if (d == null) {
        double m = means.computeIfAbsent(f, k -> Arrays.stream(v._data).filter(q -> q == q).average().orElse(0));
        x.put(f, IntStream.range(0, v.length()).mapToDouble(r -> v.isNA(r) ? m : v.at(r)).toArray());
      } else for (int l = 1; l < d.length; l++) {
        int L = l;
        x.put(f + "." + d[l], IntStream.range(0, v.length()).mapToDouble(r -> v.at(r) == L ? 1 : 0).toArray());
      }
    }
    return x;
  }

  double[] predict(Map<String, double[]> x, int n) {
    double[] p = new double[n];
    Arrays.fill(p, _coef.get("Intercept"));
    x.forEach((k, c) -> { for (int r = 0; r < n; r++) p[r] += _coef.getOrDefault(k, 0.0) * c[r]; });
    return p;
  }

  public Frame score(Frame fr, String destKey, Job job, boolean computeMetrics) {
    // Levels are read from the scoring frame's own domain, by index, while the platform first
    // adapts a scoring frame to the training domains.
    return result(destKey, new String[]{"predict"}, new Vec[]{new Vec(predict(design(fr, _output._names, _means), (int) fr.numRows()), null)});
  }

  public static class GLMParameters extends Model.Parameters {
    public double[] _lambda;
    public double _alpha;
    public String algoName() { return "GLM"; }
  }

  public static class GLMOutput extends Model.Output {
    public GLMModel[] _cross_validation_models;
  }
}
