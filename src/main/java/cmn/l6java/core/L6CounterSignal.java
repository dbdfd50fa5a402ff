/*
 * Integer counter that calls the inherited Fire after each change; every mutator and the getter
 * lock the same instance, so updates and reads never interleave.
 */
package cmn.l6java.core;

/*
 * Signal holding an integer counter; fires on every change.
 */
public class L6CounterSignal extends L6Signal {
	private int m_count = 0;
	
	public L6CounterSignal() {
		super(true);
		m_count = 0;
	}
	
	public L6CounterSignal(int init_count) {
		super(true);
		m_count = init_count;
	}

	public synchronized void SetValue(int num)	
	{
		m_count = num;
		Fire();
	}
	/**
	 * Increment signal
	 */
	public synchronized void Increment(){
		++m_count;
		Fire();		
	}

	/**
	 * A zero or negative step_size still calls Fire, even when the count is unchanged.
	 */
	public synchronized void Increment(int step_size){
		m_count += step_size;
		Fire();		
	}
	
	public synchronized void Decrement(){
		--m_count;
		Fire();
	}

	public synchronized int GetValue()
	{
		return m_count;
	}
	
}
