package cmn.l6java.core;

/**
 * Like a thread, but with stop and start tracking and optional debug
 * printing of thread states and run times.
 */
public class L6Thread extends Thread
{

	// member variables
	private Runnable m_target = null;
	private String m_dbg_start_method = null;
	/**
	 * Stack frames skipped when recording who started the thread. Each Start wrapper raises it so
	 * the recorded location is the outside caller.
	 */
	private int m_dbg_start_stack_chop = 1;  // number of objects to chop off the stack when calling L6Dbg.GetCallingMethodAndLineNumber
	
	// system variables used for working with threads and the thread state
	private volatile boolean m_has_ran = false;	// this will be true if the thread was ever started, even if it finished running
	private volatile boolean m_stopped = false;
	private volatile boolean m_interrupted = false;
	
	public static boolean PRINT_THREAD_STATES = false;
	public static boolean PRINT_THREAD_STATES_DETAIL = false;
	public static boolean PRINT_THREAD_TIMES = false;

	/**
	 * Constructor for L6Thread.
	 */
	public L6Thread()
	{
		super();
	}
	
	/**
	 * Constructor for L6Thread
	 */
	public L6Thread(Runnable target)
	{
		this.m_target = target;
	}
	
	/**
	 * Constructor for L6Thread
	 */
	public L6Thread(Runnable target, String name)
	{
		super(name);
		this.m_target = target;
	}

	/**
	 * Constructor for L6Thread
	 */
	public L6Thread(String name)
	{
		super(name);
	}
	
	public void Run()
	{
	}
	
	/* Thread Methods: */
	
	/**
	 *  Starts the thread if it has never been started.
	 *  Otherwise does nothing.
	 */
	synchronized public void start()
	{
		// A java.lang.Thread can only start once, so a second call is ignored here rather than
		// throwing.
		if(this.m_has_ran) {
			return; // don't run for a second time
		} 
		this.m_stopped = false;
		m_interrupted = false;
		this.m_has_ran = true;
		this.m_dbg_start_method = L6Dbg.GetCallingMethodAndLineNumber(this.m_dbg_start_stack_chop);	// add 1 for our start method
		if(PRINT_THREAD_STATES) {
			if(PRINT_THREAD_STATES_DETAIL) {
				L6Dbg.pl("Thread '"+getName()+"' is starting from '"+this.m_dbg_start_method+"'...");
			} else {
				L6Dbg.pl("Thread '"+getName()+"' is starting...");
			}
		}
		super.start();
	}	
	
	/** Start the thread if it isn't already started. 
	 * You can call this instead of start().  It returns
	 * true if this thread actually started, false otherwise.
	 * 
	 * @return true if the thread was started
	 */
	synchronized public boolean Start()
	{
		if(this.m_has_ran) {
			return false; // don't run for a second time
		} 
		this.m_dbg_start_stack_chop = 2;  // chop two off, one for Start method, and one for start() method
		this.start();
		return true;
	}
	
	/** Start the thread if it isn't already started.
	 * The debugging start method string's stack is chopped by
	 * chop_off + 2 stack levels. 
	 * 
	 * @return true if the thread was started
	 */
	synchronized public boolean Start(int chop_off)
	{
		if(this.m_has_ran) {
			return false; // don't run for a second time
		} 
		this.m_dbg_start_stack_chop = 2 + chop_off;  // chop two off, one for Start method, and one for start() method
		this.start();
		return true;
	}


	/**
	*  Stops a running thread.  Blocks until thread dies.<br>
	*  The thread's IsStopping method starts to return true when this method is called by
	*  another thread.
	* 
	*  @return     true if the wait finished, false if the waiting thread was interrupted
	*/
	synchronized public boolean Stop() {
		return this.Stop(-1);
	}

	/**
	*  Stops a running thread.  Blocks until thread dies or times-out.<br>
	*  The thread's IsStopping method starts to return true when this method is called by
	*  another thread.
	* 
	*  @param 		timeout_time_ms - Time to wait for the thread to stop in milliseconds.  Waits forever if negative, not at all if 0.
	*  @return                 true if the wait finished, false if the waiting thread was interrupted
	*/
	synchronized public boolean Stop(int timeout_time_ms) {
	  if(PRINT_THREAD_STATES) {
	      L6Dbg.pl("Thread '"+getName()+"' is stopping...");
	  }
	  
	  // set before the interrupt so the interrupted thread already sees it is stopping
	  this.m_stopped = true;
	  
	  // Interrupting ends any sleep or wait in the thread. Code that never blocks has to poll
	  // IsStopping().
	  interrupt();

	  try {
		  if(timeout_time_ms < 0) {
			join();  // wait forever
		  } else if(timeout_time_ms > 0) {
			// With a timeout of 0, this returns true without waiting, whether or not the thread
			// has died.
			join(timeout_time_ms);
		  } 
		  if(PRINT_THREAD_STATES) {
			  L6Dbg.pl("Thread '"+getName()+"' has stopped");
		  }
		  return true;
	  } catch(InterruptedException e) {
		return false;
	  }
	}	

	/**
	 * Waits for the death of this thread (blocks until the thread is joined).
	 */
	public boolean WaitForDeath() {
		return this.WaitForDeath(-1);
	}

	/**
	 * Waits for the death of this thread (blocks until the thread is joined).
	 */
	public boolean WaitForDeath(int timeout_ms) {
		if(PRINT_THREAD_STATES) {
			L6Dbg.pl("Waiting for thread '"+this.getName()+"' to die...");
		}
		  
		try {
			if(timeout_ms < 0) {
				this.join();  // wait forever
			} else if(timeout_ms > 0) {
				this.join(timeout_ms);
			}
			if(PRINT_THREAD_STATES) {
				L6Dbg.pl("Continuing after death of thread '"+this.getName()+"'");
			}
			return true;
		} catch(InterruptedException e) {
			return false;
		}
	}	
	
	/**
	*  Puts the calling thread to sleep for specified time in milliseconds.
	*  Throws an InterruptedException if thread is interrupted while sleeping.
	*  Stop() interrupts this thread, which ends the sleep.
	* 
	*  @param millis               time in milliseconds to sleep for
	*  @return                     a boolean, true if successful.
	*  @exception	InterruptedException  happens on interrupt
	*/
	public boolean Sleep(int millis) throws InterruptedException {
		this.sleep(millis);
		return true;
	}
	
	/**
	* Used for debugging threads.
	*/
	public String toString() {
		if(this.m_dbg_start_method != null) {
			return "L6Thread - '"+this.getName()+"' - started at "+this.m_dbg_start_method;
		} else {
			return "L6Thread - '"+this.getName();
		}
	}

	
	// *** thread aware methods ***
	
	
	synchronized public boolean IsStopping() {
	  return this.m_stopped;
	}
	
	public boolean isInterrupted() {
	  // Also reports true after Stop(), even if the interrupt status was cleared by catching
	  // InterruptedException.
	  return this.m_stopped || super.isInterrupted();
	}
	
	public static boolean IsCurrentThreadStopping() {
		// Only includes the Stop() flag when the current thread is an L6Thread; for others, this
		// is the plain interrupt status.
		return Thread.currentThread().isInterrupted();
	}
	
	// *** threaded run: use run with stopping and starting notification ***
	final public void run() {
	  if(PRINT_THREAD_STATES) {
		  L6Dbg.pl("Thread '"+getName()+"' has started");
	  }
	  
	  long s = System.currentTimeMillis();
	  
	  if(this.m_target != null) {
		  this.m_target.run();
	  } else {
		  this.Run();
	  }
	  
	  if(PRINT_THREAD_TIMES) {
		  long len = System.currentTimeMillis() - s;
		  L6Dbg.pl("Thread '"+getName()+"' run time: "+len+" ms");
	  }
	  if(PRINT_THREAD_STATES) {
		  L6Dbg.pl("Thread '"+getName()+"' has died");
	  }	  
	}


	
}
