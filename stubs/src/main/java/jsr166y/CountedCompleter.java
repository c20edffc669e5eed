package jsr166y;

/** Stand-in of the platform's completer: a task whose end is reported to itself, run by water.Job. */
public abstract class CountedCompleter {
  public abstract void compute();
  public void tryComplete() { onCompletion(this); }
  public void onCompletion(CountedCompleter caller) {}
  public boolean onExceptionalCompletion(Throwable ex, CountedCompleter caller) { return true; }
}
