package hex.tree.drf;

import hex.ModelBuilder;
import hex.ModelMetricsRegression;
import hex.genmodel.algos.tree.SharedTreeGraph.Node;
import hex.tree.SharedTreeModel.VarImp;
import hex.tree.drf.DRFModel.DRFOutput;
import hex.tree.drf.DRFModel.DRFParameters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.stream.IntStream;
import water.fvec.Frame;
import water.fvec.Vec;

/**
 * Stand-in of the platform's random forest builder: CART trees on row samples, split by weighted
 * squared error of the target (the value, or the one-hot class vector), missing values going left.
 */
public class DRF extends ModelBuilder<DRFModel, DRFParameters, DRFOutput> {
  private double[][] _x, _y;
  private double[] _w, _imp;
  private String[][] _doms;
  private String[] _names;
  private int[] _rank;
  private int _mtries, _depth;
  private Random _rnd;

  public DRF(DRFParameters parms) { super(parms); }

  @Override protected DRFModel train() {
    Frame fr = _parms.train();
    _names = features(fr);
    Vec resp = fr.vec(_parms._response_column), wv = _parms._weights_column == null ? null : fr.vec(_parms._weights_column);
    String[] dom = resp.domain();
    int n = (int) fr.numRows(), p = _names.length, K = dom == null ? 1 : dom.length;
    _x = new double[p][];
    _doms = new String[p][];
    for (int f = 0; f < p; f++) {
      _x[f] = fr.vec(_names[f])._data;
      _doms[f] = fr.vec(_names[f]).domain();
    }
    _w = new double[n];
    _y = new double[n][K];
    double[] prior = new double[K];
    List<Integer> rows = new ArrayList<>();
    for (int r = 0; r < n; r++) {
      _w[r] = wv == null ? 1 : wv.at(r);
      if (resp.isNA(r)) continue;
      rows.add(r);
      if (dom == null) _y[r][0] = resp.at(r);
      else { _y[r][(int) resp.at(r)] = 1; prior[(int) resp.at(r)] += _w[r]; }
    }
    int m = _parms._mtries == -2 ? p : _parms._mtries == -1 ? (dom == null ? p / 3 : (int) Math.sqrt(p)) : _parms._mtries;
    _mtries = Math.max(1, Math.min(p, m));
    // A seed of -1 gives the fixed seed 42 here, so runs repeat, while the platform's DRF takes -1
    // to mean a new random seed on each run.
    _rnd = new Random(_parms._seed == -1 ? 42 : _parms._seed);
    _imp = new double[p];
    Node[] trees = new Node[_parms._ntrees];
    for (int t = 0; t < trees.length; t++) {
      Collections.shuffle(rows, _rnd);
      trees[t] = grow(rows.subList(0, (int) Math.round(rows.size() * _parms._sample_rate)).stream().mapToInt(i -> i).toArray(), 0);
    }
    DRFOutput o = new DRFOutput();
    o._names = _names;
    o._domain = dom;
    double sw = Arrays.stream(prior).sum();
    o._priorClassDist = dom == null ? null : Arrays.stream(prior).map(v -> v / sw).toArray();
    float[] imp = new float[p];
    for (int f = 0; f < p; f++) imp[f] = (float) _imp[f];
    o._varimp = o._variable_importances = new VarImp(imp, _names);
    o._model_summary = "DRF: " + trees.length + " trees, max depth " + _depth;
    DRFModel model = new DRFModel(_job._result, _parms, o);
    model._trees = trees;
    // Training metrics here are scored on every training row, in-bag rows included, and only for
    // regression; the platform's DRF reports out-of-bag training metrics, for classification as
    // well.
    if (dom == null) o._training_metrics = new ModelMetricsRegression(resp._data, model.score(fr, null, null, false).vec(0)._data, wv == null ? null : wv._data);
    return model;
  }

  /** The sort keys of a feature on the rows: values, or level ranks by mean target; missing is lowest. */
  private double[] keys(int f, int[] rows) {
    _rank = null;
    if (_doms[f] != null) {
      double[] s = new double[_doms[f].length], w = new double[s.length];
      for (int r : rows) if (!Double.isNaN(_x[f][r])) { s[(int) _x[f][r]] += _w[r] * _y[r][0]; w[(int) _x[f][r]] += _w[r]; }
      Integer[] lv = IntStream.range(0, s.length).boxed().sorted(Comparator.comparingDouble(l -> s[l] / w[l])).toArray(Integer[]::new);
      _rank = new int[s.length];
      for (int i = 0; i < lv.length; i++) _rank[lv[i]] = i;
    }
    double[] k = new double[rows.length];
    for (int i = 0; i < k.length; i++) {
      double v = _x[f][rows[i]];
      k[i] = Double.isNaN(v) ? Double.NEGATIVE_INFINITY : _rank == null ? v : _rank[(int) v];
    }
    return k;
  }

  private Node grow(int[] rows, int depth) {
    Node nd = new Node();
    int K = _y[0].length;
    double[] s = new double[K];
    nd.pred = new double[K];
    boolean pure = true;
    for (int r : rows) {
      nd.weight += _w[r];
      for (int k = 0; k < K; k++) s[k] += _w[r] * _y[r][k];
      pure &= Arrays.equals(_y[r], _y[rows[0]]);
    }
    double base = 0, best = 0, thr = 0;
    for (int k = 0; k < K; k++) base += s[k] * s[k] / nd.weight;
    for (int k = 0; k < K; k++) nd.pred[k] = s[k] / nd.weight;
    _depth = Math.max(_depth, depth);
    if (depth >= _parms._max_depth || pure) return nd;
    List<Integer> fs = new ArrayList<>();
    for (int f = 0; f < _x.length; f++) fs.add(f);
    Collections.shuffle(fs, _rnd);
    int bf = -1, tried = 0;
    for (int f : fs) {
      if (tried++ >= _mtries && bf >= 0) break;
      double[] key = keys(f, rows), sl = new double[K];
      // This search tries a split between every pair of neighbouring distinct sorted values, where
      // the platform's DRF searches histogram bins (nbins, nbins_cats).
      Integer[] o = IntStream.range(0, rows.length).boxed().sorted(Comparator.comparingDouble(i -> key[i])).toArray(Integer[]::new);
      double wl = 0;
      for (int i = 0; i < o.length - 1; i++) {
        int r = rows[o[i]];
        wl += _w[r];
        for (int k = 0; k < K; k++) sl[k] += _w[r] * _y[r][k];
        double a = key[o[i]], b = key[o[i + 1]], wr = nd.weight - wl, g = -base;
        if (a == b || a == Double.NEGATIVE_INFINITY || wl < _parms._min_rows || wr < _parms._min_rows) continue;
        for (int k = 0; k < K; k++) g += sl[k] * sl[k] / wl + (s[k] - sl[k]) * (s[k] - sl[k]) / wr;
        if (g > best) { best = g; bf = f; thr = (a + b) / 2; }
      }
    }
    if (bf < 0) return nd;
    int f = bf;
    double t = thr, key[] = keys(f, rows);
    nd.colName = _names[f];
    // Missing values always go left here, while the platform's DRF chooses, at each split, the
    // side for missing values that lowers the error more.
    nd.naLeft = true;
    if (_rank == null) nd.splitValue = t;
    else nd.leftLevels = IntStream.range(0, _rank.length).filter(l -> _rank[l] < t).mapToObj(l -> _doms[f][l]).toArray(String[]::new);
    _imp[f] += best;
    nd.left = grow(IntStream.range(0, rows.length).filter(i -> key[i] < t).map(i -> rows[i]).toArray(), depth + 1);
    nd.right = grow(IntStream.range(0, rows.length).filter(i -> key[i] >= t).map(i -> rows[i]).toArray(), depth + 1);
    return nd;
  }
}
