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
		L6MIDIJava.Static_Init(0);
		L6MIDIManager mgr = new L6MIDIManager();
		// Needs a connected interface, and it must be the first one listed.
		L6MIDIJava.L6HWDevice dev = L6MIDIJava.GetL6HWDevices(true)[0];
		assertEquals(L6MIDIJava.L6HWDevice.L6HW_ID_SEAMONKEY, dev.GetL6HWID());
		assertTrue(mgr.Open(dev));
		// The guitar behind the interface must report the ID the other tests connect as.
		assertEquals(0x70000, mgr.GetDeviceInfo(true).GetID());
		mgr.Shutdown();
	}
}
