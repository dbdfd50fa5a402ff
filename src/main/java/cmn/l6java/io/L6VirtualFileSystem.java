/*
 * Root of a virtual tree that lists its folders and files as untyped vectors.
 */
package cmn.l6java.io;

import java.util.Vector;

public interface
L6VirtualFileSystem
{
	public Vector
	ListVirtualFolders( );

	public Vector
	ListVirtualFiles( );
}
