package stubs.standin;

import cmn.l6java.core.L6Version;

import java.util.Arrays;

/* StandInGuitar
 * - Stands in for the guitar itself (the device behind the MIDI ports), both families.
 *   It answers the messages the device classes send (sysex F0 00 01 0C 07 <family> <op> ... F7,
 *   CC and PC) from its own memory: edit buffer, slots, bank names, string volumes, tuning
 *   presets. What it holds is what it was sent. Words travel as 6 nibbles, lowest first.
 * - Settings: -Dstandin.device (0x70000, 0x70004, 0x70005; 0x70001 = acoustic family) and
 *   -Dstandin.version (firmware version string, default 3.07).
 * - Tests reach the running guitar through Get().
 */
public class StandInGuitar
{
	private static StandInGuitar g_guitar = null;

	private String m_device_setting, m_version_setting;
	private int m_id, m_version;
	private boolean m_acoustic;
	private int[] m_eb;
	private int[][] m_slots;
	private byte[][] m_bank_names = new byte[12][18];
	private byte[][] m_tunings = new byte[12][36];
	private int[] m_string_vols = { 0x800000, 0x7FFFFF, 0x800000, 0x7FFFFF, 0x800000, 0x7FFFFF };
	private int[] m_cc = new int[128];
	private int m_bank = 0;
	private boolean m_bypass = false, m_tuning_override = false;

	//
	// The guitar of the current settings; a change of setting brings a fresh guitar.
	//
	public static synchronized StandInGuitar Get()
	{
		String dev = System.getProperty("standin.device", "0x70000");
		String ver = System.getProperty("standin.version", "3.07");
		if( g_guitar == null || !dev.equals(g_guitar.m_device_setting) || !ver.equals(g_guitar.m_version_setting) )
			g_guitar = new StandInGuitar(dev, ver);
		return g_guitar;
	}

	private StandInGuitar(String dev, String ver)
	{
		m_device_setting = dev;
		m_version_setting = ver;
		m_id = Integer.decode(dev);
		m_version = L6Version.ParseVersionString(ver);
		m_acoustic = (m_id == 0x70001);
		// electric: 12 banks of 5 in flash order, name at word 0x353; acoustic: 16 slots, name at 940
		m_eb = new int[m_acoustic ? 947 : 1092];
		m_slots = new int[m_acoustic ? 16 : 60][];
		for( int i = 0; i < m_slots.length; i++ )
		{
			m_slots[i] = new int[m_eb.length];
			byte[] name = Arrays.copyOf(("Slot " + (i + 1)).getBytes(), 18);
			for( int j = 0; j < 6; j++ )
				m_slots[i][(m_acoustic ? 940 : 0x353) + j] = ((name[3*j] & 0xFF) << 16) | ((name[3*j+1] & 0xFF) << 8) | (name[3*j+2] & 0xFF);
		}
		for( int i = 0; i < 12; i++ )
			m_bank_names[i] = Arrays.copyOf(("Bank " + (i + 1)).getBytes(), 18);
		Arrays.fill(m_cc, -1);
	}

	public int GetDeviceID() { return m_id; }
	public int GetVersion() { return m_version; }

	public synchronized int[] GetEditBuffer() { return m_eb.clone(); }
	// index: electric flash index bank*5+(4-slot), acoustic slot
	public synchronized int[] GetSlot(int index) { return m_slots[index].clone(); }
	public synchronized String GetBankName(int bank) { return new String(m_bank_names[bank]).trim(); }
	public synchronized byte[] GetTuningPreset(int index) { return m_tunings[index].clone(); }
	// raw words, string 6 first
	public synchronized int[] GetStringVolumes() { return m_string_vols.clone(); }
	// last value of a CC (plain or wrapped in sysex), -1 if none came
	public synchronized int GetCC(int cc) { return m_cc[cc]; }

	//
	// Sends an unsolicited message to the program, as the guitar's own controls would: a PC
	// loads that slot first, CC 84 sets the tuning override.
	//
	public void Send(byte[] msg)
	{
		synchronized(this)
		{
			if( (msg[0] & 0xF0) == 0xC0 )
				LoadProgram(msg[1]);
			else if( (msg[0] & 0xF0) == 0xB0 && msg[1] == 84 )
				m_tuning_override = (msg[2] != 0);
		}
		StandInMIDI.Deliver(msg);
	}

	//
	// One whole message from the program; returns the reply or null.
	//
	synchronized byte[] Receive(byte[] msg)
	{
		int status = msg[0] & 0xF0;
		if( status == 0xB0 && msg.length >= 3 )
			OnCC(msg[1], msg[2]);
		else if( status == 0xC0 && msg.length >= 2 )
			LoadProgram(msg[1]);
		// others (e.g. F0 00 01 0C 03 ..) are addressed to an amp, not to the guitar
		if( status != 0xF0 || msg.length < 8 || msg[1] != 0 || msg[2] != 1 || msg[3] != 0x0C ||
				msg[4] != 7 || msg[5] != (m_acoustic ? 1 : 0) )
			return null;
		int op = msg[6], n, addr;
		switch( op )
		{
		case 0x2A: // guitar MIDI mode on/off
			return null;
		case 0x4C:
			m_bypass = (msg[7] != 0);
			return null;
		case 0x29: // DSP usage 0..127: bypassed none, else the share of edit buffer words in use
			n = 0;
			for( int w : m_eb )
				if( w != 0 ) n++;
			return Reply(op, new int[0], m_bypass ? 0 : n * 127 / m_eb.length);
		case 0x48:
			return Reply(op, new int[0], m_tuning_override ? 1 : 0);
		case 0x57:
			return Reply(op, m_string_vols);
		case 0x54:
			for( int i = 0; i < 6; i++ )
				m_string_vols[i] = Word(msg, 7 + 6*i);
			return null;
		case 0x56: // store string volumes: the held ones are kept
			return null;
		case 0x1B:
			return Reply(op, new int[0], msg[7], m_tunings[msg[7]]);
		case 0x3D:
			System.arraycopy(msg, 8, m_tunings[msg[7]], 0, 36);
			return Reply(op, new int[0]);
		case 0x43: // whole edit buffer: <count> <words>
			n = Word(msg, 7);
			for( int i = 0; i < n && i < m_eb.length && 13 + 6*i + 6 < msg.length; i++ )
				m_eb[i] = Word(msg, 13 + 6*i);
			return null;
		case 0x3B: // edit buffer records: (<count> <offset> <words>)...
			for( int p = 7; p + 12 < msg.length; )
			{
				n = Word(msg, p);
				addr = Word(msg, p + 6);
				p += 12;
				for( int i = 0; i < n && p + 6 < msg.length; i++, p += 6 )
					if( addr + i < m_eb.length )
						m_eb[addr + i] = Word(msg, p);
			}
			return null;
		case 0x3C: // read <count> words at <address>
			n = Word(msg, 7);
			addr = Word(msg, 13);
			int[] words = new int[n];
			for( int i = 0; i < n; i++ )
				words[i] = (addr + i < m_eb.length) ? m_eb[addr + i] : 0;
			return Reply(op, words);
		case 0x61: // store the edit buffer to a slot, acknowledged by 71
			if( msg[7] >= m_slots.length )
				return null;
			m_slots[msg[7]] = m_eb.clone();
			return Reply(0x71, new int[0]);
		case 0x6D: // name of the current bank
			return Reply(op, new int[0], m_bank_names[m_bank]);
		case 0x6C:
			System.arraycopy(msg, 7, m_bank_names[m_bank], 0, 18);
			return null;
		case 0x5C: // CCs wrapped in sysex (acoustic sliders, alternate tuning)
		case 0x5D:
		case 0x5E:
			OnCC(op, msg[7]);
			return null;
		case 0x60: // code upload: <count> <words> <checksum>; answers 0 when the checksum matches
			n = Word(msg, 7) - 1;
			int sum = 0;
			for( int i = 0; i < n; i++ )
				sum = (sum + Word(msg, 13 + 6*i)) & 0xFFFFFF;
			return Reply(op, new int[0], (sum == Word(msg, 13 + 6*n)) ? 0 : 1);
		}
		return null;
	}

	private void OnCC(int cc, int val)
	{
		m_cc[cc] = val;
		// acoustic: mic position (word 38), compressor (896) as 0..255 in the low byte; alternate
		// tuning as the top bit of the pitch mode word (764)
		if( !m_acoustic )
			return;
		if( cc == 79 || cc == 80 )
		{
			int a = (cc == 79) ? 38 : 896;
			m_eb[a] = (m_eb[a] & ~0xFF) | (val * 255 / 127);
		}
		else if( cc == 0x5E )
			m_eb[764] = (val != 0) ? (m_eb[764] | 0x800000) : (m_eb[764] & 0x7FFFFF);
	}

	//
	// PC: electric bank*5+(4-slot), +55 for banks 1..10; acoustic the slot
	//
	private void LoadProgram(int pc)
	{
		int index = (!m_acoustic && pc >= 60) ? pc - 55 : pc;
		if( index >= m_slots.length )
			return;
		m_eb = m_slots[index].clone();
		m_bank = m_acoustic ? 0 : index / 5;
	}

	private byte[] Reply(int op, int[] words, Object... extra)
	{
		byte[] tail = new byte[0];
		for( Object o : extra )
		{
			byte[] b = (o instanceof byte[]) ? (byte[])o : new byte[] { (byte)((Number)o).intValue() };
			tail = Arrays.copyOf(tail, tail.length + b.length);
			System.arraycopy(b, 0, tail, tail.length - b.length, b.length);
		}
		byte[] r = new byte[8 + tail.length + words.length * 6];
		byte[] hdr = { (byte)0xF0, 0, 1, 0x0C, 7, (byte)(m_acoustic ? 1 : 0), (byte)op };
		System.arraycopy(hdr, 0, r, 0, 7);
		System.arraycopy(tail, 0, r, 7, tail.length);
		for( int i = 0; i < words.length; i++ )
			for( int k = 0; k < 6; k++ )
				r[7 + tail.length + 6*i + k] = (byte)((words[i] >> (4*k)) & 0xF);
		r[r.length - 1] = (byte)0xF7;
		return r;
	}

	private static int Word(byte[] msg, int off)
	{
		int w = 0;
		for( int k = 0; k < 6 && off + k < msg.length; k++ )
			w |= (msg[off + k] & 0xF) << (4*k);
		return w;
	}
}
