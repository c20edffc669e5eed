/*
 * Collects what scoring a K-LIME row needs into an insertion-ordered map for the MOJO: the
 * features, the cluster column, the k-means columns, centers and normalization, then the global
 * GLM and one GLM per cluster.
 */
package hex.klime;

import hex.ModelMojoWriter;
import hex.glm.GLMModel;
import hex.kmeans.KMeansModel.KMeansOutput;
import java.util.*;

/** Writes a K-LIME model as a MOJO, with all that KLimeModel.score needs to score a row. */
public class KLimeMojoWriter extends ModelMojoWriter {
  private final KLimeModel _model;

  public KLimeMojoWriter(KLimeModel model) { _model = model; }

  /**
   * Missing numeric values score at these training means.
   */
  private static Map<String, Object> glm(GLMModel g) { return Map.of("coefficients", g.coefficients(), "means", g._means); }

  @Override protected Object mojoData() {
    KLimeModel.KLimeOutput o = _model._output;
    KMeansOutput k = o._clustering._output;
    Map<String, Object> j = new LinkedHashMap<>();
    j.put("features", o._names);
    j.put("cluster_column", _model._parms._cluster_column);
    j.put("cluster_names", o._clusterNames);
    j.put("kmeans_columns", k._names);
    j.put("centers", k._centers_raw);
    j.put("norm_sub", k._normSub);
    j.put("norm_mul", k._normMul);
    j.put("global", glm(o._globalRegressionModel));
    // Entry i comes from _regressionModels[i], so it lines up with cluster_names[i].
    j.put("clusters", Arrays.stream(o._regressionModels).map(KLimeMojoWriter::glm).toArray());
    return j;
  }
}
