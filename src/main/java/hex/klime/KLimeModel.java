package hex.klime;

import hex.*;
import hex.glm.GLMModel;
import hex.kmeans.KMeansModel;
import java.util.*;
import java.util.stream.IntStream;
import water.*;
import water.fvec.*;

/**
 * A K-LIME model: the rows fall into clusters (k-means, or the levels of a cluster column), and each
 * cluster has its own linear model of the response; a global linear model covers every row.
 */
public class KLimeModel extends Model<KLimeModel, KLimeModel.KLimeParameters, KLimeModel.KLimeOutput> {
  public KLimeModel(Key<KLimeModel> key, KLimeParameters parms, KLimeOutput output) { super(key, parms, output); }

  /** The cluster of each row: its cluster column level, or its nearest k-means center; -1 for an unknown level. */
  int[] clusters(Frame fr) {
    String cc = _parms._cluster_column;
    if (cc == null) {
      Vec p = _output._clustering.score(fr, null, null, false).vec(0);
      return IntStream.range(0, p.length()).map(r -> (int) p.at(r)).toArray();
    }
    List<String> names = Arrays.asList(_output._clusterNames);
    Vec v = fr.vec(cc);
    return IntStream.range(0, v.length()).map(r -> names.indexOf(v.label(r))).toArray();
  }

  /**
   * Scores each row with its cluster's GLM (the global one for an unknown cluster): predict_klime is the
   * intercept plus the reason codes rc_feature: coefficient times value (missing: the training mean),
   * or the coefficient of the level (0 for the reference level or a missing value).
   */
  @Override public Frame score(Frame fr, String destKey, Job job, boolean computeMetrics) {
    int[] cl = clusters(fr);
    String[] f = _output._names, names = new String[f.length + 2];
    Vec[] v = fr.subframe(f).vecs(), out = new Vec[names.length];
    double[][] d = new double[names.length][cl.length];
    for (int r = 0; r < cl.length; r++) {
      GLMModel g = cl[r] < 0 ? _output._globalRegressionModel : _output._regressionModels[cl[r]];
      Map<String, Double> c = g.coefficients();
      d[0][r] = c.get("Intercept");
      d[1][r] = cl[r] < 0 ? Double.NaN : cl[r];
      for (int j = 0; j < f.length; j++) {
        d[j + 2][r] = v[j].isCategorical() ? c.getOrDefault(f[j] + "." + v[j].label(r), 0.0)
            : c.get(f[j]) * (v[j].isNA(r) ? g._means.get(f[j]) : v[j].at(r));
        d[0][r] += d[j + 2][r];
      }
    }
    names[0] = "predict_klime";
    names[1] = "cluster_klime";
    for (int j = 0; j < names.length; j++) {
      if (j > 1) names[j] = "rc_" + f[j - 2];
      out[j] = new Vec(d[j], j == 1 ? _output._clusterNames : null);
    }
    return result(destKey, names, out);
  }

  /** Removes the model with its clustering and every GLM. */
  @Override public void remove() {
    _output._clustering.remove();
    _output._globalRegressionModel.remove();
    for (GLMModel g : _output._regressionModels) g.remove();
    super.remove();
  }

  @Override public KLimeMojoWriter getMojo() { return new KLimeMojoWriter(this); }

  /** The parameters of K-LIME; _max_k is the number of k-means clusters. */
  public static class KLimeParameters extends Model.Parameters {
    static { ModelBuilder.register("klime", KLime.class); }

    public String _cluster_column;
    public boolean _estimate_k;
    public double[] _lambda;
    public double _alpha;
    public int _glm_nfolds, _max_k = 20;
    public String[] _columns_to_cluster_by;
    /** A one-column frame of row weights, row for row with the training frame. */
    public Key<Frame> _glm_weights;

    @Override public String algoName() { return "KLime"; }
  }

  /** The clustering, the global GLM, one GLM per cluster and the cluster names. */
  public static class KLimeOutput extends Model.Output {
    public KMeansModel _clustering;
    public GLMModel _globalRegressionModel;
    public GLMModel[] _regressionModels;
    public String[] _clusterNames;

    public GLMModel getClusterModel(int i) { return _regressionModels[i]; }
  }
}
