package water;

/** Stand-in of the platform's lockable value: one lock, held by the key of the job that took it. */
public abstract class Lockable<T extends Lockable> extends Keyed<T> {
  public Key _lockedBy;

  public Lockable(Key<T> key) { super(key); }

  public void delete_and_lock(Job job) {
    DKV.remove(_key);
    _lockedBy = job._result;
    DKV.put(this);
  }

  public void update() { DKV.put(this); }
  public void update(Job job) { update(); }
  public void unlock(Job job) { _lockedBy = null; }
}
