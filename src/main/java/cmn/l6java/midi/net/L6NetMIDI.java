/*
 * Carries MIDI and control requests between two peers over a pair of data streams, where each
 * packet is a one-byte type followed by typed fields. The calling side uses UpdatePorts, Open,
 * Close, SendMIDI and WaitForMIDI, while the side that holds an engine answers port-list and open
 * requests, plays received MIDI out through the engine, and forwards the engine's MIDI input to
 * the peer. Run has to be executing on another thread for any reply to arrive. It reads each
 * packet and fills the port list, state or MIDI queue, then notifies the request method that is
 * blocked on that object. Every writer locks the output stream so that packets from different
 * threads never interleave.
 */
package cmn.l6java.midi.net;

import cmn.l6java.midi.L6MIDIJava.L6MIDIJava;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Vector;

public class L6NetMIDI 
	implements L6MIDIJava.MIDIListener
{	
	/* IO streams
	 */
	private IOStreams	m_io = new IOStreams();
	
	/* Port list along with lock
	 * to prevent simultaneous scans
	 */
	private PortList 		m_portlist = new PortList();

	/**
	 * Holds byte arrays received from the peer in arrival order, guarded by its own monitor: Run
	 * appends to it and WaitForMIDI takes from the front.
	 */
	private LinkedList	m_midiqueue = new LinkedList();
	
	/**
	 * Records the peer's answer to the last open or close request.
	 */
	private State		m_state = new State();
	
	private L6MIDIJava		m_midiengine = null;
	
	/* Talks to the peer over in and out; engine serves the peer's
	 * requests and its MIDI in goes to the peer (null where none is served)
	 */
	public L6NetMIDI( DataInputStream in, DataOutputStream out, L6MIDIJava engine )
	{
		m_io.in = in;
		m_io.out = out;
		m_midiengine = engine;
		if( engine != null )
			engine.SetHandler( this );
	}
	
	/* Request updating list of ports
	 */
	public boolean	UpdatePorts( int timeout )
	{
		try
		{
			// The request is written while this lock is held, and wait releases it;
			// ReceivePortListResponse needs the same lock, so a reply cannot be applied before
			// this thread is waiting.
			synchronized( m_portlist )
			{
				m_portlist.valid = false;
				synchronized( m_io.out ) { m_io.out.writeByte(PACKET_PORTLIST_REQUEST); }
				// wait returns on notify or on timeout, and valid tells the two apart; a timeout
				// of 0 waits until a reply arrives.
				m_portlist.wait( timeout );
				return( m_portlist.valid );
			}
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		catch( InterruptedException e )
		{
			
		}
		return( false );
	}
	
	/**
	 * These arrays come from the last response applied and stay null until one arrives.
	 */
	public String[]	GetInPorts()
		{ return( m_portlist.ins ); }

	public String[]	GetOutPorts()
		{ return( m_portlist.outs ); }

	/**
	 * Each entry has the form "index|name".
	 */
	public String[]	GetL6HWPorts()
		{ return( m_portlist.l6hw ); }

	private void SendPortListResponse() throws IOException
	{
		synchronized( m_io.out )
		{
			Vector		v = new Vector();
			String[]	ins = m_midiengine.GetInNames();
			String[]	outs = m_midiengine.GetOutNames();
			L6MIDIJava.L6HWDevice[] devs = m_midiengine.GetL6HWDevices( true );

	        for( int i=0;i<ins.length;i++ )
	        	v.add( "IN:" + ins[i] );

	        for( int i=0;i<outs.length;i++ )
	        	v.add( "OUT:" + outs[i] );

	        for( int i=0;i<devs.length;i++ )
	        	v.add( "L6HW:" + devs[i].GetDevIndex() + "|" + devs[i].GetName() );

	        m_io.out.writeByte( PACKET_PORTLIST_RESPONSE );
	        int count = v.size();
	        // writeByte keeps only the low eight bits and the peer reads the count unsigned, so
	        // the count spans 0 to 255.
	        m_io.out.writeByte( count );
	        for( int i=0;i<count;i++ )
	        {
	        	m_io.out.writeUTF( (String)v.get(i) );
	        }
	        
		}
	}
	
	private void ReceivePortListResponse() throws IOException
	{
		synchronized( m_portlist )
		{
			int count = m_io.in.readUnsignedByte();
			
			Vector	ins = new Vector();
			Vector	outs = new Vector();
			Vector	l6hw = new Vector();
			for( int i=0;i<count;i++ )
			{
				String entry = m_io.in.readUTF();
				if( entry == null )
					continue;
				// The prefix chooses the list and substring strips exactly that prefix, so
				// "OUT:Synth" becomes "Synth"; entries with any other prefix are dropped.
				if( entry.startsWith("IN:") )
					ins.add( entry.substring(3) );
				else if( entry.startsWith("OUT:") )
					outs.add( entry.substring(4) );
				else if( entry.startsWith("L6HW:") )
					l6hw.add( entry.substring(5) );
			}
			
			m_portlist.ins = (String[]) ins.toArray( new String[ins.size()] );
			m_portlist.outs = (String[]) outs.toArray( new String[outs.size()] );
			m_portlist.l6hw = (String[]) l6hw.toArray( new String[l6hw.size()] );
			m_portlist.valid = true;

			m_portlist.notifyAll();
		}
	}
	
	/**
	 * Two empty names ask the peer to close its engine; the result is true once the peer confirms.
	 */
	public boolean	Close( int timeout )
		{ return( Open("","",timeout) ); }
	
	public boolean	Open( String out_name, String in_name, int timeout )
	{
		try
		{
			synchronized( m_state )
			{
				// This is cleared before sending so that a timeout returns false instead of an
				// earlier success.
				m_state.open = false;
				SendOpenPacket( out_name, in_name );
				m_state.wait( timeout );
				return( m_state.open );
			}
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		catch( InterruptedException e )
		{
			
		}
		return( false );		
	}
	
	private void SendOpenPacket( String out_name, String in_name ) throws IOException
	{
		synchronized( m_io.out )
		{
			m_io.out.writeByte( PACKET_OPEN );
			m_io.out.writeUTF( out_name );
			m_io.out.writeUTF( in_name );
		}
	}
	
	private void ReceiveOpenPacket() throws IOException
	{
		String	out_name = m_io.in.readUTF();
		String	in_name = m_io.in.readUTF();
		// Empty names on both sides mean close, and close is always reported as successful;
		// otherwise the engine's Open result is sent back.
		if( "".equals(out_name)==true && "".equals(in_name)==true )
		{
			m_midiengine.Close();
			SendOpenResponse( true );
		}
		else
			SendOpenResponse( m_midiengine.Open(out_name,in_name) );
	}
	
	private void SendOpenResponse( boolean status ) throws IOException
	{
		synchronized( m_io.out )
		{
			m_io.out.writeByte( PACKET_OPENRESPONSE );
			m_io.out.writeBoolean( status );
		}
	}
	
	private void ReceiveOpenResponse() throws IOException
	{
		synchronized( m_state )
		{
			m_state.open = m_io.in.readBoolean();
			m_state.notify();
		}
	}
	
	/**
	 * Returns the oldest queued message, or null if none arrives within the timeout or the wait is
	 * interrupted; the first check returns at once when data is already queued.
	 */
	public byte[] WaitForMIDI( int timeout )
	{
		byte[] data = null;

		try
		{
			synchronized( m_midiqueue )
			{
				if( m_midiqueue.size() > 0 )
					return( (byte[])m_midiqueue.removeFirst() );
				
				m_midiqueue.wait(timeout);
				if( m_midiqueue.size() > 0 )
					return( (byte[])m_midiqueue.removeFirst() );
			}
		}
		catch( InterruptedException e )
		{
		}
		
		return( data );
	}
	
	private void	ReceiveMIDIInPacket() throws IOException
	{
		synchronized( m_midiqueue )
		{
			// The length is a four-byte int, and readFully blocks until that many bytes have been
			// read.
			byte[] data = new byte[(int)m_io.in.readInt()];
			m_io.in.readFully( data );
			m_midiqueue.addLast( data );
			m_midiqueue.notify();
		}
	}
	
	private void	SendMIDIInPacket( byte[] data ) throws IOException
	{
		synchronized( m_io.out )
		{
			m_io.out.writeByte( PACKET_MIDIIN );
			m_io.out.writeInt( data.length );
			m_io.out.write( data );
		}
	}
	
	/**
	 * Engine callback: local MIDI input is sent to the peer as a MIDIIN packet.
	 */
	public void OnMIDIEvent( byte[] data )
	{
		try
		{
			SendMIDIInPacket( data );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * The peer hands these bytes to its engine's SendSysex.
	 */
	public void	SendMIDI( byte[] data )
	{
		try
		{
			synchronized( m_io.out )
			{
				m_io.out.writeByte( PACKET_MIDIOUT );
				m_io.out.writeInt( data.length );
				m_io.out.write( data );
			}
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}
	
	private void	ReceiveMIDIOutPacket() throws IOException
	{
		byte[] data = new byte[(int)m_io.in.readInt()];
		m_io.in.readFully( data );
		m_midiengine.SendSysex( data, true );
	}

	/**
	 * Holds the input stream lock while it loops. Types with no case are read and skipped, and any
	 * IOException, including end of stream, ends the loop.
	 */
	public void Run()
	{
		synchronized( m_io.in )
		{
	
			while( true )
			{
				try
				{
					int type = m_io.in.readUnsignedByte();
					switch( type )
					{
					case PACKET_PORTLIST_REQUEST:
					{
						SendPortListResponse();
						break;
					}
					case PACKET_PORTLIST_RESPONSE:
					{
						ReceivePortListResponse();
						break;
					}
					case PACKET_OPEN:
					{
						ReceiveOpenPacket();
						break;
					}
					case PACKET_OPENRESPONSE:
					{
						ReceiveOpenResponse();
						break;
					}
					case PACKET_MIDIIN:
					{
						ReceiveMIDIInPacket();
						break;
					}
					case PACKET_MIDIOUT:
					{
						ReceiveMIDIOutPacket();
						break;
					}
					}
				}
				catch( IOException e )
				{
					e.printStackTrace();
					return;
				}
			}
		}
	}

	private static class State
	{
		public boolean open = false;
	}
	
	private static class PortList
	{
		public boolean 		valid = false;
		public String[]		ins = null;
		public String[]		outs = null;
		public String[]		l6hw = null;
	}
	
	private static class IOStreams
	{
		public DataInputStream		in = null;
		public DataOutputStream		out = null;
	}
	
	/**
	 * Packet type codes, sent as the first byte of every packet.
	 */
	private final static int PACKET_PORTLIST_REQUEST = 1;
	private final static int PACKET_PORTLIST_RESPONSE = 2;
	private final static int PACKET_OPEN = 3;
	private final static int PACKET_OPENRESPONSE = 4;
	private final static int PACKET_GETDEVID = 5;
	private final static int PACKET_MIDIIN = 6;
	private final static int PACKET_MIDIOUT = 7;	
	
}
