/*
 * Factory that builds a container or chunk for a given four-character code.
 */
package cmn.l6java.io.iff;

public interface
IL6IFFMap
{
	public IL6IFFContainer
	CreateContainer( int a_fcc );

	public IL6IFFChunk
	CreateChunk( int a_fcc );
}
