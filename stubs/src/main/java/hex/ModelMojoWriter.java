package hex;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Stand-in of the platform's MOJO writer: the model's data as JSON in a zip entry model.json. */
public abstract class ModelMojoWriter {
  /** What the MOJO holds, written as JSON. */
  protected abstract Object mojoData();

  /** Writes the zip and closes the stream. */
  public void writeTo(OutputStream os) {
    try (ZipOutputStream z = new ZipOutputStream(os)) {
      z.putNextEntry(new ZipEntry("model.json"));
      z.write(Model.toJson(mojoData()).getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
