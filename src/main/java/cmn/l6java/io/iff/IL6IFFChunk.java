/*
 * Contract for an IFF chunk: it reports its four-character code and reads from or writes to an
 * L6Buffer.
 */
package cmn.l6java.io.iff;

import cmn.l6java.core.L6Buffer;

public interface
IL6IFFChunk
{
	public int
	GetIFFChunk_FourCharCode( );

	public boolean
	ReadIFFChunk( L6Buffer a_src );

	public void
	WriteIFFChunk( L6Buffer a_dst );
}
