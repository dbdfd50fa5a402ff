package cmn.l6java.core;

public class L6Lock {
    private volatile int m_locklevel = 0;
    private boolean m_default_reentrant = false;
    private boolean m_current_reentrant = false;
    private Thread m_locking_thread = null;

    public L6Lock(boolean reentrant) {
        m_default_reentrant = reentrant;
    }
        
    /** acquires a lock.
     *  @param timeout amount of time, in milliseconds, until the lock times
     *                 out.  
     *  a timeout of 0 fails at once if the lock is held; a negative timeout
     *  waits without limit.
     *  returns false if the lock was not acquired, true otherwise.
     */
    public boolean Acquire(int timeout) {
        // Uses the reentrancy mode given to the constructor.
        return Acquire(timeout, m_default_reentrant);  // returns false if timed out, unless already in lock
    }
    
    public synchronized boolean Acquire(int timeout, boolean reentrant) {
        try {
            Thread cur_thread = Thread.currentThread();
            if (IsLocked() == true) {
                if (m_locking_thread == cur_thread) {
                    // The holder's reentrancy is the flag from its first acquire, not this call's.
                    if (m_current_reentrant == true) {  // the holding thread may lock again only if reentrant
                        ++m_locklevel;
                        return true;
                    } else return false;
                }
                // A single wait: if the lock is still held when it returns, this fails and does
                // not wait again.
                if (timeout > 0) wait(timeout);
                else if (timeout < 0) wait(); else return false;
                if (IsLocked() == false) {
                    m_locking_thread = cur_thread;
                    m_current_reentrant = reentrant;
                    ++m_locklevel;
                    return true;
                } else return false;
            } else {
                m_locking_thread = cur_thread;
                m_current_reentrant = reentrant;
                ++m_locklevel;
                return true;
            }
        } catch (InterruptedException e) { return false; }
    }

    /** releases a lock held by thread */
    public synchronized void Release() {
        // Does not check the caller; any thread may release, and extra calls stay clamped at zero.
        --m_locklevel;
        if (m_locklevel <= 0) {
            m_locklevel = 0;
            m_locking_thread = null;
            // Only one waiter is woken; others stay waiting until later releases or their
            // timeouts.
            notify();
        }
    }

    public synchronized boolean IsLocked() { return (m_locklevel > 0); }
}
