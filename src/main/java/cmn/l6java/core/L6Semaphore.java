package cmn.l6java.core;

/**
 * Counting semaphore whose count never rises above the starting count (or 1, if that is higher).
 */
public class L6Semaphore {
	// member variables
	private volatile int m_count = 1;
	private int m_max_count = 1;
	/**
	 * Callers can pass an outside object so the semaphore shares a monitor with other code.
	 */
	private Object m_lock_object = this;
	
	/**
	 * Creates a new Semaphore with specified lock object and starting
	 * count.  The starting count is also the maximum count, but the maximum is at least 1.
	 * 
	 * @param lock_object Object to synchronize the semaphore on
	 * @param start_count state that the semaphore will start at
	 */
	public L6Semaphore(Object lock_object, int start_count) {
		this.m_count = start_count;
		// The starting count is also the ceiling, but at least 1: L6Semaphore(0) makes Acquire wait
		// until a Release.
		this.m_max_count = Math.max(start_count, 1);
		this.m_lock_object = (lock_object == null)? this : lock_object;
	}

	/**
	*  Creates a new Semaphore with the passed object, with a start and max count of 1.
	* 
	*  @param lock_object allows user to synchronize on another object
	*/
	public L6Semaphore(Object lock_object) {
		this(lock_object, 1);
	}
	
	/**
	*  Creates a new Semaphore with the no synchronization object, with a start and max count of start_count.
	*/
	public L6Semaphore(int start_count) {
		this(null, start_count);
	}

	/**
	*  Creates a new Semaphore with the no synchronization object, with a start and max count of 1.
	*/
	public L6Semaphore() {
		this(1);
	}
	
	/**
	*  Returns whether or not the method was able to acquire.  
	* 
	*  @return a boolean value for whether or not the thread acquired.
	*/
	public boolean TryAcquire() {
		synchronized(this.m_lock_object) {
			if(this.m_count > 0) {
				this.m_count--;
				return true;
			} 
			return false;
		}
	}
	
	/**
	 * Acquires count and returns true if the semaphore is greater than 0.
	 */
	public boolean Acquire(int timeout) {
		try {
			synchronized(this.m_lock_object) 
			{
				if(this.m_count > 0) {
					this.m_count--;
					return true;
				} else {
					if(timeout == 0) {
						return false;
					} else if(timeout < 0) { 
						while(this.m_count <= 0) {
							this.m_lock_object.wait(); // wait forever
						}
					} else {
						// Waits only once. A spurious wakeup, or another thread taking the count
						// first, ends in false before the timeout is used up.
						this.m_lock_object.wait(timeout); // wait for timeout ms
					}
					if(this.m_count > 0) {
						this.m_count--;
						return true;
					} 
					return false;
				}
			}
		} catch(InterruptedException e) {
			return false;
		}
	}
	
	/**
	* Increments the count, up to the max count, and wakes one waiting thread.
	*/
	public void Release() {
		synchronized(this.m_lock_object)
		{
			this.m_count++;
			// Extra Release calls are clamped, so they cannot raise the capacity.
			if(this.m_count > this.m_max_count) {
				this.m_count = this.m_max_count;
			}
			this.m_lock_object.notify();
		}
	}
}
