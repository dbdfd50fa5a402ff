package cmn.l6java.patch;

import cmn.l6java.core.L6ValueRange;

/** Meta-data describing a parameter: its long and short names, description,
    value range (int or float) and the format used to display its value. */
public class L6ParamDefinition
{
	protected String m_name = "";
	protected String m_description = "";
	protected String m_short_name = "";
	
	private int m_ID = -1;
	
	/**
	 * Every definition gets its own range object, which the constructor then sets to int or float.
	 */
	protected L6ValueRange m_range = new L6ValueRange(0,1);
	
	/** how to format the value represented by this param def */
	protected L6ParamFormat m_format = null;
	
	public L6ParamDefinition(String name, String short_name, String description, int min, int max, L6ParamFormat format)
	{
		m_name = name;
		m_short_name = (short_name==null) ? m_name : short_name; // default to the long name if the short name isn't provided
		m_description = description;
		// The range type follows the constructor overload: int bounds give an int range, float
		// bounds a float range.
		m_range.SetIntRange(min,max);
		m_format = format;
	}
	
	public L6ParamDefinition(String name, String short_name, String description, float min, float max, L6ParamFormat format)
	{
		m_name = name;
		m_short_name = (short_name==null) ? m_name : short_name; // default to the long name if the short name isn't provided
		m_description = description;
		m_range.SetFloatRange(min,max);
		m_format = format;
	}
	
	public boolean IsFloat()
	{
		return m_range.IsFloat();
	}
	
	public boolean IsBoolean()
	{
		return m_range.IsBoolean();
	}
	
	public L6ValueRange GetRange()
	{
		return m_range;
	}
	
	public String GetName()
	{
		return m_name;
	}
	
	public void SetName(String s)
	{
		m_name = s;
	}
	
	public String GetShortName()
	{
		return m_short_name;
	}
	
	public void SetShortName( String s)
	{
		m_short_name = s;
	}
	
	public String GetDescription()
	{
		return m_description;
	}
	
	public void SetDescription(String s)
	{
		m_description = s;
	}
	
	public L6ParamFormat GetFormat()
	{
		return m_format;
	}
	
	public void SetFormat(L6ParamFormat format)
	{
		m_format = format;
	}
	
	/**
	 * With no format the value comes back unchanged; otherwise the format's resolution applies.
	 */
	public float QuantizeValue(float value)
	{
		if (m_format == null)
			return value;
		
		return m_format.RestrictResolution(value);
	}
	
	/** translate a displayed value to a raw value */
	public double TranslateFromDisplayedValue(double displayed_value)
	{
		if (m_format == null)
			return displayed_value;
		
		return m_format.TranslateFromDisplayedValue(displayed_value);
	}
	
	/** translate a raw value to a displayed value */
	public double TranslateToDisplayedValue(double raw_value)
	{
		if (m_format == null)
			return raw_value;
		
		return m_format.TranslateToDisplayedValue(raw_value);
	}
}
