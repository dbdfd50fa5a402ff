/*
 * Abstract base for a connected device: subclasses supply its bank and patch layout, managers,
 * capability bits and lifecycle hooks, and this class adds connection tracking, default-patch
 * handling and bundle building. The inner DeviceTopology holds one BankTopology per bank, each
 * holding one PatchTopology per patch slot; together they carry per-item sync state and flags and
 * can build bundles filled with copies of a patch. The expected order is construct, which may
 * start a suspended connection poll thread, then Init, which resumes polling, then Destroy, which
 * closes the device and stops that thread. Connection status is cached and refreshed only on a
 * forced recheck.
 */
package cmn.l6java.device;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6Thread;
import cmn.l6java.midi.L6MIDIDeviceInfo;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.midi.L6MIDITranscoder;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchFilter;
import cmn.l6java.patch.L6PatchManager;
import cmn.l6java.patch.L6PatchUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Base L6 device class
 */
abstract public class L6Device
{
    //////////////////////////////////////////////////////////////////////
    // Public inner class
    //////////////////////////////////////////////////////////////////////
    public class DeviceTopology
    {
        /**
         * Flag bit for the SetFlag and GetFlag methods of bank and patch topologies, counted by
         * GetNumFlaggedItems.
         */
        public static final int FLAG_PENDING_SYNC      = 0x00000001; // Hardware sync pending

        public DeviceTopology(BankTopology[] bank_topologies)
        {
            // The array is stored as given, and its index is the bank id used by every lookup
            // below.
            m_bank_topologies = bank_topologies;
        }

        public BankTopology[] GetBankTopologies()
        {
            return m_bank_topologies;
        }

        public BankTopology GetBankTopology(int bank_id)
        {
            // Out-of-range ids give null instead of throwing.
            return ((bank_id < 0) || (bank_id >= m_bank_topologies.length)) ?
                        null : m_bank_topologies[bank_id];
        }

        public boolean IsValidBundleShape(L6Bundle bundle)
        {
            // A bundle fits when it has no more banks than the topology and each non-null bank has
            // no more patches than its topology bank; with two 64-patch banks, a bundle holding
            // one 70-patch bank is rejected.
            int numbanks = bundle.NumBanks();
            if (numbanks > m_bank_topologies.length)
            {
                return false;
            }

            for (int i = 0; i < m_bank_topologies.length; ++i)
            {
                if (bundle.GetBank(i) == null)
                    continue;
                if (!m_bank_topologies[i].IsValidBank(bundle.GetBank(i)))
                    return false;
            }

            return true;
        }

        public int GetSize()
        {
            return m_bank_topologies.length;
        }

        public boolean IsIndexInRange(int bank, int patch)
        {
            // The bank check runs before the array is indexed, so a bad bank never throws: with a
            // 64-patch bank 0, (0, 63) is in range, while (0, 64) and (-1, 0) are not.
            return  (bank >= 0 && patch >= 0) &&
                    (bank < m_bank_topologies.length &&
                        patch < m_bank_topologies[bank].GetSize());
        }

        // These methods are here so we can print out how many banks/patches
        // have been modified since the last sync.
        public int GetNumUnsyncedItems()
        {
            // Counts each patch whose sync state is false, plus one per bank with pending
            // attributes; banks without syncable attributes never add here. Two banks of 4 fresh
            // patches, one of them with syncable attributes, give 8 + 1 = 9.
            int count = 0;
            for (int bank = 0; bank < m_bank_topologies.length; ++bank)
            {
                for (int patch = 0;
                    patch < m_bank_topologies[bank].m_patch_topologies.length;
                                                                    ++patch)
                {
                    if (!m_bank_topologies[bank].m_patch_topologies[patch].GetSyncState())
                        ++count;
                }

                // Attributes - only if device has pending attr sync ability
                if (!m_bank_topologies[bank].GetAttributeSyncState())
                    ++count;
            }

            return count;
        }

        public int GetNumFlaggedItems(int flags)
        {
            // A patch or bank counts when any of the given bits is set, so flags 0x3 match items
            // with either bit. Unlike the unsynced count, every bank's own flags are counted
            // regardless of its properties.
            int count = 0;
            for (int bank = 0; bank < m_bank_topologies.length; ++bank)
            {
                for (int patch = 0;
                    patch < m_bank_topologies[bank].m_patch_topologies.length;
                                                                    ++patch)
                {
                    if (m_bank_topologies[bank].m_patch_topologies[patch].GetFlag(flags))
                        ++count;
                }

                if (m_bank_topologies[bank].GetFlag(flags))
                    ++count;
            }

            return count;
        }

        public int GetTotalNumPatches()
        {
            int count = 0;
            for (int bank = 0; bank < m_bank_topologies.length; ++bank)
                count += m_bank_topologies[bank].GetSize();
            return count;
        }

        // Returns the total number of items, that can be individually
        // synced to the device. This is different from GetTotalNumPatches()
        // because it also counts device attributes as an item
        public int GetTotalNumSyncableItems()
        {
            // This is the total that GetNumUnsyncedItems counts against: two 64-patch banks, one
            // with syncable attributes, give 129.
            int count = 0;
            for (int bank = 0; bank < m_bank_topologies.length; ++bank)
            {
                count += m_bank_topologies[bank].GetSize();
                // Attributes - only if device has pending attr sync ability
                if (m_bank_topologies[bank].HasProperty(
                        BankTopology.PROPERTY_SYNCABLE_ATTRIBUTES))
                    ++count;
            }
            return count;
        }

        //////////////////////////////////////////////////////////////////////
        // Bundle utility methods
        //////////////////////////////////////////////////////////////////////
        public L6Bundle CreateBundle()
        {
            // GetDefaultPatch can be overridden, so a null result falls back to an EMPTY patch
            // bound to the enclosing device rather than leaving every slot empty.
            L6Patch patch = GetDefaultPatch();
            if (patch == null)
                patch = new L6Patch("EMPTY", L6Device.this);
            return CreateBundle(patch);
        }

        public L6Bundle CreateBundle(L6Patch patch)
        {
            L6Bundle bundle = new L6Bundle();
            // Every topology bank becomes a fixed bank with its default name and size, filled slot
            // by slot.
            for (int bank_id = 0; bank_id < m_bank_topologies.length; ++bank_id)
            {
                BankTopology bank_topo = GetBankTopology(bank_id);
                L6PatchBank bank = bank_topo.CreateBank();
                bank.SetFixed(true);
                for (int patch_id = 0; patch_id < bank_topo.GetSize(); ++patch_id)
                {
                    // Each slot gets its own clone() of the template instead of sharing one
                    // object; a null template leaves every slot null.
                    L6Patch newPatch = patch;
                    if (newPatch != null)
                        newPatch = (L6Patch)newPatch.clone();
                    bank.SetPatch(patch_id, newPatch);
                }
                bundle.AddBank(bank);
            }

            bundle.ValidateChildren();
            bundle.SetFixed(true);
            return bundle;
        }

        private BankTopology[] m_bank_topologies;
    }

    // Allows state/properties to be associated with each patch
    // in the bank
    public class PatchTopology
    {
        /**
         * Properties are fixed at construction; sync state starts false and flags start clear, so
         * a new topology counts every patch as unsynced.
         */
        public PatchTopology(int properties)
        {
            m_properties = properties;
        }

        public final boolean HasProperty(int prop)
        {
            return ((m_properties & prop) != 0);
        }

        public final boolean GetSyncState()
        {
            return m_sync_state;
        }

        public final void SetSyncState(boolean state)
        {
            m_sync_state = state;
        }

        public final boolean GetFlag(int flag)
        {
            return ((m_flags & flag) != 0);
        }

        public final void SetFlag(int flag, boolean set)
        {
            // Sets or clears every bit in the mask; GetFlag is true when any of the masked bits is
            // set.
            if (set)
                m_flags |= flag;
            else
                m_flags &= ~flag;
        }

        private boolean m_sync_state = false;
        private int m_flags = 0;
        private int m_properties = 0;
    }

    // Allows the device to be constructed from descriptions of the banks,
    // as opposed to storing the entire device configuration in a bundle.
    public class BankTopology
    {
        public static final int PROPERTY_SYNCABLE_ATTRIBUTES    = 0x00000001; // Attributes may be synced individually

        public BankTopology(String default_name, int size, int bank_properties,
                                                        int patch_properties)
        {
            // Every slot gets a PatchTopology with the same patch properties; size 0 gives an
            // empty bank, and a negative size throws NegativeArraySizeException.
            m_def_name = default_name;
            m_properties = bank_properties;
            m_patch_topologies = new PatchTopology[size];
            for (int i = 0; i < size; ++i)
                m_patch_topologies[i] = new PatchTopology(patch_properties);
        }

        public final boolean HasProperty(int prop)
        {
            return ((m_properties & prop) != 0);
        }

        public final String GetDefaultName()
        {
            return m_def_name;
        }

        public final int GetSize()
        {
            return m_patch_topologies.length;
        }

        public final L6PatchBank CreateBank()
        {
            // The new bank takes the default name and exactly this topology's slot count.
            return new L6PatchBank(m_def_name, m_patch_topologies.length);
        }

        public final boolean IsValidBank(L6PatchBank bank)
        {
            // Valid if sizes are <= of this... > would be invalid shape
            return bank.NumPatches() <= m_patch_topologies.length;
        }

        public void ClearFlags()
        {
            // Clears only this bank's own flags, not those of its patch topologies.
            m_flags = 0;
        }

        // Bank flags
        public void SetFlag(int flag, boolean set)
        {
            if (set)
                m_flags |= flag;
            else
                m_flags &= ~flag;
        }

        public boolean GetFlag(int flag)
        {
            return ((m_flags & flag) != 0);
        }

        public void SetAttributeSyncState(boolean state)
        {
            m_attribute_sync_state = state;
        }

        // Always "true" if the bank has no syncable attributes, so they
        // never appear to be pending
        public boolean GetAttributeSyncState()
        {
            return HasProperty(PROPERTY_SYNCABLE_ATTRIBUTES) ?
                                                      m_attribute_sync_state : true;
        }

        public PatchTopology GetPatchTopology(int patch_id)
        {
            return ((patch_id < 0) || (patch_id >= m_patch_topologies.length)) ?
                null : m_patch_topologies[patch_id];
        }

        private PatchTopology[] m_patch_topologies = null;
        private String m_def_name = null;
        private int m_flags = 0;
        private int m_properties = 0;
        /**
         * Starts false, so a bank with syncable attributes begins with its attributes pending.
         */
        private boolean m_attribute_sync_state = false;
    }

    //////////////////////////////////////////////////////////////////////
    // Constants
    //////////////////////////////////////////////////////////////////////
    public static final int WRONG_FIRMWARE_VERSION = -2;
    /**
     * These are the status codes cached by GetConnectionStatus; IsConnected is true only for
     * CONNECTED, so WRONG_FIRMWARE_VERSION also counts as not connected.
     */
    public static final int NOT_CONNECTED = -1;
    public static final int CONNECTED = 1;

    //////////////////////////////////////////////////////////////////////
    // Constants
    //////////////////////////////////////////////////////////////////////
    public static final long CAP_GET_SINGLE_PATCH           = 0x00000001;
    /**
     * Capability bits are ORed into GetDeviceCapabilities and tested by IsSupported; capabilities
     * 0x5 support CAP_GET_SINGLE_PATCH and CAP_TUNER but not CAP_SEND_SINGLE_PATCH.
     */
    public static final long CAP_SEND_SINGLE_PATCH          = 0x00000002;
    public static final long CAP_TUNER                      = 0x00000004;

    //////////////////////////////////////////////////////////////////////
    // Configuration items
    //////////////////////////////////////////////////////////////////////
    public static boolean IMPATIENT_MODE = false;

    // Override to add translators
    public void AddTranslators(L6PatchFilter filter) { }

    //////////////////////////////////////////////////////////////////////
    // Abstract methods
    //////////////////////////////////////////////////////////////////////
    abstract public DeviceTopology GetTopology();

    abstract public int GetDeviceID();
    abstract public String GetName();

    abstract public L6PatchManager GetPatchManager();
    abstract public L6ParamMap GetParamMap();

    abstract public L6MIDITranscoder GetMIDITranscoder();
    /**
     * Called by GetConnectionStatus only on a forced recheck whose refreshed MIDI device info is
     * non-null; its result becomes the cached status.
     */
    abstract public int CheckConnectionStatus();

    abstract public long GetDeviceCapabilities();

    // Device specific verification. Override to test if it is ok to write a
    // patch to the device.
    public boolean CheckCanWritePatch(L6Patch patch) { return true; }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    // Non-abstract methods
    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    public boolean IsSupported(long capability)
    {
        // True when any bit of the mask is supported, so a mask of two capabilities passes if the
        // device has either one.
        return (GetDeviceCapabilities() & capability) != 0;
    }

    public boolean GetPropertyBool(String key, boolean defval)
    {
        // A missing key, or a value that is not a Boolean, yields defval.
        Object obj = m_properties.get(key);
        if (obj == null || !(obj instanceof Boolean))
            return defval;
        return (Boolean)obj;
    }

    protected void SetPropertyBool(String key, boolean value)
    {
        // The boolean is boxed and replaces any earlier value for the key.
        m_properties.put(key, value);
    }

    public void SuspendConnectionPolling()
    {
        // Only sets the flag the poll thread reads; the thread still wakes each interval but skips
        // polling.
        m_suspend_poll_device_connection = true;
    }

    public void ResumeConnectionPolling()
    {
        m_suspend_poll_device_connection = false;
    }

    //////////////////////////////////////////////////////////////////////
    // L6Device objects can poll for changes in device connection status
    // if they like, and notify listeners.
    //////////////////////////////////////////////////////////////////////
    public interface DeviceConnectionStatusListener
    {
        public void OnDeviceConnectionStatusChanged(L6Device device,
                                                    boolean connected);
    }

    public void AddDeviceConnectionStatusListener(DeviceConnectionStatusListener listener)
    {
        m_connection_status_listeners.add(listener);
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    public void RemoveDeviceConnectionStatusListener(DeviceConnectionStatusListener listener)
    {
        m_connection_status_listeners.remove(listener);
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    synchronized public boolean SetBusy(boolean busy)
    {
        // Returns the previous state so a caller can restore it. Busy suspends polling and not
        // busy resumes it, so SetBusy(false) also starts polling on a device whose polling was
        // still suspended.
        boolean orig = m_busy;
        m_busy = busy;
        if (m_busy)
            SuspendConnectionPolling();
        else
            ResumeConnectionPolling();
        return orig;
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    synchronized public boolean IsBusy() { return m_busy; }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    public void NotifyDeviceConnectionStatusListeners(boolean connected)
    {
        // Listeners run in order on the calling thread, which is the poll thread when a change is
        // detected there; a listener added twice is called twice.
        for (int i = 0; i < m_connection_status_listeners.size(); ++i)
            ((DeviceConnectionStatusListener)m_connection_status_listeners.get(i))
                    .OnDeviceConnectionStatusChanged(this, connected);
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    public int GetConnectionStatus(boolean force_recheck)
    {
        // Without a recheck the cached value is returned. A recheck refreshes the MIDI device info
        // first, and a null result gives NOT_CONNECTED without asking the subclass.
        if (force_recheck)
        {
            if (UpdateMIDIDeviceInfo() != null)
                m_connection_status = CheckConnectionStatus();
            else
                m_connection_status = NOT_CONNECTED;
        }

        return m_connection_status;
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    public void SetConnectionStatus(int status) { m_connection_status = status; }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    public L6Patch GetDefaultPatch()
    {
        // With no default set, each call builds a new patch, so callers never share it; a set
        // default is returned as the same object each time.
        return (m_default_patch == null) ? new L6Patch("Default Patch", this) :
                                            m_default_patch;
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    public boolean LoadDefaultPatch(Class cls, String path)
    {
        try
        {
            // A null patch is turned into FileNotFoundException so it takes the same logging path
            // as read errors; the default patch is replaced only on success.
            L6Patch patch = L6PatchUtils.LoadPatch(cls.getResourceAsStream(path));
            if (patch == null)
                throw new FileNotFoundException("Resource not found");

            SetDefaultPatch(patch);
            return true;
        }
        catch (IOException ex)
        {
            L6Dbg.ex(ex, "Failed to load default patch!");
            return false;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    public L6Bundle CreateDefaultBundle()
    {
        // Passes the default patch straight through, so a null from an override leaves every slot
        // null, unlike the no-argument CreateBundle.
        return GetTopology().CreateBundle(GetDefaultPatch());
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    public void SetDefaultPatch(L6Patch patch)
    {
        m_default_patch = patch;
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    public boolean IsConnected(boolean force_recheck)
    {
        return GetConnectionStatus(force_recheck) == CONNECTED;
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    public L6MIDIDeviceInfo GetMIDIDeviceInfo()
    {
        return m_midi_device_info;
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    public int GetDeviceVersion()
    {
        // Gives the packed L6Version int of the device info from the last refresh, or of the
        // placeholder info set at construction.
        return m_midi_device_info.GetVersion().GetInt();
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    protected L6MIDIDeviceInfo UpdateMIDIDeviceInfo()
    {
        // A null result from the MIDI manager is replaced by placeholder NOT_CONNECTED info, so
        // the stored and returned info is never null and GetDeviceVersion can dereference it.
        m_midi_device_info = GetMIDIManager().GetDeviceInfo(true);
        if (m_midi_device_info == null)
            m_midi_device_info = new L6MIDIDeviceInfo(NOT_CONNECTED, 0);
        return m_midi_device_info;
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    public L6MIDIManager GetMIDIManager()
    {
        return m_midi_manager;
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    public void Close()
    {
        // We may not officially be destroyed, but this has the same effect
        // from the perspective of the device being connectable.
        OnClose();
        // Runs the subclass hook first, then marks the cached status disconnected; the poll thread
        // is not stopped here.
        m_connection_status = NOT_CONNECTED;
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    public boolean Init()
    {
        // Clears the destroyed mark before the subclass and patch manager start; if either fails,
        // false is returned and polling is not resumed.
        m_destroyed = false;
        if (!OnInit())
            return false;
        if (!GetPatchManager().Init())
            return false;
        // A forced check refreshes device info and the cached status; a false result can mean the
        // device initialized but is not connected.
        boolean connected = IsConnected(true);
        ResumeConnectionPolling();
        return connected;
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    public void Destroy()
    {
        // OnClose runs while the managers are still alive; the patch manager and parameter map are
        // destroyed before the poll thread is stopped.
        Close();
        GetPatchManager().Destroy();
        GetParamMap().Destroy();
        if (m_poll_device_connection_thread != null)
            m_poll_device_connection_thread.Stop(0);
        m_destroyed = true;
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    // Polling policy used by the connection poll thread to check whether
    // the device is still connected.
    abstract public boolean PollConnection() ;
    abstract public int GetConnectionPollInterval();

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    abstract public void OnReconnect();

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    abstract public void OnDisconnect();

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    abstract public boolean OnInit();

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    abstract public void OnClose();

    /////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////
    // PRIVATE INTERFACE
    /////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////
    // Instance data
    //////////////////////////////////////////////////////////////////////
    private int                     m_connection_status = NOT_CONNECTED;
    /**
     * Placeholder info, so GetMIDIDeviceInfo and GetDeviceVersion have an object before the first
     * refresh.
     */
    private L6MIDIDeviceInfo        m_midi_device_info = new L6MIDIDeviceInfo(NOT_CONNECTED, 0);
    /**
     * Volatile, and also read and written under the instance lock by SetBusy and IsBusy.
     */
    private volatile boolean                m_busy = false;
    /**
     * Raw Vector of listeners; duplicates are kept, and removal drops only the first match.
     */
    private Vector                  m_connection_status_listeners = new Vector();
    private L6Thread                m_poll_device_connection_thread = null;
    /**
     * Initially suspended, so the poll thread does nothing until Init or SetBusy(false) clears it.
     */
    private boolean                 m_suspend_poll_device_connection = true; // Initially suspended

    private L6MIDIManager          m_midi_manager = null;
    private HashMap                 m_properties = new HashMap();

    private L6Patch                  m_default_patch = null;
    private boolean                 m_destroyed = false;

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    protected L6Device(L6MIDIManager midi_manager, boolean poll_connection)
    {
        m_midi_manager = midi_manager;

        // Without polling no thread is created, so Destroy has none to stop.
        if (poll_connection)
        {
            m_poll_device_connection_thread = new L6Thread("Device connection poll thread")
            {
                // The first poll only records a baseline, so no callback fires for the initial
                // state.
                boolean m_first = true;
                boolean m_last_status;

                @Override public void Run()
                {
                    while (!IsStopping())
                    {
                        try
                        {
                            // Sleeps before every poll, so the first check comes one interval
                            // after start, and the suspension flag is tested after each wake; an
                            // interrupt during the sleep ends the loop through the catch below.
                            Sleep(GetConnectionPollInterval());
                            if (m_suspend_poll_device_connection)
                                continue;
                            // Only a change from the last recorded result triggers hooks and
                            // listeners. The baseline is not updated while suspended, so a change
                            // during suspension is reported at the first poll after resuming, and
                            // a drop followed by a return within it goes unseen.
                            boolean cur_status = PollConnection();
                            if (!m_first && cur_status != m_last_status)
                            {
                                // The subclass hook runs before the cached status is refreshed and
                                // before listeners hear of the change.
                                if (cur_status)
                                    OnReconnect();
                                else
                                    OnDisconnect();
                                // The forced recheck updates the cached status and device info, so
                                // listeners calling GetConnectionStatus see the new state;
                                // listeners still receive the polled boolean, not this status.
                                IsConnected(true);
                                NotifyDeviceConnectionStatusListeners(cur_status);
                            }
                            m_last_status = cur_status;
                            m_first = false;
                        }
                        catch (InterruptedException exception)
                        {
                            break;
                        }
                    }
                }
            };
            // Started here in the constructor, with polling still suspended.
            m_poll_device_connection_thread.Start();
        }
    }

}
