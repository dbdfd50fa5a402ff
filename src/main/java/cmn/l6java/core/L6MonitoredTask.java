package cmn.l6java.core;

/**
 * Runs Task() on one thread and Monitor() on another, then calls Final() on the task thread once
 * the task has returned and the monitor thread has died.
 */
public abstract class L6MonitoredTask 
{
	// member variables
	private String m_name = null;
	private boolean m_running = false;
	private boolean m_task_is_active = false;
	private Exception m_exception = null;
	private Thread m_calling_thread = null;
	private TaskThread m_task_thread = null;
	private MonitorThread m_monitor_thread = null;
	private int m_task_priority = Thread.NORM_PRIORITY;
	private int m_monitor_priority = Thread.NORM_PRIORITY;
	/**
	 * Shared lock object for the running and active flags, so the task thread and IsTaskActive()
	 * see them together.
	 */
	private Object m_this = this;
	
	/**
	*  L6MonitoredTask constructor.
	*/
	public L6MonitoredTask(String name) {
		this.m_name = name;
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	//	Worker Thread Methods
	//
	//////////////////////////////////////////////////////////////////////
	
	/* Worker-Thread Methods: */

	/**
	*  Starts the Task and Monitor threads, if they haven't already started.
	*/
	public void Start() {
		if(this.m_running == true) {
			return;
		}
		this.m_running = true;
		// Set before either thread starts, so a Monitor() loop that polls IsTaskActive() does not
		// see false right away.
		this.m_task_is_active = true;
		this.m_task_thread = new TaskThread(this.m_name + " - task");
		this.m_monitor_thread = new MonitorThread(this.m_name + " - monitor");
		// The priorities are applied here because the setters only touch threads that already
		// exist, and any value set before Start() is only stored.
		this.SetTaskPriority(this.m_task_priority);
		this.SetMonitorPriority(this.m_monitor_priority);
		// The argument 1 drops this Start() frame from the recorded debug start location.
		this.m_task_thread.Start(1);
		this.m_monitor_thread.Start(1);
	}
	
	/**
	*  Signals the Task and Monitor threads to stop, then blocks until both
	*  threads have died.
	*/
	public void Stop() {
		// Both threads are signalled before either is joined, so neither shutdown waits behind the
		// other.
		TaskThread task_thread = this.m_task_thread;
		MonitorThread monitor_thread = this.m_monitor_thread;
		if(task_thread != null) {
			task_thread.Stop(0);
		}	
		if(monitor_thread != null) {
			monitor_thread.Stop(0);
		}
		if(task_thread != null) {
			task_thread.WaitForDeath();
		}
		if(monitor_thread != null) {
			monitor_thread.WaitForDeath();
		}
	}

	/**
	*  Returns true if the Task thread is alive, running and the task has not been toggled off
	* 
	*  @return			a boolean
	*/
	public boolean IsTaskActive() {
		synchronized(this.m_this) {
			// Remains false after the task returns even while Final() is still running, because
			// m_task_is_active is cleared first.
			return ((this.m_task_thread != null) && (this.m_task_thread.isAlive()) && (this.m_running) && (this.m_task_is_active));
		}
	}
	
	/**
	*  Returns true of the Monitor thread has been signaled to stop.  Tasks that are in
	*  a loop should check this constantly to see if it's time to leave.
	* 
	*  @return			a boolean
	*/
	public boolean IsMonitorStopping() {
		// A task that never started, or has finished and cleared its threads, reads as stopping,
		// so polling loops exit.
		if(this.m_monitor_thread == null) {
			return true;
		}
		return this.m_monitor_thread.IsStopping();
	}
	
	/**
	*  Returns true of the Task thread has been signaled to stop.  Tasks that are in
	*  a loop should check this constantly to see if it's time to leave.
	* 
	*  @return			a boolean
	*/
	public boolean IsTaskStopping() {
		TaskThread task_thread = this.m_task_thread;
		if(task_thread == null) {
			return true;
		}
		return task_thread.IsStopping();
	}
	
	/**
	*  Returns true if the Monitor thread exists and is alive
	* 
	*  @return			a boolean
	*/
	public boolean IsMonitorActive() {
		return ((this.m_monitor_thread != null) && (this.m_monitor_thread.isAlive())); 
	}

	/**
	*  Like L6MonitoredTask.Start(), but the calling thread will suspend until the task
	*  thread dies, or the calling thread is interrupted.
	* 
	*  @return a boolean, false if the wait was interrupted
	*/
	public boolean StartAndWait() {
		boolean result = true;
		// Recorded before Start() so that a monitor calling InterruptWaitingThread() can reach
		// this thread while it waits.
		this.m_calling_thread = Thread.currentThread();
		this.Start();
		try {
			// If the task has already finished and set m_task_thread to null, there is nothing to
			// join.
			TaskThread task_thread = this.m_task_thread;
			if(task_thread != null) {
				task_thread.join();
			}
		} catch(InterruptedException e) {
			result = false;
		}
		this.m_calling_thread = null;
		return result;
	}

	/**
	*  Interrupts the waiting thread.  This should be called from a monitor
	*  in order to signal the thread blocked by L6MonitoredTask.StartAndWait
	*  to continue on without waiting.
	*/
	public void InterruptWaitingThread() {
		if(this.m_calling_thread != null) {
			this.m_calling_thread.interrupt();
		}
	}
	
	/**
	* Sets the task thread priority; applied to the task thread if it exists.
	* 
	* @param priority - Thread.XXX_PRIORITY
	*/
	public void SetTaskPriority(int priority) {
		this.m_task_priority = priority;
		if(this.m_task_thread != null) {
			this.m_task_thread.setPriority(this.m_task_priority);
		}
	}
	
	/**
	* Sets the monitor thread priority; applied to the monitor thread if it exists.
	* 
	* @param priority - Thread.XXX_PRIORITY
	*/
	public void SetMonitorPriority(int priority) {
		this.m_monitor_priority = priority;
		if(this.m_monitor_thread != null) {
			this.m_monitor_thread.setPriority(this.m_monitor_priority);
		}
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	//	Subclass Task Methods
	//
	//////////////////////////////////////////////////////////////////////

	/**
	*  Abstract method called from the task thread when the task starts.
	*/
	public abstract void Task();
	
	/**
	*  Abstract method called from the monitor thread when it starts.
	*/
	public abstract void Monitor();
	
	/**
	*  Abstract method called from the task thread after the task has finished
	*  and the monitor thread has died.
	*/
	public abstract void Final();
	
	//////////////////////////////////////////////////////////////////////
	//
	//	Worker Threads
	//
	//////////////////////////////////////////////////////////////////////
		

	/**
	*  The L6MonitoredTask.Task() method is called from the Run() method of this
	*  TaskThread.  When the task ends, it waits for the monitor thread to die,
	*  then calls L6MonitoredTask.Final().
	*/
	private class TaskThread extends L6Thread {
		public TaskThread(String name) {
			super(name);
		}
		public void Run() {
			try {
				L6MonitoredTask.this.Task();
				// stopping the task
				synchronized(L6MonitoredTask.this.m_this) {
					// Monitor() sees this through IsTaskActive() and should return, because the
					// join below waits for the monitor thread to die.
					L6MonitoredTask.this.m_task_is_active = false; // signal the monitor thread that the task is dead
				}
				try {
					// Final() must not run until the monitor has finished, so this waits for it.
					L6MonitoredTask.this.m_monitor_thread.join();
				} catch(InterruptedException e) {
					// ignore
				}
				L6MonitoredTask.this.Final();
			} catch(Exception e) {
				L6MonitoredTask.this.m_exception = e;
				L6Dbg.ex(e, 2);
			}
			// Locks m_this, so IsTaskActive() never sees this reset half done.
			synchronized(L6MonitoredTask.this.m_this) {
				L6MonitoredTask.this.m_task_thread = null;
				L6MonitoredTask.this.m_monitor_thread = null;
				// Cleared last, which lets Start() make fresh threads again after this run ends.
				L6MonitoredTask.this.m_running = false; // mark the task as not running
			}
		}
	}	
	
	/**
	*  A monitor thread that runs in the background while the main task is running.
	*  The L6MonitoredTask.Monitor() method is called from its Run() method.
	*  This thread is created and started by L6MonitoredTask.Start().
	*/
	private class MonitorThread extends L6Thread {
		public MonitorThread(String name) {
			super(name);
		}
		public void Run() {
			try {
				L6MonitoredTask.this.Monitor();
			} catch(Exception e) {
				L6MonitoredTask.this.m_exception = e;
				L6Dbg.ex(e, 2);
			}
		}
	}	
}
