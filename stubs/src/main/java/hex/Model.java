package hex;

import com.google.gson.GsonBuilder;
import water.DKV;
import water.Job;
import water.Key;
import water.Keyed;
import water.fvec.Frame;
import water.fvec.Vec;

/** Stand-in of the platform's model: parameters, output and scoring of a frame in this process. */
public abstract class Model<M extends Model<M, P, O>, P extends Model.Parameters, O extends Model.Output> extends Keyed<M> {
  public P _parms;
  public O _output;

  public Model(Key<M> key, P parms, O output) {
    super(key);
    _parms = parms;
    _output = output;
  }

  /** Scores the frame; the result is kept in DKV when a destination key is given. */
  public abstract Frame score(Frame fr, String destKey, Job job, boolean computeMetrics);

  public ModelMojoWriter getMojo() { throw new UnsupportedOperationException("No MOJO for " + _parms.algoName()); }

  /** Makes the frame of a score, put into DKV under destKey when there is one. */
  protected static Frame result(String destKey, String[] names, Vec[] vecs) {
    Frame fr = new Frame(names, vecs);
    fr._key = destKey == null ? Key.make() : Key.make(destKey);
    if (destKey != null) DKV.put(fr);
    return fr;
  }

  protected static String toJson(Object o) {
    return new GsonBuilder().serializeSpecialFloatingPointValues().create().toJson(o);
  }

  public interface LeafNodeAssignment {
    enum LeafNodeAssignmentType { Path }
  }

  public abstract static class Parameters implements Cloneable {
    public enum CategoricalEncodingScheme { AUTO, EnumLimited }

    public Key<Frame> _train, _valid;
    public String[] _ignored_columns;
    public String _response_column, _weights_column;
    public boolean _ignore_const_cols = true, _check_constant_response = true, _keep_cross_validation_models;
    public CategoricalEncodingScheme _categorical_encoding = CategoricalEncodingScheme.AUTO;
    public long _seed = -1;
    public int _nfolds;

    public abstract String algoName();
    public Frame train() { return _train.get(); }
    public String toJsonString() { return toJson(this); }

    @Override public Parameters clone() {
      try {
        return (Parameters) super.clone();
      } catch (CloneNotSupportedException e) {
        throw new AssertionError(e);
      }
    }
  }

  public static class Output {
    /** The feature names, in the order of the training frame. */
    public String[] _names;
    /** The response's classes; null for regression. */
    public String[] _domain;
    public double[] _priorClassDist;
    public ModelMetricsRegression _training_metrics, _cross_validation_metrics;
    public String _model_summary, _scoring_history, _cross_validation_metrics_summary;
    public long _run_time;

    public int nfeatures() { return _names.length; }
    public boolean isSupervised() { return true; }
    public int nclasses() { return _domain == null ? 1 : _domain.length; }
    public String toJsonString() { return toJson(this); }
  }
}
