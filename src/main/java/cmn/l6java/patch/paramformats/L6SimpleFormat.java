/*
 * Formats a parameter value as a number with an optional suffix, leading plus sign and K
 * (thousands) shorthand, and parses such text back. Parsing strips these decorations, converts the
 * number via TranslateFromDisplayedValue and bounds the result to the definition's range. Display
 * runs TranslateToDisplayedValue first, which subclasses override to add their own mapping.
 * Setters return this, so options can be chained after construction.
 */
package cmn.l6java.patch.paramformats;

import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamFormat;

public class L6SimpleFormat extends L6ParamFormat {

  protected boolean m_allow_kilo = false;
  private int m_kilo_precision = 0;
  private int m_precision = 0;
  protected String m_suffix = "";
  protected boolean m_positive_prefix = false;
  private int m_rounding_mode = 0;
 
  public L6SimpleFormat() {
    super();
  }
 
  public L6SimpleFormat(int jp) {
    super();
    SetPrecision(jp);
  }
 
  public L6SimpleFormat(int jp, String nm) {
    super();
    SetPrecision(jp);
    SetSuffix(nm);
  }
 
  public L6SimpleFormat(int jp, String nm, boolean positive_prefix) {
    super();
    SetPrecision(jp);
    SetSuffix(nm);
    EnablePositivePrefix(positive_prefix);
  }
 
  public L6SimpleFormat(String nm) {
    super();
    SetSuffix(nm);
  }
 
  public L6SimpleFormat EnablePositivePrefix() { return EnablePositivePrefix(true); }
  public L6SimpleFormat EnablePositivePrefix(boolean enable) { m_positive_prefix = enable; return this; }
  public L6SimpleFormat SetSuffix(String nm) { m_suffix = nm; return this; }
  public L6SimpleFormat SetPrecision(int jp) { m_precision = jp; return this; }
  /**
   * Kilo mode uses its own digit count, applied to values shown as thousands.
   */
  public L6SimpleFormat SetKiloMode(boolean b, int jp) { m_allow_kilo=b; m_kilo_precision=jp; return this; }
  public L6SimpleFormat SetRoundingMode(int i) { m_rounding_mode = i; return this; }
 
  public double NRound(double d) { return NRound(d,m_rounding_mode); }
  public double RoundDecimal(double d, int n) { return RoundDecimal(d,n,m_rounding_mode); }
 
  public boolean FromString(String str, L6ValueUnionRef ref, L6ParamDefinition pdef) {
    try {
      if (str.startsWith("+")) str = str.substring(1);
      String tmp = str.replaceAll(",","");
      // The suffix is removed before the K test, so with suffix "Hz" the text "2.5kHz" becomes
      // "2.5k" and then 2500.
      if (tmp.endsWith(m_suffix)) tmp = tmp.substring(0,tmp.length()-m_suffix.length());

      boolean kval = false;
      if (m_allow_kilo && (tmp.endsWith("K") || tmp.endsWith("k"))) {
        kval = true;
        tmp = tmp.substring(0, tmp.length()-1);
      }
     
      double dval;
      if (kval) dval = 1000*m_number_format.parse(tmp).doubleValue();
      else dval = m_number_format.parse(tmp).doubleValue();
     
      dval = TranslateFromDisplayedValue(dval);
     
      if (pdef.GetRange().IsFloat()) ref.SetFloat( pdef.GetRange().BoundFloat((float)dval) );
      else ref.SetInt( pdef.GetRange().BoundInt((int)NRound((float)dval)) );
      return true;
    } catch (Exception e) {
    } 
    return false;
  }
 
  public String ToString(L6ValueUnionRef ref, L6ParamDefinition pdef, int flags) {
    String tmp;
    boolean kval = false;
    double dval;
  
    dval = TranslateToDisplayedValue(ref.GetAsFloat());
    // Values of 1000 or more switch to kilo form; 2500 with kilo precision 1 and suffix Hz prints
    // 2.5KHz.
    if (m_allow_kilo && (dval>=1000)) kval=true;
    if (kval) dval = 0.001f*dval;
   
    int precision = (kval)? m_kilo_precision : m_precision;
   
    boolean pflag = false;
    // Zero precision prints a plain integer without the number format. The plus sign is added only
    // when the rounded value is above zero, so 0.4 gets none.
    if (precision == 0) {
      int what = (int)NRound(dval);
      if (m_positive_prefix && (what>0)) pflag=true;
      tmp = Integer.toString( (int)NRound(dval) );
    } else {
      // The shared number format is reset to this precision on every call.
      m_number_format.setMaximumFractionDigits(precision);
      m_number_format.setMinimumFractionDigits(precision);
      dval = RoundDecimal(dval, precision);
      if (m_positive_prefix && (dval>0.0)) pflag=true;
      tmp = m_number_format.format(dval);
    }
   
    if (kval) tmp += "K";
    if (!IsStripFlag(flags)) tmp += m_suffix;
    // The plus goes in front, after the suffix is appended.
    if (pflag) tmp = "+"+tmp;
    return tmp;
  }
 
}
