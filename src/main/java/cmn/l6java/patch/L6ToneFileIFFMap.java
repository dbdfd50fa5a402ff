package cmn.l6java.patch;

import cmn.l6java.io.iff.IL6IFFChunk;
import cmn.l6java.io.iff.IL6IFFContainer;
import cmn.l6java.io.iff.IL6IFFMap;
import cmn.l6java.io.iff.L6IFFChunk_RawBytes;
import cmn.l6java.io.iff.L6IFF_FCC;
import cmn.l6java.io.iff.L6SimpleIFFContainer;

/**
 * This class acts as a factory for .L6 file objects.
 * 
 */

public class L6ToneFileIFFMap implements IL6IFFMap
{
  /**
   * Built eagerly as a single shared, stateless factory.
   */
  private static L6ToneFileIFFMap g_instance = new L6ToneFileIFFMap();

  public static L6ToneFileIFFMap GetInstance()
  {
    return g_instance;
  }

  private L6ToneFileIFFMap()
  {
  }

  /**
   * Does the container code represent a known format? If so, instantiate a
   * container of the proper type; otherwise return a simple container.
   */
  public IL6IFFContainer CreateContainer(int code)
  {
    // The document code picks the patch kind and flags passed to each constructor; the numeric
    // arguments are kept exactly as written.
    if (code == L6IFF_FCC.L6PA) return new L6Patch(0);
    else if (code == L6IFF_FCC.L6AS) return new L6Patch(2);
    else if (code == L6IFF_FCC.L6FS) return new L6Patch(1);
    else if (code == L6IFF_FCC.L6TE) return new L6PatchTemplate();
    else if (code == L6IFF_FCC.L6BA) return new L6Bundle(true);
    else if (code == L6IFF_FCC.L6CO) return new L6Bundle(false);
    else if (code == L6IFF_FCC.BANK) return new L6PatchBank(null, 0, true);
    else if (code == L6IFF_FCC.FLDR) return new L6PatchBank(null, 0, false);
    else if (code == L6IFF_FCC.L6GP) return new L6GP1Patch();
    else if (code == L6IFF_FCC.SSLB) return new L6SoundDiverLIB();
    // Unknown codes still get a container, so parsing continues through unrecognized forms.
    return new L6SimpleIFFContainer(code);
  }

  /**
   * Creates a raw-byte chunk for any chunk code.
   */
  public IL6IFFChunk CreateChunk(int code)
  {
    // Every chunk is kept as raw bytes, whatever its code.
    return new L6IFFChunk_RawBytes(code);
  }
}
