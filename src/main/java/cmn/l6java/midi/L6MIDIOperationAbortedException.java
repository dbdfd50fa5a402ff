/*
 * Declares an empty subclass of L6MIDIException that adds no members.
 */
package cmn.l6java.midi;

public class L6MIDIOperationAbortedException extends L6MIDIException {

}
