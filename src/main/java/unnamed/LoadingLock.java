package unnamed;

/**
 * Easy to use locking-mechanisms for objects. Can be used for locking of a
 * small resource, e.g. a Vector within one controlling class.
 */
public final class LoadingLock {
	private Object locker = null;

	/**
	 * Try to acquire lock for objectToLock. Returns immediately.
	 */
	public final boolean tryAcquire(Object objectToLock) {
		synchronized (this) {
			if (locker != null) return false;
			locker = objectToLock;
		}
		return true;
	}

	/**
	 * Acquire lock for objectToLock. Waits up to about 4 seconds for the lock
	 * to become available, then takes it anyway.
	 */
	public final void acquire(Object objectToLock) {
		synchronized (this) {
			// If the current holder acquires again, nothing happens and no count is kept, so a
			// single release frees the lock.
			if (locker != objectToLock) {
				int cnt;
				// This allows up to 40 waits of 100 ms, about 4 s. A notify from release ends a
				// wait early.
				for (cnt = 40; locker != null && cnt-- > 0;) {
					try {
						this.wait(100);
					} catch (java.lang.InterruptedException ex) {
					}
				}
				// After the timeout the lock is taken from its holder anyway; the error is only
				// logged.
				if (locker != null) Log.logError("LoadingLock sync. Error!");
				locker = objectToLock;
			}
		}
	}

	/**
	 * Release lock for objectToLock
	 */
	public final void release(Object objectToLock) {
		synchronized (this) {
			// A release by an object that does not hold the lock is ignored.
			if (locker == objectToLock) {
				locker = null;
				this.notify();
			}
		}
	}
}
