/*
 * Shows the contents of one directory as a Swing list: traversable entries come first, then an
 * up-one-folder entry, per-file icons and HTML tooltips. The user can open, delete, rename and
 * create folders, and can drag files in and out. UpdateFiles is the hub: it reads the directory
 * through L6FileSystem, sorts it with FileComparator, fills the list model's vector in place,
 * notifies the list and restores the selection. Navigation, filter and sort changes, deletions,
 * drops and the refresh timer all end in a call to it. A transparent component laid over the list
 * takes the mouse events and passes them through DragFilter, which keeps a multiple selection
 * intact and records what a drag gesture should carry for DSHandler. A java.util.Timer runs
 * RefreshTask off the event thread; it compares a directory fingerprint with the one stored at the
 * last listing and posts a re-listing to the event thread when it changes.
 */
package cmn.l6java.io;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6IntVector;
import cmn.l6java.core.L6MonitoredTask;
import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.core.L6Signal;
import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6GUIUtils;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6PopupMenu;
import cmn.l6java.gui.dnd.L6DnDHandler;
import cmn.l6java.utils.L6StaticUtils;
import cmn.l6java.utils.platform.L6PlatformUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/*
******************************************************************************
L6FileBrowser is a JList component that displays a list of files in a directory.
******************************************************************************
*/
public class L6FileBrowser extends JList
				implements MouseListener, ListCellRenderer, ListSelectionListener, ActionListener,PopupMenuListener, Autoscroll
	{
	/**
	 * Icon drawn beside the up-one-folder entry, loaded once and shared by every browser instance.
	 */
	private static final L6Image g_parent_dir_icon=new L6Image(L6FileBrowser.class,"images/parent_dir_icon.png");
	
	// false: delete by moving to recycle bin
	private static final boolean PERMANENT_DELETE=false;
	
	// declare whether to show tooltips
	private static final boolean SHOW_TOOLTIPS=true;
		
	/*
	******************************************************************************
	******************************************************************************
	*/
		
	public static void main(String[] p_args)
	{
	// Demo entry point: the browser has no handler, so folders still open on double-click but
	// plain files do nothing.
	L6StaticUtils.SetOSLookandFeel();
	JFrame l_frame=new JFrame("Filebrowser test");
	L6FileBrowser l_fb=new L6FileBrowser((FileBrowserHandler)null);
	// The scroll pane also matters to getAutoscrollInsets, which reads the bounds of the list's
	// parent.
	JScrollPane l_sp=new JScrollPane(l_fb);
	int l_maxw=400;
	int l_maxh=600;
	l_frame.setBounds(0,0,l_maxw,l_maxh);
	l_frame.setLocationRelativeTo(null);
	l_frame.getContentPane().add(l_sp);
	l_frame.show();
	l_frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
	
	/*
	******************************************************************************
	******************************************************************************
	*/
	
	public static int OPT_REFRESH_PERIOD=1000;

	// os flag
	private boolean m_is_windows=L6StaticUtils.IsWindows();
	
	// current directory and parent directory
	private File m_current_dir=null;
	/**
	 * Parent of the current directory as computed by the last UpdateFiles; Ascend moves here, so
	 * it must be refreshed by a listing before it is used.
	 */
	private File m_parent_dir=null;
	/**
	 * Absolute path of m_current_dir, kept in step by _SetCurrentDirAndPath so the Windows
	 * fingerprint can use it without rebuilding it on every timer tick.
	 */
	private String m_current_dir_abspath=null;
	
	// default directory
	private File m_default_dir=null;
	
	// filesystem
	private L6FileSystem m_filesystem=null;
	
	// handler interface and object
	private FileBrowserHandler m_handler=null;
	
	// eligible files filter interface and object
	private FileBrowserFilter m_filter=null;
	
	// file comparator
	private FileComparator m_filecomparator=new FileComparator();
	
	// the list model
	private FileBrowserListModel m_listmodel=new FileBrowserListModel();
	
	// current parent directory item
	private Icon m_parentdir_icon=g_parent_dir_icon;
	/**
	 * Text drawn for the up entry instead of the parent directory's own name.
	 */
	private String m_parentdir_text="(Up One Folder)";
	/**
	 * The exact File object placed at the top of the list as the up entry, or null at the root.
	 * OpenFile, the renderer and the popup checks compare against it with ==, so only that
	 * instance counts as the up entry.
	 */
	private File m_current_parentdir=null;
	
	// current drop target
	private DropTarget m_droptarget=null;
	// current drag source
	private DragSource m_dragsource=DragSource.getDefaultDragSource();
	
	// refresh timer and task
	private Timer m_refresh_timer=new Timer();
	/**
	 * Runs on the Timer's own thread, not the event thread; it is scheduled by the constructor.
	 */
	private RefreshTask m_refresh_task=new RefreshTask();
	
	// context menu and commands
	private L6PopupMenu m_popup_menu=new L6PopupMenu(this);
	
	/**
	 * Kept so popupMenuWillBecomeVisible can change this item's label and action command each time
	 * the menu opens.
	 */
	L6PopupMenu.MenuItem m_explore_menuitem=null;
	
	// drag filter
	private DragFilter m_dragfilter=new DragFilter();
	
	// file item map
	private HashMap m_current_dir_item_map=new HashMap(32);
	
	// which commands can be executed on the selection
	private boolean m_can_rename_selected=false;
	/**
	 * These flags are set together by UpdateCanDo after each settled selection change and just
	 * before the popup opens. CanDeleteSelected and CanRenameSelected return them as they stood
	 * after that update.
	 */
	private boolean m_can_delete_selected=false;
	private boolean m_can_open_selected=false;
	private boolean m_can_explore_selected=false;
	
	// file browser clip
	private File m_virtual_root=null;
	/**
	 * True when the listing has no up entry: at the virtual root, or when the filesystem reports
	 * no parent on Windows.
	 */
	private boolean m_at_root=false;
	/**
	 * Set by UpdateFiles when the directory or any entry in it is a floppy drive; while it is
	 * true, RefreshTask does no fingerprinting at all.
	 */
	private boolean m_listing_contains_floppy=false;
	
	/**
	 * When true, OnTargetDrop keeps only dropped files that IsDisplayableFile accepts.
	 */
	private boolean m_reject_non_visible_file_drop=true;
	
	// menu command names
	private static final String kOPEN="Open";
	/**
	 * Command strings used both as menu labels and as action commands; actionPerformed matches
	 * them by reference against these same constants.
	 */
	private static final String kDELETE="Delete";
	private static final String kRENAME="Rename";
	private static final String kNEWFOLDER="New Folder";
	private static final String kEXPLORE="Explore";
	/**
	 * Never shown to the user; the explore item carries this command when no single directory is
	 * selected, so the action explores the current directory.
	 */
	private static final String kEXPLORE_CURRENT="expcur";
	
	private boolean m_select_on_mouseup=false;
	
	// current mouseover
	private File m_current_mouseover_file=null;
	
	/**
	 * A single label is reused to render every cell, so each call must set text, icon, colours and
	 * opacity afresh.
	 */
	private JLabel m_renderer=new JLabel();
	/**
	 * Returned for null list values, which getElementAt yields for an out-of-range index.
	 */
	private JLabel m_blank_renderer=new JLabel();
	
	/**
	 * Width in pixels of the band along the list edges that triggers autoscrolling during a drag.
	 */
	private int AUTOSCROLL_INSET=20;
	
	/*
	******************************************************************************
	File browser interfaces
	******************************************************************************
	*/
	
	/*
	--------------------------------------------------
	File browser handler interface
	--------------------------------------------------
	*/
	
	public static interface FileBrowserHandler
		{
		/**
		 * p_double_click is true when the open comes from a double click and false when it comes
		 * from the Open menu command.
		 */
		public void OnFileBrowserOpenFile(L6FileBrowser p_fb,File p_file,boolean p_double_click);
		/**
		 * Called after the current directory has changed and before the new listing is built.
		 */
		public void OnFileBrowserChangeDirectory(L6FileBrowser p_fb,File p_directory);
		/**
		 * p_file is null when the selection has been cleared.
		 */
		public void OnFileBrowserSelectFile(L6FileBrowser p_fb,File p_file);
		/**
		 * Return true to consume the key event so the list's own key bindings do not act on it.
		 */
		public boolean OnFileBrowserKeyPressed(L6FileBrowser p_fb, KeyEvent p_key_event);
		};
	
	/*
	--------------------------------------------------
	File browser filter interface
	--------------------------------------------------
	*/
	
	public static interface FileBrowserFilter
		{
		/**
		 * Return null to hide a plain file; directories are not passed through the filter here.
		 */
		public FileBrowserItem GetFileBrowserItem(File p_file);
		};
		
	/*
	--------------------------------------------------
	File item for file browser array
	--------------------------------------------------
	*/
	
	public static class FileBrowserItem
		{
		/**
		 * Display text and icon for one list entry; a null item makes the renderer draw an empty
		 * cell.
		 */
		private String m_name=null;
		private Icon m_icon=null;
				
		public FileBrowserItem(String p_name,Icon p_icon)
			{
			m_name=p_name;
			m_icon=p_icon;
			}
		}
	
	/*
	******************************************************************************
	Constructors for L6FileBrowser
	******************************************************************************
	*/
	
	public L6FileBrowser(FileBrowserHandler p_handler)
		{
		// Delegates with no filter; the default font and double buffering are applied only on this
		// path, not by the two-argument constructor.
		this(p_handler,null);
		
		Font df=L6GUIUtils.GetDefaultFont();
		if(df!=null)
			m_renderer.setFont(df);
		setDoubleBuffered(true);
		}

	/**
	 * The current directory and the model are set before the first UpdateFiles, because that call
	 * validates the directory and fills the model. The refresh timer is scheduled only after that
	 * first listing, which stores the starting fingerprint through ResetDir.
	 */
	public L6FileBrowser(FileBrowserHandler p_handler, FileBrowserFilter p_filter)
		{
		// set the private data
		m_handler=p_handler;
		
		// create the filesystem
		m_filesystem=new L6FileSystem();
		
		// get directory info
		_SetCurrentDirAndPath(m_filesystem.getDefaultDirectory());
		
		// set filter
		m_filter=p_filter;
		
		// set model
		setModel(m_listmodel);
		
		// set list cell renderer
		setCellRenderer(this);
		
		// add self as list selection listener
		addListSelectionListener(this);
		
		// set l6dndhandler
		new L6DnDHandler(this,new DSHandler(),new DTHandler(),false);
		
		// update files list
		UpdateFiles();
		
		// create refresh timer and task
		m_refresh_timer.schedule(m_refresh_task,OPT_REFRESH_PERIOD,OPT_REFRESH_PERIOD);
		
		// add key listener
		addKeyListener(new KeyAdapter() {
			// The handler sees every key press first; exceptions it throws are logged and do not
			// propagate into Swing.
			public void keyPressed(KeyEvent key_event)
				{
				try
					{
					if(m_handler!=null)
						if(m_handler.OnFileBrowserKeyPressed(L6FileBrowser.this,key_event))
							key_event.consume();
					}
				catch(Exception p_ex)
					{
					L6Dbg.ex(p_ex);
					}
				}
			});
			
		// glass component on top of the list routes mouse events through the drag filter
		GlassLabel gl=new GlassLabel();
		// With a BorderLayout on the list, the glass component added without constraints becomes
		// the center child and stretches over the whole list. Its coordinates then match the
		// list's, which DragFilter relies on when it forwards events with dispatchEvent.
		setLayout(new BorderLayout());
		gl.addMouseListener(m_dragfilter);
		gl.addMouseMotionListener(m_dragfilter);
		// Index 0 makes it the first child, so it is the component that receives mouse events over
		// the list.
		add(gl,0);
		
		// add self as mouse listener
		addMouseListener(this);
		
		// create the popup menu
		m_popup_menu.AddMenuItem(kOPEN,this,kOPEN);
		// Menu layout: Open; New Folder; Rename and Delete; then Explore, whose text is decided
		// each time the menu opens.
		m_popup_menu.AddSeperator();
		m_popup_menu.AddMenuItem(kNEWFOLDER,this,kNEWFOLDER);
		m_popup_menu.AddSeperator();
		m_popup_menu.AddMenuItem(kRENAME,this,kRENAME);
		m_popup_menu.AddMenuItem(kDELETE,this,kDELETE);
		m_popup_menu.AddSeperator();
		// Explore is the only item whose reference is kept, because its text and command change
		// with the selection.
		m_explore_menuitem=m_popup_menu.AddMenuItem(kEXPLORE,this,kEXPLORE);
		
		// make popup menu listen to this
		m_popup_menu.addPopupMenuListener(this);
		}
		
	//**************************************************
	// 			DESCRIPTION
	//**************************************************
	
	protected String GetDescriptionForFile(File p_file)
		{
		// Feeds the glass component's tooltip, which prefixes "<html>" so the "<br>" separators
		// break lines.
		if(p_file==null)
			return null;
		
		// Directories get only a name; size and date are built only for other files.
		if(p_file.isDirectory())
			return p_file.getName()+" (directory)";
		else
			{
			// Up to two fraction digits, with trailing zeros dropped, so 1.50 prints as "1.5".
			DecimalFormat l_df=new DecimalFormat();
			l_df.setMaximumFractionDigits(2);
			l_df.setMinimumFractionDigits(0);
			String l_rv=p_file.getName()+"<br>";			
			long l_flen=p_file.length();
			long l_flast_modified=p_file.lastModified();
			// Picks the largest unit the size reaches. For example, 1,536 bytes gives "1.5KB",
			// 5,000,000 bytes gives 5,000,000/1,048,576 = 4.768, printed as "4.77MB", and 800
			// bytes prints as "800 bytes".
			if(l_flen>=(1024*1024L))
				l_rv+=l_df.format(l_flen/(1024.0*1024.0))+"MB<br>";
			else if(l_flen>=1024L)
				l_rv+=l_df.format(l_flen/1024.0)+"KB<br>";
			else
				l_rv+=Long.toString(l_flen)+" bytes<br>";
			// Uses the default locale's date-and-time format.
			l_rv+="Last modified: "+
				DateFormat.getDateTimeInstance().format(new Date(l_flast_modified));
			
			return l_rv;
			}
		}
		
	//**************************************************
	// 			CLIP TO FOLDER
	//**************************************************
	
	public void SetVirtualRootDir(File p_virtual_root)
		{
		// Clips navigation: Descend redirects any path outside this root back to it, Ascend stops
		// at it, and UpdateFiles shows no up entry while at it.
		m_virtual_root=p_virtual_root;
		
		SetCurrentDirectory(m_virtual_root);
		}
		
	private boolean IsVirtualRoot(File p_file)
		{
		// Compares with equals, so a different File object naming the same path also counts as the
		// root.
		return m_virtual_root!=null&&m_virtual_root.equals(p_file);
		}
		
	private L6FileBrowser ThisComponent()
		{
		// Lets anonymous and inner classes pass the outer list as a Swing parent component.
		return L6FileBrowser.this;
		}
	
	/*
	******************************************************************************
	Setting file browser filter
	******************************************************************************
	*/

	public void SetFilter(FileBrowserFilter p_filter)
		{
		// The filter takes effect at once because the listing and the item cache are rebuilt.
		m_filter=p_filter;
		
		UpdateFiles();
		}
		
	public void SetSortByType(boolean p_sort_by_type)
		{
		// Re-sorts immediately by rebuilding the listing with the changed comparator.
		m_filecomparator.SetSortByType(p_sort_by_type);
		
		UpdateFiles();
		}
		
	/*
	******************************************************************************
	Getting selected files from file browser
	******************************************************************************
	*/
	
	/*
	--------------------------------------------------
	Check to see if multiple selections exist
	--------------------------------------------------
	*/
	
	public boolean HasMultipleSelections()
		{
		// Only more than one selected index counts; an empty selection gives false.
		int[] l_indices=getSelectedIndices();
		return l_indices!=null&&l_indices.length>1;
		}
		
	/*
	--------------------------------------------------
	Getting selected files
	--------------------------------------------------
	*/
	
	public File GetSelectedFile()
		{
		// Returns the lead selected value, which may be the up entry.
		return (File)getSelectedValue();
		}
	
	public File[] GetSelectedFiles()
		{
		// JList returns an empty array when nothing is selected, so the result is empty rather
		// than null.
		Object[] l_objs=getSelectedValues();
		
		File[] l_files=new File[l_objs.length];
		for(int i=0;i<l_objs.length;i++)
			l_files[i]=(File)l_objs[i];
			
		return l_files;
		}
	
	/*
	******************************************************************************
	Getting and setting current directory
	******************************************************************************
	*/
	
	public File GetCurrentDirectory()
		{
		// Holds the directory even if it has since been deleted; CheckCurrentDirectoryValid tests
		// that separately.
		return m_current_dir;
		}
		
	public void SetCurrentDirectory(File p_current_dir)
		{
		// Goes through Descend, so the virtual-root clip, the existence check and the handler
		// notification all apply.
		Descend(p_current_dir);
		}
		
	/*
	******************************************************************************
	Default directory support
	******************************************************************************
	*/
	
	public void SetDefaultDir(File p_default_dir)
		{
		// Only stored here; it is used by GoToDefaultDir and by the fallback when the current
		// directory becomes invalid.
		m_default_dir=p_default_dir;
		}
		
	public File GetDefaultDir()
		{
		return m_default_dir;
		}
		
	public boolean GoToDefaultDir()
		{
		// Does nothing and returns false when no default is set or it no longer exists, which lets
		// HandleCurrentDirectoryInvalid move on to other fallbacks.
		if(m_default_dir!=null&&m_default_dir.exists())
			{
			SetCurrentDirectory(m_default_dir);
			return true;
			}
		else
			return false;
		}
		
	/*
	******************************************************************************
	Deleting and renaming files
	******************************************************************************
	*/
	
	public boolean DeleteSelectedFiles()
		{
		// Carries the folder answer across iterations. It starts at 1 so the first folder always
		// prompts. After that, -1, 1 and 2 make the next folder prompt again, and any other value
		// returned by the multi-choice dialog is reused for the remaining folders without asking.
		int l_answer=1;
		boolean l_cancel=false;
		
		// get selected files
		File[] l_files=GetSelectedFiles();
					
		// make sure we can delete selected files
		int l_sel_deletable_count=0;
		// Blanks out the up entry and the current directory itself in place, so the loops below
		// skip them; for example, selecting the up entry plus two files leaves a count of 2.
		for(int i=0;i<l_files.length;i++)
			{
			// if parent dir, can't delete
			if(l_files[i].equals(m_current_parentdir))
				l_files[i]=null;
			// if self, can't delete
			else if(l_files[i].equals(m_current_dir))
				l_files[i]=null;
			else
				l_sel_deletable_count++;
			}
			
		// Nothing is asked when only non-deletable entries are selected.
		if(l_sel_deletable_count==0)
			return false;
			
		// ask 'u sure
		if(L6Dialog.CustomConfirm(this,"Delete Files")
			.Msg("Are you sure you want to delete the selected files?")
				.Btn("Cancel",-1)
				.CloseRes(-1)
				.Btn("Yes",1,true)
				.ShowConfirm()!=1)
			return false;
		
		// create delete failure vector
		Vector l_failure_vector=new Vector();
		
		// loop through files
		for(int i=0;i<l_files.length&&!l_cancel;i++)
			{
			// don't delete deleted files
			if(l_files[i]==null)
				continue;
			
			// is it a folder? ask first (multi-choice dialog if more than one file selected)
			if(l_files[i].isDirectory())
				{
				// With several files selected the multi-choice dialog decides. With a single
				// folder the yes/no answer maps Yes to 2 and No to 1, so the second switch either
				// deletes the folder or skips it.
				switch(l_answer)
					{
					// ask again for these answers; any other answer is kept for the remaining folders
					case -1:
					case 1:
					case 2:

						if(l_files.length>1)
							l_answer=L6Dialog.ShowMultiConfirm(this,
								"Delete Folder",
									"'"+
									 l_files[i].getName()+
									 "' is a folder. If it is deleted, all contents will be erased. Proceed?"
									,1);
						else
							l_answer=(L6Dialog.ShowYesNo(this,
									"Delete Folder",
									 "'"+
									 l_files[i].getName()+
									 "' is a folder. If it is deleted, all contents will be erased. Proceed?"))
									 ?2:1;
						break;
					}
				
				// -1 stops the whole loop, 2 and 3 delete this folder, and 1 (or any other value)
				// leaves it alone.
				switch(l_answer)
					{
					case -1:
						l_cancel=true;
						break;
						
					case 2:
					case 3:
						if(!DeleteFile(l_files[i],PERMANENT_DELETE))
							l_failure_vector.add(l_files[i]);
						break;
					}
				}
			// not a folder, just go ahead
			else
				{
				if(!DeleteFile(l_files[i],PERMANENT_DELETE))
					l_failure_vector.add(l_files[i]);
				}
			}
			
		// update files
		UpdateFiles();
		
		// Failures are only logged; the caller sees false, and the listing has already been
		// refreshed.
		boolean l_success=(l_failure_vector.size()==0);
		if(!l_success)
			{
			L6Dbg.pl("Failed to delete files:");
			for(int i=0;i<l_failure_vector.size();i++)
				L6Dbg.pl(((File)l_failure_vector.get(i)).getAbsolutePath());
			}
			
		return l_success;
		}
		
	private boolean DeleteFile(File p_file,boolean p_permanent)
		{
		// Both helpers report success as a boolean, which the caller collects into the failure
		// list.
		if(p_permanent)
			return L6FileUtils.ForceDelete(p_file);
		else
			return L6FileUtils.MoveToRecycleBin(p_file);
		}
		
	public boolean RenameSelectedFile()
		{
		// get file
		File l_file=GetSelectedFile();
		
		// No dialog is shown when nothing is selected or the lead file is not writable. Otherwise
		// the result is true when the rename dialog returns a value.
		if(l_file==null||!l_file.canWrite())
			return false;
		else // prompt user for new filename
			return L6FileUtils.ShowRenameDialog(
				L6StaticUtils.GetFrame(this),
					l_file,true)!=null;
		}
		
	/*
	******************************************************************************
	mouselistener
	******************************************************************************
	*/
	
	public void mouseClicked(MouseEvent p_mouse_event)
		{
		// Double clicks act on the lead selection, so an empty selection ignores the click
		// entirely.
		File l_selected_file=(File)getSelectedValue();
		if(l_selected_file==null)
			return;
			
		// on double click, open the selected file
		if(p_mouse_event.getClickCount()%2==0)
			{
			// if no direct hit, locationToIndex returns nearest list index
			int l_index=locationToIndex(p_mouse_event.getPoint());
			// locationToIndex returns the nearest row even below the last one, so the click only
			// counts if it falls inside that row's bounds; this keeps a double click on empty
			// space from opening anything.
			if(l_index!=-1)
				{
				Rectangle l_rect=getCellBounds(l_index,l_index);
				if(l_rect!=null&&!l_rect.contains(p_mouse_event.getPoint()))
					l_index=-1;
				}
			
			// true if we have a valid direct hit and if it's our selected index
			if(l_index!=-1&&isSelectedIndex(l_index))
				{
				// Any failure while opening, including one thrown by the handler, is logged
				// instead of reaching the event thread.
				try
					{
					OpenFile(l_selected_file,true);
					}
				catch(Throwable p_ex)
					{
					L6Dbg.ex(p_ex);
					}
				}
			}
		}
		
	/**
	 * The up entry is recognised by identity with m_current_parentdir, so only the list's own up
	 * entry ascends. Traversable files descend, and anything else goes to the handler, if there is
	 * one.
	 */
	protected void OpenFile(File p_file, boolean p_double_click)
		{
		// if ascending, do it
		if(p_file==m_current_parentdir)
			Ascend();
		else if(m_filesystem.isTraversable(p_file))
			// descend
			Descend(p_file);
		else if(m_handler!=null)
			m_handler.OnFileBrowserOpenFile(L6FileBrowser.this,p_file,p_double_click);
		}
		
	protected synchronized void Ascend()
		{
		// At the virtual root there is nothing to ascend to.
		if(m_virtual_root!=null&&m_virtual_root.equals(m_current_dir))
			return;
			
		if(m_current_dir!=null)
			{
			// Remembered so the directory just left can be selected in the parent's listing.
			File l_oldparent=m_current_dir;
			
			// switch current dir to the parent
			_SetCurrentDirAndPath(m_parent_dir);
			
			// If the parent is null or gone, this switches to a fallback directory before the
			// handler is told.
			CheckCurrentDirectoryValid();
			
			// call handler
			if(m_handler!=null)
				m_handler.OnFileBrowserChangeDirectory(this,m_current_dir);
			
			// update
			UpdateFiles();
			
			// set selection
			setSelectedValue(l_oldparent,true);
			}
		}
		
	protected synchronized void Descend(File p_file)
		{
		// A path outside the virtual root, matched by absolute-path prefix, is replaced with the
		// root itself.
		if(m_virtual_root!=null&&m_virtual_root.exists()&&!p_file.getAbsolutePath().startsWith(m_virtual_root.getAbsolutePath()))
			{
			Descend(m_virtual_root);
			return;
			}
			
		if(p_file!=null)
			{
			// only cd if it's safe to do so
			if(!p_file.exists()||!p_file.isDirectory())
				{
				// A missing or non-directory target only beeps and refreshes the listing, which
				// will likely drop the stale entry.
				Toolkit.getDefaultToolkit().beep();
				UpdateFiles();
				return;
				}
				
			// Kept so that, after the listing changes, the entry equal to the directory just left
			// can be selected and scrolled into view.
			File l_current_dir_backup=m_current_dir;
			
			// save current directory and get ready to create an item map
			_SetCurrentDirAndPath(p_file);
				
			// call handler
			if(m_handler!=null)
				m_handler.OnFileBrowserChangeDirectory(this,m_current_dir);
			
			UpdateFiles();

			// setSelectedValue matches with equals, so whichever new entry equals the old
			// directory is selected, if any.
			setSelectedValue(l_current_dir_backup,true);
			}
		}
		
	private void _SetCurrentDirAndPath(File p_file)
		{
		// The file and its cached path must always change together, since the Windows fingerprint
		// reads only the path.
		m_current_dir=p_file;				
		m_current_dir_abspath=(p_file==null)?
			(null):
			(p_file.getAbsolutePath());
		}
		
	/*
	******************************************************************************
	Listselectionlistener
	******************************************************************************
	*/
	
	public void valueChanged(ListSelectionEvent p_list_event)
		{
		// Waits for the selection to settle, so a drag-select notifies the handler once instead of
		// at every step.
		if(!p_list_event.getValueIsAdjusting())
			{
			File l_file=(File)getSelectedValue();
			
			// Refreshes the command flags before the handler runs, so the handler can call
			// CanDeleteSelected or CanRenameSelected and get current values.
			UpdateCanDo();
			
			// tell handler
			if(m_handler!=null)
				m_handler.OnFileBrowserSelectFile(this,l_file);
			}
		}
		
	/*
	******************************************************************************
	Popup handling (which commands can be executed, etc.)
	******************************************************************************
	*/

	private void UpdateCanDo()
		{
		// Becomes true if at least one selected file is writable; the loop stops at the first one
		// found.
		boolean l_contains_writable_file=false;
	
		// get selected files
		File[] l_files=GetSelectedFiles();
		File l_selected_file=(File)getSelectedValue();
		// test for writable files
		if(l_files!=null)
			for(int i=0;i<l_files.length&&!l_contains_writable_file;i++)
				if(l_files[i].canWrite())
					l_contains_writable_file=true;
		// determine what we can do
		m_can_delete_selected=L6FileUtils.IsDeletable(l_selected_file);
		// Delete needs the lead file to pass IsDeletable, not to be the up entry, and at least one
		// writable file somewhere in the selection.
		m_can_delete_selected=(l_selected_file!=m_current_parentdir&&
						l_selected_file!=null&&
						l_contains_writable_file&&
						m_can_delete_selected);
		boolean l_multiple_selections=HasMultipleSelections();
		m_can_open_selected=(!l_multiple_selections&&l_selected_file!=null);
		// Rename is only offered for a single selection other than the up entry.
		m_can_rename_selected=!l_multiple_selections&&l_selected_file!=m_current_parentdir&&
						l_selected_file!=null&&
						l_contains_writable_file;
		// When this is false the Explore item falls back to the current directory.
		m_can_explore_selected=!l_multiple_selections&&l_selected_file!=null&&l_selected_file.isDirectory();
		}

	public void popupMenuWillBecomeVisible(PopupMenuEvent p_event)
		{
		// The flags are recomputed here because a right-button press may have just changed the
		// selection.
		UpdateCanDo();
		
		// adjust items
		m_popup_menu.SetCommandEnabled(kOPEN,m_can_open_selected);
		m_popup_menu.SetCommandEnabled(kRENAME,m_can_rename_selected);
		m_popup_menu.SetCommandEnabled(kDELETE,m_can_delete_selected);
		
		// set explore menu item
		String l_explore_string=null;
		
		// The label reads "Explorer" on Windows and "Finder" everywhere else.
		if(m_can_explore_selected)
			l_explore_string=m_is_windows?
				"Open selected in Explorer":
				"Open selected in Finder";
		else
			l_explore_string=m_is_windows?
				"Open current directory in Explorer":
				"Open current directory in Finder";
		// Both the text and the action command are switched, so actionPerformed knows whether to
		// explore the selection or the current directory.
		m_explore_menuitem.setText(l_explore_string);
		m_explore_menuitem.setActionCommand(
			m_can_explore_selected?kEXPLORE:
			kEXPLORE_CURRENT);
		}
		
	public void popupMenuWillBecomeInvisible(PopupMenuEvent p_event)
		{
		
		}
		
	public void popupMenuCanceled(PopupMenuEvent p_event)
		{
		
		}
		
	/*
	******************************************************************************
	Getters for can do's
	******************************************************************************
	*/
	
	public boolean CanDeleteSelected()
		{
		return m_can_delete_selected;
		}
		
	public boolean CanRenameSelected()
		{
		return m_can_rename_selected;
		}
		
	/*
	******************************************************************************
	mouseadapter
	******************************************************************************
	*/
	
	/*
	--------------------------------------------------
	When you press the mouse, move the selection point.
	--------------------------------------------------
	*/
	
	public void mouseEntered(MouseEvent e)
		{
		
		}
		
	public void mouseExited(MouseEvent e)
		{
		
		}
		
	/**
	 * A press with any button other than the first moves the selection to the row under the
	 * pointer, unless that row is already selected. This way a right click on a multiple selection
	 * keeps it for the popup. A press off any row selects -1, which the setSelectedIndex override
	 * turns into clearing the selection.
	 */
	public void mousePressed(MouseEvent e)
		{
		// button click determines selection behavior
		if(e.getButton()!=MouseEvent.BUTTON1)
			{
			// get location
			int l_index=locationToIndex(e.getPoint());
			// get rectangle
			if(l_index!=-1)
				{
				// The nearest-row result of locationToIndex is discarded unless the point lies
				// inside that row.
				Rectangle l_rect=getCellBounds(l_index,l_index);
				if(l_rect!=null&&!l_rect.contains(e.getPoint()))
					l_index=-1;
				}
			// now check existing selection
			int[] l_indices=getSelectedIndices();
			
			// iterate thru selection and look for our current index
			boolean l_index_exists_in_sel=false;
			// Stops at the first match; an index of -1 never matches, because selected indices are
			// never negative.
			for(int i=0;i<l_indices.length&&!l_index_exists_in_sel;i++)
				if(l_indices[i]==l_index)
					l_index_exists_in_sel=true;
					
			// if current mouse click is not on a selected index
			if(!l_index_exists_in_sel)
				// select the corresponding file
				setSelectedIndex(l_index);
			}
		}
		
	public void mouseReleased(MouseEvent p_mouse_event)
		{
		
		}
		
	/*
	******************************************************************************
	Checking for validity
	******************************************************************************
	*/
	
	public boolean IsDisplayableFile(File p_file)
		{
		// Uses the filter without the cache, so files outside the current directory, such as
		// dropped files, are judged too.
		return GetFileBrowserObjectForFile(p_file,false)!=null;
		}
	
	/*
	******************************************************************************
	Updating files list
	******************************************************************************
	*/
	
	public synchronized boolean UpdateFiles()
		{
		// When the directory is invalid, CheckCurrentDirectoryValid has already moved to a
		// fallback directory, and that move ran its own listing, so this call just stops.
		if(!CheckCurrentDirectoryValid())
			return false;
			
		// clear map
		m_current_dir_item_map.clear();
		
		// step 0: save current selection
		Object[] l_selected_values=getSelectedValues();

		// get file array
		File[] l_files=m_filesystem.getFiles(m_current_dir,true);
		
		// validate result from getFiles
		if(l_files==null)
			l_files=new File[0];
		
		// sort array
		Arrays.sort(l_files,m_filecomparator);
		
		// determine whether we are at root
		File l_parent_dir=m_filesystem.getParentDirectory(m_current_dir);
		
		// The virtual root shows no up entry. On systems other than Windows, a filesystem root
		// with no parent gets "/Volumes" as its parent, so the up entry still appears there.
		if(IsVirtualRoot(m_current_dir))
			l_parent_dir=null;
		else if(l_parent_dir==null&&!m_is_windows)
			l_parent_dir=new File("/Volumes");
			
		// m_parent_dir is stored even when it is null, so Ascend at a Windows root switches to
		// null and then falls back through CheckCurrentDirectoryValid.
		m_at_root=(l_parent_dir==null);
		m_parent_dir=l_parent_dir;
		
		// get fileobject vector
		Vector l_fobjs=m_listmodel.m_files;
		// The model's own vector is rebuilt in place. The list is only told about it by
		// m_listmodel.Update below, so Update must follow the fill.
		l_fobjs.clear();
		// One extra slot is reserved for the up entry when it will be present.
		l_fobjs.ensureCapacity(l_files.length+(m_at_root?0:1));
		
		// iterate thru file array
		int l_dir_insert_index=0;
		
		// May be null before the list is shown; PaintProgress then does nothing.
		Graphics g=getGraphics();
		
		// for progress
		long l_start_ticks=System.currentTimeMillis();
		
		long l_last_check_time=0;
		l_last_check_time=l_start_ticks;
		
		// Starts from whether the directory itself is a floppy; the loop below also sets the flag
		// if any entry is one.
		m_listing_contains_floppy=m_filesystem.isFloppyDrive(m_current_dir);
		
		// step 1.5: add parent directory up item, if necessary
		if(!m_at_root)
			{
			// The up entry holds the very File object stored in m_parent_dir, which the identity
			// checks elsewhere rely on.
			m_current_parentdir=l_parent_dir;
			l_fobjs.add(m_current_parentdir);
			l_dir_insert_index++;
			}
		// at root there is no parent directory item
		else
			m_current_parentdir=null;
		
		// step 2: add file objects to vector
		for(int i=0;i<l_files.length;i++)
			{
			// check for floppy
			if(m_filesystem.isFloppyDrive(l_files[i]))
				m_listing_contains_floppy=true;
			
			// if dir, add it right up top
			if(m_filesystem.isTraversable(l_files[i]))
				{
				// Traversable entries are inserted at a moving index just after the up entry, so
				// they stay in sorted order above the other files. For example, sorted [a.txt, B,
				// c], where B and c are folders, becomes [up, B, c, a.txt].
				l_fobjs.add(l_dir_insert_index++,l_files[i]);
				}
			// with a filter, add a plain file only if the filter gives an item for it
			else if(!l_files[i].isDirectory()&&m_filter!=null)
				{
				// With a filter, a plain file is listed only when the filter returns an item for
				// it; the result is cached for the renderer.
				if(GetFileBrowserObjectForFile(l_files[i],true)!=null)
					l_fobjs.add(l_files[i]);
				}
			else
				l_fobjs.add(l_files[i]);
			
			// check if 250 ms. elapsed
			if(l_last_check_time-l_start_ticks>250l)
				{
				// Once more than 250 ms have passed since the listing began, a bar is painted with
				// progress counted from halfway. For example, entry 400 of 1,000 draws 1,400 out
				// of 2,000, which is 70%. Below that threshold the clock is re-read only every 20
				// entries.
				PaintProgress(g,i+l_files.length,l_files.length*2);
				l_last_check_time=System.currentTimeMillis();
				}
			else if(i%20==0)
				l_last_check_time=System.currentTimeMillis();
			}
			
		// update refresh directory
		m_refresh_task.ResetDir();
		
		// Must run after the vector is filled; it fires the add, remove and change events that
		// make the list re-read the model.
		m_listmodel.Update();
		
		// update selection
		if(l_selected_values!=null)
			{
			// Several saved values are mapped to their new indices with equals; values that have
			// disappeared are dropped. A single value is also scrolled into view, and no saved
			// value clears the selection.
			if(l_selected_values.length>1)
				{
				L6IntVector l_realsel=new L6IntVector(l_selected_values.length);
				for(int i=0;i<l_selected_values.length;i++)
					{
					int l_index=l_fobjs.indexOf(l_selected_values[i]);
					if(l_index!=-1)
						l_realsel.Add(l_index);
					}
					
				setSelectedIndices(l_realsel.GetArrayCopy());
				}
			else if(l_selected_values.length==1)
				setSelectedValue(l_selected_values[0],true);
			else
				setSelectedValue(null,false);
			} 
		else
			setSelectedValue(null,false);
			
		return true;
		}
		
	private void PaintProgress(Graphics g, int p_current, int p_total)
		{
		if(g==null)
			return;
			
		// Draws straight onto the list's Graphics during the listing, outside normal painting, as
		// a feedback bar.
		int l_width=getWidth();
		int l_height=getHeight();
		
		// The bar is three quarters of the list width, centered, and 20 px high; a 400 px wide
		// list gets a 300 px bar starting at x 50.
		int l_prog_width=(l_width*3)/4;
		int l_prog_height=20;
		
		int x=(l_width/2)-(l_prog_width/2);
		int y=(l_height/2)-(l_prog_height/2);
		
		g.setColor(Color.black);
		g.fillRect(x,y,l_prog_width,l_prog_height);
		g.setColor(Color.white);	
		g.fillRect(x+1,y+1,l_prog_width-2,l_prog_height-2);
		g.setColor(Color.lightGray);
		// The filled width scales to the inner 298 px of that bar; 1,400 of 2,000 gives
		// 298*1400/2000 = 208 px with integer division.
		g.fillRect(x+1,y+1,((l_prog_width-2)*p_current)/p_total,l_prog_height-2);
		}
		
	/*
	******************************************************************************
	Helper functions
	******************************************************************************
	*/	
	
	private void HandleCurrentDirectoryInvalid()
		{
		L6Dbg.pl("L6FileBrowser: Uh oh, where am I?");
		
		// The fallback order is: the default directory, then the filesystem's home directory, then
		// its default directory. Each of these goes through SetCurrentDirectory and therefore
		// lists itself.
		if(!GoToDefaultDir())
			{
			File l_home=m_filesystem.getHomeDirectory();
			if(l_home.exists()&&l_home.isDirectory())
				SetCurrentDirectory(l_home);
			else
				{
				l_home=m_filesystem.getDefaultDirectory();
				if(l_home.exists()&&l_home.isDirectory())
					SetCurrentDirectory(l_home);
				else
					L6Dbg.pl("L6FileBrowser: Now I'm really lost.");
				}
			}
		}
		
	private boolean CheckCurrentDirectoryValid()
		{
		File l_curdir=GetCurrentDirectory();
		
		// A null, deleted or non-directory current directory triggers the fallback, and the caller
		// gets false.
		if(l_curdir==null||!l_curdir.exists()||!l_curdir.isDirectory())
			{
			HandleCurrentDirectoryInvalid();
			return false;
			}
		else
			return true;
		}
		
	private FileBrowserItem GetFileBrowserObjectForFile(File p_file, boolean p_use_cache)
		{
		if(p_use_cache)
			{
			// The cache stores null results too. containsKey tells a file already known to have no
			// item apart from one never looked up, so hidden files are not sent to the filter
			// again.
			Object l_retval=m_current_dir_item_map.get(p_file);
			if(l_retval==null&&m_current_dir_item_map.containsKey(p_file))
				return null;
			else if(l_retval!=null)
				return (FileBrowserItem)l_retval;
			}
		
		FileBrowserItem l_item=null;
		
		// directories, or any file when there is no filter, use the system name and icon
		if(p_file.isDirectory()||
			m_filter==null)
			{
			// set name and icon
			String l_name=m_filesystem.getSystemDisplayName(p_file);
			Icon l_icon=null;
			
			// An empty or missing system display name falls back to the plain file name.
			if(l_name==null||l_name.equals(""))
				l_name=p_file.getName();
			try
				{
				// Any failure to get a system icon is ignored; with no icon, no item is built and
				// the file renders as an empty cell.
				l_icon=m_filesystem.getSystemIcon(p_file);
				}
			catch(Exception p_ex)
				{
				// do nothing
				}
			
			// This branch gives an item only when both a name and an icon are found.
			if(l_name!=null&&l_icon!=null)
				l_item=new FileBrowserItem(l_name,l_icon);
			}
		else
			l_item=m_filter.GetFileBrowserItem(p_file);
		
		// put into map
		if(p_use_cache)
			m_current_dir_item_map.put(p_file,l_item);
		
		return l_item;
		}
	
	/*
	--------------------------------------------------
	Fingerprint refresh stuff
	--------------------------------------------------
	*/
	
	private long ComputeFingerprint()
		{
		// make sure the current directory is valid; a switch to another directory runs on the event thread
		if(SwingUtilities.isEventDispatchThread())
			CheckCurrentDirectoryValid();
		else
			{
			// Off the event thread the directory is only checked here. The actual switch to a
			// fallback is posted to the event thread, and 0 is returned for this tick.
			File l_curdir=m_current_dir;
			if(l_curdir==null||!l_curdir.exists()||!l_curdir.isDirectory())
				{
				SwingUtilities.invokeLater(new Runnable()
					{
					public void run()
						{
						CheckCurrentDirectoryValid();
						}
					});
				return 0l;
				}
			}
		
		// Windows uses a platform helper on the cached path. A null path gives 0, which
		// RefreshTask compares like any other value.
		if(m_is_windows)
			{
			if(m_current_dir_abspath==null)
				return 0l;
			else
				return L6PlatformUtils.ComputeDirectoryFingerprintWin32(m_current_dir_abspath);
			}
		else
			{
			// Elsewhere the fingerprint is the sum of each entry's modification time and name
			// hash, so adding, removing, renaming or touching an entry usually changes it.
			File[] l_files=m_filesystem.getFiles(m_current_dir,false);
			long l_fp=0;
			
			for(int i=0;i<l_files.length;i++)
				{
				l_fp+=l_files[i].lastModified()+l_files[i].getName().hashCode();
				}
				
			return l_fp;
			}
		}		
				
	/*
	******************************************************************************
	List cell renderer
	******************************************************************************
	*/
	
	public Component getListCellRendererComponent(JList p_jlist,
						Object p_value,int p_index,
						boolean p_is_selected,
						boolean p_cell_has_focus)
		{
		// if selected, set bgcolor
		if(p_is_selected)
			m_renderer.setBackground(getSelectionBackground());
		// Background colour is set only for selected cells, and opacity follows selection, so
		// unselected cells let the list background show through the shared label.
		m_renderer.setForeground(p_is_selected?getSelectionForeground():getForeground());
		m_renderer.setOpaque(p_is_selected);
				
		// Identity with m_current_parentdir marks the up entry, which always gets the fixed text
		// and icon.
		if(p_value==m_current_parentdir)
			{
			File l_file=(File)p_value;
	
			m_renderer.setText(m_parentdir_text);
			m_renderer.setIcon(m_parentdir_icon);
				
			return m_renderer;			
			}
		else if(p_value!=null)
			{
			File l_file=(File)p_value;
	
			// Reads from the per-directory cache, so the filter or system lookup runs once per
			// file per listing, not on every repaint.
			FileBrowserItem l_item=GetFileBrowserObjectForFile(l_file,true);
			if(l_item==null)
				{
				m_renderer.setText(null);
				m_renderer.setIcon(null);
				}
			else
				{
				m_renderer.setText(l_item.m_name);
				m_renderer.setIcon(l_item.m_icon);
				}
				
			return m_renderer;
			}
			
		// Reached only for a null value.
		return m_blank_renderer;
		}
		
	/*
	******************************************************************************
	List model class
	******************************************************************************
	*/

	public class FileBrowserListModel extends AbstractListModel
		{
		// file objects array
		public Vector m_files=new Vector();
		
		// old size
		private int m_oldsz=0;
		
		/**
		 * Reads straight from m_files, which UpdateFiles rebuilds in place before calling Update.
		 */
		public int getSize()
			{
			return m_files.size();
			}
		
		public Object getElementAt(int p_index)
			{
			// Out-of-range indices give null instead of throwing, and the renderer draws null as a
			// blank cell.
			if(p_index<0||p_index>=m_files.size())
				return null;
			else
				return m_files.get(p_index);
			}
			
		public void Update()
			{
			// Compares against the size last announced. For example, going from 5 entries to 3
			// fires a removal of rows 3..4 and then a change of rows 0..2, so the list learns both
			// the new size and that every remaining row may differ.
			int new_size=getSize();
			
			if(new_size>m_oldsz)
				{
				fireIntervalAdded(this,m_oldsz,new_size-1);
				}
			else if(new_size<m_oldsz)
				{
				fireIntervalRemoved(this,new_size,m_oldsz-1);
				}
					
			if(new_size>0)
				fireContentsChanged(this,0,new_size-1);
				
			m_oldsz=new_size;
			}
		}
		
	/*
	******************************************************************************
	ActionListener implementation (for context menu)
	******************************************************************************
	*/
	
	public void actionPerformed(ActionEvent p_aevt)
		{
		try
			{
			// Commands are compared by reference with the constants handed to the menu items; any
			// failure is logged.
			String l_command=p_aevt.getActionCommand();
			
			if(l_command==kOPEN)
				{
				// get selected file and open it
				File l_file=(File)getSelectedValue();
				
				if(l_file!=null)
					OpenFile(l_file,false);
				}
			else if(l_command==kRENAME)
				RenameSelectedFile();
			else if(l_command==kDELETE)
				DeleteSelectedFiles();
			else if(l_command==kNEWFOLDER)
				CreateNewFolder();
			else if(l_command==kEXPLORE||l_command==kEXPLORE_CURRENT)
				{
				// For kEXPLORE the lead selection is used if present; otherwise, and for
				// kEXPLORE_CURRENT, the current directory is used. Only a directory is ever opened
				// in the shell.
				File l_file=null;
					
				if(l_command==kEXPLORE)
					l_file=GetSelectedFile();
					
				// if command was not EXPLORE or item was not selected, use
				// the current directory
				if(l_file==null)
					l_file=GetCurrentDirectory();
				
				if(l_file!=null&&l_file.isDirectory())
					L6PlatformUtils.OpenShellWindow(l_file);				
				}
			}
		catch(Exception p_ex)
			{
			L6Dbg.ex(p_ex);
			}
		}
		
	public boolean CreateNewFolder()
		{
		// get current directory
		File l_curdir=GetCurrentDirectory();
		
		// The listing is not rebuilt here; a new folder shows up at the next refresh tick or
		// listing.
		return L6FileUtils.ShowCreateNewFolderDialog(
			L6StaticUtils.GetFrame(this),
				l_curdir,true)!=null;
		}
		
	/*
	******************************************************************************
	autoscroll 
	******************************************************************************
	*/
	
	public void autoscroll(Point p_loc)
		{
		// check hit
		int l_index=locationToIndex(p_loc);
		
		// leave if nothing
		if(l_index<0)
			return;
		
		// Only acts when the pointer is inside a row's vertical span.
		Rectangle l_cell_rect=getCellBounds(l_index,l_index);
		
		// leave if no cell or y position is outside cell
		if(l_cell_rect==null)
			return;
		else if(p_loc.y<l_cell_rect.y||p_loc.y>l_cell_rect.y+l_cell_rect.height)
			return;
		
		// The drag location plus the list's y offset gives the pointer's position in the viewport.
		// Within AUTOSCROLL_INSET of the top, the row above is scrolled into view; anywhere else,
		// the row below. For example, with the list scrolled so its y is -300, a pointer at list y
		// 310 sits 10 px into the viewport, which is at most 20, so the view scrolls up one row.
		// Both directions clamp at the first and last rows.
		ListModel l_model=getModel();
		
		// get size of list
		int l_list_size=l_model.getSize();
		
		// get bounding rectangle
		Rectangle l_list_bounds=getBounds();
		
		// compute index to scroll to
		int l_adjust_index=l_index;
		// if scrolling up
		if(p_loc.y+l_list_bounds.y<=AUTOSCROLL_INSET)
			l_adjust_index=(l_index<=0)?(0):(l_index-1);
		// check for scrolling down
		else
			l_adjust_index=(l_index<(l_list_size-1))?(l_index+1):(l_index);
		// scroll to adjusted index
		Rectangle l_adjusted_rect=getCellBounds(l_adjust_index,l_adjust_index);
		
		// leave if nothing
		if(l_adjusted_rect==null)
			return;
			
		// scroll to rectangle
		scrollRectToVisible(l_adjusted_rect);
		}
		
	public Insets getAutoscrollInsets()
		{
		// Needs a parent, such as a scroll pane's viewport, because its bounds are read here.
		Rectangle l_list_bounds=getBounds();
		Rectangle l_scroller_bounds=getParent().getBounds();
		
		// Each inset is the part of the list hidden beyond that side of the parent plus
		// AUTOSCROLL_INSET. For example, with a list 1,000 px tall at y -300 in a 400 px viewport
		// at y 0, the top inset is 0+300+20 = 320 and the bottom inset is 1000-400-0-300+20 = 320.
		return new Insets(l_scroller_bounds.y-l_list_bounds.y+AUTOSCROLL_INSET,
				l_scroller_bounds.x-l_list_bounds.x+AUTOSCROLL_INSET,
				l_list_bounds.height-l_scroller_bounds.height-l_scroller_bounds.y+l_list_bounds.y+AUTOSCROLL_INSET,
				l_list_bounds.width-l_scroller_bounds.width-l_scroller_bounds.x+l_list_bounds.x+AUTOSCROLL_INSET);
		}
	
	/*
	******************************************************************************
	list selection utility function
	******************************************************************************
	*/
	
	// get index at point exact
	protected int LocationToValidIndex(Point p_point)
		{
		// Returns -1 for a null point, for an empty list (getCellBounds gives null) and for points
		// beside or below the rows.
		if(p_point==null)
			return -1;
		
		int l_index=locationToIndex(p_point);
		Rectangle l_rect=getCellBounds(l_index,l_index);
		if(l_rect==null)
			return -1;
		else
			return l_rect.contains(p_point)?(l_index):(-1);
		}
	
	// check point for valid index in list
	protected boolean IsPointInCurrentSelection(Point p_point)
		{
		// True only when the point lies exactly on a row that is selected.
		int l_index=LocationToValidIndex(p_point);
		if(l_index==-1)
			return false;
		else
			return isSelectedIndex(l_index);
		}
	
	/*
	******************************************************************************
	selection model mods
	******************************************************************************
	*/
		
	public void setSelectedIndex(int p_index)
		{
		// -1 clears the selection instead of going to JList, so callers can pass the result of
		// LocationToValidIndex directly.
		if(p_index==-1)
			clearSelection();
		else
			super.setSelectedIndex(p_index);
		}
		
	/*
	******************************************************************************
	File drop support -- custom Transferable(s)
	******************************************************************************
	*/
	
	/*
	------------------------------------------------------------
	We use java FileList flavor, which is like a Vector of files.
	------------------------------------------------------------
	*/
	
	private class DroppableFile extends File implements Transferable
		{
		public DroppableFile(String p_pathname)
			{
			super(p_pathname);
			}
			
		public Object getTransferData(DataFlavor p_flavor)
			throws UnsupportedFlavorException, IOException
			{
			// Answers with a one-element list holding this file, whatever flavor is requested.
			Vector l_rv=new Vector();
			l_rv.add(this);
			
			return l_rv;
			}
			
		public DataFlavor[] getTransferDataFlavors()
			{
			return new DataFlavor[]
				{
				DataFlavor.javaFileListFlavor
				};
			}
			
		public boolean isDataFlavorSupported(DataFlavor p_flavor)
			{
			return p_flavor.match(DataFlavor.javaFileListFlavor);
			}
		};
		
	private class DroppableFileList implements Transferable
		{
		Vector m_files;
		
		public DroppableFileList(File[] p_files)
			{
			// The file list is built once and the same vector is returned for every request.
			m_files=L6StaticUtils.CreateVector(p_files);
			}
			
		public Object getTransferData(DataFlavor p_flavor)
			throws UnsupportedFlavorException, IOException
			{
			return m_files;
			}
			
		public DataFlavor[] getTransferDataFlavors()
			{
			return new DataFlavor[]
				{
				DataFlavor.javaFileListFlavor
				};
			}
			
		public boolean isDataFlavorSupported(DataFlavor p_flavor)
			{
			return p_flavor.match(DataFlavor.javaFileListFlavor);
			}
		};
		
	/*
	******************************************************************************
	L6DnDHandler target DT handler
	******************************************************************************
	*/
	
	private class DTHandler implements L6DnDHandler.DropTargetHandler
		{
		public void OnTargetDragEnter(L6DnDHandler p_dragndrop, DropTargetDragEvent p_dtde)
			{
			// Any drag entering the list is accepted with whatever action the user chose.
			int action=p_dtde.getDropAction();
			p_dtde.acceptDrag(action);
			}
		
		public void OnTargetDragExit(L6DnDHandler p_dndhandler, DropTargetEvent p_dte)
			{
			
			}
			
		public void OnTargetDragOver(L6DnDHandler p_dndhandler, DropTargetDragEvent p_dtde)
			{
			// what's hit?
			int l_index=LocationToValidIndex(p_dtde.getLocation());
			
			// While dragging, the folder under the pointer becomes the selection, and OnTargetDrop
			// uses that selection as the destination. Anything else clears it, so the drop falls
			// back to the current directory.
			if(l_index!=-1)
				{
				Object l_object=getModel().getElementAt(l_index);
				
				if(l_object instanceof File&&((File)l_object).isDirectory())
					setSelectedIndex(l_index);
				else
					clearSelection();
				}
			else
				clearSelection();
			}
		
		public void OnTargetDrop(L6DnDHandler p_dndhandler, DropTargetDropEvent p_dtde)
			{
			// Read before the drop is accepted; ACTION_COPY selects the copy branch below, and
			// every other action moves.
			int action=p_dtde.getDropAction();
			
			try
				{
				Transferable l_tr=p_dtde.getTransferable();
					
				// Only file lists are taken; any other drop is rejected.
				if(!l_tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
					p_dtde.rejectDrop();
				else
					{
					p_dtde.acceptDrop(action);
					// get list of files
					List l_files=(List)l_tr.getTransferData(DataFlavor.javaFileListFlavor);
					
					if(l_files!=null)
						{
						// Assumes every element of the dropped list is a File, as the file-list
						// flavor provides.
						File[] l_array=(File[])l_files.toArray(new File[l_files.size()]);
						
						// if non-visible file drop is rejected, keep only displayable files
						if(m_reject_non_visible_file_drop)
							{
							// The same filter that decides what the listing shows is applied, so
							// files the browser would hide are left out of the copy or move.
							Vector l_files_vec=new Vector(l_array.length);
							for(int i=0;i<l_array.length;i++)
								if(IsDisplayableFile(l_array[i]))
									l_files_vec.add(l_array[i]);
							l_array=(File[])l_files_vec.toArray(new File[l_files_vec.size()]);
							}
						
						// copy 'em, don't move 'em, if the drop action is copy
						final boolean l_copy_files=(action==DnDConstants.ACTION_COPY);
						
						// determine file dest
						File l_dest_file=GetCurrentDirectory();
						
						// get selected file
						File l_selected_file=GetSelectedFile();
						// override current directory if necessary
						if(l_selected_file!=null)
							{
							// The selection, set by OnTargetDragOver, overrides the current
							// directory when it is a folder or the up entry. A selected plain file
							// leaves the destination unchanged.
							if(l_selected_file.isDirectory())
								l_dest_file=l_selected_file;
							else if(l_selected_file==m_current_parentdir)
								l_dest_file=l_selected_file;
							}
						
						// if copy, spawn new thread
						if(l_copy_files)
							{
							// Copies the locals into final variables so the anonymous task can
							// read them.
							final File[] f_files=l_array;
							final File f_targetfolder=l_dest_file;
							
							// The copy runs as a monitored task with a Swing progress dialog, so a
							// long copy does not block the drop handler.
							L6MonitoredTask l_mt=new L6MonitoredTask("Copy files")
								{
								ProgressMonitor m_prog_monitor=new ProgressMonitor(
									ThisComponent(),"Copying files...",null,0,1);
								
								L6ProgressSignal m_prog_signal=new L6ProgressSignal(1);
									
								L6Signal m_cancel_signal=new L6Signal();
								
								public void Task()
									{
									// The copy and the monitor talk only through the progress and
									// cancel signals; End marks the progress finished when the
									// copy returns.
									L6FileUtils.CopyInfo l_copy_info=new L6FileUtils.CopyInfo(1,true,-1);
									L6FileUtils.CopyMoveFilesInto(
										f_files,
										f_targetfolder,
										l_copy_info,
										m_prog_signal,
										m_cancel_signal);
									m_prog_signal.End();
									}
									
								public void Monitor()
									{
									m_prog_monitor.setMillisToDecideToPopup(200);
									m_prog_monitor.setMillisToPopup(500);
									// Each wake-up from the progress signal updates the dialog's
									// maximum and value; if the user cancels the dialog, the
									// cancel signal is fired for the copy to see.
									while(IsTaskActive())
										{
										m_prog_signal.Wait();
										m_prog_monitor.setMaximum(m_prog_signal.GetMaxProgress());
										m_prog_monitor.setProgress(m_prog_signal.GetValue());
										
										if(m_prog_monitor.isCanceled())
											m_cancel_signal.Fire();
										}
										
									m_prog_monitor.close();
									}
									
								// The listing is rebuilt once the copy task is done, so copied
								// files appear at once.
								public void Final()
									{
									UpdateFiles();
									}
								};
							l_mt.Start();
							}
						// otherwise, move...
						else
							{
							final File[] f_files=l_array;
							final File f_targetfolder=l_dest_file;
							
							// The move is posted to the event thread and runs after this handler
							// returns, without progress or cancel signals, and then relists.
							SwingUtilities.invokeLater(new Runnable()
								{
								public void run()
									{
									L6FileUtils.CopyInfo l_copy_info=new L6FileUtils.CopyInfo(0,true,-1);
									L6FileUtils.CopyMoveFilesInto(
										f_files,
										f_targetfolder,
										l_copy_info,
										null,
										null);
									UpdateFiles();
									}
								});
							}
						// The drop is reported complete as soon as the work is started, before the
						// copy or move has finished.
						p_dtde.dropComplete(true);
						}
					else
						p_dtde.rejectDrop();
					}
				}
				catch(IOException e)
					{
					e.printStackTrace();
					p_dtde.rejectDrop();
					}
				catch(UnsupportedFlavorException e)
					{
					e.printStackTrace();
					p_dtde.rejectDrop();
					}
				catch(InvalidDnDOperationException e)
					{
					e.printStackTrace();
					p_dtde.rejectDrop();
					}
				catch(Exception e)
					{
					e.printStackTrace();
					p_dtde.rejectDrop();
					}
			}
		
		public void OnTargetDropActionChanged(L6DnDHandler p_dndhandler, DropTargetDragEvent p_dtde)
			{
			// Accepts whatever action the user switches to mid-drag, just as on enter.
			p_dtde.acceptDrag(p_dtde.getDropAction());
			}
		};
		
	/*
	******************************************************************************
	L6DnDHandler DragGestureListener
	******************************************************************************
	*/
	
	private class DSHandler implements L6DnDHandler.DragSourceHandler
		{
		public boolean OnDragGestureRecognized(L6DnDHandler p_dgl, DragGestureEvent p_event)
			{
			// Only drags that start from a plain first-button press on a row, as recorded by
			// DragFilter, begin a drag.
			if(!m_dragfilter.IsDragOK())
				return false;
			
			// else, get selected files and create droppable file list
			File[] l_files=m_dragfilter.GetDragFiles();
			// The recorded files are taken once and cleared, so a later gesture cannot reuse a
			// stale set.
			m_dragfilter.ClearDragFiles();
			
			if(l_files==null||l_files.length==0)
				return false;
				
			DroppableFileList l_file_list=
				new DroppableFileList(l_files);
				
			// get dragboject
			FileBrowserItem l_db_obj=
				(L6DnDHandler.DRAG_IMAGE_SUPPORTED)?
				(GetFileBrowserObjectForFile(l_files[0],true)):
				(null);
			// The drag image, when drag images are supported, is the icon of the first dragged
			// file.
			Icon l_icon=(l_db_obj==null)?(null):(l_db_obj.m_icon);
			
			// if we got an icon, set drag image
			if(l_icon!=null)
				{
				int l_width=l_icon.getIconWidth();
				int l_height=l_icon.getIconHeight();
				// The icon is drawn into an ARGB image so its alpha can be changed pixel by pixel.
				BufferedImage l_image=new BufferedImage(l_width,l_height,BufferedImage.TYPE_INT_ARGB);
				Graphics2D g=l_image.createGraphics();
				l_icon.paintIcon(ThisComponent(),g,0,0);
					
				// fade out image
				for(int j=0;j<l_height;j++)
					for(int i=0;i<l_width;i++)
						{
						// Shifting the whole pixel right by one and keeping only the top byte
						// halves the alpha while the colour bits stay as they were. For example,
						// alpha 0xFF becomes 0x7F and 0x80 becomes 0x40.
						int l_rgb=l_image.getRGB(i,j);
						
						// make alpha 1/2 of the orig alpha
						l_rgb=((l_rgb>>>1)&0xff000000)|(l_rgb&0x00ffffff);
						
						l_image.setRGB(i,j,l_rgb);
						}
						
				g.dispose();
						
				// The negative offsets put the image's center on the cursor.
				p_dgl.StartDrag(p_event,l_file_list,
					l_image,-l_width/2,-l_height/2);
				}
			else
				p_dgl.StartDrag(p_event,l_file_list);
			
			return true;
			}
			
		public void OnSourceDragEnter(L6DnDHandler p_dndhandler, DragSourceDragEvent p_dsde)
			{
			
			}
			
		public void OnSourceDragExit(L6DnDHandler p_dndhandler, DragSourceEvent p_dse)
			{
			
			}
			
		public void OnSourceDragOver(L6DnDHandler p_dndhandler, DragSourceDragEvent p_dsde)
			{
			
			}
			
		public void OnSourceDropActionChanged(L6DnDHandler p_dndhandler, DragSourceDragEvent p_dsde)
			{
			
			}
			
		/**
		 * The listing is rebuilt after every drag from this list ends, so files that were moved
		 * away disappear.
		 */
		public void OnSourceDragDropEnd(L6DnDHandler p_dndhandler, DragSourceDropEvent p_dsde)
			{
			// update
			UpdateFiles();
			}
			
		public int OnSourceGetActions()
			{
			// Both move and copy are offered; the drop target picks the action.
			return DnDConstants.ACTION_MOVE|DnDConstants.ACTION_COPY;
			}
		};
		
	/*
	******************************************************************************
	Refresh task
	******************************************************************************
	*/
		
	private class RefreshTask extends TimerTask
		{
		/**
		 * Set only by ResetDir, which UpdateFiles calls, so a change keeps triggering re-listings
		 * until one completes and stores the new value.
		 */
		private long last_fingerprint=0;
		private UpdateTask m_task=new UpdateTask();
		
		/**
		 * Ticks still to skip before the next fingerprint.
		 */
		int m_countdown=0;
		int m_last_countdown=0;
		
		public void run()
			{
			// skip refresh while the listing contains a floppy drive
			if(m_listing_contains_floppy)
				return;
			
			// compute countdown
			if(m_countdown<=0)
				{			
				// compute fingerprint and see if different
				long now=System.currentTimeMillis();
				// The time spent computing the fingerprint is measured, to throttle slow
				// directories.
				long current_fingerprint=ComputeFingerprint();
				long time_elapsed=System.currentTimeMillis()-now;
				
				// The re-listing is posted to the event thread because UpdateFiles changes the
				// model and the selection.
				if(current_fingerprint!=last_fingerprint)
					{
					// wait until event dispatch thread comes around
					SwingUtilities.invokeLater(m_task);
					}
				
				// skip one timer tick for every 300 ms. the fingerprint took
				m_countdown=(int)((time_elapsed)/300);
				
				if(m_countdown!=m_last_countdown)
					{
					}
					
				m_last_countdown=m_countdown;
				}
			else
				{
				// A skipped tick just counts down. For example, a fingerprint that took 650 ms
				// gives 650/300 = 2, so the next two ticks are skipped and the third computes
				// again, about three seconds later at the default period.
				m_countdown--;
				}
			}
		
		public void ResetDir()
			{
			// Called at the end of each listing so the stored fingerprint matches what is shown;
			// on non-event threads it may post a directory check, as ComputeFingerprint does.
			last_fingerprint=ComputeFingerprint();
			}
			
		public class UpdateTask implements Runnable
			{
			public void run()
				{
				L6FileBrowser.this.UpdateFiles();
				}
			}
		}
		
	/*
	******************************************************************************
	File comparator (by name, optionally by file extension first)
	******************************************************************************
	*/
	
	public static class FileComparator implements Comparator
		{
		private boolean m_sort_type=false;
		
		public int compare(Object p_o1,Object p_o2)
			{
			// Non-File arguments compare as equal, so they keep no defined order.
			if(!(p_o1 instanceof File)|!(p_o2 instanceof File))
				return 0;
			
			File l_f1=(File)p_o1;
			File l_f2=(File)p_o2;
			
			String l_f1_name=l_f1.getName();
			String l_f2_name=l_f2.getName();
			
			// With type sorting on, extensions are compared first, ignoring case; a missing
			// extension counts as "". Names break ties, also ignoring case.
			if(m_sort_type)
				{
				String l_f1_ext=L6FileUtils.GetFileExtension(l_f1);
				String l_f2_ext=L6FileUtils.GetFileExtension(l_f2);
				
				l_f1_ext=(l_f1_ext==null)?(""):(l_f1_ext);
				l_f2_ext=(l_f2_ext==null)?(""):(l_f2_ext);
				
				String l_lf1=l_f1_ext.toLowerCase();
				String l_lf2=l_f2_ext.toLowerCase();
				
				return (l_lf1.equals(l_lf2))?
					(l_f1_name.compareToIgnoreCase(l_f2_name))
					:(l_lf1.compareToIgnoreCase(l_lf2));
				}
			else
				return l_f1_name.compareToIgnoreCase(l_f2_name);
			}
			
		public void SetSortByType(boolean p_sort_type)
			{
			m_sort_type=p_sort_type;
			}
		};
	
	/*
	******************************************************************************
	Mouse filter for the glass component: forwards events to the list and
	keeps a multiple selection intact while dragging
	******************************************************************************
	*/
	
	private class DragFilter implements MouseListener, MouseMotionListener
		{
		// current mouse drag state
		private boolean m_drag_ok=false;
		
		// drag objects
		private Object[] m_drag_objects=null;
		
		// deferred selection state
		private boolean m_select_on_release=false;
		
		/**
		 * Set by the last press: true only for a first-button press on a row with no Shift, Alt or
		 * Ctrl held. A modified press leaves the previous value.
		 */
		public boolean IsDragOK()
			{
			return m_drag_ok;
			}
		
		public File[] GetDragFiles()
			{
			// Without a recorded press there is nothing to drag, and null is returned.
			if(m_drag_objects==null)
				return null;
				
			Vector l_files=new Vector(m_drag_objects.length);
			
			for(int i=0;i<m_drag_objects.length;i++)
				{
				l_files.add(m_drag_objects[i]);
				}
			
			// Both the current directory and the up entry are removed by equals, so neither can be
			// dragged away.
			l_files.remove(m_current_dir);
			l_files.remove(m_current_parentdir);

			File[] l_files_array=new File[l_files.size()];
			l_files.toArray(l_files_array);
			
			return l_files_array;
			}

		public void ClearDragFiles()
			{
			// Called once a drag gesture has used the files.
			m_drag_objects=null;
			}
			
		public void mouseClicked(MouseEvent p_mouse_event)
			{
			// The glass component sits over the list, so each event is re-dispatched to the list
			// itself; the coordinates match because the glass covers the list at its origin.
			dispatchEvent(p_mouse_event);
			}
		
		public void mouseEntered(MouseEvent p_mouse_event)
			{
			dispatchEvent(p_mouse_event);
			}
		
		public void mouseExited(MouseEvent p_mouse_event)
			{
			dispatchEvent(p_mouse_event);
			}
		
		public void mousePressed(MouseEvent p_mouse_event)
			{
			// determine whether no masks are on
			boolean l_no_masks_on=(p_mouse_event.getModifiersEx() & 
				(InputEvent.SHIFT_DOWN_MASK|InputEvent.ALT_DOWN_MASK|
				InputEvent.CTRL_DOWN_MASK))==0;

			// Only a first-button press may start a drag.
			boolean l_is_button_1=p_mouse_event.getButton()==MouseEvent.BUTTON1;
			
			if(l_no_masks_on)
				{
				// The selection is captured before the list sees the press, because the list's own
				// handling would collapse it to the clicked row.
				int[] l_indices=getSelectedIndices();
				
				Point l_point=p_mouse_event.getPoint();
				
				int l_index=L6FileBrowser.this.LocationToValidIndex(l_point);
				// Records whether the pressed row was already selected before the list handles the
				// press; a press off any row never allows a drag.
				boolean l_maintain_selection=isSelectedIndex(l_index);
				m_drag_ok=(l_index==-1)?(false):(l_is_button_1);
				
				requestFocus();

				// Forwarded after the focus request so the list handles the press as usual,
				// including its normal selection change.
				dispatchEvent(p_mouse_event);

				// A press on empty space clears the selection. A press on a row inside a multiple
				// selection restores that selection so it can be dragged. The single-row selection
				// is put off until release, and only for the first button.
				if(l_index==-1)
					clearSelection();
				// keep the multiple selection for a drag; select the single item on release
				else if(l_indices.length>1&&l_maintain_selection)
					{
					// A press on an unselected row, or with a single selection, keeps whatever
					// selection the list just made.
					setSelectedIndices(l_indices);
					m_select_on_release=l_is_button_1;
					}
				}
			else
				{
				requestFocus();

				dispatchEvent(p_mouse_event);
				}
			
			// get the selected objects
			m_drag_objects=getSelectedValues();
			}
		
		public void mouseReleased(MouseEvent p_mouse_event)
			{
			try
				{
				// pass event along
				dispatchEvent(p_mouse_event);
				
				// The deferred selection runs only if no drag happened in between; the row under
				// the release point is selected, and empty space clears the selection.
				if(m_select_on_release)
					{
					m_select_on_release=false;
					setSelectedIndex(LocationToValidIndex(p_mouse_event.getPoint()));
					}
				}
			catch(Exception p_ex)
				{
				L6Dbg.ex(p_ex);
				}
			}
		
		public void mouseDragged(MouseEvent p_mouse_event)
			{
			// The selection is saved before the list handles the drag, because the list would
			// otherwise extend or move the selection as the pointer moves.
			int[] l_index_save=getSelectedIndices();
			
			try
				{
				dispatchEvent(p_mouse_event);
				}
			catch(Exception p_ex)
				{
				L6Dbg.ex(p_ex);
				}
				
			// While a drag is allowed the saved selection is put back, so the files picked at the
			// press are the ones dragged.
			if(m_drag_ok)
				setSelectedIndices(l_index_save);
			
			// don't allow selection on release
			m_select_on_release=false;
			}
		
		/* implement mousemotionlistener */
		
		public void mouseMoved(MouseEvent p_mouse_event)
			{
			try
				{
				// Mouse motion is forwarded too, so list behaviours that follow the pointer still
				// work under the glass.
				dispatchEvent(p_mouse_event);
				}
			catch(Exception p_ex)
				{
				L6Dbg.ex(p_ex);
				}
			}
		};
	
	/*
	******************************************************************************
	Glass component for putting over jlist which forwards events to jlist
	******************************************************************************
	*/
	
	private class GlassLabel extends JComponent
		{
		private String m_current_desc=null;
		
		public GlassLabel()
			{
			// enable events and make non-opaque
			enableEvents(505L);
			
			// Transparent and not focusable, so the list stays visible and keeps keyboard focus.
			setOpaque(false);
			setFocusable(false);
			
			// Registering with the tooltip manager makes Swing call getToolTipText on this
			// component as the pointer moves.
			if(SHOW_TOOLTIPS)
				ToolTipManager.sharedInstance().registerComponent(this);
			}
			
		/**
		 * Paints nothing, so the list beneath shows through unchanged.
		 */
		public void paint(Graphics g)
			{
			
			}
			
		public String getToolTipText(MouseEvent e)
			{
			// get index
			int l_index=locationToIndex(e.getPoint());
			
			// get bounds
			Rectangle l_rect=getCellBounds(l_index,l_index);
			
			// The tooltip is shown only over an actual row, not in the nearest-row area below the
			// last one.
			if(l_rect!=null&&l_rect.contains(e.getPoint()))
				{
				Object l_element=getModel().getElementAt(l_index);
				if(l_element instanceof File)
					{
					// get description
					File l_file_save=m_current_mouseover_file;
					m_current_mouseover_file=(File)l_element;
					
					// The description is rebuilt only when the pointer moves to a different file,
					// so repeated tooltip queries over one row reuse the cached HTML.
					if(m_current_mouseover_file!=l_file_save)
						{
						m_current_desc=GetDescriptionForFile(m_current_mouseover_file);
						// The "<html>" prefix makes Swing render the "<br>" line breaks from
						// GetDescriptionForFile.
						if(m_current_desc!=null)
							m_current_desc="<html>"+m_current_desc;
						}
					}
				else
					{
					m_current_desc=null;
					m_current_mouseover_file=null;
					}
				}
			else
				{
				m_current_desc=null;
				m_current_mouseover_file=null;
				}
					
			return m_current_desc;
			}
		
		public void processMouseEvent(MouseEvent l_mouse_event)
			{
			switch(l_mouse_event.getID())
				{
				case MouseEvent.MOUSE_EXITED:
					// Forgetting the file on exit makes the description rebuild when the pointer
					// comes back to the same row, picking up any change in size or date.
					m_current_mouseover_file=null;
					break;
					
				default:
					break;
				}
			
			super.processMouseEvent(l_mouse_event);
			}
		
		};
		
	}
