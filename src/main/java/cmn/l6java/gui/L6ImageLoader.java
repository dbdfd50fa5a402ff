/*
 * Loads L6Image objects either as resources relative to a base class or by plain file name, and
 * builds arrays of them from name lists, numbered sequences or one image cut into a grid of tiles.
 * The static base set by SetImageBase is shared by every load that takes no class, and while it is
 * null those loads go by file name instead. When L6Image.TRACK_CREATE_AND_DESTROY is on, each
 * image LoadImage creates has its size added to a per-class tally in MemTracker.
 * InnerClassImageLoader binds a class and path prefix, counts each load on an optional progress
 * signal and builds buttons from loaded images; Loader is its plain concrete form, made by
 * CreateLoader.
 */
package cmn.l6java.gui;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.gui.components.L6ToggleActionButton;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;

public class L6ImageLoader
{
    ///////////////////////////////////////////////////////////////////
    public static final boolean DEBUG_IMAGE_LOADING = false;
    ///////////////////////////////////////////////////////////////////
    
    //
    // Sets the class used as base for resource lookups; a non-class
    // object contributes its own class.
    //
    protected static Class g_image_base = null;
    /**
     * A null argument throws NullPointerException from getClass, since null is not an instance of
     * Class. The base is one static field, so each call replaces it for every later load in the
     * program.
     */
    public static void SetImageBase(Object base_obj)
    {
           if (base_obj instanceof Class)
           {
                   g_image_base = (Class)base_obj;
           }
           else
           {
                   g_image_base = base_obj.getClass();
           }
    }
    
    /**
     * With a base class the name is resolved by Class.getResource, so a name without a leading
     * slash is relative to that class's package; a missing resource is logged and null is returned
     * before any image is made. Without a base the name goes straight to the L6Image file-name
     * constructor. An exception during construction is only logged, img stays null and null is
     * returned; tracking then adds nothing because TrackMem ignores a null image.
     */
    public static L6Image LoadImage(Class img_base, String filename)
    {
        L6Image img = null;
        if (img_base != null)
        {
            // Load image from class import path  
            URL url = img_base.getResource(filename);
            if (url == null)
            {
                    L6Dbg.pl( "could not find resource " + img_base.getName() + ":" +
                            filename + "!");
                    return null;
            }
             
            // Create the image
            try
            {
                img = new L6Image(url); 
                // A negative width or height is only logged as a warning; the image is still
                // returned to the caller.
                if (img == null)
                {
                    L6Dbg.pl("Could not load image '" + filename + "'");
                }
                else if (img.Width() < 0 || img.Height() < 0)
                {
                    L6Dbg.pl("Warning: image " + filename + " has negative dimensions!");
                }
            }
            catch (Exception ex)
            {
                L6Dbg.pl("Error loading image '" + filename + "'");
            }
                
            // Create statistics
            if (L6Image.TRACK_CREATE_AND_DESTROY)
            {
                // Resource loads are tallied under the base class passed in, so DumpStats breaks
                // usage down by loading class.
                MemTracker.TrackMem(img_base, img);
            }
        }
        else
        {
            // Load image by file name
            // Create the image
            try
            {
                img = new L6Image(filename);  
                if (img == null)
                {
                    L6Dbg.pl("Could not load image '" + filename + "'");
                }
                else if (img.Width() < 0 || img.Height() < 0)
                {
                    L6Dbg.pl("Warning: image " + filename + " has negative dimensions!");
                }
            }
            catch (Exception ex)
            {
                L6Dbg.pl("Error loading image '" + filename + "'");
            }
                            
            // Create statistics
            if (L6Image.TRACK_CREATE_AND_DESTROY)
            {
                // File-name loads have no base class, so they are tallied under L6ImageLoader's
                // own class, looked up by name once through classForName and kept in
                // cachedL6ImageLoaderClass for later calls.
                MemTracker.TrackMem(cachedL6ImageLoaderClass == null ? (cachedL6ImageLoaderClass = classForName("cmn.l6java.gui.L6ImageLoader")) : cachedL6ImageLoaderClass, img);
            }
        }
        
        return img;
    }
    
    /**
     * Uses the shared base from SetImageBase; while it is null the name is treated as a file path.
     */
    public static L6Image LoadImage(String f)
    {
        return LoadImage(g_image_base, f);
    }

    /**
     * Same shared base as LoadImage(String), so the grid source is found the same way.
     */
    public static L6Image[] LoadImageGrid(String filename, int xsegs, int ysegs)
    {
            return LoadImageGrid(g_image_base, filename,  xsegs, ysegs);
    }
    
    /**
     * The result has the same length as the input, with null in each slot whose load failed, so
     * callers must check each entry; an empty input gives an empty array.
     */
    public static L6Image[] LoadImages(String img_filenames[])
    {
        L6Image ret[] = new L6Image[img_filenames.length];
        for (int i = 0; i < img_filenames.length; i++)
        {
            ret[i] = LoadImage(img_filenames[i]);
        }
        return ret;
    }
    
    /**
     * last is included. For example, prefix "f", first 2, last 4 and extension ".png" load
     * f2.png, f3.png and f4.png. If last is below first - 1, the array size is negative and
     * NegativeArraySizeException is thrown.
     */
    public static L6Image[] LoadImageSequence(
            String prefix, int first, int last, String extension)
    {
        String names[] = new String[last - first + 1];
        // n runs alongside i so names fill the array from index 0 whatever value first has.
        int n = 0;
        
        for (int i = first; i <= last; i++)
        {
            names[n++] = prefix + i + extension;
        }
        
        return LoadImages(names);
    }
    
    /**
     * Cuts the icon into xsegs columns by ysegs rows and returns the tiles row by row, left to
     * right, so the tile in column j of row i sits at index i * xsegs + j. It is synchronized on
     * the L6ImageLoader class, so only one grid is cut at a time, and it blocks the caller until
     * the icon's load status leaves LOADING. Returns null for a null icon, an aborted or errored
     * load, or a null image.
     */
    public static synchronized L6Image[] CreateImageGrid(L6Image icon, int xsegs, int ysegs)
    {
        if (icon == null)
        {
            return null;
        }
        
        // Wait around for image to load
        while (icon.getImageLoadStatus() == MediaTracker.LOADING)
        {
            // Polls with L6StaticUtils.Sleep(20) between checks, with no limit on the number of
            // polls.
            L6StaticUtils.Sleep(20);
        }
        int img_load_status = icon.getImageLoadStatus();
        if (img_load_status == MediaTracker.ABORTED || img_load_status == MediaTracker.ERRORED)
        {
                return null;
        }
        
        Image src_img = icon.getImage();
        if (src_img == null)
        {
            return null;
        }
        
        // One slot per tile, filled in row-major order through ret_ndx.
        L6Image ret[] = new L6Image[xsegs * ysegs];
        int ret_ndx = 0;

        int sx = icon.getIconWidth();
        int sy = icon.getIconHeight();
        // The tile size is kept fractional so an uneven remainder is spread across tiles: width 10
        // with 3 columns gives segsx 3.333, rounded offsets 0, 3, 7 and 10, and tile widths 3, 4
        // and 3.
        float segsx = ((float)sx) / (float)xsegs;
        float segsy = ((float)sy) / (float)ysegs;
        
        // Create buffered image
        BufferedImage dest_bi = GraphicsEnvironment.getLocalGraphicsEnvironment()
            .getDefaultScreenDevice()
            .getDefaultConfiguration()
            .createCompatibleImage(
                src_img.getWidth(null),
                src_img.getHeight(null),
                BufferedImage.TRANSLUCENT);
        // The image is redrawn into a translucent screen-compatible BufferedImage because
        // getSubimage needs a BufferedImage; the tiles getSubimage returns share this buffer's
        // pixel data rather than copying it.
        Graphics gc  = dest_bi.createGraphics();
                
        // Copy src images to destination image
        gc.drawImage(src_img, 0,0, null);
        // The graphics context is released and the source image flushed once drawing is done; only
        // dest_bi is read from here on.
        gc.dispose();
        
        // Dispose of source image
        src_img.flush();
                
        // Cut up dest image
        int next_x, next_y, this_x, this_y;
        for (int i = 0; i < ysegs; i++)
        {
            for (int j = 0; j < xsegs; j++)
            {
                this_x = Math.round(j * segsx);
                this_y = Math.round(i * segsy);
                // Each tile runs up to the next rounded offset, so tiles meet without gaps or
                // overlap and the last tile ends at the image edge.
                next_x = Math.round((j + 1) * segsx) - this_x;
                next_y = Math.round((i + 1) * segsy) - this_y;
                
                ret[ret_ndx++] = new L6Image(dest_bi.getSubimage(
                        this_x, this_y, next_x, next_y));
            }
        }
        
        return ret;
    }
    
    /**
     * Loads through LoadImage, which already logs a missing resource, then cuts the result; null
     * comes back if either the load or the cut fails.
     */
    public static synchronized L6Image[] LoadImageGrid(Class img_base, String filename, int xsegs, int ysegs)
    {
            //Load source image
            L6Image icon = L6ImageLoader.LoadImage(img_base, filename);
            if (icon == null)
            {
                    L6Dbg.pl("Could not load image '" + filename + "'");
                    return null;
            }
            
            return CreateImageGrid(icon, xsegs, ysegs);
    }

    /**
     * Copies any Image into a new translucent BufferedImage compatible with the default screen,
     * sized by getWidth(null) and getHeight(null). If the size is not yet known those calls return
     * -1 and createCompatibleImage throws IllegalArgumentException, so the image must be fully
     * loaded first.
     */
    public static BufferedImage GetBufferedImage(Image img)
    {
        BufferedImage ret = null;
        
        // Create buffered image
        ret = GraphicsEnvironment.getLocalGraphicsEnvironment()
                                .getDefaultScreenDevice()
                                .getDefaultConfiguration()
                                .createCompatibleImage(
                                        img.getWidth(null),
                                        img.getHeight(null),
                                        BufferedImage.TRANSLUCENT);
        Graphics gc  = ret.createGraphics();
                
        // Copy src images to destination image
        gc.drawImage(img, 0,0, null);
        gc.dispose();
        
        return ret;
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////
    public static class MemTracker
    {
        // Map of class (keys), MemTracker (values)
        private static HashMap g_mem_map = null;
        
        // Approximate image memory tracked for one class
        public int mem = 0;
        /**
         * Creates the shared map on the first call, even when the image or class is null, then
         * adds the image's SizeInMem to the tally for class c, starting a zeroed entry for a class
         * not yet seen.
         */
        public static void TrackMem(Class c, L6Image obj)
        {
            if (g_mem_map == null)
            {
                g_mem_map = new HashMap();
            }
            if (obj == null || c == null)
            {
                return;
            }
            MemTracker mt = (MemTracker)g_mem_map.get(c);
            if (mt == null)
            {
                mt = new MemTracker();
                g_mem_map.put(c, mt);
            }
            mt.mem += obj.SizeInMem();
        }
        
        /**
         * Logs each class's tally and the sum in kilobytes using integer division; the total
         * divides the summed bytes, so two classes of 1500 bytes each show 1k apiece but a total
         * of 2k. Lines come in HashMap order, which is not defined. It reads the map TrackMem
         * creates, so at least one TrackMem call must come first.
         */
        public static void DumpStats()
        {
            // Tabulate
            int total_mem = 0;
            L6Dbg.pl("*** Img mem usage (approx) - Breakdown by class ***");
            for (Object key : g_mem_map.keySet())
            {
                Class c = (Class)key;
                MemTracker mt = (MemTracker)g_mem_map.get(c);
                L6Dbg.pl(" - " + c.getName() + " : " +  mt.mem / 1024 + "k");
                total_mem += mt.mem;                
            }
            L6Dbg.pl(" *** Total: " + total_mem / 1024 + "k");
        }
        
        /**
         * Empties the tallies but keeps the map; like DumpStats it needs TrackMem to have run
         * once.
         */
        public static void Clear()
        {
            g_mem_map.clear();
        }
    }
    /**
     * Filled on the first file-name load made while tracking is on.
     */
    static Class cachedL6ImageLoaderClass;

    //////////////////////////////////////////////////////////////////////
    // Inner class to load images from classes with proper progress bars.
    //////////////////////////////////////////////////////////////////////
    public abstract static class InnerClassImageLoader
    {
            private Class m_classbase = null;
            /**
             * Set for the span of Init, or directly through SetProgressSignal; each load method
             * increments it once per counted load when it is present.
             */
            private L6ProgressSignal m_current_progress = null;
            private String m_pathbase = null;
            
            public InnerClassImageLoader(Class base_class, String path_base)
            {
                m_classbase = base_class;
                m_pathbase = path_base;
            }
            public final synchronized void SetProgressSignal(L6ProgressSignal p)
            {
                    m_current_progress = p;
            }
            protected final L6ProgressSignal GetProgressSignal() { return m_current_progress; }
            /**
             * Returns a loader for another class and path whose OnInit does nothing, carrying over
             * the progress signal current at call time, so a loader derived inside OnInit keeps
             * counting on the same signal. The derived loader keeps that signal even after Init
             * clears this one's.
             */
            public InnerClassImageLoader Derive(Class base_class, String path_base)
            {
                    InnerClassImageLoader derived_loader = 
                            new InnerClassImageLoader(base_class, path_base)
                            {
                                    protected void OnInit()
                                    {
                                    }
                            };
                    derived_loader.SetProgressSignal(m_current_progress);
                    return derived_loader;
            }
            
            /**
             * Installs the signal, runs the subclass's OnInit, then clears it, so loads made after
             * Init returns report no progress. Holding the lock for the whole run keeps other
             * threads' synchronized loads on this loader out until OnInit ends. If OnInit throws,
             * the clearing step is skipped and the signal stays set.
             */
            public final synchronized void Init(L6ProgressSignal progress_signal)
            {
                    SetProgressSignal(progress_signal);
                    OnInit();
                    SetProgressSignal(null);
            }
            protected abstract void OnInit();
    
            /**
             * Resolves path base plus file name against the class given at construction.
             */
            public synchronized L6Image LoadImg(String file_name)
            {
                return LoadImg(m_classbase, m_pathbase, file_name);
            }
            public synchronized L6Image[] LoadImgArray(String file_name, int horzsegs, int vertsegs)
            {
                return LoadImgArray(m_classbase, m_pathbase, file_name, horzsegs, vertsegs);
            }
            public synchronized L6Image[] LoadImgSeq(
                    String file_name, 
                    int zero_pad_amt,
                    int first_num,
                    int last_num,
                    String ext)
            {
                return LoadImgSeq(m_classbase, m_pathbase, file_name, zero_pad_amt, first_num, last_num, ext);
            }
            /**
             * Constructs L6Image directly from the class and joined path, not through LoadImage,
             * so neither LoadImage's logging nor the MemTracker tally applies here. Progress
             * advances by one for each call that returns.
             */
            public synchronized L6Image LoadImg(Class c, String path_base, String file_name)
            {
                    // Perform load
                    L6Image ret = new L6Image(c, path_base + file_name);
    
                    // Notify progress bar
                    if (m_current_progress != null)
                    {
                            m_current_progress.Increment();
                    }
    
                    // Done - return result
                    return ret;
            }
            /**
             * A whole grid counts as one progress step, not one per tile; it goes through
             * LoadImageGrid, so a failed load is logged and gives null.
             */
            public synchronized L6Image[] LoadImgArray(Class c, String path_base, String file_name, int horzsegs, int vertsegs)
            {
                    // Perform load
                    L6Image ret[] = L6ImageLoader.LoadImageGrid(c, path_base + file_name, horzsegs, vertsegs);
                            
                    // Notify progress bar
                    if (m_current_progress != null)
                    {
                            m_current_progress.Increment();
                    }
    
                    // Done - return result
                    return ret;
            }
            /**
             * Loads last_num - first_num + 1 images, zero-padding each number to at least
             * zero_pad_amt characters, and advances progress once per image. Path img/, name walk,
             * pad 3, numbers 8 to 10 and .png give img/walk008.png, img/walk009.png and
             * img/walk010.png. A number already longer than the pad is left as is, and -5 with pad
             * 3 becomes 0-5.
             */
            public synchronized L6Image[] LoadImgSeq(
                    Class c,
                    String path_base,
                    String file_name, 
                    int zero_pad_amt,
                    int first_num,
                    int last_num,
                    String ext)
            {
                    // Create return array
                    L6Image ret[] = new L6Image[last_num - first_num + 1];
                    
                    // Load all images    
                    for (int i = 0; i < ret.length; i++)
                    {
                            //Pad number to given length
                            String number = "" + (first_num + i);
                            while (number.length() < zero_pad_amt)
                            {
                                    number = "0" + number;
                            }
                            String name = path_base + file_name + number + ext;
    
                            // Perform load
                            ret[i] = new L6Image(c, name);
                            
                            // Notify progress bar
                            if (m_current_progress != null)
                            {
                                    m_current_progress.Increment();
                            }
                    }
                    
                    // Done - return result
                    return ret;
            }
            
            /////////////////////////////////////////////////////////////////
            /// Button creation helpers
            public L6ActionButton CreateButton(
                    String unpressed_f,
                    String pressed_f,
                    ActionListener l,
                    String button_name)
            {
                    // Each image goes through LoadImg, so every button image adds one progress
                    // step; the pressed image comes second.
                    return new L6ActionButton(
                            LoadImg(unpressed_f),
                            LoadImg(pressed_f),
                            l,
                            button_name);
            }
    
            public L6ActionButton CreateButton(
                    String unpressed_f,
                    String pressed_f,
                    String disabled_f,
                    ActionListener l,
                    String button_name)
            {
                    // Three loads and so three progress steps; the disabled image comes third.
                    return new L6ActionButton(
                            LoadImg(unpressed_f),
                            LoadImg(pressed_f),
                            LoadImg(disabled_f),
                            l,
                            button_name);
            }
            /**
             * The single-image helpers differ only in the integer given to L6ActionButton: 0 here,
             * then 1 to 4 in the helpers below, each paired with the state list in its method
             * name.
             */
            public L6ActionButton CreateButtonUpDown(
                    String f,
                    ActionListener l,
                    String n)
            {
                    return new L6ActionButton(
                            LoadImg(f),
                            0,
                            l,
                            n);
            }
            public L6ActionButton CreateButtonUpPressedDown(
                    String f,
                    ActionListener l,
                    String n)
            {
                    return new L6ActionButton(
                            LoadImg(f),
                            1,
                            l,
                            n);
            }
            public L6ActionButton CreateButtonUpPressedDownOver(
                    String f,
                    ActionListener l,
                    String n)
            {
                    return new L6ActionButton(
                            LoadImg(f),
                            2,
                            l,
                            n);
            }
            public L6ActionButton CreateButtonUpPressedDownpressedDown(
                    String f,
                    ActionListener l,
                    String n)
            {
                    return new L6ActionButton(
                            LoadImg(f),
                            3,
                            l,
                            n);
            }
            public L6ActionButton CreateButtonUpPressedDownDownpressed(
                    String f,
                    ActionListener l,
                    String n)
            {
                    return new L6ActionButton(
                            LoadImg(f),
                            4,
                            l,
                            n);
            }
            /**
             * Toggle helpers mirror the button helpers but build L6ToggleActionButton; the
             * single-image ones pass codes 0 to 3, with no helper for 4.
             */
            public L6ToggleActionButton CreateToggleButton(
                    String unpressed_f,
                    String pressed_f,
                    ActionListener l,
                    String button_name)
            {
                    return new L6ToggleActionButton(
                            LoadImg(unpressed_f),
                            LoadImg(pressed_f),
                            l,
                            button_name);
            }

            public L6ToggleActionButton CreateToggleButton(
                    String unpressed_f,
                    String pressed_f,
                    String disabled_f,
                    ActionListener l,
                    String button_name)
            {
                    return new L6ToggleActionButton(
                            LoadImg(unpressed_f),
                            LoadImg(pressed_f),
                            LoadImg(disabled_f),
                            l,
                            button_name);
            }
            public L6ToggleActionButton CreateToggleButtonUpDown(
                    String f,
                    ActionListener l,
                    String n)
            {
                    return new L6ToggleActionButton(
                            LoadImg(f),
                            0,
                            l,
                            n);
            }
            public L6ToggleActionButton CreateToggleButtonUpPressedDown(
                    String f,
                    ActionListener l,
                    String n)
            {
                    return new L6ToggleActionButton(
                            LoadImg(f),
                            1,
                            l,
                            n);
            }
            public L6ToggleActionButton CreateToggleButtonUpPressedDownOver(
                    String f,
                    ActionListener l,
                    String n)
            {
                    return new L6ToggleActionButton(
                            LoadImg(f),
                            2,
                            l,
                            n);
            }
            public L6ToggleActionButton CreateToggleButtonUpPressedDownpressedDown (
                    String f,
                    ActionListener l,
                    String n)
            {
                    return new L6ToggleActionButton(
                            LoadImg(f),
                            3,
                            l,
                            n);
            }

    }
    /////////////////////////////////////////////////////////////////////////
    public static Loader CreateLoader(Class c, String name)
    {
            // Returns a new Loader on every call; nothing is cached.
            return new Loader(c, name);
    }
    
    /**
     * Concrete loader with an empty OnInit, for callers that use the load and button methods
     * directly instead of running Init.
     */
    public static class Loader extends InnerClassImageLoader
    {
            public Loader(Class base_class, String path_base)
            {
                    super(base_class, path_base);
            }
            
            protected void OnInit()
            {
            }
    }
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * it as the cause, so the lookup can sit inside an expression.
     */
    static Class classForName(String class_name) {
        try {
            return Class.forName(class_name);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
}
