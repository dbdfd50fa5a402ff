package cmn.l6java.midi;

public interface L6MIDISender
{
	/* Send raw MIDI Controller/PatchChange commands
	 */
	boolean	SendCC( int channel, int controller, int value )
		;
	boolean SendPC( int channel, int value )
		;
	/**
	 * These two-argument forms carry no channel; the channel used is up to the implementation.
	 */
	boolean	SendCC( int controller, int value )
		;
	boolean SendPC( int value )
		;
	
	/* Send Sysex
	 */
	boolean SendSysex( byte[] data, boolean addml6header  )
		;

	/* Send Sysex
	 */
	boolean SendSysex( byte[] data, boolean addml6header, boolean retry, boolean usenet )
		;

	/* Sleep for given number of milliseconds
	 */
	void	Pause( int millis )
		;

	/* Check if current transfer is supposed to be aborted
	 * and return true if so
	 */
	boolean	MaybeAbort()
		;
}
