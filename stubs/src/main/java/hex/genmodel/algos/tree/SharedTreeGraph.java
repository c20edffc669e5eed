package hex.genmodel.algos.tree;

/** Stand-in of the platform's tree graph: one tree as linked nodes, the form DRF grows, scores and saves. */
public class SharedTreeGraph {
  public final Node root;

  public SharedTreeGraph(Node root) { this.root = root; }

  /**
   * A leaf when left is null. A split sends a row left when its level is in leftLevels (categorical)
   * or its value is below splitValue (numeric), and a missing value the naLeft way.
   */
  public static class Node {
    public String colName;
    public double splitValue;
    public String[] leftLevels;
    public boolean naLeft;
    public Node left, right;
    /** The sum of the training row weights in the node. */
    public double weight;
    /** The node's weighted mean target: {mean} for regression, else the class distribution. */
    public double[] pred;
  }
}
