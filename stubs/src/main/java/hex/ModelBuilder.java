package hex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import water.DKV;
import water.Job;
import water.Key;
import water.fvec.Frame;

/** Stand-in of the platform's model builder: trains on the caller's thread and keeps the model in DKV. */
public abstract class ModelBuilder<M extends Model<M, P, O>, P extends Model.Parameters, O extends Model.Output> {
  private static final Map<String, Class<? extends ModelBuilder>> BUILDERS = new HashMap<>();
  static { register("drf", hex.tree.drf.DRF.class); }

  public P _parms;
  public Job<M> _job;

  /** Each builder has one public constructor, taking its parameters. */
  public ModelBuilder(P parms) {
    _parms = parms;
    _job = new Job<>(Key.make(), getClass().getName(), parms.algoName());
  }

  public static void register(String algo, Class<? extends ModelBuilder> builder) { BUILDERS.put(algo, builder); }

  public static String javaName(String algo) { return BUILDERS.get(algo).getName(); }

  /** A builder with default parameters, training into the given job's key. */
  public static ModelBuilder make(String algo, Job job, Key key) {
    try {
      ModelBuilder b = make((Model.Parameters) BUILDERS.get(algo).getConstructors()[0].getParameterTypes()[0].getConstructor().newInstance());
      b._job = job;
      return b;
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(algo, e);
    }
  }

  /** A builder for these parameters, found by their algorithm's name. */
  public static ModelBuilder make(Model.Parameters parms) {
    try {
      return (ModelBuilder) BUILDERS.get(parms.algoName().toLowerCase()).getConstructors()[0].newInstance(parms);
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(parms.algoName(), e);
    }
  }

  /** Fits the model; its key is _job._result. */
  protected abstract M train();

  public Job<M> trainModel() {
    long start = System.currentTimeMillis();
    M m = train();
    m._output._run_time = System.currentTimeMillis() - start;
    DKV.put(m);
    return _job.done();
  }

  /** The training frame's columns that are not ignored, the response or the weights. */
  protected String[] features(Frame fr) {
    List<String> skip = new ArrayList<>(Arrays.asList(_parms._ignored_columns == null ? new String[0] : _parms._ignored_columns));
    skip.add(_parms._response_column);
    skip.add(_parms._weights_column);
    return Arrays.stream(fr.names()).filter(n -> !skip.contains(n)).toArray(String[]::new);
  }
}
