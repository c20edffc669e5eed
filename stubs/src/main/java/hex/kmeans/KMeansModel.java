package hex.kmeans;

import hex.Model;
import java.util.Arrays;
import water.*;
import water.fvec.*;

/** Stand-in of the platform's k-means model: centers, and the nearest one for each row. */
public class KMeansModel extends Model<KMeansModel, KMeansModel.KMeansParameters, KMeansModel.KMeansOutput> {
  public KMeansModel(Key<KMeansModel> k, KMeansParameters p, KMeansOutput o) { super(k, p, o); }

  double[][] rows(Frame fr) {
    Vec[] v = fr.subframe(_output._names).vecs();
    double[][] x = new double[(int) fr.numRows()][v.length];
    for (int r = 0; r < x.length; r++) for (int j = 0; j < v.length; j++) x[r][j] = v[j].isNA(r) ? _output._normSub[j] : v[j].at(r);
    return x;
  }

  double dist(double[] a, double[] b) {
    double s = 0;
    for (int j = 0; j < a.length; j++) s += Math.pow((a[j] - b[j]) * _output._normMul[j], 2);
    return s;
  }

  int nearest(double[][] c, double[] x) {
    int b = 0;
    for (int i = 1; i < c.length; i++) if (dist(c[i], x) < dist(c[b], x)) b = i;
    return b;
  }

  public Frame score(Frame fr, String destKey, Job job, boolean computeMetrics) {
    return result(destKey, new String[]{"predict"}, new Vec[]{new Vec(Arrays.stream(rows(fr)).mapToDouble(x -> nearest(_output._centers_raw, x)).toArray(), null)});
  }

  public static class KMeansParameters extends Model.Parameters {
    public int _k = 1;
    public String algoName() { return "KMeans"; }
  }

  public static class KMeansOutput extends Model.Output {
    public double[][] _centers_raw;
    public double[] _normSub, _normMul;
  }
}
