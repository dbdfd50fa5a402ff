/*
 * Folder in a virtual tree that lists its child folders and files as untyped vectors.
 */
package cmn.l6java.io;

import java.util.Vector;

public interface
L6VirtualFolder
{
	public Vector
	ListVirtualFolders( );

	public Vector
	ListVirtualFiles( );
}
