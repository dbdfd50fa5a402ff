/*
 * Builds and runs a fixed-layout Swing editor for a modeled guitar's parameters. It shows a body
 * view with two draggable pickup overlays, tabbed body, pickup and controls panels, fretboard
 * tuning sliders, 12-string mix and detune knobs, five position buttons for the current bank, and
 * patch metadata fields. The GUI is built on the Swing event thread after OnInit returns. After
 * that, each parameter change passes through OnParamChange, which adjusts linked parameters, hands
 * the change to the base editor, and then refreshes images and panel enablement. Patch and bank
 * copies go through three structured popups, tuning presets through modal dialogs backed by a
 * data-directory file, and a worker thread times the clip indicator. Panels that do not apply to
 * the current body are DisablePanels, which dim themselves and explain why when clicked.
 */
package modules.variax.editor;

import cmn.l6java.L6SP.L6Assets;
import cmn.l6java.core.IL6ErrorHandler;
import cmn.l6java.core.L6IntHashMap;
import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.core.L6Thread;
import cmn.l6java.device.L6Device;
import cmn.l6java.device.L6DeviceStatusLabel;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.gui.L6AlphaPanel;
import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6GridBagConstraints;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6MsgDialog;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.L6PanelManager;
import cmn.l6java.gui.L6SimpleFocusTraversalPolicy;
import cmn.l6java.gui.L6StructuredPopupMenu;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.gui.components.L6ImageLabel;
import cmn.l6java.gui.components.L6ToggleActionButton;
import cmn.l6java.gui.editorcontrols.L6ParamLabel;
import cmn.l6java.gui.editorcontrols.L6Slider;
import cmn.l6java.gui.editorcontrols.L6SnapSlider;
import cmn.l6java.gui.editorcontrols.L6ToggleButton;
import cmn.l6java.midi.L6MIDIException;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchPath;
import cmn.l6java.resources.L6CommonResources;
import cmn.l6java.utils.L6PreferenceManager;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import line6editbase.editor.L6Editor;
import line6editbase.editor.L6EditorGUIBase;
import line6editbase.editor.L6MetaPanelBase;

import modules.variax.device.L6VariaxDevice;
import modules.variax.device.L6VariaxParamFormats;
import modules.variax.device.L6VariaxParamMap;
import modules.variax.device.coefeng.L6VariaxCoefEngine;

/**
 * This class manages the variax editor GUI.
 */
public class L6VariaxEditor
	extends L6EditorGUIBase 
	implements	L6PanelManager.PanelManagerHandler, L6MetaPanelBase.MetaPanelHandler, L6StructuredPopupMenu.StructuredPopupMenuListener, L6VariaxDevice.VariaxDeviceHandler
{
	
	/**
	 * Read only once, while OnInit builds the GUI. When true, a DSP toggle button is added; its
	 * selection is copied into L6VariaxDevice.POLL_DSP_USAGE and its label shows usage from
	 * OnDSPUsageUpdate. Changing this flag after init does nothing to an editor that is already
	 * built.
	 */
	public static boolean		OPT_SHOW_DSP_METER = false;
	
	/**
	 * Checked on each OnDSPOverload callback. False suppresses the alert, and the overload is
	 * otherwise ignored here.
	 */
	public static boolean		OPT_DSP_OVERLOAD_DIALOG = true;
	
	/**
	 * True on every platform except macOS. ShowLoading then paints the loading icon at once
	 * through update(getGraphics()) instead of only queuing a repaint.
	 */
	private static boolean		FORCE_REPAINT_LOADING_ICON = !L6StaticUtils.IsMacOS();

	/**
	 * Image cache and model-ID lookup tables. GetImageLoader also returns it, so the base class
	 * shares this loader.
	 */
	private Images						m_images = new Images(getClass(), "images/"); 
	/**
	 * Owns the three tab panels. Their indices come from the AddPanel order in OnInit (0 body, 1
	 * pickups, 2 controls), and ShowPanel(0) and ShowPanel(1) in the mouse listeners rely on that
	 * order.
	 */
	private	L6PanelManager				m_panel_manager = new L6PanelManager(this);
	/**
	 * Created on the event thread during OnInit's build. OnUpdateAll dereferences it, so
	 * OnUpdateAll must not run before that build finishes.
	 */
	private L6MetaPanelBase				m_meta_panel = null;
	/**
	 * Enabled or dimmed by UpdateTuningPanel. The 12-string panel below is enabled only when its
	 * own check passes and this panel is enabled as well.
	 */
	private DisablePanel				m_tuning_panel = null;
	private DisablePanel				m_12str_panel = null;
	/**
	 * Replaced as a whole by LoadTuningPresets when the file loads, and kept as this empty default
	 * when Load returns null. OnEditorDestroyed saves it back.
	 */
	private L6VariaxTuningPresets		m_tuning_presets = new L6VariaxTuningPresets();
	/**
	 * Changed by LoadPickupPresets and AddPickupPreset and written by SavePickupPresets. The
	 * pickup reset dialog takes its positions from the coefficient engine, not from this set.
	 */
	private L6VariaxPickupPresets		m_pickup_presets = new L6VariaxPickupPresets();
	/**
	 * Wraps the pickup tab. UpdateBodyImage disables it, together with the electrical panel,
	 * whenever IsAcousticBody is true for the current body.
	 */
	private DisablePanel				m_pickups_panel = null;
	private DisablePanel				m_elec_properties_panel = null;
	/**
	 * Holds only the tone knob. UpdateToneKnobPanel enables it exactly when
	 * TONE_KNOB_SAVE_POSITION is set.
	 */
	private DisablePanel				m_toneknob_panel = null;
	/**
	 * Both overlays share one set of bounds over the body image. Their z-order decides which one
	 * receives a drag, and PickupToFront changes that order. UpdateBodyImage resizes both to the
	 * span allowed for the current body.
	 */
	private L6PickupControl				m_pickup1 = null;
	private L6PickupControl				m_pickup2 = null;
	/**
	 * Model ID whose body and wireframe images are on screen; -1 means none has been shown yet.
	 * UpdateBodyImage skips reloading images while the body ID stays the same.
	 */
	private int							m_current_body_image_modelID = -1;
	private JLabel						m_status_bar = null;
	/**
	 * Null unless OPT_SHOW_DSP_METER was true during init. OnAction and OnDSPUsageUpdate both
	 * check it for null before use.
	 */
	private JToggleButton				m_dsp_meter = null;
	private L6ImageLabel				m_body_image = null;
	private L6ImageLabel				m_body_wire_image = null;
	/**
	 * Hidden at rest. ShowLoading shows it around parameter handling and patch loads, then hides
	 * it again.
	 */
	private L6ImageLabel				m_loading_icon = null;
	private Font						m_param_label_font = null;
	private Font						m_mini_param_label_font = null;
	/**
	 * Checkbox whose state is persisted under PREFKEY_AUTOSELECTCONTROLVALUES: read in
	 * OnPreferencesLoaded and written in OnEditorDestroyed. While it is selected, changing either
	 * pickup model rewrites the knob resistance and tone capacitance parameters.
	 */
	private L6ToggleActionButton		m_auto_select_control_values = null;
	/**
	 * When selected, a non-local change to any one string mix is written to all six by
	 * SetAllStringMix.
	 */
	private L6ToggleActionButton		m_lock_12str_mix = null;
	/**
	 * Buttons for patches 0 to 4 of the current bank. Each shows the body image of the patch it
	 * selects and has that patch's name as its tooltip.
	 */
	private L6ActionButton				m_position1_button = null;
	private L6ActionButton				m_position2_button = null;
	private L6ActionButton				m_position3_button = null;
	private L6ActionButton				m_position4_button = null;
	private L6ActionButton				m_position5_button = null;
	/**
	 * Shown for a position whose patch the patch manager reports as not synchronized; see
	 * UpdateSyncIcons.
	 */
	private L6ImageLabel				m_position1_syncicon = null;
	private L6ImageLabel				m_position2_syncicon = null;
	private L6ImageLabel				m_position3_syncicon = null;
	private L6ImageLabel				m_position4_syncicon = null;
	private L6ImageLabel				m_position5_syncicon = null;
	/**
	 * At most one is visible: the one matching GetCurrentPatchIndex. None is visible when that
	 * index is outside 0 to 4.
	 */
	private L6ImageLabel				m_position1_active_icon = null;
	private L6ImageLabel				m_position2_active_icon = null;
	private L6ImageLabel				m_position3_active_icon = null;
	private L6ImageLabel				m_position4_active_icon = null;
	private L6ImageLabel				m_position5_active_icon = null;
	/**
	 * The get and send popups share one patch-listing model; the bank popup lists banks only.
	 * OnStructuredPopupMenuSelect tells the three apart by object identity.
	 */
	private L6StructuredPopupMenu		m_getpatch_popup = null;
	private L6StructuredPopupMenu		m_setpatch_popup = null;
	private L6StructuredPopupMenu		m_setbank_popup = null;
	/**
	 * Its text and icon follow the edit mode (bank, new patch, file, bundle or collection).
	 * Pressing it opens the bank popup.
	 */
	private JLabel						m_editor_status_label = null;
	/**
	 * tunings.dat in the data directory. It is seeded from a bundled resource when missing and
	 * saved back on destroy.
	 */
	private File						m_tuning_presets_file = null;
	/**
	 * Started once in OnInit and stopped in OnEditorDestroyed. It keeps m_clip_indicator visible
	 * while clip callbacks keep arriving.
	 */
	private ClipIndicatorThread			m_clip_indicator_thread = new ClipIndicatorThread();
	private L6ImageLabel				m_clip_indicator = null;
	/**
	 * May be created early, without being placed, by OnConnectionStatusChanged if a status change
	 * arrives before OnInit's build has run.
	 */
	private L6DeviceStatusLabel			m_device_status_icon = null;
	/**
	 * Fixed at construction from the device ID. It switches UpdateTuningPanel and
	 * OnConnectionStatusChanged to the tuning-override behavior.
	 */
	private boolean						m_isTyler = false;
	
	/**
	 * Action command strings. OnAction compares them with ==, so a command matches only when its
	 * button was registered with this same String constant.
	 */
	private static final String			kSELECT_POSITION_1 = "selpos1";
	private static final String			kSELECT_POSITION_2 = "selpos2";
	private static final String			kSELECT_POSITION_3 = "selpos3";
	private static final String			kSELECT_POSITION_4 = "selpos4";
	private static final String			kSELECT_POSITION_5 = "selpos5";
	private static final String			kPICKUP1_TO_FRONT = "p1_front";
	private static final String			kPICKUP2_TO_FRONT = "p2_front";
	private static final String			kUPDATE = "update";
	private static final String			kGET = "get";
	private static final String			kSEND = "send";
	private static final String			kSETBANK = "setbank";
	private static final String			kSHIFT_FLAT = "flat";
	private static final String			kSHIFT_SHARP = "sharp";
	private static final String			kTUNINGPRESETS = "tunepre";
	private static final String			kPICKUP1_PRESETS = "p1pre";
	private static final String			kPICKUP2_PRESETS = "p2pre";
	private static final String			kRESET_SHIFT = "mix100";
	private static final String			kRESET_DETUNE = "detune0";
	private static final String			kSENDPATCH = "sendpatch";
	private static final String			kRELOADDEFS = "reloaddefs";
	private static final String			kAUTOSELECTCONTROLS = "autoctrls";
	private static final String			kTOGGLE_DSP_POLL = "polldsp";
	private static final String			kSTRINGVOLSETUP = "strvol";
	
	/**
	 * Preference key for the auto-select checkbox. A missing entry reads as true.
	 */
	private static final String			PREFKEY_AUTOSELECTCONTROLVALUES = "variax_editor.auto_select_control_values";
	
	/**
	 * Loads each editor image once and maps model IDs to pickup images, body button images and
	 * body image paths. Pickup and button images are decoded up front in OnInitImages, while
	 * wireframe and panel images are kept as paths and loaded when a body is shown. Each lookup
	 * falls back to a default entry for an unknown ID.
	 */
	private class Images extends L6Editor.ImageLoader
	{
		
		/**
		 * All four maps are keyed by model ID. The wireframe and panel maps hold Strings and the
		 * other two hold L6Image objects, so the casts in the getters below must match what each
		 * Put stored.
		 */
		public L6IntHashMap					m_body_button_img_map = new L6IntHashMap(16, 4);
		public L6IntHashMap					m_pickup_img_map = new L6IntHashMap(16, 4);
		public L6IntHashMap					m_body_wire_img_map = new L6IntHashMap(16, 4);
		public L6IntHashMap					m_body_panel_img_map = new L6IntHashMap(16, 4);
		public L6Image[]					m_toggle_switch = null;
		public L6Image						m_string_slider_knob = null;
		public L6Image						m_slider = null;
		public L6Image[][]					m_selector_switch_icons = null;
		public L6Image						m_bank_icon = null;
		
		public Images(Class resource_class, String path)
		{
			super(resource_class, path);
		}
		
		/**
		 * Decodes each shared pickup image once and registers it under every model ID that uses
		 * it, so several IDs point to one L6Image instance.
		 */
		protected void OnInitImages()
		{
			L6Image strat_pickup_image = LoadImg("pickups/strat.png");
			L6Image chrome_paf_bridge_image = LoadImg("pickups/chromepaf_b.png");
			L6Image chrome_paf_neck_image = LoadImg("pickups/chromepaf_n.png");
			L6Image gold_paf_bridge_image = LoadImg("pickups/goldpaf_b.png");
			L6Image gold_paf_neck_image = LoadImg("pickups/goldpaf_n.png");
			L6Image cremep90_image = LoadImg("pickups/cremep90.png");
			L6Image chromep90_image = LoadImg("pickups/chromep90.png");
			L6Image blackp90_image = LoadImg("pickups/blackp90.png");
			L6Image telebridge_image = LoadImg("pickups/telebridge.png");
			L6Image teleneck_image = LoadImg("pickups/teleneck.png");
			L6Image mini_image = LoadImg("pickups/mini.png");
			L6Image filtertron_image = LoadImg("pickups/filtertron.png");
			L6Image dearmond_image = LoadImg("pickups/dearmond.png");
			L6Image toaster_image = LoadImg("pickups/toaster.png");
			L6Image lipstick_image = LoadImg("pickups/lipstick.png");
			
			LoadPickupImage(51445761, telebridge_image);
			LoadPickupImage(51445760, teleneck_image);
			LoadPickupImage(51445764, strat_pickup_image);
			LoadPickupImage(51445763, strat_pickup_image);
			LoadPickupImage(51445762, strat_pickup_image);
			LoadPickupImage(51478529, chrome_paf_bridge_image);
			LoadPickupImage(51478528, chrome_paf_neck_image);
			LoadPickupImage(51445766, cremep90_image);
			LoadPickupImage(51445765, cremep90_image);
			LoadPickupImage(51445767, blackp90_image);
			LoadPickupImage(51478535, mini_image);
			LoadPickupImage(51478534, mini_image);
			LoadPickupImage(51445771, filtertron_image);
			LoadPickupImage(51445770, filtertron_image);
			LoadPickupImage(51445773, dearmond_image);
			LoadPickupImage(51445772, dearmond_image);
			LoadPickupImage(51445775, toaster_image);
			LoadPickupImage(51445774, toaster_image);
			LoadPickupImage(51478531, chrome_paf_bridge_image);
			LoadPickupImage(51478530, chrome_paf_neck_image);
			LoadPickupImage(51445769, chromep90_image);
			LoadPickupImage(51445768, chromep90_image);
			LoadPickupImage(51478533, gold_paf_bridge_image);
			LoadPickupImage(51478532, gold_paf_neck_image);
			LoadPickupImage(51445777, lipstick_image);
			LoadPickupImage(51445776, lipstick_image);
			LoadPickupImage(51445778, blackp90_image);
			LoadPickupImage(51445779, blackp90_image);
			LoadPickupImage(51445780, lipstick_image);
			LoadPickupImage(51445781, cremep90_image);
			LoadPickupImage(51478537, gold_paf_bridge_image);
			LoadPickupImage(51478536, gold_paf_neck_image);
			// Registered under -1 so that GetPickupImage has a fallback for any model ID not
			// listed above.
			LoadPickupImage(-1, "pickups/unknown.png"); // unknown
			
			// Each call decodes the button image now but stores the body and wireframe images only
			// as paths, to be loaded later. Several IDs reuse the same files.
			LoadBodyImages(51380248, "bodies/sitar.png", "bodies/wireframe/sitar.png", "bodies/buttons/sitar.png");
			LoadBodyImages(51380249, "bodies/danelectro.png", "bodies/wireframe/danelectro.png", "bodies/buttons/danelectro.png");
			LoadBodyImages(51380247, "bodies/dobro.png", "bodies/wireframe/dobro.png", "bodies/buttons/dobro.png");
			LoadBodyImages(51380239, "bodies/casino.png", "bodies/wireframe/casino.png", "bodies/buttons/casino.png");
			LoadBodyImages(51380240, "bodies/es175.png", "bodies/wireframe/es175.png", "bodies/buttons/es175.png");
			LoadBodyImages(51380238, "bodies/es335.png", "bodies/wireframe/es335.png", "bodies/buttons/es335.png");
			LoadBodyImages(51380233, "bodies/firebird.png", "bodies/wireframe/firebird.png", "bodies/buttons/firebird.png");
			LoadBodyImages(51380246, "bodies/acoustic.png", "bodies/wireframe/j200.png", "bodies/buttons/j200.png");
			LoadBodyImages(51380250, "bodies/banjo.png", "bodies/wireframe/banjo.png", "bodies/buttons/banjo.png");
			LoadBodyImages(51380241, "bodies/super400.png", "bodies/wireframe/super400.png", "bodies/buttons/super400.png");
			LoadBodyImages(51380234, "bodies/countrygent.png", "bodies/wireframe/gretsch6120.png", "bodies/buttons/gretsch6120.png");
			LoadBodyImages(51380235, "bodies/sparklejet.png", "bodies/wireframe/sparklejet.png", "bodies/buttons/sparklejet.png");
			LoadBodyImages(51380245, "bodies/acoustic.png", "bodies/wireframe/guildf212.png", "bodies/buttons/guildf212.png");
			LoadBodyImages(51380230, "bodies/lesterblack.png", "bodies/wireframe/lespaul.png", "bodies/buttons/lespaul.png");
			LoadBodyImages(51380229, "bodies/lestergoldtop.png", "bodies/wireframe/lespaul.png", "bodies/buttons/lespaul.png");
			LoadBodyImages(51380231, "bodies/lpjunior.png", "bodies/wireframe/juniorsinglecut.png", "bodies/buttons/juniorsinglecut.png");
			LoadBodyImages(51380232, "bodies/special.png", "bodies/wireframe/lpspecial.png", "bodies/buttons/lpspecial.png");
			LoadBodyImages(51380228, "bodies/lester.png", "bodies/wireframe/lespaul.png", "bodies/buttons/lespaul.png");
			LoadBodyImages(51380244, "bodies/acoustic.png", "bodies/wireframe/martin018.png", "bodies/buttons/martin018.png");
			LoadBodyImages(51380243, "bodies/acoustic.png", "bodies/wireframe/martind12_28.png", "bodies/buttons/martind12_28.png");
			LoadBodyImages(51380242, "bodies/acoustic.png", "bodies/wireframe/martind28.png", "bodies/buttons/martind28.png");
			LoadBodyImages(51380251, "bodies/tricone.png", "bodies/wireframe/tricone.png", "bodies/buttons/tricone.png");
			LoadBodyImages(51380237, "bodies/ricky.png", "bodies/wireframe/ric12.png", "bodies/buttons/ric12.png");
			LoadBodyImages(51380236, "bodies/ricky.png", "bodies/wireframe/ric6.png", "bodies/buttons/ric6.png");
			LoadBodyImages(51380227, "bodies/strat.png", "bodies/wireframe/strat.png", "bodies/buttons/strat.png");
			LoadBodyImages(51380225, "bodies/tele.png", "bodies/wireframe/tele.png", "bodies/buttons/tele.png");
			LoadBodyImages(51380224, "bodies/telecustom.png", "bodies/wireframe/tele.png", "bodies/buttons/tele.png");
			LoadBodyImages(51380226, "bodies/thinline.png", "bodies/wireframe/thinline.png", "bodies/buttons/thinline.png");
			
			// load toggle switch images
			m_toggle_switch = LoadImgArray("controls/toggle.png", 1, 3);
			
			m_string_slider_knob = LoadImg("controls/string_slider.png");
			
			m_slider = LoadImg("controls/slider.png");
			
			m_bank_icon = LoadImg("icons/bank_icon.png");
			
			// Ten icons from one sheet, indexed 0 to 9. Entry i is paired with entry i + 5, so row
			// i holds the synchronized icon (column 0) and the unsynchronized icon (column 1) for
			// position i, which is how GetObjIcon reads them.
			L6Image temp_icons[] = LoadImgArray("icons/selector_switch_icons.png", 5, 2);
			m_selector_switch_icons = new L6Image[][] {
				{temp_icons[0], temp_icons[5]},
				{temp_icons[1], temp_icons[6]},
				{temp_icons[2], temp_icons[7]},
				{temp_icons[3], temp_icons[8]},
				{temp_icons[4], temp_icons[9]}
			};
		}
		
		/**
		 * Loads from the path on each call. Use the L6Image overload to share one already-decoded
		 * image among several IDs.
		 */
		public void LoadPickupImage(int modelID, String path)
		{
			m_pickup_img_map.Put(modelID, LoadImg(path));
		}
		
		public void LoadPickupImage(int modelID, L6Image image)
		{
			m_pickup_img_map.Put(modelID, image);
		}
		
		/**
		 * An ID with no entry returns the image stored under -1; if that entry is also missing,
		 * the result is null.
		 */
		public L6Image GetPickupImage(int modelID)
		{
			L6Image image = (L6Image)m_pickup_img_map.Get(modelID);
			if(image == null)
				image = (L6Image)m_pickup_img_map.Get(-1); // unknown
			return image;
		}
		
		public void LoadBodyImages(int modelID, String body_img_path, String wire_img_path, String button_img_path)
		{
			m_body_button_img_map.Put(modelID, LoadImg(button_img_path));
			m_body_wire_img_map.Put(modelID, wire_img_path);
			m_body_panel_img_map.Put(modelID, body_img_path);
		}
		
		/**
		 * Unknown IDs, including the -1 used for an empty patch slot, fall back to the button
		 * image registered for 51380227.
		 */
		public L6Image GetBodyButtonImage(int modelID)
		{
			L6Image image = (L6Image)m_body_button_img_map.Get(modelID);
			if(image == null)
				image = (L6Image)m_body_button_img_map.Get(51380227); // strat
			return image;
		}
		
		/**
		 * Returns a path, not an image; the caller loads it. Unmapped IDs get the wireframe path
		 * literal below.
		 */
		public String GetBodyWireImagePath(int modelID)
		{
			String path = (String)m_body_wire_img_map.Get(modelID);
			if(path == null)
				path = "bodies/wireframe/strat.png";
			return path;
		}
		
		public String GetBodyPanelImagePath(int modelID)
		{
			String path = (String)m_body_panel_img_map.Get(modelID);
			if(path == null)
				path = "bodies/strat.png";
			return path;
		}
		
	}
	
	/**
	 * Only records the device flag. All GUI construction is deferred to OnInit.
	 */
	public L6VariaxEditor(L6Editor.EditorHandler handler, IL6ErrorHandler err_handler,  L6PreferenceManager prefs, L6Device dev)
	{
		super(handler, err_handler, prefs, dev, "Variax Editor");
		
		m_isTyler = dev.GetDeviceID() == L6ProductConstants.VARIAX_TYLER;
	}
	
	protected L6Editor.ImageLoader GetImageLoader()
	{
		return m_images;
	}
	
	/**
	 * Fixed at 100. OnInit never advances the progress signal it receives.
	 */
	public int GetInitMaxProgress()
	{
		return 100;
	}
	
	/**
	 * Queues the whole GUI build on the Swing event thread and returns true at once, so init
	 * reports success before any component exists. An exception thrown during the build is only
	 * printed. Order inside the build matters: components first, then the clip thread, then
	 * UpdateModelLists (which fills the body and pickup choices and refreshes every control), then
	 * the action thread that button commands post to, and finally the tuning presets.
	 */
	public boolean OnInit(L6ProgressSignal progress)
	{

		SwingUtilities.invokeLater(new Runnable() 
		{
			public void run() 
			{
				try
				{
					SetBackground(m_images.LoadImg("background.png"));
					
					AddEditorMenuItem("String Volume Setup", L6VariaxEditor.this, kSTRINGVOLSETUP);
					
					L6Panel editor_panel = GetPanel();
					
					// create status label
					m_status_bar = new JLabel();
					m_status_bar.setFont(new Font("Verdana", Font.PLAIN, 9));
					editor_panel.Add(m_status_bar, 24, 682, 735, 16);
					// Handed to the base class as its status bar after being placed at a fixed
					// position.
					SetStatusBarComponent(m_status_bar);
					
					// The layout uses absolute pixel positions throughout, so resizing is turned
					// off.
					setResizable(false);
					CenterOnScreen();
					
					// Knob frames cut from a 4 by 12 sheet; used below for the tone knob.
					L6Image[] chrome_knob_images = m_images.LoadImgArray("chrome_knob.png", 4, 12);
					
					// store label font
					m_param_label_font = new Font("Verdana", Font.PLAIN, 12);
					m_mini_param_label_font = new Font("Verdana", Font.PLAIN, 9);
					
					// load clickable body image (accessed when clicking on body area)
					m_body_image = new L6ImageLabel();
					// Pressing this image switches to the body tab through click_listener, which
					// is attached near the end of this build.
					editor_panel.Add(m_body_image, 12, 132, 426, 412);
					
					L6Panel body_panel = new L6Panel(m_images.LoadImg("body_panel.png"), false);
					
					// Disabled with this explanation whenever the body is acoustic; see
					// UpdateBodyImage.
					DisablePanel pickups_panel = new DisablePanel("No pickups available",  "Pickup models are not available when using an acoustic body model." );
					m_pickups_panel = pickups_panel;
					pickups_panel.SetBackground(m_images.LoadImg("pickups_panel.png"), true);
					pickups_panel.setOpaque(false);
					pickups_panel.SetAbsoluteLayout();
					
					L6Panel controls_panel = new L6Panel(m_images.LoadImg("controls_panel.png"), false);
					
					m_elec_properties_panel = new DisablePanel("Param not available", "This parameter is not available when using an acoustic body model.");
					m_elec_properties_panel.setOpaque(false);
					m_elec_properties_panel.SetAbsoluteLayout();
					// Covers the whole controls panel, so disabling it dims the four electrical
					// combos added to it. The tone knob panel and the two checkboxes are added
					// directly to controls_panel instead.
					controls_panel.Add(m_elec_properties_panel, 0, 0, controls_panel.getWidth(), controls_panel.getHeight());
					
					// add component offsets
					pickups_panel.SetBackgroundOffset(0, 0);
					pickups_panel.SetComponentAddOffset(0, 0);
					
					// add panels
					editor_panel.Add(body_panel, 485, 170);
					// The body and controls panels sit at x 485 and the pickups panel at 475. All
					// three overlap, and the panel manager shows one at a time.
					editor_panel.Add(pickups_panel, 475, 170);
					editor_panel.Add(controls_panel, 485, 170);
					
					L6ActionButton body_tab_button =
						m_images.CreateButtonUpDown("buttons/body_tab.png", null, null);
					L6ActionButton pickups_tab_button = 
						m_images.CreateButtonUpDown("buttons/pickups_tab.png", null, null);
					L6ActionButton controls_tab_button =
						m_images.CreateButtonUpDown("buttons/controls_tab.png", null, null);
					
					editor_panel.Add(body_tab_button, 449, 132);
					editor_panel.Add(pickups_tab_button, 577, 132);
					editor_panel.Add(controls_tab_button, 703, 132);
					
					// This registration order fixes the panel indices that ShowPanel uses.
					m_panel_manager.AddPanel(body_panel, body_tab_button);
					m_panel_manager.AddPanel(pickups_panel, pickups_tab_button);
					m_panel_manager.AddPanel(controls_panel, controls_tab_button);
					
					AddMouseoverDescription(body_tab_button, "Click here to set parameters related to the body model");
					AddMouseoverDescription(pickups_tab_button, "Click here to set parameters related to the pickup models");
					AddMouseoverDescription(controls_tab_button, "Click here to set parameters related to the guitars wiring and controls");
					
					// add pickup images
					L6Image rotate_icon = m_images.LoadImg("pickups/rotate.png");
					L6Image move_icon = m_images.LoadImg("pickups/move.png");
					// Both overlays start with a placeholder image. UpdatePickupImages replaces it
					// once the model parameters are known.
					m_pickup1 = new L6PickupControl(m_images.LoadImg("pickups/strat.png"), rotate_icon, move_icon);
					m_pickup2 = new L6PickupControl(m_images.LoadImg("pickups/strat.png"), rotate_icon, move_icon);
					
					// Both overlays get identical bounds here; UpdateBodyImage later narrows or
					// widens them per body.
					editor_panel.Add(m_pickup1, 20, 267, 438, 160);
					editor_panel.Add(m_pickup2, 20, 267, 438, 160);
					
					AddMouseoverDescription(m_pickup1, "Pickup 1: Drag the center to move and the edges to rotate");
					AddMouseoverDescription(m_pickup2, "Pickup 2: Drag the center to move and the edges to rotate");
					
					// add controls to pickup components
					AddControl(L6VariaxParamMap.PICKUP1_ENABLE, m_pickup1.GetEnableInterface());
					// Each overlay exposes separate enable, position and angle interfaces.
					// Dragging one therefore writes its position and angle parameters directly.
					AddControl(L6VariaxParamMap.PICKUP1_POSITION, m_pickup1.GetPositionInterface());
					AddControl(L6VariaxParamMap.PICKUP1_ANGLE, m_pickup1.GetAngleInterface());
					AddControl(L6VariaxParamMap.PICKUP2_ENABLE, m_pickup2.GetEnableInterface());
					AddControl(L6VariaxParamMap.PICKUP2_POSITION, m_pickup2.GetPositionInterface());
					AddControl(L6VariaxParamMap.PICKUP2_ANGLE, m_pickup2.GetAngleInterface());
					
					// ---------------------------------------------------------------
					// ---- Body Panel
					// ---------------------------------------------------------------
					
					// add body combo box
					AddMouseoverDescription(CreateCombo(L6VariaxParamMap.BODY_MODEL, body_panel, 44, 164, 239, 23));
					
					// add body wireframe image
					m_body_wire_image = new L6ImageLabel();
					body_panel.Add(m_body_wire_image, 44, 3, 238, 148);
					
					// ---------------------------------------------------------------
					// ---- Pickups Panel
					// ---------------------------------------------------------------
					
					// add combo boxes
					AddMouseoverDescription(CreateCombo(L6VariaxParamMap.PICKUP1_MODEL, pickups_panel, 71,   3, 228, 20));
					AddMouseoverDescription(CreateCombo(L6VariaxParamMap.PICKUP2_MODEL, pickups_panel, 71, 191, 228, 20));
					
					// add toggle switches
					AddMouseoverDescription(CreateToggleSwitch(pickups_panel, L6VariaxParamMap.PICKUP1_ENABLE,  27,  41));
					AddMouseoverDescription(CreateToggleSwitch(pickups_panel, L6VariaxParamMap.PICKUP2_ENABLE,  27, 230));
					L6ToggleButton phase_button_1 = CreateToggleSwitch(pickups_panel, L6VariaxParamMap.PICKUP2_PHASEREVERSE,  49, 135);
					phase_button_1.SetReversePolarity(true);
					AddMouseoverDescription(phase_button_1);
					L6ToggleButton phase_button_2 = CreateToggleSwitch(pickups_panel, L6VariaxParamMap.PICKUP2_SERIES, 312, 135);
					AddMouseoverDescription(phase_button_2);
					
					// add pickup angle/position labels
					AddMouseoverDescription(CreateBigParamLabel(L6VariaxParamMap.PICKUP1_ANGLE, pickups_panel,  68,  45, 75, 20));
					AddMouseoverDescription(CreateBigParamLabel(L6VariaxParamMap.PICKUP1_POSITION, pickups_panel, 234,  45, 75, 20));
					AddMouseoverDescription(CreateBigParamLabel(L6VariaxParamMap.PICKUP2_ANGLE, pickups_panel,  68, 233, 75, 20));
					AddMouseoverDescription(CreateBigParamLabel(L6VariaxParamMap.PICKUP2_POSITION, pickups_panel, 234, 233, 75, 20));
					
					// add pickup to front buttons
					L6Image[] to_front_images = m_images.LoadImgArray("buttons/pickup_to_front.png", 1, 2);
					// Both to-front buttons share one image pair and post their commands to the
					// action thread. OnAction maps them to PickupToFront.
					L6ActionButton pickup1_front_button = 
						new L6ActionButton(
							to_front_images[0],
							to_front_images[1],
							GetActionThread(), 
							kPICKUP1_TO_FRONT);
					L6ActionButton pickup2_front_button =
						new L6ActionButton(
							to_front_images[0],
							to_front_images[1],
							GetActionThread(), 
							kPICKUP2_TO_FRONT);
					pickups_panel.Add(pickup1_front_button,   0,  49);
					pickups_panel.Add(pickup2_front_button,   0, 238);
					
					AddMouseoverDescription(pickup1_front_button, "Move pickup 1 to the front");
					AddMouseoverDescription(pickup2_front_button, "Move pickup 2 to the front");
					
					// add reset pickup buttons
					L6Image[] reset_pickup_images = m_images.LoadImgArray("buttons/reset_pickup.png", 1, 2);
					// These open the standard-position dialog for pickup 1 or pickup 2. The dialog
					// itself is deferred to the event thread in ShowPickupPresetDialogInRunnable.
					L6ActionButton reset_pickup1_button =
						new L6ActionButton(
							reset_pickup_images[0],
							reset_pickup_images[1],
							GetActionThread(), 
							kPICKUP1_PRESETS);
					L6ActionButton reset_pickup2_button =
						new L6ActionButton(
							reset_pickup_images[0],
							reset_pickup_images[1],
							GetActionThread(), 
							kPICKUP2_PRESETS);
					pickups_panel.Add(reset_pickup1_button, 152,  43);
					pickups_panel.Add(reset_pickup2_button, 152, 231);
					AddMouseoverDescription(reset_pickup1_button, "Load the default pickup configuration for this body model");
					AddMouseoverDescription(reset_pickup2_button, "Load the default pickup configuration for this body model");
					
					// add sliders
					CreateSlider(pickups_panel, L6VariaxParamMap.PICKUP1_LEVEL,  43, 102, 222, false);
					// Each 222-pixel level slider gets a numeric label just to its right, at x
					// 265.
					CreateSlider(pickups_panel, L6VariaxParamMap.PICKUP2_LEVEL,  43, 289, 222, false);
					AddMouseoverDescription(CreateBigParamLabel(L6VariaxParamMap.PICKUP1_LEVEL, pickups_panel, 265, 101, 75, 20));
					AddMouseoverDescription(CreateBigParamLabel(L6VariaxParamMap.PICKUP2_LEVEL, pickups_panel, 265, 288, 75, 20));
					
					// ---------------------------------------------------------------
					// ---- Electronics Panel
					// ---------------------------------------------------------------
					
					// add combo boxes
					AddMouseoverDescription(CreateCombo(L6VariaxParamMap.VOLUME_KNOB_RESISTANCE, m_elec_properties_panel,   6,  33, 84, 20));
					AddMouseoverDescription(CreateCombo(L6VariaxParamMap.TONE_KNOB_RESISTANCE, m_elec_properties_panel,   6, 129, 84, 20));
					AddMouseoverDescription(CreateCombo(L6VariaxParamMap.VOLUME_KNOB_TAPER, m_elec_properties_panel, 214,  33, 84, 20));
					AddMouseoverDescription(CreateCombo(L6VariaxParamMap.TONE_KNOB_CAPACITANCE, m_elec_properties_panel, 214, 129, 84, 20));
					
					// add toneknob
					m_toneknob_panel = new DisablePanel("Param not available", "This parameter is not available unless 'Save tone knob settings with model' is selected.");
					// Disabled unless tone knob saving is on; UpdateToneKnobPanel keeps it in step
					// with TONE_KNOB_SAVE_POSITION.
					controls_panel.Add(m_toneknob_panel, 122, 175, 60, 60);
					AddMouseoverDescription(CreateKnob(L6VariaxParamMap.TONE_KNOB_POSITION, m_toneknob_panel, 30, 30, true, chrome_knob_images));
					
					// add toneknob checkbox
					L6Image[] check_images = m_images.LoadImgArray("controls/check.png", 1, 3);
					// Bound to TONE_KNOB_SAVE_POSITION. Toggling it reaches OnParamChange, whose
					// second switch refreshes m_toneknob_panel.
					L6ToggleButton tone_knob_check_button = new L6ToggleButton(check_images, 1);
					AddControl(L6VariaxParamMap.TONE_KNOB_SAVE_POSITION, tone_knob_check_button);
					controls_panel.Add(tone_knob_check_button, 0, 259);
					AddMouseoverDescription(tone_knob_check_button);
					
					// add auto select checkbox
					m_auto_select_control_values = new L6ToggleActionButton(check_images, 1, GetActionThread(), kAUTOSELECTCONTROLS);
					// Not bound to a parameter. Its command makes OnAction apply the pickup-based
					// defaults as soon as it becomes selected.
					controls_panel.Add(m_auto_select_control_values, 0, 288);
					AddMouseoverDescription(m_auto_select_control_values, "If this is checked, the control component values will be selected based on the pickup types.");
					
					// ----------------------------
					
					L6Image select_button_img = m_images.LoadImg("bodies/buttons/strat.png");
					
					// not-synchronized indicator image
					L6Image no_sync_img = m_images.LoadImg("no_sync.png");
					
					m_position1_syncicon = new L6ImageLabel(no_sync_img);
					m_position2_syncicon = new L6ImageLabel(no_sync_img);
					m_position3_syncicon = new L6ImageLabel(no_sync_img);
					m_position4_syncicon = new L6ImageLabel(no_sync_img);
					m_position5_syncicon = new L6ImageLabel(no_sync_img);
					
					// The five buttons differ only in their command string; OnAction maps each one
					// to patch index 0 to 4 of the current bank.
					m_position1_button = new L6ActionButton(select_button_img, select_button_img, select_button_img, GetActionThread(), kSELECT_POSITION_1);
					m_position2_button = new L6ActionButton(select_button_img, select_button_img, select_button_img, GetActionThread(), kSELECT_POSITION_2);
					m_position3_button = new L6ActionButton(select_button_img, select_button_img, select_button_img, GetActionThread(), kSELECT_POSITION_3);
					m_position4_button = new L6ActionButton(select_button_img, select_button_img, select_button_img, GetActionThread(), kSELECT_POSITION_4);
					m_position5_button = new L6ActionButton(select_button_img, select_button_img, select_button_img, GetActionThread(), kSELECT_POSITION_5);
					
					// Buttons are 65 pixels apart. Each sync icon sits 13 pixels left of its
					// button and 28 pixels below it.
					editor_panel.Add(m_position1_button, 325, 7);
					editor_panel.Add(m_position2_button, 390, 7);
					editor_panel.Add(m_position3_button, 455, 7);
					editor_panel.Add(m_position4_button, 520, 7);
					editor_panel.Add(m_position5_button, 585, 7);
					
					editor_panel.Add(m_position1_syncicon, 312, 35);
					editor_panel.Add(m_position2_syncicon, 377, 35);
					editor_panel.Add(m_position3_syncicon, 442, 35);
					editor_panel.Add(m_position4_syncicon, 507, 35);
					editor_panel.Add(m_position5_syncicon, 572, 35);
					
					// active position indicators
					m_position1_active_icon = new L6ImageLabel(m_images.LoadImg("buttons/oaposition1.png"));
					m_position2_active_icon = new L6ImageLabel(m_images.LoadImg("buttons/oaposition2.png"));
					m_position3_active_icon = new L6ImageLabel(m_images.LoadImg("buttons/oaposition3.png"));
					m_position4_active_icon = new L6ImageLabel(m_images.LoadImg("buttons/oaposition4.png"));
					m_position5_active_icon = new L6ImageLabel(m_images.LoadImg("buttons/oaposition5.png"));
					
					editor_panel.Add(m_position1_active_icon, 312, 5);
					editor_panel.Add(m_position2_active_icon, 376, 5);
					editor_panel.Add(m_position3_active_icon, 441, 5);
					editor_panel.Add(m_position4_active_icon, 506, 5);
					editor_panel.Add(m_position5_active_icon, 569, 5);
					
					AddMouseoverDescription(m_position1_syncicon, "The bridge position patch in this bank has been modified");
					AddMouseoverDescription(m_position2_syncicon, "The bridge-middle position patch in this bank has been modified");
					AddMouseoverDescription(m_position3_syncicon, "The middle position patch in this bank has been modified");
					AddMouseoverDescription(m_position4_syncicon, "The middle-neck position patch in this bank has been modified");
					AddMouseoverDescription(m_position5_syncicon, "The neck position patch in this bank has been modified");
					AddMouseoverDescription(m_position1_button, "Click here to switch to the bridge position patch in the current bank");
					AddMouseoverDescription(m_position2_button, "Click here to switch to the bridge-middle position patch in the current bank");
					AddMouseoverDescription(m_position3_button, "Click here to switch to the middle position patch in the current bank");
					AddMouseoverDescription(m_position4_button, "Click here to switch to the middle-neck position patch in the current bank");
					AddMouseoverDescription(m_position5_button, "Click here to switch to the neck position patch in the current bank");
					
					// get volume panel
					L6Panel volume_panel = new L6Panel(m_images.LoadImg("volume_panel.png"), false);
					editor_panel.Add(volume_panel, 452, 500, volume_panel.getWidth(), volume_panel.getHeight() + 5);
					// Trim slider; its label sits just to its right, at x 290.
					CreateSlider(volume_panel, L6VariaxParamMap.TRIM,  71,  16, 217, false);
					AddMouseoverDescription(CreateBigParamLabel(L6VariaxParamMap.TRIM, volume_panel, 290, 16, 75, 20));
					
					// add loading icon
					m_loading_icon = new L6ImageLabel(m_images.LoadImg("loading.png"));
					editor_panel.Add(m_loading_icon, 25, 145);
					// Starts hidden; only ShowLoading makes it visible.
					m_loading_icon.setVisible(false);
					
					// ---------------------------------------------------------------
					// ---- Tuning Panel
					// ---------------------------------------------------------------
					
					// create tuning panel
					m_tuning_panel = new DisablePanel("No alt-tuning available", "The alternate tuning feature is not available when using this body model.");
					// Both tuning-area panels get absolute layout and no opaque background. Each
					// shows its own reason when clicked while disabled.
					m_12str_panel = new DisablePanel("No 12-String available", "12 string tuning is not available when using this body model.");
					m_tuning_panel.SetAbsoluteLayout();
					m_tuning_panel.setOpaque(false);
					m_12str_panel.SetAbsoluteLayout();
					m_12str_panel.setOpaque(false);
					editor_panel.Add(m_tuning_panel, 11, 556, 829, 120);
					// Later Add coordinates for this panel are given in editor-panel space. For
					// example, the fretboard goes to y 589 inside a panel placed at y 556 that is
					// only 120 pixels high, so this call makes Add subtract the panel's own
					// position.
					m_tuning_panel.SetComponentAddOffsetByPosition();
					
					// add 12str panel
					editor_panel.Add(m_12str_panel, 23, 593, 69, 85);
					m_12str_panel.SetComponentAddOffsetByPosition();
					
					m_tuning_panel.Add(new L6ImageLabel(m_images.LoadImg("fretboard.png")), 130, 589);
					
					// add tuning sliders
					CreateStringSlider(m_tuning_panel, L6VariaxParamMap.STRING6_TUNING, 130, 597);
					// Sliders run from the sixth string at the top to the first string at the
					// bottom, about 10 pixels apart.
					CreateStringSlider(m_tuning_panel, L6VariaxParamMap.STRING5_TUNING, 130, 607);
					CreateStringSlider(m_tuning_panel, L6VariaxParamMap.STRING4_TUNING, 130, 618);
					CreateStringSlider(m_tuning_panel, L6VariaxParamMap.STRING3_TUNING, 130, 628);
					CreateStringSlider(m_tuning_panel, L6VariaxParamMap.STRING2_TUNING, 130, 639);
					CreateStringSlider(m_tuning_panel, L6VariaxParamMap.STRING1_TUNING, 130, 650);
					
					// add flat/sharp buttons
					L6ActionButton flat_button = m_images.CreateButtonUpDown("buttons/flat.png", L6VariaxEditor.this, kSHIFT_FLAT);
					// The flat and sharp buttons use this editor as their listener rather than the
					// action thread. OnAction turns them into ShiftTuning(-1) and ShiftTuning(1).
					L6ActionButton sharp_button = m_images.CreateButtonUpDown("buttons/sharp.png", L6VariaxEditor.this, kSHIFT_SHARP);
					
					m_tuning_panel.Add(flat_button, 454, 566);
					m_tuning_panel.Add(sharp_button, 484, 566);
					
					AddMouseoverDescription(flat_button, "Shift all strings down one half step");
					AddMouseoverDescription(sharp_button, "Shift all strings up one half step");
					
					// add enable button
					L6Image[] enable_images = m_images.LoadImgArray("buttons/enable.png", 1, 4);
					L6ToggleButton enable_button = new L6ToggleButton(enable_images[0], enable_images[1], enable_images[3], enable_images[2]);
					// Bound to ALT_TUNING_ENABLE. LoadTuningPreset switches it on when it was off.
					AddControl(L6VariaxParamMap.ALT_TUNING_ENABLE, enable_button);
					m_tuning_panel.Add(enable_button, 23, 563);
					AddMouseoverDescription(enable_button);
					
					// add tuning presets button
					L6ActionButton tuning_presets_button = m_images.CreateButtonUpDown("buttons/tuning_presets.png", L6VariaxEditor.this, kTUNINGPRESETS);
					m_tuning_panel.Add(tuning_presets_button, 120, 563);
					AddMouseoverDescription(tuning_presets_button, "Click here to manage tuning presets");
					
					// ------------------------------------------------------------
					
					// add 12 string panel knobs
					L6Image[] tiny_knob_images = m_images.LoadImgArray("controls/tiny_knob.png", 4, 12);
					
					// add knobs
					AddMouseoverDescription(CreateKnob(L6VariaxParamMap.STRING6_MIX, m_12str_panel, 24, 593, tiny_knob_images));
					// One mix knob per string at x 24, rows 11 pixels apart. Each knob's value
					// label sits 10 pixels to its right.
					AddMouseoverDescription(CreateKnob(L6VariaxParamMap.STRING5_MIX, m_12str_panel, 24, 604, tiny_knob_images));
					AddMouseoverDescription(CreateKnob(L6VariaxParamMap.STRING4_MIX, m_12str_panel, 24, 615, tiny_knob_images));
					AddMouseoverDescription(CreateKnob(L6VariaxParamMap.STRING3_MIX, m_12str_panel, 24, 626, tiny_knob_images));
					AddMouseoverDescription(CreateKnob(L6VariaxParamMap.STRING2_MIX, m_12str_panel, 24, 637, tiny_knob_images));
					AddMouseoverDescription(CreateKnob(L6VariaxParamMap.STRING1_MIX, m_12str_panel, 24, 648, tiny_knob_images));
					
					// add control labels
					L6ParamLabel curparamlabel;
					Font minifont2 = new Font("Verdana", Font.PLAIN, 8);
					
					// Reuses curparamlabel for each label so that the follow-up formatting call
					// applies to the label just created.
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING6_MIX, m_12str_panel, 34, 593, 23, 10, true, Color.black, minifont2));
					curparamlabel.SetStripFormat(true);
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING5_MIX, m_12str_panel, 34, 604, 23, 10, true, Color.black, minifont2));
					curparamlabel.SetStripFormat(true);
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING4_MIX, m_12str_panel, 34, 615, 23, 10, true, Color.black, minifont2));
					curparamlabel.SetStripFormat(true);
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING3_MIX, m_12str_panel, 34, 626, 23, 10, true, Color.black, minifont2));
					curparamlabel.SetStripFormat(true);
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING2_MIX, m_12str_panel, 34, 637, 23, 10, true, Color.black, minifont2));
					curparamlabel.SetStripFormat(true);
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING1_MIX, m_12str_panel, 34, 648, 23, 10, true, Color.black, minifont2));
					curparamlabel.SetStripFormat(true);
					
					// add more knobs (detune)
					AddMouseoverDescription(CreateKnob(L6VariaxParamMap.STRING6_DETUNE, m_12str_panel, 59, 593, tiny_knob_images));
					AddMouseoverDescription(CreateKnob(L6VariaxParamMap.STRING5_DETUNE, m_12str_panel, 59, 604, tiny_knob_images));
					AddMouseoverDescription(CreateKnob(L6VariaxParamMap.STRING4_DETUNE, m_12str_panel, 59, 615, tiny_knob_images));
					AddMouseoverDescription(CreateKnob(L6VariaxParamMap.STRING3_DETUNE, m_12str_panel, 59, 626, tiny_knob_images));
					AddMouseoverDescription(CreateKnob(L6VariaxParamMap.STRING2_DETUNE, m_12str_panel, 59, 637, tiny_knob_images));
					AddMouseoverDescription(CreateKnob(L6VariaxParamMap.STRING1_DETUNE, m_12str_panel, 59, 648, tiny_knob_images));
					
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING6_DETUNE, m_12str_panel, 69, 593, 23, 10, true, Color.black, minifont2));
					curparamlabel.SetStripFormat(true);
					curparamlabel.GetCore().SetFormatOverride(L6VariaxParamFormats.CENTS_LOWRES);
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING5_DETUNE, m_12str_panel, 69, 604, 23, 10, true, Color.black, minifont2));
					curparamlabel.SetStripFormat(true);
					curparamlabel.GetCore().SetFormatOverride(L6VariaxParamFormats.CENTS_LOWRES);
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING4_DETUNE, m_12str_panel, 69, 615, 23, 10, true, Color.black, minifont2));
					curparamlabel.SetStripFormat(true);
					curparamlabel.GetCore().SetFormatOverride(L6VariaxParamFormats.CENTS_LOWRES);
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING3_DETUNE, m_12str_panel, 69, 626, 23, 10, true, Color.black, minifont2));
					curparamlabel.SetStripFormat(true);
					curparamlabel.GetCore().SetFormatOverride(L6VariaxParamFormats.CENTS_LOWRES);
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING2_DETUNE, m_12str_panel, 69, 637, 23, 10, true, Color.black, minifont2));
					curparamlabel.SetStripFormat(true);
					curparamlabel.GetCore().SetFormatOverride(L6VariaxParamFormats.CENTS_LOWRES);
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING1_DETUNE, m_12str_panel, 69, 648, 23, 10, true, Color.black, minifont2));
					curparamlabel.SetStripFormat(true);
					curparamlabel.GetCore().SetFormatOverride(L6VariaxParamFormats.CENTS_LOWRES);
					
					// Two labels read each string's tuning parameter: this editable one at x 93
					// and a read-only note label at x 112.
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING6_TUNING, m_tuning_panel, 93, 593, 18, 10, true, Color.black, minifont2));
					curparamlabel.SetStripFormat(true);
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING5_TUNING, m_tuning_panel, 93, 604, 18, 10, true, Color.black, minifont2));
					curparamlabel.SetStripFormat(true);
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING4_TUNING, m_tuning_panel, 93, 615, 18, 10, true, Color.black, minifont2));
					curparamlabel.SetStripFormat(true);
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING3_TUNING, m_tuning_panel, 93, 626, 18, 10, true, Color.black, minifont2));
					curparamlabel.SetStripFormat(true);
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING2_TUNING, m_tuning_panel, 93, 637, 18, 10, true, Color.black, minifont2));
					curparamlabel.SetStripFormat(true);
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING1_TUNING, m_tuning_panel, 93, 648, 18, 10, true, Color.black, minifont2));
					curparamlabel.SetStripFormat(true);
					
					// add note transpose controls
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING6_TUNING, m_tuning_panel, 112, 593, 16, 10, true, Color.black, minifont2));
					// Read-only. Each string's note label gets its own NoteTransposeFormat
					// constant, and tuning changes come only from the slider or the editable
					// label.
					curparamlabel.GetCore().SetFormatOverride(new L6VariaxParamFormats.NoteTransposeFormat(8));
					curparamlabel.SetEditable(false);
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING5_TUNING, m_tuning_panel, 112, 604, 16, 10, true, Color.black, minifont2));
					curparamlabel.GetCore().SetFormatOverride(new L6VariaxParamFormats.NoteTransposeFormat(3));
					curparamlabel.SetEditable(false);
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING4_TUNING, m_tuning_panel, 112, 615, 16, 10, true, Color.black, minifont2));
					curparamlabel.GetCore().SetFormatOverride(new L6VariaxParamFormats.NoteTransposeFormat(11));
					curparamlabel.SetEditable(false);
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING3_TUNING, m_tuning_panel, 112, 626, 16, 10, true, Color.black, minifont2));
					curparamlabel.GetCore().SetFormatOverride(new L6VariaxParamFormats.NoteTransposeFormat(6));
					curparamlabel.SetEditable(false);
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING2_TUNING, m_tuning_panel, 112, 637, 16, 10, true, Color.black, minifont2));
					curparamlabel.GetCore().SetFormatOverride(new L6VariaxParamFormats.NoteTransposeFormat(1));
					curparamlabel.SetEditable(false);
					AddMouseoverDescription(curparamlabel = CreateParamLabelTransparent(L6VariaxParamMap.STRING1_TUNING, m_tuning_panel, 112, 648, 16, 10, true, Color.black, minifont2));
					curparamlabel.GetCore().SetFormatOverride(new L6VariaxParamFormats.NoteTransposeFormat(8));
					curparamlabel.SetEditable(false);
					
					// The detune reset sits on the 12-string panel and dims with it; the tuning
					// reset sits on the tuning panel.
					L6Image[] smallresetimages = m_images.LoadImgArray("buttons/small_reset.png", 1, 2);
					L6ActionButton detune_reset_button = new L6ActionButton(smallresetimages[0], smallresetimages[1], GetActionThread(), kRESET_DETUNE);
					// Sends kRESET_SHIFT, which OnAction maps to SetAllStringShift(0), setting all
					// six tuning offsets to 0.
					L6ActionButton tuninmixcreset_mix_button = new L6ActionButton(smallresetimages[0], smallresetimages[1], GetActionThread(), kRESET_SHIFT);
					AddMouseoverDescription(detune_reset_button, "Reset all 12-string detune amounts to zero");
					AddMouseoverDescription(tuninmixcreset_mix_button, "Reset tuning to standard");
					m_12str_panel.Add(detune_reset_button, 67, 660);
					m_tuning_panel.Add(tuninmixcreset_mix_button, 95, 660);
					
					// 12-string mix lock toggle
					m_lock_12str_mix = 
						m_images.CreateToggleButtonUpPressedDownpressedDown(
							"buttons/lock.png", 
							GetActionThread(), 
							null);
					// The lock toggle has no command attached. OnParamChange reads its
					// isSelected() state to decide whether a mix change is copied to all strings.
					AddMouseoverDescription(m_lock_12str_mix, "Link all 12-string mix controls together");
					m_12str_panel.Add(m_lock_12str_mix, 21, 660);
					
					// --------------------- Meta panel -------------------------------------------------
					
					m_meta_panel = new L6MetaPanelBase(L6VariaxEditor.this);
					
					// The name and author fields share this device-specific character limit.
					int maxNameChars = L6ProductConstants.GetMaxNameCharsForDevice(GetDevice().GetDeviceID());
					L6MetaPanelBase.TextFieldMetaControl patch_name_field  = m_meta_panel.CreateNameTextField(maxNameChars);
					// Author and notes are stored under the metadata keys IAUT and ICMT. Edits to
					// either reach OnMetaDataModified.
					L6MetaPanelBase.TextFieldMetaControl patch_author_field = m_meta_panel.CreateMetaTextField(maxNameChars, "IAUT");
					L6MetaPanelBase.TextAreaMetaControl patch_notes_area = m_meta_panel.CreateMetaTextArea("ICMT");
					
					AddMouseoverDescription(patch_name_field, "The name of this Model");
					AddMouseoverDescription(patch_author_field, "The author of this Model");
					AddMouseoverDescription(patch_notes_area, "Notes relating to this patch");
					
					// Tab moves only among the three metadata fields and wraps from the last back
					// to the first.
					L6SimpleFocusTraversalPolicy ft_policy = new L6SimpleFocusTraversalPolicy();
					editor_panel.setFocusCycleRoot(true);
					editor_panel.setFocusTraversalPolicy(ft_policy);
					
					ft_policy.AddComponent(patch_name_field);
					ft_policy.AddComponent(patch_author_field);
					ft_policy.AddComponent(patch_notes_area);
					ft_policy.SetWraps(true);
					ft_policy.SetFocusDefault(false);
					
					editor_panel.Add(patch_name_field,   82, 65, 227, 22);
					editor_panel.Add(patch_author_field, 82, 90, 227, 22);
					
					// The vertical bar is always shown and the horizontal bar never, so the fixed
					// 297 by 45 area does not sprout a horizontal scroll bar.
					JScrollPane notes_scroll_panel = new JScrollPane(patch_notes_area);
					patch_notes_area.setFont(patch_name_field.getFont());
					notes_scroll_panel.setOpaque(false);
					notes_scroll_panel.getViewport().setOpaque(false);
					notes_scroll_panel.setBorder(null);
					notes_scroll_panel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
					notes_scroll_panel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
					
					editor_panel.Add(notes_scroll_panel, 381, 67, 297, 45);
					
					// Patch/Bank selector popups
					{
						// One model instance backs both the get and send menus, so they show the
						// same tree. The bank model stops at banks.
						PatchSelectPopupModel patch_popup_model = new PatchSelectPopupModel(true),
												bank_popup_model = new PatchSelectPopupModel(false);
						m_getpatch_popup = new L6StructuredPopupMenu(patch_popup_model);
						m_setpatch_popup = new L6StructuredPopupMenu(patch_popup_model);
						m_setbank_popup = new L6StructuredPopupMenu(bank_popup_model);
						m_getpatch_popup.AddSelectionListener(L6VariaxEditor.this);
						m_setpatch_popup.AddSelectionListener(L6VariaxEditor.this);
						m_setbank_popup.AddSelectionListener(L6VariaxEditor.this);
						
						// get/send buttons and bank select button
						
						L6ActionButton get_button = m_images.CreateButtonUpDown("buttons/get.png", GetActionThread(), kGET);
						L6ActionButton send_button = m_images.CreateButtonUpDown("buttons/send.png", GetActionThread(), kSEND);
						
						m_editor_status_label = new JLabel();
						
						editor_panel.Add(m_editor_status_label, 21, 19, 228, 23);
						editor_panel.Add(get_button,  635,  6);
						editor_panel.Add(send_button, 635, 33);
						
						// clicking the status label opens the bank popup
						new PopupButtonPressListener(m_editor_status_label, m_setbank_popup);
						
						// The PopupButtonPressListener created above registers itself on the label
						// in its own constructor, so no reference to it needs to be kept.
						AddMouseoverDescription(m_editor_status_label, "Shows the status of the editor. Click to switch the current bank");
						AddMouseoverDescription(get_button, "Get patch data from other locations in the device browser");
						AddMouseoverDescription(send_button, "Send patch data to other locations in the device browser");
						
					}
					
					// ------------------------------------
					
					// show the pickups panel
					m_panel_manager.ShowPanel(1);
					
					// clicking the body shows the body panel, clicking a pickup shows the pickups panel
					MouseAdapter click_listener = new MouseAdapter()
					{
						// Pressing the body image opens tab 0; the second listener opens tab 1
						// when either pickup overlay is pressed.
						public void mousePressed(MouseEvent event)
						{
							m_panel_manager.ShowPanel(0);
						}
					};
					MouseAdapter click_listener2 = new MouseAdapter()
					{
						public void mousePressed(MouseEvent event)
						{
							m_panel_manager.ShowPanel(1);
						}
					};
					
					m_body_image.addMouseListener(click_listener);
					m_pickup1.addMouseListener(click_listener2);
					m_pickup2.addMouseListener(click_listener2);
					
					m_device_status_icon = new L6DeviceStatusLabel(1);
					// Placed 33 pixels in from the editor panel's bottom-right corner.
					editor_panel.Add(m_device_status_icon, editor_panel.getWidth() - 33, editor_panel.getHeight() - 33);
					AddMouseoverDescription(m_device_status_icon, "Shows the status of the connected device");
					
					m_clip_indicator = new L6ImageLabel(m_images.LoadImg("clip.png"));
					editor_panel.Add(m_clip_indicator, 790, 8);
					m_clip_indicator.setVisible(false);
					
					// start clip indicator thread
					m_clip_indicator_thread.Start();
					
					// force an update of all model lists
					UpdateModelLists();
					
					// start the action thread
					GetActionThread().Start();
					
					// If the file is missing, the bundled default_tunings.dat is copied there
					// first, using the class loaded by name and cached in workbenchAppClass as the
					// resource anchor.
					m_tuning_presets_file = new File(GetDataDir(), "tunings.dat");
					if(!m_tuning_presets_file.exists())
						L6StaticUtils.ExtractResource(
								workbenchAppClass != null ? workbenchAppClass : (workbenchAppClass = loadClass("dalritor.L6DalriTor")), 
								"default_tunings.dat", m_tuning_presets_file);
					// Replaces m_tuning_presets only if Load returns a set.
					LoadTuningPresets(m_tuning_presets_file);
					
					// The DSP meter is built only if the static option is set at this moment. Its
					// action goes straight to this editor, not to the action thread.
					boolean show_dsp = OPT_SHOW_DSP_METER;
					
					if(show_dsp)
					{
						m_dsp_meter = new JToggleButton("DSP");
						m_dsp_meter.setActionCommand(kTOGGLE_DSP_POLL);
						m_dsp_meter.addActionListener(L6VariaxEditor.this);
						m_dsp_meter.setFocusable(false);
						editor_panel.Add(m_dsp_meter, 0, 0, 65, 17);
					}
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		
		return true;
		
	}
	
	/**
	 * Shows the clip indicator when signalled and hides it once a quiet period passes with no new
	 * signal. SetTimer both sets the timeout and wakes Run, and each further SetTimer during the
	 * visible period restarts the wait. Example: with 200 ms per call, clips at 0 ms and 150 ms
	 * keep the icon up until about 350 ms.
	 */
	private class ClipIndicatorThread
		extends L6Thread
	{
		
		private int m_timer = 0;
		private boolean m_notify = false;
		private volatile boolean m_vis = false;
		
		public ClipIndicatorThread()
		{
			super("Clip indicator");
		}
		
		/**
		 * m_notify is set before notifyAll so the do-while loop in Run sees the retrigger.
		 * wait(timeout) by itself cannot tell a notify from a timeout.
		 */
		public void SetTimer(int timeout)
		{
			synchronized(this)
			{
				m_timer = timeout;
				m_notify = true;
				notifyAll();
			}
		}
		
		/**
		 * Holds the monitor for the whole loop and releases it only inside wait, so SetTimer
		 * callers block until Run is waiting. An interrupt is swallowed and the loop re-checks
		 * IsStopping.
		 */
		public void Run()
		{
			synchronized(this)
			{
				while(!IsStopping())
				{
					try
					{
						// Blocks until the first SetTimer; the indicator is then shown.
						wait();
						
						m_vis = true;
						UpdateVis();
						
						// Each pass clears the flag and waits for the latest timeout. A SetTimer
						// during that wait sets the flag again and forces another pass. A timeout
						// of 0 or less skips the wait, so the indicator hides straight away unless
						// another signal has already arrived.
						do
						{
							m_notify = false;
							if(m_timer > 0)
								wait(m_timer);
						}
						while(m_notify);
						
						m_vis = false;
						UpdateVis();
						
					}
					catch(InterruptedException x)
					{
					}
				}
			}
		}
		
		/**
		 * Pushes m_vis to the component on the Swing thread and waits for it, so shows and hides
		 * take effect in order. Nothing happens until OnInit has created the indicator, and any
		 * failure is ignored.
		 */
		private void UpdateVis()
		{
			if(m_clip_indicator != null)
				try
				{
					SwingUtilities.invokeAndWait(new Runnable()
					{
						public void run()
						{
							m_clip_indicator.setVisible(m_vis);
							Toolkit.getDefaultToolkit().sync();
						}
					});
				}
				catch(Exception x){}
		}
		
	}
	
	/**
	 * Stops the clip thread, then saves the auto-select checkbox and the tuning presets. Both
	 * saves depend on OnInit's build having run, since they read m_auto_select_control_values and
	 * m_tuning_presets_file.
	 */
	protected void OnEditorDestroyed()
	{	
		// stop the clip thread
		m_clip_indicator_thread.Stop();
		
		// save auto select control states
		GetPrefs().SetBooleanProperty(PREFKEY_AUTOSELECTCONTROLVALUES, m_auto_select_control_values.isSelected());
		
		// save tuning presets
		SaveTuningPresets(m_tuning_presets_file);
		
	}
	
	/**
	 * Moves the device callback registration: the handler on the old device is cleared before this
	 * editor registers on the new one. SetVariaxDevHandler skips any device that is not an
	 * L6VariaxDevice.
	 */
	public void OnDeviceChanged(L6Device old_dev, L6Device new_dev)
	{
		SetVariaxDevHandler(old_dev, null);
		SetVariaxDevHandler(new_dev, this);
	}
	
	private void SetVariaxDevHandler(L6Device dev, L6VariaxDevice.VariaxDeviceHandler handler)
	{
		if(dev instanceof L6VariaxDevice)
			((L6VariaxDevice)dev).SetHandler(handler);
	}
	
	/**
	 * Works in two phases around the base class call. The first switch may adjust related
	 * parameters or suppress the change by clearing call_super; the base class then applies the
	 * change; the second switch refreshes images and panels that depend on it. The loading icon
	 * stays visible for the whole span.
	 */
	protected void OnParamChange(int param, int value, boolean local)
	{
		
		// Paired with ShowLoading(false) at the end. No path through this method returns early, so
		// the icon is always hidden again.
		ShowLoading(true);
		
		boolean call_super = true;
		
		// Float parameters arrive with their bits packed into the int, so 0.5f arrives as
		// 0x3F000000. Only the string-mix case uses the decoded value.
		float fvalue = Float.intBitsToFloat(value);
		
		switch(param)
		{
			case L6VariaxParamMap.TONE_KNOB_POSITION: // tone knob value
				// A local change to the tone knob (the guitar's knob) is dropped while tone knob
				// saving is off, so the base class never applies it.
				if(
					local 
					&& 
					!GetBooleanParam(L6VariaxParamMap.TONE_KNOB_SAVE_POSITION) // tone knob enabled
				)
					// block input
					call_super = false;
				break;
				
			case L6VariaxParamMap.BODY_MODEL: // body change
				break;
				
			// Keeps at least one pickup enabled: switching pickup 1 off while pickup 2 is off
			// turns pickup 2 on. Example: with both on, switching pickup 1 off leaves pickup 2 on
			// and moves it to the front.
			case L6VariaxParamMap.PICKUP1_ENABLE: // pickup 1 enable
			{
				boolean p2enabled = GetBooleanParam(L6VariaxParamMap.PICKUP2_ENABLE); // pickup 2 enable
				if(value == 0)
				{
					// disable p1 switch
					if(!p2enabled)
					{
						// The event this set raises re-enters OnParamChange for PICKUP2_ENABLE
						// with a non-zero value, and that call brings pickup 2 forward.
						SetBooleanParam(L6VariaxParamMap.PICKUP2_ENABLE, true, true); // signals pickup 2 param change event
					}
					
					PickupToFront(false, true); // pickup 1 to back
					
				}
				else
				{
					// enable p1 switch
					PickupToFront(true, false); //pickup 1 to front
				}
			}
			break;
					
			// Mirrors the pickup 1 rule: switching pickup 2 off while pickup 1 is also off turns
			// pickup 1 back on. In both disable branches pickup 1 ends up in front.
			case L6VariaxParamMap.PICKUP2_ENABLE: // pickup 2 enable
			{
				boolean p1enabled = GetBooleanParam(L6VariaxParamMap.PICKUP1_ENABLE); // pickup 1 enable
				if(value == 0)
				{
					// disable p2 switch
					if(!p1enabled)
					{
						SetBooleanParam(L6VariaxParamMap.PICKUP1_ENABLE, true, true); // signals pickup 1 param change event
						PickupToFront(true, false); //pickup 1 to front
					}
					
					PickupToFront(true, false); //pickup 1 to front
					
				}
				else
				{
					// enable p2 switch
					PickupToFront(false, true); // pickup 2 to front
					
				}
			}
			break;
					
			// With auto-select on, the new model is stored silently first so that
			// UpdateControlValuesFromPickupModels reads it. The base call below still processes
			// the change as usual.
			case L6VariaxParamMap.PICKUP1_MODEL: // pickup 1 model
			case L6VariaxParamMap.PICKUP2_MODEL: // pickup 2 model
				if(m_auto_select_control_values.isSelected())
				{
					// perform a silent set
					SetIntParam(param, value, false, false);
					
					UpdateControlValuesFromPickupModels(false);
					
				}
				break;
				
			case L6VariaxParamMap.ALT_TUNING_ENABLE: // tuning enable
				break;
				
			case L6VariaxParamMap.VOLUME_KNOB_TAPER:
			case L6VariaxParamMap.TONE_KNOB_CAPACITANCE:
				break;
					
			case L6VariaxParamMap.STRING1_TUNING:
			case L6VariaxParamMap.STRING2_TUNING:
			case L6VariaxParamMap.STRING3_TUNING:
			case L6VariaxParamMap.STRING4_TUNING:
			case L6VariaxParamMap.STRING5_TUNING:
			case L6VariaxParamMap.STRING6_TUNING:
				break;
					
			case L6VariaxParamMap.STRING1_MIX:
			case L6VariaxParamMap.STRING2_MIX:
			case L6VariaxParamMap.STRING3_MIX:
			case L6VariaxParamMap.STRING4_MIX:
			case L6VariaxParamMap.STRING5_MIX:
			case L6VariaxParamMap.STRING6_MIX:
				// Only non-local changes are mirrored to all strings. A local change with the lock
				// on still passes to the base class as a single-string change.
				if(!local)
				{
					if(m_lock_12str_mix.isSelected()) // 12 string mix locked
					{
						// set the same value on all string mixes instead
						SetAllStringMix(fvalue);
						
						// don't propagate this single change
						call_super = false;
					}
				}
				break;
					
			case L6VariaxParamMap.PICKUP1_POSITION: // pickup 1 position
				break;
					
			case L6VariaxParamMap.PICKUP1_ANGLE: // pickup 1 angle
				break;
					
			case L6VariaxParamMap.PICKUP1_LEVEL: // pickup 1 level
				break;
					
			case L6VariaxParamMap.PICKUP2_POSITION: // pickup 2 position
				break;
					
			case L6VariaxParamMap.PICKUP2_ANGLE: // pickup 2 angle
				break;
					
			case L6VariaxParamMap.PICKUP2_LEVEL: // pickup 2 level
				break;
					
			default:
				break;
					
		}
		
		if(call_super)
			super.OnParamChange(param, value, local);
		
		// These refreshes run after the base call, which is where the value is stored. The
		// pickup-model branch above has to store the value itself before reading it, for the same
		// reason.
		switch(param)
		{
			case L6VariaxParamMap.PICKUP1_MODEL: // pickup 1 model
			case L6VariaxParamMap.PICKUP2_MODEL: // pickup 2 model
				UpdatePickupImages();
				break;
					
			// A body change updates the large body image, the five position buttons and whether
			// tuning is available.
			case L6VariaxParamMap.BODY_MODEL: // body
				UpdateBodyImage();
				UpdateBodyButtonImages();
				UpdateTuningPanel();
				break;
					
			case L6VariaxParamMap.TONE_KNOB_SAVE_POSITION: // tone knob enable
				UpdateToneKnobPanel();
				break;
					
		}
		
		ShowLoading(false);
	}
	
	/**
	 * Chooses electrical defaults from the two pickup models. If either model is a humbucker
	 * according to IsHumbucker, both pots become 500 and the capacitance 0.047; otherwise 250, 250
	 * and 0.022. Only the final capacitance set receives the caller's flag, so whatever that flag
	 * triggers happens once, after all three values are in place. Example: a humbucker plus a
	 * single-coil gives 500, 500 and 0.047.
	 */
	private void UpdateControlValuesFromPickupModels(boolean update_guiparams_from_guiparams)
	{
		
		boolean b1 = L6VariaxParamMap.IsHumbucker(GetIntParam(L6VariaxParamMap.PICKUP1_MODEL)),
				b2 = L6VariaxParamMap.IsHumbucker(GetIntParam(L6VariaxParamMap.PICKUP2_MODEL));
		// The NaN starting values are overwritten by whichever branch runs below.
		float	cap = Float.NaN,
				pot1a = Float.NaN,
				pot1b = Float.NaN;
			
		if(b1 || b2)
		{
			cap = 0.047f;
			pot1a = 500f;
			pot1b = 500f;
		}
		else
		{
			cap = 0.022f;
			pot1a = 250f;
			pot1b = 250f;
		}
			
		// perform silent sets
		SetFloatParam(L6VariaxParamMap.VOLUME_KNOB_RESISTANCE, pot1a, false, false);
		SetFloatParam(L6VariaxParamMap.TONE_KNOB_RESISTANCE, pot1b, false, false);
		SetFloatParam(L6VariaxParamMap.TONE_KNOB_CAPACITANCE, cap, false, update_guiparams_from_guiparams);

	}
	
	/**
	 * Copies the meta panel's fields into the current patch. The name is compared before and after
	 * so the frame title is refreshed only on an actual rename to a non-null name. The handler is
	 * notified on every edit.
	 */
	public void OnMetaDataModified(L6MetaPanelBase meta, L6MetaPanelBase.MetaControl c)
	{
		
		// get the patch
		L6Patch patch = GetCurrentPatch();
		
		// save name for checking new patch name
		String old_name = patch.GetName();
		
		// update the patch
		meta.UpdatePatchFromMeta(patch);
		
		String new_name = patch.GetName();
		
		if(new_name != null && !new_name.equals(old_name))
			UpdateFrameTitle();
			
		NotifyHandlerOfMetaDataChange();
				
	}
	
	/**
	 * Only the status label depends on the edit mode.
	 */
	protected void OnEditModeChanged(int new_edit_mode)
	{
		UpdateEditorStatusLabel();
	}
	
	/**
	 * Rebuilds the three views derived from the bundle: the position buttons, the sync icons and
	 * the bank name in the status label.
	 */
	protected void OnBundleStructureChanged()
	{
		UpdateBodyButtonImages();
		UpdateSyncIcons();
		UpdateEditorStatusLabel();
	}
	
	/**
	 * Maps edit modes 0 to 3 to the label's text and icon; any other mode value leaves the label
	 * unchanged. A null bank or file name appears as the text null after the prefix, because of
	 * string concatenation.
	 */
	private void UpdateEditorStatusLabel()
	{
		int edit_mode = GetEditMode();
		
		if(edit_mode == 1)
		{
			// Bank mode takes the bundle's bank at the current index and shows the bank icon.
			L6PatchBank bank = GetPatchManager().GetBundle().GetBank(GetCurrentBankIndex());
			m_editor_status_label.setText("Editing bank: " +  (bank == null ? null : bank.GetName()));
			m_editor_status_label.setIcon(m_images.m_bank_icon);
		}
		else if(edit_mode == 0)
		{
			m_editor_status_label.setText("Editing new patch");
			m_editor_status_label.setIcon(null);
		}
		else if(edit_mode == 2)
		{
			File cur_file = GetCurrentFile();
			m_editor_status_label.setText("Editing file: " + (cur_file == null ? null : cur_file.getName()));
			m_editor_status_label.setIcon(L6CommonResources.SmallFileIcons.TONE);
		}
		else if(edit_mode == 3)
		{
			// Bundle mode builds a path from the current patch to find the bundle that owns it.
			// IsFixed then chooses between the bundle and collection wording and icon.
			L6PatchPath path = new L6PatchPath(GetCurrentPatch());
			L6Bundle bundle = path.GetBundle();
			String status;
			L6Image icon;
			if(bundle.IsFixed())
			{
				status = "Editing bundle: ";
				icon = L6CommonResources.SmallFileIcons.BUNDLE;
			}
			else
			{
				status = "Editing collection: ";
				icon = L6CommonResources.SmallFileIcons.COLLECTION;
			}
			m_editor_status_label.setText(status + (bundle == null ? null : bundle.GetName()));
			m_editor_status_label.setIcon(icon);
		}
		
	}
	
	/**
	 * Rebuilds the static body and pickup choice lists from the definitions the device's
	 * coefficient engine has loaded, then refreshes every image and control. The lists are cleared
	 * first, so a reload after kRELOADDEFS starts from empty. A definition without a name is
	 * labelled through L6Assets using its model ID and the device ID.
	 */
	private void UpdateModelLists()
	{
		L6VariaxParamFormats.BODY_MODEL.RemoveAllObjectValuePairs();
		L6VariaxParamFormats.PICKUP_MODEL.RemoveAllObjectValuePairs();
			
		L6VariaxCoefEngine engine = ((L6VariaxDevice)GetDevice()).GetCoefEngine();
			
		// get the models
		L6VariaxCoefEngine.LoadedDefinition[] body_models = engine.GetLoadedBodyModelDefs();
		L6VariaxCoefEngine.LoadedDefinition[] pickup_models = engine.GetLoadedPickupModelDefs();
			
		int devID = GetDevice().GetDeviceID();
			
		// fill out the body model list
		for(int i = 0; i < body_models.length; ++i)
		{
			int modelID = body_models[i].modelID;
			String model_name = body_models[i].name;
			if(model_name == null)
				model_name = L6Assets.GetAssetName(modelID, devID);
			L6VariaxParamFormats.BODY_MODEL.AddObjectValuePair(modelID, model_name);
		}
			
		// fill out the pickup model list
		for(int i = 0; i < pickup_models.length; ++i)
		{
			int modelID = pickup_models[i].modelID;
			String model_name = pickup_models[i].name;
			if(model_name == null)
				model_name = L6Assets.GetAssetName(modelID, devID);
			L6VariaxParamFormats.PICKUP_MODEL.AddObjectValuePair(modelID, model_name);
		}
		
		// Both refreshes run after the lists are filled, so the combos can show the new model
		// names.
		OnUpdateAll();
		UpdateAllControls();
	}
	
	/**
	 * Recomputes every derived view from the current parameters and patch: images, position
	 * buttons, sync icons, panel enablement and metadata fields. It uses m_meta_panel, which
	 * exists only after OnInit's build has run.
	 */
	protected void OnUpdateAll()
	{
		
		UpdateBodyImage();
		UpdatePickupImages();
		UpdateBodyButtonImages();
		UpdateSyncIcons();
		UpdateTuningPanel();
		UpdateToneKnobPanel();
		
		m_meta_panel.UpdateMetaFromPatch(GetCurrentPatch());
		
	}
	
	/**
	 * Patch loads are bracketed by the loading icon, through this hook and OnEndLoadingPatch.
	 */
	protected void OnBeginLoadingPatch()
	{
		ShowLoading(true);
	}
	
	protected void OnEndLoadingPatch()
	{
		ShowLoading(false);
	}
	
	/**
	 * Does nothing until IsInitialized reports true, which guards the GUI fields that OnInit
	 * creates.
	 */
	private void ShowLoading(boolean p_show)
	{
		if(!IsInitialized())
			return;
		
		if(p_show)
		{
			m_loading_icon.setVisible(true);
			
			// Calling update(getGraphics()) draws right away on the calling thread. The other
			// branch only queues a repaint and flushes the toolkit.
			if(FORCE_REPAINT_LOADING_ICON)
			{
				// force paint loading icon
				m_loading_icon.update(m_loading_icon.getGraphics());
			}
			else
			{
				// allow loading icon to repaint for free w/ other components
				m_loading_icon.repaint();
					
				// suggest that java paint components ASAP
				Toolkit.getDefaultToolkit().sync();
			}
		}
		else
		{
			m_loading_icon.setVisible(false);
			m_loading_icon.repaint();
		}
	}
	
	/**
	 * A patch switch can change the current position and the bank on show, so the button images
	 * and the sync icons are both rebuilt.
	 */
	protected void OnPatchSwitched(int bank_index, int patch_index)
	{
		UpdateBodyButtonImages();
		UpdateSyncIcons();
	}
	
	protected void OnPatchDataSet()
	{
	}
	
	/**
	 * Sync changes in other banks are ignored, because only the current bank's five icons are on
	 * screen.
	 */
	public void OnPatchSyncStatusChange(int bank_index, int patch_index, boolean synced)
	{
		
		super.OnPatchSyncStatusChange(bank_index, patch_index, synced);
		
		if(bank_index == GetCurrentBankIndex())
			UpdateSyncIcons();
		
	}

	/**
	 * Reloads the body and wireframe images only when the body model changed, but always
	 * recomputes pickup visibility and the horizontal span each overlay may cover. Acoustic bodies
	 * hide both pickups and disable the pickup and electrical panels. Example: for 51380231 the
	 * span is -74 to 546, so each overlay becomes 620 pixels wide and starts left of its parent's
	 * edge.
	 */
	private void UpdateBodyImage()
	{
		
		// get the current body model
		int body_modelID = GetIntParam(L6VariaxParamMap.BODY_MODEL);
			
		if(body_modelID != m_current_body_image_modelID)
		{
			m_current_body_image_modelID = body_modelID;
			m_body_image.SetImage(LoadBodyImageForModel(m_current_body_image_modelID));
			m_body_wire_image.SetImage(LoadBodyWireframeImageForModel(m_current_body_image_modelID));
		}
		
		boolean e = !L6VariaxParamMap.IsAcousticBody(body_modelID);
		m_pickups_panel.setEnabled(e);
		m_elec_properties_panel.setEnabled(e);
		
		// hide/show pickups
		m_pickup1.setVisible(e);
		m_pickup2.setVisible(e);
		
		// update pickup control ranges
		int left = 20, right = 458;
		
		// Bodies not listed keep the default span of 20 to 458 (438 wide), which matches the
		// bounds both overlays were given in OnInit.
		switch(body_modelID)
		{
			case 51380224: // tele custom
			case 51380225: // tele
			case 51380226: // thinline
				left = -5;
				right = 458;
				break;
				
			case 51380227: // strat
				left = -15;
				right = 483;
				break;
					
			case 51380228: // lester
				left = -8;
				right = 503;
				break;
					
			case 51380229: // lester gold top
				left = -10;
				right = 488;
				break;
					
			case 51380230: // lester black
				left = -25;
				right = 547;
				break;
					
			case 51380231: // lp junior
				left = -74;
				right = 546;
				break;
					
			case 51380232: // special
				left = -28;
				right = 457;
				break;
		
			case 51380233: // firebird
				left = 40;
				right = 458;
				break;
					
			case 51380234: // gretsch
				left = 8;
				right = 499;
				break;
					
			case 51380235: // sparklejet
				left = 0;
				right = 458;
				break;
					
			case 51380236: // ric6
			case 51380237: // ric12
				left = -5;
				right = 458;
				break;
					
			case 51380238: // es 335
				left = 17;
				right = 503;
				break;
					
			case 51380239: // casino
				left = 10;
				right = 458;
				break;
					
			case 51380240: // es 175
				left = 0;
				right = 477;
				break;
					
			case 51380241: // super 400
				left = 8;
				right = 428;
				break;
					
			case 51380248: // sitar
				left = 27;
				right = 415;
				break;
					
			case 51380249: // danelectro
				left = 20;
				right = 458;
				break;
				
			default:
				break;
		}
			
		// Only x and width change; y and height keep their OnInit values. Both overlays share one
		// parent, so a single invalidate and repaint of m_pickup1's parent covers both.
		m_pickup1.setBounds(left, m_pickup1.getY(), right - left, m_pickup1.getHeight());
		m_pickup2.setBounds(left, m_pickup2.getY(), right - left, m_pickup2.getHeight());
		m_pickup1.UpdateImage();
		m_pickup2.UpdateImage();
		m_pickup1.getParent().invalidate();
		m_pickup1.getParent().repaint();
		
	}
	
	/**
	 * Sets each position button's icons from the body model of patch 0 to 4 in the current bank,
	 * and its tooltip to that patch's name. A missing patch uses body -1, which falls back to the
	 * default button image, and gets no tooltip. With no current bank, or a missing bank, the
	 * buttons are disabled but keep their old icons. The current-patch highlight is refreshed in
	 * every case.
	 */
	private void UpdateBodyButtonImages()
	{
		
		int current_bank_index = GetCurrentBankIndex();
		
		if(current_bank_index != -1)
		{
			L6PatchBank bank = GetDevice().GetPatchManager().GetBundle().GetBank(current_bank_index);
			if(bank != null)
			{
				L6Patch position1_patch = bank.GetPatch(0),
						position2_patch = bank.GetPatch(1),
						position3_patch = bank.GetPatch(2),
						position4_patch = bank.GetPatch(3),
						position5_patch = bank.GetPatch(4);
		
				int body_model_id = L6VariaxParamMap.BODY_MODEL;
				
				// get values
				int position1_body = position1_patch == null ? -1 : GetParamMap().GetParamValueInt(position1_patch, body_model_id),
					position2_body = position2_patch == null ? -1 : GetParamMap().GetParamValueInt(position2_patch, body_model_id),
					position3_body = position3_patch == null ? -1 : GetParamMap().GetParamValueInt(position3_patch, body_model_id),
					position4_body = position4_patch == null ? -1 : GetParamMap().GetParamValueInt(position4_patch, body_model_id),
					position5_body = position5_patch == null ? -1 : GetParamMap().GetParamValueInt(position5_patch, body_model_id);
			
				// update images
				SetBodyButtonImages(m_position1_button, position1_body);
				SetBodyButtonImages(m_position2_button, position2_body);
				SetBodyButtonImages(m_position3_button, position3_body);
				SetBodyButtonImages(m_position4_button, position4_body);
				SetBodyButtonImages(m_position5_button, position5_body);
				
				m_position1_button.setToolTipText(position1_patch == null ? null : position1_patch.GetName());
				m_position2_button.setToolTipText(position2_patch == null ? null : position2_patch.GetName());
				m_position3_button.setToolTipText(position3_patch == null ? null : position3_patch.GetName());
				m_position4_button.setToolTipText(position4_patch == null ? null : position4_patch.GetName());
				m_position5_button.setToolTipText(position5_patch == null ? null : position5_patch.GetName());
				
				SetBodyButtonsEnabled(true);
				
			}
			else
				SetBodyButtonsEnabled(false);
		}
		else
			SetBodyButtonsEnabled(false);
	
		SetCurrentBodyButton(GetCurrentPatchIndex());

	}
	
	/**
	 * Shows the unsynchronized marker for each of the five positions whose patch the manager
	 * reports as out of sync. With no current bank, all markers are hidden.
	 */
	private void UpdateSyncIcons()
	{
		int current_bank_index = GetCurrentBankIndex();
		
		if(current_bank_index != -1)
		{
			m_position1_syncicon.setVisible(!GetPatchManager().IsPatchSynchronized(current_bank_index, 0));
			m_position2_syncicon.setVisible(!GetPatchManager().IsPatchSynchronized(current_bank_index, 1));
			m_position3_syncicon.setVisible(!GetPatchManager().IsPatchSynchronized(current_bank_index, 2));
			m_position4_syncicon.setVisible(!GetPatchManager().IsPatchSynchronized(current_bank_index, 3));
			m_position5_syncicon.setVisible(!GetPatchManager().IsPatchSynchronized(current_bank_index, 4));
		}
		else
		{
			m_position1_syncicon.setVisible(false);
			m_position2_syncicon.setVisible(false);
			m_position3_syncicon.setVisible(false);
			m_position4_syncicon.setVisible(false);
			m_position5_syncicon.setVisible(false);
		}
		
	}
	
	private void UpdatePickupImages()
	{
		// set pickup images
		m_pickup1.SetImage(GetPickupImageForModel(GetIntParam(L6VariaxParamMap.PICKUP1_MODEL)));
		m_pickup2.SetImage(GetPickupImageForModel(GetIntParam(L6VariaxParamMap.PICKUP2_MODEL)));
	}
	
	/**
	 * Raises exactly one overlay: pickup 1 for (true, false) and pickup 2 for (false, true).
	 * Calling it with (true, true) or (false, false) leaves the order unchanged.
	 */
	private void PickupToFront(boolean front1, boolean front2)
	{
		if(front1 && !front2)
			L6Panel.ToFront(m_pickup1);
		else if(front2 && !front1)
			L6Panel.ToFront(m_pickup2);
	}

	/**
	 * Decides whether the alternate-tuning and 12-string controls can be used. With m_isTyler set,
	 * tuning is usable only while the device reports no tuning override, and the disabled message
	 * is replaced; otherwise a sitar body disables tuning. The 12-string panel starts from
	 * L6VariaxDevice.ENABLE_ALL_12STR, is forced on for 12-string bodies, and is enabled only when
	 * tuning is enabled too. Example: a 12-string body with the override active leaves both panels
	 * disabled.
	 */
	private void UpdateTuningPanel()
	{
		
		boolean self_tune_enabled = true;
		boolean str12_enabled = L6VariaxDevice.ENABLE_ALL_12STR;
		
		// disable tuning panel if body is sitar
		int body = GetIntParam(L6VariaxParamMap.BODY_MODEL);
		
		L6VariaxDevice dev = ((L6VariaxDevice)GetDevice());
		
		if(m_isTyler)
		{
			m_tuning_panel.SetDialogText("Alt-Tuning Control", "Tyler Variax is controlling alt-tuning. For Workbench alt-tuning control, select MODEL preset on your Tyler Variax.");
			self_tune_enabled = !dev.GetTuningOverride(false);
		}
		else if(L6VariaxParamMap.IsSitarBody(body))
			self_tune_enabled = false;
			
		// 12 string checking
		if(L6VariaxParamMap.Is12StringBody(body))
			str12_enabled = true;
				
		m_tuning_panel.setEnabled(self_tune_enabled);
		m_12str_panel.setEnabled(str12_enabled && self_tune_enabled);
			
	}
	
	/**
	 * Called from OnParamChange and OnUpdateAll, so the knob panel follows TONE_KNOB_SAVE_POSITION
	 * on edits and on full refreshes.
	 */
	private void UpdateToneKnobPanel()
	{
		boolean tone_knob_enabled = GetBooleanParam(L6VariaxParamMap.TONE_KNOB_SAVE_POSITION);
		m_toneknob_panel.setEnabled(tone_knob_enabled);
	}
	
	/**
	 * Builds the button's whole icon set from one body image. The plain image is the rollover and
	 * selected icon, a copy from GetMultiplied(0.7f, 1.0f) is the normal icon, and a copy from
	 * GetMultiplied(1.6f, 1.0f) is the selected-rollover and pressed icon. A null image clears all
	 * five icons.
	 */
	private void SetBodyButtonImages(L6ActionButton button, int modelID)
	{
		L6Image img = GetBodyButtonIconForModel(modelID);
		if(img != null)
		{
			L6Image img_off = img.GetMultiplied(0.7f, 1.0f);
			L6Image img_off_selected = img.GetMultiplied(1.6f, 1.0f);
			button.setIcon(img_off);
			button.setRolloverIcon(img);
			button.setSelectedIcon(img);
			button.setRolloverSelectedIcon(img_off_selected);
			button.setPressedIcon(img_off_selected);
		}
		else
		{
			button.setIcon(null);
			button.setSelectedIcon(null);
			button.setRolloverIcon(null);
			button.setRolloverSelectedIcon(null);
			button.setPressedIcon(null);
		}
	}
	
	/**
	 * Changes only the enabled state; selection and icons are left as they are.
	 */
	private void SetBodyButtonsEnabled(boolean enabled)
	{
		m_position1_button.setEnabled(enabled);
		m_position2_button.setEnabled(enabled);
		m_position3_button.setEnabled(enabled);
		m_position4_button.setEnabled(enabled);
		m_position5_button.setEnabled(enabled);

	}
	
	/**
	 * An index of -1, or any index outside 0 to 4, clears every selection and hides every
	 * active-position icon.
	 */
	private void SetCurrentBodyButton(int button_index)
	{
		m_position1_button.setSelected(button_index == 0);
		m_position2_button.setSelected(button_index == 1);
		m_position3_button.setSelected(button_index == 2);
		m_position4_button.setSelected(button_index == 3);
		m_position5_button.setSelected(button_index == 4);
		
		m_position1_active_icon.setVisible(button_index == 0);
		m_position2_active_icon.setVisible(button_index == 1);
		m_position3_active_icon.setVisible(button_index == 2);
		m_position4_active_icon.setVisible(button_index == 3);
		m_position5_active_icon.setVisible(button_index == 4);
		
	}

	private L6Image GetPickupImageForModel(int modelID)
	{
		return m_images.GetPickupImage(modelID);
	}

	private L6Image GetBodyButtonIconForModel(int modelID)
	{
		return m_images.GetBodyButtonImage(modelID);
	}

	/**
	 * Loads the image at the mapped path on each call. UpdateBodyImage avoids repeated loads by
	 * calling this only when the body ID changes.
	 */
	private L6Image LoadBodyWireframeImageForModel(int modelID)
	{
		return m_images.LoadImg(m_images.GetBodyWireImagePath(modelID));
	}
	
	private L6Image LoadBodyImageForModel(int modelID)
	{
		return m_images.LoadImg(m_images.GetBodyPanelImagePath(modelID));
	}

	/**
	 * Worked cases: a non-local change returns true, a local change to any other parameter returns
	 * true, and a local tone knob change returns the current value of TONE_KNOB_SAVE_POSITION.
	 * This matches OnParamChange, which also drops local tone knob changes while saving is off.
	 */
	protected boolean IsSyncClearedByParamChange(int param, int value, boolean local)
	{
		// local tone knob changes only clear sync when the tone knob is saved with the model
		return !local || param != L6VariaxParamMap.TONE_KNOB_POSITION || GetBooleanParam(L6VariaxParamMap.TONE_KNOB_SAVE_POSITION);
	}
	
	/**
	 * Dispatches button and menu commands by reference equality with the k constants. The position
	 * commands switch to patch 0 to 4 of the current bank and do nothing when there is none. The
	 * two send-edit-buffer commands swallow L6MIDIException. Get and send open their popups
	 * anchored 6 pixels above the bottom of the pressed button.
	 */
	public void OnAction(ActionEvent e)
	{
		String command = e.getActionCommand();
		
		if(command == kSENDPATCH)
		{
			try{SendEditBuffer();}catch(L6MIDIException x){}
		}
		else if(command == kRELOADDEFS)
		{
			((L6VariaxDevice)GetDevice()).GetCoefEngine().LoadDefinitions();
			// Definitions are reloaded in the coefficient engine first, so the rebuilt choice
			// lists include any new models.
			UpdateModelLists();
		}
		else if(command == kSELECT_POSITION_1)
		{
			int bank_index = GetCurrentBankIndex();
			if(bank_index != -1)
				// select button position 1
				SetCurrentPatch(bank_index, 0, true);

		}
		else if(command == kSELECT_POSITION_2)
		{
			int bank_index = GetCurrentBankIndex();
			if(bank_index != -1)
				// select button position 2
				SetCurrentPatch(bank_index, 1, true);

		}
		else if(command == kSELECT_POSITION_3)
		{
			int bank_index = GetCurrentBankIndex();
			if(bank_index != -1)
				// select button position 3
				SetCurrentPatch(bank_index, 2, true);

		}
		else if(command == kSELECT_POSITION_4)
		{
			int bank_index = GetCurrentBankIndex();
			if(bank_index != -1)
				// select button position 4
				SetCurrentPatch(bank_index, 3, true);

		}
		else if(command == kSELECT_POSITION_5)
		{
			int bank_index = GetCurrentBankIndex();
			if(bank_index != -1)
				// select button position 5
				SetCurrentPatch(bank_index, 4, true);

		}
		else if(command == kUPDATE)
		{ 
			try{SendEditBuffer();}catch(L6MIDIException x){};
		}
		else if(command == kSHIFT_FLAT)
		{ 
			ShiftTuning(-1);
		}
		else if(command == kSHIFT_SHARP)
		{ 
			ShiftTuning(1);
		}
		else if(command == kTUNINGPRESETS)
		{ 
			ShowTuningPresetDialog();
		}
		else if(command == kPICKUP1_PRESETS)
		{ 
			ShowPickupPresetDialogInRunnable(0);
		}
		else if(command == kPICKUP2_PRESETS)
		{ 
			ShowPickupPresetDialogInRunnable(1);
		}
		else if(command == kGET)
		{
			Component mb = (Component)e.getSource();
			// Example: for a button 30 pixels high, the popup's top is placed at y 24 relative to
			// the button, overlapping its bottom edge.
			int cy = mb.getHeight() - 6;
			m_getpatch_popup.Show(mb, 0, cy);
		}
		else if(command == kSEND)
		{
			Component mb = (Component)e.getSource();
			int cy = mb.getHeight() - 6;
			m_setpatch_popup.Show(mb, 0, cy);
		}
		else if(command == kPICKUP1_TO_FRONT)
		{
			PickupToFront(true, false); // pickup 1 to front
		}
		else if(command == kPICKUP2_TO_FRONT)
		{
			PickupToFront(false, true); // pickup 2 to front
		}
		else if(command == kRESET_DETUNE)
		{ 
			SetAllStringDetune(0f);
		}
		else if(command == kRESET_SHIFT)
		{ 
			SetAllStringShift(0);
		}
		else if(command == kAUTOSELECTCONTROLS)
		{
			// Defaults are applied only when the box turns on; turning it off leaves the current
			// values alone. Passing true forwards that flag to the final capacitance set.
			if(m_auto_select_control_values.isSelected())
			{				
				UpdateControlValuesFromPickupModels(true);
			}
		}
		else if(command == kTOGGLE_DSP_POLL)
		{
			if(m_dsp_meter != null)
			{
				// The static device flag turns polling on or off. When polling stops, the label is
				// reset to DSP, because OnDSPUsageUpdate writes to the button only while it is
				// selected.
				L6VariaxDevice.POLL_DSP_USAGE = m_dsp_meter.isSelected();
				if(!L6VariaxDevice.POLL_DSP_USAGE)
					m_dsp_meter.setText("DSP");
			}
		}
		else if(command == kSTRINGVOLSETUP)
		{
			// Opened from the String Volume Setup editor menu item added in OnInit.
			new L6VariaxStringVolumeDialog(this, (L6VariaxDevice)GetDevice()).Show();
		}
		
	}
	
	/**
	 * Runs the pickup dialog later on the Swing event thread. The reset-pickup buttons post their
	 * commands to the action thread, and any exception from the dialog is printed rather than
	 * passed on.
	 */
	private void ShowPickupPresetDialogInRunnable(final int mix)
	{
		SwingUtilities.invokeLater(
			new Runnable()
			{
				public void run()
				{
					try{ShowPickupPresetDialog(mix);}
					catch(Exception x){x.printStackTrace();}
				}
			}
		);
	}

	/**
	 * Writes one value to all six mix parameters. Only the last call passes true as its final
	 * argument; SetAllStringDetune, SetAllStringShift and ShiftTuning use the same
	 * one-flag-per-batch pattern.
	 */
	private void SetAllStringMix(float value)
	{
		SetFloatParam(L6VariaxParamMap.STRING1_MIX, value, false, false);
		SetFloatParam(L6VariaxParamMap.STRING2_MIX, value, false, false);
		SetFloatParam(L6VariaxParamMap.STRING3_MIX, value, false, false);
		SetFloatParam(L6VariaxParamMap.STRING4_MIX, value, false, false);
		SetFloatParam(L6VariaxParamMap.STRING5_MIX, value, false, false);
		SetFloatParam(L6VariaxParamMap.STRING6_MIX, value, false, true);
	}

	private void SetAllStringDetune(float value)
	{
		SetFloatParam(L6VariaxParamMap.STRING1_DETUNE, value, false, false);
		SetFloatParam(L6VariaxParamMap.STRING2_DETUNE, value, false, false);
		SetFloatParam(L6VariaxParamMap.STRING3_DETUNE, value, false, false);
		SetFloatParam(L6VariaxParamMap.STRING4_DETUNE, value, false, false);
		SetFloatParam(L6VariaxParamMap.STRING5_DETUNE, value, false, false);
		SetFloatParam(L6VariaxParamMap.STRING6_DETUNE, value, false, true);
	}

	/**
	 * Zero on every string restores the standard offsets; the values are whole steps.
	 */
	private void SetAllStringShift(int value)
	{
		SetIntParam(L6VariaxParamMap.STRING1_TUNING, value, false, false);
		SetIntParam(L6VariaxParamMap.STRING2_TUNING, value, false, false);
		SetIntParam(L6VariaxParamMap.STRING3_TUNING, value, false, false);
		SetIntParam(L6VariaxParamMap.STRING4_TUNING, value, false, false);
		SetIntParam(L6VariaxParamMap.STRING5_TUNING, value, false, false);
		SetIntParam(L6VariaxParamMap.STRING6_TUNING, value, false, true);
	}

	/**
	 * Handles all three popups. Get copies a chosen patch into the current patch, or a chosen
	 * bank's five patches into the current bank. Send copies the current patch over a chosen
	 * patch, or the current bank's five patches over another bank. The bank popup switches the
	 * current bank. Every overwrite asks first, a dialog result of 1 counts as Yes, and any
	 * confirmed copy makes the handler be notified once at the end.
	 */
	public void OnStructuredPopupMenuSelect(L6StructuredPopupMenu menu, Object item)
	{
		
		// ensure container-index links are intact before reading indices
		GetPatchManager().GetBundle().ValidateChildren();
		
		int cur_bank_index = GetCurrentBankIndex();
		
		// check to see if structure changed
		boolean structure_changed = false;
		
		if(menu == m_getpatch_popup)
		{
			if(item instanceof L6Patch)
			{
				L6Patch target_patch = (L6Patch)item;
				
				L6PatchPath path = new L6PatchPath(target_patch);
				
				// Here the dialog is shown before the index check, so an invalid target is turned
				// down only after the user has confirmed.
				if(
					L6Dialog.ShowConfirm(
						this,
						"Replace", 
						"Are you sure you want to replace the " +
						"current Model with '<b>" + target_patch.GetName() + "</b>'?",
						"Yes",
						"No")
					== 1
					&&
					path.IsValidPatchIndex()
				)
				{
					try
					{
						GetPatchManager().SetCurrentPatchData(
							target_patch,
							true,
							false
							);
					}
					catch(L6MIDIException x)
					{
						HandleException(this, x, null);
					}
					
					UpdateBodyButtonImages();
					UpdateAllControls();
					structure_changed = true;
					
				}
			}
			else if(item instanceof L6PatchBank)
			{
				L6PatchBank target_bank = (L6PatchBank)item;
				
				// Unlike the single-patch branches, the bank checks run before the dialog, so the
				// question appears only when a current bank exists and the target index is valid.
				L6PatchPath path = new L6PatchPath(target_bank);
				
				// check for valid source and target banks
				if(
					path.IsValidBankIndex()
					&&
					cur_bank_index != -1
					&&
					L6Dialog.ShowConfirm(
						this,
						"Replace", 
						"Are you sure you want to replace the " +
						"entire current bank with the Models from '<b>" + target_bank.GetName() + "</b>'?",
						"Yes",
						"No")
					== 1
				)
				{
					// Each of the five patch copies has its own try, so a failure at one position
					// is reported and the remaining positions are still attempted.
					int target_bank_index = cur_bank_index;
					
					try
					{
						// set current bank with patches from target bank
						GetPatchManager().SetPatchData(target_bank.GetPatch(0), target_bank_index, 0, true);
					}
					catch(L6MIDIException x)
					{
						HandleException(this, x, null);
					}
					try{GetPatchManager().SetPatchData(target_bank.GetPatch(1), target_bank_index, 1, true);}
					catch(L6MIDIException x){HandleException(this, x, null);}
					try{GetPatchManager().SetPatchData(target_bank.GetPatch(2), target_bank_index, 2, true);}
					catch(L6MIDIException x){HandleException(this, x, null);}
					try{GetPatchManager().SetPatchData(target_bank.GetPatch(3), target_bank_index, 3, true);}
					catch(L6MIDIException x){HandleException(this, x, null);}
					try{GetPatchManager().SetPatchData(target_bank.GetPatch(4), target_bank_index, 4, true);}
					catch(L6MIDIException x){HandleException(this, x, null);}
					
					UpdateBodyButtonImages();
					UpdateAllControls();
					structure_changed = true;
				}
				
			}
		}
		else if(menu == m_setpatch_popup)
		{
			if(item instanceof L6Patch)
			{
				L6Patch target_patch = (L6Patch)item;
				
				L6PatchPath path = new L6PatchPath(target_patch);
				
				if(
					L6Dialog.ShowConfirm(
						this,
						"Replace", 
						"Are you sure you want to replace '<b>" + target_patch.GetName() + "</b>'" +
						" with the current Model?",
						"Yes",
						"No")
					== 1
					&&
					path.IsValidPatchIndex()
				)
				{
					try
					{
						GetPatchManager().SetPatchData(
							GetCurrentPatch(),
							path.GetBankIndex(), path.GetPatchIndex(), 
							true);
					}
					catch(L6MIDIException x)
					{
						HandleException(this, x, null);
					}
					// The position buttons are refreshed only when the overwritten patch is in the
					// bank they show.
					if(path.GetBankIndex() == cur_bank_index)
						// other patch was overwritten
						UpdateBodyButtonImages();
					structure_changed = true;
				}
			}
			else if(item instanceof L6PatchBank)
			{
				L6PatchBank target_bank = (L6PatchBank)item;
				
				// Sending a bank requires a current bank and a valid target that is not the
				// current bank, so a bank is never copied onto itself.
				L6PatchPath path = new L6PatchPath(target_bank);
				
				// check for valid source and target banks
				if(
					cur_bank_index != -1
					&&
					path.IsValidBankIndex()
					&&
					path.GetBankIndex() != cur_bank_index
					&&
					L6Dialog.ShowConfirm(
						this,
						"Replace", 
						"Are you sure you want to replace the entire " +
						"bank '<b>" + target_bank.GetName() + "</b>'" +
						" with Models from the current bank?",
						"Yes",
						"No")
					== 1
				)
				{
					int target_bank_index = path.GetBankIndex();
					try
					{
						// set target bank with patches from current bank
						GetPatchManager().SetPatchData(
							GetPatchManager().GetPatch(cur_bank_index, 0),
							target_bank_index, 0,
							true);
					}
					catch(L6MIDIException x)
					{
						HandleException(this, x, null);
					}
					try
					{
						GetPatchManager().SetPatchData(
							GetPatchManager().GetPatch(cur_bank_index, 1), 
							target_bank_index, 1, 
							true);
					}
					catch(L6MIDIException x)
					{
						HandleException(this, x, null);
					}
					try
					{
						GetPatchManager().SetPatchData(
							GetPatchManager().GetPatch(cur_bank_index, 2), 
							target_bank_index, 2, 
							true);
					}
					catch(L6MIDIException x)
					{
						HandleException(this, x, null);
					}
					try
					{
						GetPatchManager().SetPatchData(
							GetPatchManager().GetPatch(cur_bank_index, 3), 
							target_bank_index, 3, 
							true);
					}
					catch(L6MIDIException x)
					{
						HandleException(this, x, null);
					}
					try
					{
						GetPatchManager().SetPatchData(
							GetPatchManager().GetPatch(cur_bank_index, 4),
							target_bank_index, 4,
							true);
					}
					catch(L6MIDIException x)
					{
						HandleException(this, x, null);
					}
					structure_changed = true;

				}
				
			}

		}
		else if(menu == m_setbank_popup)
		{
			if(item instanceof L6PatchBank)
			{
				L6PatchBank set_bank = (L6PatchBank)item;
				L6PatchPath path = new L6PatchPath(set_bank);
				if(path.IsValidBankIndex())
				{
					int set_bank_index = path.GetBankIndex();
					// When no bank was current, the new bank opens at patch index 1.
					if(set_bank_index != cur_bank_index)
						// set the current bank, keeping the current position if there is one
						SetCurrentPatch(set_bank_index, cur_bank_index == -1 ? 1 : GetCurrentPatchIndex(), true);
				}
			}
		}

		if(structure_changed)
			NotifyHandlerOfBundleStructureChanged();
	}
	
	/**
	 * Keeps the existing set when Load returns null.
	 */
	public void LoadPickupPresets(File file)
	{
		L6VariaxPickupPresets presets = L6VariaxPickupPresets.Load(file);
		if(presets != null)
			m_pickup_presets = presets;
	}

	/**
	 * Offers the bridge, middle and neck positions the coefficient engine defines for the current
	 * body, then writes the chosen default position and angle to the selected pickup. Stored
	 * angles are multiplied by 45, so a default of 0.5 becomes 22.5. Nothing happens if the body
	 * has no defaults or the dialog is cancelled. The angle is set first and the position last,
	 * and only the position call passes true as its final flag.
	 */
	private void ShowPickupPresetDialog(int pickup_index)
	{
		L6VariaxCoefEngine engine = ((L6VariaxDevice)GetDevice()).GetCoefEngine();
		
		L6VariaxCoefEngine.VWPickupDefaults defs = engine.GetPickupDefaults(GetIntParam(L6VariaxParamMap.BODY_MODEL));
			
		if(defs != null)
		{
			PickupPresetDialog dlg =
				new PickupPresetDialog(
					L6VariaxEditor.this,
					defs,
					pickup_index > 0
				);
			
			int loc = dlg.Show();
			
			if(loc != -1)
			{
				float pos = 0f, angle = 0f;
					
				// Dialog IDs: 1 is middle, 2 is neck, and anything else (normally 0) is bridge,
				// matching the PresetItem IDs built in PickupPresetDialog.
				switch(loc)
				{
					case 1: // middle
						pos = defs.m_middle_pos;
						angle = defs.m_middle_angle;
						break;
								
					case 2: // neck
						pos = defs.m_neck_pos;
						angle = defs.m_neck_angle;
						break;
								
					default: // bridge
						pos = defs.m_bridge_pos;
						angle = defs.m_bridge_angle;
						break;
				}

				if(pickup_index == 0)
				{
					SetFloatParam(L6VariaxParamMap.PICKUP1_ANGLE, angle * 45f, true, false);
					SetFloatParam(L6VariaxParamMap.PICKUP1_POSITION, pos, true, true);
				}
				else
				{
					SetFloatParam(L6VariaxParamMap.PICKUP2_ANGLE, angle * 45f, true, false);
					SetFloatParam(L6VariaxParamMap.PICKUP2_POSITION, pos, true, true);
				}
			
			}
		}
	}

	public void SavePickupPresets(File file)
	{
		m_pickup_presets.Save(file);
	}

	/**
	 * Captures the body model plus each pickup's model, enable, position and angle into the
	 * in-memory set. Nothing reaches disk until SavePickupPresets.
	 */
	public void AddPickupPreset(String name)
	{
		m_pickup_presets.AddPreset(
			name,
			GetIntParam(L6VariaxParamMap.BODY_MODEL),
			GetIntParam(L6VariaxParamMap.PICKUP1_MODEL),
			GetBooleanParam(L6VariaxParamMap.PICKUP1_ENABLE),
			GetFloatParam(L6VariaxParamMap.PICKUP1_POSITION),
			GetFloatParam(L6VariaxParamMap.PICKUP1_ANGLE),
			GetIntParam(L6VariaxParamMap.PICKUP2_MODEL),
			GetBooleanParam(L6VariaxParamMap.PICKUP2_ENABLE),
			GetFloatParam(L6VariaxParamMap.PICKUP2_POSITION),
			GetFloatParam(L6VariaxParamMap.PICKUP2_ANGLE)
		);
	}

	/**
	 * Keeps the current set when Load returns null.
	 */
	public void LoadTuningPresets(File file)
	{
		L6VariaxTuningPresets presets = L6VariaxTuningPresets.Load(file);
		if(presets != null)
			m_tuning_presets = presets;
	}

	public void SaveTuningPresets(File file)
	{
		m_tuning_presets.Save(file);
	}

	private void ShowTuningPresetDialog()
	{
		new TuningPresetDialog(this).Show();
	}

	/**
	 * Adds direction to all six tuning offsets. All six are read first, so every write is based on
	 * the values from before the shift. Example: offsets 0, 0, 0, 0, -2, 0 shifted by -1 become
	 * -1, -1, -1, -1, -3, -1.
	 */
	private void ShiftTuning(int direction)
	{
		
		// shift every string by the given number of half steps
		int t1 = GetIntParam(L6VariaxParamMap.STRING1_TUNING),
			t2 = GetIntParam(L6VariaxParamMap.STRING2_TUNING),
			t3 = GetIntParam(L6VariaxParamMap.STRING3_TUNING),
			t4 = GetIntParam(L6VariaxParamMap.STRING4_TUNING),
			t5 = GetIntParam(L6VariaxParamMap.STRING5_TUNING),
			t6 = GetIntParam(L6VariaxParamMap.STRING6_TUNING);
			
		SetIntParam(L6VariaxParamMap.STRING1_TUNING, t1 + direction, true, false);
		SetIntParam(L6VariaxParamMap.STRING2_TUNING, t2 + direction, true, false);
		SetIntParam(L6VariaxParamMap.STRING3_TUNING, t3 + direction, true, false);
		SetIntParam(L6VariaxParamMap.STRING4_TUNING, t4 + direction, true, false);
		SetIntParam(L6VariaxParamMap.STRING5_TUNING, t5 + direction, true, false);
		SetIntParam(L6VariaxParamMap.STRING6_TUNING, t6 + direction, true, true);
		
	}
	
	/**
	 * Adds a three-frame toggle bound to param at (x, y) and returns it so the caller can attach a
	 * mouseover description.
	 */
	private L6ToggleButton CreateToggleSwitch(L6Panel p, int param, int x, int y)
	{
		L6ToggleButton button = new L6ToggleButton(m_images.m_toggle_switch, 1);
		p.Add(button, x, y);
		AddControl(param, button);
		return button;
	}
	
	private L6ParamLabel CreateBigParamLabel(int param, L6Panel p, int x, int y, int w, int h)
	{
		return CreateParamLabel(param, p, x, y, w, h, null, m_param_label_font);
	}
	
	/**
	 * Builds a 708-pixel snap slider with 25 stops carrying tuning values -12 to 12. The loops
	 * space 12 stops evenly on each side of the centre, leaving a 15-pixel gap on each side: the
	 * lower stops are 13 + 29i (13, 42, ... 332) and the upper ones 362 + 320i/11 truncated (362,
	 * 391, ... 682). Each pixel is then scaled by m = 720/708 and divided by 708, so the centre
	 * stop at 347 lands at about 0.498 of the slider.
	 */
	private void CreateStringSlider(L6Panel p, int param, int x, int y)
	{
		
		int width = 708;
		
		// pixel positions of the 25 snap points; the ends and the center are fixed, the rest are interpolated
		int[] pcts = {
			13,0,0,0,0,0,0,0,0,0,0,0,347,0,0,0,0,0,0,0,0,0,0,0,(682)
		};
		
		for(int i = 0; i < 12; ++i)
			pcts[i + 0] = (int)((float)(pcts[12] - 15 - pcts[0]) * i / 11f + pcts[0]); // skipping 12 here
		for(int i = 0; i < 12; ++i)
			pcts[i + 13] = (int)((float)((pcts[24]) - (pcts[12] + 15)) * i / 11f + pcts[12] + 15f); // skipping 12 here
		
		// The slider is exactly as tall as the knob image and is centred on y, then moved down 2
		// pixels.
		int knob_h = m_images.m_string_slider_knob.Height();
		int knob_y = y - knob_h / 2;
		
		L6SnapSlider string_slider = new L6SnapSlider(false, m_images.m_string_slider_knob, null, null, null);
		
		float m = (float)(width + 12) / (float)width;
		
		for(int i = 0; i < 25; ++i)
			string_slider.AddSnapPosition(m * (float)pcts[i] / (float)width, i - 12);
		
		AddControl(param, string_slider);
		
		AddMouseoverDescription(string_slider);
		
		p.Add(string_slider, x, knob_y + 2, width, knob_h);
		
	}
	
	/**
	 * The slider takes the given length along its axis and the image's size across it.
	 */
	private L6Slider CreateSlider(L6Panel p, int param, int x, int y, int size, boolean vertical)
	{
		L6Image slider_image = m_images.m_slider;
		
		L6Slider slider = new L6Slider(vertical, slider_image, null, null, null);
		
		if(vertical)
			p.Add(slider, x, y, slider_image.Width(), size);
		else
			p.Add(slider, x, y, size, slider_image.Height());
		
		AddControl(param, slider);
		
		AddMouseoverDescription(slider);
		
		return slider;
	}
	
	/**
	 * Places the label to the left of (x, y): its left edge is at x - w - 10 and its top at y - 2.
	 * Example: x 100 and w 30 put the label at x 60.
	 */
	private L6ParamLabel CreateMiniParamLabel(L6Panel p, int param, int x, int y, int w, int h, boolean transparent)
	{
		L6ParamLabel label = new L6ParamLabel(transparent);
		label.setFont(m_mini_param_label_font);
		AddControl(param, label);
		AddMouseoverDescription(label);
		p.Add(label, x - w - 2 - 8, y - 2, w, h);
		
		return label;
	}
	
	public void OnPreferenceChanged(L6PreferenceManager prefs, String key)
	{
		
	}
	
	/**
	 * Can run before OnInit's build has created the checkbox, hence the null check. A missing
	 * preference counts as true.
	 */
	public void OnPreferencesLoaded(L6PreferenceManager prefs)
	{
	
		if(m_auto_select_control_values != null)
			m_auto_select_control_values.setSelected(prefs.GetBooleanProperty(PREFKEY_AUTOSELECTCONTROLVALUES, true));
		
	}
		
	public void PanelShown(L6PanelManager manager, int panel_index)
	{
	
	}
			
	/**
	 * Each clip callback restarts the 200 ms visible window in the clip thread.
	 */
	public void OnClipIndicator()
	{
		m_clip_indicator_thread.SetTimer(200);
	}
		
	/**
	 * Shown from the device callback whenever OPT_DSP_OVERLOAD_DIALOG is set.
	 */
	public void OnDSPOverload()
	{
		if(OPT_DSP_OVERLOAD_DIALOG)
			L6MsgDialog.ShowAlert(this, "DSP Overload", "DSP Overload!");
	}
		
	/**
	 * Truncates to a whole percent, so 0.734 shows as 73%. The label is updated only while the
	 * meter exists and is selected.
	 */
	public void OnDSPUsageUpdate(float usage)
	{
		if(m_dsp_meter != null && m_dsp_meter.isSelected())
			m_dsp_meter.setText("" + (int)(usage * 100f) + "%");
	}
		
	/**
	 * The device's override state changed; UpdateTuningPanel reads it again and re-enables or dims
	 * the panels.
	 */
	public void OnTuningOverride(boolean enabled)
	{
		UpdateTuningPanel();
	}
		
	/**
	 * Refreshes the device status icon, creating an unplaced one if this arrives before OnInit's
	 * build. When m_isTyler is set, it asks the device for its tuning override and then updates
	 * the tuning panel from the state the device holds now.
	 */
	protected void OnConnectionStatusChanged(boolean connected)
	{
		if(m_device_status_icon == null)
			m_device_status_icon = new L6DeviceStatusLabel(1);
		
		m_device_status_icon.UpdateDeviceStatus(GetDevice());
		
		if(m_isTyler)
		{
			L6VariaxDevice dev = (L6VariaxDevice)GetDevice();
			
			if(dev != null)
				// query device for current tuning override state
				dev.GetTuningOverride(true);
			
			UpdateTuningPanel();
		}
		
	}
		
	protected void OnBusyStatusChanged(boolean busy)
	{
	
	}
		
	/**
	 * Accepts every patch switch without extra checks.
	 */
	protected boolean OnSetCurrentPatch(L6Patch p, int bank, int patch)
	{
	
		return true;
	}

	/**
	 * Filled in lazily by OnInit through loadClass the first time the default tunings resource
	 * must be extracted, then reused.
	 */
	static Class workbenchAppClass;

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError with the original exception as its
	 * cause, so callers have no checked exception to handle.
	 */
	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch(ClassNotFoundException ex)
		{
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
		}
	}

	/**
	 * Opens a structured popup directly below a component on mouse press. Only mousePressed does
	 * anything.
	 */
	private class PopupButtonPressListener
		implements MouseListener
	{

		private L6StructuredPopupMenu	m_menu = null;
		private Component				m_parent = null;
		
		public PopupButtonPressListener(Component parent, L6StructuredPopupMenu menu)
		{
			m_menu = menu;
			m_parent = parent; 
			m_parent.addMouseListener(this);
		}
		
		public void mouseClicked(MouseEvent e)
		{
			
		}
		
		public void mouseEntered(MouseEvent e)
		{
		
		}
		
		public void mouseExited(MouseEvent e)
		{
			
		}
		
		public void mousePressed(MouseEvent e)
		{
			m_menu.Show(m_parent, 0, m_parent.getHeight());
		}
		
		public void mouseReleased(MouseEvent e)
		{
			
		}
		
	}

	/**
	 * Modal name prompt used when saving a tuning. OK with an empty field shows a message and
	 * keeps the dialog open, and an existing name closes the dialog only after the user agrees to
	 * replace it. Cancel stores null. Show returns whatever m_result holds when the dialog closes.
	 */
	private class TuningPresetNameDialog
		extends L6Dialog
	{
		
		private static final String	kOK = "OK";
		private static final String	kCANCEL = "Cancel";
		
		private JTextField			m_namefield = new JTextField("", 32);
		private String				m_result = null;
		
		public TuningPresetNameDialog(Frame parent)
		{
			super(parent, "Tuning Preset", true);
			
			// add label
			JLabel label1 = new JLabel(L6StaticUtils.StringToTableHTML("Enter a name for the tuning preset:", 300, 5));
			GetPanel().SetBorderLayout();
			GetPanel().Add(label1, BorderLayout.NORTH);
			
			// add text field
			m_namefield.setPreferredSize(new Dimension(260, (int)m_namefield.getPreferredSize().getHeight()));
			GetPanel().Add(CreateCenteredFlowPanel(m_namefield), BorderLayout.CENTER);
			
			// add command buttons
			JButton[] buttons = new JButton[] {
				new CommandButton("OK", this, kOK),
				new CommandButton("Cancel", this, kCANCEL),
			};
			SetDefaultButton(buttons[0]);
			GetPanel().Add(CreateCenteredFlowPanel(buttons), BorderLayout.SOUTH);
			
			pack();
			
		}
		
		public void OnAction(ActionEvent e)
		{
			String comm = e.getActionCommand();
			
			if(comm == kOK)
			{
				m_result = m_namefield.getText();
				// JTextField.getText returns an empty string, not null, for an empty field, so the
				// equals check is the test that catches an empty entry.
				if(m_result == null || m_result.equals(""))
				{
					L6MsgDialog.ShowMsg(this, "Invalid Name", "You must enter a name!");
				}
				else
				{
					// Agreeing to replace closes the dialog with this name; choosing Cancel keeps
					// the dialog open so another name can be entered.
					if(m_tuning_presets.ContainsPreset(m_result))
					{
						// prompt to overwrite
						if(
							L6Dialog.ShowConfirm(
								this,
								"Replace?", 
								"A preset with the name '" + m_result + "' already exists. Do you want to replace it?",
								"Yes",
								"Cancel")
							== 1
						)
							Close();
					}
					else
						Close();
				}
			}
			else if(comm == kCANCEL)
			{
				m_result = null;
				Close();
			}
			
		}
		
		/**
		 * Fills the field with the suggested name, which may be null, and requests focus for it
		 * before the dialog is shown.
		 */
		public String Show(String default_name)
		{
			m_namefield.setText(default_name);
			SetFocusDefaultButton(false);
			m_namefield.requestFocus();
			show();
			return m_result;
		}

	}
	
	/**
	 * Modal chooser that lists only the positions the body defines, in bridge, middle, neck order.
	 * select_top selects the last entry, otherwise the first. With an empty list,
	 * setSelectedIndex(-1) leaves nothing selected and OK returns -1. Show returns the chosen
	 * PresetItem ID, or -1 on cancel.
	 */
	private class PickupPresetDialog
		extends L6Dialog
	{
		
		private static final String		kOK = "ok";
		private static final String		kCANCEL = "cancel";
		private JComboBox				m_location = null;
		private L6VariaxCoefEngine.VWPickupDefaults		m_defs = null;
		private int						m_result = -1;
		
		public PickupPresetDialog(
			Frame parent,
			L6VariaxCoefEngine.VWPickupDefaults defs,
			boolean select_top
		)
		{
				
			super(parent, "Pickup Presets", true);
			
			m_defs = defs;
			
			Vector v = new Vector(3);
			if(m_defs.m_has_bridge)
				v.add(new PresetItem(0, "Bridge"));
			if(m_defs.m_has_middle)
				v.add(new PresetItem(1, "Middle"));
			if(m_defs.m_has_neck)
				v.add(new PresetItem(2, "Neck"));
			m_location = new JComboBox(v);
			
			// add components
			L6Panel p = GetPanel();
			p.SetGridBagLayout();
			L6GridBagConstraints c = new L6GridBagConstraints();
			c.Insets(5, 5, 5, 5);
			c.Anchor(0, 0);
			c.Size(2, 1);
			c.Fill(false, false);
			c.Weight(1, 1);
			c.Pos(0, 0);
			p.Add(new JLabel("Move Pickup to Standard Positions"), c);
			m_location.setMinimumSize(new Dimension(150, 1));
			c.Pos(0, 1);
			p.Add(m_location, c);
			
			// add command buttons
			c.Size(1, 1);
			c.Pos(0, 2);
			c.Anchor(1, 0);
			p.Add(SetDefaultButton(new L6ActionButton("OK", this, kOK)), c);
			c.Pos(1, 2);
			c.Anchor(-1, 0);
			p.Add(new L6ActionButton("Cancel", this, kCANCEL), c);
			
			setLocationRelativeTo(parent);
			
			pack();
			
			m_location.setSelectedIndex(select_top ? v.size() - 1 : 0);
			
		}
		
		public void OnAction(ActionEvent e)
		{
			String comm = e.getActionCommand();
			if(comm == kOK)
			{
				PresetItem item = (PresetItem)m_location.getSelectedItem();
				m_result = item != null ? item.m_ID : -1;
				Close();
			}
			else if(comm == kCANCEL)
			{
				m_result = -1;
				Close();
			}
		}
		
		public int Show()
		{
			show();
			return m_result;
		}
		
		/**
		 * Combo entry that pairs the position ID returned by Show with its display name.
		 */
		private class PresetItem
		{
			public String m_name = null;
			public int m_ID = 0;
			public PresetItem(int ID, String name)
			{
				m_ID = ID;
				m_name = name;
			}
			public String toString()
			{
				return m_name;
			}
		}
		
	}

	/**
	 * Modal manager for m_tuning_presets: a single-select list with load, save, delete and done
	 * buttons, and a double click loads the clicked entry. Loading writes parameters at once,
	 * while saving and deleting change only the in-memory set, which OnEditorDestroyed writes to
	 * the presets file.
	 */
	private class TuningPresetDialog
		extends L6Dialog
	{
		
		private static final String	kLOAD = "load";
		private static final String	kSAVE = "save";
		private static final String	kDELETE = "delete";
		private static final String	kCANCEL = "Cancel";
		
		private JList				m_tuninglist = new JList();
		
		public TuningPresetDialog(Frame parent)
		{		
			super(parent, "Tuning Presets", true);
			
			// add components
			L6Panel p = GetPanel();
			p.SetGridBagLayout();
			L6GridBagConstraints c = new L6GridBagConstraints();
			
			JScrollPane scroll_panel = new JScrollPane(m_tuninglist);
			scroll_panel.setPreferredSize(new Dimension(200, 350));
			c.Clear(0, 0);
			c.Size(1, 6);
			c.Fill(true, true);
			c.Insets(10, 10, 10, 0);
			p.Add(scroll_panel, c);
			
			m_tuninglist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			m_tuninglist.addMouseListener(
				new MouseAdapter()
				{
					public void mouseClicked(MouseEvent event)
					{
						if(event.getClickCount() == 2)
							LoadTuningPreset();	
					}
				}
			);
			
			c.Clear(1, 0);
			c.Size(1, 1);
			c.Fill(true, false);
			c.Insets(10, 10, 10, 10);
			p.Add(SetDefaultButton(new L6ActionButton("Load Selected Tuning", this, kLOAD)), c);
			
			c.Clear(1, 1);
			c.Size(1, 1);
			c.Fill(true, false);
			c.Insets(10, 10, 10, 10);
			p.Add(new L6ActionButton("Save Current Tuning", this, kSAVE), c);
			
			c.Clear(1, 2);
			c.Size(1, 1);
			c.Fill(true, false);
			c.Insets(10, 10, 10, 10);
			p.Add(new L6ActionButton("Delete Selected Tuning", this, kDELETE), c);
			
			c.Clear(1, 3);
			c.Size(1, 3);
			c.Fill(true, false);
			c.Insets(10, 10, 10, 10);
			c.Anchor(0, 1);
			p.Add(new L6ActionButton("Done", this, kCANCEL), c);
			
			
			pack();
				
		}
		
		public void OnAction(ActionEvent e)
		{
			String comm = e.getActionCommand();
			
			if(comm == kLOAD)
			{
				LoadTuningPreset();
			}
			else if(comm == kSAVE)
			{
				AddTuningPreset();
			}
			else if(comm == kDELETE)
			{
				RemoveTuningPreset();
			}
			else if(comm == kCANCEL)
			{
				Close();
			}
			
		}
		
		public void Show()
		{
			UpdateTuningPresets();

			show();
		}
		
		/**
		 * Re-reads the list from the preset set and restores the previous selection if that object
		 * is still in it.
		 */
		private void UpdateTuningPresets()
		{
			Object sel = m_tuninglist.getSelectedValue();
			m_tuninglist.setListData(m_tuning_presets.GetPresets());
			m_tuninglist.setSelectedValue(sel, false);
		}
		
		/**
		 * Asks for a name, prefilled from the current selection, then stores the six tuning
		 * offsets. On a 12-string body the preset is typed as 12-string and also stores the six
		 * mix and six detune values. The list is then refreshed, and the new entry is selected and
		 * scrolled to using the index that AddPreset returns.
		 */
		private void AddTuningPreset()
		{
			// prompt for name
			Object existing_sel = m_tuninglist.getSelectedValue();
			String suggested_name = existing_sel instanceof L6VariaxTuningPresets.Preset ?
				((L6VariaxTuningPresets.Preset)existing_sel).GetName() : null;
			TuningPresetNameDialog naming_dlg = new TuningPresetNameDialog(L6StaticUtils.GetFrame(this));
			String name = naming_dlg.Show(suggested_name);
			if(name != null)
			{
				// note that we save the alt-tuning info here whether or not the GUI has control priority.
				
				int t1 = GetIntParam(L6VariaxParamMap.STRING1_TUNING),
					t2 = GetIntParam(L6VariaxParamMap.STRING2_TUNING),
					t3 = GetIntParam(L6VariaxParamMap.STRING3_TUNING),
					t4 = GetIntParam(L6VariaxParamMap.STRING4_TUNING),
					t5 = GetIntParam(L6VariaxParamMap.STRING5_TUNING),
					t6 = GetIntParam(L6VariaxParamMap.STRING6_TUNING);
					
				L6VariaxTuningPresets.Preset preset = 
					new L6VariaxTuningPresets.Preset(
						name,
						t1, t2, t3, t4, t5, t6);
						
				if(L6VariaxParamMap.Is12StringBody(GetIntParam(L6VariaxParamMap.BODY_MODEL)))
				{
					preset.SetType(L6VariaxTuningPresets.Preset.TYPE_12STR_TUNING);
					preset.SetMix(0, GetFloatParam(L6VariaxParamMap.STRING1_MIX));
					preset.SetMix(1, GetFloatParam(L6VariaxParamMap.STRING2_MIX));
					preset.SetMix(2, GetFloatParam(L6VariaxParamMap.STRING3_MIX));
					preset.SetMix(3, GetFloatParam(L6VariaxParamMap.STRING4_MIX));
					preset.SetMix(4, GetFloatParam(L6VariaxParamMap.STRING5_MIX));
					preset.SetMix(5, GetFloatParam(L6VariaxParamMap.STRING6_MIX));
					preset.SetDetune(0, GetFloatParam(L6VariaxParamMap.STRING1_DETUNE));
					preset.SetDetune(1, GetFloatParam(L6VariaxParamMap.STRING2_DETUNE));
					preset.SetDetune(2, GetFloatParam(L6VariaxParamMap.STRING3_DETUNE));
					preset.SetDetune(3, GetFloatParam(L6VariaxParamMap.STRING4_DETUNE));
					preset.SetDetune(4, GetFloatParam(L6VariaxParamMap.STRING5_DETUNE));
					preset.SetDetune(5, GetFloatParam(L6VariaxParamMap.STRING6_DETUNE));
				}
				
				int loc = m_tuning_presets.AddPreset(preset);
				
				UpdateTuningPresets();
				
				// select and scroll to the added preset
				m_tuninglist.setSelectedValue(m_tuning_presets.GetPreset(loc), true);
			}
			
		}
		
		/**
		 * Applies the selected preset: the 12-string mix and detune values first when it has them,
		 * then the six tunings. If alternate tuning was already on, the last tuning set carries
		 * true as its flag. Otherwise that flag is false, and switching ALT_TUNING_ENABLE on with
		 * true takes its place. A selection that is not a preset, including no selection, does
		 * nothing.
		 */
		private void LoadTuningPreset()
		{
			Object tun_pre = m_tuninglist.getSelectedValue();
			
			if(tun_pre instanceof L6VariaxTuningPresets.Preset)
			{
				L6VariaxTuningPresets.Preset preset = (L6VariaxTuningPresets.Preset)tun_pre;
				
				// load all params
				boolean override = GetBooleanParam(L6VariaxParamMap.ALT_TUNING_ENABLE);
				
				if(preset.Has12StrParams())
				{
					// load mixes
					SetFloatParam(L6VariaxParamMap.STRING1_MIX, preset.GetMix(0), false, false);
					SetFloatParam(L6VariaxParamMap.STRING2_MIX, preset.GetMix(1), false, false);
					SetFloatParam(L6VariaxParamMap.STRING3_MIX, preset.GetMix(2), false, false);
					SetFloatParam(L6VariaxParamMap.STRING4_MIX, preset.GetMix(3), false, false);
					SetFloatParam(L6VariaxParamMap.STRING5_MIX, preset.GetMix(4), false, false);
					SetFloatParam(L6VariaxParamMap.STRING6_MIX, preset.GetMix(5), false, false);
					// load detunes
					SetFloatParam(L6VariaxParamMap.STRING1_DETUNE, preset.GetDetune(0), false, false);
					SetFloatParam(L6VariaxParamMap.STRING2_DETUNE, preset.GetDetune(1), false, false);
					SetFloatParam(L6VariaxParamMap.STRING3_DETUNE, preset.GetDetune(2), false, false);
					SetFloatParam(L6VariaxParamMap.STRING4_DETUNE, preset.GetDetune(3), false, false);
					SetFloatParam(L6VariaxParamMap.STRING5_DETUNE, preset.GetDetune(4), false, false);
					SetFloatParam(L6VariaxParamMap.STRING6_DETUNE, preset.GetDetune(5), false, false);
				}
				
				// load tunings
				SetIntParam(L6VariaxParamMap.STRING1_TUNING, preset.GetTuning(0), false, false);
				SetIntParam(L6VariaxParamMap.STRING2_TUNING, preset.GetTuning(1), false, false);
				SetIntParam(L6VariaxParamMap.STRING3_TUNING, preset.GetTuning(2), false, false);
				SetIntParam(L6VariaxParamMap.STRING4_TUNING, preset.GetTuning(3), false, false);
				SetIntParam(L6VariaxParamMap.STRING5_TUNING, preset.GetTuning(4), false, false);
				SetIntParam(L6VariaxParamMap.STRING6_TUNING, preset.GetTuning(5), false, override);
				
				if(!override)
					SetBooleanParam(L6VariaxParamMap.ALT_TUNING_ENABLE, true, true);
				
			}
			
		}
		
		/**
		 * Clears the selection before removing, so UpdateTuningPresets does not try to restore the
		 * deleted entry. The removal edits the list returned by GetPresets in place.
		 */
		private void RemoveTuningPreset()
		{
			Object tun_pre = m_tuninglist.getSelectedValue();
			
			if(tun_pre == null)
				return;
			
			int option = L6Dialog.ShowConfirm(
							this,
							"Delete?", 
							"Are you sure you want to delete the tuning preset '" +
							tun_pre + "'?",
							"Yes",
							"Cancel");
			if(option == 1)
			{
				m_tuninglist.clearSelection();
				m_tuning_presets.GetPresets().remove(tun_pre);
				UpdateTuningPresets();
			}
			
		}
		
	}
	
	/**
	 * Tree model for the popups, rooted at the patch manager's bundle. With m_show_patches set,
	 * the tree is bundle, then banks, then patches, and patches are the selectable leaves. Without
	 * it, banks are the leaves and have no children.
	 */
	private class PatchSelectPopupModel
		implements L6StructuredPopupMenu.StructuredPopupMenuModel 
	{
		
		private boolean m_show_patches = false;
		
		public PatchSelectPopupModel(boolean show_patches)
		{
			m_show_patches = show_patches;
		}
		
		public Object GetRootObject()
		{
			return GetPatchManager().GetBundle();
		}
		
		public L6StructuredPopupMenu.StructuredPopupMenuItem GetMenuItemForObject(Object obj)
		{
			return new L6StructuredPopupMenu.StructuredPopupMenuItem(obj, GetObjSubElems(obj), GetObjText(obj), GetObjIcon(obj), IsObjLeaf(obj), true);
		}
		
		/**
		 * Bundles expose their banks, and banks expose their patches only in patch mode.
		 * Everything else has no children.
		 */
		private Object GetObjSubElems(Object obj)
		{
			return 
				obj instanceof L6Bundle ? 
					((L6Bundle)obj).GetBanks() : obj instanceof L6PatchBank ?
						(m_show_patches ? ((L6PatchBank)obj).GetPatches() : null) : null;
		}

		private String GetObjText(Object obj)
		{
			return 
				obj instanceof L6Bundle ? 
					"Bundle" : obj instanceof L6PatchBank ?
						((L6PatchBank)obj).GetName() : obj instanceof L6Patch ?
							((L6Patch)obj).GetName() : null;
		}

		/**
		 * Banks get the bank icon. A patch gets the selector icon for its position, clamped to 0
		 * to 4, in the synchronized or unsynchronized form. Example: an out-of-sync patch at index
		 * 6 uses row 4, column 1.
		 */
		private Icon GetObjIcon(Object obj)
		{
			if(obj instanceof L6Bundle)
				return null;
			if(obj instanceof L6PatchBank)
				return m_images.m_bank_icon;
			if(obj instanceof L6Patch)
			{
				int pos = new L6PatchPath((L6Patch)obj).GetPatchIndex();
				if(pos < 0)
					pos = 0;
				else if(pos > 4)
					pos = 4;
				boolean sync = GetPatchManager().IsPatchSynchronized(
						new L6PatchPath((L6Patch)obj).GetBankIndex(),
						new L6PatchPath((L6Patch)obj).GetPatchIndex());
				return m_images.m_selector_switch_icons[pos][sync ? 0 : 1];
			}
			return null;

		}
		
		private boolean IsObjLeaf(Object obj)
		{
			return m_show_patches ? obj instanceof L6Patch : obj instanceof L6PatchBank;
		}
		
	}
	
	/**
	 * Semi-transparent container that, while disabled, lays an invisible label over its children
	 * to catch mouse input. A press over a visible child is remembered, and the matching release
	 * shows the panel's explanation dialog instead of reaching the child. When enabled, the
	 * overlay is hidden and the panel behaves normally.
	 */
	private class DisablePanel
		extends L6AlphaPanel
		implements MouseListener, MouseMotionListener
	{
		
		private JLabel							m_glasslabel = null;
		private String							m_dlgtitle = null;
		private String							m_dlgtext = null;
		private boolean							m_dragging = false,
												m_pressed_on_comp = false;
		
		public DisablePanel(String dlgtitle, String dlgmsg)
		{
			m_dlgtitle = dlgtitle;
			m_dlgtext = dlgmsg;
			
			// invisible label that only catches mouse events over the disabled panel
			m_glasslabel = 
				new JLabel()
				{
					// Paints nothing, so the overlay stays invisible while still receiving mouse
					// events.
					public void paint(Graphics g)
					{
					}
				};
			m_glasslabel.addMouseListener(this);
			m_glasslabel.addMouseMotionListener(this);
			
			Add(m_glasslabel, 0, 0);
			
			m_glasslabel.setVisible(true);
			
			SetAlpha(0.5f);
			
		}
		
		public void SetDialogText(String title, String msg)
		{
			m_dlgtitle = title;
			m_dlgtext = msg;
		}
		
		protected void ShowDisabledMsg()
		{
			L6MsgDialog.ShowAlert(this, m_dlgtitle, m_dlgtext);
		}
		
		/**
		 * Disabling shows the overlay, sizes it to the panel's current size, raises it above every
		 * child and turns on alpha dimming. Enabling hides the overlay and turns dimming off. The
		 * size is taken at each disable, so a panel resized later is covered fully the next time
		 * it is disabled.
		 */
		public void setEnabled(boolean enabled)
		{
			super.setEnabled(enabled);
			m_glasslabel.setVisible(!enabled);
			SetAlphaEnabled(!enabled);
			if(!enabled)
			{
				m_glasslabel.setSize(getWidth(), getHeight());
				ToFront(m_glasslabel);
			}
		}
		
		public void mouseClicked(MouseEvent event)
		{
			
		}
		
		public void mousePressed(MouseEvent event)
		{
			m_pressed_on_comp = IsDisabledCompAt(event);
		}
		
		public void mouseReleased(MouseEvent event)
		{
			if(m_pressed_on_comp) // show the message on release if the press was on a disabled component
			{
				// Consumed so that the release is not processed any further.
				event.consume();
				ShowDisabledMsg();
			}
		}
		
		public void mouseDragged(MouseEvent event)
		{
			
		}
		
		/**
		 * Sends the overlay to the back for a moment so getComponentAt finds the child underneath,
		 * then raises it again. A hit on the overlay itself means no child was found, and becomes
		 * null.
		 */
		private Component GetCompAt(MouseEvent event)
		{
			ToBack(m_glasslabel);
			Component comp = getComponentAt(event.getPoint());
			ToFront(m_glasslabel);
			
			if(comp == m_glasslabel)
				// set to null
				comp = null;
			return comp;
		}
		
		// true if the panel is disabled and a visible component lies under the event
		private boolean IsDisabledCompAt(MouseEvent event)
		{
			Component comp = GetCompAt(event);
			
			if(!isEnabled())
				return comp != null && comp.isVisible();
			return false;
		}
		
		
		public void mouseEntered(MouseEvent event)
		{
			
		}
		
		public void mouseExited(MouseEvent event)
		{
			
		}
		
		public void mouseMoved(MouseEvent event)
		{
			
		}
			
	}
	
}
