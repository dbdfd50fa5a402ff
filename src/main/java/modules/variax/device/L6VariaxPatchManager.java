package modules.variax.device;

import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.core.L6StringUtils;
import cmn.l6java.core.L6Thread;
import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.device.L6Device;
import cmn.l6java.midi.L6MIDIException;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.midi.L6MIDITimeoutException;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchManager;
import cmn.l6java.utils.L6StaticUtils;

public class L6VariaxPatchManager extends L6PatchManager {
  private static final boolean ENABLE_VARIAX_BANK_RENAMING = true;
	
	public static int FLASH_WRITE_TIMEOUT = 15000;

	private byte[] EB_REQ_MSG = { (byte)0x3C, 0, 2, 0, 0, 0, 0, 10, 3, 0, 0, 0, 0 };
	
	private byte[] WRITE_PATCH_MSG = { (byte)0x61, 0 };

	private String[] SW_POS_STRING =
	{
		"B", "BM", "M", "MN", "N"
	};

	private byte[] GET_CURRENT_BANK_NAME_MSG = { 0x6D };
	private byte[] SET_CURRENT_BANK_NAME_MSG =
	{
	  0x6C, 0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 0,0,0,
	};

	//amount of time to wait after a PC message before processing it.
	//		This is used to filter intermediate PC messages sent by
	//		the device when a user quickly cycles through patches.
	//		time differs depending on whether the target patch is synchronized or not
	private int PC_FILTER_TIME_SYNC = 300;
	private int PC_FILTER_TIME_UNSYNC = 1000;

  private L6ValueUnionRef m_cc_valref = new L6ValueUnionRef();

	private PCFilterThread m_pc_filter_thread = null;
	private long m_time_of_last_pc = -1;
	private boolean m_current_vetta_variax_connection_state = false;

	public L6VariaxPatchManager(L6Device device)
	{
		super(device);
		//instantiate thread to filter PCs
		m_pc_filter_thread = new PCFilterThread();
		m_pc_filter_thread.Start();
	}

	@Override
	public boolean OnInit()
	{
		return true;
	}

	@Override
	public void OnDestroy()
	{
		//destroy thread to filter PCs
		m_pc_filter_thread.Stop();
	}

	//this method is also used by the PC filtering
	public static int LocationToProgramNumber(int bank, int slot)
	{
		boolean bForceUseOffset = true;

		//convert from [bank][slot] to actual program number used in DIN5 PC message
		int prog = bank * 5 + (4 - slot);
		// Banks 1..10 are shifted up by 55. Bank 1 slot 4 gives 5 + 0 + 55 = 60, and bank 2 slot 0
		// gives 10 + 4 + 55 = 69. Banks 0 and 11 stay unshifted, so bank 11 yields 55..59.
		if ((bForceUseOffset == true) && (bank != 0) && (bank != 11)) prog += 55;
		return prog;
	}

	public static int LocationToFlashIndex(int bank, int slot)
	{
		boolean bForceUseOffset = true;

		//convert from [bank][slot] to actual "flash patch index" used in SysEx messages
		int index = bank * 5 + (4 - slot);
		return index;
	}

	private void UpdateEBData()
	{
		L6VariaxMIDITranscoder csc = (L6VariaxMIDITranscoder)GetMIDITranscoder();
		csc.UpdateCurrentAppEBData(GetCurrentPatch(), GetParamMap(), true);
	}

	@Override
	protected void BeginSendPatchBlock() throws L6MIDIException
	{
		SetDSPEnabled(false);
	}

	@Override
	protected void EndSendPatchBlock() throws L6MIDIException
	{
		SetDSPEnabled(true);
	}

	@Override
	protected void BeginGetPatchBlock() throws L6MIDIException
	{
		SetDSPEnabled(false);
	}

	@Override
	protected void EndGetPatchBlock() throws L6MIDIException
	{
		SetDSPEnabled(true);
	}

	protected void SetDSPEnabled(boolean bEnabled)
	{
		L6VariaxDevice device = (L6VariaxDevice)GetDevice();
		device.SetDSPEnabled(bEnabled);
	}

	public String GetLocationString(int bank, int slot)
	{
		// Only the slot picks the text. Slots 0..4 map to B..N.
		if ((bank == -1) || (slot == -1)) return "";
		return SW_POS_STRING[slot % 5];
	}

	@Override
	public int OnCC(cmn.l6java.midi.L6MIDIManager.CCEvent evt)
	{
		//ignore incoming CCs in connection mode 2
		if (((L6VariaxDevice)GetDevice()).GetConnectionMode(false) == 2) return 1;

		_OnCC(evt.m_cc, evt.m_val);
		return 1;
	}

	private void _OnCC(int cc, int val)
	{
		// ignore CC messages for 250ms after the user switches patches on the Variax
		// because there are often many unrelated CC messages sent out around
		// the same time as a device generated PC message
		if ((m_time_of_last_pc != -1) &&
			(((System.currentTimeMillis() - m_time_of_last_pc) <= 250) == true))
		{
			return;
		}

		int param_id = GetMIDITranscoder().DecodeCCParamChange(
						null, GetCurrentPatch(), GetParamMap(),
						(byte)cc, (byte)val, m_cc_valref);

		if (param_id != -1) NotifyListenersOfParamChange(param_id, m_cc_valref.GetBits());
	}

	@Override
	public int OnPC(cmn.l6java.midi.L6MIDIManager.PCEvent evt)
	{
		//ignore incoming PCs in connection mode 2
		if (((L6VariaxDevice)GetDevice()).GetConnectionMode(false) == 2) return 1;

		m_time_of_last_pc = System.currentTimeMillis();
		m_pc_filter_thread.OnPC(evt.m_prog);
		return 1;
	}

	@Override
	public int OnSysex(cmn.l6java.midi.L6MIDIManager.SysexEvent evt)
	{
		// A 14-byte message with header 3,7,0x0D,2 carries a switch event. Byte 8 selects an X7
		// program change or a CC 4 value.
		if ((evt.m_data.length == 14) && (evt.m_data[4] == 3) &&
			(evt.m_data[5] == 7) && (evt.m_data[6] == 0x0D) && (evt.m_data[7] == 2))
		{
			if (evt.m_data[8] == 0) //X7
			{
				// Two 4-bit nibbles combine into one value. Nibbles 0x1/0x3 give 0x13 = 19, which
				// becomes program 18 after the decrement below.
				int pc = (evt.m_data[11] << 4) | (evt.m_data[12]);
				// A value of 0 decrements to -1 and falls through to the general handling below.
				if (--pc >= 0) //X7 nibbles start at 1, pc val starts at 0
				{
					m_time_of_last_pc = System.currentTimeMillis();
					m_pc_filter_thread.OnPC(pc);
					return 1;
				}
			}
			else if (evt.m_data[8] == 1) //CC 4
			{
				int val = (evt.m_data[11] << 4) | (evt.m_data[12]);
				_OnCC(79, val);  //CC 4 => 79 value
				return 1;
			}
		}

		if ((evt.m_data.length == 11) && (evt.m_data[4] == 0x3) && (evt.m_data[5] == 0x11))
		{
			boolean bConnected = (evt.m_data[9] != 0) ? true : false;
			// Listeners are notified only when the state changes.
			if (bConnected != m_current_vetta_variax_connection_state)
			{
				m_current_vetta_variax_connection_state = bConnected;
				GetDevice().NotifyDeviceConnectionStatusListeners(bConnected);
			}
		}
		// This message always reports a disconnect, even if the state was already false.
		if ((evt.m_data.length == 12) && (evt.m_data[4] == 0x7F) && (evt.m_data[5] == 0x3))
		{
			m_current_vetta_variax_connection_state = false;
			GetDevice().NotifyDeviceConnectionStatusListeners(false);
		}

		//handle clip-warning messages from Vetta
		if (evt.m_data.length >= 8)
		{
			byte b = evt.m_data[6];
			if (b == 0x28)
			{
				//clip indicator
				((L6VariaxDevice)GetDevice()).HandleClipIndicator();
			}
			else if (b == 0x4D)
			{
				//dsp overload
				((L6VariaxDevice)GetDevice()).HandleDSPOverload();
			}
			else if (b == 0x74)
			{
				//midi queue overflow
				((L6VariaxDevice)GetDevice()).HandleMIDIQueueOverflow();
			}
		}

		return 1;
	}

	@Override
	protected boolean ChangeDeviceProgram(int bank, int slot) throws L6MIDIException
	{
		L6MIDIManager mm = GetMIDIManager();
		mm.Lock();

		try
		{
			mm.SendPC(LocationToProgramNumber(bank, slot));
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
		if (bank_top == null) return null;

		int bank_sz = bank_top.GetSize();
		L6PatchBank bank = bank_top.CreateBank();

  	L6MIDIManager mm = GetMIDIManager();
  	mm.Lock();
  	mm.SuspendMIDIDispatchThread();

		try
		{
			for (int slot = 0; slot < bank_sz; slot++)
			{
				L6Patch patch = RequestDevicePatch(bank_idx, slot);
				// Returning from inside the try still runs the finally block, so resume is called
				// twice on this path.
				if (L6Thread.IsCurrentThreadStopping() == true) { mm.ResumeMIDIDispatchThread(); return null; }
				bank.SetPatch(slot, patch);
				progress.Increment();
			}

			//now request bank "attributes" (i.e. name, etc.)
			String bank_name = RequestBankName(-1); //current bank assumed for now
			bank.SetName(bank_name);

			return bank;
		}
		finally
		{
	    mm.ResumeMIDIDispatchThread();
    	mm.Unlock();
		}
	}

	@Override
	protected void RequestDeviceBankAttributes(L6PatchBank bank, int bank_idx) throws L6MIDIException
	{
    L6MIDIManager mm = GetMIDIManager();
    mm.Lock();
    mm.SuspendMIDIDispatchThread();

		try
		{
			if (ENABLE_VARIAX_BANK_RENAMING == true) bank.SetName(RequestBankName(bank_idx));
		}
    finally
    {
    	mm.ResumeMIDIDispatchThread();
      mm.Unlock();
    }
	}

	@Override
	protected L6Patch RequestDeviceEditBuffer() throws L6MIDIException
	{
		//-1/-1 requests the current edit buffer
		return RequestDevicePatch(-1, -1);
	}

	protected L6Patch RequestDevicePatch(int bank, int slot) throws L6MIDIException
	{
		if (GetDevice().IMPATIENT_MODE == true)
		{
			L6Patch patch = GetDevice().GetDefaultPatch();
			// Returns a renamed copy of the default patch without talking to the device.
			patch = new L6Patch(patch, "Calm down!",
        GetDevice().GetDeviceID(), GetDevice().GetDeviceVersion());
			return patch;
		}

		L6MIDIManager mm = GetMIDIManager();
		mm.Lock();
		mm.SuspendMIDIDispatchThread();

		try
		{
			final int SYSEX_SIZE = 32; //how many data words to read per request
			final int NUM_REQ = 2;  //number of requests needed for the whole patch
			// Two replies of 32 words each; each word arrives as 6 sysex bytes. 2 * 32 * 6 = 384
			// bytes.
			byte[] patch_data = new byte[SYSEX_SIZE * 6 * NUM_REQ];  //=384

			byte[] sysex_data = null;

			// Selects the stored location first. -1/-1 leaves the device on its current edit
			// buffer.
			if ((bank != -1) && (slot != -1)) ChangeDeviceProgram(bank, slot);

			int addr = 0x353;

			for(int i = 0, pos = 0; i < NUM_REQ; i++)
			{
				//NOTE: n value stored in 1st position of EB req msg!
				L6VariaxDevice.Int2VXWord(EB_REQ_MSG, 1, SYSEX_SIZE);
				//NOTE: address of data stored in 7th position!!!!
				L6VariaxDevice.Int2VXWord(EB_REQ_MSG, 7, (i * SYSEX_SIZE) + addr);

				mm.SendSysex(EB_REQ_MSG, true, true, true);

				while(true)
				{
					sysex_data = mm.WaitForSysexData(2500);
					// Only a reply of exactly 32*6 + 8 = 200 bytes with type byte 0x3C counts as
					// the answer. Anything else is dispatched as normal incoming MIDI while this
					// loop keeps waiting.
					if ((sysex_data != null)
						&& ((sysex_data.length != (SYSEX_SIZE * 6) + 8) || (sysex_data[6] != 0x3C)))
					{
						//not the requested data, dispatch it normally
						mm.DispatchMIDI(sysex_data);
					}
	  			else break;
		  	}
			// A null from the wait means the 2500 ms timed out with no matching reply.
			if (sysex_data == null) throw new L6MIDITimeoutException();

				// Skips the 7 header bytes and copies only the payload, placing request i at
				// offset i * 192.
				System.arraycopy(sysex_data, 7, patch_data, pos, SYSEX_SIZE * 6);
	  			pos += SYSEX_SIZE * 6;
		  }

			L6Patch patch = GetMIDITranscoder().DecodePatch(GetParamMap(), patch_data);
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
		L6MIDIManager mm = GetMIDIManager();
  	// No Lock here; each SendDevicePatch locks on its own.
  	mm.SuspendMIDIDispatchThread();

		try
		{
			int bank_cnt = bank.NumPatches();
			for (int slot = 0; slot < bank_cnt; slot++)
			{
				L6Patch patch = bank.GetPatch(slot);
				if (patch != null) SendDevicePatch(patch, bank_idx, slot);
				if (L6Thread.IsCurrentThreadStopping() == true) { mm.ResumeMIDIDispatchThread(); return; }
				progress.Increment();
			}
		}
		finally
		{
    	mm.ResumeMIDIDispatchThread();
		 }
  }

	@Override
	protected void SendDeviceBankAttributes(L6PatchBank bank, int bank_idx) throws L6MIDIException
	{
  	L6MIDIManager mm = GetMIDIManager();
  	mm.Lock();
  	mm.SuspendMIDIDispatchThread();

		try
		{
			SendBankName(bank_idx, bank.GetName());
		}
  	finally
  	{
    	mm.ResumeMIDIDispatchThread();
    	mm.Unlock();
  	}
	}

	@Override
	protected void SendDeviceEditBuffer(L6Patch patch) throws L6MIDIException
	{
		L6MIDIManager mm = GetMIDIManager();
		mm.Lock();
		try
		{
			GetMIDITranscoder().EncodePatch(mm, patch, GetParamMap(), -1, -1, 0);
		}
		finally
		{
			mm.Unlock();
		}
	}

	//note: in this system we don't use bank
	@Override
	protected void SendDeviceParamChange(int param_id, int param_val) throws L6MIDIException
	{
		L6MIDIManager mm = GetMIDIManager();
		mm.Lock();

		try
		{
			GetMIDITranscoder().EncodeParamChange( mm,  GetCurrentPatch(), GetParamMap(), param_id,
						 	param_val, (L6VariaxParamMap.IsRealTimeParameter(param_id) == true) ? 0 : 1 );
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
		mm.SuspendMIDIDispatchThread();

		//the patch is sent to the edit buffer first, then written to flash

		try
		{
			SendDeviceEditBuffer(patch);

			// Flash index has no +55 shift, unlike the program number. It must fit in one byte.
			WRITE_PATCH_MSG[1] = (byte)LocationToFlashIndex(bank, slot);

			//short pause between the edit buffer and the flash write
			L6StaticUtils.Sleep(100);

			mm.SendSysex(WRITE_PATCH_MSG, true, true, true);

			// Success requires an 8-byte sysex reply with type 0x71 at index 6 within
			// FLASH_WRITE_TIMEOUT ms. Any other message received first is dispatched normally.
			if (WaitForAck(mm, FLASH_WRITE_TIMEOUT, 0x71) == false)
			{
				throw new L6MIDITimeoutException("Timed out waiting for write ack");
			}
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

	private boolean WaitForAck(L6MIDIManager mm, int timeout, int ack_type)
	{
		byte[] data = null;
		while ((data = mm.WaitForSysexData(timeout)) != null)
		{
			if ((data.length == 8) && ((int)data[6] == ack_type)) return true;
			//not the ack, dispatch it normally
			mm.DispatchMIDI(data);
		}
		return false;
	}

	private String RequestBankName(int bank_num) throws L6MIDIException
	{
		L6MIDIManager mm = GetMIDIManager();

    if (bank_num != -1)  //-1 = current bank
    {
    	// Switching to slot 0 of the bank makes it current, because the device only reports the
    	// name of the current bank.
    	ChangeDeviceProgram(bank_num, 0);
    	L6StaticUtils.Sleep(200);
    }

    mm.SendSysex(GET_CURRENT_BANK_NAME_MSG, true, true, true);

  	byte[] data = null;
  	while ((data = mm.WaitForSysexData(1000)) != null)
  	{
  		// The wait ends on the first reply of at least 26 bytes with type 0x6D. Anything else is
  		// dispatched normally. A timeout returns null.
  		if ((data.length >= 26) && (data[6] == 0x6D)) break;
     	mm.DispatchMIDI(data);
  	}
  	if ((data != null) && (data.length >= 26))
  	{
  		// The 18 name bytes start at offset 7.
  		return L6StringUtils.CreateASCIIString_StripTrailingNullsAndSpaces(data, 7, 18);
  	}
  	return null;
	}

	private void SendBankName(int bank_num, String bank_name) throws L6MIDIException
	{
		L6MIDIManager mm = GetMIDIManager();

		if (bank_num != -1)  //-1 = current bank
		{
			ChangeDeviceProgram(bank_num, 0);
			L6StaticUtils.Sleep(200);
		}

		byte[] b = L6StringUtils.GetASCIIBytes(bank_name);
		int len = 18;

		//zero out 18 bytes first
		for (int i = 0; i < len; i++) SET_CURRENT_BANK_NAME_MSG[i + 1] = 0;

		if (b != null)
		{
			int min_len = b.length;
			// Names longer than 18 bytes are truncated.
			if (min_len > len) min_len = len;
			for (int i = 0; i < min_len; i++) SET_CURRENT_BANK_NAME_MSG[1 + i] = b[i];
		}

		mm.SendSysex(SET_CURRENT_BANK_NAME_MSG, true, true, true);

		//give the device time to process the new bank name
		L6StaticUtils.Sleep(700);
	}

  @Override
  protected void OnSetCurrentPatch(L6Patch patch, int bank, int slot)
  {
  	// EB data is refreshed only for a known location that is already synchronized.
  	if ((bank != -1) && (slot != -1) && (IsPatchSynchronized(bank, slot) == true))
  	{
  		UpdateEBData();
  	}
  }


	//PC filter thread
	private class PCFilterThread extends L6Thread
	{
		private static final int TIMER_INTERVAL = 100;  //in ms
		private int m_last_pc = -1;
		private int m_timer = 0;
		public PCFilterThread()
		{
			super("PC Timer");
		}

		@Override
		public void Run()
		{
			try
			{
				synchronized(this)
				{
					while (IsStopping() == false)
					{
						// Blocks until OnPC notifies. A stop request needs a notify or an
						// interrupt to break out of this wait.
						wait();
						// Counts down in 100 ms steps. A new PC during the wait resets m_timer, so
						// only the last PC of a rapid burst is dispatched.
						while (m_timer > 0)
						{
							wait(TIMER_INTERVAL);
							m_timer -= TIMER_INTERVAL;
						}
						//dispatch PC once the timer has run out and a PC is pending
						if ((m_timer <= 0) && (m_last_pc != -1))
						{
							// Clears any negative remainder left from overshooting the countdown.
							m_timer = 0;
							DoPC(m_last_pc);
							m_last_pc = -1;
						}
					}
				}
			}
			catch (InterruptedException e)
			{
			}
		}

		public void OnPC(int pc)
	  	{
  			synchronized(this)
  			{
				//program numbers above 59 carry a 55 offset
				if (pc >= 60) pc -= 55;
				int bank = pc / 5;
  				// Slot is reversed, so pc 13 gives bank 2, slot 4 - 3 = 1. The wait time depends
  				// on whether that location is synchronized.
  				m_timer = (IsPatchSynchronized(bank, 4 - (pc - (bank * 5))) == true)
  					? PC_FILTER_TIME_SYNC : PC_FILTER_TIME_UNSYNC;
  				m_last_pc = pc;
  				notify();
  			}
	  	}

		private void DoPC(int pc)
	  	{
				//program numbers above 59 carry a 55 offset
				if (pc >= 60) pc -= 55;
				int bank = pc / 5;
				NotifyListenersOfPatchChange(bank, 4 - (pc - (bank * 5)));
	  	}
	}
}
