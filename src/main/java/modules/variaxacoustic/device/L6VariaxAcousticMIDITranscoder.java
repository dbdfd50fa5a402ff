/*
 * Translates between the parameter map of acoustic body models and the device's data formats: MIDI
 * controller changes, nibble-encoded patch dumps and EBPUT system-exclusive writes. DecodePatch
 * repacks a received dump into 3-byte words, reads the compact layout given by the OFFSET_
 * constants and turns each word into a parameter value. Encoding starts from a full model image
 * instead: EncodePatchData clones the body template loaded from a resource at construction and
 * overwrites the user-editable words at the PATCH_OFFSET_ positions, and EncodePatch or
 * GetPatchBinFileData send or pack it. Single changes go out as CCs, wrapped CCs or EBPUT writes
 * of only the affected words.
 */
package modules.variaxacoustic.device;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6IntHashMap;
import cmn.l6java.core.L6StringUtils;
import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.midi.L6MIDISender;
import cmn.l6java.midi.L6MIDITranscoder;
import cmn.l6java.patch.IL6ParamChangeHandler;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds one template per body ID plus the device ID and version stamped on decoded patches, so an
 * instance belongs to a single device.
 */
public class L6VariaxAcousticMIDITranscoder extends L6MIDITranscoder {
   /**
    * Mic position and compression amount go out as plain channel CCs, while the slider and
    * alt-tune controllers below are sent wrapped in sysex by SendWrappedCC.
    */
   public static final int CC_COMP_AMOUNT = 80;

   public static final int CC_MIC_POSITION = 79;

   /**
    * Body-specific sliders; their meaning depends on the body, and only the shamisen and sitar map
    * them onto stored values.
    */
   public static final int CC_SLIDER1 = 93;

   public static final int CC_SLIDER2 = 92;

   public static final int CC_ALT_TUNE_ENABLE = 94;

   public static final int PATCH_GET_START = 0;

   public static final int PATCH_GET_BLOCK_SIZE = 32;

   public static final int PATCH_GET_NUM_BLOCKS = 2;

   /**
    * Bit 0x400 of the block-enable word that switches the reverb block; clearing it is how reverb
    * defeat is encoded and detected.
    */
   public static final int BLOCKID_REVERB = 1024;

   /**
    * PATCH_OFFSET_ values are word positions in the full model image, where each word takes six
    * bytes; the name, for example, starts at byte 940 * 6 = 5640.
    */
   public static final int PATCH_OFFSET_BLOCK_ENABLE_WORD = 1;

   public static final int PATCH_OFFSET_NAME = 940;

   public static final int PATCH_OFFSET_BODY_ID = 897;

   public static final int PATCH_OFFSET_TRIM = 558;

   public static final int PATCH_OFFSET_PITCH = 765;

   public static final int PATCH_OFFSET_WET = 746;

   public static final int PATCH_OFFSET_DRY = 740;

   public static final int PATCH_OFFSET_EXOTICPARAMS = 923;

   public static final int PATCH_OFFSET_MIC_POSITION = 38;

   public static final int PATCH_OFFSET_COMP_AMOUNT = 896;

   public static final int PATCH_OFFSET_PITCH_MODE = 764;

   /**
    * SIZE_ values count words, not bytes.
    */
   public static final int SIZE_BLOCK_ENABLE_WORD = 2;

   public static final int SIZE_NAME = 6;

   public static final int SIZE_BODY_ID = 2;

   public static final int SIZE_TRIM = 1;

   public static final int SIZE_PITCH = 6;

   public static final int SIZE_WET = 6;

   public static final int SIZE_DRY = 6;

   public static final int SIZE_EXOTICPARAMS = 4;

   public static final int SIZE_MIC_POSITION = 1;

   public static final int SIZE_COMP_AMOUNT = 1;

   public static final int SIZE_PITCH_MODE = 1;

   /**
    * OFFSET_ values are word positions in the shorter dump read by DecodePatch, packed back to
    * back: name at 2, body ID 8, trim 10, pitch 11, wet 17, dry 23, exotic params 29, mic 33, comp
    * 34, pitch mode 35.
    */
   public static final int OFFSET_BLOCK_ENABLE_WORD = 0;

   public static final int OFFSET_NAME = OFFSET_BLOCK_ENABLE_WORD
         + SIZE_BLOCK_ENABLE_WORD;

   public static final int OFFSET_BODY_ID = OFFSET_NAME + SIZE_NAME;

   public static final int OFFSET_TRIM = OFFSET_BODY_ID + SIZE_BODY_ID;

   public static final int OFFSET_PITCH = OFFSET_TRIM + SIZE_TRIM;

   public static final int OFFSET_WET = OFFSET_PITCH + SIZE_PITCH;

   public static final int OFFSET_DRY = OFFSET_WET + SIZE_WET;

   public static final int OFFSET_EXOTICPARAMS = OFFSET_DRY + SIZE_DRY;

   public static final int OFFSET_MIC_POSITION = OFFSET_EXOTICPARAMS
         + SIZE_EXOTICPARAMS;

   public static final int OFFSET_COMP_AMOUNT = OFFSET_MIC_POSITION
         + SIZE_MIC_POSITION;

   public static final int OFFSET_PITCH_MODE = OFFSET_COMP_AMOUNT
         + SIZE_COMP_AMOUNT;

   /**
    * 36 words, which DecodePatch receives as 216 bytes and repacks into 108.
    */
   public static final int SIZE_TOTAL = OFFSET_PITCH_MODE + SIZE_PITCH_MODE;

   /**
    * Nine rising breakpoints from 0 to 1 for a piecewise-linear mapping between a 0..1 slider and
    * the stored drone level; each 1/8 of slider travel spans one segment.
    */
   private static final float DRONE_LEVEL_TABLE[] = { 0.0f, 0.0114328f,
         0.026278f, 0.048194f, 0.088388f, 0.1621f, 0.2973f, 0.54525f, 1.0f };

   /**
    * Natural log of 10, the divisor Log10 uses to change base.
    */
   private static double LOG10 = 2.30258509299;

   private int m_deviceID;

   private int m_deviceVersion;

   /**
    * Body ID to MAGModelData template; key -1 holds the fallback returned for unknown IDs.
    */
   private L6IntHashMap m_models;

   public L6VariaxAcousticMIDITranscoder(L6VariaxAcousticDevice device) {
      super(device);
      m_deviceID = -1;
      m_deviceVersion = 0;
      m_models = new L6IntHashMap(4, 4);

      m_deviceID = device.GetDeviceID();
      m_deviceVersion = device.GetDeviceVersion();

      // The first failing load ends the sequence: the exception is only logged, templates already
      // stored remain, and every later ID falls back to the -1 entry through GetModelData.
      try {
         MAGModelData parlor = new MAGModelData("parlor.bin");
         // The parlor template is stored under both the fallback key and its own ID; both keys
         // share one instance, which is why EncodePatchData clones before editing.
         m_models.Put( -1, parlor);
         m_models.Put( 68157440, parlor);
         m_models.Put( 68157441, new MAGModelData("triple_o.bin"));
         m_models.Put( 68157442, new MAGModelData("dread.bin"));
         m_models.Put( 68157443, new MAGModelData("jumbo.bin"));
         m_models.Put( 68157444, new MAGModelData("c_and_w.bin"));
         m_models.Put( 68157445, new MAGModelData("gypsy.bin"));
         m_models.Put( 68157446, new MAGModelData("jazz.bin"));
         m_models.Put( 68157447, new MAGModelData("nylon.bin"));
         m_models.Put( 68157448, new MAGModelData("folk_12.bin"));
         m_models.Put( 68157449, new MAGModelData("blues_12.bin"));
         m_models.Put( 68157450, new MAGModelData("rnd_neck.bin"));
         m_models.Put( 68157451, new MAGModelData("sqr_neck.bin"));
         m_models.Put( 68157452, new MAGModelData("banjo.bin"));
         m_models.Put( 68157453, new MAGModelData("mandola.bin"));
         m_models.Put( 68157454, new MAGModelData("shamisen.bin"));
         m_models.Put( 68157455, new MAGModelData("sitar.bin"));
      } catch (IOException e) {
         L6Dbg.ex(e);
      }
   }

   @SuppressWarnings("unused")
   public L6PatchBank DecodeBank(L6ParamMap param_map, byte[] data) {
      return null;
   }

   /**
    * Reports an incoming controller to handler as a parameter change and returns that parameter's
    * ID, or -1 for any controller other than the five handled here.
    */
   public int DecodeCCParamChange(IL6ParamChangeHandler handler,
         L6Patch patch, L6ParamMap param_map, byte cc, byte value,
         L6ValueUnionRef value_ref) {
      float f;

      // Scales the 0..127 controller value to 0..1, so 64 gives about 0.504; float parameters
      // travel to the handler as their raw int bits.
      f = ((float) value) / ((float) (0x7F));

      switch (cc) {
      case CC_SLIDER1:
         handler.OnHandleParamChange(L6VariaxAcousticParamMap.BODY_PARAM_1,
               Float.floatToIntBits(f), 0);
         return L6VariaxAcousticParamMap.BODY_PARAM_1;
      case CC_SLIDER2:
         handler.OnHandleParamChange(L6VariaxAcousticParamMap.BODY_PARAM_2,
               Float.floatToIntBits(f), 0);
         return L6VariaxAcousticParamMap.BODY_PARAM_2;

      case CC_ALT_TUNE_ENABLE:
         // Alt-tune passes the raw controller value instead of the scaled float.
         handler.OnHandleParamChange(
               L6VariaxAcousticParamMap.ALT_TUNE_ENABLE,
               (int) value, 0);
         return L6VariaxAcousticParamMap.ALT_TUNE_ENABLE;

      case CC_MIC_POSITION:
         handler.OnHandleParamChange(
               L6VariaxAcousticParamMap.MIC_POSITION,
               Float.floatToIntBits(f), 0);
         return L6VariaxAcousticParamMap.MIC_POSITION;

      case CC_COMP_AMOUNT:
         handler.OnHandleParamChange(
               L6VariaxAcousticParamMap.COMP_AMOUNT,
               Float.floatToIntBits(f), 0);
         return L6VariaxAcousticParamMap.COMP_AMOUNT;
      }

      return -1;
   }

   /**
    * Rebuilds an L6Patch from a dump of SIZE_TOTAL nibble-encoded words. The buffer is overwritten
    * in place, so its contents are no longer the received dump afterwards, and param_map must be
    * an L6VariaxAcousticParamMap or the cast below throws ClassCastException.
    */
   public L6Patch DecodePatch(L6ParamMap param_map, byte[] data) {
      int block_status;
      int alt_tune_enable;
      L6Patch patch;
      String s;
      int i;
      int dst_ofs;
      int src_ofs;
      byte val0;
      byte val1;
      byte val2;
      int bodyID;
      MAGModelData defaults;
      int trim_int;
      float wet0;
      float wet1;
      float wet2;
      float wet3;
      float wet4;
      float wet5;
      float dry0;
      float dry1;
      float dry2;
      float dry3;
      float dry4;
      float dry5;
      float pitch0_semis;
      float pitch1_semis;
      float pitch2_semis;
      float pitch3_semis;
      float pitch4_semis;
      float pitch5_semis;
      int pitch0;
      int pitch1;
      int pitch2;
      int pitch3;
      int pitch4;
      int pitch5;
      float pitch0_fine;
      float pitch1_fine;
      float pitch2_fine;
      float pitch3_fine;
      float pitch4_fine;
      float pitch5_fine;
      float mix0;
      float mix1;
      float mix2;
      float mix3;
      float mix4;
      float mix5;
      float reverb_trim_db;
      float comp0;
      float comp1;
      float comp2;
      float comp3;
      float comp_amount;
      float mic_position;
      boolean bad_eq12str;
      boolean bad_reverb;
      int mic_comp_raw;
      int comp_amount_raw;
      int pitch_mode_raw;

      float d_slider1;
      float d_slider2;
      int i_alt_tune_enable;
      boolean b_alt_tune_enable;

      // repack the nibble-encoded words into 3-byte words in place
      for (i = 0; i < data.length / SIZE_NAME; i++) {
         // Each 6-byte source group holds one 24-bit word as six nibbles, lowest first; bytes 4
         // and 5 give the top byte, so words land big-endian as GetInt24 expects. Writing at i*3
         // while reading at i*6 never overwrites a group not yet read.
         dst_ofs = i * 3;
         src_ofs = i * 6;
         val0 = (byte) ((data[src_ofs + 4] | (data[src_ofs + 5] << 4)) & 0xff);
         val1 = (byte) ((data[src_ofs + 2] | (data[src_ofs + 3] << 4)) & 0xff);
         val2 = (byte) ((data[src_ofs + 0] | (data[src_ofs + 1] << 4)) & 0xff);
         data[dst_ofs + 0] = val0;
         data[dst_ofs + 1] = val1;
         data[dst_ofs + 2] = val2;
      }

      // The name is the six words after the two block-enable words, that is 18 ASCII bytes
      // starting at byte 6.
      s = L6StringUtils.CreateASCIIString_StripTrailingNullsAndSpaces(data,
            SIZE_NAME, SIZE_NAME * 3);
      patch = new L6Patch(s, m_deviceID, m_deviceVersion);

      // The body ID spans two words: the first supplies bits 24 and up, the second the low 24
      // bits. For 68157440 (0x04100000) the words hold 4 and 0x100000.
      bodyID = GetInt24(data, OFFSET_BODY_ID - OFFSET_BLOCK_ENABLE_WORD) << 24
            | GetInt24(data, OFFSET_BODY_ID + 1 - OFFSET_BLOCK_ENABLE_WORD);
      // The template for this body, or the fallback, used further down only to judge the reverb
      // bit.
      defaults = GetModelData(bodyID);

      trim_int = GetInt24(data, OFFSET_TRIM - OFFSET_BLOCK_ENABLE_WORD);
      // A trim word of 256 or less is read as 4194304 instead; both trim encoders in this class
      // floor the word at 257.
      if (trim_int <= 256) {
         trim_int = 1024 * 1024 * 4;
      }
      // Trim is stored as half the linear gain, so a stored fraction of 0.5 doubles to 1.0 and
      // reads as 0 dB.
      reverb_trim_db = Mag2DB(L6VariaxAcousticDevice.VXFrac2Float(trim_int) * 2.0f);

      // Pitch words are fractions of an octave stored with string 1 last, so pitch0 comes from
      // OFFSET_PITCH + 5.
      pitch0_semis = L6VariaxAcousticDevice.VXFrac2Float(GetInt24(data,
            OFFSET_PITCH + 5 - OFFSET_BLOCK_ENABLE_WORD)) * 12.0f;
      pitch1_semis = L6VariaxAcousticDevice.VXFrac2Float(GetInt24(data,
            OFFSET_PITCH + 4 - OFFSET_BLOCK_ENABLE_WORD)) * 12.0f;
      pitch2_semis = L6VariaxAcousticDevice.VXFrac2Float(GetInt24(data,
            OFFSET_PITCH + 3 - OFFSET_BLOCK_ENABLE_WORD)) * 12.0f;
      pitch3_semis = L6VariaxAcousticDevice.VXFrac2Float(GetInt24(data,
            OFFSET_PITCH + 2 - OFFSET_BLOCK_ENABLE_WORD)) * 12.0f;
      pitch4_semis = L6VariaxAcousticDevice.VXFrac2Float(GetInt24(data,
            OFFSET_PITCH + 1 - OFFSET_BLOCK_ENABLE_WORD)) * 12.0f;
      pitch5_semis = L6VariaxAcousticDevice.VXFrac2Float(GetInt24(data,
            OFFSET_PITCH - OFFSET_BLOCK_ENABLE_WORD)) * 12.0f;

      // Splits each pitch into whole semitones and a remainder: 2.4 semitones gives transpose 2
      // and remainder 0.4, stored below as 40 cents of detune; 2.6 rounds to 3 with remainder
      // -0.4.
      pitch0 = Math.round(pitch0_semis);
      pitch1 = Math.round(pitch1_semis);
      pitch2 = Math.round(pitch2_semis);
      pitch3 = Math.round(pitch3_semis);
      pitch4 = Math.round(pitch4_semis);
      pitch5 = Math.round(pitch5_semis);

      pitch0_fine = pitch0_semis - (float) pitch0;
      pitch1_fine = pitch1_semis - (float) pitch1;
      pitch2_fine = pitch2_semis - (float) pitch2;
      pitch3_fine = pitch3_semis - (float) pitch3;
      pitch4_fine = pitch4_semis - (float) pitch4;
      pitch5_fine = pitch5_semis - (float) pitch5;

      // Wet and dry gains use the same reversed string order as the pitch words.
      wet0 = L6VariaxAcousticDevice.VXFrac2Float(GetInt24(data,
            OFFSET_WET + 5 - OFFSET_BLOCK_ENABLE_WORD));
      wet1 = L6VariaxAcousticDevice.VXFrac2Float(GetInt24(data,
            OFFSET_WET + 4 - OFFSET_BLOCK_ENABLE_WORD));
      wet2 = L6VariaxAcousticDevice.VXFrac2Float(GetInt24(data,
            OFFSET_WET + 3 - OFFSET_BLOCK_ENABLE_WORD));
      wet3 = L6VariaxAcousticDevice.VXFrac2Float(GetInt24(data,
            OFFSET_WET + 2 - OFFSET_BLOCK_ENABLE_WORD));
      wet4 = L6VariaxAcousticDevice.VXFrac2Float(GetInt24(data,
            OFFSET_WET + 1 - OFFSET_BLOCK_ENABLE_WORD));
      wet5 = L6VariaxAcousticDevice.VXFrac2Float(GetInt24(data, OFFSET_WET
            - OFFSET_BLOCK_ENABLE_WORD));

      dry0 = L6VariaxAcousticDevice.VXFrac2Float(GetInt24(data,
            OFFSET_DRY + 5 - OFFSET_BLOCK_ENABLE_WORD));
      dry1 = L6VariaxAcousticDevice.VXFrac2Float(GetInt24(data,
            OFFSET_DRY + 4 - OFFSET_BLOCK_ENABLE_WORD));
      dry2 = L6VariaxAcousticDevice.VXFrac2Float(GetInt24(data,
            OFFSET_DRY + 3 - OFFSET_BLOCK_ENABLE_WORD));
      dry3 = L6VariaxAcousticDevice.VXFrac2Float(GetInt24(data,
            OFFSET_DRY + 2 - OFFSET_BLOCK_ENABLE_WORD));
      dry4 = L6VariaxAcousticDevice.VXFrac2Float(GetInt24(data,
            OFFSET_DRY + 1 - OFFSET_BLOCK_ENABLE_WORD));
      dry5 = L6VariaxAcousticDevice.VXFrac2Float(GetInt24(data, OFFSET_DRY
            - OFFSET_BLOCK_ENABLE_WORD));

      // back out the user mix formula
      mix0 = ((wet0 - dry0) * 0.5f) + 0.5f;
      mix1 = ((wet1 - dry1) * 0.5f) + 0.5f;
      mix2 = ((wet2 - dry2) * 0.5f) + 0.5f;
      mix3 = ((wet3 - dry3) * 0.5f) + 0.5f;
      mix4 = ((wet4 - dry4) * 0.5f) + 0.5f;
      mix5 = ((wet5 - dry5) * 0.5f) + 0.5f;

      // SendMixMsg writes wet = min(2*mix, 1) and dry = min(2*(1-mix), 1), so wet 0.5 with dry 1
      // gives 0.25 and wet 1 with dry 0.5 gives 0.75. With dry at 0 the formula only reaches 1
      // when wet is full, so any non-zero wet with zero dry is taken as a full mix; wet 0.6 would
      // otherwise give 0.8.
      if ((dry0 == 0.0f) && (wet0 > 0.0f)) {
         mix0 = 1;
      }
      if ((dry1 == 0.0f) && (wet1 > 0.0f)) {
         mix1 = 1;
      }
      if ((dry2 == 0.0f) && (wet2 > 0.0f)) {
         mix2 = 1;
      }
      if ((dry3 == 0.0f) && (wet3 > 0.0f)) {
         mix3 = 1;
      }
      if ((dry4 == 0.0f) && (wet4 > 0.0f)) {
         mix4 = 1;
      }
      if ((dry5 == 0.0f) && (wet5 > 0.0f)) {
         mix5 = 1;
      }

      // The four exotic-parameter words carry body-specific values that only the shamisen and
      // sitar cases below turn into slider positions.
      comp0 = GetFrac24(data, OFFSET_EXOTICPARAMS
            + 0 - OFFSET_BLOCK_ENABLE_WORD);
      comp1 = GetFrac24(data, OFFSET_EXOTICPARAMS
            + 1 - OFFSET_BLOCK_ENABLE_WORD);
      comp2 = GetFrac24(data, OFFSET_EXOTICPARAMS
            + 2 - OFFSET_BLOCK_ENABLE_WORD);
      comp3 = GetFrac24(data, OFFSET_EXOTICPARAMS
            + 3 - OFFSET_BLOCK_ENABLE_WORD);

      d_slider1 = 0.0f;
      d_slider2 = 0.0f;

      // Inverts the linear mappings in EncodePatchData: for the shamisen, slider 1 spans stored
      // values 0.9962467 to 0.9962467 + 0.0024414062; for the sitar, slider 2 spans 0.943882 to
      // about 1.0 and slider 1 goes through the drone table. Every other body reports both sliders
      // as 0.
      switch (bodyID) {
      case 68157454: // shamisen
         d_slider1 = (comp2 - 0.9962467f) / 0.0024414062f;
         d_slider2 = comp1 / 1e-05f;
         break;
      case 68157455: // sitar
         d_slider1 = MapFromDroneLevel(comp3);
         d_slider2 = (comp0 - 0.943882f) / 0.05611801f;
         break;
      default:
         break;
      }

      // Mic position and compression amount sit in the low 8 bits of their words as 0..255, so 255
      // decodes to 1.0 and 128 to about 0.502.
      mic_comp_raw = GetInt24(data, OFFSET_MIC_POSITION - OFFSET_BLOCK_ENABLE_WORD);
      comp_amount_raw = GetInt24(data, OFFSET_COMP_AMOUNT - OFFSET_BLOCK_ENABLE_WORD);

      mic_position = (mic_comp_raw & 0xFF) / 255.0f;
      comp_amount = (comp_amount_raw & 0xFF) / 255.0f;
      bad_eq12str = (mic_comp_raw & 0x100) == 0;
      bad_reverb = (comp_amount_raw & 0x100) == 0;

      // Reverb defeat is taken only from the block-enable word in word 0: it is set when the
      // body's template enables the reverb block and this patch has it off. With no template the
      // flag stays false.
      bad_reverb = false;
      if (defaults != null) {
         block_status = GetInt24(data, 0);
         alt_tune_enable = GetInt24(data, 1);
         if (((defaults.m_orig_block_status & BLOCKID_REVERB) != 0)
               && ((block_status & BLOCKID_REVERB) == 0)) {
            bad_reverb = true;
         }
      }

      // Alt tuning is the top bit (0x800000) of the pitch-mode word; the encoder leaves the lower
      // bits to the template.
      pitch_mode_raw = GetInt24(data, OFFSET_PITCH_MODE - OFFSET_BLOCK_ENABLE_WORD);
      i_alt_tune_enable = pitch_mode_raw;
      b_alt_tune_enable = (i_alt_tune_enable & 0x800000) != 0;

      L6VariaxAcousticParamMap am_map = (L6VariaxAcousticParamMap) param_map;

      am_map.SetParam( patch,
            L6VariaxAcousticParamMap.BODY_MODEL, bodyID);

      am_map
            .SetParamValueFloat(patch,
                  L6VariaxAcousticParamMap.BODY_PARAM_1, d_slider1);
      am_map
            .SetParamValueFloat(patch,
                  L6VariaxAcousticParamMap.BODY_PARAM_2, d_slider2);

      am_map.SetParamValueBoolean(patch, L6VariaxAcousticParamMap.ALT_TUNE_ENABLE, b_alt_tune_enable);

      am_map.SetParam( patch,
            L6VariaxAcousticParamMap.STRING1_TRANSPOSE, pitch0);
      am_map.SetParam( patch,
            L6VariaxAcousticParamMap.STRING2_TRANSPOSE, pitch1);
      am_map.SetParam( patch,
            L6VariaxAcousticParamMap.STRING3_TRANSPOSE, pitch2);
      am_map.SetParam( patch,
            L6VariaxAcousticParamMap.STRING4_TRANSPOSE, pitch3);
      am_map.SetParam( patch,
            L6VariaxAcousticParamMap.STRING5_TRANSPOSE, pitch4);
      am_map.SetParam( patch,
            L6VariaxAcousticParamMap.STRING6_TRANSPOSE, pitch5);

      // Detune is stored in cents, so a remainder of 0.4 semitones becomes 40.
      am_map
            .SetParamValueFloat(patch,
                  L6VariaxAcousticParamMap.STRING1_DETUNE, pitch0_fine * 100.0f);
      am_map
            .SetParamValueFloat(patch,
                  L6VariaxAcousticParamMap.STRING2_DETUNE, pitch1_fine * 100.0f);
      am_map
            .SetParamValueFloat(patch,
                  L6VariaxAcousticParamMap.STRING3_DETUNE, pitch2_fine * 100.0f);
      am_map
            .SetParamValueFloat(patch,
                  L6VariaxAcousticParamMap.STRING4_DETUNE, pitch3_fine * 100.0f);
      am_map
            .SetParamValueFloat(patch,
                  L6VariaxAcousticParamMap.STRING5_DETUNE, pitch4_fine * 100.0f);
      am_map
            .SetParamValueFloat(patch,
                  L6VariaxAcousticParamMap.STRING6_DETUNE, pitch5_fine * 100.0f);

      am_map.SetParamValueFloat(patch,
            L6VariaxAcousticParamMap.STRING1_MIX, mix0);
      am_map.SetParamValueFloat(patch,
            L6VariaxAcousticParamMap.STRING2_MIX, mix1);
      am_map.SetParamValueFloat(patch,
            L6VariaxAcousticParamMap.STRING3_MIX, mix2);
      am_map.SetParamValueFloat(patch,
            L6VariaxAcousticParamMap.STRING4_MIX, mix3);
      am_map.SetParamValueFloat(patch,
            L6VariaxAcousticParamMap.STRING5_MIX, mix4);
      am_map.SetParamValueFloat(patch,
            L6VariaxAcousticParamMap.STRING6_MIX, mix5);

      am_map.SetParamValueFloat(patch,
            L6VariaxAcousticParamMap.TRIM,
            reverb_trim_db);

      am_map.SetParamValueFloat(patch,
            L6VariaxAcousticParamMap.MIC_POSITION, mic_position);
      am_map
            .SetParamValueFloat(patch,
                  L6VariaxAcousticParamMap.COMP_AMOUNT, comp_amount);

      am_map.SetParamValueBoolean(patch, L6VariaxAcousticParamMap.REVERB_DEFEAT, bad_reverb);

      return patch;
   }

   @SuppressWarnings("unused")
   public int DecodeSysexParamChange(IL6ParamChangeHandler handler,
         L6Patch patch, L6ParamMap param_map, byte[] data,
         L6ValueUnionRef value_ref) {
      return -1;
   }

   @SuppressWarnings("unused")
   public boolean EncodeBank(L6MIDISender sender, L6ParamMap param_map,
         L6PatchBank bank, int flags) {
      return false;
   }

   /**
    * Sends a controller number and value as a two-byte sysex payload instead of a channel CC; both
    * are cast to byte, so only their low 8 bits travel.
    */
   private void SendWrappedCC(L6MIDISender sender, int cc, int value) {
      byte data[] = new byte[2];

      data[0] = (byte) cc;
      data[1] = (byte) value;

      sender.SendSysex(data, true, true, true);
   }

   /**
    * Sends the device update for one changed parameter and returns true, or false for a parameter
    * not handled here. Grouped parameters resend their whole group: any string mix rewrites all
    * six wet and dry words, any transpose or detune rewrites all six pitch words, and a body
    * change resends the full patch and returns that result.
    */
   public boolean EncodeParamChange(L6MIDISender sender, L6Patch patch,
         L6ParamMap param_map, int paramID, int value_int, int flags) {
      L6VariaxAcousticParamMap am_map = (L6VariaxAcousticParamMap) param_map;
      int[] reverb_trim;
      MAGModelData modelData;

      switch (paramID) {
      case L6VariaxAcousticParamMap.BODY_PARAM_1:
         // Slider floats in 0..1 are scaled to 0..127 and truncated, so 0.5 sends 63.
         SendWrappedCC( sender, CC_SLIDER1, (int) (Float.intBitsToFloat(value_int) * 127.0f));
         break;
      case L6VariaxAcousticParamMap.BODY_PARAM_2:
         SendWrappedCC( sender, CC_SLIDER2, (int) (Float.intBitsToFloat(value_int) * 127.0f));
         break;

      case L6VariaxAcousticParamMap.ALT_TUNE_ENABLE:
         SendWrappedCC(sender, CC_ALT_TUNE_ENABLE, value_int);
         break;

      case L6VariaxAcousticParamMap.STRING1_MIX:
      case L6VariaxAcousticParamMap.STRING2_MIX:
      case L6VariaxAcousticParamMap.STRING3_MIX:
      case L6VariaxAcousticParamMap.STRING4_MIX:
      case L6VariaxAcousticParamMap.STRING5_MIX:
      case L6VariaxAcousticParamMap.STRING6_MIX:
         SendMixMsg(sender, null, patch, param_map);
         break;

      case L6VariaxAcousticParamMap.TRIM:
         reverb_trim = new int[1];
         // Trim arrives in dB and is stored as half the linear gain: 0 dB becomes a fraction of
         // 0.5, -6 dB about 0.25.
         reverb_trim[0] = L6VariaxAcousticDevice.Float2VXFrac(DB2Mag(Float
               .intBitsToFloat(value_int)) * 0.5f);
         if (reverb_trim[0] <= 256) {
            // keep the trim word above the minimum
            reverb_trim[0] = 257;
         }
         // Only the single trim word is written, using the EBPUT form without a block number.
         SendEBPutMsg(sender, -1, PATCH_OFFSET_TRIM, reverb_trim);
         break;

      case L6VariaxAcousticParamMap.MIC_POSITION:
         sender.SendCC( CC_MIC_POSITION, (int) (Float
               .intBitsToFloat(value_int) * 127.0f));
         break;

      case L6VariaxAcousticParamMap.COMP_AMOUNT:
         sender.SendCC( CC_COMP_AMOUNT, (int) (Float
               .intBitsToFloat(value_int) * 127.0f));
         break;

      case L6VariaxAcousticParamMap.REVERB_DEFEAT:
         // Both block-enable words are rebuilt from the body template, so they return to the
         // template values apart from the reverb bit.
         modelData = GetModelData(am_map.GetParam( patch,
               L6VariaxAcousticParamMap.BODY_MODEL));
         if (modelData != null) {
            // With defeat on, XOR clears the reverb bit from the 24-bit mask; with it off the
            // template bits pass unchanged. Nothing is sent when no template exists, yet the
            // method still returns true.
            int mask = 0x00FFFFFF;
            if (value_int != 0) {
               mask ^= BLOCKID_REVERB;
            }
            // Offset 1 is PATCH_OFFSET_BLOCK_ENABLE_WORD; the two values are the main and
            // alternate block-enable words.
            SendEBPutMsg(sender, -1, 1, new int[] {
                  (modelData.m_orig_block_status & mask),
                  (modelData.m_orig_block_status_alt & mask) });
         }
         break;

      case L6VariaxAcousticParamMap.STRING1_TRANSPOSE:
      case L6VariaxAcousticParamMap.STRING2_TRANSPOSE:
      case L6VariaxAcousticParamMap.STRING3_TRANSPOSE:
      case L6VariaxAcousticParamMap.STRING4_TRANSPOSE:
      case L6VariaxAcousticParamMap.STRING5_TRANSPOSE:
      case L6VariaxAcousticParamMap.STRING6_TRANSPOSE:
      case L6VariaxAcousticParamMap.STRING1_DETUNE:
      case L6VariaxAcousticParamMap.STRING2_DETUNE:
      case L6VariaxAcousticParamMap.STRING3_DETUNE:
      case L6VariaxAcousticParamMap.STRING4_DETUNE:
      case L6VariaxAcousticParamMap.STRING5_DETUNE:
      case L6VariaxAcousticParamMap.STRING6_DETUNE:
         SendPitchMsg(sender, null, patch, param_map);
         break;

      case L6VariaxAcousticParamMap.BODY_MODEL:
         return EncodePatch(sender, patch, param_map, -1, -1, 0);

      default:
         return false;
      }
      return true;
   }

   /**
    * Builds the six pitch words, string 6 first, then sends them by EBPUT, writes them into
    * out_data at PATCH_OFFSET_PITCH, or both, according to which argument is non-null.
    * EncodeParamChange passes a sender and EncodePatchData an image.
    */
   private void SendPitchMsg(L6MIDISender sender, byte[] out_data,
         L6Patch patch, L6ParamMap param_map) {
      int bodyID = ((L6VariaxAcousticParamMap) param_map).GetParam(patch,
            L6VariaxAcousticParamMap.BODY_MODEL);

      L6VariaxAcousticParamMap.Is12StringBody(bodyID);

      // the mandola body gets no coarse pitch shift
      int global_enable = (bodyID != 68157453) ? 1 : 0;

      // When the coarse shift is disabled the transpose becomes 0 but detune still applies;
      // transpose 2 with 40 cents encodes as 2/12 + 40/1200 = 0.2, the value DecodePatch turns
      // back into 2 and 40.
      int pitches[] = { EncodePitchWord(((global_enable != 0) ? param_map
            .GetParamValueInt(patch,
                  L6VariaxAcousticParamMap.STRING6_TRANSPOSE) : 0),
            param_map.GetParamValueFloat(patch,
                  L6VariaxAcousticParamMap.STRING6_DETUNE)),
            EncodePitchWord(((global_enable != 0) ? param_map.GetParamValueInt(
                  patch,
                  L6VariaxAcousticParamMap.STRING5_TRANSPOSE) : 0),
                  param_map.GetParamValueFloat(patch,
                        L6VariaxAcousticParamMap.STRING5_DETUNE)),
            EncodePitchWord(((global_enable != 0) ? param_map.GetParamValueInt(
                  patch,
                  L6VariaxAcousticParamMap.STRING4_TRANSPOSE) : 0),
                  param_map.GetParamValueFloat(patch,
                        L6VariaxAcousticParamMap.STRING4_DETUNE)),
            EncodePitchWord(((global_enable != 0) ? param_map.GetParamValueInt(
                  patch,
                  L6VariaxAcousticParamMap.STRING3_TRANSPOSE) : 0),
                  param_map.GetParamValueFloat(patch,
                        L6VariaxAcousticParamMap.STRING3_DETUNE)),
            EncodePitchWord(((global_enable != 0) ? param_map.GetParamValueInt(
                  patch,
                  L6VariaxAcousticParamMap.STRING2_TRANSPOSE) : 0),
                  param_map.GetParamValueFloat(patch,
                        L6VariaxAcousticParamMap.STRING2_DETUNE)),
            EncodePitchWord(((global_enable != 0) ? param_map.GetParamValueInt(
                  patch,
                  L6VariaxAcousticParamMap.STRING1_TRANSPOSE) : 0),
                  param_map.GetParamValueFloat(patch,
                        L6VariaxAcousticParamMap.STRING1_DETUNE)) };

      if (sender != null) {
         SendEBPutMsg(sender, -1, PATCH_OFFSET_PITCH, pitches);
      }

      if (out_data != null) {
         SetMIDIInt24(out_data, PATCH_OFFSET_PITCH, pitches);
      }
   }

   /**
    * Converts each string's mix into a wet and a dry gain and writes them, string 6 first, to the
    * sender, to out_data, or both. Mix 0.5 gives full wet and full dry; lower values fade wet,
    * higher values fade dry.
    */
   private void SendMixMsg(L6MIDISender sender, byte[] out_data,
         L6Patch patch, L6ParamMap param_map) {
      int bodyID = ((L6VariaxAcousticParamMap) param_map).GetParam(patch,
            L6VariaxAcousticParamMap.BODY_MODEL);

      L6VariaxAcousticParamMap.Is12StringBody(bodyID);

      int global_enable = 1;

      // the shamisen body always gets the full mix
      if (bodyID == 68157454) {
         global_enable = 0;
      }

      float mix0 = ((global_enable != 0) ? param_map.GetParamValueFloat(patch,
            L6VariaxAcousticParamMap.STRING1_MIX) : 1.0f);
      float mix1 = ((global_enable != 0) ? param_map.GetParamValueFloat(patch,
            L6VariaxAcousticParamMap.STRING2_MIX) : 1.0f);
      float mix2 = ((global_enable != 0) ? param_map.GetParamValueFloat(patch,
            L6VariaxAcousticParamMap.STRING3_MIX) : 1.0f);
      float mix3 = ((global_enable != 0) ? param_map.GetParamValueFloat(patch,
            L6VariaxAcousticParamMap.STRING4_MIX) : 1.0f);
      float mix4 = ((global_enable != 0) ? param_map.GetParamValueFloat(patch,
            L6VariaxAcousticParamMap.STRING5_MIX) : 1.0f);
      float mix5 = ((global_enable != 0) ? param_map.GetParamValueFloat(patch,
            L6VariaxAcousticParamMap.STRING6_MIX) : 1.0f);

      // Mix 0.25 gives wet 0.5 and dry 1.5 clipped to 1; mix 0.75 gives wet 1 and dry 0.5. Only
      // the upper bound is clipped.
      float wet0 = mix0 * 2.0f;
      float wet1 = mix1 * 2.0f;
      float wet2 = mix2 * 2.0f;
      float wet3 = mix3 * 2.0f;
      float wet4 = mix4 * 2.0f;
      float wet5 = mix5 * 2.0f;
      if (wet0 > 1.0f) {
         wet0 = 1.0f;
      }
      if (wet1 > 1.0f) {
         wet1 = 1.0f;
      }
      if (wet2 > 1.0f) {
         wet2 = 1.0f;
      }
      if (wet3 > 1.0f) {
         wet3 = 1.0f;
      }
      if (wet4 > 1.0f) {
         wet4 = 1.0f;
      }
      if (wet5 > 1.0f) {
         wet5 = 1.0f;
      }

      float dry0 = (1.0f - mix0) * 2.0f;
      float dry1 = (1.0f - mix1) * 2.0f;
      float dry2 = (1.0f - mix2) * 2.0f;
      float dry3 = (1.0f - mix3) * 2.0f;
      float dry4 = (1.0f - mix4) * 2.0f;
      float dry5 = (1.0f - mix5) * 2.0f;
      if (dry0 > 1.0f) {
         dry0 = 1.0f;
      }
      if (dry1 > 1.0f) {
         dry1 = 1.0f;
      }
      if (dry2 > 1.0f) {
         dry2 = 1.0f;
      }
      if (dry3 > 1.0f) {
         dry3 = 1.0f;
      }
      if (dry4 > 1.0f) {
         dry4 = 1.0f;
      }
      if (dry5 > 1.0f) {
         dry5 = 1.0f;
      }

      int wet[] = { L6VariaxAcousticDevice.Float2VXFrac(wet5),
            L6VariaxAcousticDevice.Float2VXFrac(wet4),
            L6VariaxAcousticDevice.Float2VXFrac(wet3),
            L6VariaxAcousticDevice.Float2VXFrac(wet2),
            L6VariaxAcousticDevice.Float2VXFrac(wet1),
            L6VariaxAcousticDevice.Float2VXFrac(wet0) };

      int dry[] = { L6VariaxAcousticDevice.Float2VXFrac(dry5),
            L6VariaxAcousticDevice.Float2VXFrac(dry4),
            L6VariaxAcousticDevice.Float2VXFrac(dry3),
            L6VariaxAcousticDevice.Float2VXFrac(dry2),
            L6VariaxAcousticDevice.Float2VXFrac(dry1),
            L6VariaxAcousticDevice.Float2VXFrac(dry0) };

      // Wet and dry go out as two separate EBPUT writes, wet first.
      if (sender != null) {
         SendEBPutMsg(sender, -1, PATCH_OFFSET_WET, wet);
         SendEBPutMsg(sender, -1, PATCH_OFFSET_DRY, dry);
      }

      if (out_data != null) {
         SetMIDIInt24(out_data, PATCH_OFFSET_WET, wet);
         SetMIDIInt24(out_data, PATCH_OFFSET_DRY, dry);
      }
   }

   /**
    * Combines semitones and cents into a fraction of an octave and clamps it to -1..1, at most 12
    * semitones either way; 15 semitones clamps to 1.0.
    */
   private int EncodePitchWord(int int_val, float fine) {
      float f_val;
      int ret;

      f_val = ((float) int_val / 12.0f) + (fine / 1200.0f);

      if (f_val > 1.0f) {
         f_val = 1.0f;
      } else if (f_val < -1.0f) {
         f_val = -1.0f;
      }

      ret = L6VariaxAcousticDevice.Float2VXFrac(f_val);

      return ret;
   }

   /**
    * Builds and sends one EBPUT write of words starting at offset, with every header field and
    * data word taking six bytes through Int2VXWord. Block -1 selects the 13-byte header without a
    * block number and any other value the 19-byte header carrying one; two words without a block
    * give 13 + 12 = 25 bytes.
    */
   private void SendEBPutMsg(L6MIDISender sender, int block, int offset,
         int[] words) {
      byte[] msg = null;
      int i, i_off;

      if (block == -1) {
         // command byte, word count, offset
         i_off = 13;
         msg = new byte[i_off + words.length * 6];
         msg[0] = 59; // EBPUT command, no block number

         L6VariaxAcousticDevice.Int2VXWord(msg, 1, words.length);
         L6VariaxAcousticDevice.Int2VXWord(msg, 7, offset);
      } else {
         // command byte, block number, word count, offset
         i_off = 19;
         msg = new byte[i_off + words.length * 6];
         msg[0] = 62; // EBPUT command, with block number

         L6VariaxAcousticDevice.Int2VXWord(msg, 1, block);
         L6VariaxAcousticDevice.Int2VXWord(msg, 7, words.length);
         L6VariaxAcousticDevice.Int2VXWord(msg, 13, offset);
      }

      for (i = 0; i < words.length; i++) {
         L6VariaxAcousticDevice.Int2VXWord(msg, i_off, words[i]);
         i_off += 6;
      }

      sender.SendSysex(msg, true, true, true);
   }

   /**
    * Produces the full device image of a patch: a copy of the body's template with each
    * user-editable word overwritten, six bytes per word. Returns null when neither the body nor
    * the fallback has a template, or the template holds no data.
    */
   private byte[] EncodePatchData(L6Patch patch, L6ParamMap param_map) {
      L6VariaxAcousticParamMap am_map = (L6VariaxAcousticParamMap) param_map;
      byte[] midi_data;
      int model_data_int;
      MAGModelData model_data;
      String name;
      byte name_bytes[];
      int val;
      int i;

      model_data_int = param_map.GetParam( patch,
            L6VariaxAcousticParamMap.BODY_MODEL);

      model_data = GetModelData(model_data_int);
      if (model_data == null) {
         return null;
      }

      // Cloning keeps the shared template intact; m_models hands the same instance to every call
      // and, for the parlor, to two keys.
      model_data = model_data.Clone();

      midi_data = model_data.m_midi_data;

      if (midi_data == null) {
         return null;
      }

      // A null name counts as empty. Each character keeps only its low 8 bits; names are cut at 18
      // characters and shorter ones are padded with zeros.
      name = patch.GetName();
      if (name == null) {
         name = "";
      }
      int name_len = name.length();
      name_bytes = new byte[SIZE_NAME * 3];
      for (i = 0; i < name_bytes.length; i++) {
         if (i < name_len) {
            name_bytes[i] = (byte) name.charAt(i);
         } else {
            name_bytes[i] = 0;
         }
      }

      for (i = 0; i < SIZE_NAME; i++) {
         // Three name bytes form one 24-bit word with the first character in the top byte,
         // matching the big-endian reading in DecodePatch.
         val = (int) (((name_bytes[i * 3 + 0] & 0xFF) << 16) | ((name_bytes[i * 3 + 1] & 0xFF) << 8) | (name_bytes[i * 3 + 2] & 0xFF));
         SetMIDIInt24(midi_data, PATCH_OFFSET_NAME + i, val);
      }

      // The body ID is split the way DecodePatch rejoins it: bits 24 and up in the first word, the
      // value itself in the second.
      SetMIDIInt24(midi_data, PATCH_OFFSET_BODY_ID + 0, model_data_int
            >> 24);
      SetMIDIInt24(midi_data, PATCH_OFFSET_BODY_ID + 1, model_data_int);

      float slider1 = am_map.GetParamValueFloat(patch,
            L6VariaxAcousticParamMap.BODY_PARAM_1);
      float slider2 = am_map.GetParamValueFloat(patch,
            L6VariaxAcousticParamMap.BODY_PARAM_2);

      // Sliders are clamped to 0..1 before being mapped into the body-specific ranges.
      if (slider1 < 0.0f) {
         slider1 = 0.0f;
      } else if (slider1 > 1.0f) {
         slider1 = 1.0f;
      }

      if (slider2 < 0.0f) {
         slider2 = 0.0f;
      } else if (slider2 > 1.0f) {
         slider2 = 1.0f;
      }

      switch (model_data_int) {
      case 68157454: // shamisen
         SetMIDIFrac24(midi_data, PATCH_OFFSET_EXOTICPARAMS + 2,
               slider1 * 0.0024414062f + 0.9962467f);
         SetMIDIFrac24(midi_data, PATCH_OFFSET_EXOTICPARAMS + 1,
               slider2 * 1e-05f);
         break;

      case 68157455: // sitar
         SetMIDIFrac24(midi_data, PATCH_OFFSET_EXOTICPARAMS + 3,
               MapToDroneLevel(slider1));
         SetMIDIFrac24(midi_data, PATCH_OFFSET_EXOTICPARAMS + 0,
               slider2 * 0.05611801f + 0.943882f);
         break;

      default:
         break;
      }
      // The full image stores mic position and compression amount as 0..255 with truncation, so
      // 0.5 gives 127, while EncodeParamChange sends the same parameters as 0..127 CCs.
      SetMIDIInt24(midi_data, PATCH_OFFSET_COMP_AMOUNT, (int) (am_map
            .GetParamValueFloat(patch,
                  L6VariaxAcousticParamMap.COMP_AMOUNT) * 255.0f));
      SetMIDIInt24(midi_data, PATCH_OFFSET_MIC_POSITION, (int) (am_map
            .GetParamValueFloat(patch,
                  L6VariaxAcousticParamMap.MIC_POSITION) * 255.0f));
      // Only the top bit of the pitch-mode word is replaced; the template's lower 23 bits stay.
      SetMIDIInt24Masked(midi_data, PATCH_OFFSET_PITCH_MODE, 0x800000, am_map.GetParamValueBoolean(patch, L6VariaxAcousticParamMap.ALT_TUNE_ENABLE) ? 0x800000 : 0);

      int reverb_trim = L6VariaxAcousticDevice.Float2VXFrac(DB2Mag(am_map
            .GetParamValueFloat(patch,
                  L6VariaxAcousticParamMap.TRIM)) * 0.5f);
      // The same 257 floor as the single trim change in EncodeParamChange.
      if (reverb_trim <= 256) {
         reverb_trim = 257;
      }
      SetMIDIInt24(midi_data, PATCH_OFFSET_TRIM, reverb_trim);

      int status_mask = 0x00FFFFFF;

      if (am_map.GetParamValueBoolean(patch,
            L6VariaxAcousticParamMap.REVERB_DEFEAT)) {
         // turn the reverb block off
         status_mask ^= BLOCKID_REVERB;
      }

      SetMIDIInt24(midi_data, PATCH_OFFSET_BLOCK_ENABLE_WORD,
            (model_data.m_orig_block_status & status_mask));
      SetMIDIInt24(midi_data, PATCH_OFFSET_BLOCK_ENABLE_WORD + 1,
            (model_data.m_orig_block_status_alt & status_mask));

      // Pitch and mix words come last through the shared helpers, with a null sender so nothing is
      // transmitted here.
      SendPitchMsg(null, midi_data, patch, param_map);
      SendMixMsg(null, midi_data, patch, param_map);

      return midi_data;
   }

   /**
    * Sends the full image as one EBPUT from word 0: a 13-byte header with the word count and zero
    * offset, then the image bytes in a second SendSysex call, the last two flags differing between
    * the calls. Returns false without sending when no image can be built.
    */
   @SuppressWarnings("unused")
   public boolean EncodePatch(L6MIDISender sender, L6Patch patch,
         L6ParamMap param_map, int blankBank, int blankPatch, int flags) {
      byte[] patch_data = EncodePatchData(patch, param_map);
      if (patch_data == null) {
         return false;
      }

      byte[] msg = new byte[] { 59, // EBPUT command, no block number
            0, 0, 0, 0, 0, 0, // number of words
            0, 0, 0, 0, 0, 0 // offset
      };

      // The word count is the image length in six-byte words; a full 947-word template gives 5682
      // bytes.
      L6VariaxAcousticDevice.Int2VXWord(msg, 1, (patch_data.length / 6));

      sender.SendSysex(msg, true, true, false);
      sender.SendSysex(patch_data, true, false, true);

      return true;
   }

   public int GetSysexType(byte[] data) {
      return 0;
   }

   /**
    * Looks up a template by body ID, falling back to the -1 entry; returns null only when that
    * entry is missing too.
    */
   private MAGModelData GetModelData(int bodyID) {
      MAGModelData ret = (MAGModelData) m_models.Get(bodyID);
      if (ret == null) {
         ret = (MAGModelData) m_models.Get( -1);
      }
      return ret;
   }

   /**
    * Reads a big-endian 24-bit word from the repacked buffer; wordOffset counts 3-byte words, so
    * word 8 starts at byte 24. The result lies in 0..0xFFFFFF and is never negative.
    */
   private static int GetInt24(byte[] data, int wordOffset) {
      wordOffset *= 3;
      return ((data[wordOffset + 0] & 0xFF) << 16)
            | ((data[wordOffset + 1] & 0xFF) << 8)
            | ((data[wordOffset + 2] & 0xFF) << 0);
   }

   /**
    * Reads a word as in GetInt24 and converts it to a float fraction with VXFrac2Float.
    */
   private static float GetFrac24(byte[] data, int wordOffset) {
      return L6VariaxAcousticDevice.VXFrac2Float( GetInt24(data, wordOffset));
   }

   /**
    * Writes one value into the six-byte slot of word offset in a device image.
    */
   private static void SetMIDIInt24(byte[] data, int offset, int val) {
      L6VariaxAcousticDevice.Int2VXWord(data, offset * 6, val);
   }

   /**
    * Read-modify-write of one word: bits inside mask come from val and the rest keep their stored
    * value, so with mask 0x800000 a val of 0 clears only the top bit.
    */
   private static void SetMIDIInt24Masked(byte[] data, int offset, int mask, int val) {
      offset *= 6;
      val &= mask;
      val |= L6VariaxAcousticDevice.VXWord2Int(data, offset) & ~mask;
      L6VariaxAcousticDevice.Int2VXWord(data, offset, val);
   }

   /**
    * Converts a float with Float2VXFrac and stores it as SetMIDIInt24 does.
    */
   private static void SetMIDIFrac24(byte[] data, int offset, float val) {
      L6VariaxAcousticDevice.Int2VXWord(data, offset * 6, L6VariaxAcousticDevice.Float2VXFrac(val));
   }

   /**
    * Writes consecutive words from word offset onward, one six-byte slot per value.
    */
   private static void SetMIDIInt24(byte[] data, int offset, int[] vals) {
      offset *= 6;
      for (int i = 0; i < vals.length; i++) {
         L6VariaxAcousticDevice.Int2VXWord(data, offset, vals[i]);
         offset += 6;
      }
   }

   /**
    * Inverts MapToDroneLevel: finds the table segment containing val, interpolates within it and
    * scales the segment position to 0..1. The midpoint 0.068291 of 0.048194 and 0.088388 lies in
    * segment 3 at 0.5, giving 3.5 / 8 = 0.4375. Values at or above the last point give 1, and a
    * value matched by no segment gives 0.
    */
   private float MapFromDroneLevel(float val) {
      int i;

      for (i = 0; i < 8; i++) {
         if ((DRONE_LEVEL_TABLE[i] < val) && (DRONE_LEVEL_TABLE[i + 1] > val)) {
            return (float) ((i + (val - (float) DRONE_LEVEL_TABLE[i]) / (float) (DRONE_LEVEL_TABLE[i + 1] - (float) DRONE_LEVEL_TABLE[i])) / (8.0f));
         }
      }
      if (val >= (float) DRONE_LEVEL_TABLE[8]) {
         return 1.0f;
      }
      return 0.0f;
   }

   /**
    * Maps a 0..1 slider onto the table: the slider times 8 picks a segment and the fractional part
    * interpolates inside it, so 0.4375 gives 3.5 and 0.048194 + 0.5 * 0.040194 = 0.068291.
    * EncodePatchData clamps the slider to 0..1 first, and exactly 1 gives index 8 and the last
    * point.
    */
   private float MapToDroneLevel(float f) {
      f *= 8.0f;
      int i = (int) f;
      if (i < 0) {
         return (float) DRONE_LEVEL_TABLE[0];
      } else if (i >= 8) {
         return (float) DRONE_LEVEL_TABLE[8];
      } else {
         return (float) ((float) DRONE_LEVEL_TABLE[i] + ((f - i) * (float) (DRONE_LEVEL_TABLE[i + 1] - (float) DRONE_LEVEL_TABLE[i])));
      }
   }

   /**
    * Base-10 logarithm through the natural log: Log10(100) = 4.605 / 2.303 = 2.
    */
   private static double Log10(double x) {
      return Math.log(x) / LOG10;
   }

   /**
    * Converts dB to linear gain: 6 dB gives about 1.995, -6 dB about 0.501.
    */
   private static float DB2Mag(float db) {
      return (float) (Math.pow(10, db / 20.0f));
   }

   /**
    * Converts linear gain to dB: 1 gives 0 and 0.5 about -6.02; a gain of 0 gives negative
    * infinity through Math.log.
    */
   private static float Mag2DB(float mag) {
      return (20.0f * (float) (Log10(mag)));
   }

   /**
    * Writes val as six nibbles, lowest first, one per byte. A negative value is first wrapped into
    * 24 bits by adding 0x01000000, so -1 becomes 0xFFFFFF and writes six 0x0F bytes.
    */
   private static void WriteMIDIWord24(byte dst[], int ofs, int val) {
      if (val < 0) {
         val += (int) (0x01000000);
      }
      dst[ofs++] = (byte) ((val) & 0x0f);
      dst[ofs++] = (byte) ((val >> 4) & 0x0f);
      dst[ofs++] = (byte) ((val >> 8) & 0x0f);
      dst[ofs++] = (byte) ((val >> 12) & 0x0f);
      dst[ofs++] = (byte) ((val >> 16) & 0x0f);
      dst[ofs++] = (byte) ((val >> 20) & 0x0f);
   }

   /**
    * Produces the patch as a binary file: EncodePatchData's device image with each byte pair
    * folded back into one byte and the last word replaced by a checksum. Returns null when no
    * image can be built.
    */
   byte[] GetPatchBinFileData(L6Patch patch, L6ParamMap param_map) {
      byte[] midi_data = EncodePatchData(patch, param_map);
      if (midi_data == null) {
         return null;
      }

      // pack the nibble pairs back into bytes
      byte[] bin_data = new byte[midi_data.length / 2];
      for (int i = 0; i < bin_data.length; i++) {
         // The first byte of each pair holds the low nibble, so the pair 0x0A, 0x03 becomes 0x3A.
         bin_data[i] = (byte) (((midi_data[i * 2 + 1] & 0x0f) << 4) | (midi_data[i * 2 + 0] & 0x0f));
      }

      // the last word holds the sum of all preceding words, little endian
      int checksum = 0;
      // A 947-word image gives 2841 bytes; the first 946 words are summed and only the low 24 bits
      // of the sum are kept.
      int num_words = bin_data.length / 3 - 1;
      for (int i = 0; i < num_words; i++) {
         checksum = checksum + (bin_data[i * 3 + 0] & 0xFF)
               + ((bin_data[i * 3 + 1] & 0xFF) << 8)
               + ((bin_data[i * 3 + 2] & 0xFF) << 16);
      }
      int ofs = bin_data.length - 3;
      bin_data[ofs + 0] = (byte) (checksum & 0xFF);
      bin_data[ofs + 1] = (byte) ((checksum >> 8) & 0xFF);
      bin_data[ofs + 2] = (byte) ((checksum >> 16) & 0xFF);

      return bin_data;
   }

   /**
    * One body template: the full device image at six bytes per word, plus the two block-enable
    * words captured at load for the reverb handling. As an inner class, each instance is tied to
    * the transcoder that created it.
    */
   public class MAGModelData {
      /**
       * Encoded image; null only in the empty instance the private constructor makes before Clone
       * fills it.
       */
      public byte[] m_midi_data;

      /**
       * Block-enable word 1 as loaded, the reference for reverb defeat in both decoding and
       * encoding.
       */
      public int m_orig_block_status;

      public int m_orig_block_status_alt;

      /**
       * Empty instance for Clone to fill.
       */
      private MAGModelData() {
         m_midi_data = null;
         m_orig_block_status = 0;
         m_orig_block_status_alt = 0;
      }

      /**
       * Loads modeldata/<file_name> relative to this package on the class path and expands it to
       * the six-byte device format. Throws FileNotFoundException when the resource is absent; read
       * errors propagate after the stream is closed.
       */
      public MAGModelData(String file_name) throws IOException {
         int i;
         m_midi_data = null;

         InputStream is = this.getClass().getResourceAsStream(
               "modeldata/" + file_name);
         if (is == null) {
            throw (new FileNotFoundException("Model data not found: "
                  + file_name));
         }

         // At most 2841 bytes, 947 three-byte words, are read, so a longer resource is cut off.
         byte data[] = new byte[2841];
         int bytes_read = 0;
         try {
            int n;
            // read may return fewer bytes than asked, so the loop continues until the buffer is
            // full or the stream ends.
            while (bytes_read < data.length
                  && (n = is.read(data, bytes_read, data.length - bytes_read)) > 0) {
               bytes_read += n;
            }
         } finally {
            is.close();
         }
         // Only whole words are kept; a trailing 1 or 2 bytes from a short resource are dropped.
         int total_read = bytes_read / 3;
         m_midi_data = new byte[total_read * 6];

         for (i = 0; i < total_read; i++) {
            // File words are big-endian; each becomes one six-byte device word.
            int val = ((data[i * 3 + 0] & 0xFF) << 16)
                  | ((data[i * 3 + 1] & 0xFF) << 8)
                  | ((data[i * 3 + 2] & 0xFF) << 0);

            L6VariaxAcousticDevice.Int2VXWord(m_midi_data, i * 6, val);
         }

         // Words 1 and 2 of the image are the main and alternate block-enable words.
         m_orig_block_status = L6VariaxAcousticDevice.VXWord2Int(m_midi_data, PATCH_OFFSET_BLOCK_ENABLE_WORD * 6);
         m_orig_block_status_alt = L6VariaxAcousticDevice.VXWord2Int(m_midi_data, (PATCH_OFFSET_BLOCK_ENABLE_WORD + 1) * 6);
      }

      /**
       * Writes an integer into word item of this template's image.
       */
      void SetInt(int item, int val) {
         L6VariaxAcousticDevice.Int2VXWord(m_midi_data, item * 6, val);
      }

      /**
       * Converts a float fraction with Float2VXFrac and writes it as SetInt does.
       */
      void SetFrac(int item, float val) {
         SetInt(item, L6VariaxAcousticDevice.Float2VXFrac(val));
      }

      /**
       * Copies the image array, so edits to the copy leave this template unchanged; the status
       * words are copied as plain values.
       */
      public MAGModelData Clone() {
         MAGModelData cpy = new MAGModelData();
         if (m_midi_data != null) {
            cpy.m_midi_data = new byte[m_midi_data.length];
            System.arraycopy(m_midi_data, 0, cpy.m_midi_data, 0,
                  m_midi_data.length);
         }
         cpy.m_orig_block_status = m_orig_block_status;
         cpy.m_orig_block_status_alt = m_orig_block_status_alt;
         return cpy;
      }
   }
}
