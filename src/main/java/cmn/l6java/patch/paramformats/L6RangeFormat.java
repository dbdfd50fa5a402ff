/*
 * Maps linearly between a stored 0..1 value and a displayed span from m_min to m_max. With
 * clipping, values past either end are held at that end, including when m_max is below m_min.
 */
package cmn.l6java.patch.paramformats;

public class L6RangeFormat extends L6SimpleFormat {

  float m_min;
  float m_max;
  boolean m_clip;

  public L6RangeFormat(int jp, String nm, float valmin, float valmax, boolean clip) {
    super(jp,nm);
    m_min = valmin;
    m_max = valmax;
    m_clip = clip;
  }

  public double TranslateFromDisplayedValue(double val) {
    if (m_clip) {
      if (m_max>=m_min) {
        if (val>=m_max) return 1.0;
        else if (val<=m_min) return 0.0;
      }
      if (m_max<m_min) {
        if (val>=m_min) return 0.0;
        else if (val<=m_max) return 1.0;
      }
    }
    // With m_min -12 and m_max 12, a displayed 0 gives 0.5.
    return (val-m_min)/(m_max-m_min);
  }

  public double TranslateToDisplayedValue(double val) {
    if (m_clip) {
      if (val<=0.0) return m_min;
      else if (val>=1.0) return m_max;
    }
    return (val*(m_max-m_min))+m_min;
  }


}
