package cmn.l6java.core;

/**
 * Wraps an L6Thread so that it can be started again once the previous
 * thread has died.
 */
public class L6RestartableThread implements Runnable
{
	// member variables
	private L6Thread m_thread = null;
	/**
	 * With no Runnable supplied, the wrapped thread calls back into this object's run() and then
	 * Run().
	 */
	private Runnable m_target = this;
	private String m_name = null;
	
	/**
	 * Constructor for L6RestartableThread.
	 */
	public L6RestartableThread() {
	}
	
	/**
	 * Constructor for L6RestartableThread.
	 */
	public L6RestartableThread(String name) {
		super();
		this.m_name = name;
	}
	
	/**
	 * Constructor for L6RestartableThread
	 */
	public L6RestartableThread(Runnable target) {
		this.m_target = target;
	}
	
	/* Thread Methods: */
	
	/**
	 *  Starts the thread
	 * 
	 *  @return             a boolean, true if thread was started.  If it was already running, it won't restart and returns false instead.
	 */
	public boolean	Start() {
		// A dead thread is replaced with a new L6Thread, because each L6Thread can start only
		// once.
		if((this.m_thread != null) && this.m_thread.isAlive()) {
			return false; // don't restart a running thread
		}
		if(this.m_name == null) {
			this.m_thread = new L6Thread(this.m_target);
		} else {
			this.m_thread = new L6Thread(this.m_target, this.m_name);
		}
		// The argument 1 removes this wrapper's frame from the debug start location.
		return this.m_thread.Start(1);
	}
	
	/**
	*  Stops a running thread.  Blocks until thread dies.<br>
	*  The thread's IsStopping methods starts to return true when this method is called by
	*  another thread.
	* 
	*  @return     true if thread stopped, false if thread was null
	*/
	public boolean Stop() {
		if(this.m_thread == null) {
			return false;
		}
		return this.m_thread.Stop();
	}
	
	/**
	*  Stops a running thread.  Blocks until thread dies or times-out.<br>
	*  The thread's IsStopping methods starts to return true when this method is called by
	*  another thread.
	* 
	*  @param timeout_time_ms Time to wait for the thread to stop in milliseconds.  Waits forever if negative, not at all if 0.
	*  @return     false if thread was null or the wait was interrupted, otherwise true
	*/
	public boolean Stop(int timeout_time_ms) {
		if(this.m_thread == null) {
			return false;
		}
		return this.m_thread.Stop(timeout_time_ms);
	}

	/**
	 *  Returns true if thread is active.
	 * 
	 *  @return             a boolean
	 */
	public boolean IsActive() {
		if(this.m_thread == null) {
			return false;
		}
		return this.m_thread.isAlive();
	}
	
	/**
	 *  Returns true if thread is stopping.
	 * 
	 *  @return             a boolean
	 */
	public boolean IsStopping() {
		if(this.m_thread == null) {
			// With no thread started yet, this reports stopping, the same as L6MonitoredTask.
			return true;
		}
		return this.m_thread.IsStopping();
	}
	
	/**
	*  Call this method from within a thread that has this thread as its target
	*  Puts the calling thread to sleep for specified time in milliseconds.
	*  Throws an InterruptedException if thread is interrupted while sleeping.
	* 
	*  @param millis               time in milliseconds to sleep for
	*  @return                     a boolean, true if successful.
	*  @exception	InterruptedException  happens on interrupt
	*/
	public boolean Sleep(int millis) throws InterruptedException {
		// Throws NullPointerException if Start() has never been called.
		return this.m_thread.Sleep(millis);
	}
	

	//////////////////////////////////////////////////////////////////////
	//
	//	Subclass Methods
	//
	//////////////////////////////////////////////////////////////////////
	
	/**
	 * This gives the thread something to run when no runnable is passed.
	 * 
	 */
	public void run() {
		this.Run();
	}
	
	/**
	*  Override this method to implement your function
	*/
	public void Run() {
	}
}
