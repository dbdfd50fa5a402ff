package cmn.l6java.core;

import java.util.Vector;

/** <p>Class L6DispatchThread is a base class that provides generalized support
 * for objects to rapidly respond to incomming events which are dispatched
 * into its queue.  Because objects of type L6DispatchThread have a FIFO
 * event queue which must be drained, special attention must be paid to avoid
 * memory leakage problems.
 * <p>
 */
public abstract class L6DispatchThread extends L6Thread {
    private Vector m_events_to_dispatch = new Vector();

    public L6DispatchThread() {
        super();
    }

    public L6DispatchThread(String name) {
        super(name);
    }

    /**
     * Each wakeup drains every queued event; the thread waits only while the queue is empty.
     */
    public void Run() {
        while (!IsStopping()) {
            try {
                synchronized (m_events_to_dispatch) {
                    if (m_events_to_dispatch.isEmpty()) m_events_to_dispatch.wait();
                }
                while (DispatchNextEvent()) {
                }
            } catch (InterruptedException e) {
            }
        }
    }
    
    private boolean DispatchNextEvent() {
        Object obj = null;
        synchronized (m_events_to_dispatch) {
            if (m_events_to_dispatch.size()<1) return false;
            obj = m_events_to_dispatch.remove(0);
        }
        
        // Runs outside the queue lock so DispatchEvent is not blocked by a slow handler.
        OnDispatchEvent(obj);
        
        return true;
    }

    /** dispatches an event object (of any type) into the event
     *  queue of this L6DispatchThread and wakes the event
     *  consuming thread.
     */
    public void DispatchEvent(Object obj) {
        synchronized (m_events_to_dispatch) {
            m_events_to_dispatch.add(obj);
            m_events_to_dispatch.notifyAll();
        }
    }
    
    protected abstract void OnDispatchEvent(Object obj);
}
