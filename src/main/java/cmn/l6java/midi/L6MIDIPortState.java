/*
 * Scans an engine for devices and wraps each one found. DetectDevices holds the engine lock for
 * the whole scan: it opens ports through the subclass hook, asks the engine for device indices,
 * turns each index into a device object through the subclass factory, then closes the engine.
 * HWMIDIPorts opens a pair of named input and output ports, while L6HWMIDIPorts opens one L6HW
 * device.
 */
package cmn.l6java.midi;

import cmn.l6java.midi.L6MIDIJava.L6MIDIJava;

public abstract class L6MIDIPortState 
{
	public L6MIDIDeviceIO[]	DetectDevices( L6MIDIEngine engine )
	{
		L6MIDIDeviceIO[]	list = null;

		engine.Lock( this, -1 );
		{
			// The engine is closed whether or not the open succeeded; the list stays null if
			// opening fails or no indices come back.
			if( _OpenPortsForScan(engine) )
			{
				int[] indedes = engine.DetectDevices( true );
				if( indedes!=null && indedes.length>0 )
				{
					list = new L6MIDIDeviceIO[indedes.length];
					for( int i=0;i<indedes.length;i++ )
						list[i] = _CreateDeviceIO( engine, indedes[i] );
				}
			}
			engine.Close();
		}
		engine.Unlock( this );

		return(list);
	}
	
	protected abstract boolean _OpenPortsForScan( L6MIDIEngine engine );
	protected abstract L6MIDIDeviceIO _CreateDeviceIO( L6MIDIEngine engine, int dev_index );

	public static class HWMIDIPorts extends L6MIDIPortState
	{
		String	m_in_name = null;
		String	m_out_name = null;
		
		public HWMIDIPorts( String in_name, String out_name )
		{
			m_in_name = in_name;
			m_out_name = out_name;
		}
		
		public String toString()
			{ return("MIDI: in='" + m_in_name + "' out='" + m_out_name + "'"); }
		
		@Override // L6MIDIPortState
		protected boolean _OpenPortsForScan( L6MIDIEngine engine )
			{ return( engine.Open(m_out_name, m_in_name) ); }

		@Override
		protected L6MIDIDeviceIO _CreateDeviceIO( L6MIDIEngine engine, int dev_index )
			{ return( new L6MIDIDeviceIO.HWPorts(engine,this,dev_index) ); }
	}
	
	public static class L6HWMIDIPorts extends L6MIDIPortState
	{
		L6MIDIJava.L6HWDevice	m_l6hw_dev = null;
		
		public L6HWMIDIPorts( L6MIDIJava.L6HWDevice l6hw_dev )
		{
			m_l6hw_dev = l6hw_dev;
		}

		public String toString()
			{ return("L6HW: " + m_l6hw_dev.GetName()); }

		@Override
		protected L6MIDIDeviceIO _CreateDeviceIO( L6MIDIEngine engine, int dev_index )
			{ return( new L6MIDIDeviceIO.L6HWPorts(engine,this,dev_index) ); }

		@Override
		protected boolean _OpenPortsForScan(L6MIDIEngine engine)
			{ return( engine.OpenL6HW(m_l6hw_dev) ); }
	}
}
