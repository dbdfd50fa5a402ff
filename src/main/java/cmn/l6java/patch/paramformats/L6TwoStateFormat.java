/*
 * Shows one of two fixed strings depending on whether the value reads as true. Text entry is not
 * supported, since FromString always reports false.
 */
package cmn.l6java.patch.paramformats;

import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamFormat;

public class L6TwoStateFormat extends L6ParamFormat {

  protected String m_zero_str;
  protected String m_nonzero_str;

  public L6TwoStateFormat(String zee, String nzee) {
    super();
    m_zero_str = zee;
    m_nonzero_str = nzee;
  }

  public boolean FromString(String str, L6ValueUnionRef ref, L6ParamDefinition pdef) {
    return false;
  }

  public String ToString(L6ValueUnionRef ref, L6ParamDefinition pdef, int flags) {
    if (ref.GetAsBoolean()) return m_nonzero_str;
    else return m_zero_str;
  }


}
