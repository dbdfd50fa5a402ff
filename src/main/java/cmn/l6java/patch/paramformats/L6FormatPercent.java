/*
 * Converts a parameter value to and from percent text. The value is normalized against the
 * definition's range and scaled by 100 for display; parsing divides by 100 and de-normalizes,
 * rounding for integer ranges.
 */
package cmn.l6java.patch.paramformats;

import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamFormat;

public class L6FormatPercent extends L6ParamFormat {

  /**
   * Digits after the decimal point; zero shows a whole number.
   */
  int m_precision;
  int m_round_mode;

  public L6FormatPercent() {
    super();
    m_precision	  = 0;
    m_round_mode  = -1;
  }

  public L6FormatPercent(int jp) {
    super();
    m_precision	  = jp;
    m_round_mode  = -1;
  }

  public boolean FromString(String str, L6ValueUnionRef ref, L6ParamDefinition pdef) {
    try {
      double percent_val = Double.parseDouble(str);
      // Text "50" gives 0.5, the fraction of the range, which DeNormalize turns into a stored
      // value.
      if (pdef.GetRange().IsFloat())  ref.SetFloat(pdef.GetRange().DeNormalize((float)(percent_val/100.0),true));
      else ref.SetInt((int)NRound(pdef.GetRange().DeNormalize((float)(percent_val/100.0),true), m_round_mode));
      return true;
    } catch (java.lang.NumberFormatException e) { }
    return false;
  }

  public String ToString(L6ValueUnionRef ref, L6ParamDefinition pdef, int flags) {
    float 	norm 	= pdef.GetRange().Normalize(ref.GetAsFloat(), true);
    String 	tmp;
    if (m_precision == 0) 	tmp = Integer.toString((int)NRound(norm*100.0f, m_round_mode));
    else 					tmp = Double2String(RoundDecimal(norm*100.0f, m_precision, m_round_mode), m_precision);
    if (!IsStripFlag(flags))  tmp += "%";
    return tmp;
  }

  public void Quantize(L6ValueUnionRef ref, L6ParamDefinition pdef) {
  }


}
