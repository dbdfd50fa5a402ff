package cmn.l6java.io;

import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

/**
 * By this I mean operations specific to the actual computer filesystem / OS.
 */
public class L6FileSystem extends FileSystemView
{
  /**
   * Shared instance, created when the class loads.
   */
  private static L6FileSystem g_instance = new L6FileSystem();

  /**
   * Platform view fetched once, at construction; almost every method here just passes through to
   * it.
   */
  protected FileSystemView m_platform_filesystem = getFileSystemView();

  public static L6FileSystem GetInstance()
  {
    return g_instance;
  }

  /**
   * Creates a new folder with a default folder name.
   */
  public File createNewFolder(File parent) throws IOException
  {
    // Asks the platform view for a new one on each call rather than using the stored one.
    return javax.swing.filechooser.FileSystemView.getFileSystemView().createNewFolder(parent);
  }

  public Boolean isTraversable(File f)
  {
    return m_platform_filesystem.isTraversable(f);
  }

  /**
  * Returns the file name as it is known in the OS
  */
  public String getSystemDisplayName(File f)
  {
    return m_platform_filesystem.getSystemDisplayName(f);
  }

  /**
  * Returns the type of a file, such as "Music File"
  */
  public String getSystemTypeDescription(File f)
  {
    return m_platform_filesystem.getSystemTypeDescription(f);
  }

  /**
  * Returns the icon of a file
  */
  public Icon getSystemIcon(File f)
  {
    return m_platform_filesystem.getSystemIcon(f);
  }

  /**
  * Whether the file is a parent of the given child
  */
  public boolean isParent(File folder, File file)
  {
    return m_platform_filesystem.isParent(folder, file);
  }

  /**
   * Return a File.
   */
  public File getChild(File parent, String fileName)
  {
    return m_platform_filesystem.getChild(parent, fileName);
  }

  /**
   * Whether the file is a file
   */
  public boolean isFileSystem(File f)
  {
    return m_platform_filesystem.isFileSystem(f);
  }

  /**
   * Whether the file is hidden
   */
  public boolean isHiddenFile(File f)
  {
    return m_platform_filesystem.isHiddenFile(f);
  }

  /**
  * Returns a File object for the given parent and file.
  */
  public File createFileObject(File dir, String filename)
  {
    return m_platform_filesystem.createFileObject(dir, filename);
  }

  /**
  * Returns a File object constructed from the given path string.
  */
  public File createFileObject(String path)
  {
    return m_platform_filesystem.createFileObject(path);
  }

  /**
  * Gets the list of shown (i.e. not hidden) files.
  */
  public File[] getFiles(File dir, boolean useFileHiding)
  {
    return m_platform_filesystem.getFiles(dir, useFileHiding);
  }

  /**
  * Returns the parent directory of dir.
  */
  public File getParentDirectory(File dir)
  {
    return m_platform_filesystem.getParentDirectory(dir);
  }

  /**
  * Returns the home directory.
  */
  public File getHomeDirectory()
  {
    return m_platform_filesystem.getHomeDirectory();
  }

  /**
  * Return the default directory
  */
  public File getDefaultDirectory()
  {
    return m_platform_filesystem.getDefaultDirectory();
  }

  /**
  * Returns whether a file is a root on a drive.
  */
  public boolean isDrive(File dir)
  {
    return m_platform_filesystem.isDrive(dir);
  }

  /**
  * Returns whether a file is a floppy drive.
  */
  public boolean isFloppyDrive(File dir)
  {
    return m_platform_filesystem.isFloppyDrive(dir);
  }

  /**
  * Return all root partitions on this computer
  */
  public File[] getRoots()
  {
    return m_platform_filesystem.getRoots();
  }

  /**
  * Determines if the given file is a "Computer" object or similar
  * object that is not a real file, but merely a container for
  * root file systems.
  */
  public boolean isComputerNode(File dir)
  {
    return m_platform_filesystem.isComputerNode(dir);
  }

  /**
  * Determines if the given file is a root in the navigatable tree(s).
  */
  public boolean isRoot(File f)
  {
    return m_platform_filesystem.isRoot(f);
  }

  ////////////////////////////////////////////////////
  //
  // In general, we don't need to expose these
  //
  ////////////////////////////////////////////////////


  /**
  * Create a FileSystemRoot.
  *
  * @param f a <code>File</code> to be made into a FileSystemRoot
  * @return a new {@link FileSystemRoot}
  */
  protected File createFileSystemRoot(File f)
  {
    // Only this method uses the base class behaviour rather than the platform view.
    return super.createFileSystemRoot(f);
  }


  /**
  * Returns whether the file is a root of the filesystem.
  */
  public boolean isFileSystemRoot(File dir)
  {
    return m_platform_filesystem.isFileSystemRoot(dir);
  }
}
