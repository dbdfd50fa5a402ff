package cmn.l6java.core;

import java.util.Vector;

/**
*  A class for performing threaded signals - separate threads can signal other
*  threads in a safe way.
*  Fire() and Wait() are used to send and wait for signals.
*  You can ask how many people are waiting on you and whether you are armed.
* 
*  Note: you can add listeners to get arbitrary callbacks when the signal is sent.
*  Adding a listener may create circular references.  This is only a problem
*  if your listener refers to this class or causes this class's garbage to live
*  longer (i.e. listener is saved as a member of something from which it doesn't
*  get removed).
* 
*  A typical use is for sending a message from a worker thread to
*  a main thread of execution.  For example, you may want
*  your worker thread to pause while the main thread finishes some calculation:
* 	
*	// declare and initialize the signal
* 	private L6Signal m_signal = new L6Signal();
* 	
* 	// worker thread:
* 	public void Task() {
* 		m_signal.Wait();
* 		// do some task after the main thread fires the signal
* 	}
* 	
* 	// main thread is processing
* 	public void Process() {
* 		// .... some calculating here
*  
*		m_signal.Fire();
* 	}
*/
public class L6Signal
{
	// member variables
	private int m_waiting = 0;
	/**
	 * While armed, Wait() blocks; once disarmed, Wait() returns at once until Reset().
	 */
	private boolean m_armed = true;
	private boolean m_auto_arm = false;
	/**
	 * Listeners are called while the signal's monitor is held, in the order they were added.
	 */
	private Vector m_listeners = new Vector(2);
	
	/**
	*  Constructor for L6Signal.  Is armed to start.
	*/
	public L6Signal()
	{
		super();
	}
	
	/**
	*  Construct a signal with the specified automatic rearm mode.
	*
	* @param auto_arm controls whether the signal stays armed when fired.
	*/
	public L6Signal(boolean auto_arm) {
		super();
		this.m_auto_arm = auto_arm;
	}

	/**
	* Construct a signal with the specified automatic rearm mode and initial armed state.
	*
	* @param auto_arm controls whether the signal stays armed when fired.
	* @param initially_armed set to true if the signal should start out as armed, false for disarmed.
	*/
	public L6Signal(boolean auto_arm, boolean initially_armed) {
		super();
		this.m_auto_arm = auto_arm;
		this.m_armed = initially_armed;
	}

	
	/**
	*  Rearms the signal for another signal event.  No other method
	*  in the class arms a disarmed signal.
	*/
	public synchronized void Reset()
	{
		this.m_armed = true;
	}
	
	/**
	*  Wakes everybody who is waiting on us, disarms the signal unless
	*  automatic rearming is used, and notifies the listeners.
	*/
	public synchronized void Fire()
	{
		// Waiters only wake once this synchronized method returns, after the flag change and the
		// listener calls.
		this.notifyAll();
		if(!m_auto_arm) {
			this.m_armed = false;
		}
		this.NotifyListeners();
	}	
	
	/**
	*  Signal that allows the caller to override automatic rearming behavior.
	*  Wakes everybody who is waiting on us and notifies the listeners.
	*  The signal stays armed only if automatic rearming is used and
	*  rearm_if_applicable is true.
	*
	*  @param rearm_if_applicable controls whether the signal stays armed to allow subsequent waiters to wait.
	*/
	public synchronized void Fire(boolean rearm_if_applicable) {
		this.notifyAll();
		// The signal stays armed only when both auto-arm and the argument agree.
		if(!m_auto_arm || !rearm_if_applicable) {
			this.m_armed = false;
		}
		this.NotifyListeners();
	}

	
	/**
	*  Waits until the signal is fired.<br>
	*  Returns immediately if not armed.
	* 
	*  @return             a boolean, true indicating the fire occurred, false indicating an interruption occurred while waiting
	*/
	public synchronized boolean Wait()
	{
		if(this.m_armed == false) {
			// A signal that has already fired lets late waiters through, so a Fire() before Wait()
			// is not lost.
			return true;
		}
		try {
			this.m_waiting++;
			// There is no loop, so a spurious wakeup also returns true even though nothing fired.
			this.wait();
			this.m_waiting--;
			return true;
		} catch(Exception e) {
			this.m_waiting--;
		}
		return false;
	}
	
	/**
	*  Waits until the signal is fired or the timeout has elapsed.<br>
	*  Returns immediately if not armed.
	*  Delegates most work to Java's wait().
	* 
	*  @param timeout_ms   number of milliseconds 
	*  @return             a boolean, true indicating the fire occurred or the timeout elapsed, false indicating an interruption occurred while waiting
	*/
	public synchronized boolean Wait(int timeout_ms)
	{
		if(this.m_armed == false) {
			return true;
		}
		try {
			this.m_waiting++;
			// A timeout returns true as well, so the caller cannot tell it from a fire. A value of
			// 0 waits until notified.
			this.wait(timeout_ms);
			this.m_waiting--;
			return true;
		} catch(Exception e) {
			this.m_waiting--;
		}
		return false;
	}

	/**
	*  Returns the number of people who are waiting on 
	*  this signal.
	* 
	*  @return             an integer
	*/
	public synchronized int NumWaiting()
	{
		return this.m_waiting;	
	}
	
	/**
	*  Returns true if the object is armed (i.e. the object will
	*  PAUSE if Wait() is called).
	*  Returns false if disarmed.
	*  Threadsafe.
	* 
	*  @return             a boolean
	*/
	public synchronized boolean IsArmed()
	{
		return this.m_armed;	
	}

	/**
	*  Returns true if the object has fired since it's last reset.
	*  (the negation of IsArmed())
	*  Threadsafe.
	* 
	*  @return             a boolean
	*/
	public synchronized boolean HasFired()
	{
		return !this.m_armed;	
	}
	
	/* Listener implementation:
	 */
	
	/**
	*  Adds a signal listener to this signal.
	* 
	*  @param listener SignalListener
	*/
	public void AddListener(SignalListener listener)
	{
		this.m_listeners.addElement(listener);		
	}
	
	/**
	*  Removes a signal listener from this signal.
	* 
	*  @param listener SignalListener
	*/
	public void RemoveListener(SignalListener listener)
	{
		this.m_listeners.removeElement(listener);
	}
	
	/**
	*  Notifies all our listeners that we received a signal.
	*/
	private void NotifyListeners()
	{
		// A snapshot is iterated, so listeners added or removed during a callback take effect
		// on the next fire.
		Object[] listeners = this.m_listeners.toArray();
		int size = listeners.length;
		for(int i=0; i < size; i++) {
			SignalListener listener = (SignalListener)listeners[i];
			listener.OnSignal(this);
		}
	}
	
	/**
	*  A listener callback interface for getting a performing signal callbacks
	*  for this signal.
	*/
	public interface SignalListener
	{
		/**
		*  Method called when a signal is received.
		*  Note that you can be called more than once.
		* 
		*  @param signal L6Signal
		*/
		public void OnSignal(L6Signal signal);
	}
}
