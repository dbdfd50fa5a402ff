/*
 * Wraps a MIDI engine so callers can open ports, send CC, PC and sysex messages on a default
 * transmit channel, and receive incoming messages through registered handlers. Incoming bytes
 * enter through OnMIDIEvent, are logged to an optional traffic console or print writer, then pass
 * through DispatchMIDI. DispatchMIDI either queues them, or routes sysex to disposable sysex
 * handlers and then to persistent MIDI handlers, with CC and PC going to the MIDI handlers. When
 * short-message packing is requested, the engine's dispatch thread is suspended, pending input is
 * drained, and only the latest program change and the latest value per controller number are
 * replayed. A lock, an abort signal and a receive-channel filter are shared state that callers
 * coordinate around.
 */
package cmn.l6java.midi;

import cmn.l6java.core.L6Lock;
import cmn.l6java.core.L6Signal;
import cmn.l6java.midi.L6MIDIJava.L6MIDIJava;
import cmn.l6java.utils.L6Console;
import cmn.l6java.utils.L6StaticUtils;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

public class L6MIDIManager implements
  L6MIDIJava.MIDIListener ,
  L6MIDIJava.L6HWDeviceChangeCallbackListener,
  L6MIDISender {
	
	/**
	 * Field initializers, including the engine and the tracking table, run before this body, so
	 * ClearTracking can fill the table with -1. The device-change registration made here is undone
	 * only by Shutdown.
	 */
	public L6MIDIManager(){
		ClearTracking();
		L6MIDIJava.AddL6HWDeviceChangeCallbackListener(this);
	}
	
	
	public void SetMIDILogPrintWriter(PrintWriter pw){
		m_midilog_printwriter = pw;
	}
	
	public boolean IsOpen(){
		return m_midijava.IsOpen();
	}
	
	public L6MIDIJava GetMIDIEngine(){
		return m_midijava;
	}
	
	public boolean Open(String in_port , String out_port){
		return m_midijava.Open(in_port, out_port);
	}
	
	public void Close(){
		m_midijava.Close();
	}
	
	public boolean Open(L6MIDIJava.L6HWDevice dev){
		return m_midijava.OpenL6HW(dev);
	}
	
	public boolean Open(L6MIDIJava.PortState ps){
		return m_midijava.Open(ps);
	}
	
	public boolean Reopen(){
		return m_midijava.Reopen();
	}
	
	public void Shutdown(){
		L6MIDIJava.RemoveL6HWDeviceChangeCallbackListener(this);
		m_midijava.Stop();
		if( m_traffic_console != null ){
			m_traffic_console.hide();
			m_traffic_console.dispose();
		}
	}
	
	public boolean IsAborting(){
		return m_abort_signal.HasFired();
	}

	public void Abort(){
		m_abort_signal.Fire();
	}
	
	public void ResetAbort(){
		m_abort_signal.Reset();
	}
	
	/**
	 * Called by the engine for each received message. With packing on and a caller other than the
	 * engine's dispatch thread, the message only goes into the tracking tables. Otherwise it is
	 * dispatched at once, and packing may be switched on during that dispatch by a handler calling
	 * BeginShortMessageTracking.
	 */
	public void OnMIDIEvent( byte[] msg ){
		if( msg == null ) return;
		
		//do one message at a time
		if( m_pack_short_messages && !GetMIDIEngine().IsMIDIDispatchThread() ){
			DumpMIDIToConsole( false , msg );
			DispatchMIDI( msg , true );
		}
		else {
			//DUMP TRAFFIC
			DumpMIDIToConsole( false , msg );
			
			//let user handlers jump in first
			DispatchMIDI( msg );

			// if requested , enable scoop up of any pending messages;
			while( m_pack_short_messages ){
				// Cleared before draining, so the loop runs again only if a handler called during
				// the replay below requests packing anew.
				m_pack_short_messages = false;
				
				//suspend receiver
				GetMIDIEngine().SuspendMIDIDispatchThread();
				int num_msgs = 0;
				while( (msg = GetMIDIEngine().WaitForMIDIData( 0 ) ) != null ){
					DumpMIDIToConsole( false , msg );
					DispatchMIDI( msg , true );
				}
				// The program change is replayed before the controllers. Because TrackPC wipes the
				// CC table, only CCs that arrived after the last PC survive. Example: CC7=10, PC
				// 5, CC7=20, CC7=30 yields OnPC(5) then OnCC(7,30).
				HandleTrackedPC();
				HandleTrackedCCs();
				GetMIDIEngine().ResumeMIDIDispatchThread();
			}
		}
	}
		
	public void DispatchMIDI( byte[] msg ){
		DispatchMIDI( msg , false );
	}
	/**
	 * While queueing is on and no replay is running, the message is stored with its tracking flag,
	 * even if null. Otherwise the high nibble selects the route. Example: {0xB3,7,100} is CC 7,
	 * value 100, on channel 3. Status values other than 0xF0, 0xB0 and 0xC0, or messages that are
	 * too short, are dropped.
	 */
	public void DispatchMIDI( byte[] msg , boolean track_ccs ){

		if( m_queue_messages && !m_dispatching_queued_messages ){
			m_msg_queue.add( new QueuedMIDIEvent( msg , track_ccs ) );
		}
		else if( msg != null ){
			
			if( msg.length < 1 ) return; 
				
			int status = msg[0] & 0xf0;
			
			if( status == 0xf0 ){
				OnSysex( msg );
			}
			else if( status == 0xb0 && msg.length >= 3 ){
				if( track_ccs ){
					TrackCC( (byte) (msg[0] & 0x0f) , (byte) msg[1] , (byte) msg[2] );
				}
				else {
					OnCC( (byte) ( msg[0] & 0x0f ) , (byte) msg[1] , (byte) msg[2] );
				}
			}
			else if( status == 0xc0 && msg.length >= 2 ){
				if( track_ccs ){
					TrackPC( (byte) (msg[0] & 0x0f) , (byte) msg[1] );
				}
				else {
					OnPC( (byte) ( msg[0] & 0x0f ) , (byte) msg[1] );
				}
			}
		}
	}
	
	public void SetQueue( boolean b){
		m_queue_messages = b;
	}
	
	/**
	 * The replay flag lets DispatchMIDI bypass the queue even if queueing is still on. Messages
	 * are replayed in arrival order.
	 */
	public void DispatchQueuedMessages(){
		while( !m_msg_queue.isEmpty() ){
			QueuedMIDIEvent event = (QueuedMIDIEvent)m_msg_queue.remove(0);
			m_dispatching_queued_messages = true;
			DispatchMIDI( event.msg , event.trackCCs );
		}
		m_dispatching_queued_messages = false;
	}

	public void BeginQueue(){
		SetQueue( true );
	}
	
	/**
	 * Queueing is turned off first, so messages dispatched by handlers during the replay go
	 * straight through.
	 */
	public void EndQueueAndDispatch(){
		SetQueue( false );
		DispatchQueuedMessages();
	}
	
	/**
	 * Messages shorter than two bytes come back as null, just as a timeout does.
	 */
	public byte[] WaitForMIDIData( int timeout_ms ){
		byte[] msg = m_midijava.WaitForMIDIData(timeout_ms);
		if( msg == null || msg.length < 2 ) return null;
		DumpMIDIToConsole( false , msg );
		return msg;
	}
	
	/**
	 * Each wait restarts the timeout, so the total wait can exceed timeout_ms. Non-sysex messages
	 * that arrive meanwhile are dispatched normally rather than dropped. The result is the sysex
	 * message, or null on timeout.
	 */
	public byte[] WaitForSysexData( int timeout_ms ){
		byte[] msg = null;
		for(;;){
			msg = WaitForMIDIData( timeout_ms );
			if( msg == null || (msg.length > 0 && (msg[0] & 0xf0) == 0xf0 ) ) break;
			
			DispatchMIDI( msg );
		}
		return msg;
	}
	
	static public boolean IsSysex( byte[] msg ) { return msg != null && msg.length > 0 && (msg[0] & 0xf0) == 0xf0; }
	static public boolean IsCC( byte[] msg ) { return msg != null && msg.length >= 3 && (msg[0] & 0xf0) == 0xb0; }
	static public boolean IsPC( byte[] msg ) { return msg != null && msg.length >= 2 && (msg[0] & 0xf0) == 0xc0; }

	/**
	 * Only sets a flag that the next OnMIDIEvent acts on.
	 */
	public void BeginShortMessageTracking() { m_pack_short_messages = true;	}
	public void ClearPCTracking() {	m_last_pc_addr = -1; }
	public void ClearCCTracking() {	Arrays.fill( m_cc_tracking_table , -1 ); }
	public void ClearTracking() { ClearCCTracking(); ClearPCTracking();	}
	/**
	 * Packs the channel above bit 8 and the value in the low byte. Example: channel 2, cc 7, value
	 * 100 stores 0x264 at index 7, and -1 marks an empty slot. Data bytes of 0x80 or more arrive
	 * here negative, so such a cc number is dropped.
	 */
	private void TrackCC( int chan , int cc , int val ){
		if( cc < 0 || cc > 127 ) return;
		m_cc_tracking_table[cc] = (chan << 8) | val;
	}
	
	/**
	 * Replays controllers in ascending number order, not arrival order, and empties each slot.
	 */
	private void HandleTrackedCCs(){
		for( int i = 0; i < 128; i++ ){
			if( m_cc_tracking_table[i] != -1 ){
				OnCC( (byte)(m_cc_tracking_table[i]>>8) , (byte)i , (byte)(m_cc_tracking_table[i]&0xff) );
				m_cc_tracking_table[i] = -1;
			}
		}
	}
	/**
	 * Keeps only the newest program change and discards any CCs tracked before it.
	 */
	private void TrackPC(int chan,int pc){
		m_last_pc_addr = (chan << 8) | pc;
		Arrays.fill( m_cc_tracking_table , -1 );
	}
	private void HandleTrackedPC(){
		if( m_last_pc_addr != -1 ){
			OnPC( (byte)(m_last_pc_addr>>8) , (byte)(m_last_pc_addr&0xff) );
			m_last_pc_addr = -1;
		}
	}

	public void SuspendMIDIDispatchThread(){
		m_midijava.SuspendMIDIDispatchThread();
	}
	
	public void ResumeMIDIDispatchThread(){
		m_midijava.ResumeMIDIDispatchThread();
	}
	
	public boolean Lock( int timeout_millis ){
		return m_lock.Acquire( timeout_millis );
	}
	
	public boolean Lock() { return Lock( -1 ); }
	
	public void Unlock(){
		m_lock.Release();
	}
	
	public boolean IsLocked(){
		return m_lock.IsLocked();
	}
	
	
	/**
	 * The array is kept, not copied, and _SendSysex overwrites its first byte on every send, so
	 * the caller's array changes.
	 */
	public void SetSysexHeader( byte[] hdr ){
		m_sysex_header = hdr;
		m_return_header_length = m_sysex_header.length; 
	}
	


	/**
	 * When force_refresh is set, detection runs before the ID and version are read.
	 */
	public L6MIDIDeviceInfo GetDeviceInfo( boolean force_refresh ){
		if( force_refresh )
			m_midijava.DetectDevice();
		
		int dev_id = m_midijava.GetCurDeviceID();
		int dev_version = m_midijava.GetCurDeviceVersion();
		
		return new L6MIDIDeviceInfo( dev_id , dev_version );
	}
	
	public int GetCurrentDeviceID(){ return m_midijava.GetCurDeviceID();}
	public int GetCurrentDeviceVersion(){ return m_midijava.GetCurDeviceVersion(); }
	
	/**
	 * An out-of-range channel falls back to 0. For the receive channel the fallback is -1, which
	 * disables filtering in OnCC, OnPC and OnSysex. Example: SetReceiveChannel(16) stores -1.
	 */
	public void SetTransmitChannel( int chan ){
		if( chan < 0 || chan > 0x0f )
			chan = 0;
		
		m_tx_channel = chan;
	}
	
	public void SetReceiveChannel( int chan ){
		if( chan < 0 || chan > 0x0f )
			chan = -1;
		
		m_rx_channel = chan;
	}
	
	public int GetTransmitChannel(){
		return m_tx_channel;
	}
	
	public int GetReceiveChannel(){
		return m_rx_channel;
	}

	/**
	 * A channel of -1 selects m_tx_channel. The channel is masked to four bits when sent, so 17
	 * goes out as 1, while the log shows the unmasked value.
	 */
	private void _SendCC(int chan_in, byte cc,byte val) {
		int chan = chan_in;
		
		if( chan == -1 ) chan = m_tx_channel;
		
		Traffic_Println("OUT: chan = " + chan + " , cc = " + cc + " , val = " + val );
		m_midijava.SendCC( (byte)(chan&0x0f) , cc , val );
	}
	
	public void SendCC(byte cc,byte val) {
		SendCC( -1 , cc , val );
	}
	
	private void _SendPC(int chan_in, byte prog) {
		int chan = chan_in;
		
		if( chan == -1 ) chan = m_tx_channel;

		Traffic_Println("OUT: chan = " + chan + " , prog = " + prog );
		m_midijava.SendPC( (byte)(chan&0x0f) , prog );
	}
	
	public void SendPC(byte prog) {
		SendPC(-1,prog);
	}
	
	//optional header (with channel in status byte), then data, then optional 0xf7 end byte
	synchronized private void _SendSysex(int chan_in,byte[] data,boolean immediate,boolean send_header,boolean send_end) {
		int chan = chan_in;
		
		if( chan == -1 ) chan = m_tx_channel;
			
		if( send_header ){
			m_sysex_header[0] = (byte)(0xf0 | (chan&0xf));
			DumpSysexToConsole(true,m_sysex_header);
			m_midijava.SendSysex(m_sysex_header,immediate);
		}
			
		DumpSysexToConsole(true,data);
		m_midijava.SendSysex(data,immediate);

		if( send_end ){
			DumpSysexToConsole(true,m_F7);
			m_midijava.SendSysex(m_F7,immediate);
		}
	}
	
	public void _SendSysex(byte[] data,boolean immediate,boolean send_header,boolean send_end) {
		_SendSysex( -1 , data , immediate , send_header , send_end );
	}
	

	/**
	 * Sends arbitrary bytes immediately through the engine's sysex path and logs them as a hex
	 * dump.
	 */
	public void SendRawMIDI(byte[] data) {
		DumpSysexToConsole(true,data);
		m_midijava.SendSysex(data,true);
	}
	
	public boolean MaybeAbort(){
		return m_abort_signal.HasFired();
	}
	
	public void Pause( int millis ){
		L6StaticUtils.Sleep( millis );
	}
	
	// --------------L6MIDI SENDER API---------------------
	public boolean SendCC( int chan_in ,  int cc , int val ){
		_SendCC( chan_in , (byte)cc , (byte)val );	
		return true;
	}
	
	public boolean SendPC( int chan_in , int prog ){
		_SendPC( chan_in , (byte)prog );
		return true;
	}
	
	public boolean SendSysex(byte[] data, boolean immediate) {
		_SendSysex(data,immediate,true,true);
		return true;
	}

	public boolean SendSysex(byte[] data, boolean immediate, boolean send_header, boolean send_end) {
		_SendSysex(data, immediate, send_header, send_end);
		return true;
	}
	
	public boolean SendCC(int cc , int val){
		return SendCC( -1 , cc , val );
	}
	
	public boolean SendPC( int prog ){
		return SendPC( -1 , prog );
	}

	// ----------------DISPATCH-----------------------
	
	public void AddMIDIHandler( MIDIHandler handler ){
		m_midi_handlers.add( handler );
	}
	
	public void RemoveMIDIHandler( MIDIHandler handler ){
		m_midi_handlers.remove( handler );
	}
	
	public void AddSysexHandler( SysexHandler handler ){
		synchronized( m_sysex_handlers ){
			m_sysex_handlers.addLast( handler );
		}
	}
	
	/**
	 * A position below 1 puts the handler first, so it sees sysex before the others. Any other
	 * value appends it.
	 */
	public void AddSysexHandler( SysexHandler handler , int position ){
		synchronized( m_sysex_handlers ){
			if( position < 1 ){
				m_sysex_handlers.addFirst(handler);
			}
			else {
				m_sysex_handlers.addLast( handler );
			}
		}
	}
	
	public void RemoveSysexHandler( SysexHandler handler ){
		synchronized( m_sysex_handlers ){
			m_sysex_handlers.remove( handler );
		}
	}
		
	// ------------MIDI TRAFFIC CONSOLE------------------------
	
	private boolean ConsoleOpen(){ return m_traffic_console != null; }
	
	/**
	 * The console is created once, then reused and shown again.
	 */
	public void ShowConsole(){
		if( m_traffic_console == null ){
			m_traffic_console = new L6Console( null , false );
			m_traffic_console.setTitle("MIDI Traffic");
			m_traffic_console.setSize(770, 300);
			m_traffic_console.setLocationRelativeTo( null );
		}
		m_traffic_console.show();
	}
	
	
	
	public void ClearConsole(){
		if( m_traffic_console != null )
			m_traffic_console.Clear();
	}
	
	public void HideConsole(){
		if( m_traffic_console != null )
			m_traffic_console.hide();
	}
	
	/**
	 * Sysex goes to the hex dump, CC and PC print as single lines, and other status values are not
	 * logged.
	 */
	private void DumpMIDIToConsole( boolean out , byte[] data ){
		
		if( data == null || data.length < 1 ) return;
		
		String t = null;
		
		if( out ) { t = "OUT: "; }
		else { t = "IN: "; }
		
		int status = (data[0] & 0xf0);
		if( status == 0xf0 )
		{
			DumpSysexToConsole( out , data );
		}
		else if( status == 0xb0 && data.length >= 3 )
		{
			String msg = t + "chan = " + (data[0] & 0x0f) + " , cc = " + data[1] + " , val = " + data[2];
			Traffic_Println(msg);
		}
		else if( status == 0xc0 && data.length >= 2 )
		{
			String msg = t + "chan = " + (data[0] & 0x0f) + " , prog = " + data[1];
			Traffic_Println( msg );
		}
	}
		
	/**
	 * Lookup table turning a nibble into one hex digit.
	 */
	private static final String HEX_STR[] = {"0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"};
	
	/**
	 * The first byte is replaced with 0xF0 plus the channel on each send.
	 */
	private byte[] m_sysex_header = {(byte)0xf0,0,1,12 };
	private int m_return_header_length = 3;
	private byte[] m_F7 = { (byte)0xf7 };
	
	//-------------------SYSEX STUFF------------------

	static public class MIDIEvent {
		public long m_timestamp = -1;
		public int m_channel = 0;
	}
	
	static public class CCEvent extends MIDIEvent {
		public int m_cc = -1;
		public int m_val = -1;
		public CCEvent( long timestamp , int chan , int cc , int val ) {
			m_timestamp = timestamp;
			m_cc = cc;
			m_val = val;
			m_channel = chan;
		}
		public String toString(){
			return "CC Event: " + "timestamp = " + m_timestamp + " , channel = " + m_channel + " , CC = " + m_cc + " , Value = " + m_val;
		}
	}
	
	static public class PCEvent extends MIDIEvent {
		public int m_prog = -1;
		public PCEvent( long timestamp , int chan , int prog ) {
			m_timestamp = timestamp;
			m_prog = prog;
			m_channel = chan;
		}
		public String toString(){
			return "PC Event: " + "timestamp = " + m_timestamp + " , channel = " + m_channel + " , Program = " + m_prog;
		}
	}
	
	static public class SysexEvent extends MIDIEvent {
		public byte[] m_data;
		public SysexEvent( long timestamp , int channel , byte[] data ) {
			m_timestamp = timestamp;
			m_data = data;
			m_channel = channel;
		}
		public String toString(){
			return "Sysex Event: " + "timestamp = " + m_timestamp + " , channel = " + m_channel + " , length = " + ( m_data == null ? -1 : (m_data.length + 6) );
		}
		
	}
	
	//long running (persistent) event handler
	//returns 1 -> consumed (deny rest of listeners)
	//returns 0 -> keep going
	public interface MIDIHandler {
		/**
		 * OnCC and OnPC stop at the first handler returning ACCEPT_MIDIEVENT, and any other value
		 * lets later handlers see the event.
		 */
		public static final int IGNORE_MIDIEVENT = 0;
		public static final int ACCEPT_MIDIEVENT = 1;
		public static final int PASS_MIDIEVENT = 2;

		public int OnCC( CCEvent event );
		public int OnPC( PCEvent event );
		public int OnSysex( SysexEvent event );
	}
	
	//disposable (replyable) event handler;
	//the return value tells how to treat this message
	//and whether to remove the handler from the list
	public interface SysexHandler {
		/**
		 * In OnSysex, CONSUME keeps the event from the MIDI handlers, but the remaining sysex
		 * handlers still run. REMOVE_ME unlinks the handler through the iterator.
		 */
		public static final int IGNORE = 0;   //handler doesn't handle this message
		public static final int CONSUME = 1;  //handler handles this message and blocks it
		public static final int REMOVE_ME = 2; //handler wants off the list
		
		//WARNING: this is called from the MIDI thread
		public int OnHandleSysex( L6MIDIManager man , SysexEvent event );
	}
	
	//use this if you're going to catch an opcode and wait for it
	public static class SysexOpcodeHandler extends L6Signal implements SysexHandler {
		
		private byte[] m_match = { 0 };
		private int m_header_offset = 0;
		
		// waits for a sysex holding match from byte header_offset on
		public SysexOpcodeHandler( byte[] match , int header_offset ){
			m_match = match;
			m_header_offset = header_offset;
		}
		
		public int OnHandleSysex( L6MIDIManager man , SysexEvent event ){
			if( event.m_data.length < (m_header_offset + m_match.length) ) return IGNORE;
			
			for( int i = 0; i < m_match.length; i++ )
				if( event.m_data[m_header_offset + i] != m_match[i] )
					return IGNORE;
			
			Fire();
			return CONSUME;
		}
		

	}
	
	private static final int MAX_SYSEX_MESSAGES = 32;
	private static final int MAX_CC_MESSAGES = 128;
	private static final int MAX_PC_MESSAGES = 32;
	
	public static final int TIMEOUT = -2;
	public static final int FAILED = -1;
	public static final int OK = 0;
	
	/**
	 * Indexed by controller number and holding packed channel and value, or -1 when empty.
	 */
	private int m_cc_tracking_table[] = new int[MAX_CC_MESSAGES];
	/**
	 * Channel shifted left by 8 and ORed with the program, or -1 when nothing is tracked.
	 */
	private int m_last_pc_addr = -1;
	private boolean m_pack_short_messages = false;
	
	private L6Console m_traffic_console = null;
	
	//TODO: store multiple strings here
	private int m_sysex_io_console_string_len = 0;
	/**
	 * Direction of the bytes pending in the dump buffer, and a flush happens when a new call
	 * reverses it.
	 */
	private boolean m_sysex_io_console_string_out = false;
	private byte[] m_sysex_io_console_string_buf = new byte[32];
	
	/**
	 * Per-direction byte counts that span calls until an F7, so header, body and end byte sent
	 * separately are reported as one length.
	 */
	private int m_sysex_io_last_in_msg_len = 0;
	private int m_sysex_io_last_out_msg_len = 0;
	
	private PrintWriter m_midilog_printwriter = null;

	/**
	 * Raw list guarded by synchronizing on itself in every add, remove and dispatch.
	 */
	private LinkedList m_sysex_handlers =  new LinkedList(); //of SysexHandlers
	
	private Vector m_midi_handlers = new Vector();
	
	private L6MIDIJava m_midijava = new L6MIDIJava( this );
	
	private int m_tx_channel = 0;
	private int m_rx_channel = -1;
	
	private L6Lock m_lock = new L6Lock( true );

	private boolean m_queue_messages = false;
	private LinkedList m_msg_queue = new LinkedList(); //of QueuedMIDIEvents
	private boolean m_dispatching_queued_messages = false;
	
	private L6Signal m_abort_signal = new L6Signal( false );
	
	//callback called when a device changes
	public void OnL6HWDeviceChange( L6MIDIJava.L6HWDevice dev ){
		boolean connected = dev == null ? false : dev.IsConnected();
		String conn_msg =  connected ? "connected" : "disconnected";
		Traffic_Println( "L6HW Device " + conn_msg );
	}



	//could be moved to another class
	public class QueuedMIDIEvent {
		public boolean trackCCs = false;
		public byte[] msg = null;
		
		QueuedMIDIEvent( byte[] msgin , boolean trackin ){
			msg = msgin;
			trackCCs = trackin;
		}
	}

	/**
	 * Public so the tracked-CC replay and outside callers can inject events. The receive filter
	 * applies before any handler runs.
	 */
	public void OnCC(byte chan, byte cc, byte val) {
		if( m_rx_channel != -1 && m_rx_channel != chan ) return;

		CCEvent event = new CCEvent( GetTime() , chan , cc , val );
		boolean handled = false;
		boolean consumed = false;
		int sz = m_midi_handlers.size();
		for( int i = 0; i < sz && !handled; i++ ){
			int result = ((MIDIHandler)m_midi_handlers.get( i )).OnCC( event );
			if( result == MIDIHandler.ACCEPT_MIDIEVENT ){ 
				handled = true;
			}
			else { 
				if( result == MIDIHandler.PASS_MIDIEVENT ){
					consumed = true;
				}
			}
		}
	}

	public void OnPC(byte chan, byte prog) {
		if( m_rx_channel != -1 && m_rx_channel != chan ) return;
		
		PCEvent event = new PCEvent( GetTime() , chan , prog );
		boolean handled = false;
		boolean consumed = false;
		int sz = m_midi_handlers.size();
		for( int i = 0; i < sz && !handled; i++ ){
			int result = ((MIDIHandler)m_midi_handlers.get( i )).OnPC( event );
			if( result == MIDIHandler.ACCEPT_MIDIEVENT ){ 
				handled = true;
			}
			else { 
				if( result == MIDIHandler.PASS_MIDIEVENT ){
					consumed = true;
				}
			}
		}
	}
	
	private void OnSysex( byte[] data ){
		// The channel is taken from the low nibble of the status byte, matching how _SendSysex
		// encodes it. Every 0xF* status reaches here.
		int chan = (data[0] & 0x0f);
		if( m_rx_channel != -1 && m_rx_channel != chan ) return;
		
		SysexEvent event = new SysexEvent( GetTime() , data[0] & 0x0f , data );
		boolean handled = false;
		// Handlers run while the list lock is held, so adding or removing handlers from another
		// thread waits until the pass ends.
		synchronized( m_sysex_handlers ){
			ListIterator it = m_sysex_handlers.listIterator();
			while( it.hasNext() ){
				SysexHandler handler = (SysexHandler)it.next();
				int result = handler.OnHandleSysex( this , event );
				switch( result ){
				case SysexHandler.CONSUME:
					handled = true;
					break;
				case SysexHandler.REMOVE_ME:
					it.remove();
					break;
				case SysexHandler.IGNORE:
				default:
				}
			}
		}
		
		//TODO: consume sysex here,or shuold we still pass these down the chain
		int sz = m_midi_handlers.size();
		// MIDI handlers see the event only if no sysex handler returned CONSUME, and they stop at
		// the first ACCEPT_MIDIEVENT.
		for( int i = 0; i < sz && !handled; i++ ){
			if( ((MIDIHandler)m_midi_handlers.get( i )).OnSysex( event ) == MIDIHandler.ACCEPT_MIDIEVENT ) handled = true;
		}
	}
	
	private long GetTime(){
		return System.currentTimeMillis();
	}

	/**
	 * Writes to the console and the log writer, either of which may be absent.
	 */
	private void Traffic_Println( String s ){
		if( ConsoleOpen() ){
			m_traffic_console.Println(s);
		}
		if( m_midilog_printwriter != null ){
			m_midilog_printwriter.println(s);
		}
	}

	private void Traffic_Print( String s ){
		if( ConsoleOpen() ){
			m_traffic_console.Print(s);
		}
		if( m_midilog_printwriter != null ){
			m_midilog_printwriter.print(s);
		}
	}
	
	/**
	 * Buffers bytes and prints them in hex rows of up to 32. Example: a 40-byte outgoing message
	 * ending in F7 prints a row of 32, then a row of 8 followed by "(40 bytes)". With no console
	 * and no writer it returns early and the counters don't advance.
	 */
	private synchronized void DumpSysexToConsole( boolean out , byte[] data ){

		if( !ConsoleOpen() && m_midilog_printwriter == null ) return;

		if( out != m_sysex_io_console_string_out ){
			FlushSysexConsole(true,-1);
		}

		m_sysex_io_console_string_out = out;
		
		//iterate over bytes in message
		int i;
		for( i = 0; i < data.length; i++ ){
			
			if( m_sysex_io_console_string_out )
				m_sysex_io_last_out_msg_len++;
			else
				m_sysex_io_last_in_msg_len++;

			//append byte to console string buffer
			m_sysex_io_console_string_buf[m_sysex_io_console_string_len++] = data[i];
			
			//if we're at the end of the message, flush buffer
			if( data[i] == (byte)0xf7 ){
				if( m_sysex_io_console_string_out ){
					FlushSysexConsole(true,m_sysex_io_last_out_msg_len);
					m_sysex_io_last_out_msg_len = 0;
				}
				else {
					FlushSysexConsole(true,m_sysex_io_last_in_msg_len);
					m_sysex_io_last_in_msg_len = 0;
				}
				continue;
			}
				
			//or if buffer is full then flush buffer
			if( m_sysex_io_console_string_len >= m_sysex_io_console_string_buf.length ){
				FlushSysexConsole(false,-1);
				continue;
			}
		}
	}
	
	/**
	 * Bytes are sign-extended but masked, so -9 prints as "F7": (-9>>4)&0xF is 15 and -9&0xF is 7.
	 * A non-negative len adds a byte-count line, and eol adds a blank line.
	 */
	private void FlushSysexConsole( boolean eol, int len ){
		//bail
		if( m_sysex_io_console_string_len < 1 ) return;
		//print direction
		if( m_sysex_io_console_string_out ) Traffic_Print(" < OUT - ");
		else Traffic_Print(" > IN  - ");
		//print message
		for( int j = 0; j < m_sysex_io_console_string_len; j++ ){
			int val = m_sysex_io_console_string_buf[j];
			Traffic_Print( HEX_STR[(val>>4)&0x0f]);
			Traffic_Print( HEX_STR[val&0x0f]);
			Traffic_Print( " ");
		}
		m_sysex_io_console_string_len = 0;
		
		if( len >= 0 ){
			Traffic_Println("");
			Traffic_Print( "       - (" + len + " bytes)" );
		}
		Traffic_Println("");
		
		if( eol ){
			Traffic_Println("");
		}
	}

}
