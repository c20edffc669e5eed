package water.fvec;

import water.Keyed;

/** Stand-in of the platform's column: numbers in memory (NaN is missing), or level indexes of a domain. */
public class Vec extends Keyed<Vec> {
  public final double[] _data;
  private final String[] _domain;

  public Vec(double[] data, String[] domain) {
    super(null);
    _data = data;
    _domain = domain;
  }

  public int length() { return _data.length; }
  public double at(int row) { return _data[row]; }
  public boolean isNA(int row) { return Double.isNaN(_data[row]); }
  public boolean isNumeric() { return _domain == null; }
  public boolean isCategorical() { return _domain != null; }
  public String[] domain() { return _domain; }
  public long nChunks() { return 1; }

  /** The row's level name for a categorical, its number as text otherwise; null when missing. */
  public String label(int row) {
    if (isNA(row)) return null;
    double v = _data[row];
    return _domain != null ? _domain[(int) v] : v == Math.rint(v) ? Long.toString((long) v) : Double.toString(v);
  }

  public Vec makeCon(double c) {
    double[] d = new double[_data.length];
    java.util.Arrays.fill(d, c);
    return new Vec(d, null);
  }

  public Vec toNumericVec() { return new Vec(_data.clone(), null); }
}
