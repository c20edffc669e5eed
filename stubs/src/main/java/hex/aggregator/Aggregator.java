package hex.aggregator;

import hex.ModelBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import water.DKV;
import water.Key;
import water.fvec.Frame;
import water.fvec.Vec;

/**
 * Stand-in of the platform's aggregator: a row joins the first exemplar within the radius (standardized
 * columns, a level by its index; ignored columns are only carried) or becomes one; the radius grows until
 * the target is met.
 */
public class Aggregator extends ModelBuilder<AggregatorModel, AggregatorModel.AggregatorParameters, AggregatorModel.AggregatorOutput> {
  public Aggregator(AggregatorModel.AggregatorParameters parms) { super(parms); }

  @Override protected AggregatorModel train() {
    Frame fr = _parms.train();
    String[] cols = features(fr);
    int n = (int) fr.numRows(), p = cols.length;
    double[][] x = new double[n][p];
    for (int c = 0; c < p; c++) {
      Vec v = fr.vec(cols[c]);
      SummaryStatistics s = new SummaryStatistics();
      for (double d : v._data) if (!Double.isNaN(d)) s.addValue(d);
      for (int r = 0; r < n; r++) x[r][c] = v.isNA(r) ? 0 : (v.at(r) - s.getMean()) / (s.getStandardDeviation() > 0 ? s.getStandardDeviation() : 1);
    }
    List<Integer> ex = new ArrayList<>();
    List<Double> counts = new ArrayList<>();
    // The radius grows only until there are at most _target_num_exemplars exemplars. This stub has
    // no relative tolerance around the target, unlike H2O's aggregator, which also takes
    // rel_tol_num_exemplars.
    for (double radius = 0; ex.isEmpty() || ex.size() > _parms._target_num_exemplars; radius = Math.max(0.1, radius * 1.5)) {
      ex.clear();
      counts.clear();
      rows:
      for (int r = 0; r < n; r++) {
        for (int e = 0; e < ex.size(); e++) {
          double d = 0;
          for (int c = 0; c < p; c++) d += (x[r][c] - x[ex.get(e)][c]) * (x[r][c] - x[ex.get(e)][c]);
          if (Math.sqrt(d) <= radius) {
            counts.set(e, counts.get(e) + 1);
            continue rows;
          }
        }
        ex.add(r);
        counts.add(1.0);
      }
    }
    String[] names = Arrays.copyOf(fr.names(), fr.numCols() + 1);
    Vec[] vecs = new Vec[names.length];
    for (int c = 0; c < fr.numCols(); c++) {
      Vec v = fr.vec(c);
      vecs[c] = new Vec(ex.stream().mapToDouble(v::at).toArray(), v.domain());
    }
    names[fr.numCols()] = "counts";
    vecs[fr.numCols()] = new Vec(counts.stream().mapToDouble(Double::doubleValue).toArray(), null);
    Frame out = new Frame(names, vecs);
    out._key = Key.make();
    DKV.put(out);
    AggregatorModel.AggregatorOutput o = new AggregatorModel.AggregatorOutput();
    o._output_frame = out._key;
    return new AggregatorModel(_job._result, _parms, o);
  }
}
