package cmn.l6java.device;

import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;

import javax.swing.Icon;

/** Main interface for formatting a device location in various ways.
 */
public interface L6DeviceLocationFormatter {
    /** When calling the formatter's method, the data
     *  is written into the passed instance of its info.
     */
    public static class Info {
        /** Icon representing tone location.
         */
        public Icon icon = null;

        /** Location prefix of patch.
         */
        public String prefix = null;

        /** Subgroup within bank this patch is located, or 0 for none.
         */
        public int bank_subgroup = 0;
    }

    ////////////////////////////////////////////////////////////////////////////

    /** Format a long version for this tone location.
     */
    public static final int LONG_FORMAT = 0x01;

    /** Add "Modified" to long tone location info.
     */
    public static final int MODIFIED = 0x02;

    /** Get formatted tone location for the specific section.
     */
    public boolean GetDeviceLocationFormat(Info info, int dev_id, L6Patch patch, int section, int location, int flags);

    /** Get formatted bank location for the specific section.
     */
    public boolean GetDeviceLocationFormat(Info info, int dev_id, L6PatchBank bank, int section, int location);
}
