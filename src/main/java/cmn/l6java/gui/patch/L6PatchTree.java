/*
 * Shows an L6Bundle as a Swing tree of banks and patches, and turns renames, edits and
 * drag-and-drop gestures into changes to that bundle. PatchTreeModel exposes the bundle to the
 * JTree, and a PatchTreeHandler receives edits, key presses, selection changes and post-modify
 * notices. Drops are read by ProcessDrop, sorted into a bundle, patches or banks, and applied by
 * DropPatch or DropBank, which ask the optional BundleStructureValidator before committing. A drag
 * started here records its paths in m_drag_export_paths, a drop from this same tree sets
 * m_internal_drag, and OnSourceExportDone clears both. Between those calls the renderer and the
 * swap logic rely on that shared state.
 */
package cmn.l6java.gui.patch;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6Globals;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6MsgDialog;
import cmn.l6java.gui.L6Tree;
import cmn.l6java.gui.components.L6TextField;
import cmn.l6java.gui.dnd.L6DataFlavors;
import cmn.l6java.gui.dnd.L6DnDHandler;
import cmn.l6java.gui.dnd.L6Transferables;
import cmn.l6java.io.L6FileUtils;
import cmn.l6java.io.L6ToneFileFilter;
import cmn.l6java.io.iff.IL6IFFContainer;
import cmn.l6java.io.iff.L6IFFUtils;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchPath;
import cmn.l6java.resources.L6CommonResources;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A tree with exactly three levels: the bundle as root, banks as its children, and patches as
 * leaves. It also writes dragged objects to files when they are exported.
 */
public class L6PatchTree
	extends L6Tree
	implements L6Transferables.ObjectFileSaver
{
	/**
	 * Read-only tree model over one bundle. Child lookups go straight to the bundle and its banks
	 * on every call, so the tree shows the current contents once it is refreshed.
	 */
	public static class PatchTreeModel
		extends L6Tree.L6TreeModelAdapter
	{
		/**
		 * May be null. In that case getRoot falls back to DUMMY_ROOT and the tree shows no
		 * children.
		 */
		L6Bundle m_bundle = null;

		public PatchTreeModel(L6Bundle a_source)
		{
			m_bundle = a_source;
		}

		public L6Bundle GetBundle()
		{
			return m_bundle;
		}

		/**
		 * Missing entries come back as the shared NULL_BANK or NULL_PATCH placeholder, so the
		 * JTree never receives a null child for an index inside getChildCount.
		 */
		public Object getChild(Object a_parent, int a_index)
		{
			if (a_parent instanceof L6Bundle)
			{
				L6PatchBank bank = ((L6Bundle)a_parent).GetBank(a_index);
				return (bank == null ? NULL_BANK : bank);
			}
			else if (a_parent instanceof L6PatchBank)
			{
				L6Patch patch = ((L6PatchBank)a_parent).GetPatch(a_index);
				return (patch == null ? NULL_PATCH : patch);
			}
			return null;
		}

		/**
		 * Any other node, including DUMMY_ROOT and patches, has zero children.
		 */
		public int getChildCount(Object a_parent)
		{
			int nChildren = 0;
			if (a_parent instanceof L6Bundle)
			{
				nChildren = ((L6Bundle)a_parent).NumBanks();
			}
			else if (a_parent instanceof L6PatchBank)
			{
				nChildren = ((L6PatchBank)a_parent).NumPatches();
			}
			return nChildren;
		}

		/**
		 * Matching is by reference through IndexOfRef, so a placeholder or an equal-but-distinct
		 * copy yields -1.
		 */
		public int getIndexOfChild(Object a_parent, Object a_child)
		{
			if (a_parent instanceof L6Bundle)
			{
				return IndexOfRef(((L6Bundle)a_parent).GetBanks(), a_child);
			}
			else if (a_parent instanceof L6PatchBank)
			{
				return IndexOfRef(((L6PatchBank)a_parent).GetPatches(), a_child);
			}
			return -1;
		}

		/**
		 * Root used when there is no bundle. It is not a bundle or bank, so it reports zero
		 * children; it is also not a patch, so it is not a leaf.
		 */
		private static Object DUMMY_ROOT = new Object();

		public Object getRoot()
		{
			return m_bundle == null ? DUMMY_ROOT : m_bundle;
		}

		/**
		 * Only patches are leaves, so an empty bank still shows as an expandable folder.
		 */
		public boolean isLeaf(Object a_node)
		{
			return a_node instanceof L6Patch;
		}

		/**
		 * Does nothing. Names are changed only through RenameSelected, not by in-place tree
		 * editing.
		 */
		public void valueForPathChanged(TreePath a_path, Object a_newValue)
		{
		}

	}

	/**
	 * Supplied by the caller to draw nodes. The extra a_drag_origin flag tells it whether the node
	 * is part of the drag that started in this tree.
	 */
	public static interface PatchTreeRenderer
	{
		public Component GetPatchTreeRenderer(
			L6PatchTree a_tree,
			Object a_object,
			boolean a_selected,
			boolean a_expanded,
			boolean a_leaf,
			int a_row,
			boolean a_hasFocus,
			boolean a_drag_origin);
	}

	/**
	 * Pairs the transfer data with the flavor it was read under, so ProcessDrop can tell a file
	 * list from an in-app object list.
	 */
	protected class TransferableObjectPacket
	{
		public DataFlavor m_flavor;
		public Object m_object;
		public TransferableObjectPacket(DataFlavor a_flavor, Object a_object)
		{
			m_flavor = a_flavor;
			m_object = a_object;
		}
		public DataFlavor GetFlavor()
		{
			return m_flavor;
		}
		public Object GetObject()
		{
			return m_object;
		}
	}

	/**
	 * Optional veto hooks. Each drop or rename builds the proposed result first and commits it
	 * only when the matching method returns true.
	 */
	public static interface BundleStructureValidator
	{
		public boolean ValidateSwap(L6PatchPath a_source, L6PatchPath a_target);
		public boolean ValidateReplace(L6Patch a_source, L6PatchPath a_target);
		public boolean ValidateReplace(L6PatchBank a_source, L6PatchPath a_target);
		public boolean ValidateChangeBankStructure(L6Bundle a_owner_bundle, L6PatchBank a_source, Vector a_new_patches);
		public boolean ValidateChangeBundleStructure(L6Bundle a_source, Vector a_new_banks, boolean a_leave_banks_dirty);
		public boolean ValidateRename(L6PatchPath a_source, String a_new_name);
	}

	/**
	 * Callbacks into the owning view. m_handler is called without a null check from key,
	 * selection, edit, drop and rename paths, so a handler must be supplied.
	 */
	public static interface PatchTreeHandler
	{
		public boolean OnDropBundle(L6Bundle a_bundle);
		public boolean OnEditObject(Object a_object);
		public boolean OnPatchTreeKeyPressed(KeyEvent a_event);
		public Object OnPatchTreeGetObjectForDroppedFile(File a_file);
		public void OnPostModifyPatchTree();
		public void OnTreeSelectionChanged();
		public String OnGetFileExtForPatchTreeObject(Object a_object);
	}

	private PatchTreeHandler m_handler = null;
	private BundleStructureValidator m_validator = null;
	/**
	 * Paths of the drag started in this tree. They are set when the drag begins and cleared when
	 * the export ends. The renderer reads them, and the swap branches of DropPatch and DropBank
	 * walk them in order.
	 */
	private TreePath[] m_drag_export_paths = null;
	/**
	 * Set during a drop only when the transferred list came from this tree, which selects the swap
	 * and move branches. It is reset in OnSourceExportDone.
	 */
	private boolean m_internal_drag = false;
	/**
	 * True while a drag hovers over the tree. The selection getters then report nothing, so
	 * callers do not act on the selection during the hover.
	 */
	private boolean m_drag_over = false;

	/**
	 * Shared placeholders that getChild returns in place of null banks and patches.
	 */
	private static L6PatchBank NULL_BANK = new L6PatchBank("(null)");
	private static L6Patch NULL_PATCH = new L6Patch("(null)", -1, 0);

	public L6PatchTree(L6Bundle a_bundle, PatchTreeHandler a_handler, PatchTreeRenderer a_renderer)
	{
		// The caller's renderer is wrapped so it also learns whether each node is a drag origin.
		// With a null renderer the base tree's default is used.
		super(new PatchTreeModel(a_bundle), a_renderer == null ? null : new PatchTreeRendererAdapter(a_renderer));
		m_handler = a_handler;

		// default appearance, user may change it
		setShowsRootHandles(true);
		setRootVisible(false);

		// register for mouse events

		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Any even click count (2, 4, ...) counts as a double click. The edit happens only
				// when the clicked row is already selected, so a double click on empty space or an
				// unselected row does nothing.
				if (e.getClickCount() > 0 && (e.getClickCount() % 2) == 0)
				{
					TreePath path = L6PatchTree.this.getPathForLocation(e.getX(), e.getY());
					if (path == null)
						return;
					if (L6PatchTree.this.isPathSelected(path))
						try
						{
							EditSelected();
						}
						catch (Exception exception)
						{
							L6Dbg.ex(exception);
						}
				}
			}
		});

		// add a KeyListener so that we can handle the "return" key

		addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				// Enter edits the selection. Any other key goes to the handler and is consumed
				// only when the handler reports that it used it.
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					try
					{
						EditSelected();
					}
					catch (Exception exception)
					{
						L6Dbg.ex(exception);
					}
				else if (m_handler.OnPatchTreeKeyPressed(e))
					e.consume();
			}
		});

		// register for tree selection events

		addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				try
				{
					m_handler.OnTreeSelectionChanged();
				}
				catch (Exception exception)
				{
					L6Dbg.ex(exception);
				}
			}
		});

	}

	/**
	 * Uses the same checks as RenameSelected, so a menu can be enabled exactly when a rename could
	 * proceed: one selected patch whose type is not 2, or one bank that is either non-fixed or
	 * belongs to a device that allows bank renames.
	 */
	public boolean CanRenameSelected()
	{
		Object[] sel_objects = GetSelectedObjects();

		if (sel_objects != null && sel_objects.length == 1)
		{
			Object obj = sel_objects[0];
			if (obj instanceof L6Patch)
			{
				return ((L6Patch)obj).GetType() != 2;
			}
			else if (obj instanceof L6PatchBank)
			{
				L6PatchBank bank = (L6PatchBank)obj;
				if (!bank.IsFixed())
					return true;
				else
				{
					// An empty fixed bank has no patch to take a device id from, so -1 is passed
					// and the device rules decide.
					int device_type = -1;
					if (bank.NumPatches() > 0)
						device_type = bank.GetPatch(0).GetTargetMIDIID();
					return L6ProductConstants.CanRenameDeviceBanks(device_type);
				}
			}
		}

		return false;
	}

	/**
	 * Prompts for a new name for the single selected patch or bank. The name is applied only when
	 * the user confirms a non-empty name and the validator accepts it. Selections are saved before
	 * Update so the tree can restore them after refreshing. Returns true only when a rename was
	 * applied.
	 */
	public boolean RenameSelected()
	{
		Object[] sel_objects = GetSelectedObjects();

		if (sel_objects != null && sel_objects.length == 1)
		{
			Object obj = sel_objects[0];
			Object node = null;
			Object root = null;

			// make sure the bundle's children are up to date
			GetBundle().ValidateChildren();

			// Patch names are limited by the target device's name length, taken from the patch's
			// own MIDI id.
			if (obj instanceof L6Patch)
			{
				L6Patch patch = (L6Patch)obj;

				if (patch.GetType() == 2)
					return false;

				String message = "Enter a new name for the " + L6Globals.TONESTR + ":";
				String original_name = patch.GetName();
				int max_name_len = L6ProductConstants.GetMaxNameCharsForDevice(patch.GetTargetMIDIID());
				EnterNameDialog dlg = new EnterNameDialog(this, "Rename", message, original_name, max_name_len);
				String folder_name = dlg.Show();

				if (folder_name == null)
					return false;

				if (m_validator.ValidateRename(new L6PatchPath(patch), folder_name))
				{
					patch.SetName(folder_name);
					SaveTreeRowSelections();
					Update();
					m_handler.OnPostModifyPatchTree();
					return true;
				}
				else
					return false;
			}
			else if (obj instanceof L6PatchBank)
			{
				L6PatchBank bank = (L6PatchBank)obj;
				// Non-fixed folders get a flat 32-character limit. Fixed banks replace it with the
				// device limit, after refusing the rename if that device does not allow bank
				// renames.
				final int max_device_name_len = 32;
				int max_name_len = max_device_name_len;

				if (bank.IsFixed())
				{
					int device_type = -1;
					if (bank.NumPatches() > 0)
						device_type = bank.GetPatch(0).GetTargetMIDIID();

					if (!L6ProductConstants.CanRenameDeviceBanks(device_type))
						return false;

					max_name_len = L6ProductConstants.GetMaxNameCharsForDevice(device_type);
				}

				String message = 
					"Enter a new name for the "
					+
					(bank.IsFixed() ? "bank" : "folder")
					+
					":";

				String original_name = bank.GetName();
				EnterNameDialog dlg = new EnterNameDialog(this, "Rename", message, original_name, max_name_len);
				String folder_name = dlg.Show();

				if (folder_name == null)
					return false;

				if (m_validator.ValidateRename(new L6PatchPath(bank), folder_name))
				{
					bank.SetName(folder_name);
					SaveTreeRowSelections();
					Update();
					m_handler.OnPostModifyPatchTree();
					return true;
				}
				else
					return false;
			}
		}

		return false;
	}

	public void SetBundle(L6Bundle a_bundle)
	{
		// Installs a fresh model rather than changing the old one, so the tree rebuilds from the
		// new bundle.
		setModel(new PatchTreeModel(a_bundle));
	}

	public void SetValidator(BundleStructureValidator a_validator)
	{
		m_validator = a_validator;
	}

	/**
	 * Only the lead selection path is edited, even when several nodes are selected.
	 */
	private void EditSelected()
	{
		TreePath path = getSelectionPath();

		if (path != null && path.getLastPathComponent() != null)
		{
			m_handler.OnEditObject(path.getLastPathComponent());
		}
	}

	/**
	 * Filters the selection to patches, dropping banks and the root. Returns null when nothing is
	 * selected or a drag is hovering; otherwise returns a possibly empty array.
	 */
	public L6Patch[] GetSelectedPatches()
	{
		if (m_drag_over)
			return null;

		TreePath[] sel_nodes = getSelectionPaths();
		if (sel_nodes == null)
			return null;

		Vector patches = new Vector();
		for (int i = 0; i < sel_nodes.length; ++i)
		{
			Object object = sel_nodes[i].getLastPathComponent();
			if (object instanceof L6Patch)
				patches.add(object);
		}

		return (L6Patch[])patches.toArray(new L6Patch[patches.size()]);
	}

	/**
	 * Returns the last component of each selected path, in selection order. This may include
	 * placeholders or banks.
	 */
	public Object[] GetSelectedObjects()
	{
		if (m_drag_over)
			return null;

		TreePath[] sel_nodes = getSelectionPaths();
		if (sel_nodes == null)
			return null;

		Vector objects = new Vector();
		for (int i = 0; i < sel_nodes.length; ++i)
		{
			Object object = sel_nodes[i].getLastPathComponent();
			objects.add(object);
		}

		return objects.toArray(new Object[objects.size()]);
	}

	public int NumSelectedPatches()
	{
		if (m_drag_over)
			return 0;

		TreePath[] sel_nodes = getSelectionPaths();
		if (sel_nodes == null)
			return 0;

		int count = 0;

		for (int i = 0; i < sel_nodes.length; ++i)
		{
			Object object = sel_nodes[i].getLastPathComponent();
			if (object instanceof L6Patch)
				++count;
		}

		return count;
	}

	/**
	 * Counts every selected row of any kind. A hovering drag reports zero.
	 */
	public int NumSelectedObjects()
	{
		if (m_drag_over)
			return 0;

		return getSelectionCount();
	}

	public L6Bundle GetBundle()
	{
		return ((PatchTreeModel)GetModel()).GetBundle();
	}

	/**
	 * A patch outside this tree's bundle produces a null path, which clears the selection.
	 */
	public void SetSelection(L6Patch a_patch)
	{
		TreePath path = MakePath(a_patch);
		scrollPathToVisible(path);
		setSelectionPath(path);
	}

	public void SetSelection(int a_bank_index, int a_patch_index)
	{
		// Either index being -1 gives a null path, which clears the selection. Other indexes that
		// miss fall back to the bank or the bundle path, as MakePath builds them.
		TreePath path = (a_bank_index != -1 && a_patch_index != -1) ? MakePath(a_bank_index, a_patch_index) : null;
		scrollPathToVisible(path);
		setSelectionPath(path);
	}

	public void ExpandBank(int a_bank_index)
	{
		// The patch index -1 is passed so the built path stops at the bank when no patch is found,
		// and expandPath then opens that bank.
		TreePath path = MakePath(a_bank_index, -1);
		scrollPathToVisible(path);
		expandPath(path);
	}

	/**
	 * Builds bundle/bank/patch from the patch's recorded parents. Returns null when the patch
	 * belongs to no bundle, to another bundle, or to no bank.
	 */
	protected TreePath MakePath(L6Patch a_patch)
	{
		if (a_patch == null)
			return null;

		L6Bundle bundle = L6PatchPath.GetParentBundle(a_patch);
		if (bundle == null || bundle != GetBundle())
			return null;

		L6PatchBank parent = L6PatchPath.GetParent(a_patch);
		if (parent == null)
			return null;

		return new TreePath(new Object[] {bundle, parent, a_patch});
	}

	/**
	 * Builds the longest valid prefix. An unknown bank gives just the bundle, and an unknown patch
	 * in a known bank gives bundle/bank.
	 */
	protected TreePath MakePath(int a_bank_index, int a_patch_index)
	{
		L6Bundle bundle = GetBundle();

		if (bundle != null)
		{
			L6PatchBank bank = bundle.GetBank(a_bank_index);

			if (bank == null)
			{
				return new TreePath(new Object[] {bundle});
			}
			else
			{
				L6Patch patch = bank.GetPatch(a_patch_index);
				if (patch == null)
					return new TreePath(new Object[] {bundle, bank});
				else
					return new TreePath(new Object[] {bundle, bank, patch});
			}
		}
		return null;
	}

	private static int IndexOfRef(Vector a_vector, Object a_object)
	{
		return L6StaticUtils.IndexOfRef(a_vector, a_object);
	}

	private TreePath[] GetDragTreePaths()
	{
		return m_drag_export_paths;
	}

	private void SetInternalDrag()
	{
		m_internal_drag = true;
	}

	protected void OnDragEnter(DropTargetDragEvent dtde)
	{
		// Set before any drop so the selection getters go quiet while SetDropTargetSelection marks
		// the hover target.
		m_drag_over = true;
		dtde.acceptDrag(dtde.getDropAction());
	}

	protected void OnDragExit(DropTargetEvent dte)
	{
		m_drag_over = false;
		// Clearing the flag before Update lets the normal selection show again once the drag
		// leaves.
		Update(); // this will re-display the selected objects
	}

	protected void OnDragOver(DropTargetDragEvent a_event, TreePath a_path, int a_hit)
	{
		// Hovering over empty space rejects the drag and removes the target highlight. Hovering
		// over a node accepts it with the user's current action.
		Object target = a_path == null ? null : a_path.getLastPathComponent();

		if (target != null)
		{
			SetDropTargetSelection(a_path, a_hit);
			a_event.acceptDrag(a_event.getDropAction());
		}
		else
		{
			a_event.rejectDrag();
			ClearDropTargetSelection();
		}
	}

	protected void OnDropActionChanged(DropTargetDragEvent a_event)
	{
		a_event.acceptDrag(a_event.getDropAction());
	}

	/**
	 * Shared by OnDrop and OnDragRecognized so that a drag start and a drop never run at the same
	 * time on this tree.
	 */
	private Object m_dnd_lock = new Object();

	protected void OnDrop(DropTargetDropEvent dtde, TreePath a_dropped_on_path, int a_hit)
	{
		//DND: do not allow nested calls
		synchronized(m_dnd_lock)
		{
			try
			{
				// Cleared before processing so the selection getters work again for the handler's
				// selection callback that follows.
				m_drag_over = false;
				ProcessDrop(dtde, a_dropped_on_path, a_hit);
				m_handler.OnTreeSelectionChanged(); // take some kind of action now that the selection changed
			}
			catch (Exception e)
			{
				L6Dbg.ex(e);
			}
		}
	}

	/**
	 * Reads the dropped data, classifies it, and hands it to the bundle handler, DropPatch or
	 * DropBank. a_hit tells where the drop landed relative to the row: negative is above, positive
	 * is below, and 0 is on it. Each exit completes or rejects the drop and beeps on failure.
	 * Returns whether the bundle was changed or the bundle drop was accepted.
	 */
	private boolean ProcessDrop(DropTargetDropEvent dtde, TreePath a_dropped_on_path, int a_hit)
	{
		Object target = a_dropped_on_path == null ? null : a_dropped_on_path.getLastPathComponent();
		TreePath target_parent_path = a_dropped_on_path == null ? null : a_dropped_on_path.getParentPath();
		Object target_parent = target_parent_path == null ? null : target_parent_path.getLastPathComponent();

		// The order sets precedence: an in-app object list is read before a file list when both
		// are offered.
		DataFlavor[] flavors = new DataFlavor[] {
			L6DataFlavors.OBJECTLIST,
			DataFlavor.javaFileListFlavor,
		};

		// The drop is accepted before the data is read, and failures below are then reported
		// through dropComplete(false).
		dtde.acceptDrop(dtde.getDropAction());

		TransferableObjectPacket packet = GetTransferableObject(dtde, flavors);
		if (packet == null)
		{
			dtde.dropComplete(false);
			Toolkit.getDefaultToolkit().beep();
			return false;
		}

		DataFlavor flavor = packet.GetFlavor();
		Object data = packet.GetObject();

		Object[] dropped_objects = null;

		// Each dropped file is converted by the handler. Files it returns null for are skipped,
		// and the drop fails only if none convert.
		if (flavor == DataFlavor.javaFileListFlavor && data instanceof List)
		{
			// this code will be executed when dropping files from the desktop, etc...

			File[] files = (File[])((List)data).toArray(new File[((List)data).size()]);

			if (files != null && files.length > 0)
			{
				Vector objects_to_drop = new Vector();

				for (int i = 0; i < files.length; ++i)
				{
					// first, check to see if this is a valid content file
					Object dropped_object = m_handler.OnPatchTreeGetObjectForDroppedFile(files[i]);

					if (dropped_object != null)
						objects_to_drop.add(dropped_object);
				}

				if (objects_to_drop.size() > 0)
					dropped_objects = objects_to_drop.toArray(new Object[objects_to_drop.size()]);
			}
		}
		else if (flavor == L6DataFlavors.OBJECTLIST && data instanceof L6Transferables.TransferableObjectList.TransferableObjectListData)
		{
			// this code will be executed when one of the in-app DnD transfers is executed

			L6Transferables.TransferableObjectList.TransferableObjectListData edata = 
				(L6Transferables.TransferableObjectList.TransferableObjectListData)data;

			// Only a list whose source is this very tree counts as an internal drag. Lists from
			// other trees are treated like external objects.
			if (edata.GetSource() == this)
				SetInternalDrag();

			dropped_objects = edata.GetObjects();
		}

		if (dropped_objects == null || dropped_objects.length == 0)
		{
			dtde.dropComplete(false);
			Toolkit.getDefaultToolkit().beep();
			return false;
		}

		// check to see if the objects dropped include tones or folders or a bundle

		L6Bundle given_bundle = null;
		Vector given_banks = null;
		Vector given_patches = null;

		// Objects are sorted by type. Only the last bundle is kept, and a bundle takes precedence
		// over any patches or banks in the same drop, which are then ignored.
		for (int i = 0; i < dropped_objects.length; ++i)
		{
			Object object = dropped_objects[i];

			if (object instanceof L6Patch)
			{
				if (given_patches == null)
					given_patches = new Vector();
				given_patches.add(object);
			}
			else if (object instanceof L6PatchBank)
			{
				if (given_banks == null)
					given_banks = new Vector();
				given_banks.add(object);
			}
			else if (object instanceof L6Bundle)
			{
				given_bundle = (L6Bundle)object;
			}
		}

		if (given_bundle != null)
		{
			// a bundle was dropped

			boolean accept_drop = m_handler.OnDropBundle(given_bundle);
			dtde.dropComplete(accept_drop);
			return accept_drop;
		}
		else if (given_patches != null)
		{
			// tones were dropped

			L6PatchBank parent_bank = null; // this will be used to determine where to insert the new tone(s)
			L6Patch dropped_on_patch = null; // if this is set, the tone was dropped on an existing tone

			// Holding the copy modifier makes the action ACTION_COPY. Any other action is treated
			// as a move or swap further down.
			boolean copy_patches = dtde.getDropAction() == DnDConstants.ACTION_COPY;
			int insert_index = -1;

			// dropping above or below a bank is redirected to a neighbouring tone

			if (target instanceof L6PatchBank && a_hit != 0)
			{
				L6PatchBank _target = (L6PatchBank)target; // (cast is just a shortcut so this block is easier to follow)

				// Example: dropping below bank 3 retargets the drop to just above bank 3's first
				// patch. Dropping above bank 3 retargets it to just below bank 2's last patch.
				// Above bank 0 there is no previous bank, so the target stays a bank with a
				// non-zero hit and the drop fails. If the retargeted patch lookup yields null, the
				// target is no longer a bank or patch and the drop is refused.
				if (a_hit > 0)
				{
					// below the bank: above its first tone
					a_hit = -1;
					target_parent = _target;
					target = _target.GetPatch(0);
				}
				else
				{
					// attempt to drop below last patch of prev bank
					int index = L6PatchPath.GetIndex(_target) - 1;
					if (index >= 0)
					{
						L6PatchBank prev_bank = GetBundle().GetBank(index);
						target_parent = prev_bank;
						target = prev_bank.GetPatch(prev_bank.NumPatches() - 1);
						a_hit = 1;
					}
				}
			}

			// Only a drop directly on a bank appends to it, at index NumPatches. A bank target
			// that is still above or below here leaves insert_index at -1 and fails.
			if (target instanceof L6PatchBank)
			{
				// user dropped the tone(s) onto the L6PatchBank; append them
				if (a_hit == 0)
				{
					parent_bank = (L6PatchBank)target;
					insert_index = parent_bank.NumPatches();
				}
			}
			else if (target instanceof L6Patch)
			{
				// Example: dropping below the patch at index 3 gives insert index 4, and dropping
				// above or on it gives 3. A drop on the patch also marks it as the patch to
				// replace.
				parent_bank = (L6PatchBank)target_parent;
				insert_index = parent_bank.FindPatch((L6Patch)target);
				if (insert_index != -1)
					insert_index += (a_hit > 0) ? 1 : 0;
				if (a_hit == 0) // if ON, the tone(s) replace this patch
					dropped_on_patch = (L6Patch)target;
			}
			else
			{
				dtde.dropComplete(false);
				Toolkit.getDefaultToolkit().beep();
				return false;
			}

			boolean result = false;

			// An insert index of -1 means the target patch was not found in its bank, so nothing
			// is changed.
			if (insert_index != -1)
			{
				result = DropPatch(parent_bank, dropped_on_patch, insert_index, (L6Patch[])given_patches.toArray(new L6Patch[given_patches.size()]), copy_patches);
			}

			dtde.dropComplete(result);
			if (!result)
				Toolkit.getDefaultToolkit().beep();
			return result;
		}
		else if (given_banks != null)
		{
			// folders have been dropped

			L6Bundle bundle = GetBundle();
			L6PatchBank drop_target_bank = null;
			boolean copy_banks = dtde.getDropAction() == DnDConstants.ACTION_COPY;
			int insert_index = -1;

			if (target instanceof L6PatchBank)
			{
				// dropping on a folder replaces it; dropping above/below a folder inserts next to it

				drop_target_bank = (L6PatchBank)target;
				// Example: dropping below bank 2 inserts at 3, and above it inserts at 2. Only a
				// drop directly on the bank keeps drop_target_bank, which means replace or swap.
				insert_index = bundle.FindBank(drop_target_bank);

				if (a_hit != 0)
				{
					drop_target_bank = null;
					if (insert_index != -1)
						insert_index += (a_hit > 0) ? 1 : 0;
				}
			}
			else if (target instanceof L6Patch)
			{
				// A bank dropped on a patch is inserted after that patch's bank. This happens only
				// above the bank's first patch or below its last. Any other position sets
				// insert_index to -1 and the drop fails.
				drop_target_bank = (L6PatchBank)target_parent;
				insert_index = bundle.FindBank(drop_target_bank) + 1;

				// correct this only for the case where the tone was dropped onto the first or last of a bank...
				int patch_index = drop_target_bank.FindPatch((L6Patch)target);

				if ((patch_index == 0 && a_hit < 0) ||
					(patch_index == (drop_target_bank.NumPatches() - 1) && a_hit > 0))
					drop_target_bank = null;
				else
					insert_index = -1;
			}
			else
			{
				// the user dropped on the right-hand area under the last bank
				insert_index = bundle.NumBanks();
				drop_target_bank = null;
			}

			boolean result = false;

			if (insert_index != -1)
			{
				result = DropBank(bundle, drop_target_bank, insert_index, (L6PatchBank[])given_banks.toArray(new L6PatchBank[given_banks.size()]), copy_banks);
			}

			dtde.dropComplete(result);
			if (!result)
				Toolkit.getDefaultToolkit().beep();
			return result;
		}
		else
		{
			dtde.rejectDrop();
			Toolkit.getDefaultToolkit().beep();
			return false;
		}
	}

	/**
	 * Applies dropped patches to a_bank in one of four ways, chosen in order: overwrite a run of
	 * patches, swap with the dragged tree paths, replace one patch, or move or insert at
	 * a_insert_index. Every branch returns false without changing anything when the validator
	 * vetoes its proposed result. The swap branch is the exception: it skips only the vetoed pairs
	 * and returns false afterwards.
	 */
	private boolean DropPatch
		(
		L6PatchBank a_bank,
		L6Patch a_target_patch,
		int a_insert_index,
		L6Patch[] a_given_patches,
		boolean a_copy
		)
	{
		// args[0] is this tree's bundle, which is what the validator receives as the owner bundle.
		Object[] args = new Object[] { GetBundle(), a_bank };

		// several tones dropped onto a tone overwrite it and the following ones

		if (a_target_patch != null && (a_copy || !m_internal_drag) && a_given_patches.length > 1)
		{

			int target_patch_index = a_bank.FindPatch(a_target_patch);
			if (target_patch_index == -1)
				return false;

			// A non-fixed bank may grow to fit the run. A fixed bank keeps its size, and the loop
			// stops at its last patch.
			boolean sync_bank = !a_bank.IsFixed();

			Vector new_patches = new Vector(a_bank.GetPatches());
			if (sync_bank && new_patches.size() < target_patch_index + a_given_patches.length)
				new_patches.setSize(target_patch_index + a_given_patches.length);

			// Example: a bank of 4 with the target at index 2 and 3 dropped patches. A non-fixed
			// bank grows to 5 and gets clones in slots 2 to 4. A fixed bank stops once i reaches 4
			// - 2, so only slots 2 and 3 change.
			for (int i = 0; i < a_given_patches.length && (sync_bank || (i < a_bank.NumPatches() - target_patch_index)); ++i)
			{
				L6Patch patch = a_given_patches[i];

				if (patch != null)
				{
					new_patches.setElementAt((L6Patch)patch.clone(), i + target_patch_index);
				}
			}

			if (m_validator != null && !m_validator.ValidateChangeBankStructure((L6Bundle)args[0], a_bank, new_patches))
				return false;

			a_bank.SetPatches(new_patches);
			((PatchTreeModel)GetModel()).GetBundle().ValidateChildren();
			Update();
			m_handler.OnPostModifyPatchTree();
			return true;
		}
		else if (a_target_patch != null && !a_copy && m_internal_drag)
		{
			// this is the Internal DnD case where we simply swap two patches

			boolean ok = true;
			// The i-th dragged path is paired with the slot at the target index plus i, in the
			// target's bank. Pairs beyond the bank's end are skipped, as is the target itself if
			// it was dragged.
			int dragged_target_patch_index = new L6PatchPath(a_target_patch).GetPatchIndex();

			for (int i = 0; i < m_drag_export_paths.length; ++i)
			{
				Object parent = m_drag_export_paths[i].getParentPath().getLastPathComponent();
				Object child = m_drag_export_paths[i].getLastPathComponent();

				if (m_internal_drag && child == a_target_patch)
					continue;

				if (!(parent instanceof L6PatchBank && child instanceof L6Patch))
					continue;

				L6Patch original_patch = (L6Patch)child;

				int patch_index = dragged_target_patch_index + i;
				if (patch_index >= a_bank.NumPatches())
					continue;

				L6Patch patch = a_bank.GetPatch(patch_index);

				L6PatchPath original_path = new L6PatchPath(original_patch);
				L6PatchPath new_path = new L6PatchPath(patch);

				if (m_validator != null && !m_validator.ValidateSwap(original_path, new_path))
				{
					ok = false;
					continue;
				}

				int original_patch_index = original_path.GetPatchIndex();

				L6PatchBank original_parent = (L6PatchBank)parent;

				// Both slots are emptied before refilling, so neither patch is ever held in two
				// slots at once partway through the swap.
				if (original_patch != patch)
				{
					// do the actual swap
					original_parent.SetPatch(original_patch_index, null);
					a_bank.SetPatch(patch_index, null);
					original_parent.SetPatch(original_patch_index, patch);
					a_bank.SetPatch(patch_index, original_patch);
				}
			}

			((PatchTreeModel)GetModel()).GetBundle().ValidateChildren();
			Update();
			m_handler.OnPostModifyPatchTree();
			return ok;
		}
		else if (a_target_patch != null)
		{
			// Only the first dropped patch is used. A clone of it replaces the target patch in
			// place.
			L6Patch patch0 = a_given_patches[0];

			if (m_internal_drag && patch0 == a_target_patch)
				return true; // nothing to do; the drag-over object is the same as the given object

			patch0 = (L6Patch)patch0.clone();

			L6PatchPath path0 = new L6PatchPath(a_target_patch);
			if (!path0.IsValidPatchIndex())
				return false;

			if (m_validator != null && !m_validator.ValidateReplace(patch0, path0))
				return false;

			a_bank.SetPatch(path0.GetPatchIndex(), patch0);
			((PatchTreeModel)GetModel()).GetBundle().ValidateChildren();
			Update();
			m_handler.OnPostModifyPatchTree();
			return true;
		}
		else
		{
			// An internal move refreshes the bundle's children first so that each patch's recorded
			// parent bank and index are current for the removal step.
			boolean internal_move = (!a_copy && m_internal_drag);
			if (internal_move)
				((PatchTreeModel)GetModel()).GetBundle().ValidateChildren();

			// this step converts each patch into a "patch move context" packet
			PatchMoveContext[] patches = new PatchMoveContext[a_given_patches.length];
			for (int i = 0; i < a_given_patches.length; ++i)
			{
				patches[i] = new PatchMoveContext(a_given_patches[i], internal_move);
			}

			if (internal_move)
			{
				// first step: remove the moved tones from their original (non-fixed) banks

				for (int i = 0; i < patches.length; ++i)
				{
					L6PatchBank parent_bank = a_given_patches[i].GetExtraInfo().m_parent_bank;
					int index_into_parent_bank = a_given_patches[i].GetExtraInfo().m_index_into_parent_bank;
					L6Patch original_patch = a_given_patches[i];
					// A local that is true when the context does not clone the patch. For internal
					// moves that means the patch comes from a non-fixed bank, or from no bank at
					// all. Patches from fixed banks keep their clone flag and stay where they are,
					// so they are copied in.
					boolean clone = !patches[i].clone;

					if (parent_bank == a_bank)
					{
						patches[i].clone = false; // this is the common case where the patches come from the same parent bank
					}
					else if (parent_bank == null || !clone)
					{
						continue;
					}
					else
					{
						if (a_bank.IsFixed())
						{
							// a tone can't be moved into a fixed bank; leave it out
							patches[i] = null;
							continue;
						}
						else if (index_into_parent_bank != -1)
						{
							// remove this patch from its parent bank; if that isn't allowed, copy it instead

							int __index = index_into_parent_bank;
							// The removal is proposed on a copy of the source list. If the
							// validator refuses it, the patch is copied instead of moved, and the
							// source bank stays as it was.
							Vector new_patches = (Vector)parent_bank.GetPatches().clone();
							new_patches.remove(__index);
							if (m_validator != null && !m_validator.ValidateChangeBankStructure((L6Bundle)args[0], parent_bank, new_patches))
							{
								patches[i].clone = true;
							}
							else
							{
								parent_bank.SetPatches(new_patches);
								// The removed node is announced to the tree right away, because
								// the source bank is not refreshed by the later structure event,
								// which covers only a_bank.
								GetModel().FireNodesRemoved(this, new Object[] { GetModel().getRoot(), parent_bank }, new int[] { __index }, new Object[] { original_patch });
							}
						}
					}
				}
			}

			// second step: insert the new tones after finally flagging those that were removed from this bank

			Vector new_patches = a_bank.GetPatches();

			// These are the patches to place, in drop order. The ones flagged for cloning are
			// fresh copies, and the rest are the dragged instances themselves.
			Vector original_patches = new Vector();
			for (int i = 0; i < patches.length; ++i)
			{
				if (patches[i] != null)
				{
					original_patches.add(patches[i].GetPatch());
				}
			}

			// Slots in a_bank that hold a patch being placed become null, so a patch moved within
			// the same bank is not kept twice. The slot positions are kept so a_insert_index still
			// refers to the bank as it was before the move.
			Vector mangled_patches = new Vector();
			for (int i = 0; i < new_patches.size(); ++i)
			{
				boolean skip = false;
				Object patch = new_patches.get(i);

				for (int j = 0; j < original_patches.size() && !skip; ++j)
				{
					if (patch == original_patches.get(j))
						skip = true;
				}

				mangled_patches.add(skip ? null : patch);
			}

			// Example: bank [A,B,C,D], moving B to insert index 3. The mangled list is
			// [A,null,C,D], B goes in at position 3, and the nulls are dropped, giving [A,C,B,D].
			// An index at or past the end appends.
			boolean inserted = false;
			Vector restored_and_mangled_array = new Vector();
			for (int i = 0; i < mangled_patches.size(); ++i)
			{
				if (i == a_insert_index)
				{
					restored_and_mangled_array.addAll(original_patches);
					inserted = true;
				}
				Object patch = mangled_patches.get(i);
				if (patch != null)
					restored_and_mangled_array.add(patch);
			}

			if (!inserted)
				restored_and_mangled_array.addAll(original_patches);

			if (m_validator != null && !m_validator.ValidateChangeBankStructure((L6Bundle)args[0], a_bank, restored_and_mangled_array))
				return false;

			a_bank.SetPatches(restored_and_mangled_array);

			// The structure event covers only a_bank's subtree. That is why the source-bank
			// removals above were announced separately.
			GetModel().FireStructureChanged(this, new Object[] { GetModel().getRoot(), a_bank });
			((PatchTreeModel)GetModel()).GetBundle().ValidateChildren();
			m_handler.OnPostModifyPatchTree();
			return true;
		}
	}

	/**
	 * Mirrors DropPatch for banks within the bundle. It swaps with the dragged paths for an
	 * internal non-copy drop on a bank, replaces a bank for a single drop on it, overwrites a run
	 * for several, and otherwise moves or inserts at a_insert_index. Clones take the bundle's
	 * fixed state through ConformBankFixedState before they are placed.
	 */
	private boolean DropBank
		(
		L6Bundle a_bundle,
		L6PatchBank a_target_bank,
		int a_insert_index,
		L6PatchBank[] a_given_banks,
		boolean a_copy
		)
	{
		if (a_target_bank != null && !a_copy && m_internal_drag)
		{
			// this is the Internal DnD case where we simply swap two banks

			boolean ok = true;
			int dragged_target_bank_index = new L6PatchPath(a_target_bank).GetBankIndex();

			for (int i = 0; i < m_drag_export_paths.length; ++i)
			{
				Object child = m_drag_export_paths[i].getLastPathComponent();

				if (m_internal_drag && child == a_target_bank)
					continue;

				if (!(child instanceof L6PatchBank))
					continue;

				L6PatchBank original_bank = (L6PatchBank)child;

				// The i-th dragged path is paired with the bank at the target index plus i. Pairs
				// past the last bank are skipped, and a dragged bank that is no longer found in
				// the bundle is left alone.
				int bank_index = dragged_target_bank_index + i;
				if (bank_index >= a_bundle.NumBanks())
					continue;

				L6PatchBank bank = a_bundle.GetBank(bank_index);

				L6PatchPath original_path = new L6PatchPath(original_bank);
				L6PatchPath new_path = new L6PatchPath(bank);

				if (m_validator != null && !m_validator.ValidateSwap(original_path, new_path))
				{
					ok = false;
					continue;
				}

				int original_bank_index = original_path.GetBankIndex();

				if (original_bank != bank && original_bank_index != -1)
				{
					// do the actual swap
					a_bundle.SetBank(original_bank_index, null);
					a_bundle.SetBank(bank_index, null);
					a_bundle.SetBank(original_bank_index, bank);
					a_bundle.SetBank(bank_index, original_bank);
				}
			}

			((PatchTreeModel)GetModel()).GetBundle().ValidateChildren();
			Update();
			m_handler.OnPostModifyPatchTree();
			return ok;
		}

		// A drop of at most one bank on an existing bank replaces the target with a conformed
		// clone. Dropping a bank on itself during an internal drag changes nothing.
		if (a_target_bank != null && a_given_banks.length <= 1)
		{
			// a single bank dropped onto an existing bank replaces it

			L6PatchBank bank0 = a_given_banks[0];

			if (m_internal_drag && bank0 == a_target_bank)
				return true; // nothing to do; the drag-over object is the same as the given object

			bank0 = ConformBankFixedState((L6PatchBank)bank0.clone());

			L6PatchPath path0 = new L6PatchPath(a_target_bank);
			if (!path0.IsValidBankIndex())
				return false;

			if (m_validator != null && !m_validator.ValidateReplace(bank0, path0))
				return false;

			a_bundle.SetBank(path0.GetBankIndex(), bank0);
			((PatchTreeModel)GetModel()).GetBundle().ValidateChildren();
			Update();
			m_handler.OnPostModifyPatchTree();
			return true;
		}

		if (a_target_bank != null)
		{
			// several banks dropped onto an existing bank overwrite it and the following ones

			int target_bank_index = a_bundle.FindBank(a_target_bank);
			if (target_bank_index == -1)
				return false;

			// Example: 5 banks, target index 3, 4 dropped banks. A non-fixed target lets the list
			// grow to 7. A fixed target only overwrites indexes 3 and 4.
			boolean sync_bank = !a_target_bank.IsFixed();

			Vector new_banks = new Vector(a_bundle.GetBanks());

			if (sync_bank && new_banks.size() < target_bank_index + a_given_banks.length)
				new_banks.setSize(target_bank_index + a_given_banks.length);

			for (int i = 0; i < a_given_banks.length && (sync_bank || (i < a_bundle.NumBanks() - target_bank_index)); ++i)
			{
				L6PatchBank bank = a_given_banks[i];

				if (bank != null)
				{
					bank = ConformBankFixedState((L6PatchBank)bank.clone());
					new_banks.setElementAt(bank, i + target_bank_index);
				}
			}

			if (m_validator != null && !m_validator.ValidateChangeBundleStructure(a_bundle, new_banks, true))
				return false;

			a_bundle.SetBanks(new_banks);
			((PatchTreeModel)GetModel()).GetBundle().ValidateChildren();
			Update();
			m_handler.OnPostModifyPatchTree();
			return true;
		}

		// Banks that are moved internally are placed as the same instances. Any copy or external
		// drop places clones, which are written back into a_given_banks so the de-duplication
		// below compares against them.
		if ((m_internal_drag && !a_copy) == false)
		{
			for (int i = 0; i < a_given_banks.length; ++i)
			{
				a_given_banks[i] = ConformBankFixedState((L6PatchBank)a_given_banks[i].clone());
			}
		}

		((PatchTreeModel)GetModel()).GetBundle().ValidateChildren();

		// Example: banks [P,Q,R], moving P to insert index 2. This gives [null,Q,R]; P goes in
		// before position 2 and the null is dropped, giving [Q,P,R]. A cloned bank matches no
		// existing slot, so it only adds.
		Vector old_banks = a_bundle.GetBanks();

		Vector mangled_banks = new Vector();
		for (int i = 0; i < old_banks.size(); ++i)
		{
			boolean skip = false;
			Object bank = old_banks.get(i);
			for (int j = 0; j < a_given_banks.length; ++j)
			{
				if (bank == a_given_banks[j])
				{
					skip = true;
					break;
				}
			}
			mangled_banks.add(skip ? null : bank);
		}

		Vector mangled_banks_with_restored_given_banks = new Vector();
		boolean inserted = false;
		for (int i = 0; i < mangled_banks.size(); ++i)
		{
			if (i == a_insert_index)
			{
				for (int j = 0; j < a_given_banks.length; ++j)
					mangled_banks_with_restored_given_banks.add(a_given_banks[j]);
				inserted = true;
			}
			Object old_bank = mangled_banks.get(i);
			if (old_bank == null)
				continue;
			mangled_banks_with_restored_given_banks.add(old_bank);
		}
		if (!inserted)
		{
			for (int j = 0; j < a_given_banks.length; ++j)
				mangled_banks_with_restored_given_banks.add(a_given_banks[j]);
		}

		if (m_validator != null && !m_validator.ValidateChangeBundleStructure(a_bundle, mangled_banks_with_restored_given_banks, true))
			return false;

		// The whole tree is marked changed from the root, because bank order affects every row
		// below it.
		a_bundle.SetBanks(mangled_banks_with_restored_given_banks);
		GetModel().FireStructureChanged(this, new Object[] { GetModel().getRoot() });
		((PatchTreeModel)GetModel()).GetBundle().ValidateChildren();
		m_handler.OnPostModifyPatchTree();
		return true;
	}

	/**
	 * Changes and returns the given bank. The callers pass clones, so banks still in their source
	 * are not altered.
	 */
	private L6PatchBank ConformBankFixedState(L6PatchBank a_bank)
	{
		a_bank.SetFixed(GetBundle().IsFixed()); // fixed state "conform" operation
		return a_bank;
	}

	/**
	 * Starts a drag of the selected nodes, keeping only nodes of one class so patches and banks
	 * are never mixed. The trimmed selection is written back to the tree. Paths are stored for the
	 * renderer and the swap logic only when a transferable could be built.
	 */
	protected boolean OnDragRecognized(L6DnDHandler a_handler, DragGestureEvent a_dge)
	{
		//DND: do not allow nested calls
		synchronized(m_dnd_lock)
		{
			TreePath[] paths = getSelectionPaths();
			int[] rows = getSelectionRows();

			if (paths == null || paths.length == 0)
				return false;

			boolean save_to_fs = false;

			Class common_class = L6PatchBank.class;

			// PASS 1: default common_class to L6PatchBank, unless it's non-null and ISN'T an L6PatchBank
			
			for (int i = 0; i < paths.length; ++i)
			{
				// The common class ends up as the exact class of the first selected node. Example:
				// selecting bank, patch, bank keeps the two banks and drops the patch.
				Object object = paths[0].getLastPathComponent();
				Class class2 = object.getClass();
				if (!class2.equals(common_class))
				{
					common_class = class2;
					break;
				}
			}

			// PASS 2: null any instances from the paths array that are not of the common class
			for (int i = 1; i < paths.length; ++i)
			{
				Object object = paths[i].getLastPathComponent();
				if (!common_class.isInstance(object))
				{
					paths[i] = null;
					save_to_fs = true;
				}
			}

			if (save_to_fs)
			{
				// PASS 3: condense the new paths array & reset the selection

				int real_paths_array_size = 0;

				for (int i = 0; i < paths.length; ++i)
				{
					if (paths[i] != null)
						paths[real_paths_array_size++] = paths[i];
				}

				// The kept paths are compacted to the front in their original order, then copied
				// into an array of exactly that length.
				TreePath[] new_paths_array = new TreePath[real_paths_array_size];

				System.arraycopy(paths, 0, new_paths_array, 0, real_paths_array_size);

				paths = new_paths_array;

				setSelectionPaths(paths);
			}

			Transferable xferable = CreateTransferable(paths);

			if (xferable != null)
			{
				Image drag_image = null;
				if (L6DnDHandler.DRAG_IMAGE_SUPPORTED)
				{
					L6Image image = L6CommonResources.SmallFileIcons.TONE;
					drag_image = (image == null ? null : image.getImage());
				}

				int dx = 0, dy = 0;
				if (drag_image != null)
				{
					dx = -(drag_image.getWidth(this) / 2);
					dy = -(drag_image.getHeight(this) / 2);
				}

				// Must be set before StartDrag, so the renderer can already mark the drag origins
				// while the drag is in progress.
				m_drag_export_paths = xferable == null ? null : paths;

				a_handler.StartDrag(a_dge, xferable, drag_image, dx, dy);

				return true;
			}
			else
			{
				m_drag_export_paths = null;
				return false;
			}
		}
	}

	/**
	 * Runs on the source side once the drag ends. It comes after the target's drop handling, so
	 * the internal-drag flag and the paths stay available through the whole drop.
	 */
	protected void OnSourceExportDone(DragSourceDropEvent a_dsde)
	{
		m_internal_drag = false;
		m_drag_export_paths = null;
	}

	/**
	 * Builds an object list that carries both the in-app objects and one file per object for
	 * export to other applications. Nodes without a name, such as the root, get no file. Returns
	 * null only when the temp directory cannot be made.
	 */
	protected Transferable CreateTransferable(TreePath[] a_paths)
	{
		Object[] objects = GetLastPathComponents(a_paths);

		L6Transferables.TransferableObjectList xferable = null;
		File[] temp_files = null;
		Vector xferable_files = new Vector();

		// Each drag reuses one "pt_dnd" folder under the temp directory. Files left from the
		// previous drag are deleted first, so names do not collide.
		File temp_dir = new File(L6StaticUtils.GetTempDir(), "pt_dnd");
		if (!temp_dir.exists())
			if (!temp_dir.mkdir())
			{
				L6Dbg.pl("Failed to create drag temp dir!");
				return null;
			}
		File[] prev_files = temp_dir.listFiles();
		if (prev_files != null)
		{
			for (int i = 0; i < prev_files.length; ++i)
			{
				if (!prev_files[i].delete())
					L6Dbg.pl("Could not delete temp file!");
			}
		}
		if (objects.length != 0)
		{
			temp_files = new File[objects.length];
			for (int i = 0; i < objects.length; ++i)
			{
				Object object = objects[i];
				String name = null;
				if (object instanceof L6Patch)
				{
					name = ((L6Patch)object).GetName();
				}
				else if (object instanceof L6PatchBank)
				{
					name = ((L6PatchBank)object).GetName();
				}

				if (name != null)
				{
					String ext = null;
					if (object instanceof L6PatchBank)
					{
						ext = L6ToneFileFilter.DEFAULT_COLLECTION_EXT;
					}
					else
					{
						ext = m_handler.OnGetFileExtForPatchTreeObject(object);
					}

					// Banks use the collection extension, and other objects ask the handler. The
					// file is created here so the chosen name is reserved on disk.
					File file = L6FileUtils.PrepareFileName(temp_dir, name, ext, true);
					temp_files[i] = file;
					xferable_files.add(file);
					try
					{
						file.createNewFile();
					}
					catch (IOException e)
					{
						L6Dbg.ex(e);
					}
				}
				else
				{
					temp_files[i] = null;
				}
			}

			// The tree itself is passed as the saver, so SaveObjectToFile is the code that fills
			// the temp files when the list is exported.
			xferable =
				new L6Transferables.TransferableObjectList(
												this, // immediate source
												objects, // in-app objects
												temp_files, // temp file that will be written to upon export
												this); // object doing the writing
		}

		// The placeholder files are removed again before returning. The transferable keeps only
		// the File objects, which are written on export.
		for (int i = 0; i < xferable_files.size(); ++i)
		{
			((File)xferable_files.get(i)).delete();
		}


		return xferable;
	}

	/**
	 * Writes a dragged object to an export file. A bank is wrapped in a new non-fixed bundle that
	 * holds a non-fixed clone and takes the bank's name. Any IFF container is saved with
	 * L6IFFUtils. Other objects are not written, and false is returned.
	 */
	public boolean SaveObjectToFile
		(
		L6Transferables.TransferableObjectList a_tol,
		Object a_object,
		File a_file
		) throws IOException
	{
		// a bank is saved as a bundle holding a single non-fixed copy of it
		if (a_object instanceof L6PatchBank)
		{
			a_object = ((L6PatchBank)((L6PatchBank)a_object).clone());
			((L6PatchBank)a_object).SetFixed(false);

			L6Bundle new_bundle = new L6Bundle(false);
			new_bundle.AddBank((L6PatchBank)a_object);
			new_bundle.SetName(((L6PatchBank)a_object).GetName());

			a_object = new_bundle;
		}

		if (a_object instanceof IL6IFFContainer)
		{
			L6IFFUtils.SaveFile(a_file, (IL6IFFContainer)a_object);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Reads the transfer data for the first flavor in a_flavors that the drop supports. Null data
	 * or a read failure rejects the drop and returns null. If no flavor is supported, it returns
	 * null without rejecting.
	 */
	protected TransferableObjectPacket GetTransferableObject(DropTargetDropEvent dtde, DataFlavor[] a_flavors)
	{
		Object data = null;
		DataFlavor flavor = null;
		Transferable xferable = dtde.getTransferable();

		// take the data of the first supported flavor
		for (int i = 0; i < a_flavors.length && data == null; ++i)
		{
			if (dtde.isDataFlavorSupported(a_flavors[i]))
			{
				try
				{
					data = xferable.getTransferData(a_flavors[i]);
					flavor = a_flavors[i];
					if (data == null)
					{
						dtde.rejectDrop();
						return null;
					}
				}
				catch (UnsupportedFlavorException e)
				{
					dtde.rejectDrop();
					return null;
				}
				catch (IOException e)
				{
					dtde.rejectDrop();
					return null;
				}
			}
		}

		if (data != null && flavor != null)
			return new TransferableObjectPacket(flavor, data);

		return null;
	}

	/**
	 * Adapts PatchTreeRenderer to Swing's TreeCellRenderer, adding the drag-origin flag.
	 */
	private static class PatchTreeRendererAdapter
		implements TreeCellRenderer
	{
		private PatchTreeRenderer m_renderer;

		public PatchTreeRendererAdapter(PatchTreeRenderer a_renderer)
		{
			m_renderer = a_renderer;
		}

		public Component getTreeCellRendererComponent(JTree a_tree, Object a_value, boolean a_selected, boolean a_expanded, boolean a_leaf, int a_row, boolean a_hasFocus)
		{
			// Reads the owning tree's drag paths, so a node counts as a drag origin only while a
			// drag started in that tree is active.
			TreePath[] paths = ((L6PatchTree)a_tree).m_drag_export_paths;

			boolean drag_origin = false;
			if (paths != null)
				for (int i = 0; i < paths.length && !drag_origin; ++i)
					if (a_value == paths[i].getLastPathComponent()) // this doesn't work right when a patch appears in the same bank twice
						drag_origin = true;						    // and we are copying self-internally...
			
			return m_renderer.GetPatchTreeRenderer(
				(L6PatchTree)a_tree, 
				a_value, 
				a_selected, 
				a_expanded, 
				a_leaf, 
				a_row, 
				a_hasFocus, 
				drag_origin);
		}
	}

	/**
	 * Modal prompt with one text field for entering a name. The field is limited to the length
	 * passed to its constructor, and the dialog's result is the entered text.
	 */
	public static class EnterNameDialog
		extends L6Dialog.CustomConfirmDialogBase
	{

		private JTextField m_foldernamefield = null;
		private String m_result = null;

		public EnterNameDialog(Component a_parent, String a_dlg_title, String a_message, String a_default_field_value, int a_max_name_len)
		{
			super(a_parent, a_dlg_title);

			m_foldernamefield = new L6TextField(a_max_name_len);
			m_foldernamefield.setText(a_default_field_value);

			Msg(a_message);
			Obj(m_foldernamefield);

			// Cancel and closing the window both produce -1, so Show returns null for either.
			Btn("Cancel", -1);
			CloseRes(-1);
			Btn("OK", 1, true);

			SetFocusDefaultButton(false);
		}

		/**
		 * The current text is pre-selected so typing replaces it. Only the OK constant 1 returns
		 * the stored name; any other choice returns null.
		 */
		public String Show()
		{
			m_foldernamefield.requestFocus();
			String name = m_foldernamefield.getText();
			if (name != null)
			{
				m_foldernamefield.setSelectionStart(0);
				m_foldernamefield.setSelectionEnd(name.length());
			}
			int choice = ShowConfirm();
			return (choice==1) ? m_result : null;
		}

		/**
		 * An empty or missing name on OK shows an alert, leaves m_result null and returns false.
		 * Other buttons return true.
		 */
		protected boolean OnButton(L6Dialog.CustomConfirmDialogBase.CustomConfirmDialogButton a_button, int a_constant)
		{
			if (a_constant == 1)
			{
				String name_candidate = m_foldernamefield.getText();

				if (name_candidate == null || name_candidate.equals(""))
				{
					m_result = null;
					L6MsgDialog.ShowAlert(this, "Illegal Name", "You must enter a name!");
				}
				else
					m_result = name_candidate;


				return m_result != null;
			}

			return true;
		}

	}

	/**
	 * The clone flag decides whether GetPatch hands out the dragged instance or a fresh copy.
	 * DropPatch may clear or set the flag after construction, depending on where the patch comes
	 * from and whether the validator allows its removal.
	 */
	private class PatchMoveContext // utility class...this merely stores data about a patch...the clone flag in particular
	{
		public L6Patch patch;
		public boolean clone;

		public PatchMoveContext(L6Patch a_patch, boolean a_internal_drag)
		{
			patch = a_patch;
			// External drags always copy. An internal drag copies only patches whose parent bank
			// is fixed, because those cannot be taken out of their bank.
			if (a_internal_drag)
			{
				L6PatchBank parent = a_patch.GetExtraInfo().m_parent_bank;
				clone = parent != null && parent.IsFixed();
			}
			else
			{
				clone = true;
			}
		}

		/**
		 * Each call with clone set makes a new copy, so DropPatch calls it once per patch.
		 */
		public L6Patch GetPatch()
		{
			return clone ? (L6Patch)patch.clone() : patch;
		}

	}

}
