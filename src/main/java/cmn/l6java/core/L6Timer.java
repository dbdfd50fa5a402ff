package cmn.l6java.core;

import java.util.Timer;
import java.util.TimerTask;

/**
*  This custom timer class allows Java programmers to figure out the time that
*  has elapsed.  The timer notes the start time when it is instantiated.<br>
*  <br>
*  After instantiation, you call L6Timer.Start() which resets the clock
*  to zero and notes that the process is running.  Call L6Timer.Elapsed()
*  to get the current time elapsed in milliseconds.  Call L6Timer.Stop()
*  to finish the timer function.
*  <br>
*  All methods are fast.  Method calls to the system clock are minimized and 
*  simple math is usued.
 */
public class L6Timer {

	// member functions
	protected boolean m_running = false;
	/**
	 * The start time is taken at construction, so Elapsed() works before Start(). It reports the
	 * gap between the two field initializers until Start() or Stop().
	 */
	protected long m_start = CurrentTime();
	protected long m_stop = CurrentTime();

  /**
  *  Instantiates a new timer class, which forms a relation between
  *	 the current time and the number of milliseconds that have passed.
  */
	public L6Timer() {
	}

  /**
  *  Starts the timer by resetting it's initial time and
  *	 noting that a operation is occuring.
  */
	public void Start() {
		this.m_start = CurrentTime();
		this.m_running = true;
	}

  /**
  *  Stops the timer by capturing the current time.  Please note that Elapsed()
  *	continues to work after Stop has been called, except it returns the
  *	number of milliseconds between Start() and Stop().  It goes back to
  *  its normal function at the next call to Start().
  */
	public void Stop()
	{
	  this.m_stop = CurrentTime();
	  this.m_running = false;
	}

  /**
  *  Returns the number of milliseconds that have elapsed from the last
  *	 call to Start() to now.  If Stop() is called, it gives a number
  *	corresponding to the previous Start()-to-Stop() block of time.
  * 
  *  @return         an int representing the number of milliseconds
  */
	public int Elapsed() {
		if(this.m_running) {
			// The cast to int overflows after about 24.8 days of elapsed time.
			return (int) (CurrentTime() - this.m_start);
		} else {
			return (int) (this.m_stop - this.m_start);
		}
	}

  /**
  *		Returns the elapsed time divided by the number of times through
  *		a loop.
  * 
  *  @param  count  the number of times through loop
  *  @return         a double representing the average time in milliseconds
  */
	public double Average(int count) {
		if(this.m_running) {
			// A count of 0 gives infinity or NaN instead of throwing.
			return (	(double) (CurrentTime() - this.m_start)	/count);
		} else {
			return ((double) (this.m_stop - this.m_start)	/count);
		}
	}

  /**
  *  Returns the current time in milliseconds since the beginning of the epoch.
  * 
  *  @return         a long with the number of milliseconds.
  */
	public static long CurrentTime() {
	  return System.currentTimeMillis();
	}

	/**
	* Creates a new task and schedules it when start_now is true
	*
	* @param task the runnable code from which the task is created
	* @return the task that was created
	*/
	public static Task CreateTask(Runnable task, long wait_time_ms, boolean start_now) {
		return new Task(task, wait_time_ms, start_now);
	}

	/**
	* Creates a task that will run when Reschedule is called.
	*
	* @param task the runnable code from which the task is created
	* @return the task that was created
	*/
	public static Task CreateTask(Runnable task) {
		return new Task(task, 0, false);
	}

	/**
	* A slight wrapper for the more-complex java.util.Timer
	* Used to schedule a task to run once at some later time.
	* The task code runs on the timer's own daemon thread.
	* <p>
	* Runnable's posted here shouldn't be allowed to block.
	*/
	public static class Task {
		private Runnable m_runnable;
		private boolean m_ran = false;
		private Timer m_timer;

		private Task(Runnable runnable, long wait_time_ms, boolean start_now) {
			this.m_runnable = runnable;
			if(start_now) {
				StartTimer(wait_time_ms);
			}
		}

		/**
		* Returns true if the task has ran.
		*
		* @return true when the task has ran
		*/
		public boolean HasRan() {
			return this.m_ran;
		}

		/**
		* Cancels the task's timer
		*/
		public void Cancel() {
			if(this.m_timer != null) {
				this.m_timer.cancel();
			}
		}

		/**
		* Starts the timer
		*/
		private void StartTimer(long wait_time_ms) {
			this.m_ran = false;
			// Each start creates a new Timer thread, and the old one is only cancelled on
			// Reschedule or Cancel.
			this.m_timer = new Timer(true); // create a daemon - cancel is manual
			// A negative wait time makes Timer.schedule throw IllegalArgumentException.
			this.m_timer.schedule(new TimerTaskWrapper(), wait_time_ms); // run in the future
		}

		/**
		* Reschedules the task to run after the new wait_time_ms
		*/
		public void Reschedule(long wait_time_ms) {
			if(this.m_timer != null) {
				this.m_timer.cancel();  // cancel the current task so we can reschedule it.
			}
			StartTimer(wait_time_ms);
		}

		private class TimerTaskWrapper extends TimerTask {
			public void run() {
				Task.this.m_runnable.run(); // run the task we started with (not reentrant)
				// Only set after run() returns normally, so an exception leaves HasRan() false.
				Task.this.m_ran = true;
			}
		}
	}

}
