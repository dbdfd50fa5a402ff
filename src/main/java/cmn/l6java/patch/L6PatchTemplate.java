package cmn.l6java.patch;

import cmn.l6java.io.iff.L6IFF_FCC;

public class L6PatchTemplate extends L6Patch
{
    // IMPLEMENTATION

    public L6PatchTemplate()
    {
        super();
    }

    // create with name, target MIDI ID and device version
    public L6PatchTemplate(String name, int target_id, int device_version)
    {
        super(name, target_id, device_version);
    }


    /**
     * Copies the given patch's name, target MIDI ID and device version into the template.
     */
    public L6PatchTemplate(L6Patch patch)
    {
        super(patch, patch.GetName(), patch.GetTargetMIDIID(), patch.GetTargetDeviceVersion().GetInt());
    }

    /**
     * A different container code from L6Patch, so a template is written and read as its own
     * container type.
     */
    public int GetIFFContainer_FourCharCode()
    {
        return(L6IFF_FCC.L6TE);
    }


    /**********************************************************************************************************************************/
    //structures that make up a template patch

    public interface TemplateItem
    {
        public String toString();
    }


}
