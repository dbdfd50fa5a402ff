/*
 * Keeps metadata as four-character tag strings mapped to text, each value wrapped in a MetaTag
 * chunk so the set can be read from and written to an IFF list. The unicode flag given at
 * construction picks the list code (UNFO or INFO) and is copied into every tag made by SetTag,
 * deciding how that tag's text is read and written. Reading goes through AddIFFChunk, which turns
 * each chunk's code back into a tag string and calls SetTag; writing hands every stored MetaTag to
 * the writer.
 */
package cmn.l6java.patch;

import cmn.l6java.core.IL6SafeCloneable;
import cmn.l6java.core.L6Buffer;
import cmn.l6java.core.L6Dbg;
import cmn.l6java.io.iff.IL6IFFChunk;
import cmn.l6java.io.iff.IL6IFFContainer;
import cmn.l6java.io.iff.IL6IFFWriter;
import cmn.l6java.io.iff.L6IFFUtils;
import cmn.l6java.io.iff.L6IFF_FCC;
import cmn.l6java.utils.L6StaticUtils;

import java.util.HashMap;

/**
 * 
 * This class is a simple IFF container for Meta data<br>
 * Meta data lager can be added simply by adding it with a 4 char string
 * which will be converted to an internal FCC and the data as a string
 * which may be unicode or not depending on the 
 * object creation.<br>
 * <br>
 * For example:
 * <code>
 *   ...
 *   m_meta_tag_set.SetTag("AAUT", "Author");
 *   m_meta_tag_set.SetTag("TITL", "Title");
 *   m_meta_tag_set.SetTag("COMM", "Comment");
 *   m_meta_tag_set.SetTag("ARTI", "Artist");
 *   ...
 *   return m_meta_tag_set;
 *   
 * </code>
 */
public class L6MetaTagSet implements IL6IFFContainer, IL6SafeCloneable 
{
  protected boolean m_unicode = true;

  /**
   * Keys are the four-character tag strings and values are MetaTag objects; HashMap order is not
   * fixed, so neither is the order of written tags.
   */
  private HashMap m_tags = new HashMap();
  
  /**
   * One tag as an IFF chunk: m_fcc is its chunk code and m_unicode selects the string encoding for
   * reading and writing.
   */
  private class MetaTag implements IL6IFFChunk, IL6SafeCloneable
  {
    protected int m_fcc     = L6IFF_FCC.META;
    protected String m_data = "";
    protected boolean m_unicode = true;
    
    public MetaTag(int    p_four_char_code,
                   String p_data,
                   boolean p_unicode)
    {
      m_unicode = p_unicode;
      m_data    = p_data;
      m_fcc     = p_four_char_code;
    }
    
    public MetaTag(String p_tag, String p_data, boolean p_unicode)
    {
      m_unicode = p_unicode;
      m_data    = p_data;
      this.SetFCC(p_tag);
    }

    /**
     * Packs the first four characters of p_tag into a code; a tag shorter than four characters
     * throws StringIndexOutOfBoundsException.
     */
    public void   SetFCC (String p_tag) 
    { 
      m_fcc = L6IFFUtils.FCC(p_tag.charAt(0),
                             p_tag.charAt(1),
                             p_tag.charAt(2),
                             p_tag.charAt(3)); 
    }
    public String GetData()             { return m_data; }
    public void   SetData(String p_data){        m_data=p_data;  }
    public String toString() {return m_data;}
    public Object clone() throws CloneNotSupportedException
    {
      return new MetaTag(m_fcc, m_data, m_unicode);
    }
    
    /**
     * Reads the whole buffer as text in the tag's encoding, then passes it through ZeroTerminate.
     */
    public boolean ReadIFFChunk(L6Buffer p_buffer)
    {
      if(m_unicode)
      {
        m_data = p_buffer.ReadUnicodeString(p_buffer.GetSize());
      }else
      {
        m_data = p_buffer.ReadString(p_buffer.GetSize());        
      }
      m_data = L6StaticUtils.ZeroTerminate(m_data);
      return true;
    }

    public void WriteIFFChunk(L6Buffer p_buffer)
    {
      if(m_unicode)
      {        
        p_buffer.WriteUnicodeString(m_data, false);
      }else
      {
        p_buffer.WriteString(m_data, false);
      }      
    }

    public int GetIFFChunk_FourCharCode()
    {
      return m_fcc;
    }
    
  }
  
  public L6MetaTagSet(boolean p_unicode)
  {
    m_unicode = p_unicode;
  }
  
  /**
   * Returns null for a null tag, one not exactly four characters long, or one never set.
   */
  public String GetTag(String p_tag)
  {
    if(p_tag==null || p_tag.length()!=4)
    {
      return null;
    }
    
    Object l_obj = m_tags.get(p_tag);
    
    if(l_obj instanceof MetaTag)
    {
      return  ((MetaTag)l_obj).GetData();
    }else
    {
      return null;
    }
  }
  
  /**
   * Silently ignores null or wrongly sized tags and null data; setting an existing tag replaces
   * its entry with a new MetaTag in the set's current encoding.
   */
  public void SetTag(String p_tag, String p_data)
  {
    if(p_tag == null || p_tag.length()!=4 || p_data == null)
    {
      return;
    }
    
    if(p_tag.length() != 4)
    {
      L6Dbg.pl("Tried to set a meta tag with the key > 4 chars");
      return;
    }
    
    m_tags.put(p_tag, new MetaTag(p_tag, p_data, m_unicode));
  }
  
  /**
   * Builds a new set with the same encoding and a fresh MetaTag for each entry, so changing a tag
   * in the copy leaves the source untouched.
   */
  public Object clone() throws CloneNotSupportedException
  {
    L6MetaTagSet l_result = new L6MetaTagSet(m_unicode);
    for(Object l_key : m_tags.keySet())
    {
      Object l_value = m_tags.get(l_key);
      if(l_key instanceof String && l_value instanceof MetaTag)
      {          
        l_result.m_tags.put(l_key, ((MetaTag)l_value).clone());
      }
    }
    return l_result;
  }
  
  public IL6IFFContainer AddIFFContainer(int p_four_char_code){ return null;}
  
  public int GetIFFContainer_FourCharCode() 
  { 
    return m_unicode ? L6IFF_FCC.UNFO:L6IFF_FCC.INFO; 
  }
  
  public String toString()
  {
    return m_unicode ? "Meta Tags (unicode)":"Meta Tags";
  }
  public IL6IFFContainer CloseIFFContainer(){ return this;}
  
  /**
   * Converts the chunk code back to a four-character string, reads the whole buffer as text in the
   * set's encoding and stores it with SetTag; it returns 2, as the patch containers do for chunks
   * they take.
   */
  public int AddIFFChunk(int p_four_char_code, L6Buffer p_buffer)
  {
    String l_fcc =  L6IFFUtils.FCC2String(p_four_char_code);
    String l_data = m_unicode ? p_buffer.ReadUnicodeString (p_buffer.GetSize()):
                                p_buffer.ReadString        (p_buffer.GetSize()) ;
    SetTag(l_fcc, l_data);
    return 2;
  }
  
  public int GetIFFContainer_Type() 
  {
    return L6IFF_FCC.LIST;
  }
  
  /**
   * Each stored MetaTag is written as its own chunk under its own code.
   */
  public void WriteIFFContainer(IL6IFFWriter p_writer) 
  {
    p_writer.WriteObjects(m_tags.values().iterator());
  }
  
  
  
}
