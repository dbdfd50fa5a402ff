/*
 * Translates between the editor's Variax patch parameters and the guitar's MIDI and sysex data.
 * GeneratePatch reads each parameter through the L6ParamMap and fills a VWPatch for the
 * coefficient engine. It then stamps the returned hardware bytes with an 18-byte name, a metadata
 * block of the editor's own values and a 24-bit checksum. DecodePatch undoes the nibble packing
 * and reads that name and metadata back in the same field order, so the write sequence in
 * GeneratePatch and the read sequence in DecodePatch must change together. A parameter change
 * sends only the runs of 24-bit words that differ from m_current_guitar_eb_data, the last data
 * sent; a full patch send resends all 1092 words; both sends move that baseline forward. The tone
 * knob travels as CC 79 in both directions, and CC 84 switches the device's tuning override.
 */
package modules.variax.device;

import cmn.l6java.core.L6IntVector;
import cmn.l6java.core.L6StringUtils;
import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.midi.L6MIDISender;
import cmn.l6java.midi.L6MIDITranscoder;
import cmn.l6java.patch.IL6ParamChangeHandler;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;

import modules.variax.device.coefeng.L6VariaxCoefEngine;

public class L6VariaxMIDITranscoder extends L6MIDITranscoder
{
	///////////////////////////////////////////////////////////////////////////////////////////////
	// AUDIO SYSTEM ABSTRACTION / BLOCK MANAGEMENT
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	//block mask handed to the coefficient engine for every generated patch
	public static int OPT_BLOCK_MASK = -1;
	
	//Variax Block IDs
	public static final int VX_BLOCKID_Input         =  1;
	/**
	 * Each block ID is a distinct power of two, from Input at 1 up to MicPlacement at 8388608 (1
	 * << 23), so IDs can be ORed into a mask; OPT_BLOCK_MASK starts at -1, which has every one of
	 * these bits set.
	 */
	public static final int VX_BLOCKID_AttackDetect  =  2;
	public static final int VX_BLOCKID_StringEq      =  4;
	public static final int VX_BLOCKID_StringTone    =  8;
	public static final int VX_BLOCKID_TwelveString  = 16;
	public static final int VX_BLOCKID_PickUp        = 32;
	public static final int VX_BLOCKID_GlobalDecay   = 64;
	public static final int VX_BLOCKID_SumToMono     = 128;
	public static final int VX_BLOCKID_CoilVolTone   = 256;
	public static final int VX_BLOCKID_BodyReso      = 512;
	public static final int VX_BLOCKID_Reverb        = 1024;
	public static final int VX_BLOCKID_VolumeToneOut = 2048;
	public static final int VX_BLOCKID_LoCut         = 4096;
	public static final int VX_BLOCKID_SitarBuzz     = 8192;
	public static final int VX_BLOCKID_VibratoAndDrone = 16384;
	public static final int VX_BLOCKID_PitchDetect   = 32768;
	public static final int VX_BLOCKID_NoiseExpander = 65536;
	public static final int VX_BLOCKID_Compressor    = 131072;
	public static final int VX_BLOCKID_Oscillator    = 262144;
	public static final int VX_BLOCKID_12StringEq    = 524288;
	public static final int VX_BLOCKID_Bypass        = 1048576;
	public static final int VX_BLOCKID_PickFilter    = 2097152;
	public static final int VX_BLOCKID_TopInterference = 4194304;
	public static final int VX_BLOCKID_MicPlacement  = 8388608;

	
	
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// MEMBER VARIABLES
	///////////////////////////////////////////////////////////////////////////////////////////////

	private L6VariaxCoefEngine m_coefeng = null;
	
	/**
	 * CC 79 carries the tone knob position in both DecodeCCParamChange and EncodeParamChange; CC
	 * 84 only switches the device's tuning override and maps to no patch parameter.
	 */
	private static final int CC_TONE_KNOB = 79;
	private static final int CC_TUNING_OVERRIDE = 84;
	
	/**
	 * Baseline for difference sends: the hardware patch bytes last sent to the guitar. While it is
	 * null, EncodeEBDifference has nothing to compare against and sends every word it scans.
	 */
	private byte[] m_current_guitar_eb_data = null;
	/**
	 * Hardware patch bytes from the most recent GeneratePatch call made by UpdateCurrentAppEBData
	 * or EncodeParamChange.
	 */
	private byte[] m_current_app_eb_data = null;
	/**
	 * Gates both the difference send and the full patch send; it starts true and no code in this
	 * class assigns it.
	 */
	private boolean m_update_guitar_eb_data = true;
	
	//MetaData constants
	public static final int PATCH_GET_START      = 0x09F9;
	/**
	 * The name occupies 18 bytes from byte 0x09F9 (2553) of the hardware patch. Received patch
	 * data begins at this same byte, which is why DecodePatch subtracts PATCH_GET_START from both
	 * offsets.
	 */
	private static final int NAME_OFFSET     = PATCH_GET_START + 0;
	/**
	 * Metadata starts right after the 18-byte name, at byte 2571. Its fields take 97 bytes, ending
	 * at byte 2667, inside the first 1089 words that the checksum covers.
	 */
	private static final int META_OFFSET     = PATCH_GET_START + 14+4;
	
	/**
	 * Copied once from the device at construction and stamped onto every patch DecodePatch
	 * creates.
	 */
	private int m_deviceID = -1;
	private int m_deviceVersion = 0;
	
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// METHODS
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	/** standard constructor **/
	public L6VariaxMIDITranscoder(L6VariaxDevice vx, L6VariaxCoefEngine coefeng)
	{
		super(vx);
		m_coefeng = coefeng;
		m_deviceID = vx.GetDeviceID();
		m_deviceVersion = vx.GetDeviceVersion();
	}

	/** banks are not decoded for the Variax **/
	@Override
	public L6PatchBank DecodeBank(L6ParamMap pmap, byte[] bts)
	{
		// Returns null for any input, so callers never get a bank object from Variax data.
		return null;
	}

	/** decodes CC 79(x4F) or any others **/
	@Override
	public int DecodeCCParamChange(IL6ParamChangeHandler context, L6Patch patch, L6ParamMap pmap, byte CC_num, byte CC_val, L6ValueUnionRef pout_value)
	{
		//any custom MIDI->patch handling of CC numbers goes here (CC_num => param_id)
		int param_id = -1;
		// Only CC 79 yields a parameter ID; CC 84 and every other number leave param_id at -1, so
		// the caller applies no patch change for them.
		if (CC_num == CC_TONE_KNOB)
		{
			param_id = L6VariaxParamMap.TONE_KNOB_POSITION;
			// Scales the 0..127 MIDI value into 0..1: 64 gives about 0.504 and 127 gives exactly
			// 1.0.
			pout_value.SetFloat(CC_val / 127.f);
		}
		else if (CC_num == CC_TUNING_OVERRIDE)
		{
			L6VariaxDevice vx_device = (L6VariaxDevice)GetDevice();
			// Any nonzero value switches the override on; 0 switches it off.
			vx_device.HandleTuningOverride(CC_val != 0);
		}
		return param_id;
	}

	/** convert raw binary data into patch object **/
	@Override
	public L6Patch DecodePatch(L6ParamMap pmap, byte[] bts)
	{
		//the Variax patch data arrives as six 4-bit nibbles (lowest nibble first) per 24-bit word.
		// Repack it in place into 3-byte big-endian words, filling the first half of the array:
		for (int i = 0; i < bts.length/6; i++)
		{
			// Each word arrives as six nibbles, lowest first. Nibbles 4,3,2,1,0,0 give n0 = 0x34,
			// n1 = 0x12 and n2 = 0x00, stored as 00 12 34, which is the word 0x001234.
			byte n2 = (byte)((bts[6*i+4] | (bts[6*i+5] << 4)) & 0xFF);
			byte n1 = (byte)((bts[6*i+2] | (bts[6*i+3] << 4)) & 0xFF);
			byte n0 = (byte)((bts[6*i+0] | (bts[6*i+1] << 4)) & 0xFF);
			// Repacking in place works because word i is written at 3i..3i+2, below index 6i where
			// its own nibbles start, so no unread nibble is overwritten. Afterwards only the first
			// half of bts holds packed data, and trailing bytes beyond a multiple of six are
			// ignored.
			bts[3*i+0] = n2;	bts[3*i+1] = n1;	bts[3*i+2] = n0;
		}
		
		//get patch name (the received data starts at PATCH_GET_START)
		byte[] name_bts = new byte[18];
		for (int i = 0; i < name_bts.length; i++)
			name_bts[i] = bts[i + NAME_OFFSET - PATCH_GET_START];
		// GeneratePatch pads the name with spaces, so stripping turns 'Clean' plus 13 spaces back
		// into 'Clean'.
		String name = L6StringUtils.CreateASCIIString_StripTrailingNullsAndSpaces(name_bts);
		
		L6Patch patch = new L6Patch(name, m_deviceID, m_deviceVersion);
		
		//----------------------------------------------------------
		// USER DATA
		//----------------------------------------------------------
		
		MetaData md = new MetaData(bts, META_OFFSET - PATCH_GET_START);
		// The reads below must match GeneratePatch's metadata writes field for field and width for
		// width. Each read advances md's cursor, so inserting, dropping or reordering one field
		// shifts every later value.
		SetValueFromMeta_Int32(pmap, patch, md, L6VariaxParamMap.BODY_MODEL);

		SetValueFromMeta_Boolean(pmap, patch, md, L6VariaxParamMap.PICKUP1_ENABLE);
		SetValueFromMeta_Int32(  pmap, patch, md, L6VariaxParamMap.PICKUP1_MODEL);
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.PICKUP1_POSITION);
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.PICKUP1_ANGLE);
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.PICKUP1_LEVEL);
		
		SetValueFromMeta_Boolean(pmap, patch, md, L6VariaxParamMap.PICKUP2_ENABLE);
		SetValueFromMeta_Int32(  pmap, patch, md, L6VariaxParamMap.PICKUP2_MODEL);
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.PICKUP2_POSITION);
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.PICKUP2_ANGLE);
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.PICKUP2_LEVEL);
		
		SetValueFromMeta_Boolean(pmap, patch, md, L6VariaxParamMap.PICKUP2_PHASEREVERSE);
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.TONE_KNOB_CAPACITANCE);
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.TONE_KNOB_RESISTANCE);
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.VOLUME_KNOB_RESISTANCE);
		// Taper is stored as one unsigned byte, so only values 0..255 survive the round trip.
		SetValueFromMeta_Int8(   pmap, patch, md, L6VariaxParamMap.VOLUME_KNOB_TAPER);
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.TONE_KNOB_POSITION);
		SetValueFromMeta_Boolean(pmap, patch, md, L6VariaxParamMap.TONE_KNOB_SAVE_POSITION);
		
		// Trim comes back as whatever GeneratePatch stored, which is -1000 when that patch was
		// generated with its off flag set.
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.TRIM);

		SetValueFromMeta_Boolean(pmap, patch, md, L6VariaxParamMap.ALT_TUNING_ENABLE);
		// Coarse tunings are signed bytes, so values -128..127 round-trip; a stored 0xFE reads
		// back as -2.
		SetValueFromMeta_SInt8(pmap, patch, md, L6VariaxParamMap.STRING1_TUNING);
		SetValueFromMeta_SInt8(pmap, patch, md, L6VariaxParamMap.STRING2_TUNING);
		SetValueFromMeta_SInt8(pmap, patch, md, L6VariaxParamMap.STRING3_TUNING);
		SetValueFromMeta_SInt8(pmap, patch, md, L6VariaxParamMap.STRING4_TUNING);
		SetValueFromMeta_SInt8(pmap, patch, md, L6VariaxParamMap.STRING5_TUNING);
		SetValueFromMeta_SInt8(pmap, patch, md, L6VariaxParamMap.STRING6_TUNING);
		// Detunes, mixes and spread return through 24-bit floats and can differ slightly from the
		// values written (see ReadFloat24).
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.STRING1_DETUNE);
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.STRING2_DETUNE);
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.STRING3_DETUNE);
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.STRING4_DETUNE);
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.STRING5_DETUNE);
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.STRING6_DETUNE);
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.STRING1_MIX);
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.STRING2_MIX);
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.STRING3_MIX);
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.STRING4_MIX);
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.STRING5_MIX);
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.STRING6_MIX);
		SetValueFromMeta_Float24(pmap, patch, md, L6VariaxParamMap.STRING_SPREAD);
		SetValueFromMeta_Boolean(pmap, patch, md, L6VariaxParamMap.PICKUP2_SERIES);
		
		return patch;
	}
	
	
	
	
	/**
	 * Each helper reads one value at md's cursor, which advances it, and sets that value into
	 * patch through pmap.
	 */
	private void SetValueFromMeta_Int32(L6ParamMap pmap, L6Patch patch, MetaData md, int param_id) {
		pmap.SetParamValueInt(patch, param_id, md.ReadInt32());
	}
	private void SetValueFromMeta_Float32(L6ParamMap pmap, L6Patch patch, MetaData md, int param_id) {
		pmap.SetParamValueFloat(patch, param_id, md.ReadFloat32());
	}
	private void SetValueFromMeta_Int24(L6ParamMap pmap, L6Patch patch, MetaData md, int param_id)	{
		pmap.SetParamValueInt(patch, param_id, md.ReadInt24());
	}
	private void SetValueFromMeta_Float24(L6ParamMap pmap, L6Patch patch, MetaData md, int param_id) {
		pmap.SetParamValueFloat(patch, param_id, md.ReadFloat24());
	}
	private void SetValueFromMeta_Int8(L6ParamMap pmap, L6Patch patch, MetaData md, int param_id) {
		pmap.SetParamValueInt(patch, param_id, md.ReadInt8());
	}
	private void SetValueFromMeta_SInt8(L6ParamMap pmap, L6Patch patch, MetaData md, int param_id) {
		pmap.SetParamValueInt(patch, param_id, md.ReadSInt8());
	}
	private void SetValueFromMeta_Boolean(L6ParamMap pmap, L6Patch patch, MetaData md, int param_id) {
		pmap.SetParamValueBoolean(patch, param_id, md.ReadBoolean());
	}
	
	
	
	
	/**
	 * Sequential big-endian reader and writer over the array it is given, with no copy. Writes
	 * land directly in that array and every call moves one shared cursor, so the order of calls
	 * fixes the layout.
	 */
	private class MetaData
	{
		private byte[] m_bytes = null;
		private int m_cur_pos = 0;
		
		public MetaData(byte[] bts, int start_offset) {
			m_bytes = bts;
			m_cur_pos = start_offset;
		}
		
		/** assumes BE **/
		public int ReadInt32()
		{
			// Uses four bytes, high byte first, so 00 00 01 02 gives 258. A first byte of 0x80 or
			// above gives a negative int.
			int temp = 0;
			temp |= (int)(m_bytes[m_cur_pos++] & 0xFF);
			temp <<= 8;
			temp |= (int)(m_bytes[m_cur_pos++] & 0xFF);
			temp <<= 8;
			temp |= (int)(m_bytes[m_cur_pos++] & 0xFF);
			temp <<= 8;
			temp |= (int)(m_bytes[m_cur_pos++] & 0xFF);
			return temp;
		}
		
		/** assumes BE **/
		public int ReadInt24()
		{
			// Reads three bytes, high byte first, giving 0..0xFFFFFF with no sign extension: FF FF
			// FF reads as 16777215, not -1.
			int temp = 0;
			temp |= (int)(m_bytes[m_cur_pos++] & 0xFF);
			temp <<= 8;
			temp |= (int)(m_bytes[m_cur_pos++] & 0xFF);
			temp <<= 8;
			temp |= (int)(m_bytes[m_cur_pos++] & 0xFF);
			return temp;
		}
		
		public int ReadInt8()
		{
			int temp = 0;
			temp |= (int)(m_bytes[m_cur_pos++] & 0xFF);
			return temp;
		}
		
		/** assumes signed **/
		public int ReadSInt8()
		{
			// Bytes 0x80..0xFF map to -128..-1: 0xFF gives -1 and 0x80 gives -128.
			int uval = (m_bytes[m_cur_pos++] & 0xFF);
			if (uval >= 0x80)
				return uval - 0x100;
			else
				return uval;
		}
		
		/** assumes BE **/
		public float ReadFloat32() {
			return Float.intBitsToFloat(ReadInt32());
		}
		
		/** assumes BE **/
		public float ReadFloat24() {
			// Only the top 24 bits of the float were stored: sign, exponent and 15 mantissa bits.
			// Shifting left by 8 restores them with the low 8 mantissa bits zero. 0.5f survives
			// exactly, but 0.1f (0x3DCCCCCD) comes back as 0x3DCCCC00, about 1.5e-6 lower.
			return Float.intBitsToFloat(ReadInt24()<<8);
		}
		
		public boolean ReadBoolean() {
			// Any nonzero byte counts as true, matching WriteBoolean's 1 and 0.
			return ReadInt8() != 0;
		}
		
		public void WriteInt32(int val)
		{
			m_bytes[m_cur_pos++] = (byte)((val >> 24) & 0xFF);
			m_bytes[m_cur_pos++] = (byte)((val >> 16) & 0xFF);
			m_bytes[m_cur_pos++] = (byte)((val >> 8) & 0xFF);
			m_bytes[m_cur_pos++] = (byte)(val & 0xFF);
		}
		
		/** assumes BE **/
		public void WriteInt24(int val)
		{
			m_bytes[m_cur_pos++] = (byte)((val >> 16) & 0xFF);
			m_bytes[m_cur_pos++] = (byte)((val >> 8) & 0xFF);
			m_bytes[m_cur_pos++] = (byte)(val & 0xFF);
		}
		
		public void WriteInt8(int val)
		{
			m_bytes[m_cur_pos++] = (byte)(val & 0xFF);
		}
		
		/** assumes signed **/
		public void WriteSInt8(int val)
		{
			// Negative values are stored in two's complement, so -2 becomes 0x100 - 2 = 0xFE.
			// Values outside -128..255 keep only their low 8 bits.
			int uval = val;
			if (uval < 0)
				uval = 0x100 + uval;
			m_bytes[m_cur_pos++] = (byte)(uval & 0xFF);
		}
		
		/** assumes BE **/
		public void WriteFloat32(float val)
		{
			WriteInt32(Float.floatToRawIntBits(val));
		}
		
		/** assumes BE **/
		public void WriteFloat24(float val)
		{
			// The arithmetic shift copies the sign bit upward, but WriteInt24 keeps only bits
			// 0..23 of the shifted value. Those are the original bits 8..31, so negative floats
			// keep their sign.
			WriteInt24(Float.floatToRawIntBits(val) >> 8);
		}
		
		public void WriteBoolean(boolean val)
		{
			WriteInt8(val ? 1 : 0);
		}
	}




	
	
	/** sysex parameter changes are not decoded; always returns -1 **/
	@Override
	public int DecodeSysexParamChange(IL6ParamChangeHandler context, L6Patch pset, L6ParamMap pmap, byte[] bts, L6ValueUnionRef pout_value)
	{
		//(no-op for Variax)
		return -1;
	}
	
	/** banks are not encoded for the Variax **/
	@Override
	public boolean EncodeBank(L6MIDISender sender, L6ParamMap map, L6PatchBank bank, int flags)
	{
		//do nothing
		return false;
	}

	
	
	
	/**
	 * Regenerates with the off flag clear and records the result as the app-side copy. With
	 * reset_eb2_params, the guitar baseline becomes that same array, so the next difference send
	 * compares against this data instead of the last data sent.
	 */
	public byte[] UpdateCurrentAppEBData(L6Patch pset, L6ParamMap pmap, boolean reset_eb2_params)
	{
		//set this as our new current version of 'temp' edit buffer data, used to track changes in EB1
		// for transfer down to HW, only sending the differences
		m_current_app_eb_data = GeneratePatch(pset, pmap, false);
		
		if (reset_eb2_params)
			m_current_guitar_eb_data = m_current_app_eb_data;
		
		return m_current_app_eb_data;
	}
	
	/** encodes a parameter event as a MIDI message; returns true if successful **/
	@Override
	public boolean EncodeParamChange(L6MIDISender sender, L6Patch pset, L6ParamMap pmap, int param_id, int value_int, int flags)
	{
		// get value as a float
		float value_float = Float.intBitsToFloat(value_int);

		// Tone knob changes skip patch generation and sysex entirely and go out as CC 79.
		if (param_id == L6VariaxParamMap.TONE_KNOB_POSITION) {
			// value_int holds the float's raw bits, and the cast truncates: 0.5 gives 63.5 and
			// sends 63, while 1.0 sends 127.
			sender.SendCC(CC_TONE_KNOB, (byte)(value_float * 127.0f));
			return true;
		}
		
		// Toggling alternate tuning generates with the off flag set, which forces trim to -1000.
		// The difference send carries that data, then EncodePatch regenerates without the flag and
		// resends everything.
		boolean reset_eb2 = (param_id == L6VariaxParamMap.ALT_TUNING_ENABLE);
		m_current_app_eb_data = GeneratePatch(pset, pmap, reset_eb2);
		byte[] app_eb_data = m_current_app_eb_data;

		//update the guitar by sending sysex "modification" message with just the bytes that have changed
		if (m_update_guitar_eb_data)
		{
			// On the first call the baseline is null, so every scanned word goes out.
			EncodeEBDifference(sender, m_current_guitar_eb_data, app_eb_data); //EB1
			// The guitar is now taken to hold app_eb_data; when EncodePatch runs next, it moves
			// the baseline again.
			m_current_guitar_eb_data = app_eb_data;
		}
		
		//when alternate tuning was toggled, also send the full patch
		if (reset_eb2)
			EncodePatch(sender, pset, pmap, -1, -1, 0);
		
		return true;
	}
	
	
	
	/** encode the current state of the lineVX patch editor as differences from guitar EB1 **/
	public void EncodeEBDifference(L6MIDISender sender, byte[] HWdat, byte[] APPdat)
	{
		// Compares both arrays as big-endian 24-bit words and groups consecutive differing words
		// into runs. Each run is sent as its length, its starting word index and its words, every
		// number as six nibbles after one leading byte. With HWdat null, every word counts as
		// different and one run from word 0 is sent.
		byte[] dat = APPdat;
		L6IntVector buf = new L6IntVector(256);
		L6IntVector msg = new L6IntVector(1092);
		
		// start_i is the word index of the open run's first word, or -1 while no run is open.
		int start_i = -1;
		int length = 0;
		int i = 0;
		int hval = 0;
		// Scans words 0 through 1090, which are byte offsets 0 through 3272 of both arrays.
		for (int j = 0; j < 1091; j++)
		{
			if (HWdat != null)
			{
				// i is stepped back after the hardware read so the app word below comes from the
				// same offset; each pass leaves i 3 bytes further on.
				hval = ((HWdat[i++] & 0xFF) << 16) | ((HWdat[i++] & 0xFF) << 8) | (HWdat[i++] & 0xFF);
				//step back so the app data is read from the same position
				i -= 3;
			}

			int val = ((dat[i++] & 0xFF) << 16) | ((dat[i++] & 0xFF) << 8) | (dat[i++] & 0xFF);
			
			// A matching word closes any open run, appending its length, start index and words to
			// msg. If only words 5 and 6 differ, msg becomes [2, 5, w5, w6].
			if (val == hval && HWdat != null) {
				int bufsize = buf.GetSize();
				if (bufsize > 0)
				{
					msg.Add(bufsize);
					msg.Add(start_i);
					msg.Add(buf);
					buf.Clear();
					start_i = -1;
				}
			}
			else {
				// A differing word opens a run at index j if none is open, then joins it.
				if (start_i == -1)
					start_i = j;
				buf.Add(val);
			}
		}
		
		// A run still open after word 1090 was never closed by a matching word, so it is flushed
		// here.
		int bufsize = buf.GetSize();
		if (bufsize > 0)
		{
			msg.Add(bufsize);
			msg.Add(start_i);
			msg.Add(buf);
			buf.Clear();
		}
		
		int msgsize = msg.GetSize();
		if (msgsize > 0)
		{
			// Sizes the buffer as one leading byte plus six bytes per entry: for [2, 5, w5, w6]
			// that is 1 + 4*6 = 25. When nothing differs, msg is empty and nothing is sent.
			byte[] dat2 = new byte[1+ msgsize*6];
			int idx = 0;
			// This buffer carries no 0xF0 or 0xF7 bytes of its own, unlike the one EncodePatch
			// builds.
			byte b0 = 0x3B;
			dat2[idx++] = b0;
			for (i = 0; i < msgsize; i++) {
				int wrd = msg.Get(i);
				WriteMIDIWord24(dat2, idx, wrd);  idx += 6;
			}
			
			sender.SendSysex(dat2, true, true, true);
		}
	}
	
	/** sends the full current patch to the guitar's edit buffer as one sysex message **/
	@Override
	public boolean EncodePatch(L6MIDISender sender, L6Patch pset, L6ParamMap pmap, int src, int dest, int flags)
	{
		//regenerate edit buffer data from the current patch
		UpdateCurrentAppEBData(pset, pmap, false);

		// The regeneration just above takes trim from the parameter, so a full send never carries
		// the -1000 trim of an off-flag patch.
		byte[] dat = null;
		int bytelen = 0;
		int idx = 0;
		
		//update the guitar by sending full patch sysex
		if (m_update_guitar_eb_data)
		{
			dat = m_current_app_eb_data;
			int wordcount = 1092;
			// 13 header bytes (seven bytes plus the word count as six nibbles), 1092*6 = 6552
			// nibble bytes and one closing byte: 6566 in all.
			bytelen = 13 + wordcount*6 + 1;
			byte[] dat2 = new byte[bytelen];
			idx = 0;
			// 0xF0 opens a MIDI system exclusive message; the 0xF7 written at the last index
			// closes it.
			dat2[idx++] = (byte)0xF0;
			dat2[idx++] = 0x00;
			dat2[idx++] = 0x01;
			dat2[idx++] = 0x0C;
			dat2[idx++] = 7;
			dat2[idx++] = 0x00;
			dat2[idx++] = 0x43;
			// The word count 1092 is 0x444, written as nibbles 4, 4, 4, 0, 0, 0.
			WriteMIDIWord24(dat2, idx, wordcount);
			idx += 6;
			dat2[bytelen-1] = (byte)0xF7;
			
			//patch words, six nibbles each
			int i = 0;
			for (int j = 0; j < wordcount; j++) {
				// Covers all 1092 words, so dat must hold at least 3276 bytes, including the
				// checksum word at 1091.
				int wrd = ((dat[i++] & 0xFF) << 16) | ((dat[i++] & 0xFF) << 8) | (dat[i++] & 0xFF);
				WriteMIDIWord24(dat2, idx, wrd & 0xFFFFFF);  idx += 6;
			}
			
			sender.SendSysex(dat2, true, false, false);
			
			// After a full send, later difference sends start from exactly this data.
			m_current_guitar_eb_data = m_current_app_eb_data;
		}
		
		return true;
	}
	
	
	
	
	/** detects the message type **/
	@Override
	public int GetSysexType(byte[] bts)
	{
		// Returns type 0 for every message.
		return 0;
	}




	
	/**
	 * Writes the low 24 bits of val as six bytes of one nibble each, lowest nibble first, the
	 * order DecodePatch and ReadMIDIWord24 expect.
	 */
	public static void WriteMIDIWord24(byte[] buf, int idx, int val)
	{
		// A negative value becomes its 24-bit two's complement, so -1 becomes 0xFFFFFF and is
		// written as six 0xF nibbles. Bits above 23 are dropped.
		if (val < 0)
			val = (1 << 24) + val;
		
		buf[idx++] = (byte)(val & 15);
		buf[idx++] = (byte)((val >> 4) & 15);
		buf[idx++] = (byte)((val >> 8) & 15);
		buf[idx++] = (byte)((val >> 12) & 15);
		buf[idx++] = (byte)((val >> 16) & 15);
		buf[idx++] = (byte)((val >> 20) & 15);
	}


	
	public static int ReadMIDIWord24(byte[] buf, int idx)
	{
		// Returns 0..0xFFFFFF with no sign extension, so six 0xF nibbles give 16777215, not -1.
		return (buf[idx++] & 15) | ((buf[idx++] & 15) << 4) | ((buf[idx++] & 15) << 8) | ((buf[idx++] & 15) << 12) | ((buf[idx++] & 15) << 16) | ((buf[idx++] & 15) << 20);
	}
	
 	
	
	/**
 	 * translate from UI (float values) into a VW patch buffer (object model) and then pass off to
 	 * the coefficient engine; returns the hardware patch bytes, the given pset is not changed
 	 */
	private byte[] GeneratePatch(L6Patch pset, L6ParamMap pmap, boolean off)
	{
		L6VariaxCoefEngine.VWPatch patch = new L6VariaxCoefEngine.VWPatch();
		// OPT_BLOCK_MASK is read at call time, so changing it affects every patch generated
		// afterwards.
		patch.m_block_mask = OPT_BLOCK_MASK;
		
		//
		//copy info from pset->patch
		//
		patch.m_pickup1_enabled  = pmap.GetParamValueBoolean(pset, L6VariaxParamMap.PICKUP1_ENABLE);
		patch.m_pickup2_enabled  = pmap.GetParamValueBoolean(pset, L6VariaxParamMap.PICKUP2_ENABLE);
		patch.m_pickup1_position = pmap.GetParamValueFloat(pset, L6VariaxParamMap.PICKUP1_POSITION);
		patch.m_pickup2_position = pmap.GetParamValueFloat(pset, L6VariaxParamMap.PICKUP2_POSITION);
		
		//copy angle from degrees, convert to normalized scalar (for this software engine)
		float pickup1_angle_degrees = pmap.GetParamValueFloat(pset, L6VariaxParamMap.PICKUP1_ANGLE);
		float pickup2_angle_degrees = pmap.GetParamValueFloat(pset, L6VariaxParamMap.PICKUP2_ANGLE);
		// Dividing by 45 turns 45 degrees into 1.0 and -22.5 into -0.5; the metadata keeps the
		// original degrees.
		patch.m_pickup1_angle = (pickup1_angle_degrees / 45.f) * 1.0f;
		patch.m_pickup2_angle = (pickup2_angle_degrees / 45.f) * 1.0f;
		
		patch.m_pickup1_level = pmap.GetParamValueFloat(pset, L6VariaxParamMap.PICKUP1_LEVEL);
		patch.m_pickup2_level = pmap.GetParamValueFloat(pset, L6VariaxParamMap.PICKUP2_LEVEL);
		patch.m_pickup1_modelID = pmap.GetParamValueInt(pset, L6VariaxParamMap.PICKUP1_MODEL);
		patch.m_pickup2_modelID = pmap.GetParamValueInt(pset, L6VariaxParamMap.PICKUP2_MODEL);
		patch.m_pickup2_phasereverse = pmap.GetParamValueBoolean(pset, L6VariaxParamMap.PICKUP2_PHASEREVERSE);
		patch.m_series_pickups = pmap.GetParamValueBoolean(pset, L6VariaxParamMap.PICKUP2_SERIES);
		
		// Body model
		patch.m_body_modelID = pmap.GetParamValueInt(pset, L6VariaxParamMap.BODY_MODEL);
		// These body tests drive the sitar override, string delays, the 12-string branch and the
		// tone knob function below.
		boolean body12str = L6VariaxParamMap.Is12StringBody(patch.m_body_modelID);
		boolean bodyacoustic = L6VariaxParamMap.IsAcousticBody(patch.m_body_modelID);
		boolean bodysitar = L6VariaxParamMap.IsSitarBody(patch.m_body_modelID);
		patch.m_is_acoustic = bodyacoustic;
		patch.m_force_sitar = bodysitar;

		// Control knobs
		// tone knob capacitance is entered in uF and knob resistances in kOhms; convert to F and ohms for HW:
		patch.m_tone_knob_capacitance = pmap.GetParamValueFloat(pset, L6VariaxParamMap.TONE_KNOB_CAPACITANCE)*1e-6f;
		// Scaling by 1e-6 and 1e3 turns 0.022 into 2.2e-8 and 250 into 250000. The metadata stores
		// the unscaled values, so DecodePatch restores the editor's units.
		patch.m_tone_knob_resistance  = pmap.GetParamValueFloat(pset, L6VariaxParamMap.TONE_KNOB_RESISTANCE)*1e3f;
		patch.m_vol_knob_resistance   = pmap.GetParamValueFloat(pset, L6VariaxParamMap.VOLUME_KNOB_RESISTANCE)*1e3f;
		patch.m_vol_knob_taper    = pmap.GetParamValueInt(pset, L6VariaxParamMap.VOLUME_KNOB_TAPER);
		
		// The sitar override below must come before the 12-string branch, which tests this field.
		patch.m_alt_tune_enable = pmap.GetParamValueBoolean(pset, L6VariaxParamMap.ALT_TUNING_ENABLE);
		
		//disable alternate tuning for sitar bodies
		if (patch.m_force_sitar)
			patch.m_alt_tune_enable = false;

		// Tuning
		patch.m_string1_tune = pmap.GetParamValueInt(pset, L6VariaxParamMap.STRING1_TUNING);
		patch.m_string2_tune = pmap.GetParamValueInt(pset, L6VariaxParamMap.STRING2_TUNING);
		patch.m_string3_tune = pmap.GetParamValueInt(pset, L6VariaxParamMap.STRING3_TUNING);
		patch.m_string4_tune = pmap.GetParamValueInt(pset, L6VariaxParamMap.STRING4_TUNING);
		patch.m_string5_tune = pmap.GetParamValueInt(pset, L6VariaxParamMap.STRING5_TUNING);
		patch.m_string6_tune = pmap.GetParamValueInt(pset, L6VariaxParamMap.STRING6_TUNING);

		// String delay
		final float STRING_DELAY_SPLIT = -1.0f;
		final float STRING_DELAY_MATCH = 0.0f;
		// 12-string bodies get -1.0 on every string and all other bodies 0.0.
		float str_delay = (body12str) ?  STRING_DELAY_SPLIT : STRING_DELAY_MATCH;
		patch.m_string1_delay = str_delay;
		patch.m_string2_delay = str_delay;
		patch.m_string3_delay = str_delay;
		patch.m_string4_delay = str_delay;
		patch.m_string5_delay = str_delay;
		patch.m_string6_delay = str_delay;

		//disable 12 strings unless the body is a 12 string or all 12 string options are enabled
		if (!body12str && !L6VariaxDevice.ENABLE_ALL_12STR)
		{
			// In this case the mix and detune parameters never reach the engine.
			patch.m_string1_delay = 0.0f;
			patch.m_string2_delay = 0.0f;
			patch.m_string3_delay = 0.0f;
			patch.m_string4_delay = 0.0f;
			patch.m_string5_delay = 0.0f;
			patch.m_string6_delay = 0.0f;
			patch.m_string1_mix = 1.0f;
			patch.m_string2_mix = 1.0f;
			patch.m_string3_mix = 1.0f;
			patch.m_string4_mix = 1.0f;
			patch.m_string5_mix = 1.0f;
			patch.m_string6_mix = 1.0f;
		}
		else {
			//else apply 12 string data usual way
			if (!patch.m_alt_tune_enable && body12str) {
				//just use existing 12 str (restore default HW data)
				patch.m_use_existing_12str = true;
			}
			else {
				//12str mixes
				patch.m_string1_mix = pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING1_MIX);
				// Reached when a 12-string body has alternate tuning on, or when ENABLE_ALL_12STR
				// allows the data on any body. A 12-string body with alternate tuning off keeps
				// the engine's existing 12-string data instead, and sets no mixes here.
				patch.m_string2_mix = pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING2_MIX);
				patch.m_string3_mix = pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING3_MIX);
				patch.m_string4_mix = pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING4_MIX);
				patch.m_string5_mix = pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING5_MIX);
				patch.m_string6_mix = pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING6_MIX);

				//12str fine tuning
				patch.m_string1_tune += pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING1_DETUNE) / 100.0f;
				// Each detune parameter, divided by 100, is added to the coarse tuning of the same
				// string.
				patch.m_string2_tune += pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING2_DETUNE) / 100.0f;
				patch.m_string3_tune += pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING3_DETUNE) / 100.0f;
				patch.m_string4_tune += pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING4_DETUNE) / 100.0f;
				patch.m_string5_tune += pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING5_DETUNE) / 100.0f;
				patch.m_string6_tune += pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING6_DETUNE) / 100.0f;
			}
		}

		// Tone knob
		patch.m_tone_knob_position = pmap.GetParamValueFloat(pset, L6VariaxParamMap.TONE_KNOB_POSITION);
		// Acoustic bodies get tone knob function 3, sitar bodies 2 and all others 1. The acoustic
		// test comes first, so a body matching both gets 3.
		patch.m_save_tone_knob = pmap.GetParamValueBoolean(pset, L6VariaxParamMap.TONE_KNOB_SAVE_POSITION);

		// Tone knob function for guitar mode
		if (L6VariaxParamMap.IsAcousticBody(patch.m_body_modelID))
			patch.m_tone_knob_function = 3;
		else if (L6VariaxParamMap.IsSitarBody(patch.m_body_modelID))
			patch.m_tone_knob_function = 2;
		else
			patch.m_tone_knob_function = 1;

		// Drone tunings
		final float DRONE_1 = 493.800f;
		// Drone values are fixed for every patch and taken from no parameter.
		final float DRONE_2 = 261.600f;
		final float DRONE_3 = 293.700f;
		final float DRONE_4 = 329.600f;
		final float DRONE_5 = 392.080f;

		patch.m_drone1_tune = DRONE_1;
		patch.m_drone2_tune = DRONE_2;
		patch.m_drone3_tune = DRONE_3;
		patch.m_drone4_tune = DRONE_4;
		patch.m_drone5_tune = DRONE_5;

		// With off set, trim is -1000 whatever the TRIM parameter holds.
		patch.m_trim = (off) ? -1000.0f : pmap.GetParamValueFloat(pset, L6VariaxParamMap.TRIM);

		//
		//translate patch into HW patch data (use our coefficient engine class)
		//
		byte[] vwpatch = m_coefeng.CreateHWPatch(patch);

		//copy name (for safe keeping; name does not matter for this)
		String name = pset.GetName();
		// A null name leaves namlen at 0, so all 18 bytes become spaces.
		byte[] nambts = (name == null) ? null : L6StringUtils.GetASCIIBytes(name);
		int namlen = (nambts == null) ? 0 : nambts.length;
		// Longer names are cut to 18 characters and shorter ones padded with spaces, overwriting
		// whatever the engine placed there.
		for (int i = 0; i < 18; i++) {
			vwpatch[i + NAME_OFFSET] = (byte)((i < namlen) ? nambts[i] : ' ');
		}
		
		//write patch params into META-data of binary pset data so "get patch"
		// can decode all the params without storing a lookup table
		MetaData md = new MetaData(vwpatch, META_OFFSET);
		// The order and widths here define the 97-byte layout DecodePatch reads; any change must
		// be mirrored there.
		md.WriteInt32(patch.m_body_modelID);
		md.WriteBoolean(patch.m_pickup1_enabled);
		md.WriteInt32(patch.m_pickup1_modelID);
		md.WriteFloat24(patch.m_pickup1_position);
		md.WriteFloat24(pickup1_angle_degrees);
		md.WriteFloat24(patch.m_pickup1_level);
		md.WriteBoolean(patch.m_pickup2_enabled);
		md.WriteInt32(patch.m_pickup2_modelID);
		md.WriteFloat24(patch.m_pickup2_position);
		md.WriteFloat24(pickup2_angle_degrees);
		md.WriteFloat24(patch.m_pickup2_level);
		md.WriteBoolean(patch.m_pickup2_phasereverse);
		// These store the parameter values as entered, not the scaled copies in patch.
		md.WriteFloat24(pmap.GetParamValueFloat(pset, L6VariaxParamMap.TONE_KNOB_CAPACITANCE));
		md.WriteFloat24(pmap.GetParamValueFloat(pset, L6VariaxParamMap.TONE_KNOB_RESISTANCE));
		md.WriteFloat24(pmap.GetParamValueFloat(pset, L6VariaxParamMap.VOLUME_KNOB_RESISTANCE));
		md.WriteInt8(patch.m_vol_knob_taper);
		md.WriteFloat24(patch.m_tone_knob_position);
		md.WriteBoolean(patch.m_save_tone_knob);
		md.WriteFloat24(patch.m_trim);
		// Stores the parameter, not patch.m_alt_tune_enable, so a sitar body's forced-off tuning
		// is not saved as off.
		md.WriteBoolean(pmap.GetParamValueBoolean(pset, L6VariaxParamMap.ALT_TUNING_ENABLE));
		md.WriteSInt8(pmap.GetParamValueInt(pset, L6VariaxParamMap.STRING1_TUNING));
		md.WriteSInt8(pmap.GetParamValueInt(pset, L6VariaxParamMap.STRING2_TUNING));
		md.WriteSInt8(pmap.GetParamValueInt(pset, L6VariaxParamMap.STRING3_TUNING));
		md.WriteSInt8(pmap.GetParamValueInt(pset, L6VariaxParamMap.STRING4_TUNING));
		md.WriteSInt8(pmap.GetParamValueInt(pset, L6VariaxParamMap.STRING5_TUNING));
		md.WriteSInt8(pmap.GetParamValueInt(pset, L6VariaxParamMap.STRING6_TUNING));
		md.WriteFloat24(pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING1_DETUNE));
		md.WriteFloat24(pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING2_DETUNE));
		md.WriteFloat24(pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING3_DETUNE));
		md.WriteFloat24(pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING4_DETUNE));
		md.WriteFloat24(pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING5_DETUNE));
		md.WriteFloat24(pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING6_DETUNE));
		md.WriteFloat24(pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING1_MIX));
		md.WriteFloat24(pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING2_MIX));
		md.WriteFloat24(pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING3_MIX));
		md.WriteFloat24(pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING4_MIX));
		md.WriteFloat24(pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING5_MIX));
		md.WriteFloat24(pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING6_MIX));
		md.WriteFloat24(pmap.GetParamValueFloat(pset, L6VariaxParamMap.STRING_SPREAD));
		md.WriteBoolean(patch.m_series_pickups);
		
		//write the 24-bit checksum of the first 1089 words at word 1091
		int section_checksum = 0;
		// The checksum goes at byte 3*1091 = 3273, so vwpatch must hold at least 3276 bytes. Words
		// 1089 and 1090 are neither summed nor written here.
		int checksum_offset = 3*1091;
		for (int i = 0; i < 1089; i++) {
			// The sum keeps only the low 24 bits, so it wraps: 0xFFFFFF plus 0x000002 gives
			// 0x000001. Because it runs after the name and metadata writes, both are covered.
			section_checksum += (int)((vwpatch[3*i+0] & 0xFF) << 16) | ((vwpatch[3*i+1] & 0xFF) << 8) | (int)(vwpatch[3*i+2] & 0xFF);
			section_checksum &= 0x00FFFFFF;
		}
		int idx = checksum_offset;
		vwpatch[idx++] = (byte)((section_checksum >> 16) & 0xFF);
		vwpatch[idx++] = (byte)((section_checksum >> 8) & 0xFF);
		vwpatch[idx++] = (byte)((section_checksum) & 0xFF);
		
		return vwpatch;
	}

	/**
	 * Produces the nibble form DecodePatch accepts, turning every 3 generated bytes into 6 nibble
	 * bytes: 3276 bytes would become 6552.
	 */
	byte[] GetPatchBinFileData(L6Patch pset, L6ParamMap pmap)
	{
		//convert the generated patch into 4-bit MIDI nibbles, six per 24-bit word
		byte[] temp_bank = GeneratePatch(pset, pmap, false);
		
		int idx1 = 0, idx2 = 0;
		byte[] fdata = new byte[temp_bank.length * 2];
		idx1 = 0;
		for (int i = 0; i < fdata.length; i += 6)
		{
			// idx1 advances 3 bytes for every 6 output bytes, keeping the two arrays in step.
			int value = ((temp_bank[idx1++] & 0xFF) << 16) | ((temp_bank[idx1++] & 0xFF) << 8) | (temp_bank[idx1++] & 0xFF);
			value &= 0xFFFFFF;
			
			WriteMIDIWord24(fdata, i, value);
		}
		
		return fdata;
	}
}
