/*
 * Tooltip texts for the editor's tabs, pickup controls, pickup-position selectors, buttons,
 * metadata fields and status areas, kept as public string constants. The class only holds
 * constants, and its private constructor stops it from being instantiated.
 */
package modules.variax.editor;

public class L6VWStrings
{
	public final static String BODY_TAB_MOUSEOVER_TXT = "Click here to set parameters related to the body model";
	public final static String PICKUPS_TAB_MOUSEOVER_TXT = "Click here to set parameters related to the pickup models";
	public final static String CONTROLS_TAB_MOUSEOVER_TXT = "Click here to set parameters related to the guitars wiring and controls";

	/**
	 * These describe the gesture L6PickupControl implements: a drag near the image centre moves
	 * the pickup, and a drag near its edge rotates it.
	 */
	public final static String PICKUP1_MOUSEOVER_TXT = "Pickup 1: Drag the center to move and the edges to rotate";
	public final static String PICKUP2_MOUSEOVER_TXT = "Pickup 2: Drag the center to move and the edges to rotate";
	public final static String PICKUP1_TO_FRONT_MOUSEOVER_TXT = "Move pickup 1 to the front";
	public final static String PICKUP2_TO_FRONT_MOUSEOVER_TXT = "Move pickup 2 to the front";
	/**
	 * Both pickups share the same preset text, because a preset loads the configuration of both
	 * pickups together.
	 */
	public final static String PICKUP1_PRESETS_MOUSEOVER_TXT = "Load the default pickup configuration for this body model";
	public final static String PICKUP2_PRESETS_MOUSEOVER_TXT = "Load the default pickup configuration for this body model";
	/**
	 * Positions are numbered 1 to 5 from bridge to neck; the sync texts and the switch texts below
	 * follow the same order.
	 */
	public final static String POS1_SYNC_MOUSEOVER_TXT = "The bridge position patch in this bank has been modified";
	public final static String POS2_SYNC_MOUSEOVER_TXT = "The bridge-middle position patch in this bank has been modified";
	public final static String POS3_SYNC_MOUSEOVER_TXT = "The middle position patch in this bank has been modified";
	public final static String POS4_SYNC_MOUSEOVER_TXT = "The middle-neck position patch in this bank has been modified";
	public final static String POS5_SYNC_MOUSEOVER_TXT = "The neck position patch in this bank has been modified";

	public final static String POS1_MOUSEOVER_TXT = "Click here to switch to the bridge position patch in the current bank";
	public final static String POS2_MOUSEOVER_TXT = "Click here to switch to the bridge-middle position patch in the current bank";
	public final static String POS3_MOUSEOVER_TXT = "Click here to switch to the middle position patch in the current bank";
	public final static String POS4_MOUSEOVER_TXT = "Click here to switch to the middle-neck position patch in the current bank";
	public final static String POS5_MOUSEOVER_TXT = "Click here to switch to the neck position patch in the current bank";

	/**
	 * Tooltip for the button that sends the edited changes to the device.
	 */
	public final static String UPDATE_BUTTON_MOUSEOVER_TXT = "Click here to send the changes you have made to the Variax";


	public final static String SHIFT_FLAT_MOUSEOVER_TXT = "Shift all strings down one half step";
	public final static String SHIFT_SHARP_MOUSEOVER_TXT = "Shift all strings up one half step";
	public final static String TUNING_PRESETS_MOUSEOVER_TXT = "Click here to manage tuning presets";

	public final static String META_NAME_MOUSEOVER_TXT = "The name of this Model";
	public final static String META_AUTHOR_MOUSEOVER_TXT = "The author of this Model";
	public final static String META_NOTES_MOUSEOVER_TXT = "Notes relating to this patch";

	public final static String DEVICE_STATUS_MOUSEOVER_TXT = "Shows the status of the connected device";
	public final static String STATUSLABEL_MOUSEOVER_TXT = "Shows the status of the editor. Click to switch the current bank";


	public final static String GET_BUTTON_MOUSEOVER_TXT =  "Get patch data from other locations in the device browser";
	public final static String SEND_BUTTON_MOUSEOVER_TXT = "Send patch data to other locations in the device browser";

	/**
	 * Private so that no instances of this constants class can be created.
	 */
	private L6VWStrings()
	{
	}
}
