package cmn.l6java.midi;

/** This exception is thrown when a L6 device or port group is busy (eg, some open using portgroup). */
public class L6MIDIDeviceBusyException extends L6MIDIException
{
  public L6MIDIDeviceBusyException()
  {
  }

  /**
   * The message describes which device or port group is busy.
   */
  public L6MIDIDeviceBusyException(String msg)
  {
    super(msg);
  }
}
