/*
 * IFF chunk whose payload stays as uninterpreted bytes in the L6Buffer it extends, tagged with a
 * four-character code given by the caller. Reading copies the whole source buffer and always
 * reports success. Writing appends this buffer to the destination, and toString shows the code as
 * text.
 */
package cmn.l6java.io.iff;

import cmn.l6java.core.L6Buffer;

public class
L6IFFChunk_RawBytes
		extends L6Buffer
		implements IL6IFFChunk
{
	private int				m_fcc				= L6IFFUtils.FCC( 'D', 'U', 'M', 'B' );

	public
	L6IFFChunk_RawBytes( int a_fcc )
	{
		super( 32, true );
		Flush( );

		m_fcc						= a_fcc;
	}

	public
	L6IFFChunk_RawBytes( int a_fcc, L6Buffer a_src )
	{
		super( 32, true );

		m_fcc								= a_fcc;

		if	( a_src != null )
		{
			ReadIFFChunk( a_src );
		}
	}

	public boolean
	ReadIFFChunk( L6Buffer a_src )
	{
		boolean				ret				= true;

		Copy( a_src );

		return( ret );
	}

	public void
	WriteIFFChunk( L6Buffer a_dst )
	{
		a_dst.WriteBuffer( this );
	}

	public String
	toString( )
	{
		String				ret				= L6IFFUtils.FCC2String( m_fcc );

		return( ret );
	}

	public int
	GetIFFChunk_FourCharCode( )
	{
		return( m_fcc );
	}
}
