/*
 * Empty marker type for file entries in a virtual tree.
 */
package cmn.l6java.io;

public interface
L6VirtualFile
{
}
