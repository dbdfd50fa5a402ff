/*
 * Reads and writes a FORM container tagged L6GP whose contents are kept as L6Model objects inside
 * the m_patch L6Patch. On reading, the TONE list goes to ToneContainer, which routes AMP_ and CAB_
 * chunks to AmpChunk and CabChunk and PRFX or POFX lists to FXContainer, whose EFX_ chunk goes to
 * FXChunk; INFO or UNFO lists become the patch's L6MetaTagSet. Each chunk reader creates or
 * replaces a model through GetModel, so m_patch is the only state the inner classes share. On
 * writing, the same objects are emitted in the order TONE (amp, cab, effects) and then meta.
 */
package cmn.l6java.patch;

import cmn.l6java.core.L6Buffer;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.io.iff.IL6IFFChunk;
import cmn.l6java.io.iff.IL6IFFContainer;
import cmn.l6java.io.iff.IL6IFFWriter;
import cmn.l6java.io.iff.L6IFF_FCC;

public class L6GP1Patch implements IL6IFFContainer
{
  /**
   * Shared state for every inner class: chunk readers load models into it and chunk writers read
   * models back out of it.
   */
  private L6Patch m_patch = new L6Patch(null, L6ProductConstants.GUITARPORT1, 0);

  /**
   * One instance of each child container and chunk, reused for both reading and writing; PRFX and
   * POFX lists both resolve to m_fx_container, so they share the one FX chunk.
   */
  private ToneContainer m_tone_container = new ToneContainer();
  private AmpChunk      m_amp_chunk      = new AmpChunk();
  private CabChunk      m_cab_chunk      = new CabChunk();
  private FXContainer   m_fx_container   = new FXContainer();
  private FXChunk       m_fx_chunk       = new FXChunk();
  
  private static final int PATCH    = 0x200000;
  /**
   * Added to a parameter index to address knob parameters, so KNOB+3 is key 0x100003, kept apart
   * from plain indices such as 7 or 10 used by AmpChunk.
   */
  private static final int KNOB     = 0x100000;
  private static final int PID      = 0x000000;  
  
  /**
   * Builds a new named patch and copies m_patch into it, so the result reflects whatever the last
   * read or CreateFromPatch left there.
   */
  public L6Patch CreatePatch(String p_name)
  {
    L6Patch l_patch = new L6Patch(p_name, L6ProductConstants.GUITARPORT1, PID);
    l_patch.CopyFrom(m_patch, true);
    return l_patch;
  }
  
  /**
   * Loads an outside patch into m_patch so that a following WriteIFFContainer emits its models.
   */
  public void CreateFromPatch(L6Patch p_patch)
  {
    m_patch.CopyFrom(p_patch, true);
  }
  
  /**
   * Returns the model with id p_id; when none exists, or when p_creative is true, a new L6Model of
   * p_type is built and loaded into m_patch. Readers pass true, so each read replaces the model
   * with a fresh one; writers pass false and reuse what is there, e.g. GetModel(0x30000, -1,
   * false) after an AMP_ read returns the model that read created.
   */
  private L6Model GetModel(int p_id, int p_type, boolean p_creative)
  {
    L6Model l_result = m_patch.GetModel(p_id);
    if(l_result == null || p_creative)
    {
      l_result = new L6Model(p_type, p_id, false, PID);
      m_patch.LoadModel(l_result);
    }
    return l_result;
  }
  
  /**
   * A HEAD chunk gets 2 without its buffer being read; any other chunk at this level gets 1.
   */
  public int AddIFFChunk(int p_four_char_code, L6Buffer p_buffer)
  {
    if(p_four_char_code == L6IFF_FCC.HEAD)
    {
      return 2;
    }
    return 1;
  }
  
  /**
   * An INFO or UNFO list replaces the patch's meta set with a new one whose unicode flag follows
   * the code (UNFO gives true), and that set then receives the tag chunks; any other list gets
   * null.
   */
  public IL6IFFContainer AddIFFContainer(int p_four_char_code)
  {
    if(p_four_char_code == L6IFF_FCC.TONE)
    {
      return m_tone_container;
    }
    if(p_four_char_code == L6IFF_FCC.INFO || p_four_char_code == L6IFF_FCC.UNFO)
    {
      m_patch.SetMeta(new L6MetaTagSet(p_four_char_code == L6IFF_FCC.UNFO));
      return m_patch.GetMeta();
    }
    return null;
  }
  
  public int GetIFFContainer_FourCharCode()
  {
    return L6IFF_FCC.L6GP;
  }
  
  /**
   * Runs when this FORM is closed: both models are rebuilt with p_creative true, replacing any
   * model already held under ids 0x20002 and 0x50002, and parameter 2 of the first is then set to
   * 1.0.
   */
  public IL6IFFContainer CloseIFFContainer()
  {
    // create the default models of the patch
    L6Model l_model = GetModel(0x20002, 0x2070001, true);
    GetModel(0x50002, 0x2060001, true);
    l_model.SetParamFloat(2, 1.0f, true);
    return this;
  }
  
  public int GetIFFContainer_Type()
  {
    return L6IFF_FCC.FORM;
  }
  
  /**
   * When the patch has no meta set, an empty unicode set is written in its place, so the output
   * always ends with an UNFO or INFO list; that placeholder is not stored in m_patch.
   */
  public void WriteIFFContainer(IL6IFFWriter p_writer)
  {
    p_writer.WriteContainer(m_tone_container);
    L6MetaTagSet l_meta = m_patch.GetMeta();
    if(l_meta == null)
    {
      l_meta = new L6MetaTagSet(true);
    }
    p_writer.WriteContainer(l_meta);
  }
  
  /**
   * Handles the TONE list: routes amp and cab chunks to their shared readers and both effect list
   * kinds to the one FX container.
   */
  private class ToneContainer implements IL6IFFContainer
  {  
    public int AddIFFChunk(int p_four_char_code, cmn.l6java.core.L6Buffer p_buffer)
    {
      // Amp
      if(p_four_char_code == L6IFF_FCC.AMP_)
      {
        m_amp_chunk.ReadIFFChunk(p_buffer);
        return 2;
      }
      // CAB
      else if(p_four_char_code == L6IFF_FCC.CAB_)
      {
        m_cab_chunk.ReadIFFChunk(p_buffer);
        return 2;        
      }      
      return 1;
    }

    public IL6IFFContainer AddIFFContainer(int p_four_char_code)
    {
      if(p_four_char_code == L6IFF_FCC.PRFX || p_four_char_code == L6IFF_FCC.POFX)
      {
        return m_fx_container;
      }      
      return null;
    }

    public IL6IFFContainer CloseIFFContainer()
    {
      return this;
    }

    public int GetIFFContainer_FourCharCode()
    {
      return L6IFF_FCC.TONE;
    }

    public int GetIFFContainer_Type()
    {
      return L6IFF_FCC.LIST;
    }

    /**
     * This order of amp, cab, then effects fixes the layout of the TONE list on output.
     */
    public void WriteIFFContainer(IL6IFFWriter p_writer)
    {
      p_writer.WriteChunk(m_amp_chunk);
      p_writer.WriteChunk(m_cab_chunk);
      p_writer.WriteContainer(m_fx_container);
    }
  }
  
  /**
   * Effect list holding the single EFX_ chunk; it reports POFX as its code, so a list read as PRFX
   * is written back as POFX.
   */
  private class FXContainer implements IL6IFFContainer
  {
    public int AddIFFChunk(int p_four_char_code,
        cmn.l6java.core.L6Buffer p_buffer)
    {
      if(p_four_char_code == L6IFF_FCC.EFX_)
      {
         m_fx_chunk.ReadIFFChunk(p_buffer);
         return 2;
      }
      return 1;
    }

    public IL6IFFContainer AddIFFContainer(int p_four_char_code)
    {
      return null;
    }

    public IL6IFFContainer CloseIFFContainer()
    {
      return this;
    }

    public int GetIFFContainer_FourCharCode()
    {
      return L6IFF_FCC.POFX;
    }

    public int GetIFFContainer_Type()
    {
      return L6IFF_FCC.LIST;
    }

    public void WriteIFFContainer(IL6IFFWriter p_writer)
    {
      p_writer.WriteChunk(m_fx_chunk);
    }
  }
  
  private class FXChunk implements IL6IFFChunk
  {
    public int GetIFFChunk_FourCharCode()
    {
      return L6IFF_FCC.EFX_;
    }

    /**
     * The chunk starts with an effect id and an enabled word (non-zero means on); the id picks
     * which model slot to replace and how many further values to read. An id not listed leaves
     * m_patch unchanged, reads nothing more and still returns true. Each case overwrites the
     * model's id with the effect id, and several ids share slots 0x50003 and 0x50005, so with
     * p_creative true a later effect replaces an earlier one in the same slot.
     */
    public boolean ReadIFFChunk(L6Buffer p_buffer)
    {
      int    l_fcc    = p_buffer.Read32();
      boolean l_active = (p_buffer.Read32() == 0) ? false:true;
      
      L6Model l_model = null;
      
      switch(l_fcc)
      {
        // wahwah
        case 0x2000000:
          l_model = GetModel(0x50003, -1, true);
          l_model.SetID(l_fcc);
          l_model.SetEnabled(l_active);
          l_model.SetParamInt(KNOB+0, p_buffer.Read32(), true);
          break;
          
        // autopan
        case 0x2000001:
          l_model = GetModel(0x20000, -1, true);
          l_model.SetID(l_fcc);
          l_model.SetEnabled(l_active);
          float l_panup     = p_buffer.ReadFloat();
          float l_panup_shp = p_buffer.ReadFloat();
          l_model.SetParamFloat(0, l_panup    , true);
          l_model.SetParamFloat(3, l_panup_shp, true);
          break;
          
        // vibrato
        case 0x2020000:
          l_model = GetModel(0x50004, -1, true);
          l_model.SetID(l_fcc);
          l_model.SetEnabled(l_active);
          // The stored speed is the read value times 1000, e.g. 0.25 becomes 250.
          float l_speed = p_buffer.ReadFloat() * 1000f;
          float l_depth = p_buffer.ReadFloat();
          float l_spread= p_buffer.ReadFloat();
          l_model.SetParamFloat(KNOB+0 , l_speed , true);  
          l_model.SetParamFloat(KNOB+1 , l_depth , true);
          l_model.SetParamFloat(0x10001, l_spread, true);
          break;
          
        // Bender
        case 0x2030000:
        case 0x2030001:
        case 0x203000F:
        case 0x2030010:
          l_model = GetModel(0x50003, -1, true);
          l_model.SetID(l_fcc);
          l_model.SetEnabled(l_active);
          float l_bnd_max_step   = p_buffer.ReadFloat();
          float l_bnd_min_step   = p_buffer.ReadFloat();
          float l_bnd_ret_time   = p_buffer.ReadFloat();
          
          // Ids 0x2030000 and 0x203000F carry an extra 32-bit word between the return time and the
          // default step; reading it keeps the following float in place.
          if(l_fcc == 0x2030000 || l_fcc == 0x203000F)
          {
            // not used
            p_buffer.Read32();
          }
          
          float l_bnd_def_step   = p_buffer.ReadFloat();          
          l_model.SetParamFloat  (KNOB+0, l_bnd_max_step , true);
          l_model.SetParamFloat  (KNOB+1, l_bnd_min_step , true);
          l_model.SetParamFloat  (KNOB+2, l_bnd_ret_time , true);
          l_model.SetParamFloat  (KNOB+3, l_bnd_def_step , true);
          break;
          
        // Bender
        case 0x2030002:
          l_model = GetModel(0x50003, -1, true);
          l_model.SetID(l_fcc);
          l_model.SetEnabled(l_active);
          float l_bnd_max_step2   = p_buffer.ReadFloat();
          float l_bnd_min_step2   = p_buffer.ReadFloat();
          float l_bnd_ret_time2   = p_buffer.ReadFloat();
          
          // Here the fourth field is an integer flag stored as a boolean in KNOB+0, which shifts
          // the three floats up to KNOB+1 through KNOB+3.
          l_model.SetParamBoolean(KNOB+0, p_buffer.Read32() == 0 ? false:true, true);
          l_model.SetParamFloat  (KNOB+1, l_bnd_max_step2 , true);
          l_model.SetParamFloat  (KNOB+2, l_bnd_min_step2 , true);
          l_model.SetParamFloat  (KNOB+3, l_bnd_ret_time2 , true);
          break;
          
        case 0x2030003:
          l_model = GetModel(0x50003, -1, true);
          l_model.SetID(l_fcc);
          l_model.SetEnabled(l_active);
          // Two step floats, then one unused word; only KNOB+0 and KNOB+1 are set for this id.
          float l_bnd_max_step3   = p_buffer.ReadFloat();
          float l_bnd_min_step3   = p_buffer.ReadFloat();
          // not used
          p_buffer.Read32();
          l_model.SetParamFloat  (KNOB+0, l_bnd_max_step3 , true);
          l_model.SetParamFloat  (KNOB+1, l_bnd_min_step3 , true);
          break;
          
       // Chorus
        case 0x2040000:
          l_model = GetModel(0x50005, -1, true);
          l_model.SetID(l_fcc);
          l_model.SetEnabled(l_active);
          // Values are read as rate, depth, mix, feedback and level but stored in a different key
          // order, with level going to the non-knob key 0x10002.
          float l_chorus_rate    = p_buffer.ReadFloat();
          float l_chorus_depth   = p_buffer.ReadFloat();
          float l_chorus_mix     = p_buffer.ReadFloat();
          float l_chorus_fdb     = p_buffer.ReadFloat();
          float l_chorus_t_level = p_buffer.ReadFloat();
          l_model.SetParamFloat  (KNOB+0 , l_chorus_rate   , true);
          l_model.SetParamFloat  (KNOB+2 , l_chorus_depth  , true);
          l_model.SetParamFloat  (0x10002, l_chorus_t_level, true);
          l_model.SetParamFloat  (KNOB+3 , l_chorus_mix    , true);
          l_model.SetParamFloat  (KNOB+4 , l_chorus_fdb    , true);          
          break;

        // Chorus
        case 0x2040001:
          l_model = GetModel(0x50005, -1, true);
          l_model.SetID(l_fcc);
          l_model.SetEnabled(l_active);
          // Only speed and depth are present; depth goes to 0x10002, where the other chorus case
          // stores its level, and KNOB+2 through KNOB+4 are fixed at 0.5.
          float l_trem_speed    = p_buffer.ReadFloat();
          float l_trem_depth   = p_buffer.ReadFloat();      
          l_model.SetParamFloat  (KNOB+0 , l_trem_speed, true);
          l_model.SetParamFloat  (KNOB+2 , 0.5F        , true);
          l_model.SetParamFloat  (0x10002, l_trem_depth, true);
          l_model.SetParamFloat  (KNOB+3 , 0.5F        , true);
          l_model.SetParamFloat  (KNOB+4 , 0.5F        , true);          
          break;         
      }
      
      
      return true;
    }
    
    public void WriteIFFChunk(L6Buffer p_buffer)
    {
      
    }    
  }
  
  private class CabChunk implements IL6IFFChunk
  {
    public int GetIFFChunk_FourCharCode()
    {
      return L6IFF_FCC.CAB_;
    }

    /**
     * Replaces the cab model with a fresh one and sets its id and enabled flag from two 32-bit
     * words; WriteIFFChunk emits the same two words, with enabled as 1 or 0.
     */
    public boolean ReadIFFChunk(L6Buffer p_buffer)
    {
      L6Model l_model = GetModel(0x30001, -1, true);
      l_model.SetID(p_buffer.Read32());
      l_model.SetEnabled((p_buffer.Read32() == 0) ? false:true);
      return true;
    }

    public void WriteIFFChunk(L6Buffer p_buffer)
    {
      L6Model l_model = GetModel(0x30001,-1, false);
      p_buffer.Write32(l_model.GetID());
      p_buffer.Write32(l_model.IsEnabled() ? 1:0);
    }    
  }
  
  private class AmpChunk implements IL6IFFChunk
  {
    public int GetIFFChunk_FourCharCode()
    {
      return L6IFF_FCC.AMP_;
    }

    /**
     * Reads a fixed record: model id, enabled word, two boolean words stored as parameters 7 and
     * 10, seven floats stored in knob order 3, 6, 0, 1, 2, 4, 5, then two words and two floats
     * that are read and dropped. WriteIFFChunk keeps this exact order, so a read followed by a
     * write lines up field for field.
     */
    public boolean ReadIFFChunk(L6Buffer p_buffer)
    {
      L6Model l_amp_model = GetModel(0x30000,-1, true);      
      l_amp_model.SetID(p_buffer.Read32());
      // active/inactive
      l_amp_model.SetEnabled((p_buffer.Read32() == 0) ? false:true);
    
      // bypass
      l_amp_model.SetParamBoolean(7 , (p_buffer.Read32() == 0) ? false:true, true);
      l_amp_model.SetParamBoolean(10, (p_buffer.Read32() == 0) ? false:true, true);
      
      l_amp_model.SetParamFloat(KNOB+3,  p_buffer.ReadFloat(), true);
      l_amp_model.SetParamFloat(KNOB+6,  p_buffer.ReadFloat(), true);
      l_amp_model.SetParamFloat(KNOB+0,  p_buffer.ReadFloat(), true);
      l_amp_model.SetParamFloat(KNOB+1,  p_buffer.ReadFloat(), true);
      
      // unknown 
      l_amp_model.SetParamFloat(KNOB+2, p_buffer.ReadFloat(), true);
      l_amp_model.SetParamFloat(KNOB+4, p_buffer.ReadFloat(), true);
      l_amp_model.SetParamFloat(KNOB+5, p_buffer.ReadFloat(), true);
          
      // skipped trailing values
      p_buffer.Read32();
      p_buffer.Read32();
      p_buffer.ReadFloat();
      p_buffer.ReadFloat();
      
      return true;
    }

    /**
     * Uses p_creative false so the model from the last read is written; if no amp model exists,
     * GetModel creates one first.
     */
    public void WriteIFFChunk(L6Buffer p_buffer)
    {
      L6Model l_amp_model = GetModel(0x30000,-1, false);            
      
      p_buffer.Write32(l_amp_model .GetID());
      p_buffer.Write32(l_amp_model .IsEnabled()                       ? 1:0);
      p_buffer.Write32(l_amp_model .GetParamBoolean(7 , false) ? 1:0);
      p_buffer.Write32(l_amp_model .GetParamBoolean(10, false) ? 1:0);
      
      p_buffer.WriteFloat(l_amp_model.GetParamFloat(KNOB+3, false));
      p_buffer.WriteFloat(l_amp_model.GetParamFloat(KNOB+6, false));
      
      p_buffer.WriteFloat(l_amp_model.GetParamFloat(KNOB+0, false));
      p_buffer.WriteFloat(l_amp_model.GetParamFloat(KNOB+1, false));
      
      p_buffer.WriteFloat(l_amp_model.GetParamFloat(KNOB+2, false));
      p_buffer.WriteFloat(l_amp_model.GetParamFloat(KNOB+4, false));
      p_buffer.WriteFloat(l_amp_model.GetParamFloat(KNOB+5, false));
      
      // The four trailing fields dropped on read are written as zeros, so their read values do not
      // survive a round trip.
      p_buffer.Write32(0);
      p_buffer.Write32(0);
      p_buffer.WriteFloat(0.0f);
      p_buffer.WriteFloat(0.0f);
    }
  }
}
