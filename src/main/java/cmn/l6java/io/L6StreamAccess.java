/*
 * Wraps an IL6ByteStream with typed reads and writes: single bytes, byte arrays, default-charset
 * strings, two-byte-per-char strings, big-endian 32-bit ints and floats, and one-byte booleans.
 * Every method forwards to the stream held in m_stream, so a stream must be set by the constructor
 * or by SetStream before any call. Each read or write moves the stream's position, and the seek
 * methods set that position to zero or to the stream's reported length.
 */
package cmn.l6java.io;

import java.io.EOFException;
import java.io.IOException;

public class
L6StreamAccess
{
	/////////////////////////////////////////////////////////////////////////////////////
	protected IL6ByteStream		m_stream					= null;

	public
	L6StreamAccess( IL6ByteStream a_stream )
	{
		m_stream	= a_stream;
	}

	public
	L6StreamAccess()
	{
	}

	public IL6ByteStream
	GetStream()
	{
		return( m_stream );
	}

	public void
	SetStream( IL6ByteStream a_stream )
	{
		m_stream	= a_stream;
	}

	public void
	SeekToEnd( )
			throws IOException
	{
		m_stream.Seek( m_stream.GetLength( ) );
	}

	public void
	SeekToBeginning( )
			throws IOException
	{
		m_stream.Seek( 0 );
	}

	public byte
	ReadByte( )
			throws IOException
	{
		byte[]		buffer		= new byte[ 1 ];
		m_stream.ReadBytes( buffer );
		return( buffer[ 0 ] );
	}

	public int
	ReadBytes( byte[] a_bytes )
			throws IOException
	{
		return( m_stream.ReadBytes( a_bytes ) );
	}

	public byte[]
	ReadBytes( int a_count )
			throws IOException
	{
		byte[]			buffer		= new byte[ a_count ];
		byte[]			ret			= null;
		int				bytes_read	= m_stream.ReadBytes( buffer );
		// A negative count from the stream makes this method return null. Otherwise the result is
		// trimmed to the count actually read, so a count of 3 for a request of 8 gives a 3-byte
		// array.
		if	( bytes_read >= 0 )
		{
			ret						= new byte[ bytes_read ];
			for	( int i = 0; i < bytes_read; i++ )
			{
				ret[ i ]			= buffer[ i ];
			}
		}

		return( ret );
	}

	public String
	ReadString( int a_length )
			throws IOException, EOFException
	{
		byte[]			bytes;
		String			ret				= null;

		bytes							= new byte[ a_length ];

		// A short read throws EOFException instead of returning a partial string. The length is a
		// byte count, and the bytes are decoded with the platform default charset.
		if	( ReadBytes( bytes ) != a_length )
		{
			throw( new EOFException( ) );
		}

		ret								= new String( bytes );

		return( ret );
	}

	public String
	ReadUnicodeString( int a_length )
			throws IOException, EOFException
	{
		byte[]			bytes;
		char[]			chars;
		String			ret				= null;

		bytes							= new byte[ a_length * 2 ];
		chars							= new char[ a_length ];

		if	( ReadBytes( bytes ) != a_length * 2 )
		{
			throw( new EOFException( ) );
		}

		// Each char takes two bytes, high byte first, so 0x00 0x41 gives 0x0041 ('A'). The 0xFF
		// mask keeps a negative byte such as 0xE9 from sign-extending over the other byte.
		for	( int i = 0; i < a_length; i++ )
		{
			chars[ i ]					=
				( char ) ( ( ( ( int ) bytes[ i * 2 ] ) & 0xFF ) << 8 |
							( ( ( int ) bytes[ ( i * 2 ) + 1 ] ) & 0xFF ) );
		}

		ret								= new String( chars );

		return( ret );
	}

	public int
	Read32( )
			throws IOException, EOFException
	{
		byte[]			bytes;
		int				ret;

		bytes							= new byte[ 4 ];

		if	( ReadBytes( bytes ) != 4 )
		{
			throw( new EOFException( ) );
		}

		// Big-endian, so bytes 0x01 0x02 0x03 0x04 give 0x01020304. Without the masks, a byte like
		// 0xFF would become -1 and fill the upper bits.
		ret								= ( ( ( bytes[ 0 ] & 0xFF ) << 24 )
											| ( ( bytes[ 1 ] & 0xFF ) << 16 )
											| ( ( bytes[ 2 ] & 0xFF ) << 8 )
											| ( bytes[ 3 ] & 0xFF ) );

		return( ret );
	}

	public float
	ReadFloat32( )
			throws IOException, EOFException
	{
		// Reinterprets the four bytes as IEEE 754 float bits, the inverse of WriteFloat32.
		return( Float.intBitsToFloat( Read32( ) ) );
	}

	public void
	WriteByte( byte a_val )
			throws IOException
	{
		byte[]		data	= new byte[ 1 ];
		data[ 0 ]			= a_val;
		m_stream.WriteBytes( data );
	}

	public void
	WriteBytes( byte[] a_bytes )
			throws IOException
	{
		m_stream.WriteBytes( a_bytes );
	}

	public void
	WriteString( String a_string )
			throws IOException
	{
		// getBytes uses the platform default charset, so ReadString decodes this only when both
		// sides share that charset and are given the byte count, not the char count.
		m_stream.WriteBytes( a_string.getBytes( ) );
	}

	public void
	WriteUnicodeString( String a_source )
			throws IOException
	{
		int				len				= a_source.length( );

		byte[]			bytes			= new byte[ len * 2 ];
		char[]			chars			= new char[ len ];

		a_source.getChars( 0, len, chars, 0 );

		for	( int i = 0; i < len; i++ )
		{
			// Mirrors ReadUnicodeString by writing the high byte, then the low byte, of each char,
			// so len chars produce len*2 bytes.
			bytes[ i * 2 ]				= ( byte ) ( ( chars[ i ] >> 8 ) & 0xff );
			bytes[ ( i * 2 ) +1 ]		= ( byte ) ( chars[ i ] & 0xff );
		}

		m_stream.WriteBytes( bytes );
	}

	public void
	Write32( int a_32 )
			throws IOException
	{
		byte[]		data				= new byte[ 4 ];

		// Uses the same big-endian byte order that Read32 expects.
		data[ 0 ]						= ( byte ) ( ( ( a_32 >> 24 ) & 0xff ) );
		data[ 1 ]						= ( byte ) ( ( ( a_32 >> 16 ) & 0xff ) );
		data[ 2 ]						= ( byte ) ( ( ( a_32 >> 8 ) & 0xff ) );
		data[ 3 ]						= ( byte ) ( ( ( a_32 ) & 0xff ) );

		m_stream.WriteBytes( data );
	}

	public void
	WriteFloat32( float a_32 )
			throws IOException
	{
		Write32( Float.floatToIntBits( a_32 ) );
	}

	public void
	WriteBoolean( boolean a_val )
			throws IOException
	{
		// Written as 1 or 0; ReadBoolean treats any nonzero byte as true.
		WriteByte( ( byte ) ( a_val ? 1 : 0 ) );
	}

	public boolean
	ReadBoolean( )
			throws IOException
	{
		return( ReadByte( ) != 0 );
	}
}
