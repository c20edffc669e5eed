package hex;

/** Stand-in of the platform's regression metrics: weighted R2 and RMSE of predictions. */
public class ModelMetricsRegression {
  public long _nobs;
  private double _mse, _r2;

  /** w may be null (every row weighs 1); rows with a missing value are left out. */
  public ModelMetricsRegression(double[] actual, double[] pred, double[] w) {
    double sw = 0, sy = 0, syy = 0, se = 0;
    for (int i = 0; i < actual.length; i++) {
      double wi = w == null ? 1 : w[i];
      if (Double.isNaN(actual[i]) || Double.isNaN(pred[i]) || wi == 0) continue;
      _nobs++;
      sw += wi;
      sy += wi * actual[i];
      syy += wi * actual[i] * actual[i];
      se += wi * (actual[i] - pred[i]) * (actual[i] - pred[i]);
    }
    _mse = se / sw;
    _r2 = 1 - se / (syy - sy * sy / sw);
  }

  public double r2() { return _r2; }
  public double rmse() { return Math.sqrt(_mse); }
}
