/*
 * Builds a drop target that accepts any registered DataFlavor and hands the dropped object to a
 * callback. AddGenericDropTarget attaches a GenericDropTarget to a component through an
 * L6DnDHandler with no TransferHandler. Flavors added afterwards with AddFlavor decide which drags
 * are accepted, and with none, every drag and drop is rejected. On drop, flavors are tried in the
 * order they were added, and the first whose data is read reaches
 * GenericDropHandler.OnObjectDropped, whose result becomes the drop's success flag.
 */
package cmn.l6java.gui.dnd;

import cmn.l6java.core.L6Dbg;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.util.Vector;

public class L6DnDUtils {
	private L6DnDUtils() {}
	
	/* Generic Object DropTarget */
	public static interface GenericDropHandler {
		public boolean OnObjectDropped(Object i_parent,DropTargetDropEvent i_event_data,Object i_dropped_object);
	}

	
	public static class GenericDropTarget implements L6DnDHandler.DropTargetHandler {
		private GenericDropHandler m_handler;
		/**
		 * Flavors are kept in insertion order; duplicates are allowed and are simply tried again.
		 */
		private Vector m_flavors;
		private Object m_source;
		
		public GenericDropTarget(Object i_source_object,GenericDropHandler i_handler) {
			m_flavors = new Vector();
			m_handler = i_handler;
			m_source = i_source_object;
		}
		
		public void AddFlavor(DataFlavor i_flavor) { m_flavors.add(i_flavor); }
		
		public void OnTargetDragEnter(L6DnDHandler i_passthrough,DropTargetDragEvent i_event_data) {
			// Accept the current drop action if any registered flavor is supported
			for (int i=0; i< m_flavors.size(); i++) {
				if (i_event_data.isDataFlavorSupported((DataFlavor)m_flavors.get(i))) {
					// The first registered flavor the drag offers decides acceptance, and the
					// current drop action is accepted unchanged.
					i_event_data.acceptDrag(i_event_data.getDropAction());
					return;
				}
			}
			// otherwise we just reject the drag
			i_event_data.rejectDrag();
		}

		public void OnTargetDrop(L6DnDHandler i_passthrough,DropTargetDropEvent i_event_data) {
			boolean drop_handled = false;
			boolean drop_accepted = false;
			
			for (int i=0; !drop_handled && i< m_flavors.size(); i++) {
				DataFlavor df = (DataFlavor)m_flavors.get(i);
				if (i_event_data.isDataFlavorSupported(df)) {
					Transferable t = i_event_data.getTransferable();
					if (t != null) {
						try {
							// Data from another application can only be read once the drop is accepted.
							i_event_data.acceptDrop(i_event_data.getDropAction());
							drop_accepted = true;
							Object result = t.getTransferData(df);
							

							// Ok, we got something!
	
							if (!m_handler.OnObjectDropped(m_source,i_event_data,result)) {
								i_event_data.dropComplete(false);
								drop_handled = true;
							}  else {
								i_event_data.dropComplete(true);
								drop_handled = true;
							}
							
						} catch (Exception e) {
							L6Dbg.ex(e);
							// A failure while reading the data or inside the handler is logged and
							// the next flavor is tried; acceptDrop may then be called again for
							// that flavor.
							continue;
						}
					}
				}
			}
			// If we never got a supported flavor, reject this; an accepted drop can only fail
			if (!drop_handled && drop_accepted) i_event_data.dropComplete(false);
			else if (!drop_handled) i_event_data.rejectDrop();
		}
		
		public void OnTargetDragExit(L6DnDHandler i_passthrough,DropTargetEvent i_event_data) { }
		public void OnTargetDragOver(L6DnDHandler i_passthrough,DropTargetDragEvent i_event_data) { }
		public void OnTargetDropActionChanged(L6DnDHandler i_passthrough,DropTargetDragEvent i_event_data) { }
	}

	
	public static GenericDropTarget AddGenericDropTarget(Component i_component,Object i_source_object,GenericDropHandler i_handler) {
		GenericDropTarget a_gdt = new GenericDropTarget(i_source_object,i_handler);
		// The L6DnDHandler is not kept; it stays reachable through the DropTarget its constructor
		// installs on i_component.
		new L6DnDHandler(i_component,a_gdt,false);
		return a_gdt;
	}

	
	
}
