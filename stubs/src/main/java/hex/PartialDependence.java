package hex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import water.DKV;
import water.Job;
import water.Key;
import water.Keyed;
import water.fvec.Frame;
import water.fvec.Vec;

/** Stand-in of the platform's partial dependence: the model's mean response with one column held at each value. */
public class PartialDependence extends Keyed<PartialDependence> {
  public String[] _cols;
  public int _nbins;
  public Key<Model> _model_id;
  public Key<Frame> _frame_id;
  /** Per column: its values, and the mean and standard deviation of the prediction at each. */
  public List<Map<String, Object>> _partial_dependence_data = new ArrayList<>();
  private final transient Job _job;

  public PartialDependence(Key<PartialDependence> key, Job job) {
    super(key);
    _job = job;
  }

  /** Numeric columns take _nbins values from their minimum to their maximum, categoricals every level. */
  public PartialDependence execNested() {
    Model m = _model_id.get();
    Frame fr = _frame_id.get();
    int predCol = m._output.nclasses() == 2 ? 2 : 0;
    for (String col : _cols) {
      Vec v = fr.vec(col);
      SummaryStatistics range = new SummaryStatistics();
      for (double d : v._data) if (!Double.isNaN(d)) range.addValue(d);
      int n = v.isCategorical() ? v.domain().length : _nbins;
      Object[] values = new Object[n];
      double[] mean = new double[n], sd = new double[n];
      for (int b = 0; b < n; b++) {
        double x = v.isCategorical() ? b : range.getMin() + b * (range.getMax() - range.getMin()) / Math.max(1, n - 1);
        values[b] = v.isCategorical() ? v.domain()[b] : x;
        Frame held = new Frame(fr.names(), fr.vecs());
        held.remove(col);
        held.add(new Frame(new String[]{col}, new Vec[]{new Vec(v.makeCon(x)._data, v.domain())}));
        SummaryStatistics pred = new SummaryStatistics();
        for (double p : m.score(held, null, _job, false).vec(predCol)._data) pred.addValue(p);
        mean[b] = pred.getMean();
        sd[b] = pred.getStandardDeviation();
      }
      Map<String, Object> table = new LinkedHashMap<>();
      table.put("column", col);
      table.put("values", values);
      table.put("mean_response", mean);
      table.put("stddev_response", sd);
      _partial_dependence_data.add(table);
    }
    DKV.put(this);
    return this;
  }
}
