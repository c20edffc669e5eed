package water;

import hex.Model;
import hex.mli.Interpret;
import hex.tree.drf.DRF;
import hex.tree.drf.DRFModel.DRFParameters;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import water.fvec.Frame;

/**
 * Stand-in of the platform's node and REST layer, which made an Interpret, filled its fields and ran it:
 * java water.InterpretMain DATA.csv response_variable=y [ignored_columns=a,b] [name=value ...]
 */
public class InterpretMain {
  public static void main(String[] args) {
    try {
      run(args);
    } catch (Throwable t) {
      System.err.println("Interpret failed: " + t);
      System.exit(1);
    }
  }

  /** Trains a DRF on the CSV, then runs the interpretation with the given fields. */
  public static Interpret run(String... args) throws Exception {
    Frame fr = readFrame(args[0]);
    Map<String, String> opts = new LinkedHashMap<>();
    for (String a : Arrays.copyOfRange(args, 1, args.length)) opts.put(a.split("=", 2)[0].replaceFirst("^_", ""), a.split("=", 2)[1]);
    DRFParameters p = new DRFParameters();
    p._train = fr._key;
    p._response_column = opts.get("response_variable");
    if (opts.containsKey("ignored_columns")) p._ignored_columns = opts.remove("ignored_columns").split(",");
    Model m = new DRF(p).trainModel().get();

    Interpret interpret = new Interpret(Key.make());
    interpret._model_id = m._key;
    interpret._isClassification = m._output.nclasses() > 1;
    interpret._isMultinomial = m._output.nclasses() > 2;
    for (Map.Entry<String, String> e : opts.entrySet()) {
      Field f;
      try {
        f = Interpret.class.getDeclaredField("_" + e.getKey());
      } catch (NoSuchFieldException x) {
        f = Interpret.class.getDeclaredField(e.getKey());
      }
      f.setAccessible(true);
      Class<?> t = f.getType();
      String v = e.getValue();
      f.set(interpret, t == String.class ? v : t == int.class ? Integer.parseInt(v) : t == double.class ? Double.parseDouble(v)
          : t == boolean.class ? Boolean.parseBoolean(v)
          : t == double[].class ? Arrays.stream(v.split(",")).mapToDouble(Double::parseDouble).toArray()
          : f.getGenericType().getTypeName().endsWith("Frame>") ? readFrame(v)._key : Key.make(v));
    }
    Job<Interpret> job = interpret.execImpl();
    job.get();
    System.out.println(job.message() + " (progress " + Math.round(100 * job.progress()) + "%)");
    System.out.println(interpret.makeSchema().getConstructor(Key.class).newInstance(interpret._key).toJsonString());
    try (Stream<Path> files = Files.walk(Paths.get(opts.get("h2oai_tmp_dir")))) {
      files.filter(Files::isRegularFile).sorted().forEach(System.out::println);
    }
    return interpret;
  }

  private static Frame readFrame(String csv) throws Exception {
    Frame fr = Frame.parse(new File(csv));
    DKV.put(fr);
    return fr;
  }
}
