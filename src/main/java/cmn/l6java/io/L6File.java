package cmn.l6java.io;

import java.io.File;
import java.net.URI;

/**
 * Support for "virtual filesystems". A virtual file will have a ? in its path. The portion before the ? denotes the
 * directory on disk, and the name following the ? up to the next separator is the file holding the virtual filesystem.
 * The remainder of the path is used to resolve the path within the virtual filesystem.
 */
public class L6File extends File
{
  /**
   * Marks the split between the directory on disk and the virtual filesystem file.
   */
  public static final char VIRTUAL_PATH_PREFIX_CHARACTER = '?';
  private L6VirtualFileSystem m_virtual_fs_root = null;

  public L6File(File parent)
  {
    super(parent.getAbsolutePath());
    // Runs only as a check; nothing is stored, so the root field stays null.
    OpenVirtualFSRoot();
  }

  public L6File(String pathname)
  {
    super(pathname);
    OpenVirtualFSRoot();
  }

  public L6File(L6File parent, String child)
  {
    super(parent, child);
    OpenVirtualFSRoot();
  }

  public L6File(String parent, String child)
  {
    super(parent, child);
    OpenVirtualFSRoot();
  }

  public L6File(URI uri)
  {
    super(uri);
    OpenVirtualFSRoot();
  }

  /**
   * True whenever the path holds a '?', even if the virtual filesystem file does not exist.
   */
  public boolean IsVirtual()
  {
    if (m_virtual_fs_root != null)
      return true;
    return getPath().indexOf('?') != -1;
  }

  /**
   * Checks whether the path refers to an existing virtual filesystem file.
   * @return Returns true if the virtual filesystem file exists. False implies this is just raw data.
   */
  public boolean OpenVirtualFSRoot()
  {
    if (m_virtual_fs_root != null)
      return true;

    String pathname = getPath();
    // First '?' only; any later '?' is part of the name or inner path.
    int vfs_prefix_index = pathname.indexOf(VIRTUAL_PATH_PREFIX_CHARACTER);
    if (vfs_prefix_index == -1)
      return false;

    // OK this is virtual.

    // Now parse our fields out of this file name
    File root_path = new File(pathname.substring(0, vfs_prefix_index));
    String fs_name = null;
    // The name runs from just past the '?' to the next separator. For
    // "c:/test/?Vetta2Bundle.l6t/bank/patch" with '/' as separator this gives "Vetta2Bundle.l6t"
    // under "c:/test/". With no separator after the name, the path counts as raw data.
    for (int i=vfs_prefix_index; i<pathname.length() && fs_name==null; i++)
    {
      char c = pathname.charAt(i);
      if (c==File.separatorChar)
        fs_name = pathname.substring(vfs_prefix_index + 1, i);
    }
    // Hopefully we got it. If not, there's not enough field, so just assume it's just data at this point
    if (fs_name == null)
      return false;

    // OK now we know the filename of our virtual filesystem.
    // If it doesn't exist, then treat as just raw data
    File filesystem_file = new File(root_path, fs_name);
    if (!filesystem_file.exists())
      return false;

    return true;
  }


  public static void main(String[] args)
  {
    L6File test = new L6File("c:/test/?Vetta2Bundle.l6t/bank/patch");
    test.OpenVirtualFSRoot();
  }


}
