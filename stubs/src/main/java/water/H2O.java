package water;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URI;

/** Stand-in of the platform's node: one process; its persist manager only opens local files. */
public class H2O {
  public static H2O getPM() { return new H2O(); }

  /**
   * Any URI gives this same node back, whereas the platform picks a Persist backend by the URI's
   * scheme.
   */
  public H2O getPersistForURI(URI uri) { return this; }

  public OutputStream create(String path, boolean overwrite) {
    try {
      return new FileOutputStream(new File(URI.create(path)));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public abstract static class H2OCountedCompleter<T extends H2OCountedCompleter> extends jsr166y.CountedCompleter {
    public abstract void compute2();
    @Override public void compute() { compute2(); }
  }
}
