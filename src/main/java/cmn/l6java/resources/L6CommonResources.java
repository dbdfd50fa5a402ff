/*
 * Loads the program's shared icon images one time and publishes them through public static fields
 * grouped by use: product pictures in three sizes, small file-type icons, and USB and MIDI port
 * icons. One private instance is built when the class initializes, and Load hands it to the
 * inherited Init with a progress signal the first time only. OnInit assigns the fields from image
 * paths. Until loading has happened the fields hold null, so reading them or calling any
 * GetIconForDeviceID lookup should come after Load. Each size class maps a device id from
 * L6ProductConstants to one of its own fields, and several ids can share one picture.
 */
package cmn.l6java.resources;

import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6ImageLoader;

/**
 * Subclasses the inner-class loader so that image lookups resolve against this class; the images
 * themselves live in static fields, not in the instance.
 */
public class L6CommonResources
    extends L6ImageLoader.InnerClassImageLoader
{
    /**
     * The only instance, created eagerly because the constructor is private; Load is the single
     * place that uses it.
     */
    private static L6CommonResources g_instance = new L6CommonResources();
    /**
     * Set only after Init returns normally, so if Init throws, the flag stays false and the next
     * Load call tries again.
     */
    private static boolean g_loaded = false;

    /**
     * Idempotent entry point: the first call loads, and later calls return at once without
     * touching the progress signal. A second call with a different signal does not reload
     * anything.
     */
    public static void Load(L6ProgressSignal progress)
    {
        if (!g_loaded)
        {
            g_instance.Init(progress);            
            g_loaded = true;
        }
    }

    /**
     * Lets callers test whether the static image fields can be expected to be filled before they
     * read them.
     */
    public static boolean IsLoaded()
    {
        return g_loaded;
    }    
    
    /**
     * Passes this class and the "images/" prefix to the loader base; the paths handed to LoadImg
     * below are written without that prefix.
     */
    private L6CommonResources()
    {
        super(L6CommonResources.class,"images/");
    }
    
    /**
     * Fills every image field in a fixed order: the three product sizes, the file icons, the
     * Variax strip, then the port icons. Each field receives whatever LoadImg returns, so a
     * missing file affects only its own field.
     */
    protected void OnInit()
    {
        L6Image[] var_tone_icons = null;

        // The 64x64 set; each of the 18 fields here has a twin of the same name in the 48x48 and
        // 32x32 sets, loaded from a folder named after the size.
        ProductIcons64x64.PODXT = LoadImg("icons/products/64x64/PODxt.png");
        ProductIcons64x64.PODXTLIVE = LoadImg("icons/products/64x64/PODxtLive.png");
        ProductIcons64x64.PODXTPRO = LoadImg("icons/products/64x64/PODxtPro.png");
        ProductIcons64x64.POD2 = LoadImg("icons/products/64x64/POD2.png");
        ProductIcons64x64.POD2_PRO = LoadImg("icons/products/64x64/POD2Pro.png");
        ProductIcons64x64.BASSPODXT = LoadImg("icons/products/64x64/BassPODxt.png");
        ProductIcons64x64.BASSPODXTPRO = LoadImg("icons/products/64x64/BassPODxtPro.png");
        ProductIcons64x64.BASSPODXTLIVE = LoadImg("icons/products/64x64/BassPODxtLive.png");
        ProductIcons64x64.FLEXTONE2 = LoadImg("icons/products/64x64/FlextoneII.png");
        ProductIcons64x64.FLEXTONE3 = LoadImg("icons/products/64x64/FlextoneIII.png");
        ProductIcons64x64.HD147 = LoadImg("icons/products/64x64/HD147.png");
        ProductIcons64x64.VETTA2HD = LoadImg("icons/products/64x64/VettaHD.png");
        ProductIcons64x64.VETTA2COMBO = LoadImg("icons/products/64x64/VettaCombo.png");
        ProductIcons64x64.GUITARPORT = LoadImg("icons/products/64x64/GuitarPort.png");
        ProductIcons64x64.VARIAX = LoadImg("icons/products/64x64/Variax.png");
        ProductIcons64x64.VARIAX_TYLER = LoadImg("icons/products/64x64/TylerVariax.png");
        ProductIcons64x64.VARIAX_ACOUSTIC = LoadImg("icons/products/64x64/VariaxAcoustic.png");
        // UNKNOWN is loaded here but no GetIconForDeviceID returns it, so callers that want a
        // fallback picture must read this field themselves.
        ProductIcons64x64.UNKNOWN = LoadImg("icons/products/64x64/unknown_device.png");

        // Same file names as the 64x64 block, taken from the 48x48 folder; a new device needs a
        // line in all three blocks.
        ProductIcons48x48.PODXT = LoadImg("icons/products/48x48/PODxt.png");
        ProductIcons48x48.PODXTLIVE = LoadImg("icons/products/48x48/PODxtLive.png");
        ProductIcons48x48.PODXTPRO = LoadImg("icons/products/48x48/PODxtPro.png");
        ProductIcons48x48.POD2 = LoadImg("icons/products/48x48/POD2.png");
        ProductIcons48x48.POD2_PRO = LoadImg("icons/products/48x48/POD2Pro.png");
        ProductIcons48x48.BASSPODXT = LoadImg("icons/products/48x48/BassPODxt.png");
        ProductIcons48x48.BASSPODXTPRO = LoadImg("icons/products/48x48/BassPODxtPro.png");
        ProductIcons48x48.BASSPODXTLIVE = LoadImg("icons/products/48x48/BassPODxtLive.png");
        ProductIcons48x48.FLEXTONE2 = LoadImg("icons/products/48x48/FlextoneII.png");
        ProductIcons48x48.FLEXTONE3 = LoadImg("icons/products/48x48/FlextoneIII.png");
        ProductIcons48x48.HD147 = LoadImg("icons/products/48x48/HD147.png");
        ProductIcons48x48.VETTA2HD = LoadImg("icons/products/48x48/VettaHD.png");
        ProductIcons48x48.VETTA2COMBO = LoadImg("icons/products/48x48/VettaCombo.png");
        ProductIcons48x48.GUITARPORT = LoadImg("icons/products/48x48/GuitarPort.png");
        ProductIcons48x48.VARIAX = LoadImg("icons/products/48x48/Variax.png");
        ProductIcons48x48.VARIAX_TYLER = LoadImg("icons/products/48x48/TylerVariax.png");
        ProductIcons48x48.VARIAX_ACOUSTIC = LoadImg("icons/products/48x48/VariaxAcoustic.png");
        ProductIcons48x48.UNKNOWN = LoadImg("icons/products/48x48/unknown_device.png");

        // Same file names again from the 32x32 folder, keeping the three size classes in step.
        ProductIcons32x32.PODXT = LoadImg("icons/products/32x32/PODxt.png");
        ProductIcons32x32.PODXTLIVE = LoadImg("icons/products/32x32/PODxtLive.png");
        ProductIcons32x32.PODXTPRO = LoadImg("icons/products/32x32/PODxtPro.png");
        ProductIcons32x32.POD2 = LoadImg("icons/products/32x32/POD2.png");
        ProductIcons32x32.POD2_PRO = LoadImg("icons/products/32x32/POD2Pro.png");
        ProductIcons32x32.BASSPODXT = LoadImg("icons/products/32x32/BassPODxt.png");
        ProductIcons32x32.BASSPODXTPRO = LoadImg("icons/products/32x32/BassPODxtPro.png");
        ProductIcons32x32.BASSPODXTLIVE = LoadImg("icons/products/32x32/BassPODxtLive.png");
        ProductIcons32x32.FLEXTONE2 = LoadImg("icons/products/32x32/FlextoneII.png");
        ProductIcons32x32.FLEXTONE3 = LoadImg("icons/products/32x32/FlextoneIII.png");
        ProductIcons32x32.HD147 = LoadImg("icons/products/32x32/HD147.png");
        ProductIcons32x32.VETTA2HD = LoadImg("icons/products/32x32/VettaHD.png");
        ProductIcons32x32.VETTA2COMBO = LoadImg("icons/products/32x32/VettaCombo.png");
        ProductIcons32x32.GUITARPORT = LoadImg("icons/products/32x32/GuitarPort.png");
        ProductIcons32x32.VARIAX = LoadImg("icons/products/32x32/Variax.png");
        ProductIcons32x32.VARIAX_TYLER = LoadImg("icons/products/32x32/TylerVariax.png");
        ProductIcons32x32.VARIAX_ACOUSTIC = LoadImg("icons/products/32x32/VariaxAcoustic.png");
        ProductIcons32x32.UNKNOWN = LoadImg("icons/products/32x32/unknown_device.png");

        // Small icons that are single images; each modified variant comes from its own file rather
        // than being drawn over the plain one.
        SmallFileIcons.BUNDLE = LoadImg("icons/bundle_file.png");
        SmallFileIcons.COLLECTION = LoadImg("icons/collection_file.png");
        SmallFileIcons.TONE = LoadImg("icons/tone_file.png");
        SmallFileIcons.AMPSETUP = LoadImg("icons/ampsetup_file.png");
        SmallFileIcons.FXSETUP = LoadImg("icons/fxsetup_file.png");
        SmallFileIcons.MODIFIED_TONE = LoadImg("icons/modified_tone_file.png");
        SmallFileIcons.MODIFIED_AMPSETUP = LoadImg("icons/modified_ampsetup_file.png");
        SmallFileIcons.MODIFIED_FXSETUP = LoadImg("icons/modified_fxsetup_file.png");
        SmallFileIcons.TONE_BANK = LoadImg("icons/tone_bank.png");
        SmallFileIcons.MODIFIED_TONE_BANK = LoadImg("icons/modified_tone_bank.png");
        SmallFileIcons.TONE_FOLDER = LoadImg("icons/tone_folder.png");
        // Note the pairing: the unlocked bank icon comes from the collection folder file, and the
        // locked one from the bundle bank file.
        SmallFileIcons.UNLOCKED_BANK_FILE_ICON= LoadImg("icons/collection_folder_file.png");
        SmallFileIcons.LOCKED_BANK_FILE_ICON= LoadImg("icons/bundle_bank_file.png");
        SmallFileIcons.GP1_FILE = LoadImg("icons/gp1_file.png");
        SmallFileIcons.LIB_FILE = LoadImg("icons/lib_file.png");

        // the strip holds the modified icons first, then the plain ones
        var_tone_icons = LoadImgArray("icons/variax_patch_icons.png",5,2);
        // Slots 0 through 9 are read below, so the strip must yield at least ten images; if it is
        // null or shorter, both Variax arrays keep their null, and code indexing them must check
        // first.
        if ((var_tone_icons!=null) && (var_tone_icons.length>=10))
        {
            // Takes the second five slots in order, so strip slot 7, for example, becomes
            // VARIAX_TONE_ICONS[2].
            SmallFileIcons.VARIAX_TONE_ICONS =  new L6Image[] { var_tone_icons[5],var_tone_icons[6],var_tone_icons[7],var_tone_icons[8],var_tone_icons[9] };
            // Takes the first five slots, so position k here and position k in the plain array
            // refer to the same tone, drawn modified and plain.
            SmallFileIcons.MODIFIED_VARIAX_TONE_ICONS =  new L6Image[] { var_tone_icons[0],var_tone_icons[1],var_tone_icons[2],var_tone_icons[3],var_tone_icons[4] };
        }

        // Port icons are loaded last; they sit on the outer class because they are not tied to a
        // product or file type.
        USB_ICON_LARGE = LoadImg("icons/usb_large.png");
        USB_ICON_SMALL = LoadImg("icons/usb_small.png");
        MIDI_ICON_SMALL = LoadImg("icons/midiport.png");
        MIDI_BAD_ICON_SMALL = LoadImg("icons/bad_midiport.png");
    }

    /**
     * Public static and reassignable; null until OnInit runs, like every other image field in this
     * class.
     */
    public static L6Image USB_ICON_LARGE = null;
    public static L6Image USB_ICON_SMALL = null;
    public static L6Image MIDI_ICON_SMALL = null;
    public static L6Image MIDI_BAD_ICON_SMALL = null;
    
    /**
     * Icons for file and bank entries; all fields start as null and are set only by OnInit.
     */
    public static class SmallFileIcons
    {
        public static L6Image TONE = null;
        public static L6Image AMPSETUP = null;
        public static L6Image FXSETUP = null;
        public static L6Image MODIFIED_TONE = null;
        public static L6Image MODIFIED_AMPSETUP = null;
        public static L6Image MODIFIED_FXSETUP = null;
        public static L6Image BUNDLE = null;
        public static L6Image COLLECTION = null;
        public static L6Image TONE_FOLDER = null;
        public static L6Image TONE_BANK = null;
        public static L6Image MODIFIED_TONE_BANK = null;
        public static L6Image LOCKED_BANK_FILE_ICON = null;
        public static L6Image UNLOCKED_BANK_FILE_ICON = null;
        public static L6Image GP1_FILE = null;
        public static L6Image LIB_FILE = null;

        /**
         * Five-entry arrays built from one strip, or left null when the strip fails the length
         * check in OnInit.
         */
        public static L6Image[] VARIAX_TONE_ICONS = null;
        public static L6Image[] MODIFIED_VARIAX_TONE_ICONS = null;
    }
    
    /**
     * Largest product pictures, read directly by field or through the device-id lookup below.
     */
    public static class ProductIcons64x64
    {
        public static L6Image PODXT = null;
        public static L6Image PODXTPRO = null;
        public static L6Image PODXTLIVE = null;
        public static L6Image POD2 = null;
        public static L6Image POD2_PRO = null;
        public static L6Image BASSPODXT = null;
        public static L6Image BASSPODXTPRO = null;
        public static L6Image BASSPODXTLIVE = null;
        public static L6Image FLEXTONE2 = null;
        public static L6Image FLEXTONE3 = null;
        public static L6Image HD147 = null;
        public static L6Image VETTA2HD = null;
        public static L6Image VETTA2COMBO = null;
        public static L6Image GUITARPORT = null;
        public static L6Image VARIAX = null;
        public static L6Image VARIAX_TYLER = null;
        public static L6Image VARIAX_ACOUSTIC = null;
        public static L6Image UNKNOWN = null;

        /**
         * Maps a device id to a field of this class using a switch over L6ProductConstants values,
         * which must be compile-time constants; two cases with equal values would not compile.
         * Returns null for ids not listed, and also for listed ids before Load has filled the
         * fields. For example, VETTA2 and VETTA2_HEAD both reach the VETTA2HD field.
         */
        public static L6Image GetIconForDeviceID(int devid)
        {
            switch(devid)
            {
                case L6ProductConstants.FLEXTONEII: return FLEXTONE2;
                case L6ProductConstants.FLEXTONEIII: return FLEXTONE3;
                case L6ProductConstants.HD147: return HD147;
                case L6ProductConstants.VETTA2_COMBO: return VETTA2COMBO;
                case L6ProductConstants.VETTA2:
                case L6ProductConstants.VETTA2_HEAD: return VETTA2HD;
                case L6ProductConstants.PODXT: return PODXT;
                case L6ProductConstants.PODXT_PRO: return PODXTPRO;
                case L6ProductConstants.PODXT_LIVE: return PODXTLIVE;
                // POD1 has no picture of its own and falls through to the POD2 one.
                case L6ProductConstants.POD1:
                case L6ProductConstants.POD2: return POD2;
                case L6ProductConstants.POD2_PRO: return POD2_PRO;
                case L6ProductConstants.BASSPODXT: return BASSPODXT;
                case L6ProductConstants.BASSPODXT_PRO: return BASSPODXTPRO;
                case L6ProductConstants.BASSPODXT_LIVE: return BASSPODXTLIVE;
                // Both Variax id groups share one picture; the Tyler and acoustic models keep
                // separate ones.
                case L6ProductConstants.VARIAX_500_700:
                case L6ProductConstants.VARIAX_300_600: return VARIAX;
                case L6ProductConstants.VARIAX_TYLER: return VARIAX_TYLER;
                case L6ProductConstants.VARIAX_ACOUSTIC: return VARIAX_ACOUSTIC;
                // Both GuitarPort ids return the same field, written as two separate returns
                // instead of a fall-through.
                case L6ProductConstants.GUITARPORT1: return GUITARPORT;
                case L6ProductConstants.GUITARPORT2: return GUITARPORT;
                // Unlisted ids give null rather than UNKNOWN, so callers must handle null
                // themselves.
                default: return null;
            }
        }

    }

    /**
     * Middle size set, with the same field names and mapping as the 64x64 class.
     */
    public static class ProductIcons48x48
    {
        public static L6Image PODXT = null;
        public static L6Image PODXTPRO = null;
        public static L6Image PODXTLIVE = null;
        public static L6Image POD2 = null;
        public static L6Image POD2_PRO = null;
        public static L6Image BASSPODXT = null;
        public static L6Image BASSPODXTPRO = null;
        public static L6Image BASSPODXTLIVE = null;
        public static L6Image FLEXTONE2 = null;
        public static L6Image FLEXTONE3 = null;
        public static L6Image HD147 = null;
        public static L6Image VETTA2HD = null;
        public static L6Image VETTA2COMBO = null;
        public static L6Image GUITARPORT = null;
        public static L6Image VARIAX = null;
        public static L6Image VARIAX_TYLER = null;
        public static L6Image VARIAX_ACOUSTIC = null;
        public static L6Image UNKNOWN = null;

        /**
         * The case list here must stay identical to the 64x64 and 32x32 lookups, or one size would
         * show a picture where another gives null.
         */
        public static L6Image GetIconForDeviceID(int devid)
        {
            switch(devid)
            {
                case L6ProductConstants.FLEXTONEII: return FLEXTONE2;
                case L6ProductConstants.FLEXTONEIII: return FLEXTONE3;
                case L6ProductConstants.HD147: return HD147;
                case L6ProductConstants.VETTA2_COMBO: return VETTA2COMBO;
                case L6ProductConstants.VETTA2:
                case L6ProductConstants.VETTA2_HEAD: return VETTA2HD;
                case L6ProductConstants.PODXT: return PODXT;
                case L6ProductConstants.PODXT_PRO: return PODXTPRO;
                case L6ProductConstants.PODXT_LIVE: return PODXTLIVE;
                case L6ProductConstants.POD1:
                case L6ProductConstants.POD2: return POD2;
                case L6ProductConstants.POD2_PRO: return POD2_PRO;
                case L6ProductConstants.BASSPODXT: return BASSPODXT;
                case L6ProductConstants.BASSPODXT_PRO: return BASSPODXTPRO;
                case L6ProductConstants.BASSPODXT_LIVE: return BASSPODXTLIVE;
                case L6ProductConstants.VARIAX_500_700:
                case L6ProductConstants.VARIAX_300_600: return VARIAX;
                case L6ProductConstants.VARIAX_TYLER: return VARIAX_TYLER;
                case L6ProductConstants.VARIAX_ACOUSTIC: return VARIAX_ACOUSTIC;
                case L6ProductConstants.GUITARPORT1: return GUITARPORT;
                case L6ProductConstants.GUITARPORT2: return GUITARPORT;
                default: return null;
            }
        }
    }

    /**
     * Smallest size set, filled from the 32x32 folder by OnInit.
     */
    public static class ProductIcons32x32
    {
        public static L6Image PODXT = null;
        public static L6Image PODXTPRO = null;
        public static L6Image PODXTLIVE = null;
        public static L6Image POD2 = null;
        public static L6Image POD2_PRO = null;
        public static L6Image BASSPODXT = null;
        public static L6Image BASSPODXTPRO = null;
        public static L6Image BASSPODXTLIVE = null;
        public static L6Image FLEXTONE2 = null;
        public static L6Image FLEXTONE3 = null;
        public static L6Image HD147 = null;
        public static L6Image VETTA2HD = null;
        public static L6Image VETTA2COMBO = null;
        public static L6Image GUITARPORT = null;
        public static L6Image VARIAX = null;
        public static L6Image VARIAX_TYLER = null;
        public static L6Image VARIAX_ACOUSTIC = null;
        public static L6Image UNKNOWN = null;

        /**
         * Same mapping as the other two sizes, returning this class's fields; null for unlisted
         * ids or before loading.
         */
        public static L6Image GetIconForDeviceID(int devid)
        {
            switch(devid)
            {
                case L6ProductConstants.FLEXTONEII: return FLEXTONE2;
                case L6ProductConstants.FLEXTONEIII: return FLEXTONE3;
                case L6ProductConstants.HD147: return HD147;
                case L6ProductConstants.VETTA2_COMBO: return VETTA2COMBO;
                case L6ProductConstants.VETTA2:
                case L6ProductConstants.VETTA2_HEAD: return VETTA2HD;
                case L6ProductConstants.PODXT: return PODXT;
                case L6ProductConstants.PODXT_PRO: return PODXTPRO;
                case L6ProductConstants.PODXT_LIVE: return PODXTLIVE;
                case L6ProductConstants.POD1:
                case L6ProductConstants.POD2: return POD2;
                case L6ProductConstants.POD2_PRO: return POD2_PRO;
                case L6ProductConstants.BASSPODXT: return BASSPODXT;
                case L6ProductConstants.BASSPODXT_PRO: return BASSPODXTPRO;
                case L6ProductConstants.BASSPODXT_LIVE: return BASSPODXTLIVE;
                case L6ProductConstants.VARIAX_500_700:
                case L6ProductConstants.VARIAX_300_600: return VARIAX;
                case L6ProductConstants.VARIAX_TYLER: return VARIAX_TYLER;
                case L6ProductConstants.VARIAX_ACOUSTIC: return VARIAX_ACOUSTIC;
                case L6ProductConstants.GUITARPORT1: return GUITARPORT;
                case L6ProductConstants.GUITARPORT2: return GUITARPORT;
                default: return null;
            }
        }
    }
    
}
