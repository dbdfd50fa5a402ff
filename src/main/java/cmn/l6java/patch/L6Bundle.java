package cmn.l6java.patch;

import cmn.l6java.core.L6Buffer;
import cmn.l6java.io.iff.IL6IFFContainer;
import cmn.l6java.io.iff.IL6IFFWriter;
import cmn.l6java.io.iff.L6IFFChunk_RawBytes;
import cmn.l6java.io.iff.L6IFF_FCC;

import java.util.Vector;

/**
 * An ordered list of patch banks that also loads and saves itself as an IFF list container.
 */
public class L6Bundle implements IL6IFFContainer
{
   /** list of <code>L6PatchBank</code> objects	*/
   private Vector m_banks=new Vector();
   private String m_name = null;
   private boolean m_fixed = false;
   private ExtraInfo m_extra_info = new ExtraInfo();

   public L6Bundle()
   {
   }

   public L6Bundle( boolean is_fixed )
   {
      m_fixed = is_fixed;
   }

   public void SetFixed( boolean is_fixed )
   {
      m_fixed = is_fixed;
   }

   public boolean IsFixed()
   {
      return m_fixed;
   }

  /** Returns the number of banks in the bundle		*/
  public int NumBanks()
  {
    return m_banks.size(); 
  }
  
  /** Gets a bank from the bundle
    * @param index index of the <code>L6PatchBank</code> - zero-based
    */
  public L6PatchBank GetBank(int index)
  {
    // An out-of-range index gives null instead of an exception.
    if(index<0||index>=m_banks.size()) return null;
    return (L6PatchBank)m_banks.get(index);
  }
  
  /** Sets a bank in the bundle
    * @param index index of the bank
    * @param bank  new bank to insert in the bundle
    * @return previous bank at that index
    */
  public L6PatchBank SetBank(int index, L6PatchBank bank)
  {
    if(index<0) return null;

    // make sure we have a valid entry for that index:
    EnsureValidIndex( index );
    // EnsureValidIndex guarantees the slot exists, so set never throws for a non-negative index.
    L6PatchBank set_result = 
      (L6PatchBank)m_banks.set(index, bank);

    // The old bank is unlinked before the new one is linked; setting the same bank again leaves it
    // correctly linked.
    InvalidateChild( set_result );
    ValidateChild( bank, index );

    return set_result;
  }
  
  /** Add a bank to the end of the list
    * @param bank  new bank to add to the bundle
    */
  public void AddBank(L6PatchBank bank)
  {
    int index = m_banks.size();
    m_banks.add( bank );
    ValidateChild( bank, index );
  }
  
  /** Inserts a bank into the middle of the list
    * @param bank  new bank to add to the bundle
    * @param index position to insert the bank at
    */
  public void InsertBank(L6PatchBank bank, int index)
  {
    m_banks.add( index, bank );
    // An insert shifts every later bank, so all parent indices are relinked.
    ValidateChildren();
  }
  
  /** Removes a bank
    * @param bank  bank object to remove from the bundle
    */
  public void RemoveBank(L6PatchBank bank)
  {
    boolean remove_result = m_banks.remove(bank);
    if( remove_result )
    {
      InvalidateChild( bank );
      ValidateChildren();
    }
  }

  /** Removes a bank
    * @param index index of the bank to remove from the bundle
    */
  public void RemoveBank(int index)
  {
    L6PatchBank remove_bank = null;
    // Vector.remove(int) throws for an index out of range instead of returning null.
    remove_bank = (L6PatchBank)m_banks.remove(index);

    if( remove_bank != null )
    {
      InvalidateChild( remove_bank );
      ValidateChildren();
    }
  }
  
  public Vector    GetBanks()
  { 
    // Returns the live vector, so direct edits skip parent linking.
    return m_banks;
  }

  public Vector    SetBanks(Vector v)
  {
    // Old banks are unlinked before the swap, and the new ones are linked afterwards.
    InvalidateChildren();
    m_banks = v;
    ValidateChildren();
    return m_banks;
  }

   public void SetName( String name )
   {
      m_name = name;
   }

   public String GetName()
   {
      return m_name;
   }

   public String toString()
   {
      return "Bundle: (" + m_banks.size() + " banks) " + ( ( m_fixed ) ? "(fixed)" : "(non-fixed)" );
   }

   private void EnsureValidIndex( int index )
   {
      if( index >= m_banks.size() )
      {
         // Gaps are filled with nulls, which GetBank returns and which other loops here do not
         // guard against.
         m_banks.setSize(index + 1);
      }
   }

   public void RemoveAllBanks()
   {
      // Banks are not unlinked, so they still refer to this bundle.
      m_banks.removeAllElements();
   }

   public L6PatchBank FindBank( String name )
   {
      for( int i=0; i<NumBanks(); i++ )
      {
         L6PatchBank bank = GetBank(i);
         // Throws on a null slot; a null name throws at once, even when banks exist.
         if( name.equals( bank.GetName() ) ) return bank;
      }
      return null;
   }

   public int FindBank( L6PatchBank bank )
   {
      for( int i=0; i<NumBanks(); i++ )
      {
         // Matches by identity, not equals.
         if( bank == GetBank(i) ) return i;
      }
      return -1;
   }

   // PARENT-LINKING METHODS:
   private void ValidateChild( L6PatchBank child, int index )
   {
      if( child != null )
      {
         child.GetExtraInfo().m_parent_bundle = this;
         child.GetExtraInfo().m_index_into_parent_bundle = index;
      }
   }
   
   private void InvalidateChild( L6PatchBank child )
   {
      if( child != null )
      {
         child.GetExtraInfo().m_parent_bundle = null;
         child.GetExtraInfo().m_index_into_parent_bundle = -1;
      }
   }
   
   public void ValidateChildren()
   {
      int nb = NumBanks();
      L6PatchBank b = null;
      for( int i=0; i<nb; i++ )
      {
         b = GetBank(i);
         ValidateChild( b, i );
         // Also relinks each bank's patches; null slots are skipped.
         if( b != null ) b.ValidateChildren();
      }
   }

   public void InvalidateAll()
   {
      int nb = NumBanks();
      L6PatchBank b = null;
      for( int i=0; i<nb; i++ )
      {
         b = GetBank(i);
         InvalidateChild( b );
         if( b != null ) b.InvalidateChildren();
      }
   }

   private void InvalidateChildren()
   {
      int nb = NumBanks();
      for( int i=0; i<nb; i++ )
      {
         InvalidateChild( GetBank(i) );
      }
   }

   public void finalize()
   {
   }

   public void SetTargetAll( int target )
   {
      for( int b=0; b<NumBanks(); b++ )
      {
         if( GetBank(b) != null ) GetBank(b).SetTargetAll( target );
      }
   }

   public void SetTranslatedFlagAll( boolean translated )
   {
      // The flag is set or cleared on the bundle, each bank and each patch with the bundle's bit
      // value.
      if( translated ) m_extra_info.m_flags |=  L6Bundle.ExtraInfo.FLAG_WAS_TRANSLATED;
      else             m_extra_info.m_flags &= ~L6Bundle.ExtraInfo.FLAG_WAS_TRANSLATED;
      
      for( int b=0; b<NumBanks(); b++ )
      {
         L6PatchBank bank = GetBank(b);
         if( bank == null ) continue;
         L6PatchBank.ExtraInfo info = bank.GetExtraInfo();
         if( translated ) info.m_flags |=  L6Bundle.ExtraInfo.FLAG_WAS_TRANSLATED;
         else             info.m_flags &= ~L6Bundle.ExtraInfo.FLAG_WAS_TRANSLATED;

         for( int p=0; p<bank.NumPatches(); p++ )
         {
            L6Patch.ExtraInfo pinfo = bank.GetPatch(p).GetExtraInfo();
            if( translated ) pinfo.m_flags |=  L6Bundle.ExtraInfo.FLAG_WAS_TRANSLATED;
            else             pinfo.m_flags &= ~L6Bundle.ExtraInfo.FLAG_WAS_TRANSLATED;
         }
      }
   }

   public int GetTargetDeviceID()
   {
      int target = -1;
      for( int b=0; b<NumBanks(); b++ )
      {
         L6PatchBank bank = GetBank(b);
         if( bank == null ) continue;
         target = bank.GetTargetDeviceID();
         // Returns the first bank's target other than -1, or -1 when no bank has one.
         if( -1 != target ) return target;
      }
      return target;
   }

   public class ExtraInfo {
      public static final int FLAG_WAS_TRANSLATED = 0x01;
      public int m_flags = 0;

      public void Invalidate()
      {
         m_flags = 0;
      }
   }

   public final ExtraInfo GetExtraInfo()
   {
      return m_extra_info;
   }

   //#########################################################################
   // I F . IL6IFFContainer
   //#########################################################################
   public IL6IFFContainer AddIFFContainer( int fcc )
   {
      // BANK chunks become fixed banks and FLDR chunks non-fixed ones; parent links are set later
      // in CloseIFFContainer.
      if( fcc == L6IFF_FCC.BANK )
      {
         L6PatchBank bank = new L6PatchBank();
         bank.SetFixed( true );
         m_banks.add( bank );
         return bank;
      }
      else if( fcc == L6IFF_FCC.FLDR )
      {
         L6PatchBank bank = new L6PatchBank();
         bank.SetFixed( false );
         m_banks.add( bank );
         return bank;
      }
      return null;
   }

   public int GetIFFContainer_FourCharCode()
   {
      // Fixed and non-fixed bundles are written under different four-character codes.
      return ( ( m_fixed ) ? L6IFF_FCC.L6BA : L6IFF_FCC.L6CO );
   }

   public IL6IFFContainer CloseIFFContainer()
   {
      ValidateChildren();
      return this;
   }

   public int AddIFFChunk( int fcc, L6Buffer buffer )
   {
      if( fcc == L6IFF_FCC.HEAD )
      {
         // The HEAD chunk returns 2 and every other chunk returns 1; the result is handled by the
         // IFF reader.
         return 2;
      }
      else
      {
         return 1;
      }
   }

   public int GetIFFContainer_Type()
   {
      return FCC_LIST;
   }

   public void WriteIFFContainer( IL6IFFWriter writer )
   {
      // write the 'head' chunk (version)
      L6IFFChunk_RawBytes head_chunk = new L6IFFChunk_RawBytes( L6IFF_FCC.HEAD );
      // The head chunk holds version 1 and must come before the banks.
      head_chunk.Write32( 1 );
      writer.WriteChunk( head_chunk );

      // write banks:
      writer.WriteObjects( m_banks );
   }
   // END .  IL6IFFContainer   

}
