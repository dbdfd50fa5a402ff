package cmn.l6java.patch;

import cmn.l6java.io.L6FileUtils;
import cmn.l6java.io.iff.IL6IFFContainer;
import cmn.l6java.io.iff.L6IFFParser;
import cmn.l6java.io.iff.L6IFFUtils;
import cmn.l6java.io.iff.L6IFF_FCC;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class provides useful utility functions for L6 patch data.
 * 
 */

public class L6PatchUtils
{
  /**
   * Result codes for classifying a document; none of the methods shown here returns them.
   */
  public static final int TYPE_UNKNOWN = -1;
  public static final int TYPE_PATCH = 0;
  public static final int TYPE_BUNDLE = 1;

  /**
   * Only static helpers; no instances.
   */
  private L6PatchUtils() {}

  public static Object LoadPatchObject(File file) throws IOException
  {
    // The map turns known FourCC containers into patch, bundle or LIB objects before conversion.
    Object o = L6IFFUtils.LoadFile(file, L6ToneFileIFFMap.GetInstance());
    return L6PatchUtils.ConvertPatchObject(o, file);
  }

  /**
   * Returns null for a null stream. Otherwise the stream is always closed, even when parsing
   * throws.
   */
  public static Object LoadPatchObject(InputStream is) throws IOException
  {
    if (is == null) return null;
    Object o = null;
    try
    {
      L6IFFParser parser = new L6IFFParser(is, L6ToneFileIFFMap.GetInstance());
      IL6IFFContainer doc = parser.ParseDocument();
      o = doc;
    }
    finally
    {
      is.close();
    }
    // No file is passed, so a blank name stays blank.
    return L6PatchUtils.ConvertPatchObject(o, null);
  }

  /**
   * Returns null when the file holds a bundle or another non-patch type, not only on failure.
   */
  public static L6Patch LoadPatch(File file) throws IOException
  {
    Object o = LoadPatchObject(file);
    if (o instanceof L6Patch) return (L6Patch)o;
    return null;
  }

  /**
   * Closes the stream. Returns null for any result that is not a single L6Patch.
   */
  public static L6Patch LoadPatch(InputStream is) throws IOException
  {
    Object o = LoadPatchObject(is);
    if (o instanceof L6Patch) return (L6Patch)o;
    return null;
  }

  /**
   * Returns true if a FourCC code represents a patch document type.
   */
  public static boolean IsPatch_FCC(int fcc)
  {
    if (fcc == L6IFF_FCC.L6PA
        || fcc == L6IFF_FCC.L6AS
        || fcc == L6IFF_FCC.L6FS
        || fcc == L6IFF_FCC.L6TE
        || fcc == L6IFF_FCC.L6GP)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns true if a FourCC code represents a bundle document type.
   */
  public static boolean IsBundle_FCC(int fcc)
  {
    if (fcc == L6IFF_FCC.L6BA
        || fcc == L6IFF_FCC.L6CO
        || fcc == L6IFF_FCC.SSLB)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns a different object representation for certain file types.
   * <P>
   * Given an existing object that was parsed from an IL6IFFContainer instance,
   * this method may return a different object representation of the data that
   * is possible based on the data's original container type.
   * <P>
   */
  public static Object ConvertPatchObject(Object o, File file)
  {
    // GP1 and Sound Diver LIB data become native objects and are flagged as translated. A failed
    // conversion yields null, and the naming step then does nothing.
    if (o instanceof L6GP1Patch)
    {
      L6Patch patch = ( (L6GP1Patch)o ).CreatePatch(null);
      if (patch != null) patch.SetTranslatedFlag();
      o = patch;
    }
    else if (o instanceof L6SoundDiverLIB)
    {
      L6Bundle bundle = ( (L6SoundDiverLIB)o ).CreateBundle();
      if (bundle != null) bundle.SetTranslatedFlagAll(true);
      o = bundle;
    }

    // Runs after conversion, so converted patches and bundles also get a file-derived name when
    // theirs is null or empty.
    if (file != null)
    {
      // Assign blank names based on file name
      if (o instanceof L6Patch)
      {
        L6Patch patch = (L6Patch)o;
        String s = patch.GetName();
        if ((s == null) || (s.equals("")))
        {
          // For example, "My%0041mp.l6t" gives the name "MyAmp" if GetNameWithoutExtension drops
          // ".l6t".
          patch.SetName(FixNameString(L6FileUtils.GetNameWithoutExtension(file)));
        }
      }
      else if (o instanceof L6Bundle)
      {
        L6Bundle grid = (L6Bundle)o;
        String s = grid.GetName();
        if ((s == null) || (s.equals("")))
        {
          grid.SetName(FixNameString(L6FileUtils.GetNameWithoutExtension(file)));
        }
      }
    }

    return o;
  }

  /**
   * A helper function to replace special sequences in names parsed from L6
   * files with their real characters. Currently this only translates escaped
   * Unicode characters, which are represented as [%xxxx], where [xxxx] is a hex
   * value of 4 digits.
   */
  public static String FixNameString(String s)
  {
    if (s == null) { return null; }
    // Characters outside an escape are copied unchanged, one at a time.
    StringBuffer out = new StringBuffer();
    for (int i = 0, n = s.length(); i < n; i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '%':
          // On a truncated sequence, return what has been translated so far.
          try
          {
            // Each ++i moves past a consumed hex digit, so the loop resumes after the four-digit
            // escape. For example, "%0041" gives 'A'.
            c = (char)((Character.digit(s.charAt(++i), 16) << 4) | Character.digit(s.charAt(++i), 16));
            c = (char)((c << 4) | Character.digit(s.charAt(++i), 16));
            c = (char)((c << 4) | Character.digit(s.charAt(++i), 16));
            out.append(c);
          }
          catch (IndexOutOfBoundsException ioob)
          {
            // Reading past the end throws, so a trailing "%12" is dropped and the text before it
            // is kept.
            return out.toString();
          }
          break;

        default:
          out.append(c);
      }
    }
    return out.toString();
  }
}
