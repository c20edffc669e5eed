/*
 * Static helpers shared by an interpretation run: choosing and ordering coefficients, column
 * statistics whose means colSD takes back in, picking the best K-LIME model of a grid, and
 * exporting JSON, trees and an in-memory MOJO. No helper keeps state between calls.
 */
package hex.mli.utils;

import com.google.gson.GsonBuilder;
import hex.Model;
import hex.genmodel.MojoModel;
import hex.genmodel.algos.tree.SharedTreeGraph;
import hex.grid.Grid;
import hex.klime.KLimeModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Helpers of an interpretation run: coefficient choice, sorting, statistics and exports. */
public class InterpretUtils {

  /** Fills coeffs and names with the largest coefficients by magnitude, largest first, but "Intercept". */
  public static void filterCoeff(double[] coeffs, String[] names, HashMap<String, Double> all, int max) {
    // Ties in magnitude are broken by name, so the pick is stable; the limit keeps within coeffs,
    // and slots past the keys found stay untouched. With Intercept 100, a 0.5, b -3, c 2 and two
    // slots, the result is b, c.
    String[] top = all.keySet().stream().filter(k -> !k.equals("Intercept"))
        .sorted(Comparator.comparingDouble((String k) -> -Math.abs(all.get(k))).thenComparing(k -> k))
        .limit(Math.min(max, coeffs.length)).toArray(String[]::new);
    for (int i = 0; i < top.length; i++) {
      names[i] = top[i];
      coeffs[i] = all.get(top[i]);
    }
  }

  /** Reorders idxs so that values[idxs[i]] ascends. */
  public static void sort(int[] idxs, float[] values) {
    Integer[] boxed = Arrays.stream(idxs).boxed().toArray(Integer[]::new);
    // Boxing lets the comparator look up each index's value; the object sort is stable, so equal
    // values keep their order. Values 0.3, 0.1, 0.9, 0.2 give 1, 3, 0, 2.
    Arrays.sort(boxed, Comparator.comparingDouble(i -> values[i]));
    for (int i = 0; i < idxs.length; i++) idxs[i] = boxed[i];
  }

  /** The grid's K-LIME model with the highest training R2. */
  public static KLimeModel getBestR2KLime(Grid grid) {
    KLimeModel best = null;
    for (Model m : grid.getModels()) {
      KLimeModel k = (KLimeModel) m;
      // Strict > keeps the first of equal R2 values; an empty grid gives null.
      if (best == null || k._output._training_metrics.r2() > best._output._training_metrics.r2()) best = k;
    }
    return best;
  }

  public static void exportJsonData(String json, String fileName, String dir) {
    try {
      Files.write(new File(dir, fileName).toPath(), json.getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static MojoModel getMojoFromModel(Model model) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The MOJO passes through a byte buffer only, with no file written.
    model.getMojo().writeTo(bytes);
    return MojoModel.load(new ByteArrayInputStream(bytes.toByteArray()));
  }

  public static String getJsonTree(SharedTreeGraph graph) {
    // Special floating-point values such as NaN are written rather than rejected.
    return new GsonBuilder().serializeSpecialFloatingPointValues().setPrettyPrinting().create().toJson(graph.root);
  }

  public static double[] colAvg(double[][] rows) {
    double[] avg = new double[rows[0].length];
    for (double[] row : rows) for (int c = 0; c < avg.length; c++) avg[c] += row[c] / rows.length;
    return avg;
  }

  /** Sample standard deviations (n - 1) of the columns around the given means. */
  public static double[] colSD(double[][] rows, double[] means) {
    double[] sd = new double[means.length];
    for (double[] row : rows) for (int c = 0; c < sd.length; c++) sd[c] += (row[c] - means[c]) * (row[c] - means[c]);
    // Dividing by n - 1, rows {1, 10} and {3, 10} with means 2 and 10 give sqrt(2) and 0.
    for (int c = 0; c < sd.length; c++) sd[c] = Math.sqrt(sd[c] / (rows.length - 1));
    return sd;
  }

  public static Map<String, Double> meanSDCoefficientsMap(String[] names, double[] values) {
    Map<String, Double> map = new LinkedHashMap<>();
    for (int i = 0; i < names.length; i++) map.put(names[i], values[i]);
    return map;
  }
}
