package cmn.l6java.core;

/**
* A thread-safe locking object that is reentrant, so the same owner can acquire
* the same lock multiple times.
*/
public class L6OwnedLock {
	/**
	 * Counts nested acquires by one owner; for example, two Acquire calls need two Release calls
	 * before the lock is free.
	 */
	private volatile int m_locklevel = 0;	// when 0, nobody owns the lock
	private Object m_owner = null;
	
	/**
	*  Constructor for L6OwnedLock
	*/
	public L6OwnedLock() {
		// do nothing
	}
	
	/**
	*  Acquires the lock
	* 
	*  @param owner the reference for the owner of the lock (may be 'this')
	*  @param wait_time_ms the number of milliseconds to wait for the lock to become available.  0 for 'try-lock', -1 for 'do not timeout'
	*  @return false if the wait timed-out without acquiring the lock, true if the lock was acquired or the acquiring thread already owned the lock
	*/
	public synchronized boolean Acquire(Object owner, int wait_time_ms) {
		try {
			if(this.IsLocked() == false) {
				this.m_owner = owner;
				this.m_locklevel++;
				return true;
			} else if(this.m_owner == owner) {
				this.m_locklevel++;
				return true;
			} else if(wait_time_ms > 0) {
				// Only one wait happens, so a wakeup that loses the lock to another thread returns
				// false even though time may remain.
				this.wait(wait_time_ms);
			} else if(wait_time_ms == 0) {
				return false;
			} else if(wait_time_ms < 0) {
				while(this.IsLocked()) {
					this.wait();
				}
			}
			// Checked again after waking, because a notify or timeout does not promise the lock is
			// free.
			if(this.IsLocked() == false) {
				this.m_owner = owner;
				this.m_locklevel++;
				return true;
			} 
			return false;
		} catch(InterruptedException e) {
			return false;
		}
	}
	
	/**
	* Releases the lock.  If lock is acquired by the owner multiple times, it will not  
	*  actually be released until Release is called for each acquire.  Trying to 
	*  release the lock from an object that is not the owner, will be silently ignored.
	*  @param owner the releasing owner
	*/
	public synchronized void Release(Object owner) {
		if(this.m_owner == owner) {
			this.m_locklevel--;
			if(this.m_locklevel <= 0) {
				this.m_locklevel = 0;
				this.m_owner = null;
				// notify() wakes a single waiter, since only one owner can take the lock.
				this.notify();
			}
		}
	}
	
	/**
	*  Returns true if the lock is acquired.
	* 
	*  @return             a boolean
	*/
	public synchronized boolean IsLocked()  {
		return (this.m_locklevel > 0);
	}
}
