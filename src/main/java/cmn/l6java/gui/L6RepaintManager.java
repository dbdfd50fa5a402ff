/*
 * Acts as a single RepaintManager instance whose painting of dirty regions can be suspended by
 * nested calls. DisableRepaints lowers a counter, and EnableRepaints raises it back toward zero.
 * While the counter is negative, paint requests only record that a repaint is pending, and a later
 * enable can flush that pending repaint.
 */
package cmn.l6java.gui;

import cmn.l6java.core.L6Dbg;

import javax.swing.RepaintManager;

public class L6RepaintManager extends RepaintManager
{
  private static L6RepaintManager g_instance = new L6RepaintManager();

  /**
   * Zero or below; two DisableRepaints calls give -2, and two EnableRepaints calls are then needed
   * before painting resumes.
   */
  private int m_enable_repaints = 0;
  private boolean m_needs_repaint = false;


  private L6RepaintManager() { }

  public static void RegisterInstance()
  {
  }

  public static void EnableRepaints(boolean needs_to_paint)
  {
    EnableRepaints(true, needs_to_paint);
  }

  public static void DisableRepaints()
  {
    EnableRepaints(false, false);
  }

  private static void EnableRepaints(boolean enableable, boolean needs_to_paint)
  {
    if (enableable && g_instance.m_enable_repaints < 0)
      g_instance.m_enable_repaints++;
    else if (!enableable)
      g_instance.m_enable_repaints--;

    // Flushes the deferred repaint only once fully re-enabled, and only if the caller asks for it
    // and one was recorded.
    if (g_instance.m_enable_repaints >= 0 && needs_to_paint && g_instance.m_needs_repaint) g_instance.paintDirtyRegions();
  }


  public void paintDirtyRegions()
  {
    paintDirtyRegions(false);
  }

  public void paintDirtyRegions(boolean ignore)
  {
    // Passing ignore=true forces painting even while suspended.
    if (m_enable_repaints < 0 && !ignore)
      m_needs_repaint = true;
    else
    {
      try
      {
        super.paintDirtyRegions();
      }
      catch (NullPointerException e)
      {
        L6Dbg.pl("Warning: NullPointerException in L6RepaintManager paintDirtyRegions()");
      }

      m_needs_repaint = false;
    }
  }

  public static void PaintNow(boolean ignore)
  {
    g_instance.paintDirtyRegions(ignore);
  }

}
