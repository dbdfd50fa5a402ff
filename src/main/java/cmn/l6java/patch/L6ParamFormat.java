package cmn.l6java.patch;

import cmn.l6java.core.L6ValueUnionRef;

import java.text.DecimalFormat;

/** Abstract class used to manage a number parameter format.
 */

public abstract class L6ParamFormat
{
	// control flags for formatting
	public static final int STRIP = 0x1; // strip a suffix/prefix unit label
	
	/**
	 * A resolution of -1 means none; the reciprocal is cached so that RestrictResolution
	 * multiplies instead of dividing.
	 */
	private float m_resolution=-1f, m_resolution_recip = 1f;
	
	// rounding modes
	// rounding down (toward zero)
	public static final int ROUND_DOWN=-1;
	// standard nearest
	public static final int ROUND_NEAREST=0;
	// round up (away from zero)
	public static final int ROUND_UP=+1;
	
	/**
	 * One shared DecimalFormat is changed on every call, so instances must not be used by several
	 * threads at once.
	 */
	protected DecimalFormat m_number_format = new DecimalFormat();
	
	public L6ParamFormat()
	{
		super();
	}
	
	/* query the flags for the formatting style */
	
	protected boolean IsStripFlag(int flags)
	{
		return ((flags&STRIP)!=0);
	}
	
	/* utility for rounding a value to <places> decimal places */
	protected double RoundDecimal(double val, double places, int round_down)
	{
		double s = val;
		
		for (int i = 0; i < places; i++)
		{
			s *= 10f;
		}
		
		double s0 = NRound(s,round_down);
		
		for (int i = 0; i < places; i++)
		{
			s0 *= 0.1;
		}
		
		return s0;
	}
	
	/* wrapper for rounding a floating point number prior to printing; negative values are rounded by magnitude */
	protected double NRound(double val, int round_down)
	{
		switch (round_down)
		{
			case ROUND_NEAREST:
			{
				if (val < 0)
					return -Math.round(-val);
				else
					return Math.round(val);
			}
			case ROUND_UP:
			{
				if (val < 0)
					return -Math.ceil(-val);
				else
					return Math.ceil(val);
			}
			case ROUND_DOWN:
			// Any mode not listed is treated as ROUND_DOWN.
			default:
			{
				if (val < 0)
					return -Math.floor(-val);
				else
					return Math.floor(val);
			}
		}
	}
	
	/* formats a double as a string with exactly <precision> fraction digits */
	protected String Double2String(double val, int precision)
	{
		m_number_format.setMinimumFractionDigits(precision);
		m_number_format.setMaximumFractionDigits(precision);
		
		return m_number_format.format(val);
	}
	
	public void Quantize(L6ValueUnionRef vr, L6ParamDefinition def)
	{
		if (m_resolution > 0f)
		{
			vr.Set(RestrictResolution(vr.GetAsFloat()),def.GetRange().GetType());
		}
	}
	
	/** the abstract method to format a variable into a string. */
	public abstract String ToString(L6ValueUnionRef vr, L6ParamDefinition def, int flags);
	
	/** the abstract method to convert a string into a data type */
	public abstract boolean FromString(String s, L6ValueUnionRef vr, L6ParamDefinition def);
	
	/** restricts the resolution of the parameters, e.g. for knob quantization.
	    The value is scaled by the resolution, truncated to an integer and scaled back.
	    A resolution <= 0 leaves the value unchanged. */
	public float RestrictResolution(float in_val)
	{
		if (m_resolution <= 0f)
			return in_val;
		
		// The int cast truncates toward zero: resolution 4 with 0.9 gives int(3.6)=3, then
		// 3*0.25=0.75; -0.9 gives -0.75.
		return (float)((int)(in_val*m_resolution)) * m_resolution_recip;
	}
	
	public L6ParamFormat SetResolution(float resolution)
	{
		m_resolution = resolution;
		// A zero resolution leaves the reciprocal at 0, but RestrictResolution already returns
		// early for any resolution <= 0.
		m_resolution_recip = (resolution == 0f) ? 0f : 1f/resolution;
		
		return this;
	}
	
	public double TranslateFromDisplayedValue(double displayed_value)
	{
		return displayed_value;
	}
	
	public double TranslateToDisplayedValue(double raw_value)
	{
		return raw_value;
	}
}
