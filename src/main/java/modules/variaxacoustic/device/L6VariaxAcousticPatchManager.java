/*
 * Connects the guitar's patch storage to the shared patch manager: reads, writes and program
 * changes become sysex and program-change traffic, and incoming messages go to the device or to
 * listeners. A patch read sends one request per entry of FIELD_ADDR, gathers the replies into a
 * compact buffer and has the transcoder decode it. A patch write fills the edit buffer, then asks
 * the guitar to store it and waits for an acknowledgement. Each exchange that waits for a reply
 * holds the MIDI manager's lock and suspends its dispatch thread, so replies arrive here and
 * unrelated messages are dispatched by hand.
 */
package modules.variaxacoustic.device;

import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.core.L6Thread;
import cmn.l6java.device.L6Device;
import cmn.l6java.midi.L6MIDIException;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.midi.L6MIDITimeoutException;
import cmn.l6java.patch.IL6ParamChangeHandler;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchManager;
import cmn.l6java.utils.L6StaticUtils;

/**
 * Patch manager of the acoustic family: one bank of 16 slots, no bank names. The program number
 * of a slot is the slot itself.
 */
public class L6VariaxAcousticPatchManager extends L6PatchManager implements IL6ParamChangeHandler
{
	/**
	 * Milliseconds to wait for the acknowledgement of a store, far longer than the 2500 ms a field
	 * read waits.
	 */
	private static final int FLASH_WRITE_TIMEOUT = 15000;

	/**
	 * An incoming op sits at index 6 of the sysex, and a read reply carries OP_READ there.
	 */
	private static final int OP_READ = 0x3C;
	private static final int OP_WRITE_ACK = 0x71;
	private static final int OP_CLIP = 0x28;
	private static final int OP_DSP_OVERLOAD = 0x4D;
	private static final int OP_MIDI_QUEUE_OVERFLOW = 0x74;
	// The tree has no message for the pitch edit mode; this takes the electric family's one-flag
	// mode message (op 0x48, 9 bytes, flag at [7]).
	private static final int OP_PITCH_EDIT_MODE = 0x48;

	// The fields DecodePatch reads: address in the device's patch image, size in words, and place
	// in the compact layout it expects.
	private static final int[] FIELD_ADDR =
	{
		L6VariaxAcousticMIDITranscoder.PATCH_OFFSET_BLOCK_ENABLE_WORD, L6VariaxAcousticMIDITranscoder.PATCH_OFFSET_NAME,
		L6VariaxAcousticMIDITranscoder.PATCH_OFFSET_BODY_ID, L6VariaxAcousticMIDITranscoder.PATCH_OFFSET_TRIM,
		L6VariaxAcousticMIDITranscoder.PATCH_OFFSET_PITCH, L6VariaxAcousticMIDITranscoder.PATCH_OFFSET_WET,
		L6VariaxAcousticMIDITranscoder.PATCH_OFFSET_DRY, L6VariaxAcousticMIDITranscoder.PATCH_OFFSET_EXOTICPARAMS,
		L6VariaxAcousticMIDITranscoder.PATCH_OFFSET_MIC_POSITION, L6VariaxAcousticMIDITranscoder.PATCH_OFFSET_COMP_AMOUNT,
		L6VariaxAcousticMIDITranscoder.PATCH_OFFSET_PITCH_MODE
	};
	/**
	 * FIELD_ADDR, FIELD_SIZE and FIELD_OFFSET are parallel: entry i of each describes the same
	 * field, so all three must keep the same length and order.
	 */
	private static final int[] FIELD_SIZE =
	{
		L6VariaxAcousticMIDITranscoder.SIZE_BLOCK_ENABLE_WORD, L6VariaxAcousticMIDITranscoder.SIZE_NAME,
		L6VariaxAcousticMIDITranscoder.SIZE_BODY_ID, L6VariaxAcousticMIDITranscoder.SIZE_TRIM,
		L6VariaxAcousticMIDITranscoder.SIZE_PITCH, L6VariaxAcousticMIDITranscoder.SIZE_WET,
		L6VariaxAcousticMIDITranscoder.SIZE_DRY, L6VariaxAcousticMIDITranscoder.SIZE_EXOTICPARAMS,
		L6VariaxAcousticMIDITranscoder.SIZE_MIC_POSITION, L6VariaxAcousticMIDITranscoder.SIZE_COMP_AMOUNT,
		L6VariaxAcousticMIDITranscoder.SIZE_PITCH_MODE
	};
	/**
	 * Offsets count words, and RequestDevicePatch multiplies them by 6 to get a byte position, so
	 * a field at offset 3 starts at byte 18.
	 */
	private static final int[] FIELD_OFFSET =
	{
		L6VariaxAcousticMIDITranscoder.OFFSET_BLOCK_ENABLE_WORD, L6VariaxAcousticMIDITranscoder.OFFSET_NAME,
		L6VariaxAcousticMIDITranscoder.OFFSET_BODY_ID, L6VariaxAcousticMIDITranscoder.OFFSET_TRIM,
		L6VariaxAcousticMIDITranscoder.OFFSET_PITCH, L6VariaxAcousticMIDITranscoder.OFFSET_WET,
		L6VariaxAcousticMIDITranscoder.OFFSET_DRY, L6VariaxAcousticMIDITranscoder.OFFSET_EXOTICPARAMS,
		L6VariaxAcousticMIDITranscoder.OFFSET_MIC_POSITION, L6VariaxAcousticMIDITranscoder.OFFSET_COMP_AMOUNT,
		L6VariaxAcousticMIDITranscoder.OFFSET_PITCH_MODE
	};

	/**
	 * The op is at [0], the word count is written from [1] and the address from [7].
	 * RequestDevicePatch overwrites both for each field.
	 */
	private byte[] READ_MSG = { (byte)OP_READ, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * The second byte is replaced by the target slot before each store.
	 */
	private byte[] WRITE_PATCH_MSG = { (byte)0x61, 0 };

	public L6VariaxAcousticPatchManager(L6VariaxAcousticDevice device)
	{
		super(device);
	}

	private L6VariaxAcousticDevice GetAcousticDevice()
	{
		return (L6VariaxAcousticDevice)GetDevice();
	}

	/**
	 * The bank is ignored because there is only one. Slot 0 reads "User Model 1", and -1 in either
	 * argument gives an empty string.
	 */
	public String GetLocationString(int bank, int slot)
	{
		if ((bank == -1) || (slot == -1)) return "";
		return "User Model " + (slot + 1);
	}

	@Override
	protected void BeginSendPatchBlock() throws L6MIDIException
	{
		// The DSP stays off while a block of patches is sent, and EndSendPatchBlock turns it back
		// on.
		GetAcousticDevice().SetDSPEnabled(false);
	}

	@Override
	protected void EndSendPatchBlock() throws L6MIDIException
	{
		GetAcousticDevice().SetDSPEnabled(true);
	}

	@Override
	protected void BeginGetPatchBlock() throws L6MIDIException
	{
		// The same bracket applies when a block is read: the DSP is off until EndGetPatchBlock.
		GetAcousticDevice().SetDSPEnabled(false);
	}

	@Override
	protected void EndGetPatchBlock() throws L6MIDIException
	{
		GetAcousticDevice().SetDSPEnabled(true);
	}

	//////////////////////////////////////////////////////////////////////
	// Messages from the guitar
	//////////////////////////////////////////////////////////////////////
	@Override
	public int OnCC(L6MIDIManager.CCEvent evt)
	{
		//ignore incoming CCs when connected through the amp
		if (GetAcousticDevice().GetConnectionMode(false) == L6VariaxAcousticDevice.THRU_VETTA) return 1;

		// The transcoder calls back into this object's OnHandleParamChange for each parameter the
		// CC maps to.
		GetMIDITranscoder().DecodeCCParamChange(this, GetCurrentPatch(), GetParamMap(),
			(byte)evt.m_cc, (byte)evt.m_val, null);
		return 1;
	}

	/** The transcoder hands (param id, value bits, 0). */
	public boolean OnHandleParamChange(int param_id, int value, int unused)
	{
		// Each change is passed on as it arrives. The multiple-change brackets below do nothing,
		// so listeners see no grouping.
		NotifyListenersOfParamChange(param_id, value);
		return true;
	}

	public boolean OnBeginMultipleParamChanges()
	{
		return true;
	}

	public boolean OnEndMultipleParamChanges()
	{
		return true;
	}

	@Override
	public int OnPC(L6MIDIManager.PCEvent evt)
	{
		//ignore incoming PCs when connected through the amp
		if (GetAcousticDevice().GetConnectionMode(false) == L6VariaxAcousticDevice.THRU_VETTA) return 1;

		// With one bank, the program number is reported as the slot in bank 0.
		NotifyListenersOfPatchChange(0, evt.m_prog);
		return 1;
	}

	@Override
	public int OnSysex(L6MIDIManager.SysexEvent evt)
	{
		// Messages under eight bytes are ignored, since the op at [6] needs at least one byte
		// after it.
		if (evt.m_data.length < 8) return 1;

		int op = evt.m_data[6];
		if (op == OP_CLIP) GetAcousticDevice().HandleClipIndicator();
		else if (op == OP_DSP_OVERLOAD) GetAcousticDevice().HandleDSPOverload();
		else if (op == OP_MIDI_QUEUE_OVERFLOW) GetAcousticDevice().HandleMIDIQueueOverflow();
		else if ((op == OP_PITCH_EDIT_MODE) && (evt.m_data.length == 9))
			GetAcousticDevice().HandlePitchEditModeChange(evt.m_data[7] != 0);
		return 1;
	}

	//////////////////////////////////////////////////////////////////////
	// Device primitives
	//////////////////////////////////////////////////////////////////////
	@Override
	protected boolean ChangeDeviceProgram(int bank, int slot) throws L6MIDIException
	{
		L6MIDIManager mm = GetMIDIManager();
		mm.Lock();
		try
		{
			// Only the slot is sent as the program number; the bank is not part of the message.
			mm.SendPC(slot);
		}
		finally
		{
			mm.Unlock();
		}
		return true;
	}

	@Override
	protected L6PatchBank RequestDeviceBank(int bank_idx, L6ProgressSignal progress) throws L6MIDIException
	{
		L6Device.BankTopology bank_top = GetDeviceTopology().GetBankTopology(bank_idx);
		// An unknown bank index yields null, not an empty bank.
		if (bank_top == null) return null;

		L6PatchBank bank = bank_top.CreateBank();
		for (int slot = 0; slot < bank_top.GetSize(); slot++)
		{
			L6Patch patch = RequestDevicePatch(bank_idx, slot);
			// A stop request discards the partly read bank by returning null, so no half-filled
			// bank reaches the caller.
			if (L6Thread.IsCurrentThreadStopping() == true) return null;
			bank.SetPatch(slot, patch);
			progress.Increment();
		}
		return bank;
	}

	@Override
	protected void RequestDeviceBankAttributes(L6PatchBank bank, int bank_idx) throws L6MIDIException
	{
		//the bank has no name on the guitar
	}

	@Override
	protected L6Patch RequestDeviceEditBuffer() throws L6MIDIException
	{
		//-1/-1 requests the current edit buffer
		return RequestDevicePatch(-1, -1);
	}

	/** Gathers the fields DecodePatch reads, one request each, from a slot or (-1, -1) the edit buffer. */
	protected L6Patch RequestDevicePatch(int bank, int slot) throws L6MIDIException
	{
		L6MIDIManager mm = GetMIDIManager();
		mm.Lock();
		// Suspending dispatch keeps the MIDI thread from taking the replies. The finally block
		// resumes it, then unlocks, whether the read succeeds or fails.
		mm.SuspendMIDIDispatchThread();

		try
		{
			// The buffer covers the whole compact layout at six bytes per word; areas no field
			// fills stay zero.
			byte[] patch_data = new byte[L6VariaxAcousticMIDITranscoder.SIZE_TOTAL * 6];

			// A slot is read by first switching the guitar to it, while (-1, -1) reads the edit
			// buffer as it stands.
			if ((bank != -1) && (slot != -1)) ChangeDeviceProgram(bank, slot);

			for (int i = 0; i < FIELD_ADDR.length; i++)
			{
				int n = FIELD_SIZE[i];
				L6VariaxAcousticDevice.Int2VXWord(READ_MSG, 1, n);
				L6VariaxAcousticDevice.Int2VXWord(READ_MSG, 7, FIELD_ADDR[i]);
				mm.SendSysex(READ_MSG, true, true, true);

				byte[] sysex_data = null;
				while ((sysex_data = mm.WaitForSysexData(2500)) != null)
				{
					// A reply is accepted only with OP_READ at [6] and exactly n words: seven
					// bytes before the data and one after, so a 2-word field needs a 20-byte
					// reply. Anything else is dispatched as usual, so clip or overload reports
					// that arrive meanwhile still reach the device.
					if ((sysex_data.length == (n * 6) + 8) && (sysex_data[6] == OP_READ)) break;
					//not the requested data, dispatch it normally
					mm.DispatchMIDI(sysex_data);
				}
				// Null means 2500 ms passed with no matching reply, and the whole read fails
				// rather than decoding a patch with a gap.
				if (sysex_data == null) throw new L6MIDITimeoutException();

				// The field's words go to their place in the compact layout; for example, a 2-word
				// field at offset 3 fills bytes 18 to 29.
				System.arraycopy(sysex_data, 7, patch_data, FIELD_OFFSET[i] * 6, n * 6);
			}

			L6Patch patch = GetMIDITranscoder().DecodePatch(GetParamMap(), patch_data);
			// A null from DecodePatch becomes an exception, so callers never get a null patch.
			if (patch == null) throw new L6MIDIException("Received invalid patch!");
			return patch;
		}
		finally
		{
			mm.ResumeMIDIDispatchThread();
			mm.Unlock();
		}
	}

	@Override
	protected void SendDeviceBank(L6PatchBank bank, int bank_idx, L6ProgressSignal progress)
		throws L6MIDIException, BankFormatException
	{
		for (int slot = 0; slot < bank.NumPatches(); slot++)
		{
			L6Patch patch = bank.GetPatch(slot);
			// Empty slots are skipped but still count a progress step.
			if (patch != null) SendDevicePatch(patch, bank_idx, slot);
			// A stop request ends the send early, and slots already stored stay written on the
			// guitar.
			if (L6Thread.IsCurrentThreadStopping() == true) return;
			progress.Increment();
		}
	}

	@Override
	protected void SendDeviceBankAttributes(L6PatchBank bank, int bank_idx) throws L6MIDIException
	{
		//the bank has no name on the guitar
	}

	@Override
	protected void SendDeviceEditBuffer(L6Patch patch) throws L6MIDIException
	{
		// Bank and slot of -1 make EncodePatch target the edit buffer. The lock keeps other lock
		// holders from sending between the patch's messages.
		L6MIDIManager mm = GetMIDIManager();
		mm.Lock();
		try
		{
			// Fails only when the model data of the patch's body could not be loaded.
			if (!GetMIDITranscoder().EncodePatch(mm, patch, GetParamMap(), -1, -1, 0))
				throw new L6MIDIException("No model data for the patch");
		}
		finally
		{
			mm.Unlock();
		}
	}

	@Override
	protected void SendDeviceParamChange(int param_id, int param_val) throws L6MIDIException
	{
		L6MIDIManager mm = GetMIDIManager();
		mm.Lock();
		try
		{
			GetMIDITranscoder().EncodeParamChange(mm, GetCurrentPatch(), GetParamMap(), param_id, param_val, 0);
		}
		finally
		{
			mm.Unlock();
		}
	}

	@Override
	protected void SendDevicePatch(L6Patch patch, int bank, int slot) throws L6MIDIException
	{
		L6MIDIManager mm = GetMIDIManager();
		mm.Lock();
		// Dispatch is suspended here so that the wait for the acknowledgement below sees the
		// guitar's replies.
		mm.SuspendMIDIDispatchThread();

		//the patch is sent to the edit buffer first, then written to flash
		try
		{
			// The store acts on the edit buffer, so the patch must reach it before the write
			// message goes out.
			SendDeviceEditBuffer(patch);
			// The slot goes into one byte, and slots 0 to 15 fit.
			WRITE_PATCH_MSG[1] = (byte)slot;

			//short pause between the edit buffer and the flash write
			L6StaticUtils.Sleep(100);

			mm.SendSysex(WRITE_PATCH_MSG, true, true, true);

			byte[] data = null;
			while ((data = mm.WaitForSysexData(FLASH_WRITE_TIMEOUT)) != null)
			{
				// The acknowledgement is exactly 8 bytes with OP_WRITE_ACK at [6]. Other messages
				// are dispatched normally while waiting.
				if ((data.length == 8) && (data[6] == OP_WRITE_ACK)) break;
				//not the write ack, dispatch it normally
				mm.DispatchMIDI(data);
			}
			// Null means FLASH_WRITE_TIMEOUT passed with no acknowledgement.
			if (data == null)
				throw new L6MIDITimeoutException("Timed out waiting for write ack");
		}
		finally
		{
			mm.ResumeMIDIDispatchThread();
			mm.Unlock();
		}
	}

	@Override
	public void OnPostDeviceTask() throws L6MIDIException
	{
		SendEditBufferOrPC();
	}
}
