/*
 * Explains a trained tree model by fitting simpler surrogates to its predictions and writing the
 * results as CSV, JSON and MOJO files under _h2oai_tmp_dir. execImpl validates the public fields,
 * locks this object and starts an InterpretDriver task on the job. The driver runs partial
 * dependence, adds the model's predictions as a "model_pred" column, fits a one-tree DRF
 * surrogate, optionally runs leave-one-covariate-out, then grid-searches K-LIME and aggregates its
 * scored frame. The steps share state through fields, so their order matters: runKLime reads the
 * surrogate tree and leaf-path keys that runDtSurrogate sets, and exportKlimeData reads kLimeModel
 * and _klimeFrame. When the model is unsupervised, multinomial or has more than two classes, only
 * LOCO (if requested) and the model metadata exports run.
 */
package hex.mli;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import hex.Model;
import hex.Model.Parameters.CategoricalEncodingScheme;
import hex.ModelBuilder;
import hex.ModelMetricsRegression;
import hex.PartialDependence;
import hex.aggregator.Aggregator;
import hex.aggregator.AggregatorModel;
import hex.genmodel.algos.drf.DrfMojoModel;
import hex.genmodel.algos.tree.SharedTreeGraph;
import hex.glm.GLMModel;
import hex.grid.Grid;
import hex.grid.GridSearch;
import hex.klime.KLimeModel;
import hex.klime.KLimeModel.KLimeParameters;
import hex.klime.KLimeMojoWriter;
import hex.mli.loco.LeaveOneCovarOut;
import hex.mli.utils.InterpretUtils;
import hex.mli.utils.SurrogateCVMetrics;
import hex.tree.SharedTreeModel.SharedTreeOutput;
import hex.tree.drf.DRF;
import hex.tree.drf.DRFModel;
import hex.tree.drf.DRFModel.DRFOutput;
import hex.tree.drf.DrfMojoWriter;

import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jsr166y.CountedCompleter;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.MDC;

import water.DKV;
import water.Futures;
import water.H2O;
import water.H2O.H2OCountedCompleter;
import water.Job;
import water.Key;
import water.Lockable;
import water.api.InterpretKeyV3;
import water.api.schemas3.PartialDependenceV3;
import water.fvec.Frame;
import water.fvec.Vec;
import water.rapids.Rapids;
import water.util.FileUtils;
import water.util.IcedHashMapGeneric;
import water.util.Log;

import static hex.mli.utils.InterpretUtils.filterCoeff;
import static hex.mli.utils.InterpretUtils.sort;
import static water.util.ArrayUtils.seq;
import static water.util.StringUtils.isNullOrEmpty;

public class Interpret extends Lockable<Interpret> {

  /**
   * Passed unchanged to the K-LIME parameters as _lambda and _alpha.
   */
  private double[] klime_lambda;
  private double klime_alpha;
  /**
   * Keys of helper frames built during the run, such as the weights frame made in runKLime.
   * cleanUp removes every value in this map.
   */
  private IcedHashMapGeneric<String, Key<Frame>> frameKeys = new IcedHashMapGeneric<>(); 
  /**
   * Transient, so it is not serialized with this object; built in the constructor under the same
   * key as this object.
   */
  private final transient Job _job;
  /**
   * Model being explained. It must resolve in the DKV or checkSanityAndFillParams throws. runKLime
   * casts its output to DRFOutput and runPdp and exportDrfData cast it to SharedTreeOutput, so
   * those steps need a tree model.
   */
  public Key<Model> _model_id;
  /**
   * Models built during the run; cleanUp removes each one that is non-null.
   */
  private KLimeModel kLimeModel;
  private AggregatorModel agg;
  private DRFModel dtSurrogateModel;
  private Grid<KLimeParameters> grid;
  /**
   * Frame the surrogates train on. It defaults to the model's training frame, and cleanUp removes
   * it once the job ends.
   */
  public Key<Frame> _frame_id;
  /**
   * Optional frame used for scoring and export instead of _frame_id. When set, it also drives the
   * chunk count in the progress total.
   */
  private Key<Frame> _fullFrame_id;
  /**
   * Keys of intermediate frames made by the steps; they stay null when their step does not run,
   * and cleanUp deletes the non-null ones.
   */
  private Key<Frame> _interpret_id;
  private Key<Frame> _klime_frame_id;
  private Key<Frame> _dt_leaf_id;
  private Key<Frame> _dt_sampled_frame_id;
  private Key<Frame> _loco_id;
  /**
   * K-LIME scores. exportKlimeData later appends model_pred, h2oframe_idx and pred_actual columns
   * before it is aggregated and exported.
   */
  private Frame _klimeFrame;
  private Frame _locoFrame;
  public String _response_variable;
  /**
   * "k-LIME" adds a _max_k grid. "LIME-SUP" makes the surrogate tree's leaf path the cluster
   * column. Both runKLime and runDtSurrogate call equals on it, so it must be non-null when they
   * run.
   */
  public String _lime_method;
  /**
   * JSON of the surrogate tree, with EnumLimited suffixes stripped; written to dtSurrogate.json.
   */
  private String _json_tree;
  /**
   * Optional user cluster column. compute2 adds it to the model's ignored columns, and under
   * LIME-SUP runDtSurrogate overwrites it with "lime-sup-tree-path".
   */
  private String _clusterCol;
  /**
   * Used as the DT surrogate's weights column. runKLime then removes it from the working frame and
   * moves it into a separate "__mli_weights" frame.
   */
  private String _weightCol;
  /**
   * Output directory for every exported file; a "/" is appended before file names.
   */
  private String _h2oai_tmp_dir;
  public String _mli_experiment_id;
  /**
   * Fold count for both the K-LIME GLMs and the DT surrogate. A value above 0 also turns on global
   * CV metrics and the per-cluster coefficient mean/SD export.
   */
  public int _klimeNfolds;
  /**
   * Upper bound on how many variable-importance-ranked columns K-LIME clusters by.
   */
  public int _max_features_cluster;
  private int _dt_tree_depth = 3;
  /**
   * Sets the export part count: one part per core when there are more than 4 cores, otherwise a
   * single part.
   */
  private int cores = Runtime.getRuntime().availableProcessors();
  /**
   * Number of top-importance columns for partial dependence. -1 means every feature, and execImpl
   * clamps it to the feature count.
   */
  public int _vars_to_pdp = 10;
  public boolean _run_pdp = true;
  public boolean _isClassification;
  public boolean _isMultinomial;
  /**
   * Passed through to LeaveOneCovarOut.
   */
  public boolean _leafRemovalMethod = true;
  /**
   * Gates file output, including the whole exportKlimeData call.
   */
  public boolean exportData = true;
  public boolean _runLOCO;
  /**
   * Set by checkSanityAndFillParams. It turns off PDP, prediction scoring, the DT surrogate and
   * K-LIME, and switches LOCO and metadata export to their multinomial form.
   */
  private boolean skipKlimePdpDt;
  /**
   * Only echoed into klimeData.json.
   */
  private boolean _loggedResponse;
  /**
   * When true and no cluster column is set, runKLime skips choosing clustering columns by variable
   * importance.
   */
  private boolean _use_all_columns_klime_kmeans;
  /**
   * Stay NaN unless exportKlimeData reads CV metrics (folds > 0); Gson is built to serialize NaN,
   * so the JSON still holds these keys.
   */
  private double _global_r2_validation = Double.NaN;
  private double _global_rmse_validation = Double.NaN;

  /**
   * Resolves the model and normalizes the parameters; it must run before _frame_id is read.
   * Example: with 12 features, _vars_to_pdp -1 becomes 12, while -3 throws.
   */
  private void checkSanityAndFillParams() {
    Model m = _model_id.get();
    if (m == null) throw new IllegalArgumentException("Model not found.");

    if (_vars_to_pdp == -1) {
      _vars_to_pdp = m._output.nfeatures();
    }
    else if (_vars_to_pdp < -1) {
      throw new IllegalArgumentException("Max number of features to interpret cannot be lower than -1!");
    }

    // Binomial models report two classes and regression models fewer, so only multinomial or
    // unsupervised models set the skip flag.
    if (_isMultinomial || !m._output.isSupervised() || m._output.nclasses() > 2) {
      skipKlimePdpDt = true;
      Log.info("Model interpretation KLime/PDP/DT Surrogate plots are only implemented for regression and binomial classification models");
    }
    if (_frame_id == null) {
      Log.info("Running Interpret Driver process");
      _frame_id = m._parms._train;
    }
  }

  /**
   * The job shares this object's key, so the job and this result are found under one key.
   */
  public Interpret(Key<Interpret> dest) {
    super(dest);
    this._job = new Job<>(dest, Interpret.class.getName(), "Interpret");
  }

  /**
   * Validates, locks and starts the driver, returning at once with the running job.
   */
  public Job<Interpret> execImpl() {
    checkSanityAndFillParams();
    // Locks this object for the job's lifetime; both completion hooks of the driver unlock it.
    delete_and_lock(_job);
    Model model = _model_id.get();
    // Example: a model with 5 features and _vars_to_pdp 10 runs PDP on 5 columns.
    if (!skipKlimePdpDt && model._output.nfeatures() < _vars_to_pdp) _vars_to_pdp = model._output.nfeatures();
    long nChunks = _fullFrame_id == null ? _frame_id.get().anyVec().nChunks() : _fullFrame_id.get().anyVec().nChunks();
    // Only sizes the progress total; it is not passed to K-LIME.
    int numClusters = 8;
    // Example: 10 chunks and 10 PDP variables give 5 + 10 + 10 + 17 + 1 = 43 work units. On the
    // skip path, 20 features give 21.
    long totalWork = 5 + _vars_to_pdp + nChunks + (2*numClusters + 1) + 1;
    if (skipKlimePdpDt) totalWork = model._output.nfeatures() + 1;
    _job.start(new InterpretDriver(), totalWork);
    return _job;
  }

  /**
   * Runs every interpretation step one after another in compute2. Both the normal and the
   * exceptional completion hooks call cleanUp and unlock, so intermediates are freed and the lock
   * released even when a step throws.
   */
  private class InterpretDriver extends H2OCountedCompleter<InterpretDriver> {

    @Override public void compute2() {
      // Tags this thread's log lines with the experiment id; the tag is removed after the finish
      // message.
      if (_mli_experiment_id != null) {
        MDC.put("mli-experiment-id", _mli_experiment_id);
        Log.info("Starting MLI experiment: " + _mli_experiment_id);
      }

      assert _job != null;
      Frame fr = _frame_id.get();
      Frame fullFr;
      if (_fullFrame_id != null) fullFr = _fullFrame_id.get();
      else fullFr = null;
      Model m = _model_id.get();

      // Mutates the model's in-memory parameters. runKLime and runDtSurrogate copy these ignored
      // columns, so a custom cluster column is kept out of the surrogates' features.
      if (null != _clusterCol) {
        if (null != m._parms._ignored_columns) {
          if (ArrayUtils.indexOf(m._parms._ignored_columns, _clusterCol) < 0) {
            Log.info("Ignoring clustering column during interpretation: " + _clusterCol);
            m._parms._ignored_columns = (String[]) ArrayUtils.add(m._parms._ignored_columns, _clusterCol);
          }
        } else {
          m._parms._ignored_columns = new String[]{_clusterCol};
        }
      }
      Log.info("Parameters used for random forest surrogate model:");
      Log.info(m._parms.toJsonString());
      Log.info("Model summary for random forest surrogate model:");
      Log.info(m._output._model_summary);
      Log.info("Scoring history for random forest surrogate model:");
      Log.info(m._output._scoring_history);
      if (_klimeNfolds > 0) {
        Log.info("Cross validation metrics for random forest surrogate model:");
        Log.info(m._output._cross_validation_metrics_summary);
      }

      // mkdir creates only the last path element and its boolean result is not used, so an
      // existing directory is left as it is.
      String exportDirPath = _h2oai_tmp_dir + "/";
      File exportDir = new File(exportDirPath);
      exportDir.mkdir();

      int nParts = cores;
      if(cores <= 4) {nParts = 1;}

      // Order matters. PDP runs on the frame before model_pred is added. scoreFrameWithDrf must
      // precede the DT surrogate and K-LIME, which both use model_pred as their response.
      // runDtSurrogate must precede runKLime and runLoco, which read dtSurrogateModel, and for
      // LIME-SUP the leaf-path column and _clusterCol.
      if (!skipKlimePdpDt && _run_pdp) runPdp(fr, m);
      if (!skipKlimePdpDt) scoreFrameWithDrf(fr, m);
      if (!skipKlimePdpDt) runDtSurrogate(fr,fullFr,m, exportDirPath, nParts);

      if (_runLOCO) {
        runLoco(fr,fullFr,m, exportDirPath, nParts);
      } else {
        // Still advances progress by one unit so the job total matches whether or not LOCO runs.
        _job.update(1, "Skipping LOCO for Shapley Explanations");
        Log.info("Skipping LOCO for Shapley Explanations");
      }

      if (!skipKlimePdpDt) {
        KLimeParameters params = runKLime(fr, fullFr, m);

        if(exportData) {
          exportKlimeData(fr,fullFr, m, exportDirPath, params, nParts);
        }
      } else {
        //just save metadata to local .json
        exportMultinomialData(m, _fullFrame_id, fullFr, fr);
      }

      _job.update(1, "Interpret Job Finished");
      Log.info("Interpret Job Finished");
      // Publishes the final state of this object to the DKV under the job's lock.
      update(_job);
      if (_mli_experiment_id != null) {
        Log.info("Finished MLI experiment: " + _mli_experiment_id);
        MDC.remove("mli-experiment-id");
      }
      // Triggers onCompletion, which cleans up and unlocks.
      tryComplete();
    }
      @Override
      public void onCompletion(CountedCompleter caller){
        cleanUp();
        unlock(_job);
      }

      @Override
      public boolean onExceptionalCompletion(Throwable ex, CountedCompleter caller){
        cleanUp();
        unlock(_job);
        return true;
      }

      //removes intermediate frames after job
      public void cleanUp (){
        // Deletes the working frame, queues DKV removal of every intermediate frame key on one
        // Futures, and waits for all removals before removing the built models.
        _frame_id.get().remove();

        Futures fs = new Futures();
        List<Key<Frame>> tryDelList = new ArrayList<>(Arrays.asList(
                _klime_frame_id,
                _loco_id,
                _dt_leaf_id,
                _dt_sampled_frame_id,
                _interpret_id));

        // Null keys belong to steps that did not run, for example LOCO when it is off or K-LIME on
        // the skip path.
        for (Key<Frame> k : tryDelList) {
          if (k != null)DKV.remove(k, fs);
        }

        for (Key<Frame> k : frameKeys.values()) {
          if (k != null) DKV.remove(k, fs);
        }
        fs.blockForPending();
        
        if (grid != null) {
          grid.remove();
        }

        if(kLimeModel != null) {
          kLimeModel.remove();
        }

        if (agg != null) {
          agg.remove();
        }

        if (dtSurrogateModel != null) {
          dtSurrogateModel.remove();
        }
      }
    }

    /**
     * Builds K-LIME parameters with model_pred as the response, picks clustering columns and
     * weights, grid-searches, keeps the model with the best R2, and scores either the full frame
     * or the working frame. The parameters are returned so exportKlimeData can reuse the fold
     * count.
     */
    @SuppressWarnings("unchecked")
    public KLimeParameters runKLime(Frame fr, Frame fullFr, Model m) {
      if (_clusterCol != null) {
        _job.update(0, "Training K-Lime with custom cluster column '" + _clusterCol + "'");
        Log.info("Training K-Lime with custom cluster column '" + _clusterCol + "'");
      }
      else {
        _job.update(0,"Training Grid Search K-Lime");
        Log.info("Training Grid Search K-Lime");
      }
      Frame mli_weights = null;

      HashMap<String, Object[]> hyperParms = new HashMap<>();
      // With any other method the hyper-parameter map stays empty.
      if (_lime_method.equals("k-LIME")) hyperParms.put("_max_k", new Object[]{ 2, 4, 15 });

      // model_pred is the K-LIME response, so it must not be ignored. The original response is
      // added to the ignored columns so the true target is not used as a feature, unless it is
      // itself the cluster column or is named model_pred.
      String[] ignored_columns = (String[]) ArrayUtils.removeElement(m._parms._ignored_columns, "model_pred");
      if ((_clusterCol == null || !_clusterCol.equals(m._parms._response_column)) && !m._parms._response_column.equals("model_pred")) {
        ignored_columns = (String[]) ArrayUtils.add(ignored_columns, m._parms._response_column);
      }
      KLimeParameters params = new KLimeParameters();
      params._seed = 12345;
      params._ignored_columns = ignored_columns;
      params._ignore_const_cols = m._parms._ignore_const_cols;
      params._response_column = "model_pred";
      params._train = _frame_id;
      params._cluster_column = _clusterCol;
      params._estimate_k = false;
      params._lambda = klime_lambda;
      params._alpha = klime_alpha;
      params._glm_nfolds = _klimeNfolds;
      params._keep_cross_validation_models = true;
      params._check_constant_response =  m._parms._check_constant_response;

      // Reads the DT surrogate's importance names at the positions in idxs, walking from the last
      // entry to the first. The EnumLimited ".top_N_levels" suffix is stripped so names match
      // frame columns.
      if (_clusterCol == null && !_use_all_columns_klime_kmeans) {
        String[] varNames = new String[((DRFOutput)m._output)._varimp._varimp.length];
        float[] varImp = ((DRFOutput)m._output)._varimp._varimp;
        int[] idxs = seq(0, varImp.length);
        sort(idxs, varImp);
        int j = 0;
        for (int i = varImp.length - 1; i >= 0; i--) {
          if (dtSurrogateModel._parms._categorical_encoding.equals(CategoricalEncodingScheme.EnumLimited)) {
            varNames[j] = dtSurrogateModel._output._varimp._names[idxs[i]].replaceAll("\\.top_\\d+_levels","");
          } else varNames[j] = dtSurrogateModel._output._varimp._names[idxs[i]];
          j++;
        }

        // Example: at most 6 model columns leaves the clustering columns unset. With 30 columns,
        // ceil(7.5) = 8 is capped by _max_features_cluster, and the first names of varNames are
        // taken.
        int min_features_to_cluster = 6;
        if (((DRFOutput)m._output)._names.length <= min_features_to_cluster) {
          params._columns_to_cluster_by = null;
        }
        else {
          int max_features = Math.min((int)Math.ceil(0.25*((DRFOutput)m._output)._names.length), _max_features_cluster);
          params._columns_to_cluster_by = Arrays.copyOfRange(varNames, 0, max_features);
        }
      }

      if (mli_weights != null) {
        params._glm_weights = mli_weights._key;
      } else if (_weightCol != null && (!_weightCol.equals(""))) {
        // The weight column is taken out of the working frame, converted to numeric and stored as
        // its own frame. fr.update republishes the frame without it, and the key goes into
        // frameKeys for cleanup.
        Key<Frame> wKey = Key.make();
        Frame wFrame = new Frame(new String[]{"__mli_weights"}, new Vec[]{fr.remove(_weightCol).toNumericVec()});
        wFrame._key = wKey;
        DKV.put(wFrame);
        fr.update();
        frameKeys.put(wKey.toString(), wKey);
        params._glm_weights = wKey;
      }

      // Grid search K-LIME models over the hyper-parameters
      Job<Grid> gs = GridSearch.startGridSearch(null, params, hyperParms);

      // get blocks until the whole grid has trained.
      grid = (Grid<KLimeParameters>) gs.get();
      kLimeModel = InterpretUtils.getBestR2KLime(grid);

      _job.update(1, "Finished KLime Training");
      Log.info("Finished KLime Training");

      _job.update(0, "Scoring K-Lime");
      Log.info("Scoring K-Lime");

      _klime_frame_id = Key.make();

      // For LIME-SUP with a full frame, the leaf-path frame built by runDtSurrogate is renamed and
      // appended to the full frame, so scoring sees the same cluster column the sampled frame got
      // in runDtSurrogate.
      if(_fullFrame_id != null && _lime_method.equals("LIME-SUP")) {
        Frame fullFrDtLeaf = DKV.getGet(_dt_leaf_id);
        String[] leafNames = fullFrDtLeaf.names();
        leafNames[0] = "lime-sup-tree-path";
        fullFrDtLeaf.setNames(leafNames);
        fullFrDtLeaf.update();
        fullFr.add(fullFrDtLeaf.subframe(new String[]{"lime-sup-tree-path"}));
        fullFr.update();
      }

      // Scores the full frame when one is set; the result is stored under _klime_frame_id, which
      // cleanUp removes.
      _klimeFrame = kLimeModel.score(_fullFrame_id == null ? fr : fullFr, _klime_frame_id.toString(), _job, true);

      _job.update(1, "Finished Scoring K-Lime:");
      Log.info("Finished Scoring K-Lime");

      return params;
    }

    /**
     * Reduces the K-LIME frame to about 1000 exemplar rows. model_pred, h2oframe_idx and the
     * model's ignored columns are excluded from the distance columns. The model is kept in agg for
     * export and cleanup.
     */
    public void runAggregator(Model m) {
      _job.update(0,"Running H2O Aggregator");
      Log.info("Running H2O Aggregator ");
      AggregatorModel.AggregatorParameters parms = new AggregatorModel.AggregatorParameters();
      parms._train = _klimeFrame._key;
      parms._check_constant_response = m._parms._check_constant_response;
      parms._ignored_columns = (String[]) ArrayUtils.addAll(m._parms._ignored_columns,new String[]{"model_pred", "h2oframe_idx"});
      parms._target_num_exemplars = 1000;
      Log.info("Aggregator ignored columns: " + Arrays.toString(parms._ignored_columns));

      long start = System.currentTimeMillis();
      agg = new Aggregator(parms).trainModel().get();
      _job.update(1, "Finished H2O Aggregator");
      Log.info("Finished H2O Aggregator");
      Log.info("H2O Aggregator finished in: " + (System.currentTimeMillis() - start)/1e3 + " seconds");
      agg.checkConsistency();
    }


    /**
     * Fits a one-tree, depth-3 DRF to model_pred on the working frame. It assigns each row a leaf
     * path, and for LIME-SUP appends that path to the working frame as the cluster column. It then
     * turns the tree into JSON and, if exporting, writes paths CSV, tree JSON, model JSON and a
     * MOJO.
     */
    public void runDtSurrogate(Frame fr, Frame fullFr, Model m, String exportDirPath, int nParts) {
        _job.update(0, "Running DT Surrogate Model");
        Log.info("Running DT Surrogate Model");

        Key<Model> drfKey = Key.make();
        Job drfJob = new Job<>(drfKey, ModelBuilder.javaName("drf"), "DRF Surrogate Model");
        DRF dtSurrogateBuilder = (DRF) ModelBuilder.make("drf", drfJob, drfKey);
        dtSurrogateBuilder._parms._ntrees= 1;
        dtSurrogateBuilder._parms._max_depth = _dt_tree_depth;
        // The model's ignored columns plus its original response, minus model_pred, which here is
        // the target.
        dtSurrogateBuilder._parms._ignored_columns = (String[]) ArrayUtils.removeElement(ArrayUtils.addAll(m._parms._ignored_columns, new String[]{m._parms._response_column}), "model_pred");
        dtSurrogateBuilder._parms._seed=12345;
        dtSurrogateBuilder._parms._nfolds= _klimeNfolds;
        // -2 makes every column a split candidate, as a decision tree needs.
        dtSurrogateBuilder._parms._mtries=-2;
        dtSurrogateBuilder._parms._sample_rate=1.0;
        dtSurrogateBuilder._parms._min_rows=20;
        // EnumLimited renames encoded columns, for example "color" to "color.top_10_levels". The
        // replaceAll calls on "\\.top_\\d+_levels" in this file undo that to get "color".
        dtSurrogateBuilder._parms._categorical_encoding = Model.Parameters.CategoricalEncodingScheme.EnumLimited;
        dtSurrogateBuilder._parms._response_column = "model_pred";
        dtSurrogateBuilder._parms._train = _frame_id;
        // Validating on the training frame gives validation metrics for the surrogate without a
        // separate split.
        dtSurrogateBuilder._parms._valid = _frame_id;
        dtSurrogateBuilder._parms._max_categorical_levels = 50;
        dtSurrogateBuilder._parms._keep_cross_validation_models = true;
        dtSurrogateBuilder._parms._check_constant_response = m._parms._check_constant_response;
        dtSurrogateBuilder._parms._ignore_const_cols = m._parms._ignore_const_cols;

        if(!isNullOrEmpty(_weightCol)) {
          dtSurrogateBuilder._parms._weights_column = _weightCol;
        }

        // A leaf needs at least 20 rows, so a frame of 15 rows could not be split at all; 1 allows
        // splits.
        if (dtSurrogateBuilder._parms.train().numRows() <= 20) dtSurrogateBuilder._parms._min_rows = 1;
        dtSurrogateModel = dtSurrogateBuilder.trainModel().get();
        _dt_leaf_id = Key.make();
        // Scores the full frame when set, so leaf paths cover every row that is exported.
        dtSurrogateModel.scoreLeafNodeAssignment(_fullFrame_id == null ? fr : fullFr, Model.LeafNodeAssignment.LeafNodeAssignmentType.Path, _dt_leaf_id);
        Frame dtleaf = DKV.getGet(_dt_leaf_id);
        // Adds the row index column so exported paths can be matched back to source rows.
        if(ArrayUtils.indexOf(fr.names(), "h2oframe_idx") >= 0) {
          dtleaf.add(fr.subframe(new String[] { "h2oframe_idx" }));
          dtleaf.update();
        }
        else if(_fullFrame_id != null && ArrayUtils.indexOf(fullFr.names(), "h2oframe_idx") >= 0) {
          dtleaf.add(fullFr.subframe(new String[] { "h2oframe_idx" }));
          dtleaf.update();
        }

        // score sampled training frame (LIME-SUP)
        if (_lime_method.equals("LIME-SUP")) {
          _clusterCol = "lime-sup-tree-path";
          _job.update(0, "LIME-SUP method used for LIME surrogate model");
          Log.info("LIME-SUP method used for LIME surrogate model");

          _dt_sampled_frame_id = Key.make();
          dtSurrogateModel.scoreLeafNodeAssignment(fr, Model.LeafNodeAssignment.LeafNodeAssignmentType.Path, _dt_sampled_frame_id);
          Frame sampledDtLeaf = DKV.getGet(_dt_sampled_frame_id);
          // One tree gives exactly one path column, so one name suffices.
          sampledDtLeaf.setNames(new String[]{"lime-sup-tree-path"});
          sampledDtLeaf.update();
          fr.add(sampledDtLeaf);
          fr.update();
        }

        // Export DT model for plotting
        DrfMojoModel dt_mojo = (DrfMojoModel)InterpretUtils.getMojoFromModel(dtSurrogateModel);
        // Graph of tree 0, the only tree trained.
        SharedTreeGraph dt_sg = dt_mojo._computeGraph(0);
        try {
          if (dtSurrogateModel._parms._categorical_encoding.equals(CategoricalEncodingScheme.EnumLimited)) {
            _json_tree = InterpretUtils.getJsonTree(dt_sg).replaceAll("\\.top_\\d+_levels","");
          } else {
            _json_tree = InterpretUtils.getJsonTree(dt_sg);
          }
        } catch (Exception e) {
          // Wraps the checked exception so compute2 fails and the exceptional completion hook
          // runs.
          throw new RuntimeException(e);
        }

        _job.update(1,"Finished DT Surrogate Model");
        Log.info("Finished DT Surrogate Model");

        if (exportData) {
          Log.info("Writing out dtPathsFrame.csv...");
          // get blocks until the CSV is fully written.
          Frame.export(DKV.getGet(_dt_leaf_id), exportDirPath + "dtPathsFrame.csv", "dtPathsFrame", true, nParts).get();

          InterpretUtils.exportJsonData(_json_tree, "dtSurrogate.json", _h2oai_tmp_dir);

          final String dtModelJson = dtSurrogateModel._output.toJsonString();
          dtSurrogateModel._output._training_metrics.rmse();
          InterpretUtils.exportJsonData(dtModelJson, "dtModel.json", _h2oai_tmp_dir);

          DrfMojoWriter drfMojoWriter = dtSurrogateModel.getMojo();
          URI targetUri = FileUtils.getURI(exportDirPath + "dtsurr_mojo.zip");
          OutputStream os = H2O.getPM().getPersistForURI(targetUri).create(targetUri.toString(), true);

          Log.info("Attempting to write out DT Surrogate MOJO to " + exportDirPath + "dtsurr_mojo.zip");
          drfMojoWriter.writeTo(os);
          Log.info("Wrote DT Surrogate MOJO to " + exportDirPath + "dtsurr_mojo.zip");
        }
    }

    // Score frame with DRF model
    public void scoreFrameWithDrf(Frame fr, Model m) {
      // For binomial scores the columns are predict, p0 and p1, so index 2 is the second-class
      // probability. For regression, index 0 is the predicted value.
      int predictionIndex = _isClassification ? 2 : 0;
      // An existing model_pred column is kept as it is and not rescored.
      if (ArrayUtils.indexOf(fr.names(), "model_pred") < 0) {
        Frame _modelPreds = m.score(fr, null, _job, false);
        fr.add(new Frame(new String[]{"model_pred"}, new Vec[]{_modelPreds.vec(predictionIndex)}));
      }
    }

    public void runLoco(Frame fr, Frame fullFr, Model m, String exportDirPath, int nParts) {
      _job.update(0, "Running LOCO");
      Log.info("Running LOCO");
      if (m._parms.algoName() != "GLM") {
        // Runs on the full frame when set; the key is saved so cleanUp removes the result.
        _locoFrame = LeaveOneCovarOut.leaveOneCovarOut(m, _fullFrame_id == null ? fr : fullFr, _job, null, null, _leafRemovalMethod);
       _loco_id = _locoFrame._key;
      }
      _job.update(1, "Finished LOCO");
      Log.info("Finished LOCO");

      // Both branches write per-column means of the LOCO frame as surrogate_shapley_global.json
      // plus the LOCO frame as CSV. The surrogate branch strips EnumLimited suffixes from names,
      // and the multinomial branch adds a "bias" entry instead.
      if(exportData && _locoFrame != null) {
        if (!skipKlimePdpDt ) {
          Log.info("Writing out surrogate global loco json");
          Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().serializeNulls().create();
          Map root = new HashMap();

          String[] names = _locoFrame.names();
          double[] means = _locoFrame.means();
          for (int i = 0; i < names.length; i++) {
            if (dtSurrogateModel._parms._categorical_encoding.equals(CategoricalEncodingScheme.EnumLimited)) {
              names[i] = names[i].replaceAll("\\.top_\\d+_levels","");
            }
            root.put(names[i], means[i]);
          }

          InterpretUtils.exportJsonData(gson.toJson(root),"surrogate_shapley_global.json",_h2oai_tmp_dir);

          Log.info("Writing out locoFrame.csv...");
          // Append h2oframe_idx for drill down if present in the frame
          if(ArrayUtils.indexOf(fr.names(), "h2oframe_idx") >= 0) {
            _locoFrame.add(fr.subframe(new String[] { "h2oframe_idx" }));
            _locoFrame.update();
          }
          Frame.export(_locoFrame, exportDirPath +  "locoFrame.csv" , "LocoFrame", true, nParts).get();
        } else {
          Log.info("Writing out Loco global values json");
          Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().serializeNulls().create();
          Map root = new HashMap();

          String[] names = _locoFrame.names();
          double[] means = _locoFrame.means();
          for (int i = 0; i < names.length; i++) {
            root.put(names[i],means[i]);
          }

          // First entry of the model's prior class distribution.
          root.put("bias",m._output._priorClassDist[0]);

          InterpretUtils.exportJsonData(gson.toJson(root),"surrogate_shapley_global.json",_h2oai_tmp_dir);

          Log.info("Writing out locoFrame.csv...");
          // Append h2oframe_idx for drill down if present in the frame
          if(ArrayUtils.indexOf(fr.names(), "h2oframe_idx") >= 0) {
            _locoFrame.add(fr.subframe(new String[] { "h2oframe_idx" }));
            _locoFrame.update();
          }
          Frame.export(_locoFrame, exportDirPath +  "/locoFrame.csv" , "LocoFrame", true, nParts).get();
        }
      }
    }

    /**
     * Takes the model's variable-importance row names in order and keeps numeric columns and
     * categoricals with fewer than 20 levels. It runs partial dependence with 20 bins on the first
     * _vars_to_pdp of them and exports the result as pdp.json.
     */
    public void runPdp(Frame fr, Model m) {
        _job.update(0, "Running Partial Dependence");
        Log.info("Running Partial Dependence");

        List<String> cols = new ArrayList<>();
        String[] varImpCols = ((SharedTreeOutput)m._output)._variable_importances.getRowHeaders();
        if(m._parms._categorical_encoding.equals(CategoricalEncodingScheme.EnumLimited)) {
          //Remove '.top_XX_levels' from column names if enum limited; used to match input frame
          for (int i = 0; i < varImpCols.length; i++) {
            varImpCols[i] = varImpCols[i].replaceAll("\\.top_\\d+_levels","");
          }
        }
        for (int i = 0; i < varImpCols.length; i++) {
          if (fr.vec(varImpCols[i]).isNumeric() || (fr.vec(varImpCols[i]).isCategorical() && fr.vec(varImpCols[i]).domain().length < 20))
            cols.add(varImpCols[i]);
        }

        Key<PartialDependence> _pdp_id = Key.make();
        PartialDependence pdp = new PartialDependence(_pdp_id, _job);
        // Example: 30 eligible columns with _vars_to_pdp 10 gives the first 10. With 4 eligible
        // columns, all 4 are used.
        int maxVars = Math.min(_vars_to_pdp, cols.size());
        pdp._cols = cols.subList(0, maxVars).toArray(new String[maxVars]);
        pdp._nbins = 20;
        pdp._model_id = m._key;
        pdp._frame_id = _frame_id;
        // Runs inside this job, so its progress is counted against the total set in execImpl.
        pdp.execNested();

        _job.update(1,"Finished Partial Dependence");
        Log.info("Finished Partial Dependence");

      if(exportData) {
        final String pdpJson = new PartialDependenceV3().fillFromImpl(_pdp_id.get()).toJsonString();
        InterpretUtils.exportJsonData(pdpJson, "pdp.json", _h2oai_tmp_dir);
      }
    }

    // Export output for visualization
    @SuppressWarnings("unchecked")
    public void exportKlimeData(Frame fr, Frame fullFr, Model m, String exportDirPath, KLimeParameters params, int nParts){
      // Collects per-cluster and global GLM metrics and coefficients. It appends prediction,
      // row-index and actual-response columns to the K-LIME frame and aggregates it. It then
      // writes the aggregated CSV and, unless the job is stopping, the K-LIME CSV, MOJO and
      // klimeData.json.
      if (_klimeNfolds > 0){
        ModelMetricsRegression globalMetricsValidation = (ModelMetricsRegression)kLimeModel._output._globalRegressionModel._output._cross_validation_metrics;
        _global_r2_validation = globalMetricsValidation.r2();
        _global_rmse_validation = globalMetricsValidation.rmse();
      }
      ModelMetricsRegression globalMetricsTrain = (ModelMetricsRegression)kLimeModel._output._globalRegressionModel._output._training_metrics;
      ModelMetricsRegression[] clusterMetricsValidation = new ModelMetricsRegression[kLimeModel._output._regressionModels.length];
      ModelMetricsRegression[] clusterMetricsTrain = new ModelMetricsRegression[kLimeModel._output._regressionModels.length];
      for(int i = 0; i < clusterMetricsTrain.length; i++) {
        clusterMetricsTrain[i] = (ModelMetricsRegression)kLimeModel._output.getClusterModel(i)._output._training_metrics;
        // CV metrics are null when no folds were used; the loop below stores NaN for them.
        clusterMetricsValidation[i] = (ModelMetricsRegression)kLimeModel._output.getClusterModel(i)._output._cross_validation_metrics;
      }

      double[] _cluster_intercepts_train = new double[kLimeModel._output._regressionModels.length];
      double[] _cluster_r2s_train = new double[kLimeModel._output._regressionModels.length];
      double[] _cluster_r2s_validation = new double[kLimeModel._output._regressionModels.length];
      double[] _cluster_rmse_train = new double[kLimeModel._output._regressionModels.length];
      double[] _cluster_rmse_validation = new double[kLimeModel._output._regressionModels.length];
      String[][] _cluster_parms_train = new String[kLimeModel._output._regressionModels.length][];
      double[][] _cluster_coeff_train = new double[kLimeModel._output._regressionModels.length][];
      double[] _cluster_obs = new double[kLimeModel._output._regressionModels.length];
      long[] _cluster_runtimes = new long[kLimeModel._output._regressionModels.length];

      //Setup local classes for MEAN_SD_CV_EXPORT
      SurrogateCVMetrics localSurrogateCVCoeff;
      double[][] coeffCVLocal;
      double[] coeffMeanCVLocal;
      double[] coeffSDCVLocal;

      Gson gsonMeanSDCVLocal = new GsonBuilder().serializeSpecialFloatingPointValues().serializeNulls().create();
      Map rootMeanSDCVLocal = new HashMap();

      for (int i = 0; i < kLimeModel._output._regressionModels.length; i++) {
        _cluster_intercepts_train[i] = kLimeModel._output.getClusterModel(i).coefficients().get("Intercept");
        _cluster_r2s_train[i] = clusterMetricsTrain[i].r2();
        _cluster_r2s_validation[i] = clusterMetricsValidation[i]== null? Double.NaN : clusterMetricsValidation[i].r2();
        _cluster_rmse_train[i] = clusterMetricsTrain[i].rmse();
        _cluster_rmse_validation[i] = clusterMetricsValidation[i] == null? Double.NaN : clusterMetricsValidation[i].rmse();
        _cluster_obs[i] = clusterMetricsTrain[i]._nobs;
        _cluster_runtimes[i] = kLimeModel._output.getClusterModel(i)._output._run_time;
        HashMap<String, Double> clusterCoeffs = kLimeModel._output.getClusterModel(i).coefficients();

        // The intercept is excluded from the count. Example: 8 coefficients give 7 slots and 250
        // give 100. filterCoeff fills the slots with a limit of 100.
        int coeff_size = Math.min(100, clusterCoeffs.size()-1);
        _cluster_coeff_train[i] = new double[coeff_size];
        _cluster_parms_train[i] = new String[coeff_size];
        filterCoeff(_cluster_coeff_train[i], _cluster_parms_train[i], clusterCoeffs, 100);

        // Collects each fold's coefficients per cluster into one row per fold. Only the first
        // coeff_size columns are filled and the rest stay 0. Column means and standard deviations
        // are then mapped to the fold models' coefficient names.
        if (exportData && _klimeNfolds > 0) {
          //MODEL-LEVEL
          //create array of length = coeff length to hold coefficients for cv-models
          coeffCVLocal = new double[kLimeModel._parms._glm_nfolds][clusterCoeffs.size()-1];
          coeffMeanCVLocal = new double[clusterCoeffs.size()-1];
          coeffSDCVLocal = new double[clusterCoeffs.size()-1];

          localSurrogateCVCoeff = new SurrogateCVMetrics(kLimeModel, clusterCoeffs.size()-1, 100);
          for (int fold = 0; fold < params._glm_nfolds; fold++) {
            localSurrogateCVCoeff.getLocalCVMetrics(i, fold);

            for (int coeff = 0; coeff < coeff_size; coeff++) {
              //Build arrays for each cv model for mean/sd calcs (assumes coefficient ordering consistent across models)
              coeffCVLocal[fold][coeff] = localSurrogateCVCoeff._coeff_cv[coeff];
            }
          }

          //Run means calculations CV local models
          coeffMeanCVLocal = InterpretUtils.colAvg(coeffCVLocal);
          //Run SD calculations CV local models
          coeffSDCVLocal = InterpretUtils.colSD(coeffCVLocal, coeffMeanCVLocal);
          
          rootMeanSDCVLocal.put("cluster_" + i + "_mean_coeff", InterpretUtils.meanSDCoefficientsMap(localSurrogateCVCoeff._parms_cv, coeffMeanCVLocal));
          rootMeanSDCVLocal.put("cluster_" + i + "_sd_coeff", InterpretUtils.meanSDCoefficientsMap(localSurrogateCVCoeff._parms_cv, coeffSDCVLocal));
        }
      }

      // Written only when folds exist, since the map is filled only in that case.
      if (exportData && _klimeNfolds > 0) {
        //coeff_size may not be consistent across local surrogate models; consider padding arrays or use HashMaps
        InterpretUtils.exportJsonData(gsonMeanSDCVLocal.toJson(rootMeanSDCVLocal),"klimeLocalMeanSDCVCoeff.json",_h2oai_tmp_dir);
      }

      GLMModel globalModel = kLimeModel._output._globalRegressionModel;
      // Same intercept-excluding, 100-capped trimming as the cluster models.
      int coeff_size = Math.min(100, globalModel.coefficients().size()-1);
      String[] _global_parms_train = new String[coeff_size];
      double[] _global_coeff_train = new double[coeff_size];

      filterCoeff(_global_coeff_train, _global_parms_train, globalModel.coefficients(), 100);
      double _global_r2_train = globalMetricsTrain.r2();
      double _global_rmse_train = globalMetricsTrain.rmse();
      double _global_intercept_train = globalModel.coefficients().get("Intercept");

      _klimeFrame.add(new Frame(new String[]{"model_pred"}, new Vec[]{(_fullFrame_id == null ? fr : fullFr).vec("model_pred")}));
      // Republishes the frame so the Rapids expression below can look it up by _klime_frame_id.
      DKV.put(_klimeFrame);
    
      // Save row indexes if not present  
      if(ArrayUtils.indexOf(fr.names(), "h2oframe_idx") < 0) {
        _klimeFrame.add(new Frame(new String[] { "ones" }, new Vec[] { _klimeFrame.anyVec().makeCon(1.0) }));
        String rapidsIdxCmd = "(- (cumsum (cols_py " + _klime_frame_id + " 'ones') 0) 1)";
        Frame idxFrame = Rapids.exec(rapidsIdxCmd).getFrame();

        idxFrame.setNames(new String[]{"h2oframe_idx"});
        _klimeFrame.add(idxFrame);
        _klimeFrame.remove("ones").remove();
      }
      else {
        _klimeFrame.add(fr.subframe(new String[] { "h2oframe_idx" }));
      }

      // Actual response values, stored beside the predictions for comparison.
      _klimeFrame.add(new Frame(new String[]{"pred_actual"}, new Vec[]{(_fullFrame_id == null ? fr : fullFr).vec(_response_variable)}));

      // Run aggregator
      runAggregator(m);
      Frame _interpret_frame = DKV.getGet(agg._output._output_frame);
      // Re-keys the aggregated frame so it can be reported and removed through _interpret_id.
      _interpret_frame._key = Key.make();
      DKV.put(_interpret_frame);
      _interpret_id = _interpret_frame._key;

      Log.info("Writing out aggregatedFrame.csv...");
      Frame.export(_interpret_frame, exportDirPath + "aggregatedFrame.csv", "AggFrame", true, 1).get();

    // A stop request skips the remaining exports, though the aggregated CSV above is already
    // written.
    if (!exportData || _job.isStopped() || _job.isStopping()) return;

    _job.update(0,"Exporting MLI data...");
    Log.info("Exporting MLI data...");

    Log.info("Writing out kLimeFrame.csv...");
    Frame.export(_klimeFrame, exportDirPath + "klimeFrame.csv" , "klimeFrame", true, nParts).get();

    KLimeMojoWriter klimeMojoWriter = kLimeModel.getMojo();
    URI targetUri = FileUtils.getURI(exportDirPath + "klime_mojo.zip");
    OutputStream os = H2O.getPM().getPersistForURI(targetUri).create(targetUri.toString(), true);

    Log.info("Attempting to write out k-LIME MOJO to " + exportDirPath + "klime_mojo.zip");
    klimeMojoWriter.writeTo(os);
    Log.info("Wrote k-LIME MOJO to " + exportDirPath + "klime_mojo.zip");

    Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().serializeNulls().create();
    Map root = new HashMap();
    root.put("cluster_r2s_train", _cluster_r2s_train);
    root.put("cluster_r2s_validation",_cluster_r2s_validation);
    root.put("cluster_rmse_train",_cluster_rmse_train);
    root.put("cluster_rmse_validation",_cluster_rmse_validation);
    root.put("cluster_obs",_cluster_obs);
    root.put("cluster_coeff", _cluster_coeff_train);
    root.put("cluster_parms", _cluster_parms_train);
    root.put("cluster_intercepts", _cluster_intercepts_train);
    root.put("cluster_runtimes",_cluster_runtimes);
    root.put("global_runtime", kLimeModel._output._globalRegressionModel._output._run_time);
    root.put("kmeans_runtime", kLimeModel._output._clustering._output._run_time);
    root.put("global_r2s_train", _global_r2_train);
    root.put("global_r2s_validation",_global_r2_validation);
    root.put("global_rmse_train",_global_rmse_train);
    root.put("global_rmse_validation",_global_rmse_validation);
    root.put("global_coeff", _global_coeff_train);
    root.put("global_parms", _global_parms_train);
    root.put("global_intercepts", _global_intercept_train);
    root.put("interpret_id", _interpret_id);
    root.put("klime_frame_id", _klime_frame_id);
    root.put("response_variable", _response_variable);
    root.put("isClassification", _isClassification);
    root.put("loggedResponse", _loggedResponse);
    root.put("isMultinomial", false);
    root.put("nfolds", _klimeNfolds);
    root.put("training_time", kLimeModel._output._run_time);
    root.put("globalObs", kLimeModel._output._globalRegressionModel._nobs);
    root.put("kmeans_variables", kLimeModel._output._clustering._output._names);
    root.put("kmeans_centers", kLimeModel._output._clustering._output._centers_raw);
    // The clone keeps the model's names unchanged. With a custom cluster column, level "a" becomes
    // "cluster_a".
    String[] clusterNames = kLimeModel._output._clusterNames.clone();
    if (_clusterCol != null) {
      for (int i = 0; i < kLimeModel._output._clusterNames.length; i++) {
        clusterNames[i] = "cluster_" + clusterNames[i];
      }
    }
    root.put("clusterNames", clusterNames);
    root.put("clusterCol", _clusterCol);
    InterpretUtils.exportJsonData(gson.toJson(root), "klimeData.json", _h2oai_tmp_dir);

      exportDrfData(m, _fullFrame_id, fullFr, fr);
    }

    /**
     * Writes the reduced klimeData.json for models without K-LIME, with isMultinomial true.
     * interpret_id is null here because the aggregator never ran on this path. The DRF exports
     * follow.
     */
    public void exportMultinomialData(Model m, Key<Frame> _fullframe_id, Frame fullfr, Frame fr) {
      Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().serializeNulls().create();
      Map root = new HashMap();

      root.put("interpret_id",_interpret_id);
      root.put("klime_frame_id",null);
      root.put("response_variable", _response_variable);
      root.put("isClassification", _isClassification);
      root.put("loggedResponse", _loggedResponse);
      root.put("isMultinomial", true);
      root.put("nfolds",0);

      InterpretUtils.exportJsonData(gson.toJson(root),"klimeData.json",_h2oai_tmp_dir);

      exportDrfData(m, _fullframe_id, fullfr, fr);
    }

  /**
   * Writes the model's variable importances and full output as JSON. When surrogates ran, it also
   * writes model_pred, plus h2oframe_idx if the working frame has it, as modelpredsFrame.csv,
   * using the same part count rule as compute2.
   */
  public void exportDrfData(Model m, Key<Frame> _fullframe_id, Frame fullfr, Frame fr){
    // Export DRF variable importance
    Log.info("Writing out DRF variable importance...");
    final String varImpJson = ((SharedTreeOutput) m._output)._variable_importances.toJsonString();
    InterpretUtils.exportJsonData(varImpJson, "varImp.json", _h2oai_tmp_dir);

    // Export DRF metadata
    Log.info("Writing out DRF metadata...");
    final String drfMetaData = m._output.toJsonString();
    InterpretUtils.exportJsonData(drfMetaData, "drfMetaData.json", _h2oai_tmp_dir);

    if(!skipKlimePdpDt) {
      int nParts = cores;
      if (cores <= 4) {
        nParts = 1;
      }
      // Export model predictions
      Log.info("Writing out predictions frame...");
      Frame predFrame = (_fullframe_id == null ? fr : fullfr);
      // Include h2oframe_idx for drill down if present in the frame
      if (ArrayUtils.indexOf(fr.names(), "h2oframe_idx") >= 0) {
        Frame.export(new Frame(new String[]{"model_pred", "h2oframe_idx"}, new Vec[]{predFrame.vec("model_pred"), predFrame.vec("h2oframe_idx")}), _h2oai_tmp_dir + "/modelpredsFrame.csv", "modelpredsFrame", true, nParts).get();
      } else {
        Frame.export(new Frame(new String[]{"model_pred"}, new Vec[]{predFrame.vec("model_pred")}), _h2oai_tmp_dir + "/modelpredsFrame.csv", "modelpredsFrame", true, nParts).get();
      }
    }
  }
    /**
     * Schema class used to return this object's key through the REST API.
     */
    @Override public Class<InterpretKeyV3> makeSchema() {
      return InterpretKeyV3.class;
    }
}
