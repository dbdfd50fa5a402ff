package cmn.l6java.core;

public class L6ProgressSignal extends L6CounterSignal
{
	// member variables
	private boolean m_indeterminate = true;
	private int m_max = 1;
	private String m_message = null;
	
	/**
	*  Constructor for L6ProgressSignal
	* 
	*  @param max The maximum value that the signal represents
	*/
	public L6ProgressSignal(int max)
	{
		// Starts the counter at zero, which is no progress.
		super(0);
		// Unlike SetMaxProgress(), this does not change 0 into 1, so constructing with 0 makes
		// GetNormalizedProgress() divide by zero.
		this.m_max = max;
	}
	
	/**
	*  Marks the end of progress by firing the signal without rearming.
	*/
	public void End()
	{
		// The argument false keeps the signal disarmed even with auto-rearm on, so later Wait()
		// calls return at once.
		this.Fire(false);
	}
	
	/**
	*  Sets the indeterminate flag for progress.
	*  If indeterminate, then 
	*  iteration number does not progress towards max 
	*  but proceeds through some other means of animation.
	* 
	*  @param flag set to true for indeterminate progress
	*/
	public synchronized void SetIndeterminate(boolean flag) {
		this.m_indeterminate = flag;
	}
	
	/**
	*  Returns the value of the indeterminate progress flag.
	*  If indeterminate, then 
	*  iteration number does not progress towards max 
	*  but proceeds through some other means of animation.
	* 
	*  @return             a boolean
	*/
	public synchronized boolean IsIndeterminate() {
		return this.m_indeterminate;
	}
	
	/** 
	*  Returns the maximum progress through is represents.
	*  @return     an integer
	*/
	public int GetMaxProgress() {
		return this.m_max;	
	}
	
	/** 
	*  Sets the maximum progress through is represents.
	*
	*  @param max  maximum number of iterations
	*/

	public synchronized void SetMaxProgress(int max)
	{
		this.m_max = max;	
		if(this.m_max == 0) {
			this.m_max = 1; // avoid a divide by zero in GetNormalizedProgress()
		}
	}
	

	/** 
	*  Returns the normalized progress through is represents.
	*
	*  @return             a float, the current value divided by the max
	*/

	public float GetNormalizedProgress()
	{
		// For example, a value of 3 with a max of 12 gives 0.25. Values are not clamped, so they
		// can pass 1.0.
		return (float) this.GetValue() / (float) this.m_max;
	}
	
	/**
	*  Sets the optional progress message string.
	* 
	*  @param message String
	*/
	public synchronized void SetMessage(String message)
	{
		this.m_message = message;
		// A new message fires the signal so that listeners and waiters can show it.
		this.Fire();
	}
	
	/**
	*  Gets the optional progress message string.
	* 
	*  @return             a String
	*/
	public synchronized String GetMessage()
	{
		return this.m_message;
	}
}
