package hex.tree.drf;

import com.google.gson.Gson;
import hex.ModelMojoWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Stand-in of the platform's random forest MOJO writer: the trees as JSON in one zip entry. */
public class DrfMojoWriter extends ModelMojoWriter {
  private final DRFModel _model;

  public DrfMojoWriter(DRFModel model) { _model = model; }

  @Override public void writeTo(OutputStream os) {
    try (ZipOutputStream z = new ZipOutputStream(os)) {
      z.putNextEntry(new ZipEntry("model.json"));
      z.write(new Gson().toJson(java.util.Map.of("_trees", _model._trees)).getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
