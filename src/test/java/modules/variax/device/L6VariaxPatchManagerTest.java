package modules.variax.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.midi.L6MIDIException;
import cmn.l6java.midi.L6MIDIJava.L6MIDIJava;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchManager;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.standin.StandInGuitar;

/** The shared patch manager's jobs, through the electric family's manager on the stand-in guitar. */
public class L6VariaxPatchManagerTest
{
	private static final int STRING4_TUNE = 327684;

	private L6MIDIManager m_mgr;
	private L6VariaxDevice m_dev;
	private L6PatchManager m_pm;
	private StandInGuitar m_guitar;

	@Before
	public void Connect()
	{
		// Errors reported through L6Dbg are printed, so a failure inside the library shows in the
		// test log.
		L6Dbg.SetErrorHandler((who, e, msg) -> e.printStackTrace());
		L6MIDIJava.Static_Init(0);
		m_mgr = new L6MIDIManager();
		assertTrue(m_mgr.Open(L6MIDIJava.GetL6HWDevices(true)[0]));
		m_dev = new L6VariaxDevice(m_mgr, m_mgr.GetCurrentDeviceID());
		assertTrue(m_dev.Init());
		m_pm = m_dev.GetPatchManager();
		m_guitar = StandInGuitar.Get();
	}

	@After
	public void Disconnect()
	{
		// Destroys the device before shutting down the manager it was built on, the reverse of the
		// setup order.
		m_dev.Destroy();
		m_mgr.Shutdown();
	}

	@Test
	public void ReadsABank() throws Exception
	{
		L6PatchBank bank = m_pm.RequestBank(1, null);
		assertSame(m_pm.GetBundle().GetBank(1), bank);
		for (int slot = 0; slot < 5; slot++)
			assertEquals(Name(m_guitar.GetSlot(5 + 4 - slot)), bank.GetPatch(slot).GetName());
		assertEquals(m_guitar.GetBankName(1), bank.GetName());
		assertTrue(m_pm.IsPatchSynchronized(1, 3));
	}

	@Test
	public void StoresAPatchToASlot() throws Exception
	{
		L6Patch patch = m_dev.GetDefaultPatch().Clone();
		patch.SetName("Stored Here");
		m_pm.SetPatchData(patch, 3, 1, true);
		assertEquals("Stored Here", Name(m_guitar.GetSlot(3 * 5 + 3)));
		assertTrue(m_pm.IsPatchSynchronized(3, 1));
	}

	@Test
	public void ParamChangeReachesTheGuitar() throws Exception
	{
		m_pm.SetCurrentPatch(0, 0, true);
		m_pm.SetParam(STRING4_TUNE, 3, true);
		assertEquals(3, m_dev.GetParamMap().GetParamValueInt(m_pm.GetEditBufferFromDevice(), STRING4_TUNE));
	}

	@Test
	public void ProgramChangeSelectsASlot() throws Exception
	{
		// a read slot is the guitar's own, so selecting it is a PC
		m_pm.RequestBank(1, null);
		m_pm.SetCurrentPatch(1, 2, true);
		assertArrayEquals(m_guitar.GetSlot(1 * 5 + 2), m_guitar.GetEditBuffer());

		final CountDownLatch switched = new CountDownLatch(1);
		m_pm.AddListener(new L6PatchManager.PatchManagerListener()
		{
			public void OnDeviceParamChange(int param_id, int value) { }
			public void OnDevicePatchChange(int bank, int slot) { switched.countDown(); }
			public void OnPatchSyncStatusChange(int bank, int slot, boolean synced) { }
		});
		// A program change on MIDI channel 1, number 60, sent by the guitar itself. The latch
		// shows the manager saw it, and the manager must then point at bank 1, slot 4.
		m_guitar.Send(new byte[] { (byte)0xC0, 60 });
		assertTrue(switched.await(3, TimeUnit.SECONDS));
		assertSame(m_pm.GetPatch(1, 4), m_pm.GetCurrentPatch());
		assertEquals(4, m_pm.GetCurrentPatchIndex());
	}

	@Test
	public void RenamesABank() throws Exception
	{
		m_pm.RenameBank(4, "Renamed");
		assertEquals("Renamed", m_guitar.GetBankName(4));
		assertEquals("Renamed", m_pm.GetBundle().GetBank(4).GetName());
	}

	// A write the guitar never acknowledges keeps the new data in the bundle, unsynchronized.
	@Test
	public void UnacknowledgedWriteLeavesTheSlotUnsynchronized() throws Exception
	{
		m_pm.RequestBank(2, null);
		L6Patch patch = m_dev.GetDefaultPatch().Clone();
		patch.SetName("Not Stored");
		// The write timeout is a static field, so it is saved, shortened to 300 so the failure
		// comes quickly, and restored in finally for the other tests.
		int timeout = L6VariaxPatchManager.FLASH_WRITE_TIMEOUT;
		L6VariaxPatchManager.FLASH_WRITE_TIMEOUT = 300;
		// a guitar of the other family takes its place and ignores these messages
		System.setProperty("standin.device", "0x70001");
		try
		{
			m_pm.SetPatchData(patch, 2, 0, true);
			// Reaching this line means the write succeeded, which fails the test; only an
			// L6MIDIException is accepted.
			fail();
		}
		catch (L6MIDIException ex)
		{
		}
		finally
		{
			System.clearProperty("standin.device");
			L6VariaxPatchManager.FLASH_WRITE_TIMEOUT = timeout;
		}
		// After the failed write, the new name stays in the bundle, the slot is unsynchronized and
		// the device is no longer busy.
		assertFalse(m_pm.IsPatchSynchronized(2, 0));
		assertEquals("Not Stored", m_pm.GetPatch(2, 0).GetName());
		assertFalse(m_dev.IsBusy());
	}

	// a patch being edited that is no slot of the guitar (bank -1) has no sync mark
	@Test
	public void NoBankHasNoSyncMark() throws Exception
	{
		assertFalse(m_pm.IsPatchSynchronized(-1, -1));
		m_pm.SetPatchSynchronized(-1, 0, true);
		// Marking bank -1 must leave the topology's unsynced count at 12 * 5 + 12 = 72.
		assertEquals(12 * 5 + 12, m_dev.GetTopology().GetNumUnsyncedItems());
	}

	// the 18 name bytes, three to a word, from word 0x353 of a patch image
	private static String Name(int[] image)
	{
		byte[] b = new byte[18];
		// Byte i comes from word 0x353 + i / 3, high byte first. For example, i = 4 takes word
		// 0x354 shifted right by 8. The trim drops padding spaces.
		for (int i = 0; i < 18; i++) b[i] = (byte)(image[0x353 + i / 3] >> (16 - 8 * (i % 3)));
		return new String(b).trim();
	}
}
