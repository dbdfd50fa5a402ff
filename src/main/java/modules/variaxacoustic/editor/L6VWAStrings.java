/*
 * Holds the fixed mouse-over help texts for the acoustic editor's controls as public constants. It
 * has no state and no behaviour, and the private constructor keeps it from being instantiated, so
 * the texts are only read through the class name. The groups cover the body, pickup and control
 * tabs, the pickup placement widgets, five switch-position patches, tuning shifts, patch metadata,
 * device status and the get and send browser buttons.
 */
package modules.variaxacoustic.editor;

public class L6VWAStrings {
    // mouseovers
    public static final String BODY_TAB_MOUSEOVER_TXT = "Click here to set parameters related to the body model";
    public static final String PICKUPS_TAB_MOUSEOVER_TXT = "Click here to set parameters related to the pickup models";
    public static final String CONTROLS_TAB_MOUSEOVER_TXT = "Click here to set parameters related to the guitars wiring and controls";

    /**
     * The two pickup texts differ only in the pickup number; dragging the centre moves the pickup
     * and dragging an edge rotates it.
     */
    public static final String PICKUP1_MOUSEOVER_TXT = "Pickup 1: Drag the center to move and the edges to rotate";
    public static final String PICKUP2_MOUSEOVER_TXT = "Pickup 2: Drag the center to move and the edges to rotate";
    public static final String PICKUP1_TO_FRONT_MOUSEOVER_TXT = "Move pickup 1 to the front";
    public static final String PICKUP2_TO_FRONT_MOUSEOVER_TXT = "Move pickup 2 to the front";
    /**
     * Both preset buttons share one text, because each reloads the body model's default
     * configuration for the pickups rather than a per-pickup setting.
     */
    public static final String PICKUP1_PRESETS_MOUSEOVER_TXT = "Load the default pickup configuration for this body model";
    public static final String PICKUP2_PRESETS_MOUSEOVER_TXT = "Load the default pickup configuration for this body model";

    /**
     * The five sync texts run from bridge to neck in position order 1 to 5, and they flag that the
     * patch at that position in the bank has been modified.
     */
    public static final String POS1_SYNC_MOUSEOVER_TXT = "The bridge position patch in this bank has been modified";
    public static final String POS2_SYNC_MOUSEOVER_TXT = "The bridge-middle position patch in this bank has been modified";
    public static final String POS3_SYNC_MOUSEOVER_TXT = "The middle position patch in this bank has been modified";
    public static final String POS4_SYNC_MOUSEOVER_TXT = "The middle-neck position patch in this bank has been modified";
    public static final String POS5_SYNC_MOUSEOVER_TXT = "The neck position patch in this bank has been modified";
    /**
     * These click texts follow the same 1-to-5 bridge-to-neck order as the sync texts above, one
     * per position patch in the current bank.
     */
    public static final String POS1_MOUSEOVER_TXT = "Click here to switch to the bridge position patch in the current bank";
    public static final String POS2_MOUSEOVER_TXT = "Click here to switch to the bridge-middle position patch in the current bank";
    public static final String POS3_MOUSEOVER_TXT = "Click here to switch to the middle position patch in the current bank";
    public static final String POS4_MOUSEOVER_TXT = "Click here to switch to the middle-neck position patch in the current bank";
    public static final String POS5_MOUSEOVER_TXT = "Click here to switch to the neck position patch in the current bank";
    public static final String UPDATE_BUTTON_MOUSEOVER_TXT = "Click here to send the changes you have made to the Variax";
    /**
     * The flat and sharp shifts move every string together by a single half step.
     */
    public static final String SHIFT_FLAT_MOUSEOVER_TXT = "Shift all strings down one half step";
    public static final String SHIFT_SHARP_MOUSEOVER_TXT = "Shift all strings up one half step";
    public static final String TUNING_PRESETS_MOUSEOVER_TXT = "Click here to manage tuning presets";

    /**
     * The name and author texts refer to the model, while the notes text refers to the patch.
     */
    public static final String META_NAME_MOUSEOVER_TXT = "The name of this Model";
    public static final String META_AUTHOR_MOUSEOVER_TXT = "The author of this Model";
    public static final String META_NOTES_MOUSEOVER_TXT = "Notes relating to this patch";

    public static final String DEVICE_STATUS_MOUSEOVER_TXT = "Shows the status of the connected device";
    /**
     * The status label both shows editor status and acts as the control for switching banks, so
     * its text mentions both roles.
     */
    public static final String STATUSLABEL_MOUSEOVER_TXT = "Shows the status of the editor. Click to switch the current bank";

    /**
     * Get and send are the two directions for copying patch data between this editor and other
     * locations in the device browser.
     */
    public static final String GET_BUTTON_MOUSEOVER_TXT = "Get patch data from other locations in the device browser";
    public static final String SEND_BUTTON_MOUSEOVER_TXT = "Send patch data to other locations in the device browser";

    private L6VWAStrings() {

    }

}
