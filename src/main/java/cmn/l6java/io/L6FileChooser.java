package cmn.l6java.io;

import cmn.l6java.gui.L6MsgDialog;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Runs a load or save dialog through either Swing or AWT and applies the chosen filter's name
 * correction, an overwrite prompt and a parent directory check.
 */
public class L6FileChooser
{
  private ChooserBase m_chooser;
  
  private Component m_parent = null;
  private int m_mode = -1;

  public static final int LOAD = 0;
  public static final int SAVE = 1;
  public static final int SAVE_ASKOVERWRITE = 2;

  /**
   * When false, the AWT dialog is used, unless only directories may be chosen.
   */
  public static boolean OPT_USE_SWING_FILECHOOSER = true;
  
  /**
   * One filter object serves as a Swing filter, an io FileFilter and an AWT FilenameFilter, all
   * routed to AcceptFileChooserFile.
   */
  public static abstract class Filter extends javax.swing.filechooser.FileFilter implements java.io.FileFilter, FilenameFilter
  {
    public boolean accept(File dir, String filename)
    {
      File f = new File(dir, filename);
      return AcceptFileChooserFile(f);
    }

    public boolean accept(File f)
    {
      return AcceptFileChooserFile(f);
    }

    public String getDescription()
    {
      return GetFileChooserFilterDescription();
    }

    /**
     * Return true if this File is OK with this filter.
     * Since a file chooser will test both files and directories,
     * specifying false for a directory will not make the chooser not show the directory,
     * but in this case the choosing of the directory will not result in a valid selection
     * (whereas specifying false for a file AND returning true for a directory WILL make
     * the chooser show but disallow the file(s)).
     * IMPORTANT: Only return 'true' for valid file selections within the selection directory.
     * Do not return 'true' for directories.
     */
    public abstract boolean AcceptFileChooserFile(File filename);
    public abstract String GetFileChooserFilterDescription();
    /**
     * Called when a file selection has been made.
     * @return Returns the filename that will be used. Note that the result of this function should ALWAYS also
     * evaluate as an Accept() for the filter. You don't need to make sure that the parent directory exists, L6FileChooser
     * checks that.
     */
    public abstract File ModifyFileChooserSaveFile(File file);
  }

  private abstract class ChooserBase
  {
    protected int m_mode;
    public abstract File Show();
    public abstract void SetTitle(String title);
    public abstract void SetFile(File f);
    public abstract Filter GetFilter();
    public abstract void Destroy();
  }

  private class SwingFileChooser extends ChooserBase
  {
    private Component m_parent;
    private JFileChooser m_plaf_chooser = new JFileChooser();

    /**
     * filters must hold at least one entry; the first becomes the active filter.
     */
    public SwingFileChooser(Component parent, File initial_file, int mode, Filter[] filters, boolean allow_allfiles, boolean choose_only_dirs)
    {
      m_plaf_chooser.setFileSelectionMode(choose_only_dirs ? JFileChooser.DIRECTORIES_ONLY :  JFileChooser.FILES_ONLY);
      m_plaf_chooser.setMultiSelectionEnabled(false);
      for (int i=0; i<filters.length; i++)
        m_plaf_chooser.addChoosableFileFilter(filters[i]);
      m_plaf_chooser.setAcceptAllFileFilterUsed(allow_allfiles);
      m_plaf_chooser.setFileFilter(filters[0]);
      SetFile(initial_file);
      m_mode = mode;
      m_parent = parent;
    }

    public File Show()
    {
      int retval = JFileChooser.CANCEL_OPTION;
      if (m_mode == LOAD)
      {
        retval = m_plaf_chooser.showOpenDialog(m_parent);
      }
      else
      {
        retval = m_plaf_chooser.showSaveDialog(m_parent);
      }
      if (retval == JFileChooser.CANCEL_OPTION)
        return null;
      File f = m_plaf_chooser.getSelectedFile();
      return f;
    }

    public void SetTitle(String title)
    {
      m_plaf_chooser.setDialogTitle(title);
    }

    public void SetFile(File f)
    {
      //On Windows a directory becomes the current directory rather than the selected file
      boolean f_is_directory = f==null ? false : (L6StaticUtils.IsWindows() ? f.isDirectory() : false);
      File dir = f==null ? null : (f_is_directory ? f : f.getParentFile());
      File file = f==null ? null : (f_is_directory ? null : f);
      m_plaf_chooser.setCurrentDirectory(dir);
      m_plaf_chooser.setSelectedFile(file);
    }

    public Filter GetFilter()
    {
      FileFilter ff = m_plaf_chooser.getFileFilter();
      if (ff instanceof Filter)
        return (Filter) ff;
      return null;
    }

    public void Destroy()
    {
    }
  }

  /**
   * FileDialog cannot choose directories or offer several filters, so only one filter is kept.
   */
  private class AWTFileChooser extends ChooserBase
  {
    private Component m_parent = null;
    private FileDialog m_plaf_chooser;
    private Filter m_filter = null;
    private File m_file = null;
    private boolean m_only_dirs = false;
    private boolean m_allow_allfiles = false;

    public AWTFileChooser(Component parent, File initial_file, int mode, Filter filter, boolean allow_all_files, boolean choose_only_dirs)
    {
      m_mode = mode;
      m_parent = parent;
      m_filter = filter;
      m_file = initial_file;
      m_only_dirs = choose_only_dirs;
      m_allow_allfiles = allow_all_files;
      Create();
    }

    /**
     * Throws away any earlier dialog and builds a fresh one using the stored mode, file and
     * filter.
     */
    private void Create()
    {
      Frame frame = L6StaticUtils.GetFrame(m_parent);
      if (m_plaf_chooser != null)
        m_plaf_chooser.dispose();
      // Any mode other than LOAD, including SAVE_ASKOVERWRITE, opens a save dialog.
      m_plaf_chooser = new FileDialog(frame, m_mode == LOAD ? "Load" : "Save", m_mode == LOAD ? FileDialog.LOAD : FileDialog.SAVE);
      SetFile(m_file);
      m_plaf_chooser.setFilenameFilter(m_filter);
    }

    public File Show()
    {
      // A new dialog per show, so the last chosen file is preselected.
      Create();
      m_plaf_chooser.setLocationRelativeTo(null); //centres to screen
      m_plaf_chooser.show();
      // The chosen name and directory are still read from the dialog after dispose.
      Destroy();
      String filename = m_plaf_chooser.getFile();
      String dir = m_plaf_chooser.getDirectory();
      // Either one being null means the user cancelled.
      if (filename == null || dir == null)
        return null;
      //When choosing directories, the chosen file's directory is returned
      m_file = m_only_dirs ? new File(dir) : new File(dir, filename);
      return m_file;
    }

    public void SetTitle(String title)
    {
      m_plaf_chooser.setTitle(title);
    }

    public void SetFile(File f)
    {
      File dir = f==null ? null : (f.isDirectory() ? f : f.getParentFile());
      File file = f==null ? null : (f.isDirectory() ? null : f);
      m_plaf_chooser.setDirectory(dir==null ? null : dir.getPath());
      m_plaf_chooser.setFile(file==null ? null : file.getName());
    }

    public Filter GetFilter()
    {
      FilenameFilter ff = m_plaf_chooser.getFilenameFilter();
      if (ff instanceof Filter)
        return (Filter) ff;
      return null;
    }

    public void Destroy()
    {
      m_plaf_chooser.dispose();
    }
  }

  public L6FileChooser(Component parent, File initial_file, int mode, Filter filter, boolean allow_all_files, boolean choose_only_dirs)
  {
    this(parent, initial_file, mode, new Filter[] { filter }, allow_all_files, choose_only_dirs);
  }

  public L6FileChooser(Component parent, File initial_file, int mode, Filter[] filters, boolean allow_all_files, boolean choose_only_dirs)
  {
    m_parent = parent;
    m_mode = mode;
    // The AWT path is used only if Swing is switched off and files, not directories, are chosen.
    boolean use_awt = !OPT_USE_SWING_FILECHOOSER && !choose_only_dirs;  //FileDialog only supports selecting files, not dirs
    if (use_awt)
      m_chooser = new AWTFileChooser(parent, initial_file, mode, filters[0], allow_all_files, choose_only_dirs);
    else
      m_chooser = new SwingFileChooser(parent, initial_file, mode, filters, allow_all_files, choose_only_dirs);
  }

  /**
   * Repeats the dialog until a result is final. Returns null on cancel, when the parent directory
   * is missing, or on LOAD when the file does not exist.
   */
  public File Show()
  {
    while (true)
    {
      File f=null;
  
      f = m_chooser.Show();
  
      Filter filter = m_chooser.GetFilter();
  
      // On macOS an existing pick is kept as is, with no name correction and no overwrite prompt.
      boolean skip_makesavefile = L6StaticUtils.IsMacOS() && f != null && f.exists();
      if (f != null && filter != null && !skip_makesavefile)
        f = filter.ModifyFileChooserSaveFile(f);  //Method allows some kind of correction of the filename.
      

      // Checked after the filter's correction, because it may have changed which file exists.
      if (f != null && f.exists() && m_chooser.m_mode == SAVE_ASKOVERWRITE)
      {
        // An existing pick on macOS is accepted without asking.
        if (skip_makesavefile || L6FileUtils.AskOverwrite(f))
        {
          m_chooser.Destroy();
          return f;  //Keep
        }
        else
        {
          m_chooser.SetFile(f);  //Preselect the file again for the next attempt
          if (m_chooser instanceof AWTFileChooser)
          {
            //Recreate the dialog so that it shows the file again
            m_chooser.Destroy();
            ((AWTFileChooser) m_chooser).Create();
          }
          // Loops back to show the dialog again with the rejected file preselected.
          continue;  //User said no, answer again
        }
      }
      m_chooser.Destroy();
      //The filter may have changed f, need to revalidate
      if (f != null && f.getParentFile() != null)
        if (!f.getParentFile().exists())
        {
          L6MsgDialog.ShowMsg(m_parent, "Error", "The specified directory does not exist.");
          return null;
        }
  
      //Check if file even exists
      if (f != null && m_mode == LOAD)
        if (!f.exists())
          return null;
  
      return f;
    }
  }

  public void SetTitle(String title)
  {
    m_chooser.SetTitle(title);
  }
}
