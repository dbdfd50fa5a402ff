/*
 * Stores pickup presets grouped by body ID and loads or saves them as an IFF file through
 * L6IFFUtils. Load passes the static IFFMap, which creates an L6VariaxPickupPresets for a PKPS
 * container and a Preset for a PKP_ chunk; AddIFFChunk parses each PKP_ chunk and files it under
 * its body ID. Saving hands the per-body lists to the writer, and each Preset writes its fields in
 * the same order ReadIFFChunk reads them.
 */
package modules.variax.editor;

import cmn.l6java.core.L6Buffer;
import cmn.l6java.core.L6Dbg;
import cmn.l6java.io.iff.IL6IFFChunk;
import cmn.l6java.io.iff.IL6IFFContainer;
import cmn.l6java.io.iff.IL6IFFMap;
import cmn.l6java.io.iff.IL6IFFWriter;
import cmn.l6java.io.iff.L6IFFUtils;
import cmn.l6java.io.iff.L6IFF_FCC;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class L6VariaxPickupPresets implements IL6IFFContainer
{
	/**
	 * Maps an Integer body ID to a Vector of Preset objects, kept in the order they were added.
	 */
	private HashMap 		m_bodyID_to_presetlist_map = new HashMap();
	
	
	public static L6VariaxPickupPresets Load(File presetsfile)
	{
		// A missing file, an IOException, or a root container of another type all make Load return
		// null.
		if(!presetsfile.exists()) return null;
		
		try
		{
			IL6IFFContainer container = L6IFFUtils.LoadFile(presetsfile,g_map);
			
			if(container instanceof L6VariaxPickupPresets == false) return null;
			else return (L6VariaxPickupPresets)container;
		}
		
		catch(IOException e)
		{
			L6Dbg.ex(e
			,1);
			return null;
		}
	}
	
	public boolean Save(File presetsfile)
	{
		try
		{
			L6IFFUtils.SaveFile(presetsfile,this);
			return true;
		}
		
		catch(IOException e)
		{
			L6Dbg.ex(e
			,1);
		}
		
		return false;
	}
	
	/**
	 * Builds a Preset from the settings for both pickups and files it under for_bodyid.
	 */
	public void AddPreset(String pspresetname,int for_bodyid,
							int model1,boolean enable1, float pos1,float angle1,
							int model2,boolean enable2,float pos2,float angle2)
	{
		Preset ps = new Preset();

		ps.m_name = pspresetname;
		ps.m_for_bodyID = for_bodyid;
		ps.m_enable1 = enable1;
		ps.m_enable2 = enable2;
		ps.m_model1 = model1;
		ps.m_model2 = model2;
		
		ps.m_pos1 = pos1;
		ps.m_pos2 = pos2;
		

		ps.m_angle1 = angle1;
		ps.m_angle2 = angle2;
		
		AddPreset(ps);
	}
	
	private void AddPreset(Preset ps )
	{
		// The first preset for a body creates that body's list; later presets are appended.
		Integer bodyID_key = new Integer(ps.GetBodyID());
		Vector v = (Vector)m_bodyID_to_presetlist_map.get(bodyID_key);
		if(v==null)
		{
			v=new Vector();
			v.add(ps);
			m_bodyID_to_presetlist_map.put(bodyID_key,v);
		}
		else
		{
			v.add(ps);
		}
	}
	
	/**
	 * Returns null, not an empty Vector, when no preset exists for the id.
	 */
	public Vector GetPresetsForBody(int id)
	{
		Integer bodyID_key = new Integer(id);
		return (Vector)m_bodyID_to_presetlist_map.get(bodyID_key);
	}
	//===========================================================================
	
	//nested type to load/create our iff chunks by id
	private static class IFFMap implements IL6IFFMap
	{
		public IL6IFFChunk CreateChunk(int fcc)
		{
			switch(fcc)
			{
				case L6IFF_FCC.PKP_: { return new Preset(); }
			}
			return null;
		}
		 public IL6IFFContainer CreateContainer(int fcc)
		 {
			switch(fcc)
			{
				case L6IFF_FCC.PKPS: { return new L6VariaxPickupPresets();}
			}
			return null;
		 }
	}
	
	// static  map to instance passed to LoadFile method
	private static final IFFMap g_map = new IFFMap();


	/**
	 * Returns 0 when a PKP_ chunk fails to parse, 1 for any other chunk code, and 2 after storing
	 * a parsed preset.
	 */
	public  int AddIFFChunk(int fcc, L6Buffer buff) 
	{
		switch(fcc)
		{
			case L6IFF_FCC.PKP_:
			{
				Preset ps =new Preset(); 
				if(ps.ReadIFFChunk(buff)==false)
					return 0;
				AddPreset(ps);
				break;
			}
			
			default: return 1;
		}
		
		return 2;
	}
	/**
	 * Presets hold no nested containers, so none is created.
	 */
	public  IL6IFFContainer AddIFFContainer(int fcc) 
	{
		return null;
	}
	public  IL6IFFContainer CloseIFFContainer() 
	{
		return this;
	}

	public int GetIFFContainer_FourCharCode()
	{ return L6IFF_FCC.PKPS; }
	
	public int GetIFFContainer_Type()
	{ return L6IFF_FCC.LIST; }
	
	public void WriteIFFContainer(IL6IFFWriter out) 
	{
		out.WriteObjects(m_bodyID_to_presetlist_map.values().iterator());
	}
	
	//nested classes
	public static class Preset implements IL6IFFChunk
	{
		private int 		m_for_bodyID=-1;
		private String 		m_name="";
		private float		m_pos1=0;
		private float		m_pos2=0;
		private float		m_angle1=0;
		private float		m_angle2=0;
		private boolean		m_enable1=false;
		private boolean		m_enable2=false;
		private int			m_model1=-1;
		private int			m_model2=-1;
		
		
		/**
		 * Returns "" for a null name, whereas toString returns m_name unchanged.
		 */
		public String GetName(){ return m_name==null?"":m_name; } 
		public int GetBodyID(){ return m_for_bodyID; }
		public int GetModel1() { return m_model1; }
		public int GetModel2() { return m_model2; }
		public boolean GetEnable1(){ return m_enable1; }
		public boolean GetEnable2(){ return m_enable2; }
		public float GetPosition1(){ return m_pos1; }
		public float GetPosition2(){ return m_pos2; }
		public float GetAngle1(){ return m_angle1; }
		public float GetAngle2(){ return m_angle2; }
		
		public String toString(){ return m_name; }
		
		//============
		public String GetIFFChunkName(){ return "PKP ";}; 
		
		public int GetIFFChunk_FourCharCode()
		{
			return L6IFF_FCC.PKP_;
		}
		
		//read/write
		public  boolean ReadIFFChunk(L6Buffer bb)
		{
			//check bb size >= 24
			int sz=bb.GetSize();
			// Buffers smaller than 24 bytes are rejected, leaving the preset unfilled.
			if(sz < 24) return false;
			
			// Takes the name length in characters as (size - 30) / 2, at two bytes per character;
			// a 50-byte chunk gives a 10-character name. The remaining fields follow in the order
			// WriteIFFChunk writes them.
			m_name = bb.ReadUnicodeString( (sz-30)/2 );
			m_for_bodyID = (int)bb.Read32();
			m_model1 = (int)bb.Read32();
			m_enable1 = bb.ReadBoolean();
			m_pos1 = bb.ReadFloat();
			m_angle1 = bb.ReadFloat();
			
			m_model2 = (int)bb.Read32();
			m_enable2 = bb.ReadBoolean();
			m_pos2 = bb.ReadFloat();
			m_angle2 = bb.ReadFloat();
		
			return true;
		}
		
		public  void WriteIFFChunk(L6Buffer bb)
		{
			//write name
			//use an empty name if none is set
			if(m_name == null)
				m_name = "";
			
			bb.WriteUnicodeString(m_name,false);
			bb.Write32( m_for_bodyID);
			bb.Write32( m_model1);
			bb.WriteBoolean(m_enable1);
			bb.WriteFloat(m_pos1);
			bb.WriteFloat(m_angle1);
			
			bb.Write32( m_model2);
			bb.WriteBoolean(m_enable2);
			bb.WriteFloat(m_pos2);
			bb.WriteFloat(m_angle2);
		}
		
	}
}
