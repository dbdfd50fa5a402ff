/*
 * The first test opens the first hardware interface found and expects its type and the device ID
 * behind it. The second checks that a sysex opcode handler consumes only the message matching its
 * byte pattern. It ignores the others.
 */
package cmn.l6java.midi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cmn.l6java.midi.L6MIDIJava.L6MIDIJava;
import org.junit.Test;

public class L6MIDIManagerTest
{
	@Test
	public void FindsTheGuitarBehindTheUSBInterface()
	{
		// The MIDI layer is started before a manager is made, in the same order the application
		// uses.
		L6MIDIJava.Static_Init(0);
		L6MIDIManager mgr = new L6MIDIManager();
		L6MIDIJava.L6HWDevice dev = L6MIDIJava.GetL6HWDevices(true)[0];
		assertEquals(L6MIDIJava.L6HWDevice.L6HW_ID_SEAMONKEY, dev.GetL6HWID());
		assertTrue(mgr.Open(dev));
		assertEquals(0x70000, mgr.GetDeviceInfo(true).GetID());
		mgr.Shutdown();
	}

	@Test
	public void OpcodeHandlerTakesOnlyItsReply()
	{
		// The pattern is compared from byte 3 of a message, after 0xF0 and two bytes; the two
		// messages below agree up to byte 6, where only the reply carries 0x48.
		L6MIDIManager.SysexOpcodeHandler handler = new L6MIDIManager.SysexOpcodeHandler(new byte[] { 0x0C, 7, 0, 0x48 }, 3);
		byte other[] = { (byte)0xF0, 0, 1, 0x0C, 7, 0, 0x57, (byte)0xF7 };
		byte reply[] = { (byte)0xF0, 0, 1, 0x0C, 7, 0, 0x48, 1, (byte)0xF7 };
		assertEquals(L6MIDIManager.SysexHandler.IGNORE, handler.OnHandleSysex(null, new L6MIDIManager.SysexEvent(0, 0, other)));
		assertEquals(L6MIDIManager.SysexHandler.CONSUME, handler.OnHandleSysex(null, new L6MIDIManager.SysexEvent(0, 0, reply)));
	}
}
