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
import java.util.Vector;

/**
 * Models unified collection of tuning presets for 
 * 	alternate, acoustic and 12string tunings.
 * These settings are modeled in {@link Preset}
 * We save and load all these settings 
 * at once in single file.
 */
public class L6VariaxTuningPresets implements IL6IFFContainer{
	
	private Vector m_presets = new Vector();					
    private static final IFFMap g_map = new IFFMap();    
    private boolean m_oldformat = false;
    
	/**
	 * Loads tuning presets from a file
	 * @param file File to load
	 * @return Presets collection in case of success; 
	 * 			null if the file doesn't exist or failed to load.
	 */
	public static L6VariaxTuningPresets Load(File file){
		// A missing file gives null, not an exception, so callers cannot tell it apart from a
		// failed load.
		if(!file.exists()) return null;		
		try{
			IL6IFFContainer cont = L6IFFUtils.LoadFile(file,g_map);
			// the loaded container must be a presets collection
			if(!(cont instanceof L6VariaxTuningPresets)) return null;
			L6VariaxTuningPresets res = (L6VariaxTuningPresets)cont;
			return res;
		}
		catch(IOException ioex){
			L6Dbg.ex(ioex,1);
			return null;
		}
	}
	
	public boolean Save(File file){	
		try{
			// Always writes the new format (TNG2 with null-terminated names), so loading an old
			// file and saving it converts it.
			L6IFFUtils.SaveFile(file,this);
			return true;
		}
		catch(IOException ioex){
			L6Dbg.ex(ioex,1);			
		}
		return false;				
	}
	
	/**
	 * @return The number of presets in the collection
	 */
	public int NumPresets(){
		return m_presets.size();
	}
	
	/**
	 * Returns the live vector, not a copy. Changes made through it alter this collection directly.
	 */
	public Vector GetPresets(){
		return m_presets;
	}
	
	/**
	 * Retrieves preset by index.
	 * @param index preset index
	 * @return Preset object for the given index; 
	 * 		null if there is no such object.
	 */
	public Preset GetPreset(int index){
		if((index>=0)&&(index<m_presets.size())){
			return (Preset)m_presets.get(index);
		}
		return null;
	}
	
	/**
	 * @param name Preset name to find
	 * @return Index of a preset object which name is equal 
	 * 	to the specified; -1 if there is no such object.
	 */
	public int FindPreset(String name){
		int p = -1;
		// Stops at the first match, so if names repeat, later duplicates are never found.
		for(int i=0;i<NumPresets()&&(p==-1);i++){
			Preset pr = GetPreset(i);
			if(pr.GetName().equals(name)) p=i;
		}
		return p;
	}
	
	/**
	 * @param name Preset name to find
	 * @return true if a preset with the given name is found;
	 * 		false otherwise.
	 */
	public boolean ContainsPreset(String name){
		return FindPreset(name)!=-1;
	}
	
	/**
	 * Replaces or adds (only if no such preset was found)
	 * 	the given Preset object to the collection.
	 * @param pr Preset to add
	 * @return Index of the added (or replaced) preset
	 */
	public int AddPreset(Preset pr){
		// Names are the identity: a preset with an existing name replaces that entry in place and
		// keeps its index.
		int p = FindPreset(pr.GetName());
		if(p!=-1){
			m_presets.set(p,pr);
		}
		else{
			m_presets.add(pr);
			p = m_presets.size()-1;
		}		
		return p;			
	}
	
	//---------------------------------
	// IL6IFFContainer implementation
	public int AddIFFChunk(int fourcc,L6Buffer buf){
		// The format flag must be copied before ReadIFFChunk, because it decides how the name is
		// parsed.
		Preset pr = new Preset(fourcc);
		pr.m_oldformat = m_oldformat;
		pr.ReadIFFChunk(buf);
		m_presets.add(pr);
		return 2;
	}
	
	public IL6IFFContainer AddIFFContainer(int fourcc){
		return null;
	}
		
	public IL6IFFContainer CloseIFFContainer(){ 
		return this;
	}
	
	public int GetIFFContainer_FourCharCode(){
		return L6IFF_FCC.TNG2;
	}
	
	public void WriteIFFContainer(IL6IFFWriter writer){
		writer.WriteObjects(m_presets);
	}
	
	public int GetIFFContainer_Type(){
		return L6IFF_FCC.LIST;
	}
	//---------------------------------
	
	//----------------------------------------------------------------
	//------INNER CLASS: Preset-----------------------------------
	// container for tuning presets
	
	public static class Preset implements IL6IFFChunk{
		// Storage format :
		// "name" (variable length, unicode string, always with trailing NULL)
		// s[1]:	 int32
		// s[2]: 	 int32
		// s[3]:	 int32
		// s[4]:	 int32
		// s[5]:	 int32
		// s[6]:	 int32
		// ...		 mixes and detuning params (only for 12str)
		
		public static final int TYPE_ALT_TUNING = L6IFF_FCC.TUNE;
		public static final int TYPE_12STR_TUNING = L6IFF_FCC.TN12;
		public static final int TYPE_ACOUSTIC_TUNING = L6IFF_FCC.TNAC;
		
		private final int[] m_tuning = {0,0,0,0,0,0};
		private final float[] m_mix = {0,0,0,0,0,0};
		private final float[] m_detune = {0,0,0,0,0,0};
		private String m_name = "";
		
		int 		   m_type = TYPE_ALT_TUNING;
		boolean m_oldformat = false;
		
		public Preset(){}
		
		public Preset(int type){
			m_type = type;
		}
		
		public Preset(String name,int s1,int s2,int s3,int s4,int s5,int s6){
			this(TYPE_ALT_TUNING);
			m_name = name;
			m_tuning[0]=s1;
			m_tuning[1]=s2;
			m_tuning[2]=s3;
			m_tuning[3]=s4;
			m_tuning[4]=s5;
			m_tuning[5]=s6;
		}
		
		public void SetMix(int index,float f){
			if((index<0)||(index>5)) return;
			m_mix[index]=f;
		}
		
		public void SetType(int type){
			m_type = type;
		}
		
		public int GetType(){
			return m_type;
		}
		
		public void SetDetune(int index,float f){
			if((index<0)||(index>5)) return;
			m_detune[index]=f;
		}
		
		public String GetName(){
			// An empty name is returned instead of null, so FindPreset can compare safely.
			if(m_name==null) return "";
			return m_name;
		}
		
		public int GetTuning(int index){
			// An out-of-range index returns 0 instead of throwing. The setters likewise ignore
			// such indices.
			if((index<0)||(index>5)) return 0;
			return m_tuning[index];
		}
		
		public float GetMix(int index){
			if((index<0)||(index>5)) return 0;
			return m_mix[index];
		}
		
		public float GetDetune(int index){
			if((index<0)||(index>5)) return 0;
			return m_detune[index];
		}
		
		public String toString(){
			// toString is what is displayed, with the type appended to tell apart presets of
			// different types that share a name.
			String res = m_name;
			if(m_type==TYPE_12STR_TUNING){
				res += " (12 string)";
			}
			else if(m_type==TYPE_ACOUSTIC_TUNING){
				res += " (Acoustic)";
			}
			return res;
		}
		
		//---- IL6IFFChunk implementation
		
		public boolean Has12StrParams(){
			// True for every type except alternate tuning, so acoustic presets also carry mix and
			// detune values.
			return m_type!=Preset.TYPE_ALT_TUNING;
		}
		
		public boolean ReadIFFChunk(L6Buffer data){
			if(m_oldformat){
				// Old-format names have no terminator, so their length is derived from the chunk
				// size. Each block of six 4-byte values is 24 bytes: one block for tunings, plus
				// two more (mixes and detunes) when the preset has 12-string params. The rest is
				// UTF-16 at 2 bytes per char. Example: a 12-string chunk of 92 bytes gives
				// (92-72)/2 = 10 chars.
				m_name = data.ReadUnicodeString(
						(data.GetSize()-24*(Has12StrParams()?3:1))/2);
			}
			else{
				m_name = data.ReadUnicodeString();				
			}
			m_tuning[0]=data.Read32();
			m_tuning[1]=data.Read32();
			m_tuning[2]=data.Read32();
			m_tuning[3]=data.Read32();	
			m_tuning[4]=data.Read32();
			m_tuning[5]=data.Read32();
			
			// Reading and writing must follow this same order: six tunings, then six mixes, then
			// six detunes.
			if(Has12StrParams()){				
				m_mix[0] = data.ReadFloat();	
				m_mix[1] = data.ReadFloat();	
				m_mix[2] = data.ReadFloat();	
				m_mix[3] = data.ReadFloat();	
				m_mix[4] = data.ReadFloat();	
				m_mix[5] = data.ReadFloat();	
				m_detune[0] = data.ReadFloat();
				m_detune[1] = data.ReadFloat();
				m_detune[2] = data.ReadFloat();
				m_detune[3] = data.ReadFloat();
				m_detune[4] = data.ReadFloat();
				m_detune[5] = data.ReadFloat();				
			}
			return true;
		}
		
		public void WriteIFFChunk(L6Buffer data){
			data.WriteUnicodeString(m_name,true);
			data.Write32(m_tuning[0]);
			data.Write32(m_tuning[1]);
			data.Write32(m_tuning[2]);
			data.Write32(m_tuning[3]);	
			data.Write32(m_tuning[4]);
			data.Write32(m_tuning[5]);
			
			if(Has12StrParams()){				
				data.WriteFloat(m_mix[0]);
				data.WriteFloat(m_mix[1]);
				data.WriteFloat(m_mix[2]);
				data.WriteFloat(m_mix[3]);
				data.WriteFloat(m_mix[4]);
				data.WriteFloat(m_mix[5]);
				data.WriteFloat(m_detune[0]);
				data.WriteFloat(m_detune[1]);
				data.WriteFloat(m_detune[2]);
				data.WriteFloat(m_detune[3]);
				data.WriteFloat(m_detune[4]);
				data.WriteFloat(m_detune[5]);
			}
		}
		
		public int GetIFFChunk_FourCharCode(){
			// The chunk code is the preset type, so the type is saved and restored through the
			// chunk ID.
			return m_type;
		}		
	}//--------- END OF INNER CLASS ---------------------------------
	
	//-- IFFMap implementation --
	private static class IFFMap implements IL6IFFMap{
		public IL6IFFChunk CreateChunk(int fourcc){
			return new Preset(fourcc);
		}
		public IL6IFFContainer CreateContainer(int fourcc){
			// The TNGS container marks the old format; every preset read into it then uses the
			// size-based name length.
			if(fourcc == L6IFF_FCC.TNGS){
				// old file format
				L6VariaxTuningPresets res = new L6VariaxTuningPresets();
				res.m_oldformat = true;
				return res;
			}
			else if(fourcc == L6IFF_FCC.TNG2){
				// new format
				return new L6VariaxTuningPresets();
			}
			// Unknown container codes give null, which makes Load return null.
			return null;
		}
	}
}
