/*
 * Subtype of L6MIDIException that adds no state, with no-argument and message constructors.
 */
package cmn.l6java.midi;

public class L6MIDITimeoutException extends L6MIDIException 
{
	public L6MIDITimeoutException()
		{ super(); }
	public L6MIDITimeoutException( final String msg )
		{ super(msg); }
	
}
