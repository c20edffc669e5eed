package hex.glm;

import hex.*;
import hex.glm.GLMModel.*;
import java.util.*;
import water.Key;
import water.fvec.*;

/** Stand-in of the platform's GLM: a weighted Gaussian elastic net, by coordinate descent. */
public class GLM extends ModelBuilder<GLMModel, GLMParameters, GLMOutput> {
  public GLM(GLMParameters parms) { super(parms); }

  @Override protected GLMModel train() {
    Frame fr = _parms.train();
    int n = (int) fr.numRows(), k = _parms._nfolds;
    String[] f = features(fr);
    Map<String, Double> mu = new HashMap<>();
    Map<String, double[]> x = GLMModel.design(fr, f, mu);
    Vec y = fr.vec(_parms._response_column), wv = fr.vec(_parms._weights_column);
    double[] w = (wv == null ? y.makeCon(1) : wv)._data, cv = new double[n];
    GLMModel m = fit(_job._result, x, y._data, w);
    m._means = mu;
    m._output._names = f;
    if (k == 0) return m;
    int[] fold = new Random(_parms._seed).ints(n, 0, k).toArray();
    GLMModel[] cm = m._output._cross_validation_models = new GLMModel[k];
    for (int i = 0; i < k; i++) {
      double[] wi = w.clone();
      for (int r = 0; r < n; r++) if (fold[r] == i) wi[r] = 0;
      double[] p = (cm[i] = fit(Key.make(), x, y._data, wi)).predict(x, n);
      for (int r = 0; r < n; r++) if (fold[r] == i) cv[r] = p[r];
    }
    m._output._cross_validation_metrics = new ModelMetricsRegression(y._data, cv, w);
    return m;
  }

  // Minimises (1/2W) sum w (y - b0 - xb)^2 + lambda (alpha |b|1 + (1 - alpha)/2 |b|2^2), b standardised.
  private GLMModel fit(Key<GLMModel> key, Map<String, double[]> x, double[] y, double[] w) {
    int p = x.size(), n = y.length;
    double[] lm = _parms._lambda;
    // Only the first lambda is fitted here, and a null or empty list means no penalty, while the
    // platform's GLM fits each given lambda as a regularization path.
    double a = _parms._alpha, l = lm == null || lm.length == 0 ? 0 : lm[0];
    double d = Math.max(Arrays.stream(w).sum(), Double.MIN_NORMAL);
    GLMModel m = new GLMModel(key, _parms, new GLMOutput());
    m._nobs = Arrays.stream(w).filter(q -> q != 0).count();
    double[][] v = x.values().toArray(new double[p + 1][]), g = new double[p + 1][p + 1];
    double[] xm = new double[p + 1], b = new double[p];
    v[p] = y;
    for (int j = 0; j <= p; j++) {
      for (int r = 0; r < n; r++) xm[j] += w[r] * v[j][r] / d;
      for (int i = 0; i <= j; i++) for (int r = 0; r < n; r++) g[i][j] = g[j][i] += w[r] * (v[i][r] - xm[i]) * (v[j][r] - xm[j]) / d;
    }
    for (int it = 0, go = 1; go > 0 && it < 1e4; it++) {
      go = 0;
      for (int j = 0; j < p; j++) {
        double sd = Math.sqrt(g[j][j]), s = g[j][p] + g[j][j] * b[j], o = b[j];
        for (int i = 0; i < p; i++) s -= g[j][i] * b[i];
        b[j] = sd > 1e-10 * (1 + Math.abs(xm[j])) ? Math.signum(s) * Math.max(0, Math.abs(s) / sd - l * a) / (1 + l * (1 - a)) / sd : 0;
        if (Math.abs(o - b[j]) * sd > 1e-10 * Math.sqrt(g[p][p])) go = 1;
      }
    }
    int j = 0;
    for (String c : x.keySet()) {
      m._coef.put(c, b[j]);
      xm[p] -= b[j] * xm[j++];
    }
    m._coef.put("Intercept", xm[p]);
    m._output._training_metrics = new ModelMetricsRegression(y, m.predict(x, n), w);
    return m;
  }
}
