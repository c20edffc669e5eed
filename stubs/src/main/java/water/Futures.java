package water;

/** Stand-in of the platform's pending-work list: every store change here is done at once. */
public class Futures {
  public void blockForPending() {}
}
