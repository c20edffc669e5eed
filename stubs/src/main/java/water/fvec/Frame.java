package water.fvec;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import water.Job;
import water.Key;
import water.Lockable;

/** Stand-in of the platform's frame: named columns held in this process. */
public class Frame extends Lockable<Frame> {
  private final List<String> _names = new ArrayList<>();
  private final List<Vec> _vecs = new ArrayList<>();

  public Frame(String[] names, Vec[] vecs) {
    super(null);
    _names.addAll(Arrays.asList(names));
    _vecs.addAll(Arrays.asList(vecs));
  }

  public String[] names() { return _names.toArray(new String[0]); }
  public Vec[] vecs() { return _vecs.toArray(new Vec[0]); }
  public int numCols() { return _vecs.size(); }
  public long numRows() { return _vecs.isEmpty() ? 0 : _vecs.get(0).length(); }
  public int find(String name) { return _names.indexOf(name); }
  public Vec vec(int i) { return _vecs.get(i); }
  public Vec vec(String name) { int i = find(name); return i < 0 ? null : _vecs.get(i); }
  public Vec anyVec() { return _vecs.get(0); }

  public Frame add(Frame fr) {
    _names.addAll(Arrays.asList(fr.names()));
    _vecs.addAll(Arrays.asList(fr.vecs()));
    return this;
  }

  public Vec remove(String name) {
    int i = find(name);
    _names.remove(i);
    return _vecs.remove(i);
  }

  /**
   * A name not in the frame gives a null column here, whereas the platform's subframe throws
   * IllegalArgumentException for missing columns.
   */
  public Frame subframe(String[] names) {
    Vec[] vecs = new Vec[names.length];
    for (int i = 0; i < names.length; i++) vecs[i] = vec(names[i]);
    return new Frame(names, vecs);
  }

  public void setNames(String[] names) {
    if (names.length != numCols()) throw new IllegalArgumentException(names.length + " names for " + numCols() + " columns");
    for (int i = 0; i < names.length; i++) _names.set(i, names[i]);
  }

  /** Column means over the rows that are not missing. */
  public double[] means() {
    double[] m = new double[numCols()];
    for (int c = 0; c < m.length; c++) {
      double s = 0;
      int n = 0;
      for (double v : _vecs.get(c)._data) if (!Double.isNaN(v)) { s += v; n++; }
      m[c] = n == 0 ? Double.NaN : s / n;
    }
    return m;
  }

  /** Writes the frame as CSV with a header: one file, or a folder of nParts part files. */
  public static Job export(Frame fr, String path, String name, boolean overwrite, int nParts) {
    // This export writes on the caller's thread, ignores overwrite and returns a job already
    // marked done, whereas the platform's export does its work in a background job.
    if (nParts > 1) new File(path).mkdirs();
    for (int p = 0; p < nParts; p++) {
      File out = new File(path + (nParts > 1 ? String.format("/part-m-%05d", p) : ""));
      try (PrintWriter w = new PrintWriter(out, "UTF-8")) {
        w.println("\"" + String.join("\",\"", fr.names()) + "\"");
        for (long r = fr.numRows() * p / nParts; r < fr.numRows() * (p + 1) / nParts; r++) {
          String[] cells = new String[fr.numCols()];
          for (int c = 0; c < cells.length; c++) {
            String s = fr.vec(c).label((int) r);
            cells[c] = s == null ? "" : fr.vec(c).isCategorical() ? "\"" + s + "\"" : s;
          }
          w.println(String.join(",", cells));
        }
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return new Job<>(Key.make(), name, name).done();
  }

  /** Reads a CSV with a header; a column with any value that is not a number is categorical. */
  public static Frame parse(File csv) throws IOException {
    List<String[]> rows = new ArrayList<>();
    for (String line : Files.readAllLines(csv.toPath())) rows.add(line.replace("\"", "").split(",", -1));
    String[] names = rows.remove(0);
    Vec[] vecs = new Vec[names.length];
    for (int c = 0; c < names.length; c++) {
      int col = c;
      String[] cells = rows.stream().map(r -> col < r.length && !r[col].isEmpty() && !r[col].equals("NA") ? r[col] : null).toArray(String[]::new);
      boolean numeric = Arrays.stream(cells).allMatch(s -> s == null || s.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?"));
      String[] dom = numeric ? null : Arrays.stream(cells).filter(s -> s != null).distinct().sorted().toArray(String[]::new);
      vecs[c] = new Vec(Arrays.stream(cells).mapToDouble(s -> s == null ? Double.NaN : numeric ? Double.parseDouble(s) : Arrays.binarySearch(dom, s)).toArray(), dom);
    }
    Frame fr = new Frame(names, vecs);
    fr._key = Key.make();
    return fr;
  }
}
