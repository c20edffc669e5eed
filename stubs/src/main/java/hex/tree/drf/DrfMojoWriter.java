package hex.tree.drf;

import hex.ModelMojoWriter;
import java.util.Map;

/** Stand-in of the platform's random forest MOJO writer: the trees. */
public class DrfMojoWriter extends ModelMojoWriter {
  private final DRFModel _model;

  public DrfMojoWriter(DRFModel model) { _model = model; }

  @Override protected Object mojoData() { return Map.of("_trees", _model._trees); }
}
