/*
 * Holds one model of a patch: its ID, slot, enabled flag, ordinal and an ordered list of
 * parameters, and converts it to and from IFF data. WriteIFFContainer emits a MINF chunk with the
 * metadata, then one object per parameter flagged as stored with the patch. AddIFFChunk does the
 * reverse, filling the metadata from MINF and appending a new parameter for each PARM chunk.
 * Parameter access goes through FindParam, which can create a missing parameter, so the typed
 * getters and setters may grow the list.
 */
package cmn.l6java.patch;

import cmn.l6java.L6SP.L6Assets;
import cmn.l6java.core.IL6SafeCloneable;
import cmn.l6java.core.L6Buffer;
import cmn.l6java.io.iff.IL6IFFContainer;
import cmn.l6java.io.iff.IL6IFFWriter;
import cmn.l6java.io.iff.L6IFFChunk_RawBytes;
import cmn.l6java.io.iff.L6IFF_FCC;
import cmn.l6java.utils.L6StaticUtils;

import java.io.PrintStream;
import java.util.Vector;

public class L6Model implements IL6IFFContainer, IL6SafeCloneable
{
	protected int m_modelID = -1;
	
	protected int m_slotID = -1;
	
	protected boolean m_enabled = false;
	
	// this determines the serial order of the models
	protected int m_ordinal = 0;
	
	/**
	 * Elements are cast to L6ModelParam on access. GetParams and SetParams hand over this very
	 * vector, so callers that change it change the model.
	 */
	private Vector m_params = new Vector();
	
	////////////////////////////////////////////////////////////////
	// constructors
	
	public L6Model(int modelID, int slotID, boolean enabled, int ordinal)
	{
		this.m_modelID = modelID;
		m_slotID = slotID;
		m_enabled = enabled;
		m_ordinal = ordinal;
	}
	
	public L6Model(int modelID, int slotID, boolean enabled, int ordinal, L6ModelParam[] params)
	{
		this.m_modelID = modelID;
		m_slotID = slotID;
		m_enabled = enabled;
		m_ordinal = ordinal;
		
		L6StaticUtils.AddArrayToVector(m_params,params);
	}
	
	public L6Model(int modelID, int slotID, boolean enabled, int ordinal, Vector params)
	{
		this.m_modelID = modelID;
		m_slotID = slotID;
		m_enabled = enabled;
		m_ordinal = ordinal;

		// A null vector makes addAll throw a NullPointerException.
		m_params.addAll(params);
	}
	
	
	////////////////////////////////////////////////////////////////
	// public methods
	
	public int GetID()
	{
		return m_modelID;
	}
	
	public int SetID(int modelID)
	{
		int old = m_modelID;
		m_modelID = modelID;
		return old;
	}
	
	public int GetSlot()
	{
		return m_slotID;
	}
	
	public int SetSlot(int slotID)
	{
		int old = m_slotID;
		m_slotID = slotID;
		return old;
	}
	
	public int SetOrdinal(int ordinal)
	{
		int old = m_ordinal;
		m_ordinal = ordinal;
		return old;
	}

	public boolean IsEnabled()
	{
		return m_enabled;
	}
	
	public void SetEnabled(boolean b)
	{
		m_enabled = b;
	}
	
	public int GetOrdinal()
	{
		return m_ordinal;
	}
	
	// PARAM methods
	
	public int NumParams()
	{
		return m_params.size();
	}
	
	public void ClearParams()
	{
		m_params.clear();
	}
	
	public Vector GetParams()
	{
		return m_params;
	}
	
	public L6ModelParam GetParamByIndex(int index)
	{
		// An out-of-range index gives null instead of throwing.
		if (index < 0 || index >= NumParams())
			return null;
		
		return (L6ModelParam) m_params.get(index);
	}
	
	public int AddParam(L6ModelParam p)
	{
		m_params.add(p);
		// IDs are not checked for duplicates, so two params can share an ID.
		return m_params.size()-1;
	}
	
	public boolean RemoveParam(L6ModelParam p)
	{
		return m_params.remove(p);
	}
	
	public L6ModelParam FindParam(int paramID, boolean auto_create)
	{
		int count = NumParams();
		// The scan runs from last to first, so with duplicate IDs the most recently added param
		// wins.
		while (count-- > 0)
		{
			L6ModelParam p = (L6ModelParam) m_params.get(count);
			if (p.m_paramID == paramID)
				return p;
		}
		// A created param holds int 0 and is appended to the end of the list.
		if (auto_create)
		{
			L6ModelParam p = new L6ModelParam(paramID);
			AddParam(p);
			return p;
		}
		return null;
	}
	
	public void SetParams(Vector params)
	{
		m_params = params;
	}
	
	public float GetParamFloat(int id, boolean auto_create)
	{
		L6ModelParam p = FindParam(id,auto_create);
		if (p != null)
			return p.GetFloatValue();
		// A missing param with auto_create false also yields 0, so it cannot be told apart from a
		// stored zero.
		return 0f;
	}
	
	public void SetParamFloat(int paramID, float fval, boolean auto_create)
	{
		L6ModelParam p = FindParam(paramID,auto_create);
		
		if (p != null)
			p.SetFloatValue(fval);
	}
	
	public int GetParamInt(int id, boolean auto_create)
	{
		L6ModelParam p = FindParam(id,auto_create);
		// Raw bits are returned even for float-typed params, so a stored 1.0f reads as 0x3F800000.
		if (p != null)
			return p.GetIntValue();
		return 0;
	}
	
	public boolean GetParamBoolean(int id, boolean auto_create)
	{
		L6ModelParam p = FindParam(id,auto_create);
		if (p != null)
			return p.GetIntValue()!=0;
		return false;
	}
	
	public void SetParamInt(int paramID, int ival, boolean auto_create)
	{
		L6ModelParam p = FindParam(paramID,auto_create);
		
		if (p != null)
			p.SetIntValue(ival);
	}
	
	public void SetParamBoolean(int paramID, boolean bval, boolean auto_create)
	{
		L6ModelParam p = FindParam(paramID,auto_create);
		
		if (p != null)
			p.SetIntValue(bval?1:0);
	}
	
	////////////////////////////////////////////////////////////////
	// overrides
	
	public Object clone() throws CloneNotSupportedException
	{
		// The constructor copies the elements of CloneVector's result into the new model's own
		// vector.
		return new L6Model(GetID(),GetSlot(),IsEnabled(),GetOrdinal(),
		                   L6StaticUtils.CloneVector(GetParams()));
 	}
	
	public L6Model Clone()
	{
		try
		{
			return (L6Model) clone();
		}
		catch (CloneNotSupportedException e)
		{
			// Callers get null instead of an exception, so they must check the result.
			return null;
		}
	}
	
	public String toString()
	{
		return "Model: "+
		           L6Assets.GetAssetName(m_modelID,-1)+" "+
		           (m_enabled?" (enabled)":" (disabled)")
		           +" , slot = 0x"+Integer.toHexString(m_slotID)+
		           " , ordinal # = "+m_ordinal;
	}
	
	////////////////////////////////////////////////////////////////
	// IFF
	
	public int GetIFFContainer_FourCharCode()
	{
		return L6IFF_FCC.MODL;
	}
	
	public int GetIFFContainer_Type()
	{
		return L6IFF_FCC.LIST;
	}
	
	public void WriteIFFContainer(IL6IFFWriter writer)
	{
		// MINF layout is the 32-bit model ID, the 32-bit slot, then four bytes: the ordinal, two
		// zero bytes and the enabled flag. Only the ordinal's low byte is written, so 300 is
		// stored as 44.
		L6IFFChunk_RawBytes mchunk = new L6IFFChunk_RawBytes(L6IFF_FCC.MINF);
		
		// first lets store the model meta-data
		mchunk.Write32(m_modelID); // type
		mchunk.Write32(m_slotID); // slot
		mchunk.Write8((byte)m_ordinal); // ordinal
		mchunk.Write8((byte)0);
		mchunk.Write8((byte)0);
		mchunk.Write8((byte)(m_enabled?1:0));
		
		writer.WriteChunk(mchunk);
		
		// now the params
		int n = m_params.size();
		for (int i = 0; i < n; i++)
		{
			L6ModelParam p = (L6ModelParam) m_params.get(i);
			
			// don't bother writing out params that aren't stored with the patch
			if (!p.IsStoredWithPatch())
				continue;
			
			// Params that are not stored with the patch are skipped, so they are gone after a
			// write and read round trip.
			writer.WriteObject(p);
		}
	}
	
	public IL6IFFContainer AddIFFContainer(int fourCC)
	{
		// Nested containers are not accepted.
		return null;
	}
	
	/**
	 * Returns 2 for the PARM and MINF chunks it consumes and 1 for any other chunk, which is
	 * skipped.
	 */
	public int AddIFFChunk(int fourCC, L6Buffer buff)
	{
		// if this is a param chunk
		if (fourCC == L6IFF_FCC.PARM)
		{
			// create the param and load from the chunk
			L6ModelParam mp = new L6ModelParam(0,0);
			// The placeholder ID and value are overwritten by the chunk, including the value type.
			mp.ReadIFFChunk(buff);
			
			// add to the model
			AddParam(mp);
			
			return 2;
		}
		// if this is a meta-data chunk
		else if (fourCC == L6IFF_FCC.MINF)
		{
			m_modelID = buff.Read32();
			m_slotID = buff.Read32();
			// Only the single ordinal byte is read back, so an ordinal that did not fit in one
			// byte does not survive.
			m_ordinal = (int)(buff.Read8());
			buff.Read8();
			buff.Read8();
			// Any byte above zero counts as enabled.
			m_enabled = buff.Read8() > 0;
			
			return 2;
		}
		
		// default is to skip this chunk
		return 1;
	}
	
	public IL6IFFContainer CloseIFFContainer()
	{
		return this;
	}
	
	public void Dump(PrintStream out, String indent, boolean show_params)
	{
		out.print(indent); out.println("--Model");
		out.print(indent); out.println("  |--Model ID: 0x"+Integer.toHexString(GetID())+" - "+L6Assets.GetAssetName(GetID(),-1,true));
		out.print(indent); out.println("  |--Slot: 0x"+Integer.toHexString(GetSlot()));
		out.print(indent); out.println("  |--Ordinal #: "+GetOrdinal());
		out.print(indent); out.println("  |--Enabled: "+IsEnabled());
		out.print(indent); out.println("  |--Number of params: "+NumParams());
		
		if (show_params)
		{
			out.print(indent); out.println("  |--Param List");
			
			for (int i = 0, n = NumParams(); i < n; i++)
			{
				L6ModelParam p = GetParamByIndex(i);
				out.print(indent);
				out.print("  |  |--Param: ID = 0x"+Integer.toHexString(p.GetID()));
				out.print(", value = ");
				// Float-typed params are printed as floats and every other type as an int.
				switch (p.GetValueType())
				{
					case L6ModelParam.VALUE_TYPE_FLOAT:
						out.print(p.GetFloatValue());
						break;
					default:
						out.print(p.GetIntValue());
						break;
				}
				out.println();
			}
		}
	}
}
