/*
 * Forwards action events to a target listener by one of five routes chosen by the static MODE: a
 * direct call, a Swing event-thread dispatch, or a queue drained by this worker thread. In the
 * queued modes, actionPerformed appends to a shared Vector and fires a signal. Run waits on that
 * signal, then hands each event to the target directly or through the Swing event thread, with or
 * without waiting. Start launches the worker only in the thread modes.
 */
package cmn.l6java.gui;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6Signal;
import cmn.l6java.core.L6Thread;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class L6ActionListenerThread extends L6Thread implements ActionListener
{
  private static final int MODE_DIRECT = 0;
  private static final int MODE_INVOKE = 1;
  private static final int MODE_THREAD = 2;
  private static final int MODE_THREAD_INVOKE = 3;
  private static final int MODE_THREAD_INVOKE_WAIT = 4;

  /**
   * MODE is shared by every instance and is read again on each event, but Start checks it only
   * once, so a later change to a thread mode leaves no worker to drain the queue.
   */
  public static int MODE = L6StaticUtils.IsMacOS() ? MODE_DIRECT : MODE_THREAD;
  
  private ActionListener m_al_target;
  private L6Signal m_incoming_event_signal = new L6Signal();
  private Vector m_events = new Vector();
  
  public L6ActionListenerThread(ActionListener external_al, String s)
  {
    super(s);
    
    m_al_target = external_al;
  }

  @Override
  public boolean Start()
  {
    // In direct or invoke mode no worker is started and false is returned; actionPerformed then
    // never reaches the queue branch.
    if(MODE == MODE_THREAD || MODE == MODE_THREAD_INVOKE || MODE == MODE_THREAD_INVOKE_WAIT)
      return super.Start();
    else
      return false;
  }

  public void actionPerformed(final ActionEvent event)
  {
    try
    {
      if(MODE == MODE_DIRECT)
      {
        m_al_target.actionPerformed(event);
      }
      else if(MODE == MODE_INVOKE)
      {
        InvokeEventRunner(event, false);
      }
      else if(isAlive() && !IsStopping())
      {
        m_events.add(event);    
        m_incoming_event_signal.Fire();
      }
      else
      {
        // worker thread not available, handle the event directly
        m_al_target.actionPerformed(event);
      }
    }
    catch(Throwable ex)
    {
      L6Dbg.ex(ex);
    }
  }
  
  private boolean InvokeEventRunner(final ActionEvent event, boolean wait)
  {
    try
    {
      final Runnable runner = new Runnable()
      {
        public void run()
        {
          try
          {
            m_al_target.actionPerformed(event);
          }
          catch(Throwable ex)
          {
            L6Dbg.ex(ex);
          }
        }
      };

      // invokeAndWait blocks the worker until the target returns, so the next queued event waits
      // its turn; invokeLater returns at once.
      if(wait == true)
        SwingUtilities.invokeAndWait(runner);
      else
        SwingUtilities.invokeLater(runner);
      
      return true;
    }
    catch(InterruptedException ex)
    {
      // An interrupt while waiting returns false without logging.
      return false;
    }
    catch(InvocationTargetException ex)
    {
      L6Dbg.ex(ex);
      
      return false;
    }
  }
  
  public void Run()
  {
    while(!IsStopping())
    {
      // Rearmed before the queue is drained, so an event added while draining fires it again.
      m_incoming_event_signal.Wait();
      m_incoming_event_signal.Reset();
      
      while(m_events.size() > 0)
      {
        try
        {
          // Taking from the front keeps events in the order actionPerformed queued them.
          ActionEvent event = (ActionEvent)m_events.remove(0);
          
          if(MODE == MODE_THREAD)
          {
            m_al_target.actionPerformed(event);
          }
          else if(MODE == MODE_THREAD_INVOKE)
          {
            InvokeEventRunner(event, false);
          }
          else if(MODE == MODE_THREAD_INVOKE_WAIT)
          {
            InvokeEventRunner(event, true);
          }
        }
        catch(Throwable ex)
        {
          L6Dbg.ex(ex);
        }
      }
    }
  }

  public void OnStop()
  {
    // Firing the signal wakes Run from Wait so its loop can observe IsStopping and exit.
    m_incoming_event_signal.Fire();
  }
}
