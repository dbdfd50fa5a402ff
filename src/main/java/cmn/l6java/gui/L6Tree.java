/*
 * An abstract JTree that adds drag and drop, drop-position feedback, spring-loaded expansion of
 * collapsed nodes, autoscroll and a refresh that keeps expansion and selection. Mouse input lands
 * on a transparent label covering the tree, whose DragFilter forwards it to the tree and records
 * whether a drag may start. During a drag, each drag-over works out a placement of -1, 0 or 1 from
 * the pointer's height within the row and passes it to the subclass, which can call
 * SetDropTargetSelection to store the offset and insertion bar that OnDrop later receives.
 * Selections saved with SaveTreePathSelections or SaveTreeRowSelections are reapplied and
 * discarded by the next Update.
 */
package cmn.l6java.gui;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.gui.dnd.L6DnDHandler;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public abstract class L6Tree extends JTree implements Autoscroll {

	private TreeCellRenderer	m_renderer;
	private L6TreeModelAdapter	m_model;
	private DragFilter			m_drag_filter;
	/**
	 * Holds a TreePath[], an int[] or null, and is consumed by exactly one Update call.
	 */
	private Object				m_save_selections	= null;

	/**
	 * Delay in milliseconds before a hovered collapsed node opens; it is static, so changing it
	 * affects every tree.
	 */
	public static int			SPRING_OPEN_TIME	= 1500;

	/**
	 * java.util.Timer runs its tasks on its own background thread, not on the Swing event thread.
	 */
	private Timer				m_spring_loaded_timer			= new Timer();
	private TreePath			m_spring_loaded_path			= null;
	private boolean				m_spring_loaded_task_scheduled	= false;
	private TimerTask			m_spring_loaded_task			= null;

	private Rectangle			m_drop_insert_rect	= null;
	/**
	 * Placement recorded by SetDropTargetSelection: -1 above the row, 0 on the row, 1 below it.
	 */
	private int					m_drop_offset		= 0;

	// Autoscroll support //
	private int AUTOSCROLL_INSET = 20;

	/**
	 * Drop-target callbacks; each one rejects the drag or drop while the tree is disabled.
	 */
	private class TreeDTHandler implements L6DnDHandler.DropTargetHandler {
		public void OnTargetDragEnter(L6DnDHandler handler, DropTargetDragEvent event) {
			if (!isEnabled()) {
				event.rejectDrag();
				return;
			}
								
			OnDragEnter(event);
		}

		public void OnTargetDragExit(L6DnDHandler handler, DropTargetEvent event) {
			if (isEnabled()) {
				OnDragExit(event);
				ClearDropTargetSelection();
			}
			
			// A pending spring-open is cancelled even when the tree is disabled.
			CancelSpringOpen();
		}
		
		public void OnTargetDragOver(L6DnDHandler handler, final DropTargetDragEvent event) {
			if (!isEnabled()) {
				event.rejectDrag();
				return;
			}

			Point location = event.getLocation();
			
			int flag = 0;

			TreePath path = getClosestPathForLocation(location.x, location.y);
			Rectangle rect = getPathBounds(path);
			if (rect != null)
			{
				// The top 15% of a row gives -1 and the bottom 15% gives 1, otherwise 0; for a 20
				// px row, an offset of 2 gives -1, 18 gives 1 and 10 gives 0.
				double dblY = location.y - rect.getMinY();
				if (dblY < rect.getHeight() * 0.15) flag = -1;
				else if (dblY > rect.getHeight() * 0.85) flag = 1;
			}
			
			OnDragOver(event, path, flag);
			
			// Leaving the pending path for a different path object drops the scheduled expansion.
			if (path != m_spring_loaded_path) CancelSpringOpen();
			// Only a collapsed non-leaf gets a timer, and only when no task is already pending.
			if (path != null && !getModel().isLeaf(path.getLastPathComponent()) && !isExpanded(path)) {
				if (m_spring_loaded_task == null) {
					m_spring_loaded_task = new TimerTask() {
			            public void run() {
			                // The task fires on the timer thread, so the expansion is posted to
			                // the event thread; clearing both fields afterwards lets a later hover
			                // schedule again.
			                SwingUtilities.invokeLater(new Runnable() {
			                    public void run() {
		                        	expandPath(m_spring_loaded_path);
		                    		m_spring_loaded_path = null;
		                    		m_spring_loaded_task = null;
			                    }
			                });
			            }
			        };

					// Set before scheduling, so the task reads the path it was scheduled for.
					m_spring_loaded_path = path;
				    m_spring_loaded_timer.schedule(m_spring_loaded_task, SPRING_OPEN_TIME);
				}
			}
		}
		
		private void CancelSpringOpen() {
			m_spring_loaded_path = null;
			if (m_spring_loaded_task != null) {
				m_spring_loaded_task.cancel();
				m_spring_loaded_task = null;
			}			
		}
		
		public void OnTargetDrop(L6DnDHandler handler, DropTargetDropEvent event) {
			if (!isEnabled()) {
				event.rejectDrop();
			}
			else {
				Point location = event.getLocation();
				TreePath path = getClosestPathForLocation(location.x, location.y);
			
				// The placement comes from the offset stored during drag-over, not from the drop
				// point; only the path is recomputed here.
				OnDrop(event, path, m_drop_offset);

				m_drop_insert_rect = null;
				repaint();
			}
			
			CancelSpringOpen();
		}
		
		public void OnTargetDropActionChanged(L6DnDHandler handler, DropTargetDragEvent event) {
			if (!isEnabled()) {
				event.rejectDrag();
				return;
			}
			
			OnDropActionChanged(event);
		}
	}
	
	private class TreeDSHandler implements L6DnDHandler.DragSourceHandler {
		public boolean OnDragGestureRecognized(L6DnDHandler handler, DragGestureEvent event) {
			// A drag starts only if the last press was a primary-button press on a row with no
			// selection modifiers.
			if (!m_drag_filter.IsDragOK()) return false;

			return OnDragRecognized(handler, event);
		}

		public void OnSourceDragDropEnd(L6DnDHandler handler, DragSourceDropEvent event) {
			OnSourceExportDone(event);
			repaint();
		}

		public void OnSourceDragEnter(L6DnDHandler handler, DragSourceDragEvent event) {
		}

		public void OnSourceDragExit(L6DnDHandler handler, DragSourceEvent event) {
		}

		public void OnSourceDragOver(L6DnDHandler handler, DragSourceDragEvent event) {
		}

		public void OnSourceDropActionChanged(L6DnDHandler handler, DragSourceDragEvent event) {
		}

		public int OnSourceGetActions() {
			return DnDConstants.ACTION_COPY_OR_MOVE;
		}
	}

	// inner classes //
	private class DragFilter implements MouseListener, MouseMotionListener {
		/**
		 * m_select_on_release defers collapsing a multi-selection to the pressed row until the
		 * button is released without dragging.
		 */
		private boolean m_drag_ok = false;
		private boolean m_click = false;
		private boolean m_select_on_release = false;
		
		public boolean IsDragOK() { return m_drag_ok; }

		public void mouseClicked(MouseEvent event) {
			if (!isEnabled()) { event.consume(); return; }
			
			Point point = event.getPoint(); 

			getPathForLocation(point.x, point.y);
			
			dispatchEvent(event);
		}
		
		public void mouseEntered(MouseEvent event) {
			dispatchEvent(event);
		}

		public void mouseExited(MouseEvent event) {
			dispatchEvent(event);
		}
		
		public void mousePressed(MouseEvent event) {
			if (!isEnabled()) { event.consume(); return; }
			try {
				Point point = event.getPoint();

				// The modifiers that extend a selection: Shift and Alt, plus Meta on macOS or Ctrl
				// elsewhere; selAll is true when none of them is held.
				final int MSM = MouseEvent.SHIFT_DOWN_MASK | MouseEvent.ALT_DOWN_MASK;
				int msm = MSM;
				
				boolean isMacOS = L6StaticUtils.IsMacOS();
				if (isMacOS) msm |= MouseEvent.META_DOWN_MASK;
				else msm |= MouseEvent.CTRL_DOWN_MASK; 
				
				boolean selAll = ((event.getModifiersEx() & msm) == 0);
				boolean select = (event.getButton() == MouseEvent.BUTTON1);
				TreePath[] selected = getSelectionPaths();
				TreePath path = GetValidPathForLocation(point);

				boolean drag = isPathSelected(path);
				// A non-primary press on an unselected row selects that row first, so it counts as
				// dragged.
				if (!select && !drag) { setSelectionPath(path); selected = getSelectionPaths(); drag = true; }
				
				if (selAll) {
					m_drag_ok = (path != null && select);
					
					requestFocus();
					// The tree's own handling may change the selection, so a multi-selection that
					// contains the pressed row is put back afterwards to allow dragging all of it.
					dispatchEvent(event);
					
					if (path == null) setSelectionPath(null);
					else if (selected != null && selected.length > 1 &&  drag) {
						setSelectionPaths(selected);
						m_select_on_release = select && !isMacOS;
					}
				
				} else {
					requestFocus();
					dispatchEvent(event);
				}
			
			} catch(Exception e) { L6Dbg.ex(e); }
		}

		public void mouseReleased(MouseEvent event) {
			dispatchEvent(event);
			if (m_select_on_release) {
				m_select_on_release = false;
				// Runs only when no drag happened, because mouseDragged clears the flag.
				setSelectionPath(GetValidPathForLocation(event.getPoint()));
			}
		}

		public void mouseDragged(MouseEvent event) {
			m_select_on_release = false;
			dispatchEvent(event);
		}
		
		public void mouseMoved(MouseEvent event) {
			dispatchEvent(event);
		}
	}
	
	/**
	 * Subclasses provide the tree structure; each Fire method builds one TreeModelEvent and passes
	 * it to the listeners in registration order.
	 */
	public static abstract class L6TreeModelAdapter implements TreeModel {

		private Vector m_model_listeners = new Vector();
		
		public abstract Object getRoot();
		public abstract Object getChild(Object parent, int index);
		public abstract int getChildCount(Object parent);
		public abstract boolean isLeaf(Object node);
		public abstract int getIndexOfChild(Object parent, Object child);
		public abstract void valueForPathChanged(TreePath path, Object newValue);

		public void addTreeModelListener(TreeModelListener listener) {
			m_model_listeners.add(listener);
		}
		public void removeTreeModelListener(TreeModelListener listener) {
			m_model_listeners.remove(listener);
		}

		public void FireStructureChanged(Object source, Object[] pathobjs) {
			TreeModelEvent event = new TreeModelEvent(source, pathobjs);
			for (int i = 0; i < m_model_listeners.size(); i++) {
				((TreeModelListener)m_model_listeners.get(i)).treeStructureChanged(event);
			}
		}
		public void FireNodesChanged(Object source, Object[] pathobjs, int[] indices, Object[] objects) {
			TreeModelEvent event = new TreeModelEvent(source, pathobjs, indices, objects);
			for (int i = 0; i < m_model_listeners.size(); i++) {
				((TreeModelListener)m_model_listeners.get(i)).treeNodesChanged(event);
			}
		}
		public void FireNodesInserted(Object source, Object[] pathobjs, int[] indices, Object[] objects) {
			// Sorts the caller's indices array in place into ascending order.
			Arrays.sort(indices);
			TreeModelEvent event = new TreeModelEvent(source, pathobjs, indices, objects);
			for (int i = 0; i < m_model_listeners.size(); i++) {
				((TreeModelListener)m_model_listeners.get(i)).treeNodesInserted(event);
			}
		}
		public void FireNodesRemoved(Object source, Object[] pathobjs, int[] indices, Object[] objects) {
			Arrays.sort(indices);
			TreeModelEvent event = new TreeModelEvent(source, pathobjs, indices, objects);
			for (int i = 0; i < m_model_listeners.size(); i++) {
				((TreeModelListener)m_model_listeners.get(i)).treeNodesRemoved(event);
			}
		}
	}

	/**
	 * JTree's own constructor calls the setModel override with its default model, which becomes
	 * null there; SetModel then installs the adapter.
	 */
	public L6Tree(L6TreeModelAdapter model, TreeCellRenderer rnd) {
		super();
		
		SetModel(model);
		if (rnd != null) {
			m_renderer = rnd;
			setCellRenderer(m_renderer);
		}
		else m_renderer = getCellRenderer();
		
		// The handler gets this tree and both callback objects; the returned instance is not
		// stored.
		new L6DnDHandler(this, new TreeDSHandler(), new TreeDTHandler(), false);
		m_drag_filter = new DragFilter();
							
		// add glass pane to handle all mouse events //
		L6Tree tree = this;
		// The empty paint keeps the label invisible. It is placed in the BorderLayout centre so it
		// covers the tree, and it receives all mouse events for it.
		JLabel label = new JLabel() {
			public void paint(java.awt.Graphics g) {}
		};
		setLayout(new BorderLayout());
		add(label, 0);
		
		label.setOpaque(false);
		label.setFocusable(false);
		label.addMouseListener(m_drag_filter);
		label.addMouseMotionListener(m_drag_filter);
	}
		
	// Public Methods //
	
	public void Update() {
		Update(new Object[]{ GetModel().getRoot() });
	}
	
	public void Update(TreePath path) {
		getSelectionRows();
		Update(path.getPath());
	}
	
	/**
	 * Firing structure-changed can drop expanded state below the path, so expanded descendants of
	 * the root are collected first and expanded again afterwards.
	 */
	public void Update(Object[] path) {
		
		Object[] root = { GetModel().getRoot() };
		TreePath tree_path = new TreePath(root);
		Enumeration expanded = getExpandedDescendants(tree_path);
		m_model.FireStructureChanged(this, path);
		if (expanded != null) {
			for (;expanded.hasMoreElements();) setExpandedState((TreePath)expanded.nextElement(), true);
		}
		

		// A saved selection that can no longer be applied is ignored, and the saved value is
		// cleared either way.
		try {
			if(m_save_selections instanceof TreePath[]) {
				setSelectionPaths((TreePath[])m_save_selections);
			} else if(m_save_selections instanceof int[]) {
				setSelectionRows((int[])m_save_selections);
			}
		} catch(Exception ex) {
		} finally {
			m_save_selections = null;
		}
	}
	
	public void SaveTreePathSelections() {
		m_save_selections = getSelectionPaths();
	}
	
	public void SaveTreeRowSelections() {
		m_save_selections = getSelectionRows();
	}
	
	public L6TreeModelAdapter GetModel() {
		return m_model;
	}
	
	public void SetModel(L6TreeModelAdapter model) { setModel(model); }
	
	public void setModel(TreeModel model) {
		
		// Any model other than an L6TreeModelAdapter leaves the tree with a null model.
		if (model instanceof L6TreeModelAdapter) m_model = (L6TreeModelAdapter)model;
		else m_model = null;
		
		super.setModel(m_model);
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		// The insertion bar is painted over the rows after normal painting.
		if (m_drop_insert_rect != null) {
			  g.setColor(Color.black);
			  g.fillRect((int)m_drop_insert_rect.getMinX(), (int)m_drop_insert_rect.getMinY(), (int)m_drop_insert_rect.getWidth(), (int)m_drop_insert_rect.getHeight());
		  }
	}
	
	// Protected Methods //
	
	protected void processMouseEvent(MouseEvent e) {
	    // While disabled, the tree's own mouse handling is skipped completely.
	    if (isEnabled()) super.processMouseEvent(e);
	}

	// Autoscroll support //
	
	public void autoscroll(Point pt) {
		// A point within AUTOSCROLL_INSET of the visible top scrolls one row up; any other point
		// scrolls one row down, clamped to the first and last rows.
		int row = getClosestRowForLocation(pt.x, pt.y);
		if (row < 0) return;
		Rectangle row_rect = getRowBounds(row);
		if (row_rect == null) return;
		// Does nothing unless the point lies vertically inside its nearest row.
		if (pt.y < row_rect.y || pt.y > row_rect.y + row_rect.height) return;
		
		Rectangle tree_rect = getBounds();

		row = 
			pt.y + tree_rect.y <= AUTOSCROLL_INSET ? 
				(row <= 0 ? 0 : row - 1) : 
			row < getRowCount() - 1 ? row + 1 : row;
		
		scrollRowToVisible(row);		
	}

	public Insets getAutoscrollInsets() {
		// Each inset is the distance from a tree edge to the parent's visible edge plus 20. With
		// tree bounds y=-200 and height 1000 and a parent at y=0 with height 300, top is 220 and
		// bottom is 520.
		Rectangle avoutter = getBounds();
		Rectangle inner    = getParent().getBounds();
		return new Insets(
			inner.y     - avoutter.y   + AUTOSCROLL_INSET,
			inner.x     - avoutter.x   + AUTOSCROLL_INSET,
			avoutter.height - inner.height - inner.y + avoutter.y + AUTOSCROLL_INSET,	
			avoutter.width  - inner.width - inner.x + avoutter.x + AUTOSCROLL_INSET
		);
	}
	
	// Utils Methods //
	
	protected abstract void OnDropActionChanged(final DropTargetDragEvent event);
	
	/**
	 * placement is -1, 0 or 1 as computed from the pointer's height within the row.
	 */
	protected abstract void OnDragOver(final DropTargetDragEvent event, TreePath path, int placement);
	
	protected abstract void OnDrop(DropTargetDropEvent event, TreePath path, int placement);
	
	protected abstract void OnDragEnter(final DropTargetDragEvent event);
	
	protected abstract void OnDragExit(final DropTargetEvent event);
	
	protected abstract boolean OnDragRecognized(L6DnDHandler handler, final DragGestureEvent event);
	
	protected abstract void OnSourceExportDone(final DragSourceDropEvent event);
	
	/**
	 * Returns null for a null array; null entries map to null.
	 */
	protected Object[] GetLastPathComponents(TreePath[] paths) {
		
		if (paths == null) return null;
		Object[] data = new Object[paths.length];
		
		for(int i = 0; i < paths.length; i++) {
			data[i] = paths[i] == null ? null : paths[i].getLastPathComponent();
		}
		
		return data;
	}
	
	/**
	 * A negative offset draws a 2 px bar at the row's top edge and a positive offset draws it at
	 * the bottom edge; both clear the selection. Zero selects the row instead. The old and new bar
	 * areas are repainted when the bar moved, otherwise the whole tree is repainted if the placement
	 * changed.
	 */
	protected void SetDropTargetSelection(TreePath path, int offset) {
		
		// Only the sign of a nonzero offset counts; for a row with minY 40 and an offset of -5,
		// the bar spans y 39 to 40 and m_drop_offset becomes -1.
		int offset_save = m_drop_offset;
		getSelectionPath();
		Rectangle rect_save = null;
		
		if (m_drop_insert_rect != null) rect_save = (Rectangle)m_drop_insert_rect.clone();

		if (path != null) {
			Rectangle rect = getPathBounds(path);
			if (offset != 0) {
				if (m_drop_insert_rect == null) m_drop_insert_rect = new Rectangle();
				m_drop_insert_rect.setBounds(0, (int)(offset < 0 ? rect.getMinY() : rect.getMaxY()) - 1, getWidth(), 2);
				m_drop_offset =  offset < 0 ? -1 : 1;
				clearSelection();
			}
			else {
				m_drop_insert_rect = null;
				m_drop_offset = 0;
				setSelectionPath(path);
			}
		} else {
			m_drop_insert_rect = null;
		}
		
		if (rect_save != null && !rect_save.equals(m_drop_insert_rect)) {
			repaint(rect_save);
			if (m_drop_insert_rect != null) repaint(m_drop_insert_rect);
		}
		else if (m_drop_offset != offset_save) repaint();
	}
	
	/**
	 * Resets all drop feedback and repaints the whole tree; called when a drag leaves an enabled
	 * tree.
	 */
	protected void ClearDropTargetSelection() {
		clearSelection();
		m_drop_offset = 0;
		m_drop_insert_rect = null;
		repaint();
	}
	
	/**
	 * Returns null when no row is under the point or the row's bounds don't contain it.
	 */
	protected TreePath GetValidPathForLocation(Point p) {

		TreePath path = getPathForLocation(p.x, p.y);
		if (path == null) return null;
		
		Rectangle rect = getPathBounds(path);
		if (rect.contains(p)) return path;
		
		return null;
	}

}
