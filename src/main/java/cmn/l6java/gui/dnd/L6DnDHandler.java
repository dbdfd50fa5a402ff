/*
 * Connects one AWT component to drag-and-drop: the constructor builds a CustomTransferHandler that
 * registers a drag gesture recognizer when a DragSourceHandler is given and a drop target when a
 * DropTargetHandler is given. That inner object receives the AWT drag-source and drop-target
 * callbacks and forwards them to the matching handler method together with this L6DnDHandler, so a
 * source handler can call StartDrag from OnDragGestureRecognized. Most events first pass through a
 * TranslateEvent overload, which rebuilds them with DEFAULT_ACTION when the static support level
 * is COPY_ONLY_SUPPORT. The support level and drag-image flag are first set from the OS type when
 * the class loads.
 */
package cmn.l6java.gui.dnd;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class L6DnDHandler {
	public static final int NO_SUPPORT = -1;
	public static final int COPY_ONLY_SUPPORT = 0;
	public static final int FULL_SUPPORT = 1;
	public static final int DEFAULT_ACTION = 2;
	/**
	 * When true, dragEnter on a drop target logs the human-presentable name of each flavor the
	 * drag offers.
	 */
	public static boolean PRINT_FLAVORS = false;
	public static boolean DRAG_IMAGE_SUPPORTED = false;

	/**
	 * Read by GetDnDSupportLevel and, through it, by every TranslateEvent overload; only
	 * COPY_ONLY_SUPPORT changes events. The constructor does not consult it when registering.
	 */
	public static int SUPPORT_LEVEL = FULL_SUPPORT;
	
	static {
		// OS type codes as returned by L6StaticUtils.GetOSType()
		switch (L6StaticUtils.GetOSType()) {
			case 0:
				SUPPORT_LEVEL = FULL_SUPPORT;
				DRAG_IMAGE_SUPPORTED = true;
				break;
			case 1:
				SUPPORT_LEVEL = FULL_SUPPORT;
				DRAG_IMAGE_SUPPORTED = false;
				break;
			default:
				// Any other OS code reports NO_SUPPORT, which TranslateEvent treats the same as
				// FULL_SUPPORT, so it acts only as a reported level.
				SUPPORT_LEVEL = NO_SUPPORT;
				DRAG_IMAGE_SUPPORTED = false;
				break;
		}
	}

	public interface DragSourceHandler {
		public static final int COPY_OR_MOVE = DnDConstants.ACTION_COPY_OR_MOVE;
		public static final int COPY = DnDConstants.ACTION_COPY;
		public static final int MOVE = DnDConstants.ACTION_MOVE;
		public static final int LINK = DnDConstants.ACTION_LINK;
		public static final int NONE = DnDConstants.ACTION_NONE;

		
		/**
		 * The return value is not used by CustomTransferHandler.dragGestureRecognized; an
		 * implementation can begin a drag by passing the gesture event to StartDrag on
		 * i_passthrough.
		 */
		public boolean OnDragGestureRecognized(L6DnDHandler i_passthrough,DragGestureEvent i_event_data);
		public void OnSourceDragEnter(L6DnDHandler i_passthrough,DragSourceDragEvent i_event_data);
		public void OnSourceDragExit(L6DnDHandler i_passthrough,DragSourceEvent i_event_data);
		public void OnSourceDragOver(L6DnDHandler i_passthrough,DragSourceDragEvent i_event_data);
		public void OnSourceDragDropEnd(L6DnDHandler i_passthrough,DragSourceDropEvent i_event_data);
		public void OnSourceDropActionChanged(L6DnDHandler i_passthrough,DragSourceDragEvent i_event_data);
		// Return one of the above actions
		public int OnSourceGetActions();
	}

	public interface DropTargetHandler {
		public static final int COPY_OR_MOVE = DnDConstants.ACTION_COPY_OR_MOVE;
		public static final int COPY = DnDConstants.ACTION_COPY;
		public static final int MOVE = DnDConstants.ACTION_MOVE;
		public static final int LINK = DnDConstants.ACTION_LINK;
		public static final int NONE = DnDConstants.ACTION_NONE;

		
		public void OnTargetDragEnter(L6DnDHandler i_passthrough,DropTargetDragEvent i_event_data);
		public void OnTargetDragExit(L6DnDHandler i_passthrough,DropTargetEvent i_event_data);
		public void OnTargetDragOver(L6DnDHandler i_passthrough,DropTargetDragEvent i_event_data);
		public void OnTargetDrop(L6DnDHandler i_passthrough,DropTargetDropEvent i_event_data);
		public void OnTargetDropActionChanged(L6DnDHandler i_passthrough,DropTargetDragEvent i_event_data);		
	}

	private class CustomDragSource extends DragSource {
		
	}
	
	/**
	 * A 1x1 ARGB image that is never drawn on, so it stays fully transparent; StartDrag uses it
	 * whenever no drag image is given.
	 */
	private static Image m_OSX_blankdragimage;
	
	static {
		m_OSX_blankdragimage = new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
	}
	
	private class CustomDropTarget extends DropTarget {
		public CustomDropTarget(Component i_component,int i_actions,DropTargetListener i_listener) {
			// The final true makes the drop target active at once, and AWT's DropTarget
			// constructor also installs it on i_component.
			super(i_component,i_actions,i_listener,true);
		}
	}
	
	private class CustomTransferHandler extends TransferHandler implements DragSourceListener,DragGestureListener,DropTargetListener {
		private Component m_component;
		private L6DnDHandler m_handler;
		private DragSourceHandler m_dsh;
		private DropTargetHandler m_dth;
		/**
		 * Armed by exportAsDrag and cleared by exportDone or by the next recognized gesture; it
		 * only matters while m_transferhandler_active is true.
		 */
		private boolean m_oktodrag;
		private DragSource m_dragsource;
		private CustomDropTarget m_droptarget;
		/**
		 * True only when the component is a JComponent and the caller asked for this object to be
		 * its TransferHandler.
		 */
		private boolean m_transferhandler_active;
		
		public CustomTransferHandler(L6DnDHandler i_handler,Component i_component,DragSourceHandler i_dsh,DropTargetHandler i_dth,boolean i_component_is_TransferHandler_aware) {
			super();
			m_dsh = null;
			m_dth = null;
			m_oktodrag = false;
			m_dragsource = null;
			m_droptarget = null;
			m_transferhandler_active = false;
			m_handler = i_handler;
			m_dsh = i_dsh;
			m_dth = i_dth;
			m_component = i_component;

			if (m_dsh != null) {
					int actions = COPY_OR_MOVE;
					
					m_dragsource = DragSource.getDefaultDragSource();
					// The recognizer is not stored; it reports gestures on m_component to
					// dragGestureRecognized below, with copy and move allowed.
					m_dragsource.createDefaultDragGestureRecognizer(m_component,actions,this);
			}
			
			if (m_dth != null) m_droptarget = new CustomDropTarget(m_component,COPY_OR_MOVE,this);
			
			// tell the component to use us
			if (i_component instanceof JComponent) {
				((JComponent)i_component).setTransferHandler(i_component_is_TransferHandler_aware ? this : null);;
				// A non-aware JComponent gets a null TransferHandler and leaves this false, so
				// dragGestureRecognized forwards every gesture without waiting for exportAsDrag.
				m_transferhandler_active = i_component_is_TransferHandler_aware;
			}				
		}
		
		// XFERHANDLER FUNCTIONS
		public boolean importData(JComponent c,Transferable t) {
			L6Dbg.pl("uh oh... importData!");
			
			return super.importData(c, t);
			
		}
		protected void exportDone(JComponent c,Transferable t,int action) {
			// Disarms the gesture gate once Swing finishes an export.
			m_oktodrag = false; 
			// Disable
		}
		public boolean canImport(JComponent c,DataFlavor[] flavors) {
			L6Dbg.pl("uh oh... canImport!");
		     return super.canImport (c, flavors);
		}
		/**
		 * Does not call the inherited export, so no drag starts here; it only arms m_oktodrag so
		 * that the next gesture reaching dragGestureRecognized is forwarded.
		 */
		public void exportAsDrag(JComponent c, InputEvent e, int action) {
			// Enable
			m_oktodrag = true;
		}
		public int getSourceActions(JComponent c) {
			// With no source handler, the component offers no source actions
			// (TransferHandler.NONE).
			if (m_dsh == null) return NONE;
			else return m_dsh.OnSourceGetActions();
		}
		protected Transferable createTransferable(JComponent c) {
			L6Dbg.pl("uh oh... created a xferable inside thandler!");
			// No transferable is built here; drags carry the one passed to StartDrag.
			return null;
		}

		// LISTENER FUNCTIONS
		public void dragGestureRecognized(DragGestureEvent e) {
			// Only do this if the export flag was set,
			// or if no transfer handler is installed on the component.
			if (m_oktodrag || !m_transferhandler_active) {
				// Clearing the flag first means one exportAsDrag call allows exactly one forwarded
				// gesture.
				m_oktodrag = false;
				if (m_dsh != null) m_dsh.OnDragGestureRecognized(m_handler,e);
			}
		}

		public void dragDropEnd(DragSourceDropEvent e) {
			// The handler sees the translated event, which under FULL_SUPPORT is the original
			// object.
			e = TranslateEvent(e);
			if (m_dsh != null) m_dsh.OnSourceDragDropEnd(m_handler,e);
		}

		public void dragEnter(DragSourceDragEvent e) {
			e = TranslateEvent(e);
			if (m_dsh != null) m_dsh.OnSourceDragEnter(m_handler,e);
		}

		public void dragExit(DragSourceEvent e) {
			e = TranslateEvent(e);
			if (m_dsh != null) m_dsh.OnSourceDragExit(m_handler,e);
		}

		public void dragOver(DragSourceDragEvent e) {
			e = TranslateEvent(e);
			if (m_dsh != null) m_dsh.OnSourceDragOver(m_handler,e);
		}

		public void dropActionChanged(DragSourceDragEvent e) {
			e = TranslateEvent(e);
			if (m_dsh != null) m_dsh.OnSourceDropActionChanged(m_handler,e);
		}

		public void dragEnter(DropTargetDragEvent e) {
			if (PRINT_FLAVORS) {
				DataFlavor[] dfl = e.getCurrentDataFlavors();
				L6Dbg.pl("--dragEnter flavors--");
				for (int i=0;i<dfl.length;i++) {
					L6Dbg.pl(" " + dfl[i].getHumanPresentableName());
				}
			}
			
			e = TranslateEvent(e);
			if (m_dth != null) m_dth.OnTargetDragEnter(m_handler,e);
		}

		public void dragExit(DropTargetEvent e) {
			e = TranslateEvent(e);
			if (m_dth != null) m_dth.OnTargetDragExit(m_handler,e);
		}

		public void dragOver(DropTargetDragEvent e) {
			e = TranslateEvent(e);
			if (m_dth != null) m_dth.OnTargetDragOver(m_handler,e);
		}

		public void drop(DropTargetDropEvent e) {
			e = TranslateEvent(e);
			if (m_dth != null) m_dth.OnTargetDrop(m_handler,e);
		}

		public void dropActionChanged(DropTargetDragEvent e) {
			if (m_dth != null) m_dth.OnTargetDropActionChanged(m_handler,e);
		}

	}
	
	/**
	 * Created once in the constructor; it is also the DragSourceListener passed to every drag
	 * started by StartDrag.
	 */
	private CustomTransferHandler m_transferhandler;
	
	/**
	 * i_transferhandler chooses whether a JComponent uses the inner handler as its
	 * TransferHandler, which gates gestures behind exportAsDrag. Either handler may be null, and a
	 * null one skips that half of the registration.
	 */
	public L6DnDHandler(Component i_component,DragSourceHandler i_dsh,DropTargetHandler i_dth,boolean i_transferhandler) {
		super();
		m_transferhandler = new CustomTransferHandler(this,i_component,i_dsh,i_dth,i_transferhandler);
	}

	public L6DnDHandler(Component i_component,DragSourceHandler i_dsh,boolean i_transferhandler) {
		this(i_component,i_dsh,null,i_transferhandler);
	}

	public L6DnDHandler(Component i_component,DropTargetHandler i_dth,boolean i_transferhandler) {
		this(i_component,null,i_dth,i_transferhandler);
	}

	public static int GetDnDSupportLevel() {
		return SUPPORT_LEVEL;
	}
	
	public void StartDrag(DragGestureEvent i_origin_event,Transferable i_transferred_object) {
		StartDrag(i_origin_event,i_transferred_object,null,0,0);
	}
	
	public void StartDrag(DragGestureEvent i_origin_event,Transferable i_transferred_object,Image i_drag_image,int i_ix,int i_iy) {
		// A null cursor lets AWT choose its default drag cursors; (i_ix,i_iy) is the image offset
		// from the cursor hotspot. For example, StartDrag(e,t) uses the blank image at offset 0,0.
		i_origin_event.startDrag(null,i_drag_image == null ? m_OSX_blankdragimage : i_drag_image,new Point(i_ix,i_iy),i_transferred_object,m_transferhandler);
	}

	private static DropTargetDropEvent TranslateEvent(DropTargetDropEvent i_event) {
		switch (GetDnDSupportLevel()) {
			case COPY_ONLY_SUPPORT :
				// Keeps location and source actions but replaces the drop action with
				// DEFAULT_ACTION, so handlers see one fixed drop action on every event.
				return new DropTargetDropEvent(i_event.getDropTargetContext(),i_event.getLocation(),DEFAULT_ACTION,i_event.getSourceActions());
			case FULL_SUPPORT :
			case NO_SUPPORT :
			default :
				return i_event;
		}
	}
	
	private static DropTargetDragEvent TranslateEvent(DropTargetDragEvent i_event) {
		switch (GetDnDSupportLevel()) {
			case COPY_ONLY_SUPPORT :
				return new DropTargetDragEvent(i_event.getDropTargetContext(),i_event.getLocation(),DEFAULT_ACTION,i_event.getSourceActions());
			case FULL_SUPPORT :
			case NO_SUPPORT :
			default :
				return i_event;
		}
	}
	

	private static DropTargetEvent TranslateEvent(DropTargetEvent i_event) {
		switch (GetDnDSupportLevel()) {
			case COPY_ONLY_SUPPORT :
				// A plain DropTargetEvent carries no action, so it is only rebuilt from its
				// context.
				return new DropTargetEvent(i_event.getDropTargetContext());
			case FULL_SUPPORT :
			case NO_SUPPORT :
			default :
				return i_event;
		}
	}
	

	private static DragSourceDragEvent TranslateEvent(DragSourceDragEvent i_event) {
		switch (GetDnDSupportLevel()) {
			case COPY_ONLY_SUPPORT :
				return new DragSourceDragEvent(i_event.getDragSourceContext(),DEFAULT_ACTION,i_event.getTargetActions(),i_event.getGestureModifiers(),i_event.getX(),i_event.getY());
			case FULL_SUPPORT :
			case NO_SUPPORT :
			default :
				return i_event;
		}
	}
	private static DragSourceDropEvent TranslateEvent(DragSourceDropEvent i_event) {
		switch (GetDnDSupportLevel()) {
			case COPY_ONLY_SUPPORT :
				// Keeps the drop success flag but reports DEFAULT_ACTION as the action performed.
				return new DragSourceDropEvent(i_event.getDragSourceContext(),DEFAULT_ACTION,i_event.getDropSuccess());
			case FULL_SUPPORT :
			case NO_SUPPORT :
			default :
				return i_event;
		}
	}
	
	private static DragSourceEvent TranslateEvent(DragSourceEvent i_event) {
		switch (GetDnDSupportLevel()) {
			case COPY_ONLY_SUPPORT :
				// Rebuilt from its context and pointer coordinates; there is no action to replace.
				return new DragSourceEvent(i_event.getDragSourceContext(),i_event.getX(),i_event.getY());
			case FULL_SUPPORT :
			case NO_SUPPORT :
			default :
				return i_event;
		}
	}

	

}
