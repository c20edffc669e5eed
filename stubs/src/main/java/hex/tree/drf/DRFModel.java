package hex.tree.drf;

import hex.genmodel.algos.tree.SharedTreeGraph.Node;
import hex.tree.SharedTreeModel;
import java.util.Arrays;
import water.Job;
import water.Key;
import water.fvec.Frame;
import water.fvec.Vec;

/** Stand-in of the platform's random forest model: its trees, scored on features found by name. */
public class DRFModel extends SharedTreeModel<DRFModel, DRFModel.DRFParameters, DRFModel.DRFOutput> {
  Node[] _trees;

  public DRFModel(Key<DRFModel> key, DRFParameters parms, DRFOutput output) { super(key, parms, output); }

  /** The leaf a row reaches; its "L"/"R" turns are appended to path when given. */
  static Node leaf(Node n, Frame fr, int r, StringBuilder path) {
    while (n.left != null) {
      Vec v = fr.vec(n.colName);
      boolean l = v.isNA(r) ? n.naLeft : n.leftLevels != null ? Arrays.asList(n.leftLevels).contains(v.label(r)) : v.at(r) < n.splitValue;
      if (path != null) path.append(l ? 'L' : 'R');
      n = l ? n.left : n.right;
    }
    return n;
  }

  /** Regression: predict, the mean of the trees. Classification: predict (argmax), then one probability per class. */
  @Override public Frame score(Frame fr, String destKey, Job job, boolean computeMetrics) {
    int n = (int) fr.numRows(), K = _output.nclasses();
    double[][] p = new double[K][n];
    for (int r = 0; r < n; r++)
      for (Node t : _trees) {
        double[] d = leaf(t, fr, r, null).pred;
        for (int k = 0; k < K; k++) p[k][r] += d[k] / _trees.length;
      }
    if (_output._domain == null) return result(destKey, new String[]{"predict"}, new Vec[]{new Vec(p[0], null)});
    String[] names = new String[K + 1];
    Vec[] vecs = new Vec[K + 1];
    double[] pr = new double[n];
    names[0] = "predict";
    for (int k = 0; k < K; k++) {
      names[k + 1] = _output._domain[k];
      vecs[k + 1] = new Vec(p[k], null);
      for (int r = 0; r < n; r++) if (p[k][r] > p[(int) pr[r]][r]) pr[r] = k;
    }
    vecs[0] = new Vec(pr, _output._domain);
    return result(destKey, names, vecs);
  }

  /** Per tree a categorical column "T1", "T2", ... of each row's path from the root, e.g. "LRL". */
  public Frame scoreLeafNodeAssignment(Frame fr, LeafNodeAssignment.LeafNodeAssignmentType type, Key<Frame> destKey) {
    int n = (int) fr.numRows();
    String[] names = new String[_trees.length];
    Vec[] vecs = new Vec[_trees.length];
    for (int t = 0; t < _trees.length; t++) {
      String[] paths = new String[n];
      for (int r = 0; r < n; r++) {
        StringBuilder sb = new StringBuilder();
        leaf(_trees[t], fr, r, sb);
        paths[r] = sb.toString();
      }
      String[] dom = Arrays.stream(paths).distinct().sorted().toArray(String[]::new);
      double[] d = new double[n];
      for (int r = 0; r < n; r++) d[r] = Arrays.binarySearch(dom, paths[r]);
      names[t] = "T" + (t + 1);
      vecs[t] = new Vec(d, dom);
    }
    return result(destKey.toString(), names, vecs);
  }

  @Override public DrfMojoWriter getMojo() { return new DrfMojoWriter(this); }

  public static class DRFParameters extends SharedTreeParameters {
    @Override public String algoName() { return "DRF"; }
  }

  public static class DRFOutput extends SharedTreeOutput {}
}
