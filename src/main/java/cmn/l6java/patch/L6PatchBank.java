package cmn.l6java.patch;

import cmn.l6java.core.IL6SafeCloneable;
import cmn.l6java.core.L6Buffer;
import cmn.l6java.io.iff.IL6IFFContainer;
import cmn.l6java.io.iff.IL6IFFWriter;
import cmn.l6java.io.iff.L6IFFChunk_RawBytes;
import cmn.l6java.io.iff.L6IFF_FCC;
import cmn.l6java.utils.L6StaticUtils;

import java.util.Vector;

//
// a bank of patches
//

public class L6PatchBank implements IL6IFFContainer, IL6SafeCloneable
{

	private ExtraInfo m_extra_info = new ExtraInfo();
	/**
	 * Slots may hold null: setSize pads with nulls, and GetPatch returns them as is.
	 */
	private Vector m_patches = new Vector();
	private String m_name = null;
	/**
	 * The fixed flag only selects the IFF container code (BANK or FLDR); add, insert and remove
	 * never check it or m_fixed_size.
	 */
	private boolean m_fixed = false;
	private int m_fixed_size = -1;

    //
    // create bank with name and numPatches...if fixed flag is set, it becomes a fixed-size bank
    //

    public L6PatchBank(String name, int numPatches, boolean fixed)
    {
        m_name = name;
        // Pads the list with numPatches null slots, so NumPatches counts empty slots too.
        m_patches.setSize(numPatches);
        if (fixed)
        {
            m_fixed = true;
            m_fixed_size = numPatches;
        }
    }

    public L6PatchBank()
    {
        this(null, 0, false);
    }

    public L6PatchBank(String name)
    {
        this(name, 0, false);
    }

    public L6PatchBank(String name, int numPatches)
    {
        this(name, numPatches, false);
    }


    //
    //is this a fixed bank
    //

    public boolean IsFixed()
    {
        return (m_fixed);
    }

    public void SetFixed(boolean fixed)
    {
        m_fixed = fixed;
    }


    //
    // get number of patches
    //

    public int NumPatches()
    {
        return (m_patches.size());
    }

    //returns null on a bad index
    public L6Patch GetPatch(int index)
    {
        if (index >=0 && index < m_patches.size())
            return ((L6Patch) m_patches.get(index));
        else
            return (null);
    }

    //
    // if patch already exists at index this replaces it.
    //
    // returns the patch that was at position index or null if there was none
    //

    public L6Patch SetPatch(int index, L6Patch patch)
    {
        if (index < 0) return (null);

        // Grows the list with null slots so set() cannot throw; SetPatch(5, p) on an empty bank
        // leaves slots 0 to 4 null and size 6.
        EnsureValidIndex(index);

        L6Patch ret = (L6Patch) m_patches.set(index, patch);

        // The replaced patch loses its parent link before the new one gets it, so passing the same
        // patch back in still ends up linked.
        InvalidateChild(ret);
        ValidateChild(patch, index);

        return(ret);
    }

    public void AddPatch(L6Patch patch)
    {
        int index = m_patches.size();
        m_patches.add(patch);
        ValidateChild(patch, index);
    }

    public void InsertPatch(L6Patch patch, int index)
    {
        // An index equal to the size appends; a larger or negative one is ignored without notice.
        if (index <= m_patches.size())
        {
            m_patches.insertElementAt(patch, index);
            // Every patch after the insert point moves up one, so all indices are refreshed, not
            // just the new one.
            ValidateChildren();
        }
    }

    public void InsertPatches(Vector new_patches, int index)
    {
        new_patches.size();
        if (index <= m_patches.size())
        {
            m_patches.addAll(index, new_patches);
            ValidateChildren();
        }
    }

    public void RemovePatch(L6Patch patch)
    {
        // Matches with equals(), not identity, and removes only the first match.
        if (m_patches.remove(patch))
        {
            InvalidateChild(patch);
            ValidateChildren();
        }
    }

    public void RemovePatch(int index)
    {
        // Vector throws for an index out of range, unlike GetPatch which returns null.
        L6Patch patch = (L6Patch) m_patches.remove(index);
        if (patch != null)
        {
            InvalidateChild(patch);
            // Later patches shift down one, so their stored indices must be refreshed.
            ValidateChildren();
        }
    }


    public int FindPatch(L6Patch patch)
    {
        int i, num = m_patches.size();
        // Compares by identity, unlike RemovePatch(L6Patch) which uses equals().
        for (i = 0; i < num; i++)
            if (m_patches.get(i) == patch) return(i);

        return(-1); // not found
    }


    public L6Patch FindPatch(String name)
    {
        for (int i = 0; i < m_patches.size(); i++)
        {
            L6Patch p = GetPatch(i);
            // Null slots are skipped; a null name throws on the first non-empty slot.
            if (p != null && name.equals(p.GetName()))
                return(p);
        }

        return(null);
    }

    public Vector GetPatches()
    {
        // Returns the live list; changing it directly skips the parent and index updates done by
        // the mutators.
        return(m_patches);
    }

    // Don't use this unless you really know what you're doing!
    // The given vector is used directly as this bank's patch list.
    public Vector SetPatches(Vector patches)
    {
        // first invalidate all children
        InvalidateChildren();

        // now set patches
        m_patches = patches;

        // validate children
        ValidateChildren();

        return(m_patches);
    }

    public void SetName(String name)
    {
        m_name = name;
    }


    public String GetName()
    {
        return (m_name);
    }



    public String toString()
    {
        return ("Bank: " + m_name + " (" + m_patches.size() +" patches)");
    }


    //
    // make sure size of array is big enough to set patch at position 'index'
    //

    private void EnsureValidIndex(int index)
    {
        if (index >= m_patches.size())
            m_patches.setSize(index + 1);
    }


	/**
	 * The copy keeps name, size and fixed flag but starts with a new, empty ExtraInfo.
	 */
	public Object clone()
	{
		//create a new one
		L6PatchBank bank = new L6PatchBank(GetName(), NumPatches(), IsFixed());

		for (int i = 0; i < NumPatches(); i++)
			if (GetPatch(i) != null)
				bank.SetPatch(i, (L6Patch) (GetPatch(i).clone()));

        // SetPatch has already linked each clone; this only refreshes them all again.
        bank.ValidateChildren();

		return(bank);
	}


	/**
	 * Every patch keeps a back-link and its slot number; these must match the real slot after any
	 * reorder, or L6PatchPath reports wrong positions.
	 */
	private void ValidateChild(L6Patch patch, int index_into_parent_bank)
	{
		if (patch != null)
		{
			patch.GetExtraInfo().m_parent_bank = this;
			patch.GetExtraInfo().m_index_into_parent_bank = index_into_parent_bank;
		}
	}

	private void InvalidateChild(L6Patch patch)
	{
		if (patch != null)
		{
			patch.GetExtraInfo().m_parent_bank = null;
			patch.GetExtraInfo().m_index_into_parent_bank = -1;
		}
	}


	public void ValidateChildren()
	{
		int n = NumPatches();

		// Null slots are skipped by ValidateChild.
		for (int i = 0; i < n; i++)
		{
            ValidateChild(GetPatch(i), i);
		}
	}

	public void InvalidateChildren()
	{
		int n = NumPatches();

		for (int i = 0; i < n; i++)
		{
            InvalidateChild(GetPatch(i));
		}
	}


	//set all patches to point at this MIDI ID as target
	public void SetTargetAll(int target)
	{
		for (int i = 0, n = NumPatches(); i < n; i++)
			if (GetPatch(i) != null) GetPatch(i).SetTargetMIDIID(target);
	}

	// gets the target device ID (first one that is set)
	public int GetTargetDeviceID()
	{
		int id = -1;
	    for (int i = 0, n = NumPatches(); i < n; i++)
		{
			if (GetPatch(i) == null) continue;
			id = GetPatch(i).GetTargetMIDIID();
			if (id != -1) return(id);
		}
		return(id);
	}


/////////////////////////////////////////////////////////////////////////////
	
	// ExtraInfo
	
	public final ExtraInfo GetExtraInfo()
	{
		return(m_extra_info);
	}

	/**
	 * Set by the owning bundle, not by this bank; -1 means no bundle.
	 */
	public class ExtraInfo
	{


		public L6Bundle m_parent_bundle = null;
		public int m_index_into_parent_bundle = -1;
		public int m_flags = 0;

		// reset to the unparented state
		public void Invalidate()
		{
			m_parent_bundle = null;
			m_index_into_parent_bundle = -1;
			m_flags = 0;
		}

		public static final int FLAG_WAS_TRANSLATED = (1 << 0);

	}

/////////////////////////////////////////////////////////////////////////////

    //
    // read a chunk from the file
    //

	public int AddIFFChunk(int id, L6Buffer buf)
	{
		switch (id)
		{
		// BINF holds a reserved 32-bit word and then the name in 32 Unicode characters, padded;
		// the padding is stripped on read.
		case L6IFF_FCC.BINF:
			L6IFFChunk_RawBytes binf = new L6IFFChunk_RawBytes(id, buf);
            binf.Read32(); //reserved
            m_name = L6StaticUtils.StripTrailingNullsAndSpaces(binf.ReadUnicodeString(32));
			// The return value goes back to the IFF reader: 2 for a handled chunk, 1 for an
			// ignored one.
			return(2);

		default:
			return(1);
        }
	}


	public IL6IFFContainer AddIFFContainer(int fcc)
	{
		L6Patch p = null;
		if (fcc ==  L6IFF_FCC.L6PA)
		{
			p = new L6Patch();
			p.SetType(0);
		}
		else if (fcc ==  L6IFF_FCC.L6AS)
		{
			p = new L6Patch();
			p.SetType(2);
		}
		else if (fcc ==  L6IFF_FCC.L6FS)
		{
			p = new L6Patch();
			p.SetType(1);
		}
		else return(null);

		// Appended without a parent link; CloseIFFContainer links all patches once reading is
		// done.
		m_patches.add(p);
		return(p);
	}

	public int GetIFFContainer_FourCharCode()
	{
		return(m_fixed ? L6IFF_FCC.BANK : L6IFF_FCC.FLDR);
	}


	public int GetIFFContainer_Type()
	{
		return(FCC_LIST);
	}


	public IL6IFFContainer CloseIFFContainer()
	{
		ValidateChildren();
		return(this);
	}


	public void WriteIFFContainer(IL6IFFWriter writer)
	{
		// write BINF
		L6IFFChunk_RawBytes binf = new L6IFFChunk_RawBytes(L6IFF_FCC.BINF);

		binf.Write32(0); //write reserved
		// The name is written into a fixed field of 32 characters, the same layout AddIFFChunk
		// reads.
		binf.WriteUnicodeString(m_name, 32);

		writer.WriteChunk(binf);

        writer.WriteObjects(m_patches);
	}

}
