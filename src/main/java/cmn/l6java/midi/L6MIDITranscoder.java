package cmn.l6java.midi;

import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.device.L6Device;
import cmn.l6java.patch.IL6ParamChangeHandler;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;

/**
 * Converts patches, banks and parameter changes to and from MIDI for one device, which is fixed at
 * construction.
 */
public abstract class L6MIDITranscoder
{
	private L6Device		m_device = null;

	/**
	 * Same value as TYPE_EDITBUFFER but a separate constant; changing one does not change the
	 * other.
	 */
	public static final int	EDITBUFFER = 1;

	/**
	 * Values returned by GetSysexType. Zero means the type could not be determined, so none of
	 * these may be 0.
	 */
	public static final int	TYPE_EDITBUFFER = 1;
	public static final int TYPE_PATCH = 2;
	public static final int TYPE_PARAMCHANGE = 3;
	public static final int TYPE_GLOBALDATA = 4;
	public static final int TYPE_BANK = 5;

	public L6MIDITranscoder( final L6Device device )
	{
		m_device = device;
	}

	public L6Device	GetDevice()
		{ return( m_device ); }

	/* Generate a MIDI command for parameter change
	 */
	public abstract boolean		EncodeParamChange( final L6MIDISender sender,
												   final L6Patch patch,
												   final L6ParamMap parammap,
												   int paramindex,
												   int channel,
												   int flags );

	/* Generate list of MIDI commands to send 'patch'
	 * to the given 'location' on device
	 */
	public abstract boolean		EncodePatch( final L6MIDISender sender,
											 final L6Patch patch,
											 final L6ParamMap parammap,
											 int location,
											 int channel,
											 int flags );

	/**
	 * Unlike EncodePatch, this takes no location or flags.
	 */
	public abstract boolean		EncodeBank( final L6MIDISender sender,
											final L6ParamMap parammap,
											final L6PatchBank patchbank,
											int channel );


	/* Return type of a given Sysex command, or zero
	 * if type can not be determined.
	 */
	public abstract int	GetSysexType( final byte[] data );

	/* Attempt to find which param change the given Sysex command
	 * can represent. If it can be interpreted, the implementation should fill the parsed data
	 * in 'patch'.
	 */
	public abstract int	DecodeSysexParamChange( IL6ParamChangeHandler handler,
													L6Patch patch,
													L6ParamMap parammap,
													byte[] data,
													L6ValueUnionRef value_out );

	/* Attempt to find which param change the given CC command
	 * can represent. If it can be interpreted, the implementation will fill the parsed data
	 * in 'patch'.
	 */
	public abstract int	DecodeCCParamChange( IL6ParamChangeHandler handler,
												 L6Patch patch,
												 L6ParamMap parammap,
												 byte mscb,
												 byte lscb,
												 L6ValueUnionRef value_out );

	/* Decode handled Sysex commands into a newly
	 * allocated L6Patch.
	 */
	public abstract L6Patch		DecodePatch( final L6ParamMap parammap,
											 final byte[] data );

	/**
	 * Bank counterpart of DecodePatch, built from the same kind of Sysex data.
	 */
	public abstract L6PatchBank	DecodeBank( final L6ParamMap parammap,
										    final byte[] data );

}
