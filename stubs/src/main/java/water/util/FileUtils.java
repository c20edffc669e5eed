package water.util;

import java.io.File;
import java.net.URI;

/** Stand-in of the platform's file helpers. */
public class FileUtils {
  public static URI getURI(String path) { return new File(path).getAbsoluteFile().toURI(); }
}
