/*
 * Wraps a native MIDI library loaded through JNI and gives each instance a native handle, a
 * receive path and a device-selection path. Static_Init must run before any instance is built,
 * because the field initializer calls native_CreateInstance. Static_Init loads the library and,
 * except on Windows, starts a thread that delivers hardware-device change events to weakly held
 * listeners. Each instance is itself the dispatch thread: it polls native_WaitForMIDI and hands
 * data to a MIDIListener. Opening and closing ports is handed to a separate worker thread, and the
 * caller blocks until the worker finishes. Native calls that change or query state are serialized
 * on g_out_lock_obj.
 */
package cmn.l6java.midi.L6MIDIJava;

import cmn.l6java.core.L6ByteBuffer;
import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6Thread;
import cmn.l6java.utils.L6StaticUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Vector;

/* L6MIDIJava
 * - Provides a quick and easy way to connect to the MIDI devices
 *   and L6HW devices.
 */


///////////////////////////////////////////////////////////////////////////////

public class L6MIDIJava extends L6Thread
{
	//
	// Debug mode & tracing...
	//
	private static final boolean USE_DEBUG_LIB = false;
	protected static final boolean DEBUG = false;
	protected static final boolean DEBUG_WAITFORMIDI = false;
	protected static final boolean DEBUG_SENDMIDI = false;
	protected static final boolean DEBUG_SUSPENDRESUME = false;
	
	//
	// Runtime configuration API
	//
	public static int MIDI_THREAD_WAIT_TIMEOUT = 50;
	/**
	 * Listeners are stored only as weak references in g_devchangecallback_listeners, so a listener
	 * that nothing else references strongly can be collected and will then stop receiving calls.
	 */
	public static interface L6HWDeviceChangeCallbackListener
	{
		public void OnL6HWDeviceChange(final L6HWDevice newdevinfo);
	}
	/**
	 * Shared by every instance; CallL6HWListeners locks this object while it iterates, so
	 * registrations from other threads wait until a notification round ends.
	 */
	protected static WeakRefVector g_devchangecallback_listeners = new WeakRefVector();
	//
	// Port flags
	//
	 protected final static int L6HW_PROPERTYFLAG_CONNECTED = 0x00000001;

	//
	// Static pre-defines
	//
	public static final int SENDWAITMODE_INSTANT = 0;
	/**
	 * The values 0 through 4 are passed unchanged to the native layer by the static
	 * SetSendWaitMode, so the mode is global rather than per instance.
	 */
	public static final int SENDWAITMODE_1X = 1;
	public static final int SENDWAITMODE_2X = 2;
	public static final int SENDWAITMODE_4X = 3;
	public static final int SENDWAITMODE_8X = 4;

	//
	// Global vars
	//
	protected static Vector g_L6HW_devices = new Vector();
	/**
	 * Makes Static_Init run only once; Static_Destroy clears it, so a later Static_Init loads the
	 * library and starts a fresh change thread again.
	 */
	private static boolean g_initialized = false;


	/////////////////////////////////////////////////////////////////////////
	//
	// Static initialization
	//
	
	//
	// device change notification thread (not used on Windows)
	//
	protected static DevChangeThread g_devchange_thread = null;

	//
	// Load L6MIDIJava native libraries!!!
	//
	public static void Static_Init(final int options)
	{
		if( g_initialized )
			return;

		boolean loaded = false;
		boolean isWin = L6StaticUtils.IsWindows();
		String LIB_NAME = (isWin) ? "L6MIDIJava.jnilib.win" : "L6MIDIJava.jnilib.mac";
		
		// check libs...
		loaded = L6StaticUtils.LoadLibrary(L6MIDIJava.class, LIB_NAME);
		// L6Dbg.halt runs only when loading fails, and the block below runs only when it succeeds.
		if (!loaded) L6Dbg.halt("Could not load L6MIDIJava native library! exiting...");
		if (loaded) {
			TRACELN("L6MIDIJava.native_StaticInit()");
			// On Windows g_devchange_thread stays null, so L6HWDeviceChangeCallback calls the
			// listeners directly on whatever thread invoked it.
			if( !isWin )
			{
			g_devchange_thread = new DevChangeThread();
			g_devchange_thread.Start();
			}
			native_StaticInit(options);
			g_initialized = true;
		}
	}
	protected static native void native_StaticInit(final int options);
	
	//
	// Shut down static MIDI library !!!
	//
	public static void Static_Destroy()
	{
		TRACELN("L6MIDIJava.native_StaticDestroy()");
		// Native teardown runs before the change thread is stopped, and g_initialized is not
		// checked, so this runs even if Static_Init never did.
		native_StaticDestroy();
		
		// shut down the daemon thread
		if( g_devchange_thread != null )
		g_devchange_thread.Stop();
			
		g_initialized = false;
	}
	protected static native void native_StaticDestroy();

	//
	// Destructor - called by GC
	//
	public void finalize()
	{
		// DestroyInstance frees the native handle and sets m_CPP_instance_ptr to 0, so any native
		// call made afterwards receives 0 as its handle.
		DestroyInstance();
	}

	//
	// Constructor / Destructor
	//
	public L6MIDIJava(MIDIListener theHandler)
	{
		super("L6MIDIJava dispatch thread");
		// By this point the field initializers have already created the native instance and the
		// action-thread object. Start then launches both threads, and UpdateL6HWList fills the
		// shared device list.
		SetHandler(theHandler);
		Start();
		UpdateL6HWList();
	}
	
	// Set the handler.  
	public void SetHandler(final MIDIListener newHandler) {
		m_handler = newHandler;
	}

	// Stop the MIDI callback thread.
	public boolean Stop() {
		TRACELN("*** L6MIDIJava.Stop ***");
		// The order matters here. Close still needs the action thread alive, because Action_Close
		// blocks until the worker signals completion. Only after that is m_running cleared, the
		// counter reset and the dispatch thread resumed, so its loop can see m_running false and
		// exit.
		RemoveL6HWDeviceChangeCallbackListener(m_devchange_listener);
		Close();
		m_running = false;
		m_midi_dispatch_thread_disable_count = 0;
		ResumeMIDIDispatchThread();
		m_action_thread.Stop();
		return super.Stop();
	}

	public void Destroy() {
		// Stop runs first so no thread is still using the native handle when DestroyInstance
		// releases it.
		Stop();
		DestroyInstance();
	}		
	
	//
	// Start up the MIDI callback thread.  If it's already running, do nothing!
	//
	public boolean Start() {
		TRACELN("*** L6MIDIJava.Start ***");
		// m_running makes repeated Start calls harmless; it also guards against registering
		// m_devchange_listener twice, since the listener registry accepts duplicates.
		if (!m_running) {
			m_running = true;
			m_action_thread.Start();
			super.Start();
			AddL6HWDeviceChangeCallbackListener(m_devchange_listener);
		}
		return true;
	}

	//
	// Configuration Options
	//
	public void SetMIDIChannel(int chan)
	{
		synchronized(g_out_lock_obj) {
			native_SetMIDIChannel(m_CPP_instance_ptr, chan);
		}
	}
	public void SetSysexChunkSize(int size)
	{
		synchronized(g_out_lock_obj) {
			native_SetSysexChunkSize(m_CPP_instance_ptr, size);
		}
	}
	protected static native void native_SetSendWaitMode(final int mode);
	protected native void native_SetMIDIChannel(int instanceptr, int chan);
	protected native void native_SetSysexChunkSize(int instanceptr, int chunksize);
	/**
	 * Open(String,String) overwrites this with OPT_AUTO_COALESCE and OpenL6HW forces it false, so
	 * it must be called after opening to take effect.
	 */
	public void SetCoalesceSysex(final boolean enabled)
	{
		m_coalesce_sysex = enabled;
	}

	public static void SetSendWaitMode(final int mode)
	{
		synchronized(g_out_lock_obj) {
			TRACELN("L6MIDIJava.native_SetSendWaitMode()");
			native_SetSendWaitMode(mode);
		}
	}

	//
	// Create / destroy an instance
	//
	protected native int native_CreateInstance();
	private void DestroyInstance() {
		synchronized(g_out_lock_obj) {
			TRACELN("L6MIDIJava.native_DestroyInstance()");
			native_DestroyInstance(m_CPP_instance_ptr);
			// Zeroed inside the lock, so no other locked native call can see the freed handle.
			m_CPP_instance_ptr = 0;
		}
	}
	protected native void native_DestroyInstance(int instance_ptr);

	/////////////////////////////////////////////////////////////////////////////
	//
	// Statically get In/Out ports + L6HW devices
	//
	
	//
	// Get a list of MIDI "in" ports
	//
	public static String[] GetInNames() {
		String[] result;
		synchronized(g_out_lock_obj) {
			TRACELN("L6MIDIJava.native_GetInNames()");
			result = native_GetInNames();
		}
		return result;
	}
	protected static native String[] native_GetInNames();

	//
	// Get a list of MIDI "out" ports
	//
	public static String[] GetOutNames() {
		String[] result;
		synchronized(g_out_lock_obj) {
			TRACELN("L6MIDIJava.native_GetOutNames()");
			result = native_GetOutNames();
		}
		return result;
	}
	protected static native String[] native_GetOutNames();

	/////////////////////////////////////////////////////////////////////////////
	//
	// Static L6HW device enumeration
	//

	public static L6HWDevice[] GetL6HWDevices(final boolean connectedOnly)
	{
		// With connectedOnly false, the whole shared Vector is copied into a new array. Otherwise
		// only entries whose CONNECTED flag bit is set are copied. For example, with 3 known
		// devices of which 2 are connected, the result has length 2.
		Vector src = g_L6HW_devices;
		if( connectedOnly )
		{
			src = new Vector();
			L6HWDevice dev;
			int i, n = GetNumL6HWDevices();
			for( i = 0; i < n; i++ )
			{
				dev = GetL6HWDevice(i);
				if( dev.IsConnected() || !connectedOnly )
					src.add(dev);
			}
		}
		return (L6HWDevice[]) src.toArray(new L6HWDevice[src.size()]);
	}

	protected static native String[] native_GetL6HWDeviceNames();
	protected static native int[] native_GetL6HWDeviceProperties();
	protected static native int[] native_GetL6HWDeviceIDs();
	protected static native int[] native_GetL6HWDeviceExpectedIDs();


	/////////////////////////////////////////////////////////////////////////////
	//
	// Open midi ports
	//

	public boolean Open(final String outPort, final String inPort)
	{
		boolean r;
		synchronized(g_out_lock_obj) {
			// Close suspends the dispatch thread and shuts any previous ports before the new state
			// is recorded.
			Close();
			// Recorded before the open is tried, so Reopen retries these same ports even after a
			// failure.
			m_portstate = new PortState(inPort, outPort, null);
			TRACELN("L6MIDIJava.native_Open("+outPort+","+inPort+")");
			// If either port name is null, no native open is attempted and the instance is left
			// closed.
			if (inPort != null && outPort != null)
			{
				m_coalesce_sysex = OPT_AUTO_COALESCE;
				m_is_open = m_action_thread.Action_OpenPorts(inPort, outPort);
			}
		else
				m_is_open = false;
			if( m_is_open )
				DetectDevice();
			else
			TRACELN("*** L6MIDIJava.native_Open() failed!!! ***");
			// Close left the counter at 1; setting it to 0 and then resuming takes it to -1, which
			// is clamped back to 0. The signal fires, so dispatching restarts even when the open
			// failed.
			m_midi_dispatch_thread_disable_count = 0;
			ResumeMIDIDispatchThread();
			r = m_is_open;
		}
		return r;
	}
	protected native boolean native_Open(int instanceptr, String outPort, String inPort);

	/**
	 * Finds the first entry in the shared list whose name equals dev_name exactly. A null name or
	 * no match returns false without closing the current ports.
	 */
	public boolean OpenL6HW(final String dev_name)
	{
		if( dev_name == null ) return false;
		L6HWDevice dev;
		int i;
		for( i = 0; i < GetNumL6HWDevices(); i++ )
		{
			dev = GetL6HWDevice(i);
			if( dev_name.equals( dev.GetName() ) )
				return OpenL6HW(dev);
		}	
		return false;
	}
	/**
	 * dev must be non-null. Unlike the plain-port Open, sysex coalescing is always off here, and
	 * the native open uses the device's position in the shared list.
	 */
	public boolean OpenL6HW(final L6HWDevice dev)
	{
		boolean r;
		synchronized(g_out_lock_obj) {
			Close();
			m_portstate = new PortState(null, null, dev);
			TRACELN("L6MIDIJava.native_OpenL6HW()");
			m_coalesce_sysex = false;
			m_is_open = m_action_thread.Action_OpenL6HW(dev.m_index);
			if( m_is_open )
			{
				// On Mac OS, one specific device name gets a 256-byte sysex chunk size before
				// detection starts pinging.
				if( "Variax USB Interface".equals(dev.GetName()) && L6StaticUtils.IsMacOS() )
					SetSysexChunkSize(256);
				DetectDevice();
			}
			m_midi_dispatch_thread_disable_count = 0;
			ResumeMIDIDispatchThread();
			r = m_is_open;
		}
		return r;
	}
	protected native boolean native_OpenL6HW(int instanceptr, int L6HW_index);

	/**
	 * A null state only closes. A state holding a device is opened as hardware even if it also
	 * holds port names. An all-null (offline) state goes to Open(null, null), which closes and
	 * returns false.
	 */
	public boolean Open(final PortState ps)
	{
		if( ps == null )
		{
			Close();
			return false;
		}
		else if( ps.IsL6HW() )
			return OpenL6HW(ps.m_l6hw_device);
		else
			return Open(ps.m_out_port, ps.m_in_port);
	}

	public boolean Reopen()
	{
		// g_out_lock_obj is reentrant, so the nested lock taken by Open does not deadlock here.
		synchronized(g_out_lock_obj) {
			return Open(m_portstate);
		}
	}

	public PortState GetPortState()
	{
		return m_portstate;
	}

	public boolean IsOpen()
	{
		return m_is_open;
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	// Detect the midi device
	//

	public void SetPreferredDeviceList(int[] devlist)
	{
		// DetectDevice consults this list, but the order of the detected IDs decides the winner,
		// not the order of this list.
		m_preferred_device_list = devlist;
	}

	public int DetectDevice()
	{
		return DetectDevice(250);
	}

	/**
	 * Each ping waits up to timeoutPerPing_In_MS; 250 ms is the default used by the no-argument
	 * overload.
	 */
	public int DetectDevice(int timeoutPerPing_In_MS)
	{
		synchronized(g_out_lock_obj) {
			int i, j;
			m_has_found_device = false;
			TRACELN("L6MIDIJava.native_GetDetectedDeviceIDs()");
			m_curDevIDs = native_GetDetectedDeviceIDs(m_CPP_instance_ptr, timeoutPerPing_In_MS);
			if( m_curDevIDs != null && m_curDevIDs.length > 0 )
			{
				boolean found = false;
				// first detected device unless a preferred one is found
				int sel = 0;
				// The loops scan detected IDs in order and stop at the first one found anywhere in
				// the preferred list. For example, with detected [A,B,C] and preferred [C,B]: A
				// matches nothing, B matches preferred[1], so sel=1 and B is chosen even though C
				// is listed first.
				if( m_preferred_device_list != null )
				for( i = 0; i < m_curDevIDs.length && !found; i++ )
					for( j = 0; j < m_preferred_device_list.length && !found; j++ )
						if( m_curDevIDs[i] == m_preferred_device_list[j] )
						{
							found = true;
							sel = i;
						}
				TRACELN("L6MIDIJava.native_SetCurrentDevice()");
				native_SetCurrentDevice(m_CPP_instance_ptr, sel);
				m_has_found_device = true;
				// Returns the ID the native layer reports after selection. -1 (with
				// m_has_found_device false) means no device answered.
				return GetCurDeviceID();
			}
			return -1;
		}
	}
	public native int[] native_GetDetectedDeviceIDs(int instanceptr, int timeoutPerPing);
	public native void native_SetCurrentDevice(int instanceptr, int index);

	public int[] GetAllDetectedDevices()
	{
		// Returns the same array DetectDevice stored, not a copy; it is null before any detection
		// has run.
		return m_curDevIDs;
	}

	public int GetCurDeviceID()
	{
		synchronized(g_out_lock_obj) {
		TRACELN("L6MIDIJava.native_GetCurDeviceID()");
		return native_GetCurDeviceID(m_CPP_instance_ptr);
		}
	}
	protected native int native_GetCurDeviceID(int instanceptr);

	public int GetCurDeviceVersion()
	{
		synchronized(g_out_lock_obj) {
			TRACELN("L6MIDIJava.native_GetCurDeviceVersion()");
			return native_GetCurDeviceVersion(m_CPP_instance_ptr);
		}
	}
	protected native int native_GetCurDeviceVersion(int instanceptr);

	/////////////////////////////////////////////////////////////////////////////
	//
	// Send MIDI data
	//

	public void SendCC(byte chan, byte cc, byte val)
	{
		synchronized(g_out_lock_obj) {
			// Holding the shared lock keeps this send from interleaving with an open, close or
			// another send made by another instance or thread.
			native_SendCC(m_CPP_instance_ptr, cc, val);
		}
	}
	protected native void native_SendCC(int instanceptr, byte cc, byte val);

	public void SendPC(byte chan, byte pc)
	{
		synchronized(g_out_lock_obj) {
			native_SendPC(m_CPP_instance_ptr, pc);
		}
	}
	protected native void native_SendPC(int instanceptr, byte pc);

	/**
	 * With coalescing on, bytes are collected until a 0xF7 end byte and each complete message is
	 * sent separately. For example, F0 01 02 F7 F0 03 sends F0 01 02 F7 and keeps F0 03. A later
	 * call with 04 F7 then sends F0 03 04 F7. An exception, including a null buff, is printed, and
	 * the rest of that call's bytes are not handled.
	 */
	public void SendSysex(byte buff[], boolean acknowlegeIfPossible)
	{
		synchronized(g_out_lock_obj) {
		if( m_coalesce_sysex && m_sysex_coalesce_buffer != null )
		{
			try
			{
				int i, j;
				byte[] data;
				for( i = 0; i < buff.length; i++ )
				{
					// scan for "end of sysex" char
					j = -1;
					for( int k = i; k < buff.length; k++ )
						if( buff[k] == (byte)0xf7 )
						{
							j = k;
							break;
						}
					if( j == -1 )
					{
						// not found! buffer the rest
						m_sysex_coalesce_buffer.WriteBytes(buff, i, buff.length - i);
						break;
					}
					else
					{
						// found! send it down
						m_sysex_coalesce_buffer.WriteBytes(buff, i, j - i + 1);
						// Sends what GetBytesToPosition returns. Seek(0) then rewinds so the next
						// message is collected from the start of the buffer.
						data = m_sysex_coalesce_buffer.GetBytesToPosition();
						if( data != null )
							native_SendSysex(m_CPP_instance_ptr, data);
						m_sysex_coalesce_buffer.Seek(0);
					}
					// Together with the loop's i++, this resumes scanning just after the 0xF7 byte
					// that was found.
					i = j;
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		else
			native_SendSysex(m_CPP_instance_ptr, buff);
		}
	}
	protected native void native_SendSysex(int instanceptr, byte buff[]);

	public void Close()
	{
		synchronized(g_out_lock_obj) {
			// Forcing the counter to 0 before suspending means any earlier unbalanced suspends are
			// discarded, and exactly one suspend is in effect while the worker closes the ports.
			// From the dispatch thread itself, the suspend is a no-op.
			m_midi_dispatch_thread_disable_count = 0;
			SuspendMIDIDispatchThread();
		TRACELN("L6MIDIJava.native_Close()");
			m_action_thread.Action_Close();
			m_is_open = false;
		}
	}
	protected native void native_Close(int instanceptr);

	public boolean HasFoundDevice()
	{
		return m_has_found_device;
	}

	//
	// Call OnMIDIEvent() for any installed listener
	//
	public void DispatchMIDIData(byte[] data)
	{
		// Empty poll results arrive as null and are skipped. The handler runs on the dispatch
		// thread under m_handler_lock_obj, so a slow handler delays the next poll.
		if( m_handler != null && data != null )
		{
			synchronized(m_handler_lock_obj)
			{
				m_handler.OnMIDIEvent(data);
			}
		}
	}
	
	//
	// sits in thread loop, waits for MIDI in
	//
	public void Run () {
		byte data[] = null;
		int result = 0;
		// loop until stopped...
		TRACELN("MIDI Dispatch thread is running");
		boolean doTheWait = true;
		// The outer loop restarts the inner loop after any exception, so a failing handler or
		// native call does not end dispatching while m_running is true.
		while( m_running )
		{
			try
			{
			  while( m_running )
			  {
				Thread.yield();
				synchronized(m_dispatch_lock_signal)
				{
					if( m_midi_dispatch_thread_disable_count <= 0 )
					{
					doTheWait = true;
					// The native wait runs while holding the signal's monitor.
					// SuspendMIDIDispatchThread and ResumeMIDIDispatchThread lock the same object,
					// so they block until the current poll returns, which takes at most
					// MIDI_THREAD_WAIT_TIMEOUT ms (50 by default).
					data = native_WaitForMIDI(m_CPP_instance_ptr, MIDI_THREAD_WAIT_TIMEOUT);
					}
					else
						doTheWait = false;
				}
				if( !doTheWait )
				{
					// suspended: wait until resumed
					data = null;
					// The wait happens outside the monitor block so Resume can take the monitor
					// and fire. If the signal has already fired and not been reset, Wait returns
					// at once.
					m_dispatch_lock_signal.Wait();
				}

				// Kick data out to the handler
				DispatchMIDIData(data);
			  }
			}
			catch(Exception e)
			{
				// catch everything so the dispatch thread keeps running
				L6Dbg.ex(e, "Unhandled exception in MIDI dispatch thread");
			}
		}
		TRACELN("MIDI Dispatch thread has completed");
	}
	protected boolean m_running = false;
	private Signal m_dispatch_lock_signal = new Signal();
	/**
	 * Nesting counter: each Suspend adds one, each Resume subtracts one, and polling happens only
	 * while it is 0 or below.
	 */
	protected int m_midi_dispatch_thread_disable_count = 0;
	protected boolean m_suspend_override = false;
	/**
	 * The class object is used as the lock, so every instance and every static method that takes
	 * it shares one monitor.
	 */
	protected static Object g_out_lock_obj = L6MIDIJava.class;
	protected Object m_handler_lock_obj = new Object();
	/**
	 * Created during field initialization, before the constructor body runs; this needs the native
	 * library that Static_Init loads.
	 */
	public int m_CPP_instance_ptr = native_CreateInstance();
	protected boolean m_has_found_device = false;
	/**
	 * All fields null is what IsOfflineMode reports as offline.
	 */
	protected PortState m_portstate = new PortState(null, null, null);
	protected int[] m_curDevIDs = null, m_preferred_device_list = null;
	protected boolean m_is_open = false;
	protected MIDIActionThread m_action_thread = new MIDIActionThread();
	// has no effect when called from the dispatch thread itself
	public synchronized void SuspendMIDIDispatchThread()
	{
		if( IsMIDIDispatchThread() )
			return;
		// The reset comes before the increment so an earlier Fire cannot let the dispatch thread
		// skip its wait once it sees the raised count.
		m_dispatch_lock_signal.Reset();
		synchronized(m_dispatch_lock_signal) {
			m_midi_dispatch_thread_disable_count++;}
		}
	// has no effect when called from the dispatch thread itself
	public synchronized void ResumeMIDIDispatchThread() {
		if( IsMIDIDispatchThread() )
			return;
		synchronized(m_dispatch_lock_signal) {
			m_dispatch_lock_signal.Fire();
			// Clamping means extra resumes cannot build up credit. For example, two suspends give
			// 2, one resume gives 1 and polling stays paused, a second gives 0, and a third gives
			// -1, which is clamped to 0.
			m_midi_dispatch_thread_disable_count--;
			if( m_midi_dispatch_thread_disable_count <= 0 )
			{
				m_midi_dispatch_thread_disable_count = 0;
		}	}
	}
	public byte[] WaitForMIDIData(int timeoutInMilliseconds) {
		SuspendMIDIDispatchThread();
		// The dispatch thread is suspended so it does not consume the input this caller is waiting
		// for. When called on the dispatch thread, the suspend and resume are skipped. This call
		// does not take g_out_lock_obj.
		byte[] result = native_WaitForMIDI(m_CPP_instance_ptr, timeoutInMilliseconds);
		ResumeMIDIDispatchThread();
		return result;
	}
	protected native byte[]
	native_WaitForMIDI(int instanceptr, int timeoutInMilliseconds);
	public boolean IsMIDIDispatchThread() {
		// This object is itself the dispatch thread, so identity with the current thread
		// identifies it.
		return Thread.currentThread() == this; }
	public boolean IsMIDIDispatchThread(final Thread t) {
		return (t == this); }
	//
	// Runs open/close/send actions on a worker thread ///////////////////////////
	//
	private class MIDIActionThread extends L6Thread {
		private MIDIActionThread() {
			super("L6MIDIJava.MIDIActionThread");
			}
		public void Run() {
			TRACELN("L6MIDIJava.MIDIActionThread.run() is executing");
			while( !IsStopping() ) {
				m_actionwaiting_signal.WaitAndReset();
				TRACELN("L6MIDIJava.MIDIActionThread action is executing...");
				// This m_running is the worker's own field, which hides the outer class's field of
				// the same name.
				if( !m_running )
					break;
				switch(m_action){
					case OPEN:
						m_bool_result =
							native_Open(m_CPP_instance_ptr, m_openports_out, m_openports_in);
						break;
					case OPEN_L6HW:
						m_bool_result =
							native_OpenL6HW(m_CPP_instance_ptr, m_openl6hw_index);
						break;
					case CLOSE:
						native_Close(m_CPP_instance_ptr);
						m_bool_result = true;
						break;
					case SEND:
						native_SendSysex(m_CPP_instance_ptr, m_senddata);
						m_bool_result = true;
						break;
					}
				// Reset to IDLE before signalling. If the worker wakes with IDLE, no case matches
				// and only the completion fires.
				m_action = IDLE;
				TRACELN("L6MIDIJava.MIDIActionThread action has executed");
				m_actioncomplete_signal.Fire();
			}
			m_running = false;
			TRACELN("L6MIDIJava.MIDIActionThread.run() has completed");
			// Firing once more after the loop releases any caller still blocked in an Action_
			// call.
			m_actioncomplete_signal.Fire();
			}
		public boolean Start()
			{
			// Clearing both signals first keeps stale fires from an earlier run from triggering a
			// phantom action or completion.
			m_actionwaiting_signal.Reset();
			m_actioncomplete_signal.Reset();
			m_running = true;
			super.Start();
			TRACELN("L6MIDIJava.MIDIActionThread started");
			return true;
			}
		public boolean Stop()
			{
			TRACELN("L6MIDIJava.MIDIActionThread stopping");
			super.Stop();
			TRACELN("L6MIDIJava.MIDIActionThread stopped");
			return true;
			}
		public boolean Action_OpenPorts(final String inPort, final String outPort)
			{
			TRACE("MIDIAction: Open MIDI ports - in='"); TRACE(inPort);
			TRACE("' out='"); TRACE(outPort); TRACELN("'");
			// Arguments are taken in (in, out) order here but passed to native_Open in (out, in)
			// order.
			m_action = OPEN;
			m_openports_in = inPort;
			m_openports_out = outPort;
			m_actionwaiting_signal.Fire();
			m_actioncomplete_signal.WaitAndReset();
			TRACELN("MIDIAction: Open MIDI ports - returned "+m_bool_result);
			return m_bool_result;
			}
		public boolean Action_OpenL6HW(final int devindex)
			{
			TRACELN("MIDIAction: Open L6HW - devindex="+devindex);
			m_action = OPEN_L6HW;
			m_openl6hw_index = devindex;
			m_actionwaiting_signal.Fire();
			m_actioncomplete_signal.WaitAndReset();
			TRACELN("MIDIAction: Open L6HW - returned "+m_bool_result);
			return m_bool_result;
			}
		public void Action_Close()
			{
			TRACELN("MIDIAction: Close");
			m_action = CLOSE;
			m_actionwaiting_signal.Fire();
			m_actioncomplete_signal.WaitAndReset();
			TRACELN("MIDIAction: Close - done");
			}
		public void Action_Send(byte[] msg)
			{
			m_action = SEND;
			m_senddata = msg;
			m_actionwaiting_signal.Fire();
			m_actioncomplete_signal.WaitAndReset();
			return;
			}
		private boolean m_running = false;
		private Signal m_actionwaiting_signal = new Signal();
		private Signal m_actioncomplete_signal = new Signal();
		public static final int IDLE = -1;
		public static final int OPEN = 0;
		public static final int OPEN_L6HW = 1;
		public static final int CLOSE = 2;
		public static final int SEND = 3;
		private int m_action = IDLE;
		private String m_openports_in = null, m_openports_out= null;
		private byte[] m_senddata = null;
		private int m_openl6hw_index = -1;
		private boolean m_bool_result = false;
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	// Signal - simple fire/wait event
	//
	private static class Signal
	{
		private boolean m_fired = false;
		/**
		 * Defaults to the Signal itself; every method locks and waits on this object.
		 */
		private Object m_syncobject = this;

		public Signal()
		{
		}

		public Signal(final Object syncobject)
		{
			m_syncobject = syncobject;
		}

		public boolean HasFired()
		{
			boolean fired;
			synchronized(m_syncobject) {
				fired = m_fired;
			}
			return fired;
		}

		/**
		 * Returns immediately if already fired; otherwise it waits once and returns true when
		 * woken, without rechecking m_fired. It returns false if interrupted.
		 */
		public boolean Wait()
		{
			synchronized(m_syncobject) {
				if( m_fired )
					return true;
				try
				{
					m_syncobject.wait();
					return true;
				}
				catch( InterruptedException e )
				{
					return false;
				}
			}
		}

		/**
		 * Auto-reset form: a Fire that came before the wait is remembered and consumed, so the
		 * wakeup is not lost.
		 */
		public boolean WaitAndReset()
		{
			synchronized(m_syncobject) {
				if( m_fired )
				{
					Reset();
					return true;
				}
				try
				{
					m_syncobject.wait();
					Reset();
					return true;
				}
				catch( InterruptedException e )
				{
					return false;
				}
			}
		}

		/**
		 * Returns m_fired after waiting, so a timeout without a Fire gives false; per Object.wait,
		 * a timeout of 0 waits with no limit.
		 */
		public boolean Wait(final int timeout)
		{
			synchronized(m_syncobject) {
				if( m_fired )
					return true;
				try
				{
					m_syncobject.wait(timeout);
					return m_fired;
				}
				catch( InterruptedException e )
				{
					return false;
				}
			}
		}

		public void Fire()
		{
			synchronized(m_syncobject) {
				// The flag stays set until Reset, and notifyAll wakes every thread waiting on the
				// sync object.
				m_fired = true;
				m_syncobject.notifyAll();
			}
		}

		public void Reset()
		{
			synchronized(m_syncobject) {
				m_fired = false;
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// MIDIListener (interface)
	//
	public static interface MIDIListener
	{
		/**
		 * Called on the dispatch thread, once for each non-null buffer the native poll returns.
		 */
		public void OnMIDIEvent(byte[] event);
	}
	protected MIDIListener m_handler;

	/////////////////////////////////////////////////////////////////////////////
	//
	// SysEx coalescing
	//


	private boolean m_coalesce_sysex = false;
	/**
	 * Static, so changing it affects every later Open(String,String) on any instance.
	 */
	public static boolean OPT_AUTO_COALESCE = true;
	private L6ByteBuffer m_sysex_coalesce_buffer = new L6ByteBuffer(4096);

	public boolean Specail_CheckVariaxConnection()
	{
		synchronized(g_out_lock_obj) {
			return native_SpecailCheckVariaxConnection(m_CPP_instance_ptr);
		}
	}

	protected native boolean native_SpecailCheckVariaxConnection(int instanceptr);

	/////////////////////////////////////////////////////////////////////////////
	//
	// L6HWDevice
	//

	public static class L6HWDevice
	{
		/**
		 * Compared against GetL6HWID(); on Mac OS, L6HW_ID_SEAMONKEY is exempt from the
		 * post-connect delay in L6HWDeviceChangeCallback.
		 */
		public static final int L6HW_ID_PODXT			= 0x00005044;
		public static final int L6HW_ID_PODXTPRO		= 0x00005050;
		public static final int L6HW_ID_BASSPODXT		= 0x00004250;
		public static final int L6HW_ID_BASSPODXTPRO	= 0x00004252;
		public static final int L6HW_ID_SEAMONKEY		= 0x0000534D;
		public static final int L6HW_ID_PODXTLIVE		= 0x00004650;
		public static final int L6HW_ID_BASSPODXTLIVE	= 0x00004642;
		public static final int L6HW_ID_GUITARPORT		= 0x00004750;
		private String m_name = null;
		private int m_flags = 0;
		/**
		 * Position in g_L6HW_devices and the index passed to native_OpenL6HW; PortState equality
		 * compares it.
		 */
		private int m_index = -1;
		private int m_L6HW_ID = -1;
		private int m_expected_ID = -1;

		private L6HWDevice(final int index, final String name, final int l6hw_id, final int expected_id, final int flags) {
			m_index = index;
			m_name = name;
			m_L6HW_ID = l6hw_id;
			m_expected_ID = expected_id;
			SetFlags(flags);
		}

		private void SetFlags(final int newflags)
		{
			m_flags = newflags;
		}

		public boolean IsConnected()
		{
			// Tests bit 0 of the flags, which L6HWDeviceChangeCallback replaces in place on the
			// shared object.
			return (m_flags & L6HW_PROPERTYFLAG_CONNECTED) != 0;
		}

		public String GetName()
			{ return m_name; }

		public int GetExpectedDeviceID()
			{ return m_expected_ID; }

		public String toString()
			{ return GetName(); }

		public int GetL6HWID()
			{ return m_L6HW_ID; }

		public int GetDevIndex()
			{ return m_index; }

		public boolean equals(final Object o)
		{
			// A null name on the other device is treated as "", and the indexes must also match;
			// if this device's name is null, the result is false.
			String n1, n2 = "";
			if( (o instanceof L6MIDIJava.L6HWDevice) == false )
				return false;
			L6HWDevice d = (L6HWDevice)o;
			n1 = d.GetName();
			if( n1 != null ) n2 = n1;
			return n2.equals( m_name ) && d.m_index == m_index;
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	// PortState
	//
	public static class PortState
	{
		/**
		 * Holds either a hardware device or a pair of port names; IsL6HW is true whenever a device
		 * is set.
		 */
		private String m_in_port = null, m_out_port = null;
		private L6HWDevice m_l6hw_device = null;

		public PortState(final String in_port, final String out_port, final L6HWDevice l6hw)
		{
			m_in_port = in_port;
			m_out_port = out_port;
			m_l6hw_device = l6hw;
		}

		public PortState(final String in_port, final String out_port)
		{
			m_in_port = in_port;
			m_out_port = out_port;
			m_l6hw_device = null;
		}

		public PortState(final L6HWDevice l6hw)
		{
			m_in_port = null;
			m_out_port = null;
			m_l6hw_device = l6hw;
		}

		/**
		 * Parsing may fail, and then all three fields stay null, which is the offline state.
		 */
		public PortState(L6MIDIJava midijava, final String unique_port_str)
		{
			ParseUniquePortString(midijava, unique_port_str);
		}

		public boolean IsL6HW()
		{
			return m_l6hw_device != null;
		}

		private PortState Clone()
		{
			return new PortState(m_in_port, m_out_port, m_l6hw_device);
		}

		public L6HWDevice GetL6HWDevice()
		{
			return m_l6hw_device;
		}

		public String GetMIDIOutPortName()
		{
			return m_out_port;
		}

		public String GetMIDIInPortName()
		{
			return m_in_port;
		}

		public boolean IsValid()
		{
			// Always the exact negation of IsOfflineMode.
			return (m_l6hw_device != null ||
				m_in_port != null || m_out_port != null );
		}

		public boolean IsOfflineMode()
		{
			return (m_l6hw_device == null &&
				m_in_port == null && m_out_port == null );
		}

		public boolean equals(final Object o)
		{
			if( o instanceof PortState == false )
				return false;
			PortState ps = (PortState)o;
			// When both sides are devices, only their list indexes are compared; otherwise null
			// port names count as "".
			if( ps.IsL6HW() && IsL6HW() )
				return ps.m_l6hw_device.m_index == m_l6hw_device.m_index;
			String in1 = m_in_port; if( in1 == null ) in1 = "";
			String in2 = ps.m_in_port; if( in2 == null ) in2 = "";
			String out1 = m_out_port; if( out1 == null ) out1 = "";
			String out2 = ps.m_out_port; if( out2 == null ) out2 = "";
			return in1.equals( in2 ) && out1.equals( out2 );
		}

		public String toString()
		{
			if( m_l6hw_device != null )
				return GetL6HWDevice().GetName();
			else
				return "IN: " + GetMIDIInPortName() + " - OUT: " + GetMIDIOutPortName();
		}

		public String GetUniquePortString()
		{
			String result = null;
			if( m_l6hw_device != null )
			{
				// Hex IDs are uppercase and unpadded. For example, ID 0x1A2, expected ID 0x3 and
				// name Box give "L6HW-1A2-3-Box".
				result = "L6HW-" +
					Integer.toHexString(m_l6hw_device.GetL6HWID()).toUpperCase() +
					"-" +
					Integer.toHexString(m_l6hw_device.GetExpectedDeviceID()).toUpperCase() +
					"-" +
					m_l6hw_device.GetName();
			}
			else
				result = "MIDI-" + m_in_port + "$" + m_out_port;
			return result;
		}

		public boolean ParseUniquePortString(final L6MIDIJava midijava, String unique_port_str)
		{
			// The fields are cleared first, so any failure leaves this state offline.
			m_l6hw_device = null;
			m_in_port = null;
			m_out_port = null;
			boolean result = false;
			if( unique_port_str == null )
				return false;
			if( unique_port_str.startsWith("L6HW-") )
			{
				// The limit of 4 keeps hyphens inside the name. For example, "L6HW-1A2-3-My-Box"
				// splits into L6HW, 1A2, 3 and My-Box.
				String a[] = unique_port_str.split("-", 4);
				if( a != null && a.length == 4 )
				{
					try {
						int l6hw_id = Integer.parseInt(a[1], 16);
						int expected_id = Integer.parseInt(a[2], 16);
						String name = a[3];
						L6HWDevice dev;
						// Only devices already in the shared list can match. If there is no match,
						// or a hex part fails to parse, the result is false.
						int i, n = midijava.GetNumL6HWDevices();
						for( i = 0; i < n; i++ )
						{
							dev = midijava.GetL6HWDevice(i);
							if( dev.GetL6HWID() == l6hw_id &&
								dev.GetExpectedDeviceID() == expected_id )
							{
								// matched by IDs only; the name part is not compared
								m_l6hw_device = dev;
								m_in_port = null;
								m_out_port = null;
								result = true;
								break;
							}
						}
					} catch (NumberFormatException nex) {}
				}
			}
			else if( unique_port_str.startsWith("MIDI-") )
			{
				// The limit of 2 splits at the first literal $, so "MIDI-In$Out" gives In and Out.
				// A $ inside the out name is kept; a string with no $ fails.
				String a[] = unique_port_str.substring(5).split("\\$", 2);
				if( a != null && a.length == 2 )
				{
					m_in_port = a[0];
					m_out_port = a[1];
					if( "null".equals(m_in_port) ) m_in_port = null;
					if( "null".equals(m_out_port) ) m_out_port = null;
					result = true;
				}
			}
			return result;
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////
	//
	// private L6HWDevice list maintainence
	//
	private static void UpdateL6HWList()
	{
		String dev_names[] = native_GetL6HWDeviceNames();
		int dev_ids[] = native_GetL6HWDeviceIDs();
		int dev_expectedids[] = native_GetL6HWDeviceExpectedIDs();
		int dev_props[] = native_GetL6HWDeviceProperties();
		int i, n;

		// n is the smallest of the name, ID and property array lengths.
		n = dev_names.length;
		if( dev_ids.length < n )
			n = dev_ids.length;
		if( dev_props.length < n )
			n = dev_props.length;

		// Only indexes beyond the current size are added. Existing L6HWDevice objects keep their
		// identity and flags, which the identity check in m_devchange_listener relies on. For
		// example, with 2 stored and 4 reported, entries 2 and 3 are added.
		for( i = g_L6HW_devices.size(); i < n; i++ )
		{
			g_L6HW_devices.add( new L6HWDevice(i, dev_names[i], dev_ids[i], dev_expectedids[i], dev_props[i]) );
		}
	}
	private static int GetNumL6HWDevices()
	{
		return g_L6HW_devices.size();
	}
	private static L6HWDevice GetL6HWDevice(final int i)
	{
		// Out-of-range indexes give null instead of an exception.
		if( i < 0 || i >= g_L6HW_devices.size() )
			return null;
		return (L6HWDevice)g_L6HW_devices.get(i);
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	// L6HW device notification callback mechanism
	//
	private static class WeakRefVector
	{
		private Vector m_vector = new Vector();

		public WeakRefVector()
		{
		}

		/**
		 * Duplicates are allowed; the returned value is the new count.
		 */
		public synchronized int Add(final Object o)
		{
			m_vector.add( new WeakReference(o) );
			return m_vector.size();
		}

		public synchronized void Remove(final Object o)
		{
			Iterator i = m_vector.iterator();
			WeakReference r;
			while( i.hasNext() )
			{
				r = (WeakReference)i.next();
				// Besides the target, cleared references are also dropped, and every reference to
				// the same object is removed.
				if( r == null || r.get() == null || r.get() == o )
				i.remove();
			}
		}

		public synchronized Object Get(final int index)
		{
			WeakReference r = (WeakReference)m_vector.get(index);
			return r == null ? null : r.get();
		}

		public synchronized void Clean()
		{
			Iterator i = m_vector.iterator();
			WeakReference r;
			while( i.hasNext() )
			{
				r = (WeakReference)i.next();
				if( r == null || r.get() == null )
				i.remove();
			}
		}

		public synchronized int Size()
		{
			return m_vector.size();
		}
	}
	private static void CallL6HWListeners(L6HWDevice dev)
	{
		synchronized(g_devchangecallback_listeners) {
			// The list is pruned first so Size counts mostly live entries. A reference cleared
			// between Clean and Get returns null and is skipped.
			g_devchangecallback_listeners.Clean();
			L6HWDeviceChangeCallbackListener listener;
			int i, n = g_devchangecallback_listeners.Size();
			for( i = 0; i < n; i++ )
			{
				listener = (L6HWDeviceChangeCallbackListener)g_devchangecallback_listeners.Get(i);
				if( listener != null )
					listener.OnL6HWDeviceChange(dev);
			}
		}
	}
	/**
	 * Each notification is handed over with two monitors. Notify holds m_doneobj, stores the
	 * device under m_waitobj and notifies. It then waits on m_doneobj, which releases it so Run
	 * can notify once the listeners are done. Run checks m_dev before each wait, so a device
	 * stored before Run first waits is still delivered.
	 */
	private static class DevChangeThread extends L6Thread
	{
		private Object m_waitobj = new Object();
		private Object m_doneobj = new Object();
		private L6HWDevice m_dev = null;

		public DevChangeThread()
		{
			super("L6HW device change notification");
		}

		public void Run()
		{
			synchronized(m_waitobj) {
				while( !IsStopping() )
				{
					if( m_dev != null )
					{
						CallL6HWListeners(m_dev);
						m_dev = null;
						synchronized(m_doneobj){
						m_doneobj.notify(); }
					}
					try
						{ m_waitobj.wait(); }
					catch( InterruptedException e )
						{ break; }
				}
			}
		}

		public void Notify(L6HWDevice dev)
		{
			synchronized(m_doneobj) {
			// Run holds m_waitobj except while waiting, so this block proceeds only when Run is
			// idle in wait() or has not yet entered its loop.
			synchronized(m_waitobj) {
				m_dev = dev;
				m_waitobj.notify(); }
			// Blocks the caller until the listeners have run; an interrupt ends the wait early.
			try
				{ m_doneobj.wait(); }
			catch( InterruptedException e ) {}
			}
		}
	}
	private static void L6HWDeviceChangeCallback(int index, int newflags)
	{
		try
		{
		// An index past the end of the list triggers a refresh; if it is still missing, the event
		// is logged and dropped.
		if( index >= g_L6HW_devices.size() )
			UpdateL6HWList();
		L6HWDevice dev = GetL6HWDevice(index);
		if( dev == null )
		{
			L6Dbg.pl("L6HWDeviceChangeCallback() - Invalid device index!");
			return;
		}
		dev.SetFlags(newflags);
		// On Mac OS, a connect event sleeps 2000 ms on the calling thread before listeners hear of
		// it, except for the one ID listed below.
		if( dev.IsConnected() && L6StaticUtils.IsMacOS() )
		{
			// on Mac OS, pause after a connect (except for SeaMonkey devices)
			switch( dev.GetL6HWID() )
			{
			case L6HWDevice.L6HW_ID_SEAMONKEY:
				break;
			default:
				try{
					Thread.sleep(2000);
				} catch( InterruptedException e ){}
				break;
			}
		}
		if( g_devchange_thread != null )
			g_devchange_thread.Notify(dev);
		else
			CallL6HWListeners(dev);
		}
		catch( Exception e )
		{
			L6Dbg.pl("***CAUGHT EXCEPTION IN L6HWDeviceChangeCallback!!!***");
			e.printStackTrace( L6Dbg.out );
		}
	}

	/**
	 * Closes this instance only when the changed entry is the very object held by the current
	 * PortState and it is now disconnected. This identity test works because list entries are
	 * never replaced. The field holds the strong reference that keeps the weakly registered
	 * listener alive.
	 */
	protected L6HWDeviceChangeCallbackListener m_devchange_listener = new L6HWDeviceChangeCallbackListener() {
		public void OnL6HWDeviceChange(final L6HWDevice newdevinfo) {
			if( newdevinfo != null &&
					newdevinfo == m_portstate.GetL6HWDevice() &&
					!newdevinfo.IsConnected() )
				Close();
		}
	};

	public static void AddL6HWDeviceChangeCallbackListener(final L6HWDeviceChangeCallbackListener listener)
	{
		// Adding the same listener twice makes it get each event twice.
		g_devchangecallback_listeners.Add(listener);
	}

	public static void RemoveL6HWDeviceChangeCallbackListener(final L6HWDeviceChangeCallbackListener listener)
	{
		g_devchangecallback_listeners.Remove(listener);
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	// Object oriented Sysex tools
	//
	public native byte[] TranslatePOD2SysexPatch(final byte a[], final int bank_index, final int ins_index);
	public native byte[] TranslateGP1PatchToXT(final byte a[]);

	/////////////////////////////////////////////////////////////////////////////
	//
	// TEST class
	//
	public static void main(String args[])	{
		// Initializes the library, builds an instance (which starts its threads) and fetches port
		// names. The handler prints each received message's bytes in hex for 10 seconds, then the
		// demo closes and tears down the native library.
		Static_Init(0);
		L6MIDIJava midi = new L6MIDIJava(new MIDIListener() {
			public void OnMIDIEvent (byte msg[]) {
				System.out.print("IN gotData Handler: ");
				for( int i = 0; i < msg.length; i++ )
					System.out.print(" "+Integer.toHexString(msg[i]));
				System.out.println("");
			}
		});
		GetInNames();
		GetOutNames();
		try { Thread.sleep(10000); } catch(Exception e) {}
		System.out.println("Closing...");
		midi.Close();
		Static_Destroy();
		System.out.println("done");
		// exit ends the process even though the instance's threads were never stopped.
		System.exit(0);
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	// utils
	//

	public static void Dump(byte buf[], boolean show_nbytes)
	{
		if( buf == null )
		{
			System.out.println("Dump(null)");
			return;
		}
		if( show_nbytes )
			System.out.println("("+buf.length+" bytes)");
		int nPerLine = DUMP_LINE_WIDTH, i;
		String str;
		for( i = 0; i < buf.length; i++ )
		{
			// Pads then keeps the last two characters. Byte 0x0A gives "00A", which becomes "0A".
			// Byte -9 gives "00FFFFFFF7", which becomes "F7".
			str = "00"+Integer.toHexString(buf[i]).toUpperCase();
			System.out.print( str.substring( str.length()-2, str.length() ) +" ");
			// A line break is printed after every DUMP_LINE_WIDTH bytes, and a final one after the
			// loop.
			if( --nPerLine <= 0 )
			{
				System.out.println("");
				nPerLine = DUMP_LINE_WIDTH;
			}
		}
		System.out.println("");
	}
	private static int DUMP_LINE_WIDTH = 32;

	/////////////////////////////////////////////////////////////////////////////

	// misc
	private static final void TRACELN(String s) { }
	/**
	 * The trace methods are empty, but string concatenation in their arguments is still evaluated
	 * at each call site.
	 */
	private static void TRACE(String s) { }
	////////////////////////////////////////////////////////////////////////////

}
