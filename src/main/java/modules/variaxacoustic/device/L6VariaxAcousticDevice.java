/*
 * Drives a modelling guitar over MIDI, reached either directly through a USB interface or relayed
 * through a host device, with the route worked out from the MIDI port state. OnInit finds the
 * route, switches on relaying of the guitar's messages for the two relayed modes, then enables the
 * guitar's MIDI and resumes connection polling; OnClose clears DSP bypass and switches relaying
 * off. The DSP usage and string volume queries lock the MIDI manager, pause its dispatch thread,
 * send a request and wait for a matching reply, passing any other message to the dispatcher.
 * Static helpers spread numbers over 4-bit nibbles, least significant first, and convert floats to
 * and from 24-bit fractions.
 */
package modules.variaxacoustic.device;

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
import java.util.Arrays;

public class L6VariaxAcousticDevice extends L6Device
{
	/**
	 * Callbacks reached through the Handle methods below; while no handler is set those events are
	 * dropped.
	 */
	public interface VariaxDeviceHandler
	{
		abstract public void OnClipIndicator();
		abstract public void OnDSPOverload();
		abstract public void OnDSPUsageUpdate(float percent);
		abstract public void OnPitchEditModeChange(boolean enabled);
	}
	
	
	// ============================================================================================================
	//
	//
	// === Constants ===
	//
	//
	// ============================================================================================================

	private static final boolean ENABLE_VETTA_COMPATIBILITY = true;

	public static final boolean RESTRICT_TUNING = false;
	
	
	/**
	 * Values returned by GetConnectionMode; THRU_UNKNOWN is used when the MIDI engine has no port
	 * state.
	 */
	public static final int THRU_UNKNOWN = -1;	
	public static final int THRU_SEAMONKEY = 0;
	public static final int THRU_XTLIVE = 1;
	public static final int THRU_VETTA = 2;

	
	/**
	 * Refreshed only by GetConnectionMode(true); PollConnection reads it with false and so relies
	 * on the value from an earlier forced update.
	 */
	private int m_connect_mode = THRU_UNKNOWN;
	
	private VariaxDeviceHandler m_handler = null;

	
	/**
	 * When true, every PollConnection runs the blocking GetDSPUsage query before checking the
	 * connection.
	 */
	public static boolean POLL_DSP_USAGE = false;
	
	
	/**
	 * A reply to this request is recognised in GetDSPUsage by a length of 9 and 0x29 at index 6.
	 */
	private static final byte[] DSP_USAGE_REQUEST = { 0x29 };
	/**
	 * Static and mutable: SetDSPEnabled writes 0 at index 1 to enable and 1 to bypass, so every
	 * instance shares the last value written.
	 */
	private static final byte[] DSP_BYPASS_MSG = { 0x4C, 0x00 };
	
    /**
     * Index 6 holds the enable flag and is overwritten before each send; the two messages below
     * are treated the same way.
     */
    private static final byte[] XTLIVE_ENABLE_VARIAXMESSAGES_MSG = {(byte) 0xF0, 0x00, 0x01, 0x0C, 0x03, 0x23, 0x00, (byte) 0xF7 };
    private static final byte[] VETTA_ENABLE_VARIAXMESSAGES_1_MSG = { (byte) 0xF0, 0x00, 0x01, 0x0C, 0x03, 0x0F, 0x00, (byte) 0xF7 };
    private static final byte[] VETTA_ENABLE_VARIAXMESSAGES_2_MSG = { (byte) 0xF0, 0x00, 0x01, 0x0C, 0x03, 0x10, 0x00, (byte) 0xF7 };
	
	
	private static final byte[] STRING_VOL_REQUEST = { 0x57 };
	/**
	 * One command byte followed by 36 zero bytes, room for six 6-nibble words at indexes 1 to 36,
	 * filled in place by SetStringVolumes.
	 */
	private static final byte[] STRING_VOL_SET = { 0x54, 
													0x00, 0x00, 0x00, 0x00, 
													0x00, 0x00, 0x00, 0x00,
													0x00, 0x00, 0x00, 0x00, 
													0x00, 0x00, 0x00, 0x00, 
													0x00, 0x00, 0x00, 0x00,
													0x00, 0x00, 0x00, 0x00,
													0x00, 0x00, 0x00, 0x00,
													0x00, 0x00, 0x00, 0x00,
													0x00, 0x00, 0x00, 0x00 };
	/**
	 * Sent alone by WriteStringVolumes, separately from the levels set with STRING_VOL_SET.
	 */
	private static final byte[] STRING_VOL_WRITE = { 0x56 };
	
	
	/**
	 * Compared as an int with the version the device reports; a lower value makes
	 * CheckConnectionStatus return -2.
	 */
	public static int MINIMUM_FIRMWARE_VERSION = L6Version.ParseVersionString("3.04");	
	

	private L6Device.DeviceTopology m_topology = new L6Device.DeviceTopology(new L6Device.BankTopology[] {
			new L6Device.BankTopology("User Models", 16, 1, 0), });
	
	
	// ============================================================================================================
	//
	//
	// === Members ===
	//
	//
	// ============================================================================================================

	private L6VariaxAcousticParamMap m_param_map = null;
	private L6VariaxAcousticPatchManager m_patch_manager = null;
	private L6VariaxAcousticMIDITranscoder m_midi_transcoder = null;
	
	
	/**
	 * Given to the constructor and compared with the ID the connected device reports.
	 */
	private int m_deviceID = -1;
	private String m_device_name = null;
	
	
	
	/**
	 * Updated on every GetDSPUsage call, to 0 when no reply arrives.
	 */
	private float m_last_dsp_usage = 0.0f;
	/**
	 * Set by GetStringVolumes when any decoded level comes out negative; SetStringVolumes then
	 * negates every level, so levels should be read before they are written.
	 */
	private boolean m_invert_string_levels = false;
	
	
	/**
	 * Missing or unreadable default patch resources are only logged, so the device can be built
	 * without a default patch.
	 */
	public L6VariaxAcousticDevice(L6MIDIManager sender, int id)
	{
		super(sender, true);
		m_deviceID = id;
		m_device_name = L6ProductConstants.GetNameForID(m_deviceID);

		m_param_map = new L6VariaxAcousticParamMap();
		m_patch_manager = new L6VariaxAcousticPatchManager(this);
		m_midi_transcoder = new L6VariaxAcousticMIDITranscoder(this);		

		// The resource name is resolved relative to this class's package.
		InputStream in = getClass().getResourceAsStream("Default Patch.vwm");
		if (in != null)
		{
			try
			{
				SetDefaultPatch(L6PatchUtils.LoadPatch(in));
			}
			catch (IOException e)
			{
				L6Dbg.ex(e);
			}
		}
		else
		{
			L6Dbg.pl("Could not find default patch!");
		}
		
		super.SetPropertyBool("needs_eb_after_refresh", true);
	}

	
	// ============================================================================================================
	//
	//
	// === Methods ===
	//
	//
	// ============================================================================================================

	@Override
	public boolean OnInit()
	{
		L6MIDIManager midi_mgr = GetMIDIManager();
		midi_mgr.GetMIDIEngine().GetPortState();

        // A forced update reads the current port; THRU_SEAMONKEY and THRU_UNKNOWN need no relay
        // messages.
        switch(GetConnectionMode(true))
        {
        case THRU_XTLIVE:
    		midi_mgr.GetMIDIEngine().SetSysexChunkSize(256);
        	SetXTLiveVariaxMessagesEnable(true);
        	break;
        case THRU_VETTA:
        	SetVettaVariaxMessagesEnable(true);
        	break;
        }

		// Runs after any relay switch-on, so the enable message can reach the guitar through the
		// host.
		EnableVariaxMIDI();
				
		ResumeConnectionPolling();
		
		return true;
	}
	
	public void OnClose()
	{
		GetMIDIManager();
		
		// DSP bypass is cleared while relaying is still on, and relaying is switched off after
		// that.
		SetDSPEnabled(true);
		
		switch(GetConnectionMode(true))
		{
		case THRU_XTLIVE:
			SetXTLiveVariaxMessagesEnable(false);
			break;
		case THRU_VETTA:
			SetVettaVariaxMessagesEnable(false);
			break;
		}		
	}
	
	
	//===========================================================================================
	
	private void EnableVariaxMIDI()
	{
		L6MIDIManager midi_mgr = GetPatchManager().GetMIDIManager();
		
		// Sets the sysex header on the manager used by the patch manager, then sends the enable
		// payload 0x2A 0x01 and blocks for 100 ms.
		midi_mgr.SetSysexHeader(new byte[] { (byte) 0xF0, 0x00, 0x01, 0x0C, 0x07, 0x01 });
		midi_mgr.SendSysex(new byte[] { 0x2A, 0x01 }, true);
		L6StaticUtils.Sleep(100);
	}
		
	
	private void SetVettaVariaxMessagesEnable(boolean enable)
	{
		// enable or disable the midi messages from the Variax
		VETTA_ENABLE_VARIAXMESSAGES_1_MSG[0x06] = (byte) (enable ? 0x01 : 0x00);
		// The same flag byte at index 6 goes into both static messages before both are sent raw.
		VETTA_ENABLE_VARIAXMESSAGES_2_MSG[0x06] = (byte) (enable ? 0x01 : 0x00);
		
        GetMIDIManager().SendRawMIDI(VETTA_ENABLE_VARIAXMESSAGES_1_MSG);
        GetMIDIManager().SendRawMIDI(VETTA_ENABLE_VARIAXMESSAGES_2_MSG);
	}
	
	private void SetXTLiveVariaxMessagesEnable(boolean enable)
	{
		// enable or disable the midi messages from the Variax		
		XTLIVE_ENABLE_VARIAXMESSAGES_MSG[0x06] = (byte) (enable ? 0x01 : 0x00);
        GetMIDIManager().SendRawMIDI(XTLIVE_ENABLE_VARIAXMESSAGES_MSG);
	}
	
	//===========================================================================================

	public void SetDSPEnabled(boolean enabled)
	{
		L6MIDIManager midi_mgr = GetPatchManager().GetMIDIManager();
		
		DSP_BYPASS_MSG[1] = (byte) (enabled ? 0x00 : 0x01);
		midi_mgr.SendSysex(DSP_BYPASS_MSG, true, true, true);
	}
			
	@Override
	public int CheckConnectionStatus()
	{
		// Returns -1 when the guitar is absent or its ID does not match, -2 when its firmware is
		// too old, and 1 when all checks pass; in THRU_SEAMONKEY mode the interface is checked
		// first.
		if (GetConnectionMode(true) == THRU_SEAMONKEY  && !IsGuitarConnectedToUSBInterface()) return -1;
		
		L6MIDIDeviceInfo di = UpdateMIDIDeviceInfo();
		
		if (di == null) return -1;

		
		int id = di.GetID();

		// ==== Vetta enable variax ===============================================
		if (L6ProductConstants.IsVetta(id))
		{
			// When the host answers the device query with its own ID, relaying is switched on and
			// the query is repeated so that the guitar's ID is read; relaying is switched on again
			// after that query.
			SetVettaVariaxMessagesEnable(true);
			di = UpdateMIDIDeviceInfo();
			SetVettaVariaxMessagesEnable(true);
			
			if (di == null) return -1;
			
			id = di.GetID();
		}
		// ==========================================================================
				
		if (id != GetDeviceID()) return -1;
		int min_firmware = MINIMUM_FIRMWARE_VERSION;
		
		int firmware = di.GetVersion().GetInt();
				
				
		if (firmware < min_firmware) return -2;		
		
		
		// If we get here, everything is OK!
		//
		return 1;
	}

	public boolean IsGuitarConnectedToUSBInterface()
	{
		return GetMIDIManager().GetMIDIEngine().Specail_CheckVariaxConnection();
	}
	
	
	/**
	 * With force_update, USB hardware ID 21325 gives THRU_SEAMONKEY, any other hardware of that
	 * family gives THRU_XTLIVE, any other port gives THRU_VETTA, and no port state gives
	 * THRU_UNKNOWN; without it the cached mode is returned.
	 */
	public int GetConnectionMode(boolean force_update)
	{
		if (force_update)
		{
			L6MIDIJava.PortState ps = GetMIDIManager().GetMIDIEngine().GetPortState();

			if (ps != null)
			{
				if (ps.IsL6HW())
				{
					// hardware ID of the USB interface the guitar plugs into directly
					if (ps.GetL6HWDevice().GetL6HWID() == 21325)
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
	
	public L6Device.DeviceTopology GetTopology()
	{
		return m_topology;
	}
	
	public int GetConnectionPollInterval()
	{
		return 500;
	}
	
	
	public long GetDeviceCapabilities()
	{
		return 0;
	}

	public int GetDeviceID()
	{
		return m_deviceID;
	}

	public L6MIDITranscoder GetMIDITranscoder()
	{
		return m_midi_transcoder;
	}

	public String GetName()
	{
		return m_device_name;
	}

	public L6ParamMap GetParamMap()
	{
		return m_param_map;
	}

	public L6PatchManager GetPatchManager()
	{
		return m_patch_manager;
	}

	@Override
	public void OnDisconnect()
	{
		
	}
	
	@Override
	public void OnReconnect()
	{
		EnableVariaxMIDI();
	}

	@Override
	public boolean PollConnection()
	{
		if(POLL_DSP_USAGE)
		{
			float usage = GetDSPUsage();
			HandleDSPUsageUpdate(usage);
		}
		
		
		// Only the direct-interface mode probes the hardware; the relayed and unknown modes always
		// report the connection as alive.
		if (GetConnectionMode(false) == THRU_SEAMONKEY) return IsGuitarConnectedToUSBInterface();
		return true;
	}
	
	public void SetHandler(VariaxDeviceHandler handler)
	{
		m_handler = handler;
	}
	
	public void HandleClipIndicator()
	{
		if (m_handler != null) m_handler.OnClipIndicator();
	}

	public void HandleDSPOverload()
	{
		L6Dbg.pl("***VARIAX DSP OVERLOAD!!!***");

		if (m_handler != null) m_handler.OnDSPOverload();
	}

	public void HandleMIDIQueueOverflow()
	{
		L6Dbg.pl("***VARIAX MIDI QUEUE OVERFLOW!!!***");		
	}
	
	public void HandleDSPUsageUpdate(float percent)
	{
		if (m_handler != null) m_handler.OnDSPUsageUpdate(percent);
	}
	
	public void HandlePitchEditModeChange(boolean on)
	{
		if (m_handler != null) m_handler.OnPitchEditModeChange(on);
	}
	
	/**
	 * Returns byte 7 of the reply divided by 127, so a value of 64 gives about 0.504; if 500 ms
	 * pass with no message at all, the loop ends and 0 is returned.
	 */
	public float GetDSPUsage()
	{
        float ret = 0.0f;
        
        L6MIDIManager midi_mgr = GetMIDIManager();

        // synchronize access to the queue
        midi_mgr.Lock();        
        midi_mgr.SuspendMIDIDispatchThread();
        
        byte[] new_midi_msg = null;

        midi_mgr.SendSysex(DSP_USAGE_REQUEST, true);
        
        while ((new_midi_msg = midi_mgr.WaitForSysexData(500)) != null)
        {
            if (new_midi_msg.length == 9 && new_midi_msg[6] == 0x29) 
            {                
            	ret = new_midi_msg[7] / 127.0f;
                
                break;
            }
            
            // not our reply: hand it to the regular dispatcher
            midi_mgr.Unlock();
    		midi_mgr.DispatchMIDI(new_midi_msg);
    		midi_mgr.Lock();
        }
        
        midi_mgr.Unlock();
        midi_mgr.ResumeMIDIDispatchThread();
        
		m_last_dsp_usage = ret;
		return ret;
	}
	
	public float GetLastDSPUsage()
	{
		return m_last_dsp_usage;
	}
	
	public static float VXWord2FracFloat(byte[] m, int offset)
	{
	    return VXFrac2Float(VXWord2Int(m, offset));
	}
	
	/**
	 * Takes the low nibble of six bytes, least significant first; bytes 0F 0F 0F 0F 0F 07 give
	 * 0x7FFFFF, and any high nibble bits are ignored.
	 */
	public static int VXWord2Int(byte[] m, int offset)
	{
	    int i = 0;

	    i |= (m[offset + 0] & 0xF);
	    i |= (m[offset + 1] & 0xF) << 4;
	    i |= (m[offset + 2] & 0xF) << 8;
	    i |= (m[offset + 3] & 0xF) << 12;
	    i |= (m[offset + 4] & 0xF) << 16;
	    i |= (m[offset + 5] & 0xF) << 20;		    		    

	    return i;
	}
	
	/**
	 * Twelve nibbles make a 48-bit value: the first six give bits 0 to 23, the next six bits 24 to
	 * 47.
	 */
	public static long VXWord2Long(byte[] m, int offset)
	{
	    long l  = (long) VXWord2Int(m, offset);
	    l      |= (long) VXWord2Int(m, offset + 6) << 24;

	    return l;
	}
	
	/**
	 * Inverse of VXWord2Long; writes twelve bytes, each between 0 and 15.
	 */
	public static void Long2VXWord(byte[] m, int offset, long l)
	{
	    m[offset + 0] = (byte) ((l >> (0)) & 0xF);
	    m[offset + 1] = (byte) ((l >> (4)) & 0xF);
	    m[offset + 2] = (byte) ((l >> (8)) & 0xF);
	    m[offset + 3] = (byte) ((l >> (12)) & 0xF);
	    m[offset + 4] = (byte) ((l >> (16)) & 0xF);
	    m[offset + 5] = (byte) ((l >> (20)) & 0xF);
	    m[offset + 6] = (byte) ((l >> (24)) & 0xF);
	    m[offset + 7] = (byte) ((l >> (28)) & 0xF);
	    m[offset + 8] = (byte) ((l >> (32)) & 0xF);
	    m[offset + 9] = (byte) ((l >> (36)) & 0xF);
	    m[offset + 10] = (byte) ((l >> (40)) & 0xF);
	    m[offset + 11] = (byte) ((l >> (44)) & 0xF);
	}
	
	/**
	 * Sign and magnitude: bit 23 holds the sign and the low 23 bits the clamped magnitude, so -0.5
	 * gives 0x800000 | 0x3FFFFF = 0xBFFFFF.
	 */
	public static int Float2VXFrac_inv(float f)
	{
		boolean invert = f < 0.0f;
		
	    if (f < -1.0f) f = -1.0f;
	    if (f > 1.0f) f = 1.0f;
	    
	    if (invert) f = -f;
	    int frac = (int) (f * 0x7fffff);

	    return (invert ? 0x800000 : 0x000000) | (frac & 0x7fffff);
	}	
	
	/**
	 * Negative values are stored as 0xFFFFFF minus the magnitude, so -0.5 gives 0xC00000, which
	 * VXFrac2Float reads back as about -0.50000006; inputs are clamped to the range -1 to 1.
	 */
	public static int Float2VXFrac(float f)
	{
		boolean invert = f < 0.0f;
		
	    if (f < -1.0f) f = -1.0f;
	    if (f > 1.0f) f = 1.0f;

	    int ret = 0;
	    
	    if (invert)
	    {
	    	f = -f;
	    	
	    	ret = 0xFFFFFF - (int) (f * 0x7fffff);
	    }
	    else
	    {
	    	ret = (int) (f * 0x7fffff);
	    }
	    
	    return ret;
	}	
	
	/**
	 * Reads the low 24 bits as two's complement over 0x7FFFFF: 0x7FFFFF gives 1.0 and 0x800000
	 * gives about -1.0000001.
	 */
	public static float VXFrac2Float(int i)
	{
		i &= 0xFFFFFF;
		
		float f;
		
		if (i >= 0x800000)
		{
			i -= 0x1000000;		
		}
		f = (float) i / 0x7fffff;
			
		return f;
	}
	
		
	public static void FracFloat2VXword_inv(byte[] m, int offset, float f)
	{
		Int2VXWord(m, offset, Float2VXFrac_inv(f));
	}
	
	public static void fracfloat2vxword(byte[] m, int offset, float f)
	{
		Int2VXWord(m, offset, Float2VXFrac(f));
	}	
	
	
	
	
	/**
	 * Reuses the caller's array only when it holds at least six entries; returns null when no
	 * matching reply arrives in time, otherwise levels 0 to 1 ordered from low E to high E.
	 */
	public float[] GetStringVolumes(float[] vol_array)
	{
		L6MIDIManager midi_mgr = GetMIDIManager();
		
		if (vol_array == null || vol_array.length < 6)
		{
			vol_array = new float[6];
		}
		
		vol_array[0] = 0.0f;
		vol_array[1] = 0.0f;
		vol_array[2] = 0.0f;
		vol_array[3] = 0.0f;
		vol_array[4] = 0.0f;
		vol_array[5] = 0.0f;
				
	    // synchronize access to the queue
        midi_mgr.Lock();        
        midi_mgr.SuspendMIDIDispatchThread();
		
        byte[] new_midi_msg = null;

        midi_mgr.SendSysex(STRING_VOL_REQUEST, true);
        
        while ((new_midi_msg = midi_mgr.WaitForSysexData(500)) != null)
        {
            // A matching reply is 44 bytes long with the request's command byte 0x57 at index 6;
            // its words run high E first, so string i is read at 7 + 6 * (5 - i), for example low
            // E at 37.
            if (!(new_midi_msg.length != 44 || new_midi_msg[6] != STRING_VOL_REQUEST[0]))
            {
        	    m_invert_string_levels = false;
        	    
        	    // alternate strings are reported with opposite sign
        	    float sgn = 1.0f;
        	    
				for (int i=0; i<6; i++)
				{						
					vol_array[i] = sgn * VXWord2FracFloat(new_midi_msg, 7 + 6 * (5-i));
										
					if (vol_array[i] < 0.0f) m_invert_string_levels = true;
				
					sgn = -sgn;
					vol_array[i] = Math.abs(vol_array[i]);
				}
                break;
            }
            
    		midi_mgr.Unlock();
    		midi_mgr.DispatchMIDI(new_midi_msg);  
    		midi_mgr.Lock();
        }
        
        midi_mgr.Unlock();
        midi_mgr.ResumeMIDIDispatchThread();		
        
        return new_midi_msg == null ? null : vol_array;
	}
	
	public void SetStringVolumes(float[] levels)
	{
		// Arrays of fewer than six levels are ignored and nothing is sent.
		if (levels.length < 6) return;
		
		SetStringVolumes(
				levels[0],
				levels[1],
				levels[2],
				levels[3],
				levels[4],
				levels[5]);
	}
	
	/**
	 * Negates the A, G and high E levels so that they match the alternating signs decoded in
	 * GetStringVolumes; words go high E first, from offset 1 up to low E at offset 31.
	 */
	public void SetStringVolumes(
			float lowe_lvl, 
			float a_lvl, 
			float d_lvl,
			float g_lvl, 
			float b_lvl, 
			float hie_lvl)
	{
		if (m_invert_string_levels)
		{
			lowe_lvl *= -1.0f;
			a_lvl *= -1.0f;
			d_lvl *= -1.0f;
			g_lvl *= -1.0f;
			b_lvl *= -1.0f;
			hie_lvl *= -1.0f;
		}
		
		fracfloat2vxword(STRING_VOL_SET, 7 + 6 * 4, lowe_lvl);
		fracfloat2vxword(STRING_VOL_SET, 7 + 6 * 3, -a_lvl);
		fracfloat2vxword(STRING_VOL_SET, 7 + 6 * 2, d_lvl);
		fracfloat2vxword(STRING_VOL_SET, 7 + 6 * 1, -g_lvl);
		fracfloat2vxword(STRING_VOL_SET, 7 + 6 * 0, b_lvl);
		// 7 + 6 * -1 is 1, the word right after the command byte.
		fracfloat2vxword(STRING_VOL_SET, 7 + 6 * -1, -hie_lvl);
		
		GetMIDIManager().SendSysex(STRING_VOL_SET, true, true, true);
	}
	
	public void WriteStringVolumes()
	{
		GetMIDIManager().SendSysex(STRING_VOL_WRITE, true, true, true);
	}
	
	public static void Int2VXWord(byte[] m, int offset, int i)
	{
	    m[offset + 0] = (byte) ((i >> (0)) & 0xF);
	    m[offset + 1] = (byte) ((i >> (4)) & 0xF);
	    m[offset + 2] = (byte) ((i >> (8)) & 0xF);
	    m[offset + 3] = (byte) ((i >> (12)) & 0xF);
	    m[offset + 4] = (byte) ((i >> (16)) & 0xF);
	    m[offset + 5] = (byte) ((i >> (20)) & 0xF);
	}
	
	

	/**
	 * Uses the sign and magnitude form of Float2VXFrac_inv, written as six nibble bytes.
	 */
	public static void WriteFixedPoint(L6Buffer buf, float value)	{
		int int_value = Float2VXFrac_inv(value);	
		WriteInt24(buf, int_value);
	}
	
	/**
	 * Rebuilds a 24-bit value from six nibble reads, least significant first, the counterpart of
	 * WriteInt24.
	 */
	public static int ReadInt24(L6Buffer buf)	{
		int value = 0;	
		value |= buf.Read8();
		value |= buf.Read8() << 4;
		value |= buf.Read8() << 8;
		value |= buf.Read8() << 12;
		value |= buf.Read8() << 16;
		value |= buf.Read8() << 20;	
		return value;
	}		
	
	public static void WriteInt24(L6Buffer buf, int value)	{
		buf.Write8((byte) ((value >> 0) & 0xF));
		buf.Write8((byte) ((value >> 4) & 0xF));
		buf.Write8((byte) ((value >> 8) & 0xF));
		buf.Write8((byte) ((value >> 12) & 0xF));
		buf.Write8((byte) ((value >> 16) & 0xF));
		buf.Write8((byte) ((value >> 20) & 0xF));
	}	
	
	/**
	 * Writes twelve nibbles, least significant first, covering bits 0 to 47.
	 */
	public static void WriteInt48(L6Buffer buf, long value)
	{		
		buf.Write8((byte) ((value >> 0) & 0xF));
		buf.Write8((byte) ((value >> 4) & 0xF));
		buf.Write8((byte) ((value >> 8) & 0xF));
		buf.Write8((byte) ((value >> 12) & 0xF));
		buf.Write8((byte) ((value >> 16) & 0xF));
		buf.Write8((byte) ((value >> 20) & 0xF));
		buf.Write8((byte) ((value >> 24) & 0xF));
		buf.Write8((byte) ((value >> 28) & 0xF));
		buf.Write8((byte) ((value >> 32) & 0xF));
		buf.Write8((byte) ((value >> 36) & 0xF));
		buf.Write8((byte) ((value >> 40) & 0xF));
		buf.Write8((byte) ((value >> 44) & 0xF));		
	}	


	//=======================================================================
	
	public boolean DumpAllPatchesToBinFile(File out_file, L6Bundle bundle)
	{
		try
		{
			FileOutputStream os = new java.io.FileOutputStream(out_file);
			
			for (int pass=0; pass<2; pass++)
			{
				for (int i=0; i<bundle.NumBanks(); i++)
				{
					L6PatchBank bank = bundle.GetBank(i);
					int num_patches = bank.NumPatches();
														
					for (int j=0; j<num_patches; j++)
					{
						L6Patch ptch = bank.GetPatch(j);
						
						L6VariaxAcousticMIDITranscoder mt = (L6VariaxAcousticMIDITranscoder) GetMIDITranscoder();
						
						byte[] data = mt.GetPatchBinFileData(ptch, GetParamMap());
						
						final int PATCH_SIZE = 0x1000;  // 4K
						
						// A patch of 1000 bytes gets 3096 padding bytes, so each record starts on
						// a 4096-byte boundary.
						byte[] sectored_data = new byte[PATCH_SIZE - data.length];
						Arrays.fill(sectored_data, (byte) 0);
						
						os.write(data);
						os.write(sectored_data);
					}					
				}				
			}
			
			os.flush();
			os.close();
			
			return true;
		}
		catch(Exception ex)
		{
			L6Dbg.ex(ex);
			return false;
		}
		
		
	}	
}
