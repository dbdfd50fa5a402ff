/*
 * Turns a SoundDiver LIB IFF form into tone patches. The IFF parser hands chunks to AddIFFChunk,
 * which reads each LENT entry chunk. An entry with tone data becomes an L6Patch, built by
 * CreatePatchFromData and the Map helpers. An entry without tone data is kept only as its name.
 * Entries collect in m_data in chunk order. CloseIFFContainer returns this object, and
 * CreateBundle later gathers the patches into a single bank inside a new bundle.
 */
package cmn.l6java.patch;

import cmn.l6java.core.L6Buffer;
import cmn.l6java.io.iff.IL6IFFContainer;
import cmn.l6java.io.iff.IL6IFFWriter;
import cmn.l6java.io.iff.L6IFF_FCC;

import java.util.Vector;

/**
 * This class represents a Sound Diver format L6 .LIB file.
 * 
 */
public class L6SoundDiverLIB implements IL6IFFContainer
{
  /**
   * Mixed contents: an L6Patch for each entry that carried tone data, or a String name for a named
   * entry without data.
   */
  private Vector m_data = new Vector();

  /**
   * String entries are skipped, so a LIB holding only names yields a bundle whose one bank has no
   * patches.
   */
  public L6Bundle CreateBundle()
  {
    L6PatchBank bank = new L6PatchBank("LIB file Tones");
    Vector patches = new Vector();
    for (int i = 0; i < m_data.size(); i++)
    {
      Object o = m_data.get(i);
      if (o instanceof L6Patch) patches.add(o);
    }
    bank.SetPatches(patches);
    L6Bundle bundle = new L6Bundle(false);
    bundle.AddBank(bank);
    return bundle;
  }

  public void WriteIFFContainer(IL6IFFWriter writer)
  {
  }

  public int GetIFFContainer_Type()
  {
    return L6IFF_FCC.FORM;
  }

  public int GetIFFContainer_FourCharCode()
  {
    return L6IFF_FCC.SSLB;
  }

  // MARK: Constructors

  public L6SoundDiverLIB()
  {
  }

  // MARK: IL6IFFContainer methods

  public IL6IFFContainer AddIFFContainer(int fcc)
  {
    return null;
  }

  /**
   * Returns 2 for the LHDR, WSEQ and LENT codes and 1 for every other code; only LENT content is
   * actually read.
   */
  public int AddIFFChunk(int chunk_fcc, L6Buffer buffer)
  {
    if (chunk_fcc == L6IFF_FCC.LHDR) return 2;
    if (chunk_fcc == L6IFF_FCC.WSEQ) return 2;
    if (chunk_fcc == L6IFF_FCC.LENT)
    {
      // 8 bytes: User Tone/FX record offset
      // 5 bytes: Empty
      byte[] data = new byte[13];
      // The 13-byte prefix has to be consumed first because the name-length byte follows it
      // directly.
      buffer.ReadBytes(data);

      // Records flagged in the header carry tone data
      boolean hasData = (data[1] == 0x2a) || (((data[0] & 0xff) == 0x80) && ((data[1] & 0xff) == 0xff));

      // String - Length is in previous byte, bytes are actual ASCII characters
      byte length = buffer.Read8();
      String name = buffer.ReadASCIIString(length);
      // An entry counts as having data when prefix byte 1 is 0x2a, or when bytes 0 and 1 are 0x80
      // and 0xff.
      if (hasData)
      {
        buffer.Read8(); // Skip 1 byte: Empty
        // A size byte of 0x40 gives extra = 9, and those 9 bytes are skipped before the tone
        // bytes; a size of 0x37 or less skips nothing.
        int extra = buffer.Read8() - 0x37; // Size of data after this field, beyond the tone data
        if (extra > 0) buffer.ReadBytes(new byte[extra]);
        // The 0x37 (55) tone bytes cover every offset CreatePatchFromData reads, the highest being
        // 54 (53 plus its second byte).
        data = new byte[0x37];
        buffer.ReadBytes(data);

        // Copy data to patch object
        m_data.add(CreatePatchFromData(data, name));
      }
      else if (length > 0)
      {
        // An entry with no data and an empty name is dropped entirely.
        m_data.add(name);
      }

      return 2;
    }
    return 1; // Skip all other chunks
  }

  public IL6IFFContainer CloseIFFContainer()
  {
    // Returning itself makes this object the parsed document, which ConvertPatchObject then turns
    // into a bundle.
    return this;
  }

  /**
   * Creates nine models with fixed ids and slots, fills their parameters from byte offsets, and
   * loads them into the patch only after all mapping is done. Each parameter id is an index base
   * plus a position.
   */
  private L6Patch CreatePatchFromData(byte[] data, String name)
  {
    // Create to "neutral" objects
    L6Patch patch = new L6Patch(name, 768, 0);
    L6Model core = new L6Model(-1, 196608, true, 0);
    L6Model cabinet = new L6Model(-1, 196609, true, 0);
    L6Model core2 = new L6Model(33554433, 131072, false, 0);
    L6Model powerAmp = new L6Model(34275330, 196611, true, 0);
    L6Model fx1 = new L6Model(33685504, 327684, false, 0);
    L6Model fx2 = new L6Model(33816576, 327685, false, 0);
    L6Model fx3 = new L6Model(-1, 327683, false, 0);
    L6Model fx4 = new L6Model(34013185, 327682, false, 0);
    L6Model geq = new L6Model(33947649, 131074, false, 0);

    // Parameter index bases
    final int knob = 1048576;
    final int raw = 0;
    final int halfKnob = 65536;
    final int enable = 2097152;

    // Offset 0-8: Amp
    MapModel(data, core, 8, m_amp_model_list);
    MapHalfKnob(data, core, 9, knob + 3);
    MapHalfKnob(data, core, 10, knob + 6);
    MapHalfKnob(data, core, 11, knob + 0);
    MapHalfKnob(data, core, 12, knob + 1);
    MapHalfKnob(data, core, 13, knob + 2);
    MapHalfKnob(data, core, 14, knob + 4);
    MapHalfKnob(data, core, 15, knob + 5);
    MapBool(data, core, 0, raw + 7); // Input Level
    MapBool(data, core, 1, raw + 8); // Input Select
    MapBool(data, core, 2, raw + 9); // Noise Gate
    MapBool(data, core, 7, raw + 10); // Input Thru

    // Offset 44-45: Cabinet
    MapModel(data, cabinet, 44, m_cab_model_list);
    MapHalfKnob(data, powerAmp, 45, knob + 0); // Presence

    // Offset 6, 16-23: EQ
    MapEnable(data, core2, 6); // EQ
    // One byte masked to 0..96 is spread over -96..0, so a byte of 48 gives -48.0.
    MapRange(data, core2, 16, raw + 0, 1, 0xff, 0, 96, -96.0f, 0.0f); // Shift
    MapHalfKnob(data, core2, 17, raw + 3); // Low Select
    MapKnob(data, geq, 18, raw + 1); // Low Boost
    MapKnob(data, geq, 19, raw + 3); // Low Freq
    MapKnob(data, geq, 20, raw + 2); // High Boost
    // When byte 24 is zero, fx4 is moved to a different slot before its parameters are set.
    if (data[24] == 0) fx4.SetSlot(131073);
    MapKnob(data, fx4, 22, raw + 3); // High Freq
    MapKnob(data, fx4, 23, raw + 4); // Q

    // Offset 3: Delay
    MapEnable(data, fx1, 3);
    // Four bytes starting at offset 26 are read big-endian and masked with 0x1ffff. The result is
    // scaled so that 0 gives 0.0 and 98303 gives 3150.737.
    MapRange(data, fx1, 26, knob + 0, 4, 0x1ffff, 0, 98303, 0.0f, 3150.737f); // Delay Time
    MapHalfKnob(data, fx1, 34, knob + 1); // R:L Offset
    MapHalfKnob(data, fx1, 36, halfKnob + 1); // Feedback

    // Offset 5: Reverb
    MapEnable(data, fx2, 5);
    fx2.SetID(data[38] == 0 ? 33816577 : 33816576); // Type
    MapHalfKnob(data, fx2, 39, knob + 0); // Decay
    MapHalfKnob(data, fx2, 40, knob + 2); // Density
    MapHalfKnob(data, fx2, 41, knob + 3); // Tone
    MapHalfKnob(data, fx2, 42, knob + 4); // Spread
    MapHalfKnob(data, fx2, 43, halfKnob + 2); // Gain

    // Offset 4, 46-48, 49-53(vary by type): Effects
    MapEnable(data, fx3, 4);

    // Map the model, then the parameters based on type
    MapModel(data, fx3, 46, m_fx_model_list);
    // fxType is the raw byte, not the index clamped by MapModel, so a negative or out-of-range
    // byte still drives the switch below.
    int fxType = (int)data[46];
    int fxModel = fx3.GetID();

    // Enable delay for these FX types
    switch (fxType)
    {
      case 4:
      case 5:
      case 6:
      case 7:
      case 12:
      case 13:
      case 14:
      case 15:
        // This runs after MapEnable on offset 3, so for these FX types the delay is enabled even
        // when its own enable byte is zero.
        fx1.SetEnabled(true);
        break;
    }

    // The switch keys on the mapped model id, so list entries that share an id share a parameter
    // layout; ids not listed get no extra parameters.
    switch (fxModel)
    {
      case 33751040:
      case 33751041:
      case 33751055:
      case 33751056:
        MapSpeed(data, fx3, 48, knob + 0, 2, 0x1fff);
        MapRange(data, fx3, 50, knob + 1, 2, 0x01ff, 0, 312, 0.0f, 1.0f);
        MapRange(data, fx3, 52, knob + 2, 1, 0xff, 0, 127, -1.0f, 1.0f);
        MapRange(data, fx3, 53, knob + 3, 2, 0x03ff, 0, 780, 0.0f, 1.0f);
        break;

      case 33751042:
        fx3.SetParamBoolean(knob + 0, (data[48] != 0), true);
        MapSpeed(data, fx3, 49, knob + 1, 2, 0x0fff);
        MapSpeed(data, fx3, 51, knob + 2, 2, 0x0fff);
        break;

      case 33554432:
        fx3.SetParamInt(knob + 0, data[48], true);
        break;

      case 33751043:
        MapSpeed(data, fx3, 48, knob + 0, 2, 0x0fff);
        MapKnob(data, fx3, 50, knob + 1);
        break;

      case 33554440:
        MapHalfKnob(data, fx3, 48, knob + 0);
        break;
    }

    // Add all models
    patch.LoadModel(core);
    patch.LoadModel(cabinet);
    patch.LoadModel(core2);
    patch.LoadModel(powerAmp);
    patch.LoadModel(fx1);
    patch.LoadModel(fx2);
    patch.LoadModel(fx3);
    patch.LoadModel(fx4);
    patch.LoadModel(geq);

    return patch;
  }

  private void MapKnob(byte[] data, L6Model model, int n, int i)
  {
    // Signed byte divided by 127: 127 gives 1.0 and 64 gives about 0.504.
    model.SetParamFloat(i, (data[n]) / 127.0f, true);
  }

  private void MapHalfKnob(byte[] data, L6Model model, int n, int i)
  {
    // Signed byte divided by 63: 63 gives 1.0 and 32 gives about 0.508.
    model.SetParamFloat(i, (data[n]) / 63.0f, true);
  }

  private void MapBool(byte[] data, L6Model model, int n, int i)
  {
    model.SetParamBoolean(i, (data[n] != 0), true);
  }

  /**
   * Combines byteLen bytes big-endian, masks the result, then linearly maps minVal..maxVal onto
   * minOut..maxOut.
   */
  private void MapRange(byte[] data, L6Model model, int fromOffset, int toParam, int byteLen, int bitmask, int minVal, int maxVal, float minOut, float maxOut)
  {
    int val = 0;
    while (byteLen-- != 0)
    {
      val = (val << 8) | (data[fromOffset++] & (int)0xff);
    }
    model.SetParamFloat(toParam, ( (float)( (val & bitmask) - minVal ) / (maxVal - minVal) ) * (maxOut - minOut) + minOut, true);
  }

  /**
   * The masked value is treated as a period and turned into 1000 divided by it, so 500 gives 2.0;
   * a zero value stays 0 to avoid dividing by zero.
   */
  private void MapSpeed(byte[] data, L6Model model, int fromOffset, int toParam, int byteLen, int bitmask)
  {
    int i = 0;
    while (byteLen-- != 0)
    {
      i = ( i << 8 ) | ( data[fromOffset++] & ( int ) 0xff );
    }
    float speed = ( float ) ( i & bitmask );
    if (speed != 0) speed = ( 1000.0f / speed );
    model.SetParamFloat(toParam, speed, true);
  }

  /**
   * A negative index, or one at or past the list length, falls back to entry 0.
   */
  private void MapModel(byte[] data, L6Model model, int n, int[] map)
  {
    byte i = data[n];
    if ((i < 0) || (i >= map.length)) i = 0;
    model.SetID(map[i]);
  }

  private void MapEnable(byte[] data, L6Model model, int n)
  {
    byte b = data[n];
    model.SetEnabled(b != 0);
  }

  /**
   * These tables are indexed by the raw model byte from the tone data.
   */
  private static final int[] m_amp_model_list =
  {
    0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
    16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31
  };

  private static final int[] m_cab_model_list =
  {
    16777216, 16777217, // 0, 1
      16777218, 16777219, // 2, 3
      16777220, 16777221, // 4, 5
      16777222, 16777223, // 6, 7
      16777224, 16777225, // 8, 9
      16777226, 16777227, // 10, 11
      16777228, 16777229, // 12, 13
      16777230, 16777231 // 14, 15
  };

  private static final int[] m_fx_model_list =
  {
    33751055, // 0
    33751041, // 1
    33751042, // 2
    33751056, // 3
    33751040, // 4
    33751043, // 5
    Integer.MAX_VALUE, // 6
    33554432, // 7
    33751040, // 8
    33751043, // 9
    Integer.MAX_VALUE, // 10
    33554432, // 11
    33751055, // 12
    33751041, // 13
    33554440, // 14
    33751056 // 15
  };

  private static final int[] m_reverb_model_list =
  {
    33816577, // 0
    33816576 // 1
  };
}
