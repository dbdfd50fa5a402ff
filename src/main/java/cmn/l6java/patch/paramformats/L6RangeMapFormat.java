/*
 * Maps linearly between a stored span m_vmin..m_vmax and a displayed span m_dmin..m_dmax, in both
 * directions. Clipping clamps to the end of whichever side is reached, for either ordering of the
 * bounds.
 */
package cmn.l6java.patch.paramformats;

public class L6RangeMapFormat extends L6SimpleFormat {

  float m_vmin;
  float m_vmax;
  float m_dmin;
  float m_dmax;
  boolean m_clip;

  public L6RangeMapFormat(int jp, String nm, float valmin, float valmax, float dispmin, float dispmax, boolean clip) {
    super(jp,nm);
    m_vmin = valmin;
    m_vmax = valmax;
    m_dmin = dispmin;
    m_dmax = dispmax;
    m_clip = clip;
  }

  public double TranslateFromDisplayedValue(double val) {
    if (m_clip) {
      if (m_dmax>=m_dmin) {
        if (val>=m_dmax) return m_vmax;
        else if (val<=m_dmin) return m_vmin;
      }
      if (m_dmax<m_dmin) {
        if (val>=m_dmin) return m_vmin;
        else if (val<=m_dmax) return m_vmax;
      }
    }
    // Example: values 0..127 shown as -64..63 make a displayed 0 give 64.
    return ((val-m_dmin)/(m_dmax-m_dmin))*(m_vmax-m_vmin)+m_vmin;
  }

  public double TranslateToDisplayedValue(double val) {
    if (m_clip) {
      if (m_vmax>=m_vmin) {
        if (val>=m_vmax) return m_dmax;
        else if (val<=m_vmin) return m_dmin;
      }
      if (m_vmax<m_vmin) {
        if (val>=m_vmin) return m_dmin;
        else if (val<=m_vmax) return m_dmax;
      }
    }
    return ((val-m_vmin)/(m_vmax-m_vmin))*(m_dmax-m_dmin)+m_dmin;
  }


}
