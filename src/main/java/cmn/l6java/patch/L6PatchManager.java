package cmn.l6java.patch;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.device.L6Device;
import cmn.l6java.midi.L6MIDIException;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.midi.L6MIDITranscoder;

import java.util.Vector;

/**
 * Keeps a device's bundle, its current patch and the sync state of each slot, and moves patches,
 * banks and parameter changes between them and the device through the primitives a device's
 * manager implements.
 */
public abstract class L6PatchManager implements L6MIDIManager.MIDIHandler
{
	public static class BankFormatException extends Exception
	{
	}

	/**
	 * Told of changes that come from the device or from the manager itself. Calls arrive on the
	 * MIDI or PC filter thread as well as on the caller's.
	 */
	public interface PatchManagerListener
	{
		public void OnDeviceParamChange(int param_id, int value);
		public void OnDevicePatchChange(int bank, int slot);
		public void OnPatchSyncStatusChange(int bank, int slot, boolean synced);
	}

	private L6Device m_device;
	private L6Bundle m_bundle = null;
	private L6Patch m_current_patch = null;
	/**
	 * Both are -1 while the current patch has no device location; such a patch never counts as
	 * synced.
	 */
	private int m_current_bank = -1;
	private int m_current_slot = -1;
	/**
	 * Listeners are always called over a toArray snapshot, so one may add or remove listeners
	 * during its callback.
	 */
	private Vector m_listeners = new Vector();

	protected L6PatchManager(L6Device device)
	{
		m_device = device;
	}

	//////////////////////////////////////////////////////////////////////
	// Device primitives
	//////////////////////////////////////////////////////////////////////
	protected abstract boolean ChangeDeviceProgram(int bank, int slot) throws L6MIDIException;
	protected abstract L6PatchBank RequestDeviceBank(int bank_idx, L6ProgressSignal progress) throws L6MIDIException;
	protected abstract void RequestDeviceBankAttributes(L6PatchBank bank, int bank_idx) throws L6MIDIException;
	protected abstract L6Patch RequestDeviceEditBuffer() throws L6MIDIException;
	protected abstract void SendDeviceBank(L6PatchBank bank, int bank_idx, L6ProgressSignal progress)
		throws L6MIDIException, BankFormatException;
	protected abstract void SendDeviceBankAttributes(L6PatchBank bank, int bank_idx) throws L6MIDIException;
	protected abstract void SendDeviceEditBuffer(L6Patch patch) throws L6MIDIException;
	protected abstract void SendDeviceParamChange(int param_id, int value) throws L6MIDIException;
	protected abstract void SendDevicePatch(L6Patch patch, int bank, int slot) throws L6MIDIException;

	//////////////////////////////////////////////////////////////////////
	// Hooks
	//////////////////////////////////////////////////////////////////////
	public boolean OnInit() { return true; }
	public void OnDestroy() { }
	protected void BeginSendPatchBlock() throws L6MIDIException { }
	protected void EndSendPatchBlock() throws L6MIDIException { }
	protected void BeginGetPatchBlock() throws L6MIDIException { }
	protected void EndGetPatchBlock() throws L6MIDIException { }
	public void OnPostDeviceTask() throws L6MIDIException { }
	protected void OnSetCurrentPatch(L6Patch patch, int bank, int slot) { }

	/**
	 * By default every MIDI event is ignored; a subclass overrides the ones its device sends.
	 */
	public int OnCC(L6MIDIManager.CCEvent event) { return IGNORE_MIDIEVENT; }
	public int OnPC(L6MIDIManager.PCEvent event) { return IGNORE_MIDIEVENT; }
	public int OnSysex(L6MIDIManager.SysexEvent event) { return IGNORE_MIDIEVENT; }

	//////////////////////////////////////////////////////////////////////
	// Life cycle
	//////////////////////////////////////////////////////////////////////
	public boolean Init()
	{
		// Registered before OnInit, so events may arrive while OnInit runs; Destroy unregisters
		// before OnDestroy.
		GetMIDIManager().AddMIDIHandler(this);
		return OnInit();
	}

	public void Destroy()
	{
		GetMIDIManager().RemoveMIDIHandler(this);
		OnDestroy();
	}

	public void AddListener(PatchManagerListener listener) { m_listeners.add(listener); }
	public void RemoveListener(PatchManagerListener listener) { m_listeners.remove(listener); }

	//////////////////////////////////////////////////////////////////////
	// The device's parts, fetched on each call: the devices build them after the manager
	//////////////////////////////////////////////////////////////////////
	public L6Device GetDevice() { return m_device; }
	public L6MIDIManager GetMIDIManager() { return m_device.GetMIDIManager(); }
	public L6MIDITranscoder GetMIDITranscoder() { return m_device.GetMIDITranscoder(); }
	public L6ParamMap GetParamMap() { return m_device.GetParamMap(); }
	protected L6Device.DeviceTopology GetDeviceTopology() { return m_device.GetTopology(); }

	//////////////////////////////////////////////////////////////////////
	// Bundle and current patch
	//////////////////////////////////////////////////////////////////////
	public synchronized L6Bundle GetBundle()
	{
		// Made on first use; synchronized so that callers on different threads get the same
		// bundle.
		if (m_bundle == null) m_bundle = m_device.CreateDefaultBundle();
		return m_bundle;
	}

	public L6Patch GetPatch(int bank, int slot)
	{
		L6PatchBank b = GetBundle().GetBank(bank);
		// An unknown bank gives null; the slot's range is left to the bank.
		return (b == null) ? null : b.GetPatch(slot);
	}

	public L6Patch GetCurrentPatch() { return m_current_patch; }
	public int GetCurrentBankIndex() { return m_current_bank; }
	public int GetCurrentPatchIndex() { return m_current_slot; }

	/** Makes patch the one being edited; bank and slot are -1 when it is no device location. */
	public void SetCurrentPatch(L6Patch patch, int bank, int slot)
	{
		m_current_patch = patch;
		m_current_bank = bank;
		m_current_slot = slot;
		// The hook runs after the fields are set, so it can read GetCurrentPatch and the indices.
		OnSetCurrentPatch(patch, bank, slot);
	}

	/** Makes the bundle's slot current; with send, the device is switched to it as well. */
	public void SetCurrentPatch(int bank, int slot, boolean send) throws L6MIDIException
	{
		L6Patch patch = GetPatch(bank, slot);
		// A missing slot leaves the current patch as it was and sends nothing.
		if (patch == null) return;
		SetCurrentPatch(patch, bank, slot);
		if (send) SendEditBufferOrPC();
	}

	public String GetLocationString(int bank, int slot)
	{
		if ((bank == -1) || (slot == -1)) return "";
		// One-based for display: bank 0, slot 2 gives "1-3".
		return (bank + 1) + "-" + (slot + 1);
	}

	//////////////////////////////////////////////////////////////////////
	// Sync state, kept in the device topology
	//////////////////////////////////////////////////////////////////////
	public boolean IsPatchSynchronized(int bank, int slot)
	{
		L6Device.DeviceTopology topo = GetDeviceTopology();
		// Out of range, including -1, counts as not synced.
		return topo.IsIndexInRange(bank, slot) && topo.GetBankTopology(bank).GetPatchTopology(slot).GetSyncState();
	}

	public void SetPatchSynchronized(int bank, int slot, boolean synced)
	{
		L6Device.DeviceTopology topo = GetDeviceTopology();
		// Out-of-range locations are ignored without notice.
		if (!topo.IsIndexInRange(bank, slot)) return;
		L6Device.PatchTopology pt = topo.GetBankTopology(bank).GetPatchTopology(slot);
		// Listeners hear only real changes.
		if (pt.GetSyncState() == synced) return;
		pt.SetSyncState(synced);
		Object[] listeners = m_listeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((PatchManagerListener)listeners[i]).OnPatchSyncStatusChange(bank, slot, synced);
	}

	//////////////////////////////////////////////////////////////////////
	// Edits
	//////////////////////////////////////////////////////////////////////
	/** Sets a parameter of the current patch; with send, it also goes to the device. */
	public void SetParam(int param_id, int value, boolean send) throws L6MIDIException
	{
		if (m_current_patch == null) return;
		// The patch changes even offline; only the send needs the device.
		GetParamMap().SetParam(m_current_patch, param_id, value);
		if (send && IsDeviceConnected()) SendDeviceParamChange(param_id, value);
	}

	public void SendEditBuffer() throws L6MIDIException
	{
		if ((m_current_patch != null) && IsDeviceConnected()) SendDeviceEditBuffer(m_current_patch);
	}

	/**
	 * Brings the device's edit buffer to the current patch: a program change when the slot on the
	 * device holds the same data, otherwise the whole patch.
	 */
	public void SendEditBufferOrPC() throws L6MIDIException
	{
		if ((m_current_patch == null) || !IsDeviceConnected()) return;
		// A patch without a location is never synced, so it always goes as a whole edit buffer.
		if (IsPatchSynchronized(m_current_bank, m_current_slot))
		{
			ChangeDeviceProgram(m_current_bank, m_current_slot);
			// The hook runs again only on the program-change path, not after a full send.
			OnSetCurrentPatch(m_current_patch, m_current_bank, m_current_slot);
		}
		else SendDeviceEditBuffer(m_current_patch);
	}

	public L6Patch GetEditBufferFromDevice() throws L6MIDIException
	{
		// Each Begin is paired with an End in finally, even when the request throws.
		BeginGetPatchBlock();
		try
		{
			return RequestDeviceEditBuffer();
		}
		finally
		{
			EndGetPatchBlock();
		}
	}

	/** Replaces the current patch's data with src; its slot no longer matches the device. */
	public void SetCurrentPatchData(L6Patch src, boolean send, boolean copy_meta) throws L6MIDIException
	{
		if ((m_current_patch == null) || (src == null)) return;
		m_current_patch.CopyFrom(src, copy_meta);
		// The slot's data now differs from what the device holds.
		SetPatchSynchronized(m_current_bank, m_current_slot, false);
		if (send) SendEditBuffer();
	}

	/** Copies src into the bundle's slot; with write, it is stored on the device too. */
	public void SetPatchData(L6Patch src, int bank, int slot, boolean write) throws L6MIDIException
	{
		L6Patch dst = GetPatch(bank, slot);
		if (src == null) return;
		dst.CopyFrom(src, true);
		// Marked unsynced before the write, so a skipped or failed write leaves it unsynced.
		SetPatchSynchronized(bank, slot, false);
		// Offline, or when the device refuses this patch, only the bundle changes.
		if (!write || !IsDeviceConnected() || !m_device.CheckCanWritePatch(dst)) return;

		// The state SetBusy returns is put back in finally, whatever happens in between.
		boolean busy = m_device.SetBusy(true);
		try
		{
			BeginSendPatchBlock();
			try
			{
				SendDevicePatch(dst, bank, slot);
				// Reached only if SendDevicePatch returned without throwing.
				SetPatchSynchronized(bank, slot, true);
			}
			finally
			{
				EndSendPatchBlock();
			}
			// Runs after the send block is closed, and not when sending threw.
			OnPostDeviceTask();
		}
		finally
		{
			m_device.SetBusy(busy);
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Reading from and writing to the device
	//////////////////////////////////////////////////////////////////////
	/**
	 * Reads a whole bank, its name included, into the bundle. Returns the bundle's bank, or null
	 * when the task was stopped.
	 */
	public L6PatchBank RequestBank(int bank_idx, L6ProgressSignal progress) throws L6MIDIException
	{
		L6PatchBank dst = GetBundle().GetBank(bank_idx);
		// Default progress: one step per slot of the bank.
		if (progress == null) progress = new L6ProgressSignal(dst.NumPatches());
		boolean busy = m_device.SetBusy(true);
		try
		{
			L6PatchBank src;
			BeginGetPatchBlock();
			try
			{
				// null means the task was stopped; nothing is copied then.
				src = RequestDeviceBank(bank_idx, progress);
			}
			finally
			{
				EndGetPatchBlock();
			}
			if (src != null)
			{
				for (int slot = 0; slot < src.NumPatches(); slot++)
				{
					L6Patch patch = dst.GetPatch(slot);
					// A slot missing on either side is skipped and keeps its sync state.
					if ((patch == null) || (src.GetPatch(slot) == null)) continue;
					patch.CopyFrom(src.GetPatch(slot), true);
					SetPatchSynchronized(bank_idx, slot, true);
				}
				// Without a name from the device, the bundle's name stays.
				if (src.GetName() != null) dst.SetName(src.GetName());
				// Only reached after a bank was read, so the attributes match the device.
				GetDeviceTopology().GetBankTopology(bank_idx).SetAttributeSyncState(true);
			}
			OnPostDeviceTask();
			return (src == null) ? null : dst;
		}
		finally
		{
			m_device.SetBusy(busy);
		}
	}

	/** Renames the bundle's bank and, when the device is there, the bank on the device. */
	public void RenameBank(int bank_idx, String name) throws L6MIDIException
	{
		L6PatchBank bank = GetBundle().GetBank(bank_idx);
		if (bank == null) return;
		bank.SetName(name);
		L6Device.BankTopology topo = GetDeviceTopology().GetBankTopology(bank_idx);
		// Marked unsynced first, so an offline rename or a failed send stays marked.
		topo.SetAttributeSyncState(false);
		if (!IsDeviceConnected()) return;
		boolean busy = m_device.SetBusy(true);
		try
		{
			SendDeviceBankAttributes(bank, bank_idx);
			// Reached only when the send did not throw.
			topo.SetAttributeSyncState(true);
			OnPostDeviceTask();
		}
		finally
		{
			m_device.SetBusy(busy);
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Changes coming from the device
	//////////////////////////////////////////////////////////////////////
	protected void NotifyListenersOfParamChange(int param_id, int value)
	{
		Object[] listeners = m_listeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((PatchManagerListener)listeners[i]).OnDeviceParamChange(param_id, value);
	}

	/** The device switched to a slot: it becomes current, and a slot the device lacks is sent. */
	protected void NotifyListenersOfPatchChange(int bank, int slot)
	{
		// A slot the bundle lacks is ignored: the current patch does not change and no listener is
		// called.
		L6Patch patch = GetPatch(bank, slot);
		if (patch == null) return;
		SetCurrentPatch(patch, bank, slot);
		try
		{
			// The device's slot differs from the bundle, so the bundle's data goes to the edit
			// buffer.
			if (!IsPatchSynchronized(bank, slot)) SendDeviceEditBuffer(patch);
		}
		catch (L6MIDIException ex)
		{
			// Caught and logged rather than thrown, so the patch stays current and listeners are
			// still told.
			L6Dbg.ex(ex, "Could not send the selected patch to the device");
		}
		Object[] listeners = m_listeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((PatchManagerListener)listeners[i]).OnDevicePatchChange(bank, slot);
	}

	private boolean IsDeviceConnected()
	{
		return m_device.IsConnected(false);
	}
}
