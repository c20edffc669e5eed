package hex.mli.loco;

import hex.Model;
import hex.genmodel.algos.drf.DrfMojoModel;
import hex.genmodel.algos.tree.SharedTreeGraph.Node;
import hex.mli.utils.InterpretUtils;
import java.util.Arrays;
import water.DKV;
import water.Job;
import water.Key;
import water.fvec.Frame;
import water.fvec.Vec;

/**
 * Leave-one-covariate-out: per feature, each row's prediction minus the prediction without that
 * feature. The prediction is predict (regression), p1 (binomial) or the first class's probability.
 */
public class LeaveOneCovarOut {

  /**
   * leafRemovalMethod: walk the model's MOJO trees, a split on the left-out feature giving the
   * weighted mean of both children. Otherwise: score a copy with the feature set to replaceVal
   * (null: missing).
   */
  public static Frame leaveOneCovarOut(Model m, Frame fr, Job job, String replaceVal, Key<Frame> destKey, boolean leafRemovalMethod) {
    String[] names = m._output._names;
    int n = (int) fr.numRows(), k = m._output.nclasses() == 2 ? 1 : 0, col = k + (m._output._domain == null ? 0 : 1);
    DrfMojoModel mojo = leafRemovalMethod ? (DrfMojoModel) InterpretUtils.getMojoFromModel(m) : null;
    double[] base = leafRemovalMethod ? predict(mojo, fr, null, k) : m.score(fr, null, job, false).vec(col)._data;
    Vec[] vecs = new Vec[names.length];
    for (int f = 0; f < names.length; f++) {
      double[] p;
      if (leafRemovalMethod) p = predict(mojo, fr, names[f], k);
      else {
        Vec v = fr.vec(names[f]);
        double x = replaceVal == null ? Double.NaN : v.isCategorical() ? Arrays.asList(v.domain()).indexOf(replaceVal) : Double.parseDouble(replaceVal);
        double[] d = new double[n];
        Arrays.fill(d, x);
        Vec[] cols = fr.vecs();
        cols[fr.find(names[f])] = new Vec(d, v.domain());
        p = m.score(new Frame(fr.names(), cols), null, job, false).vec(col)._data;
      }
      double[] diff = new double[n];
      for (int r = 0; r < n; r++) diff[r] = base[r] - p[r];
      vecs[f] = new Vec(diff, null);
      job.update(1, "LOCO: " + names[f]);
    }
    Frame res = new Frame(names, vecs);
    res._key = destKey == null ? Key.make() : destKey;
    DKV.put(res);
    return res;
  }

  /** The mean over the trees of each row's prediction, with splits on drop averaged out. */
  private static double[] predict(DrfMojoModel mojo, Frame fr, String drop, int k) {
    double[] p = new double[(int) fr.numRows()];
    for (int t = 0; t < mojo._trees.length; t++) {
      Node root = mojo._computeGraph(t).root;
      for (int r = 0; r < p.length; r++) p[r] += walk(root, fr, r, drop, k) / mojo._trees.length;
    }
    return p;
  }

  private static double walk(Node n, Frame fr, int r, String drop, int k) {
    if (n.left == null) return n.pred[k];
    if (n.colName.equals(drop))
      return (n.left.weight * walk(n.left, fr, r, drop, k) + n.right.weight * walk(n.right, fr, r, drop, k)) / (n.left.weight + n.right.weight);
    Vec v = fr.vec(n.colName);
    boolean l = v.isNA(r) ? n.naLeft : n.leftLevels != null ? Arrays.asList(n.leftLevels).contains(v.label(r)) : v.at(r) < n.splitValue;
    return walk(l ? n.left : n.right, fr, r, drop, k);
  }
}
