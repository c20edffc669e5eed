package hex.aggregator;

import hex.Model;
import water.DKV;
import water.Job;
import water.Key;
import water.fvec.Frame;

/** Stand-in of the platform's aggregator model: exemplar rows of a frame with the count each stands for. */
public class AggregatorModel extends Model<AggregatorModel, AggregatorModel.AggregatorParameters, AggregatorModel.AggregatorOutput> {
  public AggregatorModel(Key<AggregatorModel> key, AggregatorParameters parms, AggregatorOutput output) { super(key, parms, output); }

  public static class AggregatorParameters extends Model.Parameters {
    public int _target_num_exemplars = 5000;
    @Override public String algoName() { return "Aggregator"; }
  }

  public static class AggregatorOutput extends Model.Output {
    public Key<Frame> _output_frame;
  }

  /** The counts add up to the rows of the training frame. */
  public void checkConsistency() {
    double n = 0;
    for (double c : ((Frame) DKV.getGet(_output._output_frame)).vec("counts")._data) n += c;
    if (n != _parms.train().numRows()) throw new IllegalStateException("Exemplar counts " + n + " != rows " + _parms.train().numRows());
  }

  @Override public Frame score(Frame fr, String destKey, Job job, boolean computeMetrics) { throw new UnsupportedOperationException(); }

  @Override public void remove() {
    DKV.remove(_output._output_frame);
    super.remove();
  }
}
