package modules.variaxacoustic.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.midi.L6MIDIJava.L6MIDIJava;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchManager;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.standin.StandInGuitar;

public class L6VariaxAcousticPatchManagerTest
{
	/**
	 * Parameter ids passed to L6ParamMap; BODY is set to SITAR, the transpose to 5, and ALT_TUNE
	 * and REVERB_OFF are booleans set to true.
	 */
	private static final int BODY = 13631488, SITAR = 68157455, STRING1_TRANSPOSE = 2097408, ALT_TUNE = 15728896,
		REVERB_OFF = 2097667, MIC_POSITION = 2097665;
	// slider 2, string 1 mix, reverb trim (dB), mic position, compressor
	private static final int[] FLOATS = { 2097153, 1048844, 2097664, MIC_POSITION, 2097666 };
	/**
	 * Paired with FLOATS by index, so both arrays must stay the same length; they are read back
	 * with a tolerance of 0.01.
	 */
	private static final float[] FLOAT_VALUES = { 0.5f, 0.25f, -3f, 0.5f, 0.75f };

	private L6MIDIManager m_mgr;
	private L6VariaxAcousticDevice m_dev;
	private L6PatchManager m_pm;
	private L6ParamMap m_pmap;
	private StandInGuitar m_guitar;
	/**
	 * A StringBuffer because callbacks may append from another thread and its appends are
	 * synchronized.
	 */
	private StringBuffer m_heard = new StringBuffer();

	@Before
	public void Connect()
	{
		// Must be set before anything calls StandInGuitar.Get, which builds its guitar from this
		// property; 0x70001 gives the acoustic layout with 16 slots and the name at word 940.
		System.setProperty("standin.device", "0x70001");
		L6Dbg.SetErrorHandler((who, e, msg) -> e.printStackTrace());
		L6MIDIJava.Static_Init(0);
		m_mgr = new L6MIDIManager();
		assertTrue(m_mgr.Open(L6MIDIJava.GetL6HWDevices(true)[0]));
		m_dev = new L6VariaxAcousticDevice(m_mgr, m_mgr.GetCurrentDeviceID());
		assertTrue(m_dev.Init());
		m_pm = m_dev.GetPatchManager();
		m_pmap = m_dev.GetParamMap();
		m_guitar = StandInGuitar.Get();
	}

	@After
	public void Disconnect()
	{
		m_dev.Destroy();
		m_mgr.Shutdown();
		// Clears the setting so it does not carry into test classes that expect the default
		// device.
		System.clearProperty("standin.device");
	}

	@Test
	public void ReadsTheGuitarsPatches() throws Exception
	{
		// one slot holds a patch whose every field differs from the bundle's copy
		L6Patch stored = m_dev.GetDefaultPatch().Clone();
		stored.SetName("Read Me");
		m_pmap.SetParam(stored, BODY, SITAR);
		m_pmap.SetParam(stored, STRING1_TRANSPOSE, 5);
		m_pmap.SetParamValueBoolean(stored, ALT_TUNE, true);
		m_pmap.SetParamValueBoolean(stored, REVERB_OFF, true);
		for (int i = 0; i < FLOATS.length; i++) m_pmap.SetParamValueFloat(stored, FLOATS[i], FLOAT_VALUES[i]);
		// Slot 4 on the guitar gets the edited patch, and the bundle's slot 4 is then set back to
		// the default. The checks below can only pass if the values come from the guitar, and the
		// final unsynced count must be 0 once the bank is read.
		m_pm.SetPatchData(stored, 0, 4, true);
		m_pm.SetPatchData(m_dev.GetDefaultPatch(), 0, 4, false);

		L6PatchBank bank = m_pm.RequestBank(0, null);
		for (int slot = 0; slot < 16; slot++)
			assertEquals(Name(m_guitar.GetSlot(slot)), bank.GetPatch(slot).GetName());
		L6Patch read = bank.GetPatch(4);
		assertEquals(SITAR, m_pmap.GetParam(read, BODY));
		assertEquals(5, m_pmap.GetParam(read, STRING1_TRANSPOSE));
		assertTrue(m_pmap.GetParamValueBoolean(read, ALT_TUNE) && m_pmap.GetParamValueBoolean(read, REVERB_OFF));
		for (int i = 0; i < FLOATS.length; i++)
			assertEquals(FLOAT_VALUES[i], m_pmap.GetParamValueFloat(read, FLOATS[i]), 0.01f);
		assertEquals(0, m_dev.GetTopology().GetNumUnsyncedItems());
	}

	@Test
	public void ChangesAParameterLive() throws Exception
	{
		m_pm.SetCurrentPatch(0, 3, true);
		m_pm.SetParam(STRING1_TRANSPOSE, 5, true);
		assertEquals(5, m_pmap.GetParamValueInt(m_pm.GetEditBufferFromDevice(), STRING1_TRANSPOSE));
		// what the guitar's knobs change is held by the editor: L6VariaxAcousticEditorTest
	}

	@Test
	public void ShowsTheGuitarsIndicators() throws Exception
	{
		// Three counts, one for each indicator sent below; OnDSPUsageUpdate does not count down.
		final CountDownLatch shown = new CountDownLatch(3);
		m_dev.SetHandler(new L6VariaxAcousticDevice.VariaxDeviceHandler()
		{
			public void OnClipIndicator() { m_heard.append("clip "); shown.countDown(); }
			public void OnDSPOverload() { m_heard.append("dsp "); shown.countDown(); }
			public void OnDSPUsageUpdate(float percent) { }
			public void OnPitchEditModeChange(boolean on) { m_heard.append("pitch " + on); shown.countDown(); }
		});
		m_guitar.Send(Sysex(0x28));
		m_guitar.Send(Sysex(0x4D));
		m_guitar.Send(Sysex(0x48, 0));
		assertTrue(shown.await(2, TimeUnit.SECONDS));
		// The string also checks the order of handling and that the data byte 0 of op 0x48 arrives
		// as false.
		assertEquals("clip dsp pitch false", m_heard.toString());
	}

	// A PC from the guitar for a slot it holds an older copy of sends the bundle's copy; a PC
	// for no slot changes nothing.
	@Test
	public void GuitarProgramChangeSendsAnUnsyncedSlot() throws Exception
	{
		L6Patch patch = m_dev.GetDefaultPatch().Clone();
		patch.SetName("Edited Here");
		m_pm.SetPatchData(patch, 0, 9, false);
		CountDownLatch heard = Listen(1);
		m_guitar.Send(new byte[] { (byte)0xC0, 20 });
		m_guitar.Send(new byte[] { (byte)0xC0, 9 });
		assertTrue(heard.await(2, TimeUnit.SECONDS));
		assertEquals("patch 0/9 ", m_heard.toString());
		assertSame(m_pm.GetPatch(0, 9), m_pm.GetCurrentPatch());
		// The guitar's edit buffer must now hold the bundle's edited copy of slot 9, not its own
		// older "Slot 10" image.
		assertEquals("Edited Here", Name(m_guitar.GetEditBuffer()));
	}

	private CountDownLatch Listen(int count)
	{
		final CountDownLatch heard = new CountDownLatch(count);
		m_pm.AddListener(new L6PatchManager.PatchManagerListener()
		{
			public void OnDeviceParamChange(int param_id, int value) { heard.countDown(); }
			// Either callback releases the latch, so a parameter change would also end the wait;
			// the assertion on m_heard tells the two apart.
			public void OnDevicePatchChange(int bank, int slot) { m_heard.append("patch " + bank + "/" + slot + " "); heard.countDown(); }
			public void OnPatchSyncStatusChange(int bank, int slot, boolean synced) { }
		});
		return heard;
	}

	// the 18 name bytes, three to a word, from word 940 of a patch image
	private static String Name(int[] image)
	{
		byte[] b = new byte[18];
		// Bytes i = 0, 1, 2 come from bits 23..16, 15..8 and 7..0 of word 940, and i = 3 starts
		// word 941. The byte cast keeps only the low 8 bits.
		for (int i = 0; i < 18; i++) b[i] = (byte)(image[940 + i / 3] >> (16 - 8 * (i % 3)));
		// trim removes the trailing zero padding as well as spaces.
		return new String(b).trim();
	}

	private static byte[] Sysex(int... body)
	{
		// The body is written from index 6, so at most two body bytes fit before F7. For example,
		// Sysex(0x48, 0) fills all nine bytes: F0 00 01 0C 07 01 48 00 F7.
		byte[] msg = { (byte)0xF0, 0, 1, 0x0C, 7, 1, 0, 0, 0 };
		for (int i = 0; i < body.length; i++) msg[6 + i] = (byte)body[i];
		msg[6 + body.length] = (byte)0xF7;
		// Cuts the array just after F7, e.g. to 8 bytes for a single-byte body.
		return java.util.Arrays.copyOf(msg, 7 + body.length);
	}
}
