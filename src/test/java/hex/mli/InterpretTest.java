/*
 * Runs InterpretMain end to end on seeded CSV files in a temporary folder, then checks the files
 * it exports to the out directory. Private fields of the returned Interpret are read by reflection
 * to check the aggregator, the grid and the chosen K-LIME model. DKV is emptied before each test,
 * so assertCleanedUp counts only what that run left behind.
 */
package hex.mli;

import static org.junit.Assert.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import hex.Model;
import hex.aggregator.AggregatorModel;
import hex.grid.Grid;
import hex.klime.KLimeModel;
import hex.mli.utils.InterpretUtils;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.function.BiFunction;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import water.DKV;
import water.InterpretMain;
import water.fvec.Frame;

/** Each job of an interpretation run, started the way a user starts it. */
public class InterpretTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private File out;

  @Before public void setUp() {
    // Clearing the store keeps models and frames from one test out of the next test's cleanup
    // count.
    DKV.STORE.clear();
    out = new File(tmp.getRoot(), "out");
  }

  /** 300 seeded rows of x1 (drives y), x2 (noise), c (a/b), k (constant), w (weight) and y. */
  private File data(String name, BiFunction<Double, String, String> y) throws IOException {
    File f = tmp.newFile(name);
    // The fixed seed gives the same 300 rows every run, so the thresholds below stay stable; the
    // draws go x1, then c, then x2, and reordering them changes the data.
    Random r = new Random(42);
    try (PrintWriter w = new PrintWriter(f)) {
      w.println("x1,x2,c,k,w,y");
      for (int i = 0; i < 300; i++) {
        double x1 = r.nextGaussian();
        String c = r.nextBoolean() ? "a" : "b";
        // Column k is always 1 and w cycles through 1, 2, 3; y sees only x1 and c.
        w.println(x1 + "," + r.nextGaussian() + "," + c + ",1," + (1 + i % 3) + "," + y.apply(x1, c));
      }
    }
    return f;
  }

  private Interpret run(File csv, String... opts) throws Exception {
    String[] args = {csv.getPath(), "response_variable=y", "h2oai_tmp_dir=" + out};
    // commons-lang addAll returns Object[], hence the cast; the options follow the three fixed
    // arguments.
    return InterpretMain.run((String[]) org.apache.commons.lang.ArrayUtils.addAll(args, opts));
  }

  private JsonObject json(String file) throws IOException {
    return JsonParser.parseString(Files.readString(new File(out, file).toPath())).getAsJsonObject();
  }

  /** Mean magnitude of each column of locoFrame.csv. */
  private double[] locoMeanAbs() throws IOException {
    List<String> lines = Files.readAllLines(new File(out, "locoFrame.csv").toPath());
    // Five columns are read, one per feature in the order x1, x2, c, k, w; the sums compare the
    // same as means because every column has the same row count.
    double[] m = new double[5];
    // The first line is the header.
    for (String line : lines.subList(1, lines.size())) {
      String[] cells = line.split(",");
      for (int c = 0; c < m.length; c++) m[c] += Math.abs(Double.parseDouble(cells[c]));
    }
    return m;
  }

  private static Object field(Object o, String name) throws Exception {
    // getDeclaredField looks only in the object's own class, not its superclasses.
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  /** Only the input model is left in DKV, and the run is unlocked. */
  private static void assertCleanedUp() {
    // Exactly one model or frame may remain: the input model.
    assertEquals(1, DKV.STORE.values().stream().filter(v -> v instanceof Model || v instanceof Frame).count());
    assertTrue(DKV.STORE.values().stream().anyMatch(v -> v instanceof Interpret && ((Interpret) v)._lockedBy == null));
  }

  @Test public void binomialKLime() throws Exception {
    // A yes/no response split at x1 = 0.2 makes the run binomial.
    Interpret interpret = run(data("bin.csv", (x1, c) -> x1 > 0.2 ? "yes" : "no"), "lime_method=k-LIME", "runLOCO=true");
    for (String f : new String[]{"pdp.json", "dtPathsFrame.csv", "dtSurrogate.json", "dtModel.json", "dtsurr_mojo.zip",
        "surrogate_shapley_global.json", "locoFrame.csv", "aggregatedFrame.csv", "klimeFrame.csv", "klime_mojo.zip",
        "klimeData.json", "varImp.json", "drfMetaData.json", "modelpredsFrame.csv"}) {
      // The file name is the message, so a failure names the missing or empty export.
      assertTrue(f, new File(out, f).length() > 0);
    }
    assertEquals("x1", json("dtSurrogate.json").get("colName").getAsString());
    assertTrue(List.of(2, 4, 15).contains(json("klimeData.json").getAsJsonArray("clusterNames").size()));
    // LOCO by leaf removal: x1 weighs most; k, never split on, is 0.
    double[] loco = locoMeanAbs();
    // Only x1 drives y; x2, c and w are noise.
    assertTrue(loco[0] > loco[1] && loco[0] > loco[2] && loco[0] > loco[4]);
    // A split never made on k means leaf removal changes no prediction, so each difference is
    // exactly 0.
    assertEquals(0, loco[3], 0);
    assertTrue(List.of(((AggregatorModel) field(interpret, "agg"))._parms._ignored_columns).containsAll(List.of("model_pred", "h2oframe_idx")));
    KLimeModel best = (KLimeModel) field(interpret, "kLimeModel");
    // The chosen model must have an R2 at least as high as every model in the grid.
    for (Model m : ((Grid) field(interpret, "grid")).getModels()) {
      assertTrue(((KLimeModel) m)._output._training_metrics.r2() <= best._output._training_metrics.r2());
    }
    assertCleanedUp();
  }

  @Test public void regressionWithFolds() throws Exception {
    // y is exactly 3 * x1, so the global fit should score well on validation; three folds produce
    // the cross-validation coefficient export.
    run(data("reg.csv", (x1, c) -> String.valueOf(3 * x1)), "lime_method=k-LIME", "klimeNfolds=3");
    assertTrue(json("klimeData.json").get("global_r2s_validation").getAsDouble() > 0.5);
    JsonObject cv = json("klimeLocalMeanSDCVCoeff.json");
    assertTrue(cv.has("cluster_0_mean_coeff") && cv.has("cluster_0_sd_coeff"));
  }

  @Test public void limeSupWithFullFrame() throws Exception {
    File csv = data("sup.csv", (x1, c) -> String.valueOf(3 * x1)), full = tmp.newFile("full.csv");
    // Both frames carry the row index; the full frame also carries model_pred: here the response itself.
    List<String> lines = Files.readAllLines(csv.toPath());
    // The header gains h2oframe_idx and data line i gets i - 1, so the index starts at 0.
    for (int i = 0; i < lines.size(); i++) lines.set(i, lines.get(i) + "," + (i == 0 ? "h2oframe_idx" : i - 1));
    Files.write(csv.toPath(), lines);
    // Column 5 is y: the header cell becomes model_pred and each data cell is copied as is; the
    // cast turns the stream's iterator into the Iterable that Files.write takes.
    Files.write(full.toPath(), (Iterable<String>) lines.stream().map(l -> l + "," + l.split(",")[5].replace("y", "model_pred"))::iterator);
    run(csv, "lime_method=LIME-SUP", "fullFrame_id=" + full, "ignored_columns=h2oframe_idx");
    // LIME-SUP names each cluster by a run of L and R letters.
    for (Object name : json("klimeData.json").getAsJsonArray("clusterNames")) assertTrue(name.toString().matches("\"cluster_[LR]+\""));
    // One header line plus 300 rows.
    assertEquals(301, Files.readAllLines(new File(out, "klimeFrame.csv").toPath()).size());
  }

  @Test public void customClusterColumnAndWeights() throws Exception {
    // Clustering on c gives two groups with opposite slopes, 2 and -3; w weights the GLMs and is
    // ignored as a feature.
    run(data("groups.csv", (x1, c) -> String.valueOf(c.equals("a") ? 2 * x1 : 10 - 3 * x1)), "lime_method=k-LIME",
        "clusterCol=c", "weightCol=w", "ignored_columns=w");
    JsonObject klime = json("klimeData.json");
    // The levels a and b, sorted and prefixed, name the clusters.
    assertEquals("[\"cluster_a\",\"cluster_b\"]", klime.getAsJsonArray("clusterNames").toString());
    assertEquals("\"x1\"", klime.getAsJsonArray("cluster_parms").get(0).getAsJsonArray().get(0).toString());
    JsonArray coeff = klime.getAsJsonArray("cluster_coeff");
    // The bounds are loose around the true slopes: 2 > 1.2 and -3 < -1.8.
    assertTrue(coeff.get(0).getAsJsonArray().get(0).getAsDouble() > 1.2 && coeff.get(1).getAsJsonArray().get(0).getAsDouble() < -1.8);
  }

  @Test public void multinomial() throws Exception {
    // Three classes make the run multinomial; turning off leaf removal makes LOCO score with the
    // feature missing.
    run(data("multi.csv", (x1, c) -> x1 < -0.5 ? "lo" : x1 < 0.5 ? "mid" : "hi"), "runLOCO=true", "leafRemovalMethod=false");
    assertTrue(json("klimeData.json").get("isMultinomial").getAsBoolean() && json("surrogate_shapley_global.json").has("bias"));
    // Variable importance is exported, but no K-LIME frame is written for a multinomial run.
    assertTrue(new File(out, "varImp.json").exists() && !new File(out, "klimeFrame.csv").exists());
    // LOCO by scoring with the feature missing: x1 weighs most; k is 0.
    double[] loco = locoMeanAbs();
    assertTrue(loco[0] > loco[1] && loco[0] > loco[4]);
    // k is constant, so scoring with it missing leaves every prediction unchanged.
    assertEquals(0, loco[3], 0);
    assertCleanedUp();
  }

  @Test public void inputRules() throws Exception {
    File csv = data("rules.csv", (x1, c) -> String.valueOf(3 * x1));
    // Each pair is an option and the end of the message it must raise.
    for (String[] bad : new String[][]{{"model_id=nothing", "Model not found."}, {"vars_to_pdp=-2", "cannot be lower than -1!"}}) {
      try {
        run(csv, bad[0]);
        fail();
      } catch (IllegalArgumentException e) {
        assertTrue(e.getMessage().endsWith(bad[1]));
      }
    }
    run(csv, "lime_method=k-LIME", "vars_to_pdp=-1");
    // vars_to_pdp=-1 gives partial dependence for all five features.
    assertEquals(5, json("pdp.json").getAsJsonArray("_cols").size());
    // A fresh output directory keeps files from the run above from satisfying the absence checks.
    out = new File(tmp.getRoot(), "off");
    run(csv, "lime_method=k-LIME", "run_pdp=false", "exportData=false");
    assertFalse(new File(out, "pdp.json").exists() || new File(out, "klimeFrame.csv").exists());
  }

  @Test public void failedRunCleansUp() throws Exception {
    // The parent directory "missing" is never created, so the run must fail, and cleanup must
    // still happen.
    out = new File(tmp.getRoot(), "missing/out");
    try {
      run(data("fail.csv", (x1, c) -> String.valueOf(3 * x1)), "lime_method=k-LIME");
      fail();
    } catch (RuntimeException expected) {
      assertCleanedUp();
    }
  }

  /** The rules the exports rest on: the top coefficients, the sort order and the sample deviation. */
  @Test public void coefficientSortAndDeviationRules() {
    HashMap<String, Double> all = new HashMap<>();
    // Intercept has the largest magnitude but is excluded; max is 100, yet only two slots are
    // filled.
    all.put("Intercept", 100.0);
    all.put("a", 0.5);
    all.put("b", -3.0);
    all.put("c", 2.0);
    double[] coeffs = new double[2];
    String[] names = new String[2];
    InterpretUtils.filterCoeff(coeffs, names, all, 100);
    assertArrayEquals(new String[]{"b", "c"}, names);
    assertArrayEquals(new double[]{-3.0, 2.0}, coeffs, 0);
    int[] idxs = {0, 1, 2, 3};
    InterpretUtils.sort(idxs, new float[]{0.3f, 0.1f, 0.9f, 0.2f});
    assertArrayEquals(new int[]{1, 3, 0, 2}, idxs);
    double[][] rows = {{1, 10}, {3, 10}};
    // (1 - 2)^2 + (3 - 2)^2 = 2, divided by 2 - 1, gives sqrt(2) for the first column.
    assertEquals(Math.sqrt(2), InterpretUtils.colSD(rows, InterpretUtils.colAvg(rows))[0], 1e-12);
  }
}
