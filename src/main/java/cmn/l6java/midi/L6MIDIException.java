package cmn.l6java.midi;

/** Base exception for L6 MIDI errors. */
public class L6MIDIException extends Exception
{
  /**
   * Thrown for L6 MIDI failures; subclasses give specific causes.
   */
  public L6MIDIException()
  {
  }

  public L6MIDIException(String msg)
  {
    super(msg);
  }
}
