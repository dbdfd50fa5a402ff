/*
 * Maps a normalized 0..1 value onto displayed values through nine table points, interpolating
 * linearly between neighbours. It maps displayed values back by finding the segment that brackets
 * them. Table edits refresh the cached minimum, maximum and their indices, which the reverse
 * mapping uses to clamp out-of-range input.
 */
package cmn.l6java.patch.paramformats;

public class L6NinePointTableFormat extends L6SimpleFormat {

  double m_table[];
  double m_minval;
  double m_maxval;
  int m_minval_index;
  int m_maxval_index;

 
  public L6NinePointTableFormat(int jp, String suffix) {
    super(jp, suffix);
    m_table   = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
    m_minval  = 0.0;
    m_maxval  = 1.0;
    m_minval_index = 0;
    m_maxval_index = 8;
    SetResolution(127.0f);
  }

  public void SetTable(double tab[]) {
    m_table[0] = 0.0;
    m_table[1] = 0.0;
    m_table[2] = 0.0;
    m_table[3] = 0.0;
    m_table[4] = 0.0;
    m_table[5] = 0.0;
    m_table[6] = 0.0;
    m_table[7] = 0.0;
    m_table[8] = 0.0;
    // A null table leaves all nine entries at zero; longer arrays are cut to nine, and shorter
    // ones leave the rest at zero.
    if (tab == null) return;
    int len = tab.length;
    if (len > 9) len = 9;
    for (int t=0; t<len; t++) m_table[t] = tab[t];
    SetMinMax();
  }

  public void SetTableValue(int index, double val) {
    // An index outside 0..8 writes entry 0 instead.
    if ((index<0) || (index>8)) index=0;
    m_table[index] = val;
    SetMinMax();
  }

  private void SetMinMax() {
    m_minval  = m_table[0];
    m_maxval  = m_table[0];
    for (int t=0; t<9; t++) {
      // The <= and >= keep the last index among equal extremes.
      if (m_table[t] <= m_minval) { m_minval = m_table[t]; m_minval_index = t; }
      if (m_table[t] >= m_maxval) { m_maxval = m_table[t]; m_maxval_index = t; }
    }
  }

  public double TranslateToDisplayedValue(double val) {
    // Example: 0.3 gives xval 38, which is segment 2 and 6 steps in, so the result is 37.5% of the
    // way from table[2] to table[3].
    int xval = (int)((val*127.0)+0.5);
    if (xval<=0) return m_table[0];
    if (xval>=127) return m_table[8];
    // each table segment spans 16 steps of the 0..127 range
    int index   = xval>>4;
    double s1   = m_table[index];
    double s2   = m_table[index+1];
    int lowerval = xval&0xf0;
    int i    = xval-lowerval;
    double offset = (double)i/16.0;
    return s1+(s2-s1)*offset;
  }

  public double TranslateFromDisplayedValue(double val) {
    if (val<=m_minval) return (double)m_minval_index/8.0;
    if (val>=m_maxval) return (double)m_maxval_index/8.0;

    int upper = 0;
    int lower = 0;
    double percent = -1.0;
    for (int t=0; t<8; t++) {
      // Matches a falling or rising segment; table[2]=10, table[3]=20 and val 15 give 2.5,
      // returned as 0.3125.
      if ((m_table[t]>=val) && (m_table[t+1]<=val)) {
        lower = t;
        upper = t+1;
        break;
      }
      if ((m_table[t]<=val) && (m_table[t+1]>=val)) {
        lower = t+1;
        upper = t;
        break;
      }
    }

    percent = (double)( ((double)(lower-upper)) * ((val-m_table[upper])/(m_table[lower]-m_table[upper])) + (double)upper );
    return (float)(percent /8.0);
  }


}
