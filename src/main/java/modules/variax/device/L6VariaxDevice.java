package modules.variax.device;

import cmn.l6java.core.L6Buffer;
import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6Version;
import cmn.l6java.device.L6Device;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.midi.L6MIDIDeviceInfo;
import cmn.l6java.midi.L6MIDIJava.L6MIDIJava;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.midi.L6MIDITranscoder;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchManager;
import cmn.l6java.patch.L6PatchUtils;
import cmn.l6java.utils.L6StaticUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import modules.variax.device.coefeng.L6VariaxCoefEngine;

public class L6VariaxDevice extends L6Device
{
	// Private data
	private static final boolean ENABLE_VETTA_COMPATIBILITY = true;
	
	public static final int THRU_UNKNOWN = -1;
	public static final int THRU_SEAMONKEY = 0;
	public static final int THRU_XTLIVE = 1;
	public static final int THRU_VETTA	= 2;

	private int 	    m_connect_mode = THRU_UNKNOWN;
	
	// Handler for device events
	private VariaxDeviceHandler m_handler = null;
    public static boolean POLL_DSP_USAGE = false;
    public static boolean ENABLE_ALL_12STR = false;
    
	// DSP Usage request code snippet
	private static final byte[] DSP_USAGE_REQUEST = new byte[] 
    {
		0x29
    };
    
	// Messages for enabling/disabling the DSP
	private static final byte[] DSP_BYPASS_MSG = new byte[] 
    {
        0x4C, 0x00  
    };

	/**
	 * Messages for enabling/disabling Variax messages when connected
	 * through an XT Live or a Vetta.
	 */
	private static final byte[] XTLIVE_ENABLE_VARIAXMESSAGES_MSG = new byte[] 
    {
        (byte)(0xF0), 0x00, 0x01, 0x0C, 0x03, 0x23, 0x00, (byte)(0xF7)
    };
	private static final byte[] VETTA_ENABLE_VARIAXMESSAGES_1_MSG = new byte[] 
    {
        (byte)(0xF0), 0x00, 0x01, 0x0C, 0x03, 0x0F, 0x00, (byte)(0xF7)
    };
	private static final byte[] VETTA_ENABLE_VARIAXMESSAGES_2_MSG = new byte[] 
    {
        (byte)(0xF0), 0x00, 0x01, 0x0C, 0x03, 0x10, 0x00, (byte)(0xF7)
    };	
	// Request for the current tuning override status
	private static final byte[] TUNING_OVERRIDE_REQUEST = new byte[] 
    {
        0x48
    };	

	/**
	 * String volume request. The 44-byte reply carries the opcode at
	 * byte 6, followed by six 6-byte VX words (string 6 first) starting
	 * at byte 7.
	 */
	
	private static final byte[] STRING_VOL_REQUEST = new byte[] 
    {
        0x57
    };
	private static final byte[] STRING_VOL_SET = new byte[] 
    {
        0x54,	// 	Opcode
        0x00,	// 	String 6 Volume LSB
        0x00,	// 	
        0x00,	// 	
        0x00, 	// 
        0x00,	//	
        0x00, 	//	MSB
        0x00, 	// 	String 5 Volume LSB
        0x00, 	//
        0x00, 	//
        0x00, 	//
        0x00, 	// 
        0x00, 	// 	MSB
        0x00, 	// 	String 4 Volume LSB
        0x00, 	//
        0x00, 	//
        0x00, 	//
        0x00, 	// 
        0x00, 	// 	MSB
        0x00, 	// 	String 3 Volume LSB
        0x00, 	//
        0x00, 	//
        0x00, 	//
        0x00, 	// 
        0x00, 	// 	MSB
        0x00, 	// 	String 2 Volume LSB
        0x00, 	//
        0x00, 	//
        0x00, 	//
        0x00, 	// 
        0x00, 	// 	MSB
        0x00, 	// 	String 1 Volume LSB
        0x00, 	//
        0x00, 	//
        0x00,	//
        0x00, 	// 
        0x00,	// 	MSB
    };
    private static final byte[] STRING_VOL_WRITE = new byte[]
    {
        0x56
    };
    
	// Minimum Firmware Requirements
	public static int MINIMUM_500_700_FIRMWARE_VERSION = L6Version.ParseVersionString("3.05");
	public static int MINIMUM_300_600_FIRMWARE_VERSION = L6Version.ParseVersionString("3.07");
    public static int MINIMUM_TYLER_FIRMWARE_VERSION = L6Version.ParseVersionString("0.00");

    // Device topology
	private L6Device.DeviceTopology m_topology = new L6Device.DeviceTopology(
			new L6Device.BankTopology[] 
            {
				new L6Device.BankTopology("Custom 1", 	5, 1, 0),
				new L6Device.BankTopology("T-Model", 	5, 1, 0),
				new L6Device.BankTopology("Spank",  	5, 1, 0),
				new L6Device.BankTopology("Lester", 	5, 1, 0),
				new L6Device.BankTopology("Special",	5, 1, 0),
				new L6Device.BankTopology("R-Billy",	5, 1, 0),
				new L6Device.BankTopology("Chime", 		5, 1, 0),
				new L6Device.BankTopology("Semi",		5, 1, 0),
				new L6Device.BankTopology("Jazzbox",	5, 1, 0),
				new L6Device.BankTopology("Acoustic",	5, 1, 0),
				new L6Device.BankTopology("Reso",		5, 1, 0),
				new L6Device.BankTopology("Custom 2", 	5, 1, 0),
			}
			);

	// Parameter/patch subsystems.
	private L6VariaxParamMap    m_param_map = null;
	private L6VariaxPatchManager m_patch_manager = null;
	private L6VariaxMIDITranscoder m_midi_transcoder = null;
	private L6VariaxCoefEngine  m_coef_engine = null;
	
	// Variax Properties
	private int                 m_deviceID = -1; 
	private String              m_device_name = null;
	private float               m_last_dsp_usage = 0;
	private boolean             m_tuning_override = false;
	private boolean             m_invert_string_levels = false;
	
	public static final int     TUNING_PRESET_SZ = 36;
	
	//-------------------------------------------------------------
	public L6VariaxDevice(L6MIDIManager manager, int deviceID)
	{
		super(manager, true);
		
		// Get some info about this device.
		m_deviceID = deviceID;
		m_device_name = L6ProductConstants.GetNameForID(deviceID);
		
		// Create coef engine & initialize.
		m_coef_engine = new L6VariaxCoefEngine();
		m_coef_engine.Init(deviceID);
		
		m_param_map = new L6VariaxParamMap();
		m_patch_manager = new L6VariaxPatchManager(this);
		m_midi_transcoder = new L6VariaxMIDITranscoder(this, m_coef_engine);
		
		// Set the default patch from the bundled resource.
		InputStream default_patch = this.getClass().getResourceAsStream("Default Patch.vwm");
		if (default_patch != null)
		{
			try { SetDefaultPatch(L6PatchUtils.LoadPatch(default_patch)); } catch (IOException e) {L6Dbg.ex(e);}
		}
		else
		{
			L6Dbg.pl("Could not find default patch!");
		}
		
		SetPropertyBool("needs_eb_after_refresh", true);
	}
	
	public L6VariaxCoefEngine GetCoefEngine() { return m_coef_engine; }
	
	//-------------------------------------------------------------
	public boolean OnInit()
	{
		// Enable the "Variax" MIDI mode on the Variax.
		L6MIDIManager mgr = GetMIDIManager();
		mgr.GetMIDIEngine().GetPortState();
		
		int connect_mode = GetConnectionMode(true);
		if (connect_mode == THRU_XTLIVE)
		{
			// Sysex through the XT Live is sent in 256-byte chunks.
			mgr.GetMIDIEngine().SetSysexChunkSize(256);
			SetXTLiveVariaxMessagesEnable(true);
		}
		else if (connect_mode == THRU_VETTA)
		{
			SetVettaVariaxMessagesEnable(true);
		}
		EnableVariaxMIDI();
		
		ResumeConnectionPolling();
		
		return true;
	}
	
	//-------------------------------------------------------------
	public void OnClose()
	{
		GetMIDIManager();
		
		// Enable DSP on close
		SetDSPEnabled(true);

		// Turn off the Variax messages
		int connect_mode = GetConnectionMode(true);
		if (connect_mode == THRU_XTLIVE)
		{
			SetXTLiveVariaxMessagesEnable(false);
		}
		else if (connect_mode == THRU_VETTA)
		{
			SetVettaVariaxMessagesEnable(false);
		}
	}

    //-------------------------------------------------------------
    //-------------------------------------------------------------
	private void EnableVariaxMIDI() 
	{
		// Enable the Variax MIDI mode.
		L6MIDIManager manager = GetPatchManager().GetMIDIManager();
		byte[] var_hdr = new byte[] 
        {
            (byte)(0xF0), 0x00, 0x01, 0x0C, 0x07, 0x00
        };		
		
		byte[] var_mode_enable = new byte[] 
        {
            0x2A, 0x01
        };
		
		manager.SetSysexHeader(var_hdr);
		manager.SendSysex(var_mode_enable, true);
		
		// A 100 ms pause gives the guitar time to switch modes before further traffic.
		L6StaticUtils.Sleep(100);
	}
	
	//-------------------------------------------------------------
	private void SetVettaVariaxMessagesEnable(boolean enable)
	{
		// These arrays are static and shared by every instance; byte 6 is overwritten before each
		// send.
		VETTA_ENABLE_VARIAXMESSAGES_1_MSG[6] = (byte)(enable ? 1 : 0);
		VETTA_ENABLE_VARIAXMESSAGES_2_MSG[6] = (byte)(enable ? 1 : 0);
		GetMIDIManager().SendRawMIDI(VETTA_ENABLE_VARIAXMESSAGES_1_MSG);
		GetMIDIManager().SendRawMIDI(VETTA_ENABLE_VARIAXMESSAGES_2_MSG);
	}	
	
	//-------------------------------------------------------------
	private void SetXTLiveVariaxMessagesEnable(boolean enable)
	{
		XTLIVE_ENABLE_VARIAXMESSAGES_MSG[6] = (byte)(enable ? 1 : 0);
		GetMIDIManager().SendRawMIDI(XTLIVE_ENABLE_VARIAXMESSAGES_MSG);
	}	
	
	//-------------------------------------------------------------
	// Enable or bypass the DSP
	//-------------------------------------------------------------
	public void SetDSPEnabled(boolean enabled)
	{
		L6MIDIManager mgr = GetPatchManager().GetMIDIManager();
		// Byte 1 is 1 to bypass and 0 to enable; the static array is modified in place.
		DSP_BYPASS_MSG[1] = (byte)(enabled ? 0 : 1);
		
		mgr.SendSysex(DSP_BYPASS_MSG, true, true, true);
	}
	
	//-------------------------------------------------------------
	// Check that the var is connected to us and that the firmware version is ok
	//-------------------------------------------------------------
	public int CheckConnectionStatus()
	{
		// First check USB connection
		if (GetConnectionMode(true) == THRU_SEAMONKEY)
		{
			if (IsGuitarConnectedToUSBInterface() == false) 
			{
				return -1;
			}
		}
		
        // Get the device info.
        L6MIDIDeviceInfo di = UpdateMIDIDeviceInfo();
        if (di == null) 
        	return -1;

		int id = di.GetID();
		// A Vetta reports its own ID first; enabling Variax messages and requerying should yield
		// the guitar's ID.
		if (L6ProductConstants.IsVetta(id) && ENABLE_VETTA_COMPATIBILITY)
		{
			// Enable Variax "Mode"
			SetVettaVariaxMessagesEnable(true);
			
			// Requery device info & try again
			di = UpdateMIDIDeviceInfo();
			
			// Enable Variax "Mode"
			SetVettaVariaxMessagesEnable(true);
			
			// Refresh ID
			if (di == null)
				return -1;
			id = di.GetID();
		}
		
        // Check device ID.
        if (id != GetDeviceID()) {return -1;}
        
        // Check version against minimum requirements.
        int min_version = 0;
        
        // IDs not listed keep min_version 0, so any firmware passes.
        switch (id)
        {
	        case L6ProductConstants.VARIAX_500_700:	// 500/700
	        	min_version = MINIMUM_500_700_FIRMWARE_VERSION;
	        	break;
	        case L6ProductConstants.VARIAX_300_600:	// 300/600
	        	min_version = MINIMUM_300_600_FIRMWARE_VERSION;
	        	break;
	        case L6ProductConstants.VARIAX_TYLER:	// Tyler
	        	min_version = MINIMUM_TYLER_FIRMWARE_VERSION;
	        	break;
	    }
        
        // Returns 1 when connected and current, -1 when not connected or the ID differs, -2 when
        // firmware is too old.
        if (di.GetVersion().GetInt() < min_version) 
        	return -2;
        
        return 1;
	}
	
	//-------------------------------------------------------------
	// Check whether the guitar is connected to the USB interface
	//-------------------------------------------------------------
	public boolean IsGuitarConnectedToUSBInterface()
	{
		return GetMIDIManager().GetMIDIEngine().Specail_CheckVariaxConnection();
	}

	//-------------------------------------------------------------
	// Is the Variax connected via midiThru only or the USB interface?
	//-------------------------------------------------------------
	public int GetConnectionMode(boolean refresh)
	{
		if (refresh)
		{
			L6MIDIJava.PortState pstate = GetMIDIManager().GetMIDIEngine().GetPortState();
			if (pstate != null) 
			{
				if (pstate.IsL6HW())
				{
					// If it's not the USB interface, assume an xtlive
                    if (pstate.GetL6HWDevice().GetL6HWID() == 21325)
					{
						m_connect_mode = THRU_SEAMONKEY;
					}
					else
					{
						m_connect_mode = THRU_XTLIVE;
					}
				}
				else 
				{
					m_connect_mode = THRU_VETTA;
				}
			}
			else
			{
				m_connect_mode = THRU_UNKNOWN;
			}
		}
		
		return m_connect_mode;
	}
	
	//-------------------------------------------------------------
	// Retrieve the DeviceTopology object defining the bank structure
	// supported by this device.
	//-------------------------------------------------------------
	public L6Device.DeviceTopology GetTopology()
	{
		return m_topology;
	}
	
	//-------------------------------------------------------------
	public int GetConnectionPollInterval()
	{
		return 500;
	}
	
	//-------------------------------------------------------------
	public long GetDeviceCapabilities()
	{
		return 0L;
	}
	
	//-------------------------------------------------------------
	//-------------------------------------------------------------
	public int GetDeviceID()
	{
		return m_deviceID;
	}
	
	//-------------------------------------------------------------
	public L6MIDITranscoder GetMIDITranscoder()
	{
		return m_midi_transcoder;
	}
	
	//-------------------------------------------------------------
	public String GetName()
	{
		return m_device_name;
	}
	
	//-------------------------------------------------------------
	public L6ParamMap GetParamMap()
	{
		return m_param_map;
	}
	
	//-------------------------------------------------------------
	public L6PatchManager GetPatchManager()
	{
		return m_patch_manager;
	}
	
	//-------------------------------------------------------------
	//-------------------------------------------------------------
	// Handle disconnect/reconnect events
	//-------------------------------------------------------------
	
	public void OnDisconnect()
	{
		// A disconnect always clears tuning override and notifies the handler.
		m_tuning_override = false;
        HandleTuningOverride(m_tuning_override);
	}
	
	public void OnReconnect()
	{
		// Ensure "Variax MIDI mode" and synchronize tuning override state.
		EnableVariaxMIDI();
        // The override state is re-read from the device after reconnect.
        HandleTuningOverride(GetTuningOverride(true));
	}

	//-------------------------------------------------------------
	// Check whether the var is still connected.
	//-------------------------------------------------------------
	public boolean PollConnection()  
	{
		// Get the DSP usage
		if (POLL_DSP_USAGE)
		{
			HandleDSPUsageUpdate(GetDSPUsage());
		}
		
		// Uses the cached mode; only the USB interface can be polled, so other modes always report
		// connected.
		if (GetConnectionMode(false) == THRU_SEAMONKEY) 
		{
			return IsGuitarConnectedToUSBInterface();
		}
		else
		{
			// Xtlive and vetta don't have poll indicator at this point
			return true;
		}
	}
	
	//-------------------------------------------------------------
	// Set a handler for clip and DSP overload events
	//-------------------------------------------------------------
	public void SetHandler(VariaxDeviceHandler handler)
	{
		m_handler = handler;
	}
	
	//-------------------------------------------------------------
	// Called if the clip indicator is illuminated.
	//-------------------------------------------------------------
	public void HandleClipIndicator() 
	{
		if (m_handler != null) 
			m_handler.OnClipIndicator();
	}
	
	//-------------------------------------------------------------
	// Called if the DSP overload indicator is illuminated
	//-------------------------------------------------------------
	public void HandleDSPOverload() 
	{
		L6Dbg.pl("***VARIAX DSP OVERLOAD!!!***");
	
		if (m_handler != null) 
			m_handler.OnDSPOverload();

	}
	
	//-------------------------------------------------------------
	public void HandleMIDIQueueOverflow()
	{
		L6Dbg.pl("***VARIAX MIDI QUEUE OVERFLOW!!!***");
	}
	
	//-------------------------------------------------------------
	public void HandleDSPUsageUpdate(float dsp)
	{
		if (m_handler != null) 
			m_handler.OnDSPUsageUpdate(dsp);
	}

	//-------------------------------------------------------------
	// Handle tuning override events.
	//-------------------------------------------------------------
	public void HandleTuningOverride(boolean override)
	{
		m_tuning_override = override;
		
		if (m_handler != null) 
			m_handler.OnTuningOverride(m_tuning_override);
	}
	
	//-------------------------------------------------------------
	// Get the tuning override status.
	//-------------------------------------------------------------
	public boolean GetTuningOverride(boolean refresh)
	{
		if (refresh)
		{
			// Synchronously find the tuning override status
			L6MIDIManager mgr = GetMIDIManager();

			// Lock the port, suspend the dispatch thread, write the
			// query, and resume the dispatch thread.
			//
			mgr.Lock();
	        mgr.SuspendMIDIDispatchThread();
	        
	        byte[] reply = null;
	        
	        // ...and write.
	        mgr.SendSysex(TUNING_OVERRIDE_REQUEST, true);
		
	        // Wait for the reply and process.
			while (true)
			{
				// Each wait is 500 ms; a timeout leaves m_tuning_override at its last known value.
				if ( (reply = mgr.WaitForSysexData(500)) == null) 
					break;
				
				if (reply.length == 9 && reply[6] == TUNING_OVERRIDE_REQUEST[0])
				{
					m_tuning_override = (reply[7] != 0);
					break;
				}
				else 
				{
					// FORWARD!
					mgr.Unlock();
					// Unrelated sysex received while waiting is passed on to normal dispatch with
					// the lock released, so other listeners still get it; the lock is retaken
					// before waiting again.
					mgr.DispatchMIDI(reply);
					mgr.Lock();
				}
			}
			
			mgr.Unlock();
	        mgr.ResumeMIDIDispatchThread();
		}
		
		return m_tuning_override;
	}
	
	//-------------------------------------------------------------
	// Get the current DSP usage; this function locks the MIDI manager,
	// sends a synchronous SYSEX message and captures the reply.
	//-------------------------------------------------------------
	public float GetDSPUsage()
	{
		float usage = 0;
		
		// Synchronously find the DSP usage
		L6MIDIManager mgr = GetMIDIManager();

		// Lock the port, suspend the dispatch thread, write the usage
		// query, and resume the dispatch thread.
		//
		mgr.Lock();
        mgr.SuspendMIDIDispatchThread();
        
        byte[] reply = null;
        
        // ...and write.
        mgr.SendSysex(DSP_USAGE_REQUEST, true);
	
        // Wait for the reply and process.
		while (true)
		{
			if ( (reply = mgr.WaitForSysexData(500)) == null) 
				break;
			
			if (reply.length == 9 && reply[6] == 0x29)
			{
				// Reply byte 7 is scaled from 0..127 to 0..1, e.g. 64 gives about 0.504.
				usage = (float)reply[7] / 127.0f;
				break;
			}
			else 
			{
				mgr.Unlock();
				mgr.DispatchMIDI(reply);
				mgr.Lock();
			}
		}
		
		mgr.Unlock();
        mgr.ResumeMIDIDispatchThread();
		
		m_last_dsp_usage = usage;
		return usage;
	}
	
	//-------------------------------------------------------------
	public float GetLastDSPUsage()
	{
		return m_last_dsp_usage;
	}
	
	//-------------------------------------------------------------
	// Return the string volumes; synchronous call
	// and sends a sysex and transfers the reply.
	//-------------------------------------------------------------
	public float[] GetStringVolumes(float[] out)
	{
		// A missing or too-short array is replaced, so callers must use the returned array rather
		// than the one passed in.
		if (out == null || out.length < 6) out = new float[6];
		out[0] = out[1] = out[2] = out[3] = out[4] = out[5] = 0F;

		// Synchronously find the string volumes
		L6MIDIManager mgr = GetMIDIManager();

		// Lock the port, suspend the dispatch thread, write the
		// query, and resume the dispatch thread.
		//
		mgr.Lock();
        mgr.SuspendMIDIDispatchThread();
        
        byte[] reply = null;
        
        // ...and write.
        mgr.SendSysex(STRING_VOL_REQUEST, true);
		
        // Wait for the reply and process.
		while (true)
		{
			if ( (reply = mgr.WaitForSysexData(500)) == null) 
				break;
			
			if (reply.length == 44 && reply[6] == STRING_VOL_REQUEST[0])
			{
				// The variax transmits STRING 6 first.
				float dir = 1F;
				m_invert_string_levels = false;
				
				for (int i = 0; i < 6; i++)
				{
					// String 6 arrives first, so out[i] reads the word at 7 + (5-i)*6: i=0 reads
					// byte 37 (string 1), i=5 reads byte 7 (string 6).
					out[i] = VXWord2FracFloat(reply, 7 + ( (5-i) * 6)) * dir;
					if (out[i] < 0F)
					{
						// SIGN OF THE STRING VOLUME MIGHT HAVE CHANGED
						// ***NOTE: This is required so we can keep the fwd string
						// volumes (i.e. 0 - 1) but still be able to send the correct
						// signed string value back to the variax!
						
						m_invert_string_levels = true;
					}
					
					// Every other string is stored with the opposite sign; dir flips after each
					// string so the returned values are all positive magnitudes.
					dir *= -1F;
					// Callers always receive 0..1 magnitudes; the sign is kept only through
					// m_invert_string_levels for SetStringVolumes.
					out[i] = Math.abs(out[i]);
				}
				
				break;
			}
			else 
			{
				mgr.Unlock();
				mgr.DispatchMIDI(reply);
				mgr.Lock();
			}
		}
		
		mgr.Unlock();
        mgr.ResumeMIDIDispatchThread();

        // On timeout the zeroed array is discarded and null is returned; a non-null result means a
        // 44-byte reply was decoded.
        return reply == null ? null : out;
	}

	//-------------------------------------------------------------
	//-------------------------------------------------------------
	public void SetStringVolumes(float[] vols)
	{
		if (vols.length < 6) return;
		SetStringVolumes(vols[0], vols[1], vols[2], vols[3], vols[4], vols[5]);
	}

    //-------------------------------------------------------------
    //-------------------------------------------------------------
    public void SetStringVolumes(float v0, float v1, float v2, float v3, float v4, float v5)
    {
        // m_invert_string_levels is set only by GetStringVolumes; until a successful read it stays
        // false and no inversion happens.
        if (m_invert_string_levels)
        {
        	// String levels need to be inverted.
        	v0 *= -1F;
        	v1 *= -1F;
        	v2 *= -1F;
        	v3 *= -1F;
        	v4 *= -1F;
        	v5 *= -1F;
        }
        
		// Offsets are 0-based: STRING_VOL_SET carries string 6 first at byte 1, so v0 (string 1)
		// lands at byte 31 and v5 (string 6) at byte 1, each 6 bytes wide.
		fracfloat2vxword(STRING_VOL_SET, 32 - 1, v0);
		// The SET message alternates sign per string (v1, v3, v5 negated), mirroring the
		// alternating dir applied when reading in GetStringVolumes, so a positive UI level
		// round-trips to the device's own sign convention.
		fracfloat2vxword(STRING_VOL_SET, 26 - 1, -v1);
		fracfloat2vxword(STRING_VOL_SET, 20 - 1, v2);
		fracfloat2vxword(STRING_VOL_SET, 14 - 1, -v3);
		fracfloat2vxword(STRING_VOL_SET,  8 - 1, v4);
		fracfloat2vxword(STRING_VOL_SET,  2 - 1, -v5);
		
		GetMIDIManager().SendSysex(STRING_VOL_SET, true, true, true);
    }
	
	//-------------------------------------------------------------
	// Tuning presets support. This synchronously gets the tuning
	// preset data.
	//-------------------------------------------------------------
	public byte[] GetTuningPresets()
	{
		byte[] get_tuning1 = new byte[] { 0x1b, 0x00 };
		
		L6MIDIManager mgr = GetMIDIManager();

		mgr.Lock();
        mgr.SuspendMIDIDispatchThread();
        
        byte[] reply = null;
        
        byte[] preset_data = new byte[12 * TUNING_PRESET_SZ];
        boolean send = true;
        
        for (int i = 0; i < 12; i++)
        {
            get_tuning1[1] = (byte)(i);
            
            // ...and write.
            if (send)
                mgr.SendSysex(get_tuning1, true);
            send = true;
    		
            // Wait for the reply and process.
    		if ( (reply = mgr.WaitForSysexData(500)) == null) 
    		{
    			// Any timeout abandons all presets and returns null, even if earlier ones were
    			// read.
    			preset_data = null;
    			break;
    		}
    		
    		L6Dbg.pl("Got data:");
    		for (int dd = 0; dd < reply.length; dd++)
    		{
    			L6Dbg.pl(L6StaticUtils.HexInt32((int)reply[dd]));
    		}
    		
    		// A preset reply is 45 bytes with the opcode at byte 6 and 36 data bytes from byte 8;
    		// each preset i fills preset_data[i*36 .. i*36+35].
    		if (reply.length ==  45 && reply[6] == 0x1B)
    		{
                // yes, a full tuning preset

                for (int j = 0; j < TUNING_PRESET_SZ; j++)
                {
                	preset_data[(i * TUNING_PRESET_SZ) + j] = reply[8 + j];	
                }
    		}
    		else
    		{
    			L6Dbg.pl("Response not a tuning!");
    			mgr.Unlock();
    			mgr.DispatchMIDI(reply);
    			mgr.Lock();
    			// Keep waiting for this preset's reply without sending again.
    			send = false;
    			i--;
    		}
        }
		
		mgr.Unlock();
        mgr.ResumeMIDIDispatchThread();
		
		return preset_data;
	}
	
	//-------------------------------------------------------------
	// Synchronously stores a set of tuning parameters
	//-------------------------------------------------------------
	public boolean StoreTuningPresets(byte[] tuning)
	{
		boolean stored_all = false;
		L6MIDIManager mgr = GetMIDIManager();
		
		if (tuning == null) return false;
		
		byte[] store_tuning4 = new byte[38]; 
		// Store message layout: opcode, preset index 0..11, then 36 tuning bytes.
		store_tuning4[0] = 0x3D;

		// Synchronously store the tunings
		mgr.Lock();
        mgr.SuspendMIDIDispatchThread();
        
        for (int i = 0; i < 12; i++)
        {
            store_tuning4[1] = (byte)(i);

		    for (int j = 0; j < TUNING_PRESET_SZ; j++)
	        {
		    	// tuning must hold at least 12 * 36 = 432 bytes; a shorter array throws here while
		    	// the manager is still locked.
		    	store_tuning4[j + 2] = tuning[(i * TUNING_PRESET_SZ) + j];	
	        }
		    
            // ...and write.
            mgr.SendSysex(store_tuning4, true, true, true);

    		// Wait for the reply and process.
    		byte[] reply = null;
    		
    		while (true)
    		{
    			if ( (reply = mgr.WaitForSysexData(500)) == null) 
    				break;
    			
    			// A true result only holds while every store is acknowledged; a timeout on any
    			// preset sets it false and stops the loop.
    			if (reply.length == 8 && reply[6] == 0x3D)
    			{
    				stored_all = true;
    				break;
    			}
    			else 
    			{
    				mgr.Unlock();
    				mgr.DispatchMIDI(reply);
    				mgr.Lock();
    			}
    		}
    		
    		if (reply == null)
    		{
    			stored_all = false;
    			break;
    		}
        }
		
		mgr.Unlock();
        mgr.ResumeMIDIDispatchThread();
		
		return stored_all;
	}

	//-------------------------------------------------------------
	// Send a MIDI message to write/store the string volumes.
	//-------------------------------------------------------------
	public void WriteStringVolumes()
	{
		GetMIDIManager().SendSysex(STRING_VOL_WRITE, true, true, true);
	}

	//-------------------------------------------------------------
	// Static Data Decoding Helpers:
	//
	// These static helpers are used by the MIDI transcoder to get
	// values from MIDI data.
	// fracfloat2vxword() - Write a floating point value as 
	// VX fixed point in a 6-byte MIDI word.
	// VXFrac2Float() - Convert a VX fixed point value to a float.
	// VXWord2FracFloat() - Convert a 6-byte MIDI word to float using
	// VXFrac2Float.
	// Int2VXWord() - Write a 24-bit integer as a 6-byte VX MIDI word.
	// VXWord2Int() - Read a 24-bit integer from a 6-byte VX MIDI word.
	// VXWord2Long() - Read a 48-bit integer from a 12-byte VX MIDI word.
	// Long2VXWord() - Write a 48-bit integer to a 12-byte VX MIDI word.
	//-------------------------------------------------------------

	public static int VXWord2Int(byte[] midi, int offset)
    {
        // each MIDI byte holds one nibble, least significant first
        return (((int)midi[offset + 5] & 0x0F) << 20) |
               (((int)midi[offset + 4] & 0x0F) << 16) |
               (((int)midi[offset + 3] & 0x0F) << 12) |
               (((int)midi[offset + 2] & 0x0F) <<  8) |
               (((int)midi[offset + 1] & 0x0F) <<  4) |
               (((int)midi[offset + 0] & 0x0F) <<  0);
    }
    
	//-------------------------------------------------------------
    public static float VXWord2FracFloat(byte[] midi, int offset)
    {
        int fracInt = VXWord2Int(midi, offset);
        return VXFrac2Float(fracInt);
    }
    
	//-------------------------------------------------------------
    public static long VXWord2Long(byte[] midi, int offset)
    {
        // two 6-byte VX words: the low 24 bits first, then the high 24 bits
        long low = VXWord2Int(midi, offset);
        long hi =  VXWord2Int(midi, offset + 6);
        // The high word contributes bits 24..47 of the result, e.g. low 0x000001 and high 0x000002
        // give 0x2000001.
        return low | (hi << 24);
    }
    
	//-------------------------------------------------------------
    public static void Long2VXWord(byte[] midi, int offset, long d)
    {
        // see VXWord2Long for detailed encoding
        midi[offset + 11] = (byte)((d >> 44) & 0x0F);
        midi[offset + 10] = (byte)((d >> 40) & 0x0F);
        midi[offset + 9] = (byte)((d >> 36) & 0x0F);
        midi[offset + 8] = (byte)((d >> 32) & 0x0F);
        midi[offset + 7] = (byte)((d >> 28) & 0x0F);
        midi[offset + 6] = (byte)((d >> 24) & 0x0F);
        midi[offset + 5] = (byte)((d >> 20) & 0x0F);
        midi[offset + 4] = (byte)((d >> 16) & 0x0F);
        midi[offset + 3] = (byte)((d >> 12) & 0x0F);
        midi[offset + 2] = (byte)((d >> 8) & 0x0F);
        midi[offset + 1] = (byte)((d >> 4) & 0x0F);
        midi[offset + 0] = (byte)((d >> 0) & 0x0F);
    }

	//-------------------------------------------------------------
    // Write a 24-bit value as a 6-byte VX MIDI word.
	//-------------------------------------------------------------
    public static void Int2VXWord(byte[] midi, int offset, int d)
    {
        // see VXWord2Int for detailed encoding
        midi[offset + 5] = (byte)((d >> 20) & 0x0F);
        midi[offset + 4] = (byte)((d >> 16) & 0x0F);
        midi[offset + 3] = (byte)((d >> 12) & 0x0F);
        midi[offset + 2] = (byte)((d >> 8) & 0x0F);
        midi[offset + 1] = (byte)((d >> 4) & 0x0F);
        midi[offset + 0] = (byte)((d >> 0) & 0x0F);
    }

    public static int Float2VXFrac_inv(float val)
    {
        int result;
        boolean neg = (val < 0F);
        
        if (val < -1F) val = -1F;
        if (val > 1F) val = 1F;
        
        if (neg) val = -val;

        // magnitude in the low 23 bits, sign in bit 23
        result = (int)(val * ((float)(0x7FFFFF)));
        result &= 0x7FFFFF;
        if (neg) result |= 0x800000;
        
        return result;
    }

    public static int Float2VXFrac(float val)
    {
        int result;
        boolean neg = (val < 0F);
        
        if (val < -1F) val = -1F;
        if (val > 1F) val = 1F;

        // 24-bit two's complement style encoding
        if (neg)
        	result = 0xFFFFFF - ((int)(0x7FFFFF * (-val)));
        else
        	result = (int)(val * ((float)(0x7FFFFF)));
        
        return result;
    }

    public static float VXFrac2Float(int word)
    {
    	float result; 
    	
        // note - VX fixed point format is 23 bit plus sign
        // extract just 24 bits from doubleword
        word = word & 0xFFFFFF;
        
        // Values from 0x800000 up are negative: e.g. 0xFFFFFF gives -1/0x7FFFFF, and 0x800000
        // gives slightly below -1.0.
        if (word >= 0x800000)
        {
            // it's actually a negative number
            result = ((float)(word - 0x1000000) / (float)(0x7fffff));
        }
        else
        {
            result = ((float)word / (float)0x7FFFFF);
        }
        
        return result;
    }

    public static void FracFloat2VXword_inv(byte[] msg, int idx, float val)
    {
        int temp = Float2VXFrac_inv(val);
        Int2VXWord(msg, idx, temp);
    }
    
    public static void fracfloat2vxword(byte[] msg, int idx, float val)
    {
        int temp = Float2VXFrac(val);
        Int2VXWord(msg, idx, temp);
    }
    
    //-------------------------------------------------------------
    // Template Helpers: 
    // (for parameter reading/writing)
    //-------------------------------------------------------------
    public static void WriteFixedPoint(L6Buffer buf, float val)
    {
        // Parameter buffers use the sign-magnitude encoding, not the one used for string volumes.
        int temp = Float2VXFrac_inv(val);
        WriteInt24(buf, temp);
    }
    
    //-------------------------------------------------------------
    // Read a 24-bit value from the buffer.
    //-------------------------------------------------------------
    public static int ReadInt24(L6Buffer buf)
    {
    	int res = 0x000000;
    	// Reads nibbles LSB first, matching WriteInt24; higher bits of each byte are not masked.
    	res |= buf.Read8();
    	res |= buf.Read8() << 4;
		res |= buf.Read8() << 8;
		res |= buf.Read8() << 12;
		res |= buf.Read8() << 16;
		res |= buf.Read8() << 20;

        return res;
    }
    
    //-------------------------------------------------------------
    // Write a 24-bit value to the buffer.
    //-------------------------------------------------------------
    public static void WriteInt24(L6Buffer buf, int val)
    {
    	// Store LSB->MSB
		buf.Write8((byte)((val >> 0) & 0x0F));
		buf.Write8((byte)((val >> 4) & 0x0F));
		buf.Write8((byte)((val >> 8) & 0x0F));
		buf.Write8((byte)((val >> 12) & 0x0F));
		buf.Write8((byte)((val >> 16) & 0x0F));
		buf.Write8((byte)((val >> 20) & 0x0F));
    }    
    
    //-------------------------------------------------------------
    // Write a 48-bit value to the buffer.
    //-------------------------------------------------------------
    public static void WriteInt48(L6Buffer buf, long val)
    {
    	// Store LSB->MSB
		buf.Write8((byte)((val >> 0) & 0x0F));
		buf.Write8((byte)((val >> 4) & 0x0F));
		buf.Write8((byte)((val >> 8) & 0x0F));
		buf.Write8((byte)((val >> 12) & 0x0F));
		buf.Write8((byte)((val >> 16) & 0x0F));
		buf.Write8((byte)((val >> 20) & 0x0F));
		buf.Write8((byte)((val >> 24) & 0x0F));
		buf.Write8((byte)((val >> 28) & 0x0F));
		buf.Write8((byte)((val >> 32) & 0x0F));
		buf.Write8((byte)((val >> 36) & 0x0F));
		buf.Write8((byte)((val >> 40) & 0x0F));
		buf.Write8((byte)((val >> 44) & 0x0F));
    }

    public boolean DumpAllPatchesToBinFile(File f, L6Bundle bndl)
    {
    	// Save binary data!!
    	try
    	{
    		// An exception partway leaves a partly written file and the stream unclosed; false is
    		// returned.
    		FileOutputStream fos = new FileOutputStream(f);
    		
    		for (int i = 0; i < bndl.NumBanks(); i++)
    		{
    			L6PatchBank b = bndl.GetBank(i);
    			int n = b.NumPatches();
    			for (int j = 0; j < n; j++)
    			{
    				// Patches in each bank are written in reverse order, last patch first.
    				L6Patch p = b.GetPatch(n - 1 - j);
    				byte[] bf = ((L6VariaxMIDITranscoder)GetMIDITranscoder()).GetPatchBinFileData(p, GetParamMap());
    				fos.write(bf);
    			}
    		}
    		
    		fos.flush();
    		fos.close();
    	}
    	catch (Exception e)
    	{
    		L6Dbg.ex(e);
    		return false;
    	}
    	
    	return true;
    	
    }

	//-------------------------------------------------------------
	// Variax device handler interface
	//-------------------------------------------------------------
	public interface VariaxDeviceHandler
	{
		/**
		 * Callbacks run on whichever thread raises the device event.
		 */
		public void OnClipIndicator();
		public void OnDSPOverload();
        public void OnTuningOverride(boolean override);
        public void OnDSPUsageUpdate(float dsp);
	}
}
