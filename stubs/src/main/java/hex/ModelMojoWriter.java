package hex;

import java.io.OutputStream;

/** Stand-in of the platform's MOJO writer: writes a model as a zip and closes the stream. */
public abstract class ModelMojoWriter {
  public abstract void writeTo(OutputStream os);
}
