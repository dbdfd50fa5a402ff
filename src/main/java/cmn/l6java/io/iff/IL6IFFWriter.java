/*
 * Writes IFF containers, chunks and arbitrary objects, either one at a time or from an iterator,
 * an array or a vector.
 */
package cmn.l6java.io.iff;

import java.util.Iterator;
import java.util.Vector;

public interface
IL6IFFWriter
{
	public void
	WriteContainer( IL6IFFContainer a_cont );

	public void
	WriteChunk( IL6IFFChunk a_chunk );

	public void
	WriteObject( Object a_obj );

	public void
	WriteObjects( Iterator a_itr );

	public void
	WriteObjects( Object[] a_obj_array );

	public void
	WriteObjects( Vector a_v );
}
