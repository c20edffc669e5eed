package hex.kmeans;

import hex.ModelBuilder;
import hex.kmeans.KMeansModel.*;
import java.util.*;
import water.fvec.Frame;

/** Stand-in of the platform's k-means: seeded k-means++, then Lloyd steps in standardised units. */
public class KMeans extends ModelBuilder<KMeansModel, KMeansParameters, KMeansOutput> {
  public KMeans(KMeansParameters parms) { super(parms); }

  @Override protected KMeansModel train() {
    Frame fr = _parms.train();
    KMeansOutput o = new KMeansOutput();
    String[] f = o._names = features(fr);
    int n = (int) fr.numRows(), p = f.length, k = Math.min(_parms._k, n);
    double[] sub = o._normSub = fr.subframe(f).means(), mul = o._normMul = new double[p], d = new double[n];
    KMeansModel m = new KMeansModel(_job._result, _parms, o);
    double[][] x = m.rows(fr), c = o._centers_raw = new double[k][];
    for (int j = 0; j < p; j++) {
      double s = 0;
      for (double[] r : x) s += (r[j] - sub[j]) * (r[j] - sub[j]);
      mul[j] = s > 0 ? Math.sqrt(n / s) : 1;
    }
    Arrays.fill(d, 1);
    Random rnd = new Random(_parms._seed);
    // Centers start by k-means++ here, while the platform's k-means defaults to Furthest
    // initialization.
    for (int i = 0; i < k; i++) {
      double t = rnd.nextDouble() * Arrays.stream(d).sum();
      int r = 0;
      while (r < n - 1 && (t -= d[r]) >= 0) r++;
      c[i] = x[r].clone();
      for (int q = 0; q < n; q++) d[q] = Math.min(i == 0 ? Double.MAX_VALUE : d[q], m.dist(c[i], x[q]));
    }
    for (int it = 0, moved = 1; moved > 0 && it++ < 1000; ) {
      double[][] s = new double[k][p + 1];
      for (double[] r : x) {
        double[] t = s[m.nearest(c, r)];
        for (int j = 0; j <= p; j++) t[j] += j < p ? r[j] : 1;
      }
      moved = 0;
      for (int i = 0; i < k; i++) for (int j = 0; s[i][p] > 0 && j < p; j++) if (c[i][j] != (c[i][j] = s[i][j] / s[i][p])) moved = 1;
    }
    return m;
  }
}
