package hex.klime;

import hex.*;
import hex.glm.*;
import hex.klime.KLimeModel.*;
import hex.kmeans.*;
import hex.kmeans.KMeansModel.*;
import java.util.*;
import java.util.stream.IntStream;
import water.*;
import water.fvec.*;

/**
 * Trains K-LIME: clusters the rows (k-means with k = _max_k over _columns_to_cluster_by, or the levels
 * of _cluster_column), then fits one GLM of the response on every row and one on each cluster's rows.
 */
public class KLime extends ModelBuilder<KLimeModel, KLimeParameters, KLimeOutput> {
  public KLime(KLimeParameters parms) { super(parms); }

  @Override protected KLimeModel train() {
    Frame fr = _parms.train();
    String cc = _parms._cluster_column, resp = _parms._response_column;
    KLimeOutput o = new KLimeOutput();
    String[] f = o._names = Arrays.stream(features(fr)).filter(c -> !c.equals(cc)).toArray(String[]::new);
    String[] cb = _parms._columns_to_cluster_by == null ? f : _parms._columns_to_cluster_by;
    KLimeModel m = new KLimeModel(_job._result, _parms, o);
    KMeansParameters kp = new KMeansParameters();
    kp._k = _parms._max_k;
    kp._seed = _parms._seed;
    Frame kf = fr.subframe(cb);
    if (cc == null) {
      kf._key = kp._train = Key.make();
      DKV.put(kf);
      o._clustering = new KMeans(kp).trainModel().get();
      kf.remove();
      o._clusterNames = IntStream.range(0, o._clustering._output._centers_raw.length).mapToObj(i -> "cluster_" + i).toArray(String[]::new);
    } else {
      // The levels are the clusters; the clustering only records each level's means of the columns.
      Vec cv = fr.vec(cc);
      o._clusterNames = IntStream.range(0, cv.length()).mapToObj(cv::label).filter(Objects::nonNull).distinct().sorted().toArray(String[]::new);
      KMeansOutput ko = new KMeansOutput();
      ko._names = cb;
      ko._normSub = kf.means();
      ko._normMul = new double[cb.length];
      Arrays.fill(ko._normMul, 1);
      o._clustering = new KMeansModel(Key.make(), kp, ko);
    }
    int[] cl = m.clusters(fr);
    int k = o._clusterNames.length;
    if (cc != null) o._clustering._output._centers_raw = IntStream.range(0, k).mapToObj(i -> rows(kf, cl, i).means()).toArray(double[][]::new);
    String[] gc = Arrays.copyOf(f, f.length + 1);
    gc[f.length] = resp;
    Frame gf = fr.subframe(gc);
    Vec w = _parms._glm_weights == null ? null : _parms._glm_weights.get().vec(0);
    if (w != null) gf.add(new Frame(new String[]{"__klime_w"}, new Vec[]{w}));
    o._globalRegressionModel = glm(rows(gf, cl, -1), w != null);
    o._regressionModels = IntStream.range(0, k).mapToObj(i -> glm(rows(gf, cl, i), w != null)).toArray(GLMModel[]::new);
    o._training_metrics = new ModelMetricsRegression(fr.vec(resp)._data, m.score(fr, null, _job, false).vec(0)._data, w == null ? null : w._data);
    return m;
  }

  /** The rows of cluster i (every row when i < 0). */
  private static Frame rows(Frame fr, int[] cl, int i) {
    int[] idx = IntStream.range(0, cl.length).filter(r -> i < 0 || cl[r] == i).toArray();
    Vec[] v = fr.vecs();
    for (int j = 0; j < v.length; j++) {
      Vec s = v[j];
      v[j] = new Vec(Arrays.stream(idx).mapToDouble(s::at).toArray(), s.domain());
    }
    return new Frame(fr.names(), v);
  }

  /** Fits a GLM of the response on the frame, kept in DKV while it trains. */
  private GLMModel glm(Frame g, boolean weighted) {
    GLMModel.GLMParameters p = new GLMModel.GLMParameters();
    g._key = p._train = Key.make();
    DKV.put(g);
    p._response_column = _parms._response_column;
    p._weights_column = weighted ? "__klime_w" : null;
    p._lambda = _parms._lambda;
    p._alpha = _parms._alpha;
    p._nfolds = _parms._glm_nfolds;
    p._keep_cross_validation_models = _parms._keep_cross_validation_models;
    p._seed = _parms._seed;
    GLMModel m = new GLM(p).trainModel().get();
    g.remove();
    return m;
  }
}
