package water;

import java.util.concurrent.CountDownLatch;
import water.H2O.H2OCountedCompleter;

/** Stand-in of the platform's job: runs its task on a thread of its own and keeps its progress and last message. */
public class Job<T> {
  public final Key<T> _result;
  private final CountDownLatch _done = new CountDownLatch(1);
  private volatile String _msg = "";
  private volatile long _work = 1, _worked;
  private volatile Throwable _ex;

  public Job(Key<T> result, String clazz, String description) {
    _result = result;
  }

  public Job<T> start(H2OCountedCompleter task, long work) {
    _work = work;
    new Thread(() -> {
      try {
        task.compute();
      } catch (Throwable ex) {
        _ex = ex;
        task.onExceptionalCompletion(ex, task);
      } finally {
        _done.countDown();
      }
    }).start();
    return this;
  }

  /** Marks a job whose work was done on the caller's thread. */
  public Job<T> done() {
    _done.countDown();
    return this;
  }

  public void update(long units, String msg) {
    _worked += units;
    _msg = msg;
  }

  public String message() { return _msg; }
  public double progress() { return Math.min(1, (double) _worked / _work); }
  public boolean isStopped() { return _done.getCount() == 0; }
  public boolean isStopping() { return false; }

  /** Waits for the end, rethrows a failure, and gives the result from the DKV. */
  public T get() {
    try {
      _done.await();
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
    if (_ex != null) throw _ex instanceof RuntimeException ? (RuntimeException) _ex : new RuntimeException(_ex);
    return _result.get();
  }
}
