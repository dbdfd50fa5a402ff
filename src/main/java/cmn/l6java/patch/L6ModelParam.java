/*
 * Represents one model parameter as an ID, a 32-bit value and a type tag saying whether those bits
 * are an int or a float, plus a flag for whether it is written with the patch. The typed setters
 * set both the bits and the tag, while SetValueBits changes only the bits. As an IFF PARM chunk it
 * is three 32-bit words: the ID, the type and the value.
 */
package cmn.l6java.patch;

import cmn.l6java.core.IL6SafeCloneable;
import cmn.l6java.core.L6Buffer;
import cmn.l6java.io.iff.IL6IFFChunk;
import cmn.l6java.io.iff.L6IFF_FCC;

public class L6ModelParam implements IL6IFFChunk, IL6SafeCloneable
{
	///////////////////////////////////
	// parameter ID types
	public static final int PID = 0x000000;
	public static final int PID_R1 = 0x10000;
	public static final int PATCH = 0x200000;
	public static final int KNOB = 0x100000;
	public static final int MIDICC = 0x300000;
	
	public static final int MODEL_SELECT  = 0xD00000;
	public static final int SLOT_SELECT   = 0xE00000;
	public static final int MODEL_ENABLE  = 0xF00000;
	
	// use to mask in the ID, then compare against the above
	public static final int MASK_DSPTYPE = 0xF00000;
	
////////////////////////////////////
	
	private boolean m_stored_with_patch = true;
	protected int m_paramID;
	protected int m_value = 0; // note: floats are stored as their raw int bits
	protected int m_value_type = VALUE_TYPE_INT;
	
	public static final int VALUE_TYPE_INT = 0;
	public static final int VALUE_TYPE_FLOAT = 1;
	
	public L6ModelParam(int param_ID)
	{
		m_paramID = param_ID;
		// With only an ID, the param starts as int 0.
		SetIntValue(0);
	}
	
	public L6ModelParam(int param_ID, float val)
	{
		m_paramID = param_ID;
		SetFloatValue(val);
	}
	
	public L6ModelParam(int param_ID, int val)
	{
		m_paramID = param_ID;
		SetIntValue(val);
	}
	
	public L6ModelParam(int param_ID, boolean val)
	{
		m_paramID = param_ID;
		SetBooleanValue(val);
	}
	
	public int GetID()
	{
		return m_paramID;
	}
	
	public void SetID(int val)
	{
		m_paramID = val;
	}
	
	public int GetValueType()
	{
		return m_value_type;
	}
	
	public void SetValueType(int val)
	{
		m_value_type = val;
	}
	
	public int GetIntValue()
	{
		return m_value;
	}
	
	public int GetValue()
	{
		return m_value;
	}
	
	public float GetFloatValue()
	{
		// The bits are reinterpreted whatever the type tag says, so an int 1 reads back as a tiny
		// denormal float.
		return Float.intBitsToFloat(m_value);
	}
	
	public boolean GetBooleanValue()
	{
		return (m_value!=0);
	}
	
	public void SetIntValue(int val)
	{
		m_value = val;
		m_value_type = VALUE_TYPE_INT;
	}
	
	public void SetFloatValue(float val)
	{
		m_value = Float.floatToIntBits(val);
		m_value_type = VALUE_TYPE_FLOAT;
	}
	
	public void SetBooleanValue(boolean val)
	{
		m_value = val?1:0;
		m_value_type = VALUE_TYPE_INT;
	}
	
	public void SetValueBits(int val)
	{
		// The type tag is left unchanged, so the bits must match the current type.
		m_value = val;
	}
	
	public void SetStoredWithPatch(boolean b)
	{
		m_stored_with_patch = b;
	}
	
	public boolean IsStoredWithPatch()
	{
		return m_stored_with_patch;
	}
	
	public Object clone() throws CloneNotSupportedException
	{
		// The int constructor forces the INT type, so the real type and the stored flag are
		// restored afterwards.
		L6ModelParam p = new L6ModelParam(GetID(),m_value);
		p.m_value_type = m_value_type;
		p.m_stored_with_patch = m_stored_with_patch;
		return p;
	}
	
	public void CopyFrom(L6ModelParam p)
	{
		if (p == null)
			return;
		
		// The ID is copied as well, so the target takes on the source's identity.
		m_stored_with_patch = p.m_stored_with_patch;
		m_paramID = p.m_paramID;
		m_value = p.m_value;
		m_value_type = p.m_value_type;
	}
	
	public String toString()
	{
		return "Param: ID = 0x"+Integer.toHexString(m_paramID)+" , value = 0x"+Integer.toHexString(m_value)
		           +", stored = "+m_stored_with_patch;
	}
	
	////////////////////////////////////////////////////////////////
	// IFF
	
	public int GetIFFChunk_FourCharCode()
	{
		return L6IFF_FCC.PARM;
	}
	
	public void WriteIFFChunk(L6Buffer buff)
	{
		// the ID field of a PARM chunk is written with a 0x3F top byte
		buff.Write32(0x3F000000 | (m_paramID&0xFFFFFF));
		
		// The type word lets a reader tell float bits from int bits.
		buff.Write32(m_value_type);
		
		buff.Write32(m_value);
	}
	
	public boolean ReadIFFChunk(L6Buffer buff)
	{
		// Reading always marks the param as stored, whatever it was before.
		m_stored_with_patch = true;
		// The top byte is dropped, so the 0x3F written out is discarded, and any ID bits above 24
		// were already lost when the chunk was written.
		m_paramID = buff.Read32() & 0xFFFFFF;
		
		m_value_type = buff.Read32();
		
		m_value = buff.Read32();
		
		return true;
	}
	
	
}
