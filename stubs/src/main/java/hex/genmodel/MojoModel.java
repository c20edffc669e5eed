package hex.genmodel;

import com.google.gson.Gson;
import hex.genmodel.algos.drf.DrfMojoModel;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

/** Stand-in of the platform's MOJO model: reads back the zip a DRF MOJO writer made. */
public abstract class MojoModel {
  public static MojoModel load(InputStream zip) {
    try (ZipInputStream z = new ZipInputStream(zip)) {
      z.getNextEntry();
      return new Gson().fromJson(new InputStreamReader(z, StandardCharsets.UTF_8), DrfMojoModel.class);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
