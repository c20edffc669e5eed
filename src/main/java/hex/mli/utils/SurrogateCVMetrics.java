package hex.mli.utils;

import hex.klime.KLimeModel;

/** The largest coefficients of one cross-validation GLM of a K-LIME cluster, by magnitude. */
public class SurrogateCVMetrics {
  public double[] _coeff_cv;
  public String[] _parms_cv;
  private final KLimeModel _model;
  private final int _ncoeff, _max;

  public SurrogateCVMetrics(KLimeModel m, int ncoeff, int max) {
    _model = m;
    _ncoeff = Math.min(max, ncoeff);
    _max = max;
  }

  /** Fills _coeff_cv and _parms_cv from the fold-th cross-validation model of the cluster's GLM. */
  public void getLocalCVMetrics(int cluster, int fold) {
    _coeff_cv = new double[_ncoeff];
    _parms_cv = new String[_ncoeff];
    InterpretUtils.filterCoeff(_coeff_cv, _parms_cv, _model._output.getClusterModel(cluster)._output._cross_validation_models[fold].coefficients(), _max);
  }
}
