/*
 * Creates three shared drag-and-drop flavors, each describing a java.util.Vector passed as an
 * object within the same JVM; they share one MIME type and differ only in their subclass.
 */
package cmn.l6java.gui.dnd;

import java.awt.datatransfer.DataFlavor;

public class L6DataFlavors {
	public static PatchListDataFlavor PATCHLIST;
	public static BankListDataFlavor BANKLIST;
	public static ObjectListDataFlavor OBJECTLIST;
	
	static {
		// If any constructor throws, the error is printed, and that field and the ones after it
		// stay null.
		try {
			PATCHLIST = new PatchListDataFlavor();
			BANKLIST  = new BankListDataFlavor();
			OBJECTLIST = new ObjectListDataFlavor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static class PatchListDataFlavor extends DataFlavor {
		public PatchListDataFlavor() throws ClassNotFoundException{
			super(DataFlavor.javaJVMLocalObjectMimeType + "; class=java.util.Vector");
		}
	}
	public static class BankListDataFlavor extends DataFlavor {
		public BankListDataFlavor() throws ClassNotFoundException{
			super(DataFlavor.javaJVMLocalObjectMimeType + "; class=java.util.Vector");
		}
	}
	public static class ObjectListDataFlavor extends DataFlavor {
		public ObjectListDataFlavor() throws ClassNotFoundException{
			super(DataFlavor.javaJVMLocalObjectMimeType + "; class=java.util.Vector");
		}
	}
}
