package cmn.l6java.gui.patch;

import cmn.l6java.core.L6Globals;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6Frame;
import cmn.l6java.gui.L6GUIUtils;
import cmn.l6java.gui.L6GridBagConstraints;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6MenuBar;
import cmn.l6java.gui.L6MsgDialog;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.L6PopupMenu;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.gui.components.L6TextField;
import cmn.l6java.gui.components.L6ToggleActionButton;
import cmn.l6java.io.L6FileChooser;
import cmn.l6java.io.L6FileUtils;
import cmn.l6java.io.L6ToneFileFilter;
import cmn.l6java.io.iff.L6IFFUtils;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchPath;
import cmn.l6java.utils.L6StaticUtils;
import cmn.l6java.utils.platform.L6PlatformUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.Box;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 Shows a bundle to the user in a tree and provides a set of
  functions for them to edit and manage the bundle.
*/
public class L6BundleBrowser implements L6PatchTree.PatchTreeHandler, ActionListener
{
  public static boolean ALLOW_DUPLICATE_NAMES = true;
  
  public static interface BundleBrowserHandler
  {
    /**
     Called when the edit (or preview) button is pressed for a tone.
    */
    public void OnBundleBrowserEdit(L6BundleBrowser bundle_browser, L6Patch tone, boolean edit);
    
    /**
     Called when the state of the bundle browser changes (modified, enabled etc)
    */
    public void OnBundleBrowserStateChanged(L6BundleBrowser bundle_browser);

    /**
     Called when the selection in the tree changes.
    */
    public void OnBundleBrowserSelectionChanged(L6BundleBrowser bundle_browser);
    
    /**
     Called if the user tries to move the bundle to its own window. Return true to allow this.
    */
    public boolean OnBundleBrowserToFrame(L6BundleBrowser bundle_browser);
    
    /**
     Called when the bundle browser is destroyed.
    */
    public void OnBundleBrowserDestroyed(L6BundleBrowser bundle_browser);
    
    /**
     Called when we need to load a dropped file.
    */
    public Object OnBundleBrowserGetObjectForFile(File file);
    
    /**
     Called when we need to know the file extension for a patch tree object.
    */
    public String OnBundleBrowserOnGetFileExtForPatchTreeObject(L6BundleBrowser bundle_browser, Object ob);
  }
  
  /**
   Standard constructor.
   @param bundle The bundle to show to the user.
   @param file The original file the bundle came from 
  */
  public L6BundleBrowser(L6Bundle bundle, File file, BundleBrowserHandler handler, L6PatchTree.BundleStructureValidator validator)
  {
    Create(bundle, file, handler, validator);
  }
  
  /*
   Sets the parent window used for dialogs.
  */
  public void SetParentWindow(Window window)
  { 
    m_parent_window = window; 
  }
  
  public Window GetParentWindow()
  { 
    if (m_parent_window == null)
    {
      Component top = GetTreeComponent();
      m_parent_window = SwingUtilities.getWindowAncestor(top);
    }
    return m_parent_window; 
  }
  
  private void Create(L6Bundle bundle, File file, BundleBrowserHandler handler, L6PatchTree.BundleStructureValidator validator)
  {
    // An empty or null bundle name is filled from the file name without extension, only when there
    // is a file.
    if ((bundle!=null) && ((bundle.GetName()==null) || (bundle.GetName().equals(""))))
      if (file!=null)
        bundle.SetName(L6FileUtils.GetNameWithoutExtension(file));
    m_handler = handler;
    m_file = file;
    L6PatchTreeRenderer renderer = new L6PatchTreeRenderer();
    Font font = L6GUIUtils.GetDefaultFont();
    if (font!=null)
      renderer.setFont(font);
    m_tree = new L6PatchTree(bundle, this, renderer);
    m_tree.SetValidator(validator);
    // create the popup to handle actions
    m_popup = new L6PopupMenu(m_tree);
    m_popup.AddMenuItem("Edit", this, kEDIT);
    m_popup.AddMenuItem("Load", this, kPREVIEW);
    m_popup.AddSeperator();
    m_popup.AddMenuItem("New Folder", this, kNEWFOLDER);
    m_popup.AddSeperator();
    m_popup.AddMenuItem("Rename", this, kRENAME);
    m_popup.AddMenuItem("Delete", this, kDELETE);
    m_popup.AddSeperator();
    m_popup.AddMenuItem("Move To Window", this, kTOFRAME);
    SetModified(false);
    UpdateCanDos();
    // Registering must come after m_tree is built, since AddBrowser reads the bundle and source
    // file through it.
    BundleBrowserMap.AddBrowser(this);
  }
  
  public void Destroy()
  {
    // Guards against a second Destroy, so the handler is told and the map is cleaned up only once.
    if (!m_destroyed)
    {
      m_destroyed = true;
      m_handler.OnBundleBrowserDestroyed(this);
      BundleBrowserMap.RemoveBrowser(this);
    }
  }
  
  /**
   Sets the directory the save dialog starts in when the bundle has no source file.
   @param dir The default directory.
  */
  public void SetDefaultDirectory(File dir)
  {
    m_default_dir = dir;
  }
  
  /**
   Returns the tree that we are using.
  */
  public L6PatchTree GetTreeComponent()
  {
    return m_tree;
  }
  
  /**
   Indicates whether the user can do any editing at all.
  */
  public boolean CanEdit()
  {
    return m_can_edit;
  }
  
  /**
   Indicates whether the user can preview the selected tones.
  */
  public boolean CanPreview()
  {
    return m_can_preview;
  }
  
  /**
   Indicates whether the user can delete the selection from the tree.
  */
  public boolean CanDelete()
  {
    return m_can_delete;
  }
  
  /**
   Indicates whether the user can do a save at this point.
  */
  public boolean CanSave()
  {
    return m_can_save;
  }

  /**
   Indicates whether the user can create new folders.
  */
  public boolean CanCreateNewFolder()
  {
    return m_can_create_new_folder;
  }
  
  /**
   Indicates whether the user can rename.
  */
  public boolean CanRename()
  {
    return m_can_rename;
  }
  
  /**
   Indicates whether we are looking at a bundle that has locked stuff in it.
  */
  public boolean ContainsLockedBanks()
  {
    return m_contains_locked_banks;
  }
  
  public boolean OnEditObject(Object ob)
  {
    Edit(true);
    return true;
  }
  
  public void OnPostModifyPatchTree()
  {
    SetModified(true);
    m_tree.GetBundle().ValidateChildren();
  }

  public void OnTreeSelectionChanged()
  {
    UpdateCanDos();
    m_handler.OnBundleBrowserSelectionChanged(this);
  }
  
  public String OnGetFileExtForPatchTreeObject(Object ob)
  {
    return m_handler.OnBundleBrowserOnGetFileExtForPatchTreeObject(this, ob);
  }

  public L6Bundle GetBundle()
  {
    return m_tree.GetBundle();
  }
  
  public File GetSourceFile()
  {
    return m_file;
  }
  
  private void UpdateCanDos()
  {
    L6Bundle plib = m_tree.GetBundle();
    if (plib!=null)
      plib.ValidateChildren();
    int num_unfixed_tones = 0;
    int num_tones = 0;
    int num_fixed_tones = 0;
    int num_unfixed_banks = 0;
    int num_fixed_banks = 0;
    boolean has_bundle = (plib!=null);
    L6Patch preview_tone = null;
    // count the selected tones & collections
    Object[] sel = m_tree.GetSelectedObjects();
    // A null selection counts as empty, so every count stays zero.
    if (sel==null)
      sel = new Object[0];
    int sel_count = sel.length;
    for (int i=0; i<sel.length; i++)
    {
      if (sel[i] instanceof L6Patch)
      {
        // Assumes every selected tone has extra info with a parent bank set; a null there would
        // throw.
        if (((L6Patch)sel[i]).GetExtraInfo().m_parent_bank.IsFixed())
          num_fixed_tones++;
        else
          num_unfixed_tones++;
        num_tones++;
        if (preview_tone==null)
          preview_tone = (L6Patch)sel[i];
      }
      else if (sel[i] instanceof L6PatchBank)
      {
        if (((L6PatchBank)sel[i]).IsFixed())
          num_fixed_banks++;
        else
          num_unfixed_banks++;
      }
    }
    
    // Preview and edit need exactly one selected item, and it must be a tone.
    m_can_preview = has_bundle && (sel_count==1) && (num_tones==1);
    m_can_edit = has_bundle && (sel_count==1) && (num_tones==1);
    // Delete is allowed only when nothing locked is selected: a single fixed tone or bank in the
    // selection turns it off, even alongside unlocked items.
    m_can_delete = (has_bundle) && (((num_unfixed_tones>0) || (num_unfixed_banks>0)) && (num_fixed_banks==0) && (num_fixed_tones==0));
    m_can_create_new_folder = (has_bundle) && (!GetBundle().IsFixed());
    m_can_save = (m_modified) && (has_bundle);
    m_can_rename = m_tree.CanRenameSelected();

    m_popup.SetCommandEnabled(kEDIT, m_can_edit);
    m_popup.SetCommandEnabled(kPREVIEW, m_can_preview);
    m_popup.SetCommandEnabled(kRENAME, m_can_rename);
    m_popup.SetCommandEnabled(kDELETE, m_can_delete);
    m_popup.SetCommandEnabled(kNEWFOLDER, m_can_create_new_folder);
    
    m_contains_locked_banks = false;
    if (plib!=null)
    {
      // Stops at the first fixed bank; one fixed bank is enough to report the bundle as locked.
      for (int i=0; (i<plib.NumBanks()) && (!m_contains_locked_banks); i++)
      {
        if (plib.GetBank(i).IsFixed())
          m_contains_locked_banks = true;
      }
    }

    m_handler.OnBundleBrowserStateChanged(this);
  }
  
  public void SetModified(boolean mod)
  {
    m_modified = mod;
    // Sets m_can_save directly so the handler's state callback sees the new save state without a
    // full UpdateCanDos.
    m_can_save = (m_tree.GetBundle()!=null) && (m_modified);
    m_handler.OnBundleBrowserStateChanged(this);
  }
  
  public boolean IsModified()
  {
    return m_modified;
  }
  
  /**
   Updates the tree display
  */
  public void Update()
  {
    m_tree.Update();
  }
  
  /**
   Edits the currently selected tone (calls the handler with the edit flag)
  */
  public void Edit()
  {
    Edit(true);
  }
  
  public void Preview()
  {
    Edit(false);
  }
  
  private void Edit(boolean edit)
  {
    L6Patch[] tones = m_tree.GetSelectedPatches();
    if ((tones!=null) && (tones.length==1))
    {
      if (m_handler!=null)
        m_handler.OnBundleBrowserEdit(this, tones[0], edit);
    }
  }

  /**
   Lets the user save the library to disk (showing a save dialog if needed).
   @param dosaveas indicates whether we should show a save as dialog even if we know where the file came from.
   @return The file that the store was saved to.
  */
  public File Save(boolean dosaveas)
  {
    File oldfile = m_file;
    if (m_file==null)
      dosaveas = true;
    L6ToneFileFilter filter = null;
    if (GetBundle().IsFixed())
      filter = new L6ToneFileFilter.BundleFileFilter();
    else
      filter = new L6ToneFileFilter.CollectionFileFilter();
    if (dosaveas)
      m_file = new L6FileChooser(m_tree, (m_file==null) ? m_default_dir :  m_file, 2, 
                filter, false, false).Show();
    if (m_file!=null)
    {
      try
      {
        L6Bundle plib = m_tree.GetBundle();
        L6IFFUtils.SaveFile(m_file, plib);
        // After a successful save, the bundle name follows the file name, e.g. "Leads.ext" gives
        // "Leads".
        m_tree.GetBundle().SetName(L6FileUtils.GetNameWithoutExtension(m_file));
        SetModified(false);
        // Order matters: the old file entry is cleared first, then the new file is mapped. When
        // saving to the same file the browser stays mapped; when saving elsewhere the old file no
        // longer points at this browser.
        BundleBrowserMap.ClearBrowserSourceFile(oldfile);
        BundleBrowserMap.UpdateBrowserSourceFile(this);
        return m_file;
      }
      catch (IOException err)
      {
        L6MsgDialog.ShowMsg(GetParentWindow(), "IO Error", "An IO error occured: "+err);
        return null;
      }
    }
    // Reached when the chooser was cancelled (or m_file was null). Restoring oldfile puts the
    // source file back, so a cancelled Save As does not leave m_file null.
    m_file = oldfile;
    return null;
  }
  
  /**
   Creates a new folder.
  */
  public void NewFolder()
  {
    String name = new L6PatchTree.EnterNameDialog(GetTreeComponent(), "New Folder", "Enter a name for the new folder:", "New Folder", 32).Show();
    if (name!=null)
    {
      L6PatchBank bank = new L6PatchBank(name, 0, false);
      m_tree.GetBundle().AddBank(bank);
      m_tree.Update();
      SetModified(true);
    }
  }
  
  /**
   Renames the selected item
  */
  public void Rename()
  {
     m_tree.RenameSelected();
  }
  
  /**
   Deletes the selection from the tree/bundle.
  */
  public void Delete()
  {
    m_tree.GetBundle().ValidateChildren();
    Object[] sel = m_tree.GetSelectedObjects();
    boolean deleted = false;
    boolean skipped = false;
    if ((sel!=null) && (sel.length>0))
    {
      if (L6Dialog.ShowConfirm(GetParentWindow(), "Delete", "Are you sure you want to delete the selected items?", "Yes", "Cancel")==1)
      {
        for (int i=0; i<sel.length; i++)
        {
          if (sel[i] instanceof L6Patch)
          {
            L6Patch tone = (L6Patch)sel[i];
            if (tone.GetExtraInfo().m_parent_bank.IsFixed())
              skipped = true;
            else
            {
              tone.GetExtraInfo().m_parent_bank.RemovePatch(tone);
              deleted = true;
            }
          }
        }
        // Tones are removed in a first pass and banks in a second. A tone picked together with its
        // own bank is therefore taken out of the bank before the bank itself goes.
        for (int i=0; i<sel.length; i++)
        {
          if (sel[i] instanceof L6PatchBank)
          {
            L6PatchBank pcol = (L6PatchBank)sel[i];
            if (pcol.IsFixed())
              skipped = true;
            else
            {
              pcol.GetExtraInfo().m_parent_bundle.RemoveBank(pcol);
              deleted = true;
            }
          }
        }
        if (deleted) // al least 1 thing was deleted
        {
          // The bundle is never left with zero banks; if a delete empties it, a new "New Folder"
          // bank is added.
          if (m_tree.GetBundle().NumBanks()==0) // if no banks, then add one...
          {
            L6PatchBank bank = new L6PatchBank("New Folder", 0, false);
            m_tree.GetBundle().AddBank(bank);
          }
          m_tree.Update();
          SetModified(true);
          // The locked message only shows when something was also deleted. If every selected item
          // was locked, the dialog confirms and then does nothing, with no message.
          if (skipped)
            L6MsgDialog.ShowMsg(GetParentWindow(), "Locked", "Some "+L6Globals.TONESTR+"s or banks could not be deleted because they are locked. "+
                    "Please unlock this bundle before attempting to modify locked banks.");
        }
      }
    }
  }
  
  /**
   Unlocks (converts to a collection) the bundle so that it can be edited. All banks
   and the bundle itself are marked as not fixed, and the source file is moved to a
   new collection file name.
  */
  public void Unlock()
  {
    L6Bundle bun = m_tree.GetBundle();
    if (L6Dialog.ShowYesNo(GetParentWindow(), "Convert?", "If you convert this bundle to a collection, you can no longer directly load it into a device.\n"+
                                  "Are you sure you want to continue?"))
    {
      for (int i=0; i<bun.NumBanks(); i++)
        bun.GetBank(i).SetFixed(false);
      bun.SetFixed(false);
      // Row selections are saved before Update so the tree can restore them after it rebuilds.
      m_tree.SaveTreeRowSelections();
      m_tree.Update();
      SetModified(true);
      if (m_file!=null)
      {
        // let the app handle things when we make changes to the file
        BundleBrowserMap.ClearBrowserSourceFile(m_file);
        // The collection gets a new name with the collection extension, picking the next one that
        // does not exist yet, so the locked bundle file is never overwritten. The map is cleared
        // before and updated after, so lookups by the old file no longer find this browser.
        m_file = L6FileUtils.GetNextNonexistentIncrementalFile(L6FileUtils.ReplaceExtension(m_file, L6ToneFileFilter.DEFAULT_COLLECTION_EXT));
        BundleBrowserMap.UpdateBrowserSourceFile(this);
      }
    }
    // Runs even if the user said no, so the handler always gets a state refresh.
    UpdateCanDos();
  }
  
  /**
   Allows you to use will our popup or as an action listener, it forwards all commands to the right
   place.
  */
  public void actionPerformed(ActionEvent ev)
  {
    String cmd = ev.getActionCommand();
    // Commands are compared with ==, not equals, so only the same String instances as the k
    // constants match. Literals with equal text pass that test, since Java interns string
    // literals. A string built at run time would fall through to no action.
    if (cmd == kEDIT)
      Edit(true);
    else if (cmd == kPREVIEW)
      Edit(false);
    else if (cmd == kNEWFOLDER)
      NewFolder();
    else if (cmd == kRENAME)
      Rename();
    else if (cmd == kDELETE)
      Delete();
    else if (cmd == kUNLOCK)
      Unlock();
    else if (cmd == kSAVE)
      Save(false);
    else if (cmd == kSAVEAS)
      Save(true);
    else if (cmd == kTOFRAME)
      MoveToFrame();
    else if (cmd == kSETTARGETDEV)
    {
      // Sets the target on every item in the bundle to this fixed value. This command has no menu
      // entry in this file.
      GetBundle().SetTargetAll(L6ProductConstants.PODXT);
    }
  }
  
  /**
   Returns true only if we think that the save state is ok. If there is nothing to save, then we say 
   it's ok. Otherwise, we ask the user whether they want to save and handle that.
   @return false if the user cancelled the operation.
  */
  public boolean AskClose()
  {
    if (m_modified)
    {
      // ShowYesNoCancel returns 1 for yes, 0 for no, and anything else is taken as cancel.
      int ret = L6Dialog.ShowYesNoCancel(GetParentWindow(), "Are you sure?", "You have made changes to this "+(GetBundle().IsFixed() ? "bundle" : "collection")+". Do you want to save it?");
      if (ret==1) // yes
        return (Save(false)!=null);
      else if (ret==0) // no
        return true;
      else // must be cancel
        return false;
    }
    return true;
  }
  
  /**
   Moves the whole browser to it's own window (if the handler allows) 
  */
  public BundleBrowserFrame MoveToFrame()
  {
    if (m_handler.OnBundleBrowserToFrame(this))
    {
      BundleBrowserFrame frame = new BundleBrowserFrame();
      frame.show();
      return frame;
    }
    return null;
  }
  
  public boolean OnPatchTreeKeyPressed(KeyEvent ev)
  {
    int code = ev.getKeyCode();
    if (code==KeyEvent.VK_DELETE)
    {
      Delete();
      return true;
    }
    else if (code==KeyEvent.VK_ENTER)
    {
      Edit();
      return true;
    }
    else if (code==KeyEvent.VK_SPACE)
    {
      Preview();
      return true;
    }
    return false;
  }

  public Object OnPatchTreeGetObjectForDroppedFile(File file)
  {
    return m_handler.OnBundleBrowserGetObjectForFile(file);
  }

  /**
   Dropped bundles are not accepted.
  */
  public boolean OnDropBundle(L6Bundle bundle)
  {
    return false;
  }
  
  /**
   Utility class just to allow us to easily find browsers based on the file or
   patchbundle they are showing.
  */
  public static class BundleBrowserMap
  {
    /**
     * The maps hold WeakReferences to the browsers. The browser can then be collected even though
     * the map entry still exists, in which case lookups return null.
     */
    private static WeakHashMap m_map = new WeakHashMap(); // a map of weak refereneces to the browser keyed by bundle
    private static WeakHashMap m_file_map = new WeakHashMap(); // a map of weak refereneces to the browser keyed by bundle source file
    
    public static synchronized void AddBrowser(L6BundleBrowser browser)
    {
      L6Bundle bundle = browser.GetBundle();
      m_map.put(bundle, new WeakReference(browser));
      UpdateBrowserSourceFile(browser);
    }
    
    public static synchronized void ClearBrowserSourceFile(File file)
    {
      if (file!=null)
        m_file_map.put(file, null);
    }

    public static synchronized void UpdateBrowserSourceFile(L6BundleBrowser browser)
    {
      File oldfile = browser.GetSourceFile();
      if (oldfile!=null)
        m_file_map.put(oldfile, new WeakReference(browser));
    }
    
    public static synchronized void RemoveBrowser(L6BundleBrowser browser)
    {
      L6Bundle bundle = browser.GetBundle();
      m_map.remove(bundle);
      File file = browser.GetSourceFile();
      if (file!=null)
        m_file_map.remove(file);
    }
    
    public static synchronized L6BundleBrowser GetBrowserForBundle(L6Bundle bundle)
    {
      WeakReference ref = (WeakReference)m_map.get(bundle);
      return (ref==null) ? null : (L6BundleBrowser)(ref.get());
    }
    
    public static synchronized L6BundleBrowser GetBrowserForPatch(L6Patch patch)
    {
      L6Bundle bundle = L6PatchPath.GetParentBundle(patch);
      return (bundle==null) ? null : GetBrowserForBundle(bundle);
    }

    public static synchronized L6BundleBrowser GetBrowserForFile(File file)
    {
      WeakReference ref = (WeakReference)m_file_map.get(file);
      return (ref==null) ? null : (L6BundleBrowser)(ref.get());
    }
    
    /**
     Returns the browsers for all the open bundles.
    */
    public static synchronized L6BundleBrowser[] GetOpenBundleBrowsers()
    {
      Vector browsers = new Vector(m_map.size());
      int count=0;
      Iterator iter = m_map.values().iterator();
      while (iter.hasNext())
      {
        WeakReference ref = (WeakReference)iter.next();
        // Values can be null, or refer to browsers that have been collected; both are skipped.
        if (ref!=null)
        {
          Object browser = ref.get();
          if (browser!=null)
          {
            browsers.add(browser);
            count++;
          }
        }
      }
      return (L6BundleBrowser[])browsers.toArray(new L6BundleBrowser[browsers.size()]);
    }
  }
  
  private File m_file = null;
  private File m_default_dir = null;
  private BundleBrowserHandler m_handler;
  private boolean m_modified = false;
  private L6PatchTree m_tree;
  private L6PopupMenu m_popup;
  private L6BundleBrowser this_bundle_browser = this;
  private boolean m_destroyed = false;
  private Window m_parent_window = null;
  
  private boolean m_can_edit = false;
  private boolean m_can_preview = false;
  private boolean m_can_delete = false;
  private boolean m_can_rename = false;
  private boolean m_can_create_new_folder = false;
  private boolean m_can_save = false;
  private boolean m_contains_locked_banks = false;

  // Some commands we can execute:
  private static final String kPREVIEW = "preview";
  private static final String kEDIT = "edit";
  private static final String kSAVE = "save";
  private static final String kSAVEAS = "saveas";
  private static final String kDELETE = "delete";
  private static final String kNEWFOLDER = "newfolder";
  private static final String kRENAME = "rename";
  private static final String kUNLOCK = "unlock";
  private static final String kTOFRAME = "toframe";
  private static final String kSETTARGETDEV = "settarget";

  public class BundleBrowserFrame extends L6Frame implements BundleBrowserHandler, ActionListener
  {
    public BundleBrowserFrame()
    {
      super(2);
      // Sets the outer browser's parent window, so dialogs from the browser now sit over this
      // frame.
      m_parent_window = this;
      
      // do the menu bar
      m_menubar = new L6MenuBar();
      L6MenuBar.Menu file_menu = m_menubar.AddMenu("File", 'F');
      file_menu.AddItem("Save", 'S', KeyEvent.VK_S, this_bundle_browser, kSAVE);
      file_menu.AddItem("Save As", 'A', -1, this_bundle_browser, kSAVEAS);
      file_menu.AddSeparator();
      file_menu.AddItem("Convert to Collection", 'C', -1, this_bundle_browser, kUNLOCK);
      L6MenuBar.AppWindowsMenu win_menu = m_menubar.AddWindowsMenu('W', this, true);
      if (L6StaticUtils.IsWindows())
      {
        m_alwaysontop = new JCheckBoxMenuItem("Always on top");
        m_alwaysontop.setMnemonic('A');
        m_alwaysontop.setActionCommand(kALWAYSONTOP);
        m_alwaysontop.addActionListener(this);
        win_menu.AddOther(m_alwaysontop);
      }
      setJMenuBar(m_menubar);
      
      // The frame puts itself in as the browser's handler and keeps the old one, so selection and
      // state events refresh the frame's buttons. Edit, destroy, file and extension calls are
      // still passed on to the old handler.
      m_parent_handler = m_handler;
      m_handler = this;
      
      UpdateTitle();

      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

      L6Panel panel = GetPanel();
      panel.SetGridBagLayout();
      
      m_info_panel = new L6ToneInfoPanel(true);
      
      L6Panel buttons_panel = L6Panel.CreateHorizontalStackingPanel(0, true, false);
      
      L6Panel top_panel = m_info_panel;
      m_info_panel.setOpaque(true);
      m_info_panel.setBackground(new Color(0f, 0f, 0.4f));
      
      // This runs after m_handler was set to the frame itself, so it is never null here. The edit
      // and load buttons are always made, and UpdateButtonsAndInfo relies on them being non-null.
      if (m_handler!=null)
      {
        buttons_panel.Add(m_edit = new L6ActionButton(new L6Image(getClass(), "images/edit.png"), 0, this_bundle_browser, kEDIT));
        buttons_panel.Add(m_load = new L6ActionButton(new L6Image(getClass(), "images/load.png"), 0, this_bundle_browser, kPREVIEW));
      }
      buttons_panel.Add(m_newfolder = new L6ActionButton(new L6Image(getClass(), "images/newfolder.png"), 0, this_bundle_browser, kNEWFOLDER));
      buttons_panel.Add(m_delete = new L6ActionButton(new L6Image(getClass(), "images/delete.png"), 0, this_bundle_browser, kDELETE));
      buttons_panel.Add(m_save = new L6ActionButton(new L6Image(getClass(), "images/save.png"), 0, this_bundle_browser, kSAVE));
      m_show_info = new L6ToggleActionButton(new L6Image(getClass(), "images/expand.png"), 1, this, kSHOWINFO);
      m_show_info.setToolTipText("Show the info panel");
      buttons_panel.Add(Box.createHorizontalStrut(15));
      buttons_panel.Add(m_show_info);
      m_show_info.setSelected(true);
      
      top_panel.SetSize(INFO_PANEL_WIDTH, 1);
      top_panel.setVisible(false);

      L6GridBagConstraints con = new L6GridBagConstraints();
      con.Clear(0,0);
      con.Weight(1, 0);
      con.Fill(true, false);
      panel.Add(buttons_panel, con);
      con.Clear(0,1);
      con.Weight(1, 1);
      con.Fill(true, true);
      panel.Add(new JScrollPane(L6BundleBrowser.this.GetTreeComponent()), con);
      con.Clear(1,0);
      con.Size(1, 2);
      con.Weight(0, 1);
      con.Fill(true, true);
      panel.Add(top_panel, con);
      
      panel.SetSize(290, 500);
      pack();
      setLocationRelativeTo(null);
      
      // turn off something we can never do...
      L6BundleBrowser.this.this_bundle_browser.m_popup.SetCommandEnabled(L6BundleBrowser.kTOFRAME, false);
      
      UpdateButtonsAndInfo(true);
    }
    
    private void UpdateButtonsAndInfo(boolean update_cando)
    {
      if (update_cando)
        L6BundleBrowser.this.UpdateCanDos();
      boolean show_collection = (!L6BundleBrowser.this.GetBundle().IsFixed());
      m_newfolder.setVisible(show_collection);
      m_delete.setVisible(show_collection);
      m_newfolder.setEnabled(m_can_create_new_folder);
      m_delete.setEnabled(m_can_delete);
      m_edit.setEnabled(m_can_edit);
      m_load.setEnabled(m_can_preview);
      // Save needs both a bundle (from m_can_save) and unsaved changes.
      m_save.setEnabled((m_can_save) && (m_modified));
      // Convert is enabled only for a locked bundle; a collection has nothing to unlock.
      m_menubar.SetItemEnabled(kUNLOCK, !show_collection);
      Object[] sel = L6BundleBrowser.this.GetTreeComponent().GetSelectedObjects();
      if ((sel!=null) && (sel.length==1))
        m_info_panel.SetInfo(sel[0], false);
      else
        m_info_panel.ClearInfo();
      UpdateTitle();
    }
    
    private void UpdateTitle()
    {
      String name = L6BundleBrowser.this.GetBundle().GetName();
      boolean is_collection = !L6BundleBrowser.this.GetBundle().IsFixed();
      // An unnamed bundle is given the name "Untitled", and this changes the bundle itself, not
      // just the title.
      if ((name==null) || (name.equals("")))
      {
        name = "Untitled";
        L6BundleBrowser.this.GetBundle().SetName(name);
      }
      this.setTitle((is_collection ? "Collection: " : "Bundle: ")+name);
    }
    
    public void actionPerformed(ActionEvent ev)
    {
      String cmd = ev.getActionCommand();
      if (cmd == kSHOWINFO)
      {
        int info_panel_size = m_show_info.getWidth();
        // Read as the state before the toggle changes it, so the show flag is the opposite of the
        // current selection. The panel width grows or shrinks by INFO_PANEL_WIDTH, 220 px.
        boolean show = (!m_show_info.isSelected());
        GetPanel().SetSize(GetPanel().getWidth()+(show ? INFO_PANEL_WIDTH : -INFO_PANEL_WIDTH), GetPanel().getHeight());
        m_info_panel.setVisible(show);
        pack();
      }
      else if (cmd == kALWAYSONTOP)
      {
        L6PlatformUtils.SetWindowAlwaysOnTop(this, m_alwaysontop.isSelected());
      }
    }
    
    public void OnClose(WindowEvent ev)
    {
      // Closing is handled here because DO_NOTHING_ON_CLOSE is set. The window only goes away if
      // AskClose allows it, after the browser is destroyed.
      if (L6BundleBrowser.this.AskClose())
      {
        L6BundleBrowser.this.this_bundle_browser.Destroy();
        Close(true);
      }
    }
    
    public void OnDestroy()
    {
    }
    
    // bundle browser handler overrides:
    
    public void OnBundleBrowserEdit(L6BundleBrowser browser, L6Patch tone, boolean edit)
    {
      m_parent_handler.OnBundleBrowserEdit(browser, tone, edit);
    }
    
    public void OnBundleBrowserSelectionChanged(L6BundleBrowser browser)
    {
      UpdateButtonsAndInfo(false);
    }
    
    public void OnBundleBrowserStateChanged(L6BundleBrowser browser)
    {
      UpdateButtonsAndInfo(false);
    }
    
    public boolean OnBundleBrowserToFrame(L6BundleBrowser browser)
    {
      return false;
    }
    
    public void OnBundleBrowserDestroyed(L6BundleBrowser browser)
    {
      m_parent_handler.OnBundleBrowserDestroyed(browser);
    }
    
    public Object OnBundleBrowserGetObjectForFile(File file)
    {
      return m_parent_handler.OnBundleBrowserGetObjectForFile(file);
    }

    public String OnBundleBrowserOnGetFileExtForPatchTreeObject(L6BundleBrowser browser, Object ob)
    {
      return m_parent_handler.OnBundleBrowserOnGetFileExtForPatchTreeObject(browser, ob);
    }

    private BundleBrowserHandler m_parent_handler;
    private L6ToneInfoPanel m_info_panel;
    private L6ToggleActionButton m_show_info;
    private L6ActionButton m_load;
    private L6ActionButton m_edit;
    private L6ActionButton m_newfolder;
    private L6ActionButton m_delete;
    private L6ActionButton m_save;

    private static final int INFO_PANEL_WIDTH = 220;
    private static final String kSHOWINFO = "showinfo";
    private static final String kALWAYSONTOP = "aot";
    private L6MenuBar m_menubar;
    private JCheckBoxMenuItem m_alwaysontop = null;

  }
  
  public static class EnterNameDialog extends L6Dialog.CustomConfirmDialogBase
  {
    public EnterNameDialog(Component parent, String title, String msg, String default_name, int num_letters)
    {
      super(parent, title);
      m_foldernamefield = new L6TextField(num_letters);
      m_foldernamefield.setText(default_name);
      Msg(msg);
      Obj(m_foldernamefield);
      Btn("Cancel", -1);
      CloseRes(-1);
      Btn("OK", 1, true);
      SetFocusDefaultButton(false);
    }
    
    public String Show()
    {
      m_foldernamefield.requestFocus();
      String name = m_foldernamefield.getText();
      if (name!=null)
      {
        m_foldernamefield.setSelectionStart(0);
        m_foldernamefield.setSelectionEnd(name.length());
      }
      int ret = ShowConfirm();
      // Returns the checked name only for OK; Cancel or closing the window (result -1) gives null.
      if (ret==1)
        return m_result;
      return null;
    }
    
    protected boolean OnButton(CustomConfirmDialogButton button, int res)
    {
      if (res==1)
      {
        String name = m_foldernamefield.getText();
        // An empty name keeps the dialog open with an alert; returning false stops it from
        // closing.
        if ((name==null) || (name.equals("")))
        {
          m_result = null;
          L6MsgDialog.ShowAlert(this, "Illegal Name", "You must enter a name!");
        }
        else
        {
          m_result = name;
        }
        return (m_result!=null);
      }
      else
      {
        return true;
      }
    }
    
    private JTextField m_foldernamefield = null;
    private String m_result = null;
  }
}
