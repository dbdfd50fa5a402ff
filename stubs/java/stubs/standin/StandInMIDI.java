package stubs.standin;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/* StandInMIDI
 * - Stands in for the MIDI ports and USB devices of the native L6MIDIJava library:
 *   stubs/native/l6midijava.c hands the natives of cmn.l6java.midi.L6MIDIJava.L6MIDIJava to
 *   the static methods below (same names, without "native_"). Both the USB guitar interface
 *   (L6HW ID 0x534D) and the in/out port pair lead to the stand-in guitar (StandInGuitar).
 * - Each instance handle has its own queue of messages for the program; sysex pieces sent
 *   without F7 are joined before the guitar sees them.
 */
public class StandInMIDI
{
	public static final String IN_PORT = "Stand-in MIDI In";
	public static final String OUT_PORT = "Stand-in MIDI Out";
	public static final String INTERFACE_NAME = "Stand-in USB Guitar Interface";
	public static final int INTERFACE_ID = 0x534D;

	private static HashMap<Integer, Port> g_ports = new HashMap<Integer, Port>();
	private static int g_next_handle = 1;

	private static class Port
	{
		LinkedBlockingQueue<byte[]> m_in = new LinkedBlockingQueue<byte[]>();
		ByteArrayOutputStream m_sysex = new ByteArrayOutputStream();
		boolean m_open = false, m_l6hw = false;
		int m_channel = 0, m_cur_id = -1;
		int[] m_detected = null;
	}

	private static synchronized Port GetPort(int h)
	{
		Port p = g_ports.get(h);
		return (p != null) ? p : new Port();
	}

	// messages from the guitar to every open port
	static synchronized void Deliver(byte[] msg)
	{
		for( Port p : g_ports.values() )
			if( p.m_open )
				p.m_in.add(msg);
	}

	private static void ToGuitar(Port p, byte[] msg)
	{
		byte[] reply = StandInGuitar.Get().Receive(msg);
		if( reply != null )
			p.m_in.add(reply);
	}

	public static synchronized int CreateInstance()
	{
		g_ports.put(g_next_handle, new Port());
		return g_next_handle++;
	}

	public static synchronized void DestroyInstance(int h) { g_ports.remove(h); }

	public static String[] GetInNames() { return new String[] { IN_PORT }; }
	public static String[] GetOutNames() { return new String[] { OUT_PORT }; }
	public static String[] GetL6HWDeviceNames() { return new String[] { INTERFACE_NAME }; }
	public static int[] GetL6HWDeviceIDs() { return new int[] { INTERFACE_ID }; }
	public static int[] GetL6HWDeviceExpectedIDs() { return new int[] { StandInGuitar.Get().GetDeviceID() }; }
	public static int[] GetL6HWDeviceProperties() { return new int[] { 1 }; }

	public static synchronized void SetMIDIChannel(int h, int chan) { GetPort(h).m_channel = chan & 0xF; }

	public static synchronized boolean Open(int h, String out, String in)
	{
		return OpenPort(GetPort(h), IN_PORT.equals(in) && OUT_PORT.equals(out), false);
	}

	public static synchronized boolean OpenL6HW(int h, int index)
	{
		return OpenPort(GetPort(h), index == 0, true);
	}

	private static boolean OpenPort(Port p, boolean ok, boolean l6hw)
	{
		Close(p);
		p.m_open = ok;
		p.m_l6hw = ok && l6hw;
		return ok;
	}

	public static synchronized void Close(int h) { Close(GetPort(h)); }

	private static void Close(Port p)
	{
		p.m_open = false;
		p.m_l6hw = false;
		p.m_cur_id = -1;
		p.m_in.clear();
		p.m_sysex.reset();
	}

	// the guitar answers the ping whenever its port is open
	public static synchronized int[] GetDetectedDeviceIDs(int h, int timeout)
	{
		Port p = GetPort(h);
		p.m_cur_id = -1;
		p.m_detected = p.m_open ? new int[] { StandInGuitar.Get().GetDeviceID() } : null;
		return p.m_detected;
	}

	public static synchronized void SetCurrentDevice(int h, int index)
	{
		Port p = GetPort(h);
		if( p.m_detected != null && index >= 0 && index < p.m_detected.length )
			p.m_cur_id = p.m_detected[index];
	}

	public static synchronized int GetCurDeviceID(int h) { return GetPort(h).m_cur_id; }

	public static synchronized int GetCurDeviceVersion(int h)
	{
		return (GetPort(h).m_cur_id == -1) ? 0 : StandInGuitar.Get().GetVersion();
	}

	// the guitar is always plugged into the interface
	public static synchronized boolean SpecailCheckVariaxConnection(int h)
	{
		Port p = GetPort(h);
		return p.m_open && p.m_l6hw;
	}

	public static synchronized void SendCC(int h, byte cc, byte val)
	{
		Port p = GetPort(h);
		if( p.m_open )
			ToGuitar(p, new byte[] { (byte)(0xB0 | p.m_channel), cc, val });
	}

	public static synchronized void SendPC(int h, byte pc)
	{
		Port p = GetPort(h);
		if( p.m_open )
			ToGuitar(p, new byte[] { (byte)(0xC0 | p.m_channel), pc });
	}

	public static synchronized void SendSysex(int h, byte[] data)
	{
		Port p = GetPort(h);
		if( !p.m_open )
			return;
		for( byte b : data )
		{
			if( (b & 0xF0) == 0xF0 && b != (byte)0xF7 )
				p.m_sysex.reset();
			p.m_sysex.write(b);
			if( b == (byte)0xF7 )
			{
				ToGuitar(p, p.m_sysex.toByteArray());
				p.m_sysex.reset();
			}
		}
	}

	// one whole message, or null when none came within the timeout
	public static byte[] WaitForMIDI(int h, int timeout)
	{
		try
		{
			return GetPort(h).m_in.poll(timeout, TimeUnit.MILLISECONDS);
		}
		catch( InterruptedException e )
		{
			return null;
		}
	}
}
