package modules.variaxacoustic.device;

import static org.junit.Assert.assertTrue;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.midi.L6MIDIJava.L6MIDIJava;
import cmn.l6java.midi.L6MIDIManager;
import org.junit.Test;

public class L6VariaxAcousticDeviceTest
{
	@Test
	public void InitialisesOnTheGuitar()
	{
		System.setProperty("standin.device", "0x70001");
		try
		{
			L6Dbg.SetErrorHandler((who, e, msg) -> e.printStackTrace());
			L6MIDIJava.Static_Init(0);
			L6MIDIManager mgr = new L6MIDIManager();
			assertTrue(mgr.Open(L6MIDIJava.GetL6HWDevices(true)[0]));
			L6VariaxAcousticDevice dev = new L6VariaxAcousticDevice(mgr, mgr.GetCurrentDeviceID());
			assertTrue(dev.Init());
			assertTrue(dev.IsConnected(false));
			dev.Destroy();
			mgr.Shutdown();
		}
		finally
		{
			System.clearProperty("standin.device");
		}
	}
}
