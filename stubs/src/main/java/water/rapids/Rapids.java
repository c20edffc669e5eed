package water.rapids;

import java.util.ArrayList;
import java.util.List;
import water.DKV;
import water.Key;
import water.fvec.Frame;
import water.fvec.Vec;

/** Stand-in of the platform's expression language, for the forms sent: a frame by key, cols_py, cumsum, minus a number. */
public class Rapids {
  private final String[] _tokens;
  private int _pos;

  private Rapids(String expr) { _tokens = expr.replace("(", " ( ").replace(")", " ) ").trim().split("\\s+"); }

  public static Val exec(String expr) { return new Val((Frame) new Rapids(expr).eval()); }

  public static class Val {
    private final Frame _fr;
    Val(Frame fr) { _fr = fr; }
    public Frame getFrame() { return _fr; }
  }

  private Object eval() {
    String t = _tokens[_pos++];
    if (!t.equals("(")) {
      if (t.startsWith("'")) return t.substring(1, t.length() - 1);
      try {
        return Double.parseDouble(t);
      } catch (NumberFormatException e) {
        return DKV.getGet(Key.make(t));
      }
    }
    String op = _tokens[_pos++];
    List<Object> args = new ArrayList<>();
    while (!_tokens[_pos].equals(")")) args.add(eval());
    _pos++;
    if (op.equals("cols_py")) return ((Frame) args.get(0)).subframe(new String[]{(String) args.get(1)});
    Frame fr = (Frame) args.get(0);
    Vec[] vecs = new Vec[fr.numCols()];
    for (int c = 0; c < vecs.length; c++) {
      double[] d = fr.vec(c)._data.clone();
      for (int r = 0; r < d.length; r++) {
        // Every operator other than cols_py and cumsum subtracts its second argument here, whereas
        // the platform's Rapids runs each operator by its name.
        if (op.equals("cumsum")) d[r] += r > 0 ? d[r - 1] : 0;
        else d[r] -= (Double) args.get(1);
      }
      vecs[c] = new Vec(d, null);
    }
    return new Frame(fr.names(), vecs);
  }
}
