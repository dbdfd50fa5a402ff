/*
 * Contract for an IFF container that reports its code and type, takes raw chunks and nested
 * containers, and returns a container when closed. FCC_FORM and FCC_LIST are packed from four
 * characters by L6IFFUtils.FCC.
 */
package cmn.l6java.io.iff;

import cmn.l6java.core.L6Buffer;

public interface
IL6IFFContainer
{
	public static final int		INVALID_CHUNK	= 0x00;
	public static final int		UNRECOGNIZED_CHUNK	= 0x01;
	public static final int		CHUNK_OK		= 0x02;

	public static final int		FCC_FORM		= L6IFFUtils.FCC( 'F', 'O', 'R', 'M' );
	public static final int		FCC_LIST		= L6IFFUtils.FCC( 'L', 'I', 'S', 'T' );

	public int
	GetIFFContainer_FourCharCode( );

	public int
	GetIFFContainer_Type( );

	public void
	WriteIFFContainer( IL6IFFWriter a_dst );

	public int
	AddIFFChunk( int a_fcc, L6Buffer a_raw );

	public IL6IFFContainer
	AddIFFContainer( int a_fcc );

	public IL6IFFContainer
	CloseIFFContainer( );
}
