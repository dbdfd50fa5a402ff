/*
 * Wraps objects, patch banks or patches for drag and drop so a drop target can receive them as
 * in-app data or as files written on demand. Each transferable offers its own flavor, which
 * returns a holder of the source and the array, and, when files were supplied, the standard
 * file-list flavor. Asking for the file list writes each item to its paired file at that moment
 * and returns a Vector of the files. Object lists write through an ObjectFileSaver callback; bank
 * and patch lists write with L6IFFUtils.SaveFile.
 */
package cmn.l6java.gui.dnd;

import cmn.l6java.io.iff.L6IFFUtils;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class L6Transferables {

    /**
     * Transferable for arbitrary objects, where the caller's saver decides how each object becomes
     * a file.
     */
    public static class TransferableObjectList implements Transferable {
        /**
         * What a receiver gets for the OBJECTLIST flavor: the drag source and the object array as
         * passed in; GetSize needs a non-null array.
         */
        public static class TransferableObjectListData {
            /**
             * Private, so only the enclosing transferable creates these holders.
             */
            private TransferableObjectListData(Object source, Object[] objects){
                m_source = source;
                m_objects = objects;
            }
    
            public Object[] GetObjects(){
                return m_objects;
            }
    
            public Object GetSource(){
                return m_source;
            }
    
            public int GetSize(){
                return m_objects.length;
            }
    
            public Object[] m_objects = null;
            public Object m_source;
        }
    
        /**
         * files is index-aligned with objects; a null files array means only OBJECTLIST is
         * offered, so drop targets never see a file list. A null saver still advertises the file
         * flavor but writes nothing.
         */
        public TransferableObjectList(Object source, Object[] objects, File[] files, ObjectFileSaver saver) {
            m_data = new TransferableObjectListData(source, objects);
            m_files = files;
            m_saver = saver;
            if (m_files == null) {
                DataFlavor[] flavors = { L6DataFlavors.OBJECTLIST };
                m_flavors = flavors;
            }
            else {
                DataFlavor[] flavors = { L6DataFlavors.OBJECTLIST, DataFlavor.javaFileListFlavor };
                m_flavors = flavors;
            }
        }

        /**
         * The same holder is returned on every OBJECTLIST request; for the file flavor the saver
         * runs on every request, so repeated requests write the files again.
         */
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, java.io.IOException {
            if (flavor.match(L6DataFlavors.OBJECTLIST)) {
                return m_data;
            }
            if (flavor.match(DataFlavor.javaFileListFlavor)) {
                if (m_files != null) {
                    // Only files the saver actually wrote end up in the list
                    Vector fileList = new Vector();
                    Object[] objects = m_data.GetObjects();
                    // Pairing stops at the shorter array: 3 objects with files [a, null, c] visit
                    // indices 0 to 2, skip index 1, and return [a, c] if both saves succeed, or
                    // [a] if saving c returns false.
                    for (int i = 0; i < m_files.length && i < objects.length; ++i) {
                        if (m_files[i] != null && m_saver != null) {
                            if (m_saver.SaveObjectToFile(this, objects[i], m_files[i])) {
                                fileList.addElement(m_files[i]);
                            }
                        }
                    }
                    return fileList;
                }
            }
            // Any other flavor, or the file flavor when no files were given, yields null.
            return null;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return m_flavors;
        }

        /**
         * Checks with DataFlavor.match against the flavors chosen in the constructor.
         */
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            DataFlavor[] flavors = getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++)
                if (flavor.match(flavors[i]))
                    return true;
            return false;
        }

        protected TransferableObjectListData m_data = null;
        protected File[] m_files = null;
        protected ObjectFileSaver m_saver = null;
        protected DataFlavor[] m_flavors = null;
    }

    /**
     * Called once per paired object while the file list is built; returning true adds the file to
     * the list, and an IOException passes out of getTransferData.
     */
    public interface ObjectFileSaver {
        boolean SaveObjectToFile(TransferableObjectList list, Object object, File file) throws IOException;
    }

    /**
     * Transferable for patch banks; every listed file receives its bank in IFF form via
     * L6IFFUtils.
     */
    public static class TransferableBankList implements Transferable {
        /**
         * What a receiver gets for the BANKLIST flavor; NumBanks needs a non-null array.
         */
        public static class TransferableBankListData {
            private TransferableBankListData(Object source, L6PatchBank[] banks){
                m_source = source;
                m_banks = banks;
            }
    
            public L6PatchBank[] GetBanks(){
                return m_banks;
            }
    
            public Object GetSource(){
                return m_source;
            }
    
            public int NumBanks(){
                return m_banks.length;
            }
    
            public L6PatchBank[] m_banks = null;
            public Object m_source;
        }

        /**
         * Wraps a single bank and optional file in one-element arrays; a null file leaves only
         * BANKLIST.
         */
        public TransferableBankList(Object source, L6PatchBank bank, File file){
            L6PatchBank[] banks = { bank };
            File[] files = (file != null) ? new File[] { file } : null;
            m_data = new TransferableBankListData(source, banks);
            m_file = files;
            // With files, m_flavors keeps its field initializer, which runs before this body, so
            // both flavors are offered.
            if (m_file == null) {
                DataFlavor[] flavors = { L6DataFlavors.BANKLIST };
                m_flavors = flavors;
            }
        }
    
        /**
         * files is index-aligned with banks; null files limits the offer to BANKLIST.
         */
        public TransferableBankList(Object source, L6PatchBank[] banks, File[] files) {
            m_data = new TransferableBankListData(source, banks);
            m_file = files;
            if (m_file == null) {
                DataFlavor[] flavors = { L6DataFlavors.BANKLIST };
                m_flavors = flavors;
            }
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, java.io.IOException {
            if (flavor.match(L6DataFlavors.BANKLIST)) {
                return m_data;
            }
            if (flavor.match(DataFlavor.javaFileListFlavor)) {
                if (m_file != null) {
                    Vector fileList = new Vector();
                    // Every index below the shorter length is saved and then listed; nothing is
                    // skipped, so each file in range must be usable by SaveFile.
                    for (int i = 0; i < m_file.length && i < m_data.GetBanks().length; ++i) {
                        L6IFFUtils.SaveFile(m_file[i], m_data.GetBanks()[i]);
                        fileList.addElement(m_file[i]);
                    }
                    return fileList;
                }
            }
            return null;
        }
    
        public DataFlavor[] getTransferDataFlavors() {
            return m_flavors;
        }
    
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            DataFlavor[] flavors = getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++)
                if (flavor.match(flavors[i]))
                    return true;
            return false;
        }

        protected TransferableBankListData m_data = null;
        protected File[] m_file = null;
        /**
         * Default offer used whenever files were supplied; the constructors replace it only when
         * files is null.
         */
        protected DataFlavor[] m_flavors = { L6DataFlavors.BANKLIST, DataFlavor.javaFileListFlavor };
    }

    /**
     * Transferable for patches, laid out the same way as the bank list but with PATCHLIST.
     */
    public static class TransferablePatchList implements Transferable {
        public static class TransferablePatchListData {
            private TransferablePatchListData(Object source, L6Patch[] patches){
                m_source = source;
                m_patches = patches;
            }
    
            public L6Patch[] GetPatches(){
                return m_patches;
            }
    
            public Object GetSource(){
                return m_source;
            }
    
            public int NumPatches(){
                return m_patches.length;
            }
    
            public L6Patch[] m_patches = null;
            public Object m_source;
        }

        /**
         * Single-patch form; a null file means the drop can only take the PATCHLIST flavor.
         */
        public TransferablePatchList(Object source, L6Patch patch, File file){
            L6Patch[] patches = { patch };
            File[] files = (file != null) ? new File[] { file } : null;
            m_data = new TransferablePatchListData(source, patches);
            m_file = files;
            if (m_file == null) {
                DataFlavor[] flavors = { L6DataFlavors.PATCHLIST };
                m_flavors = flavors;
            }
        }
    
        /**
         * files pairs with patches by index; without files only PATCHLIST is offered.
         */
        public TransferablePatchList(Object source, L6Patch[] patches, File[] files){
            m_data = new TransferablePatchListData(source, patches);
            m_file = files;
            if (m_file == null) {
                DataFlavor[] flavors = { L6DataFlavors.PATCHLIST };
                m_flavors = flavors;
            }
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, java.io.IOException {
            if (flavor.match(L6DataFlavors.PATCHLIST)) {
                return m_data;
            }
            if (flavor.match(DataFlavor.javaFileListFlavor)) {
                if (m_file != null) {
                    Vector fileList = new Vector();
                    // Each patch is written to its file at request time; with 2 patches and 3
                    // files only the first two files are written and returned.
                    for (int i = 0; i < m_file.length && i < m_data.GetPatches().length; ++i) {
                        L6IFFUtils.SaveFile(m_file[i], m_data.GetPatches()[i]);
                        fileList.addElement(m_file[i]);
                    }
                    return fileList;
                }
            }
            return null;
        }
    
        public DataFlavor[] getTransferDataFlavors() {
            return m_flavors;
        }
    
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            DataFlavor[] flavors = getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++)
                if (flavor.match(flavors[i]))
                    return true;
            return false;
        }

        protected TransferablePatchListData m_data = null;
        protected File[] m_file = null;
        /**
         * Kept when files exist, since the constructor body overrides it only for null files.
         */
        protected DataFlavor[] m_flavors = { L6DataFlavors.PATCHLIST, DataFlavor.javaFileListFlavor };
    }

}
