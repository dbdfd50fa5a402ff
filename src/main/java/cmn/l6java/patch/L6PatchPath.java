package cmn.l6java.patch;

//utility class for storing a patch's position w/i a bundle
//bank_index = index into the bundle where the bank is located
//patch_index = index into the bank at which the patch at the path is located
public class L6PatchPath
{

    private int m_bankindex = -1;
    private int m_patchindex = -1;
    private L6Patch m_patch = null;
    private L6PatchBank m_bank = null;
    private L6Bundle m_bundle = null;

    // pass in patch to follow
    public L6PatchPath(L6Bundle bun, L6Patch patch)
    {
        m_patch = patch;
        // Refreshes the bundle's links before they are read; Find only copies them.
        bun.ValidateChildren();
        Find();
    }

    // use this constructor if you don't have a L6Bundle to pass in, it should have parent bundle set
    public L6PatchPath(L6Patch patch)
    {
        // Nothing is refreshed here, so the links may be stale if the bank or bundle changed since
        // the last ValidateChildren.
        m_patch = patch;
        Find();
    }

    //pass in a bank to follow
    public L6PatchPath(L6PatchBank bank)
    {
        // Bank paths leave the patch null and the patch index -1.
        m_bank = bank;
        FindBank();
    }


    /**
     * Captures the values once; later moves in the bank or bundle are not tracked.
     */
    private void Find()
    {
        //ValidateChildren should already have happened
        m_bank = m_patch.GetExtraInfo().m_parent_bank;
        m_patchindex = m_patch.GetExtraInfo().m_index_into_parent_bank;
        // A bank with no bundle gives -1 and a null bundle.
        m_bankindex = (m_bank == null ? -1 : m_bank.GetExtraInfo().m_index_into_parent_bundle);
        m_bundle = (m_bank == null ? null : m_bank.GetExtraInfo().m_parent_bundle);
    }


    private void FindBank()
    {
        //ValidateChildren should already have happened
        m_patchindex = -1;
        // Throws if the bank passed in was null.
        m_bankindex = m_bank.GetExtraInfo().m_index_into_parent_bundle;
        m_bundle = m_bank.GetExtraInfo().m_parent_bundle;
    }


    //get index of this patch
    public int GetPatchIndex()
    {
        return (m_patchindex);
    }


    //get index of this bank
    public int GetBankIndex()
    {
        return (m_bankindex);
    }

    public L6Patch GetPatch()
    {
        return (m_patch);
    }

    public L6PatchBank GetBank()
    {
        return (m_bank);
    }

    public L6Bundle GetBundle()
    {
        return (m_bundle);
    }

    // is the patch index valid
    public boolean IsValidPatchIndex()
    {
        // Needs both indices, so a patch in a bank that is in no bundle is not valid.
        return (m_patchindex != -1 && m_bankindex != -1);
    }

    // is the bank index valid
    public boolean IsValidBankIndex()
    {
        return (m_bankindex != -1);
    }


    public String toString()
    {
        return ("bank_index = " + m_bankindex + " , patch_index = " + m_patchindex);
    }

    // ALL INVALID pass NULL

    // will fetch invalid (-1) if there is no parent bank
    public static int GetIndex(L6Patch patch)
    {
        // GetIndex and GetPatchIndex return the same value.
        if (patch == null) return(-1);
        return (patch.GetExtraInfo().m_index_into_parent_bank);
    }

    // will fetch invalid (-1) if there is no parent bank
    public static int GetPatchIndex(L6Patch patch)
    {
        if (patch == null) return(-1);
        return (patch.GetExtraInfo().m_index_into_parent_bank);
    }

    // will fetch invalid (-1) if there is no parent bundle
    public static int GetBankIndex(L6Patch patch)
    {
        if (patch == null || patch.GetExtraInfo().m_parent_bank == null) return(-1);
        return (patch.GetExtraInfo().m_parent_bank.GetExtraInfo().m_index_into_parent_bundle);
    }

    //get parent bundle
    public static L6Bundle GetParentBundle(L6Patch patch)
    {
        // Null at any step carries through, so a patch with no bank gives null.
        return (GetParent(GetParent(patch)));
    }

    //INVALID fetch will return -1
    public static int GetIndex(L6PatchBank bank)
    {
        if (bank == null) return(-1);
        return (bank.GetExtraInfo().m_index_into_parent_bundle);
    }

    public static L6PatchBank GetParent(L6Patch patch)
    {
        if (patch == null) return(null);
        return (patch.GetExtraInfo().m_parent_bank);
    }

    public static L6Bundle GetParent(L6PatchBank bank)
    {
        if (bank == null) return(null);
        return (bank.GetExtraInfo().m_parent_bundle);
    }

    // checks to see if the patch is in a bundle
    public static boolean IsPatchInBundle(L6Patch patch)
    {
        if (patch == null) return (false);

        L6PatchBank bank = patch.GetExtraInfo().m_parent_bank;
        if (bank == null) return (false);

        // make sure bank index's are VALID
        return (bank.GetExtraInfo().m_index_into_parent_bundle != -1 && patch.GetExtraInfo().m_index_into_parent_bank != -1);
    }


    // checks to see if the patch is in a bundle
    public static boolean IsPatchInBundle(L6Bundle bundle, L6Patch patch)
    {
        //bundle must be valid also
        if (patch == null || bundle == null) return (false);

        // Refreshes links first, so a stale link from an earlier bundle cannot give a false match.
        bundle.ValidateChildren();

        L6PatchBank bank = patch.GetExtraInfo().m_parent_bank;
        // Checks the bundle by identity.
        if (bank == null || bank.GetExtraInfo().m_parent_bundle != bundle) return (false);

        // make sure bank index's are VALID
        return (bank.GetExtraInfo().m_index_into_parent_bundle != -1 && patch.GetExtraInfo().m_index_into_parent_bank != -1);
    }

}
