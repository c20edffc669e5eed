package hex.genmodel.algos.drf;

import hex.genmodel.MojoModel;
import hex.genmodel.algos.tree.SharedTreeGraph;

/** Stand-in of the platform's random forest MOJO: its trees. */
public class DrfMojoModel extends MojoModel {
  public SharedTreeGraph.Node[] _trees;

  public SharedTreeGraph _computeGraph(int tree) { return new SharedTreeGraph(_trees[tree]); }
}
