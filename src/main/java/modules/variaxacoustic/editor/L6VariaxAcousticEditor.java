/*
 * Builds and runs a fixed-layout Swing editor for one device's patch parameters. The editor covers
 * body model selection with matching images, mic, compression and trim sliders, per-string
 * transpose sliders, 12-string mix and detune knobs, sliders for exotic bodies, patch metadata
 * fields, get and send popups, and a tuning-preset dialog. OnInit places every control once and
 * binds it to a parameter id. OnParamChange then adds the mix lock and the reactions to body
 * changes on top of the base handling, and OnUpdateAll refreshes the body images and decides which
 * lower panels are shown. The tuning-preset set in m_tuning_presets is read from a data file at
 * the end of OnInit, is shared by both preset dialogs, and is written back in OnEditorDestroyed,
 * so OnInit must run first.
 */
package modules.variaxacoustic.editor;

import cmn.l6java.core.IL6ErrorHandler;
import cmn.l6java.core.L6IntHashMap;
import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.device.L6Device;
import cmn.l6java.device.L6DeviceStatusLabel;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.gui.L6AlphaPanel;
import cmn.l6java.gui.L6ComponentGroup;
import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6GridBagConstraints;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6MsgDialog;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.L6SimpleFocusTraversalPolicy;
import cmn.l6java.gui.L6StructuredPopupMenu;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.gui.components.L6ImageLabel;
import cmn.l6java.gui.components.L6ToggleActionButton;
import cmn.l6java.gui.editorcontrols.L6LED;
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

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import line6editbase.editor.L6Editor;
import line6editbase.editor.L6EditorGUIBase;
import line6editbase.editor.L6MetaPanelBase;

import modules.variax.editor.L6VariaxTuningPresets;
import modules.variaxacoustic.device.L6VariaxAcousticDevice;
import modules.variaxacoustic.device.L6VariaxAcousticParamFormats;
import modules.variaxacoustic.device.L6VariaxAcousticParamMap;
import modules.variaxacoustic.device.L6VariaxAcousticPatchManager;

import dalritor.L6DalriTor;

/**
 * Besides the editor base, it serves as the meta panel's handler, the listener for both patch
 * popups, and the device callback handler; device registration is moved in OnDeviceChanged.
 */
public class L6VariaxAcousticEditor extends L6EditorGUIBase implements
		L6MetaPanelBase.MetaPanelHandler,
		L6StructuredPopupMenu.StructuredPopupMenuListener,
		L6VariaxAcousticDevice.VariaxDeviceHandler
{
	/**
	 * Created at field initialisation, before OnInit runs, so the body path maps and shared
	 * control images are ready when the controls are built; GetImageLoader hands this same
	 * instance to the base class.
	 */
	private Images m_images = new Images(getClass(), "images/");
	/**
	 * Starts as an empty set so the preset dialogs always have a collection to show;
	 * LoadTuningPresets replaces it only when a load returns non-null.
	 */
	private L6VariaxTuningPresets m_tuning_presets = new L6VariaxTuningPresets();
	/**
	 * Set in OnInit to tunings.dat inside the editor's data directory; the same file is read at
	 * init and written in OnEditorDestroyed.
	 */
	private File m_tuning_presets_file = null;
	private JLabel m_status_bar = null;
	private JLabel m_editor_status_label = null;
	private L6ImageLabel m_body_image = null;
	/**
	 * Body model id whose images are on screen; starting at -1 means the first UpdateBodyImage
	 * call always loads images, since every registered id is positive.
	 */
	private int m_current_body_image_modelID = -1;
	private L6ImageLabel m_body_wire_image = null;
	private L6ImageLabel m_loading_icon = null;
	/**
	 * Holds the two cover images laid over the tuning area; UpdateTuningPanel shows them only for
	 * exotic bodies, when the tuning and 12-string panels are hidden.
	 */
	private L6ComponentGroup m_tuning_disable_overlay_group = new L6ComponentGroup();
	private L6MetaPanelBase m_meta_panel = null;
	private L6ImageLabel m_clip_indicator = null;
	/**
	 * Single-shot timer created in OnInit; OnClipIndicator restarts it on each clip, so the
	 * indicator stays up while clips keep arriving.
	 */
	private Timer m_clip_timer = null;
	private L6DeviceStatusLabel m_device_status_icon = null;
	/**
	 * Has no action command; only its selected state matters, and OnParamChange reads it to decide
	 * whether one mix change is spread to all six strings.
	 */
	private L6ToggleActionButton m_lock_12str_mix = null;
	/**
	 * m_tuning_panel and m_exotic_panel are placed on the same rectangle (11, 556, 829x120);
	 * UpdateTuningPanel makes only one of them visible for a given body.
	 */
	private DisablePanel m_tuning_panel = null;
	private DisablePanel m_12str_panel = null;
	private L6Panel m_exotic_panel = null;
	private L6ImageLabel m_exoticpanel_shamisen = null;
	private L6ImageLabel m_exoticpanel_sitar = null;
	private Font m_param_label_font = null;
	private Font m_mini_param_label_font = null;
	private L6StructuredPopupMenu m_getpatch_popup = null;
	private L6StructuredPopupMenu m_setpatch_popup = null;
	/**
	 * Action command strings. OnAction compares commands with ==, so each button or menu item must
	 * be registered with these exact constants rather than equal strings built elsewhere.
	 */
	private static final String kSTRINGVOLSETUP = "strvol";
	private static final String kSHIFT_FLAT = "flat";
	private static final String kSHIFT_SHARP = "shrp";
	private static final String kTUNINGPRESETS = "tpres";
	private static final String kRESET_DETUNE = "0det";
	private static final String kRESET_SHIFT = "0tra";
	private static final String kGET = "get";
	private static final String kSEND = "send";
	
	/**
	 * Picks how ShowLoading gets the icon on screen. Off macOS it paints synchronously through
	 * update(); on macOS it calls repaint followed by a toolkit sync.
	 */
	private static boolean FORCE_REPAINT_LOADING_ICON = !L6StaticUtils.IsMacOS();
	
	public L6VariaxAcousticEditor(	L6Editor.EditorHandler handler,
									IL6ErrorHandler err_handler,
									L6PreferenceManager prefs,
									L6Device device)
	{
		super(handler, err_handler, prefs, device, "Variax Acoustic Editor");
	}

	protected L6Editor.ImageLoader GetImageLoader()
	{
		return m_images;
	}

	public int GetInitMaxProgress()
	{
		return 24;
	}
	
	/**
	 * Every control is placed at absolute pixel positions on the background image and bound to its
	 * parameter id, either through AddControl or through the Create helpers. The build order
	 * matters: panels are added to main_panel before their children, and the action thread is
	 * started only after all controls exist. Tuning presets are loaded last, and every path shown
	 * returns true.
	 */
	public boolean OnInit(L6ProgressSignal progress)
	{
		SetBackground(m_images.LoadImg("background.png"));
		AddEditorMenuItem("String Volume Setup", this, kSTRINGVOLSETUP);
		
		L6Panel main_panel = GetPanel();
		
		//status bar
		m_status_bar = new JLabel();
		m_status_bar.setFont(new Font("Verdana", 0, 9));
		// The label is given a fixed 16-pixel row at the bottom and is handed to the base class as
		// the status-bar component.
		main_panel.Add(m_status_bar, 24, 682, 735, 16);
		SetStatusBarComponent(m_status_bar);
		
		setResizable(false);
		CenterOnScreen();

		m_param_label_font = new Font("Verdana", 0, 12);
		m_mini_param_label_font = new Font("Verdana", 0, 9);
		
		//body
		m_body_image = new L6ImageLabel();
		// Filled by UpdateBodyImage with the panel image registered for the current body model; it
		// stays empty until the first update.
		main_panel.Add(m_body_image, 12, 132, 426, 412);
		
		m_editor_status_label = new JLabel();
		main_panel.Add(m_editor_status_label, 21, 19, 228, 23);
		AddMouseoverDescription(m_editor_status_label, "Shows the status of the editor. Click to switch the current bank");
		
		//get and send buttons
		PatchSelectPopupModel popup_model = new PatchSelectPopupModel(true);
		m_getpatch_popup = new L6StructuredPopupMenu(popup_model);
		m_setpatch_popup = new L6StructuredPopupMenu(popup_model);
		
		// Both popups report to OnStructuredPopupMenuSelect, which tells them apart by comparing
		// its source argument with these two fields.
		m_getpatch_popup.AddSelectionListener(this);
		m_setpatch_popup.AddSelectionListener(this);
		
		// Get and send are dispatched through the action thread; OnAction then opens the matching
		// popup just under the pressed button.
		L6ActionButton b_get = m_images.CreateButtonUpDown("buttons/get.png", GetActionThread(), kGET);
		L6ActionButton b_send = m_images.CreateButtonUpDown("buttons/send.png", GetActionThread(), kSEND);
		main_panel.Add(b_get, 635, 6);
		main_panel.Add(b_send, 635, 33);
		
		AddMouseoverDescription(b_get, "Get patch data from other locations in the device browser");
		AddMouseoverDescription(b_send, "Send patch data to other locations in the device browser");
		
		L6Panel body_panel = new L6Panel(m_images.LoadImg("body_panel.png"), false);
		// The extra 7 pixels of height are added to the panel image's own size, giving room below
		// the artwork.
		main_panel.Add(body_panel, 461, 146, body_panel.getWidth(), body_panel.getHeight() + 7);
		
		m_body_wire_image = new L6ImageLabel();
		// Filled by UpdateBodyImage with the wireframe image registered for the current body
		// model.
		body_panel.Add(m_body_wire_image, 101, 3, 238, 148);
		
		AddMouseoverDescription(CreateCombo(	L6VariaxAcousticParamMap.BODY_MODEL,
												body_panel, 101, 165, 239, 23));
		
		// Two-state toggle built from the three-frame toggle strip loaded in Images and bound to
		// REVERB_DEFEAT.
		L6ToggleButton tb_12str = new L6ToggleButton(m_images.m_toggle_switch, 1);
		body_panel.Add(tb_12str, 20, 57);
		AddControl(L6VariaxAcousticParamMap.REVERB_DEFEAT, tb_12str);
		
		// With false, CreateSlider adds the slider 221 pixels wide and as tall as the slider
		// image; its value label sits just to the right at x 268.
		CreateSlider(	body_panel,
						L6VariaxAcousticParamMap.MIC_POSITION,
						45, 236, 221, false);
		
		AddMouseoverDescription(CreateBigParamLabel(L6VariaxAcousticParamMap.MIC_POSITION, body_panel, 268, 237, 85, 20));
		
		CreateSlider(	body_panel,
						L6VariaxAcousticParamMap.COMP_AMOUNT,
						45, 296, 221, false);
		
		AddMouseoverDescription(CreateBigParamLabel(L6VariaxAcousticParamMap.COMP_AMOUNT, body_panel, 268, 297, 85, 20));
		
		CreateSlider(	body_panel,
						L6VariaxAcousticParamMap.TRIM,
						45, 353, 221, false);
		
		AddMouseoverDescription(CreateBigParamLabel(L6VariaxAcousticParamMap.TRIM, body_panel, 268, 352, 85, 20));
		
		//loading icon
		m_loading_icon = new L6ImageLabel(m_images.LoadImg("loading.png"));
		// Stays hidden except while ShowLoading(true) is in effect during a parameter change.
		main_panel.Add(m_loading_icon, 25, 145);
		m_loading_icon.setVisible(false);
		
		//tuning panel
		m_tuning_panel = new DisablePanel(	"No alt-tuning available",
											"The alternate tuning feature is not available when using this body model.");
		m_tuning_panel.SetAbsoluteLayout();
		
		m_tuning_panel.setOpaque(false);
		m_12str_panel = new DisablePanel(	"No 12-String available",
											"12 string tuning is not available when using this body model.");
		m_12str_panel.SetAbsoluteLayout();
		
		m_12str_panel.setOpaque(false);
		main_panel.Add(m_tuning_panel, 11, 556, 829, 120);
		// Called after the panel is placed; the child positions passed to Add afterwards are given
		// in main_panel's range (the panel sits at 11, 556 while its fretboard is added at 130,
		// 589).
		m_tuning_panel.SetComponentAddOffsetByPosition();
		main_panel.Add(m_12str_panel, 23, 593, 69, 85);
		m_12str_panel.SetComponentAddOffsetByPosition();
		L6ImageLabel alttuning_cover = new L6ImageLabel(m_images.LoadImg("altdetailscover.png"));
		L6ImageLabel fretcover = new L6ImageLabel(m_images.LoadImg("0fretcover.png"));
		main_panel.Add(alttuning_cover, 18, 582);
		main_panel.Add(fretcover, 477, 661);
		// The LED and the toggle below are both bound to ALT_TUNE_ENABLE, so the two always
		// reflect the same value.
		L6LED alt_tuning_enable_led = new L6LED(m_images.LoadImg("greenLED.png"), m_images.LoadImg("redLED.png"), 0);
		main_panel.Add(alt_tuning_enable_led, 98, 566);
		AddControl(L6VariaxAcousticParamMap.ALT_TUNE_ENABLE, alt_tuning_enable_led);
		// The strip is loaded as four frames, which are handed to the toggle constructor in the
		// order 0, 1, 3, 2.
		L6Image[] altTuningButtonImgs = m_images.LoadImgArray("buttons/enable.png", 1, 4);
		L6ToggleButton tb_alttuningenable = new L6ToggleButton(	altTuningButtonImgs[0],
																		altTuningButtonImgs[1],
																		altTuningButtonImgs[3],
																		altTuningButtonImgs[2]);
		AddControl(L6VariaxAcousticParamMap.ALT_TUNE_ENABLE, tb_alttuningenable);
		main_panel.Add(tb_alttuningenable, 23, 563);
		AddMouseoverDescription(tb_alttuningenable);
		
		// Both covers start hidden and belong to one group, so UpdateTuningPanel can show or hide
		// them together.
		m_tuning_disable_overlay_group.AddComponent(alttuning_cover);
		m_tuning_disable_overlay_group.AddComponent(fretcover);
		m_tuning_disable_overlay_group.SetVisible(false);
		
		m_tuning_panel.Add(new L6ImageLabel(m_images.LoadImg("fretboard.png")), 130, 589);
		
		// Rows run from string 6 at the top to string 1 at the bottom, about 10 to 11 pixels
		// apart; CreateStringSlider centres each slider on the y given.
		CreateStringSlider(m_tuning_panel, L6VariaxAcousticParamMap.STRING6_TRANSPOSE, 130, 597);
		CreateStringSlider(m_tuning_panel, L6VariaxAcousticParamMap.STRING5_TRANSPOSE, 130, 607);
		CreateStringSlider(m_tuning_panel, L6VariaxAcousticParamMap.STRING4_TRANSPOSE, 130, 618);
		CreateStringSlider(m_tuning_panel, L6VariaxAcousticParamMap.STRING3_TRANSPOSE, 130, 628);
		CreateStringSlider(m_tuning_panel, L6VariaxAcousticParamMap.STRING2_TRANSPOSE, 130, 639);
		CreateStringSlider(m_tuning_panel, L6VariaxAcousticParamMap.STRING1_TRANSPOSE, 130, 650);
		
		// Flat and sharp pass this editor as the listener directly, while get, send and the reset
		// buttons go through the action thread; both kinds end up in OnAction's command checks.
		L6ActionButton b_flat = m_images.CreateButtonUpDown("buttons/flat.png", this, kSHIFT_FLAT);
		L6ActionButton b_sharp = m_images.CreateButtonUpDown("buttons/sharp.png", this, kSHIFT_SHARP);

		m_tuning_panel.Add(b_flat, 454, 566);
		m_tuning_panel.Add(b_sharp, 484, 566);
		AddMouseoverDescription(b_flat, "Shift all strings down one half step");
		AddMouseoverDescription(b_sharp, "Shift all strings up one half step");
		
		L6ActionButton b_tpres = m_images.CreateButtonUpDown("buttons/tuning_presets.png", this, kTUNINGPRESETS);
		m_tuning_panel.Add(b_tpres, 120, 563);
		AddMouseoverDescription(b_tpres, "Click here to manage tuning presets");
		
		// One knob image strip is shared by all twelve tiny knobs in the 12-string panel.
		L6Image[] tiny_knob_imgs = m_images.LoadImgArray("controls/tiny_knob.png", 4, 12);
		
		AddMouseoverDescription(CreateKnob(L6VariaxAcousticParamMap.STRING6_MIX, m_12str_panel, 24, 593, tiny_knob_imgs));
		AddMouseoverDescription(CreateKnob(L6VariaxAcousticParamMap.STRING5_MIX, m_12str_panel, 24, 604, tiny_knob_imgs));
		AddMouseoverDescription(CreateKnob(L6VariaxAcousticParamMap.STRING4_MIX, m_12str_panel, 24, 615, tiny_knob_imgs));
		AddMouseoverDescription(CreateKnob(L6VariaxAcousticParamMap.STRING3_MIX, m_12str_panel, 24, 626, tiny_knob_imgs));
		AddMouseoverDescription(CreateKnob(L6VariaxAcousticParamMap.STRING2_MIX, m_12str_panel, 24, 637, tiny_knob_imgs));
		AddMouseoverDescription(CreateKnob(L6VariaxAcousticParamMap.STRING1_MIX, m_12str_panel, 24, 648, tiny_knob_imgs));
		
		Font detune_font = new Font("Verdana", 0, 8);
		
		// Each mix value label sits 10 pixels right of its knob (knob x 24, label x 34); the same
		// pattern follows for the five other strings.
		L6ParamLabel l = CreateParamLabelTransparent(	L6VariaxAcousticParamMap.STRING6_MIX,
																m_12str_panel, 34, 593, 23, 10, true, Color.black,
																detune_font);
		
		AddMouseoverDescription(l);
		l.SetStripFormat(true);
		l = CreateParamLabelTransparent(L6VariaxAcousticParamMap.STRING5_MIX,
																		m_12str_panel, 34, 604, 23, 10, true, Color.black,
																		detune_font);
		
		AddMouseoverDescription(l);
		l.SetStripFormat(true);
		l = CreateParamLabelTransparent(L6VariaxAcousticParamMap.STRING4_MIX,
																		m_12str_panel, 34, 615, 23, 10, true, Color.black,
																		detune_font);
		
		AddMouseoverDescription(l);
		l.SetStripFormat(true);
		l = CreateParamLabelTransparent(L6VariaxAcousticParamMap.STRING3_MIX,
																		m_12str_panel, 34, 626, 23, 10, true, Color.black,
																		detune_font);
		
		AddMouseoverDescription(l);
		l.SetStripFormat(true);
		l = CreateParamLabelTransparent(L6VariaxAcousticParamMap.STRING2_MIX,
																		m_12str_panel, 34, 637, 23, 10, true, Color.black,
																		detune_font);
		
		AddMouseoverDescription(l);
		l.SetStripFormat(true);
		l = CreateParamLabelTransparent(L6VariaxAcousticParamMap.STRING1_MIX,
																		m_12str_panel, 34, 648, 23, 10, true, Color.black,
																		detune_font);
		
		AddMouseoverDescription(l);
		l.SetStripFormat(true);
		
		AddMouseoverDescription(CreateKnob(L6VariaxAcousticParamMap.STRING6_DETUNE, m_12str_panel, 59, 593,
																			tiny_knob_imgs));
		AddMouseoverDescription(CreateKnob(L6VariaxAcousticParamMap.STRING5_DETUNE, m_12str_panel, 59, 604, tiny_knob_imgs));
		AddMouseoverDescription(CreateKnob(L6VariaxAcousticParamMap.STRING4_DETUNE, m_12str_panel, 59, 615, tiny_knob_imgs));
		AddMouseoverDescription(CreateKnob(L6VariaxAcousticParamMap.STRING3_DETUNE, m_12str_panel, 59, 626, tiny_knob_imgs));
		AddMouseoverDescription(CreateKnob(L6VariaxAcousticParamMap.STRING2_DETUNE, m_12str_panel, 59, 637, tiny_knob_imgs));
		AddMouseoverDescription(CreateKnob(L6VariaxAcousticParamMap.STRING1_DETUNE, m_12str_panel, 59, 648, tiny_knob_imgs));
		l = CreateParamLabelTransparent(L6VariaxAcousticParamMap.STRING6_DETUNE,
																		m_12str_panel, 69, 593, 23, 10, true, Color.black,
																		detune_font);
		
		AddMouseoverDescription(l);
		l.SetStripFormat(true);
		// Detune labels replace the parameter's default display with the low-resolution cents
		// format.
		l.GetCore().SetFormatOverride(L6VariaxAcousticParamFormats.CENTS_LOWRES);
		l = CreateParamLabelTransparent(L6VariaxAcousticParamMap.STRING5_DETUNE,
																		m_12str_panel, 69, 604, 23, 10, true, Color.black,
																		detune_font);
		
		AddMouseoverDescription(l);
		l.SetStripFormat(true);
		l.GetCore().SetFormatOverride(L6VariaxAcousticParamFormats.CENTS_LOWRES);
		l = CreateParamLabelTransparent(L6VariaxAcousticParamMap.STRING4_DETUNE,
																		m_12str_panel, 69, 615, 23, 10, true, Color.black,
																		detune_font);
		
		AddMouseoverDescription(l);
		l.SetStripFormat(true);
		l.GetCore().SetFormatOverride(L6VariaxAcousticParamFormats.CENTS_LOWRES);
		l = CreateParamLabelTransparent(L6VariaxAcousticParamMap.STRING3_DETUNE,
																		m_12str_panel, 69, 626, 23, 10, true, Color.black,
																		detune_font);
		
		AddMouseoverDescription(l);
		l.SetStripFormat(true);
		l.GetCore().SetFormatOverride(L6VariaxAcousticParamFormats.CENTS_LOWRES);
		l = CreateParamLabelTransparent(L6VariaxAcousticParamMap.STRING2_DETUNE,
																		m_12str_panel, 69, 637, 23, 10, true, Color.black,
																		detune_font);
		
		AddMouseoverDescription(l);
		l.SetStripFormat(true);
		l.GetCore().SetFormatOverride(L6VariaxAcousticParamFormats.CENTS_LOWRES);
		l = CreateParamLabelTransparent(L6VariaxAcousticParamMap.STRING1_DETUNE,
																		m_12str_panel, 69, 648, 23, 10, true, Color.black,
																		detune_font);
		
		AddMouseoverDescription(l);
		l.SetStripFormat(true);
		l.GetCore().SetFormatOverride(L6VariaxAcousticParamFormats.CENTS_LOWRES);
		
		// Each transpose row gets two labels: an editable number at x 93 here, and a read-only
		// note label at x 112 further down.
		l = CreateParamLabelTransparent(L6VariaxAcousticParamMap.STRING6_TRANSPOSE,
																		m_tuning_panel, 93, 593, 18, 10, true, Color.black,
																		detune_font);
		
		AddMouseoverDescription(l);
		l.SetStripFormat(true);
		l = CreateParamLabelTransparent(L6VariaxAcousticParamMap.STRING5_TRANSPOSE,
																		m_tuning_panel, 93, 604, 18, 10, true, Color.black,
																		detune_font);
		
		AddMouseoverDescription(l);
		l.SetStripFormat(true);
		l = CreateParamLabelTransparent(L6VariaxAcousticParamMap.STRING4_TRANSPOSE,
																		m_tuning_panel, 93, 615, 18, 10, true, Color.black,
																		detune_font);
		
		AddMouseoverDescription(l);
		l.SetStripFormat(true);
		l = CreateParamLabelTransparent(L6VariaxAcousticParamMap.STRING3_TRANSPOSE,
																		m_tuning_panel, 93, 626, 18, 10, true, Color.black,
																		detune_font);
		
		AddMouseoverDescription(l);
		l.SetStripFormat(true);
		l = CreateParamLabelTransparent(L6VariaxAcousticParamMap.STRING2_TRANSPOSE,
																		m_tuning_panel, 93, 637, 18, 10, true, Color.black,
																		detune_font);
		
		AddMouseoverDescription(l);
		l.SetStripFormat(true);
		l = CreateParamLabelTransparent(L6VariaxAcousticParamMap.STRING1_TRANSPOSE,
																		m_tuning_panel, 93, 648, 18, 10, true, Color.black,
																		detune_font);
		
		AddMouseoverDescription(l);
		l.SetStripFormat(true);
		
		l = CreateParamLabelTransparent(L6VariaxAcousticParamMap.STRING6_TRANSPOSE,
																		m_tuning_panel, 112, 593, 16, 10, true, Color.black,
																		detune_font);
		
		AddMouseoverDescription(l);
		// Read-only note label for string 6. Each string passes its own constant to
		// NoteTransposeFormat, so a constant must move with its row if rows are reordered.
		l.GetCore().SetFormatOverride(new L6VariaxAcousticParamFormats.NoteTransposeFormat(0x8));
		l.SetEditable(false);
		l = CreateParamLabelTransparent(L6VariaxAcousticParamMap.STRING5_TRANSPOSE,
																		m_tuning_panel, 112, 604, 16, 10, true, Color.black,
																		detune_font);
		
		AddMouseoverDescription(l);
		l.GetCore().SetFormatOverride(new L6VariaxAcousticParamFormats.NoteTransposeFormat(0x3));
		l.SetEditable(false);
		l = CreateParamLabelTransparent(L6VariaxAcousticParamMap.STRING4_TRANSPOSE,
																		m_tuning_panel, 112, 615, 16, 10, true, Color.black,
																		detune_font);
		
		AddMouseoverDescription(l);
		l.GetCore().SetFormatOverride(new L6VariaxAcousticParamFormats.NoteTransposeFormat(0xb));
		l.SetEditable(false);
		l = CreateParamLabelTransparent(L6VariaxAcousticParamMap.STRING3_TRANSPOSE,
																		m_tuning_panel, 112, 626, 16, 10, true, Color.black,
																		detune_font);
		
		AddMouseoverDescription(l);
		l.GetCore().SetFormatOverride(new L6VariaxAcousticParamFormats.NoteTransposeFormat(0x6));
		l.SetEditable(false);
		l = CreateParamLabelTransparent(L6VariaxAcousticParamMap.STRING2_TRANSPOSE,
																		m_tuning_panel, 112, 637, 16, 10, true, Color.black,
																		detune_font);
		
		AddMouseoverDescription(l);
		l.GetCore().SetFormatOverride(new L6VariaxAcousticParamFormats.NoteTransposeFormat(0x1));
		l.SetEditable(false);
		l = CreateParamLabelTransparent(L6VariaxAcousticParamMap.STRING1_TRANSPOSE,
																		m_tuning_panel, 112, 648, 16, 10, true, Color.black,
																		detune_font);
		
		AddMouseoverDescription(l);
		l.GetCore().SetFormatOverride(new L6VariaxAcousticParamFormats.NoteTransposeFormat(0x8));
		l.SetEditable(false);
		
		// A two-frame strip (up and down) shared by both reset buttons.
		L6Image reset_button_imgs_1[] = m_images.LoadImgArray("buttons/small_reset.png", 1, 2);
		
		// kRESET_DETUNE zeroes all six 12-string detunes, and kRESET_SHIFT sets all six transposes
		// back to 0 through SetAllStringShift.
		L6ActionButton bRes1 = new L6ActionButton(	reset_button_imgs_1[0], reset_button_imgs_1[1],
																		GetActionThread(), kRESET_DETUNE);
		L6ActionButton bRes2 = new L6ActionButton(	reset_button_imgs_1[0], reset_button_imgs_1[1],
																		GetActionThread(), kRESET_SHIFT);
		
		AddMouseoverDescription(bRes1, "Reset all 12-string detune amounts to zero");
		AddMouseoverDescription(bRes2, "Reset tuning to standard");
		m_12str_panel.Add(bRes1, 67, 660);
		m_tuning_panel.Add(bRes2, 95, 660);
		
		// The command is null because the button only holds a selected state; nothing in OnAction
		// handles it.
		m_lock_12str_mix = m_images.CreateToggleButtonUpPressedDownpressedDown("buttons/lock.png", GetActionThread(), null);
		AddMouseoverDescription(m_lock_12str_mix, "Link all 12-string mix controls together");
		m_12str_panel.Add(m_lock_12str_mix, 21, 660);
		
		//exotic instruments
		m_exotic_panel = new L6Panel();
		m_exotic_panel.SetAbsoluteLayout();
		m_exotic_panel.setOpaque(false);
		// Same rectangle as m_tuning_panel, with the same coordinate convention for its children;
		// UpdateTuningPanel shows this panel only for exotic bodies.
		main_panel.Add(m_exotic_panel, 11, 556, 829, 120);
		m_exotic_panel.SetComponentAddOffsetByPosition();
		
		// Both settings images sit at the same spot; UpdateTuningPanel shows at most one of them,
		// chosen by body id.
		m_exoticpanel_shamisen = new L6ImageLabel(m_images.LoadImg("shamisensettings.png"));
		m_exotic_panel.Add(m_exoticpanel_shamisen, 239, 575);
		m_exoticpanel_sitar = new L6ImageLabel(m_images.LoadImg("sitarsettings.png"));
		m_exotic_panel.Add(m_exoticpanel_sitar, 239, 575);
		
		// Changes to BODY_PARAM_1 and BODY_PARAM_2 also lead to MergePitchParams in OnParamChange,
		// but only while the current body is not exotic.
		CreateSlider(m_exotic_panel, L6VariaxAcousticParamMap.BODY_PARAM_1,
						337, 577, 221, false);
		
		AddMouseoverDescription(CreateBigParamLabel(L6VariaxAcousticParamMap.BODY_PARAM_1, m_exotic_panel, 558, 578, 75, 20));
		
		CreateSlider(m_exotic_panel, L6VariaxAcousticParamMap.BODY_PARAM_2,
						337, 633, 221, false);
		
		AddMouseoverDescription(CreateBigParamLabel(L6VariaxAcousticParamMap.BODY_PARAM_2, m_exotic_panel, 558, 633, 75, 20));

		m_meta_panel = new L6MetaPanelBase(this);
		
		// The name and author fields are capped at the maximum name length the product constants
		// give for the connected device id.
		int max_meta_data_chars = L6ProductConstants.GetMaxNameCharsForDevice(GetDevice().GetDeviceID());
		
		L6MetaPanelBase.TextFieldMetaControl patch_name =
			m_meta_panel.CreateNameTextField(max_meta_data_chars);
		
		// IAUT and ICMT are the meta keys under which the meta panel stores the author and notes
		// fields.
		L6MetaPanelBase.TextFieldMetaControl author_name =
			m_meta_panel.CreateMetaTextField(max_meta_data_chars, "IAUT");
		
		L6MetaPanelBase.TextAreaMetaControl notes =
			m_meta_panel.CreateMetaTextArea("ICMT");
		
		AddMouseoverDescription(patch_name, "The name of this Model");
		AddMouseoverDescription(author_name, "The author of this Model");
		AddMouseoverDescription(notes, "Notes relating to this patch");
		
		// Tab moves only among name, author and notes, wrapping from notes back to name;
		// main_panel is made the focus cycle root so the policy applies.
		L6SimpleFocusTraversalPolicy comp_policy = new L6SimpleFocusTraversalPolicy();
		main_panel.setFocusCycleRoot(true);
		main_panel.setFocusTraversalPolicy(comp_policy);
		
		comp_policy.AddComponent(patch_name);
		comp_policy.AddComponent(author_name);
		comp_policy.AddComponent(notes);
		comp_policy.SetWraps(true);
		comp_policy.SetFocusDefault(false);
		
		main_panel.Add(patch_name, 82, 65, 227, 22);
		main_panel.Add(author_name, 82, 90, 227, 22);
		
		// The notes area sits in a transparent, borderless scroll pane with no horizontal bar and
		// a vertical bar that is always shown, so the background art shows around the text.
		JScrollPane notes_scroll_pane = new JScrollPane(notes);
		
		notes.setFont(patch_name.getFont());
		notes_scroll_pane.setOpaque(false);
		notes_scroll_pane.getViewport().setOpaque(false);
		
		notes_scroll_pane.setBorder(null);
		notes_scroll_pane.setHorizontalScrollBarPolicy(	JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		notes_scroll_pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		main_panel.Add(notes_scroll_pane, 381, 67, 297, 45);
		
		m_device_status_icon = new L6DeviceStatusLabel(1);
		// Anchored 33 pixels in from the bottom-right corner, so main_panel must already have its
		// final size at this point.
		main_panel.Add(m_device_status_icon, main_panel.getWidth() - 33, main_panel.getHeight() - 33);
		
		AddMouseoverDescription(m_device_status_icon, "Shows the status of the connected device");
		
		m_clip_indicator = new L6ImageLabel(m_images.LoadImg("clip.png"));
		main_panel.Add(m_clip_indicator, 790, 8);
		m_clip_indicator.setVisible(false);
		
		// hides the clip indicator 200 ms after the last clip
		m_clip_timer = new Timer(200, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_clip_indicator.setVisible(false);
			}
		});
		// Single shot: the indicator hides once, 200 ms after the latest restart.
		m_clip_timer.setRepeats(false);
		
		// Started only after every control and listener above exists.
		GetActionThread().Start();
		
		m_tuning_presets_file = new File(GetDataDir(), "tunings.dat");
		
		if (!m_tuning_presets_file.exists())
		{
			// On first run the bundled default presets are copied out of the resources next to
			// L6DalriTor; if loading then fails, the empty set from field initialisation remains.
			L6StaticUtils.ExtractResource(	L6DalriTor.class, "default_tunings.dat", m_tuning_presets_file);
		}
		
		LoadTuningPresets(m_tuning_presets_file);
		return true;
	}

	/**
	 * Both the timer and the file are set in OnInit, so this must not run before OnInit. Saving
	 * here keeps preset edits made during the session.
	 */
	protected void OnEditorDestroyed()
	{	
		m_clip_timer.stop();
		SaveTuningPresets(m_tuning_presets_file);
	}

	/**
	 * Every parameter change counts as clearing sync, whatever the parameter, value or commit
	 * flag.
	 */
	protected boolean IsSyncClearedByParamChange(int param_id, int value, boolean commit)
	{
		return true;
	}
	
	/**
	 * Commands are matched by reference against the constants above, and any unmatched command is
	 * ignored.
	 */
	public void OnAction(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		
		if (cmd == kSHIFT_FLAT)
		{
			ShiftTuning(-1);
		}
		else if (cmd == kSHIFT_SHARP)
		{
			ShiftTuning(1);
		}
		else if (cmd == kTUNINGPRESETS)
		{
			ShowTuningPresetDialog();
		}
		else if (cmd == kGET)
		{
			Component comp = (Component) e.getSource();
			// The popup opens at y = height - 6, overlapping the button's bottom 6 pixels; for a
			// 24-pixel button it opens at y 18.
			m_getpatch_popup.Show(comp, 0, comp.getHeight() - 6);
		}
		else if (cmd == kSEND)
		{
			Component comp = (Component) e.getSource();
			m_setpatch_popup.Show(comp, 0, comp.getHeight() - 6);
		}
		else if (cmd == kRESET_DETUNE)
		{
			SetAllStringDetune(0.0f);
		}
		else if (cmd == kRESET_SHIFT)
		{
			SetAllStringShift(0);
		}
		else if (cmd == kSTRINGVOLSETUP)
		{
			// A new dialog is built on each request. The cast requires the current device to be an
			// L6VariaxAcousticDevice; any other type throws ClassCastException.
			new L6VariaxAcousticStringVolumeDialog(this, (L6VariaxAcousticDevice) GetDevice()).Show();
		}
	}

	protected void OnBeginLoadingPatch()
	{
	}

	protected void OnBusyStatusChanged(boolean bln_busy)
	{
	}

	protected void OnConnectionStatusChanged(boolean connected)
	{
		// Refreshes the status icon from whichever device the editor currently holds.
		m_device_status_icon.UpdateDeviceStatus(GetDevice());
	}

	protected void OnEndLoadingPatch()
	{
	}

	protected void OnPatchSwitched(int channel, int index)
	{
	}

	public void OnPreferenceChanged(L6PreferenceManager prefs, String key)
	{
	}

	public void OnPreferencesLoaded(L6PreferenceManager prefs)
	{
	}

	protected boolean OnSetCurrentPatch(L6Patch patch, int bank, int patch_index)
	{
		return true;
	}
	
	/**
	 * Does nothing before the editor is initialised, which also covers calls made before OnInit
	 * has created the icon.
	 */
	private void ShowLoading(boolean visible)
	{
		if (!IsInitialized())
		{
			return;
		}
		if (visible)
		{
			m_loading_icon.setVisible(true);
			
			if (FORCE_REPAINT_LOADING_ICON)
			{
				// update() paints the icon now with the label's own Graphics, rather than queueing
				// a repaint that would wait until the current event finishes.
				m_loading_icon.update(m_loading_icon.getGraphics());
			}
			else
			{
				m_loading_icon.repaint();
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
	 * The whole handling is bracketed by ShowLoading(true) and ShowLoading(false), so the loading
	 * icon is visible while the base class and the follow-up steps run.
	 */
	protected void OnParamChange(int param, int value, boolean commit)
	{	
		ShowLoading(true);
		
		boolean super_called = true;
		// Mix parameters carry a float packed as raw IEEE bits in the int; for example 0x3F800000
		// becomes 1.0f. The result is used only in the mix branch.
		float f = Float.intBitsToFloat(value);
		
		switch (param)
		{
			case L6VariaxAcousticParamMap.STRING1_MIX:
			case L6VariaxAcousticParamMap.STRING2_MIX:
			case L6VariaxAcousticParamMap.STRING3_MIX:
			case L6VariaxAcousticParamMap.STRING4_MIX:
			case L6VariaxAcousticParamMap.STRING5_MIX:
			case L6VariaxAcousticParamMap.STRING6_MIX:
			
				// Only uncommitted changes are spread. For example, with the lock on, dragging
				// string 3's mix to 0.5 sets all six mixes to 0.5 and skips the base handler for
				// this call; a committed change goes to the base handler for that one string as
				// usual.
				if (!commit && m_lock_12str_mix.isSelected())
				{
					SetAllStringMix(f);
					super_called = false;
				}
			
				break;
		}
		
		if (super_called)
		{
			super.OnParamChange(param, value, commit);
		}
		
		// This second switch runs after super.OnParamChange, so its reactions come after the base
		// class has handled the new value.
		switch (param)
		{
			case L6VariaxAcousticParamMap.BODY_MODEL:
				// A body change can change which panels and images apply, so every control is
				// refreshed.
				UpdateAllControls();
				break;
				
			case L6VariaxAcousticParamMap.BODY_PARAM_1:
			case L6VariaxAcousticParamMap.BODY_PARAM_2:
			
				// Exotic bodies skip the merge; for the others, the body parameter change merges
				// the edit buffer using the same commit flag.
				if (!L6VariaxAcousticParamMap.IsExoticBody(GetParam(L6VariaxAcousticParamMap.BODY_MODEL)))
				{
					MergePitchParams(commit);
				}
				
				break;
		}
		
		// Reached on every path, so the icon never stays up after a change.
		ShowLoading(false);
	}

	protected void OnEditModeChanged(int edit_mode)
	{
		UpdateEditorStatusLabel();
	}

	protected void OnBundleStructureChanged()
	{
		UpdateEditorStatusLabel();
	}

	public void OnDeviceChanged(L6Device old_device, L6Device new_device)
	{
		// Detaches from the old device first, so it stops calling back into this editor, then
		// attaches to the new one.
		SetVariaxDevHandler(old_device, null);
		SetVariaxDevHandler(new_device, this);
	}
	
	private void SetVariaxDevHandler(L6Device dev, L6VariaxAcousticDevice.VariaxDeviceHandler handler)
	{
		// instanceof is false for null and for any other device type, so those cases do nothing.
		if (dev instanceof L6VariaxAcousticDevice)
		{
			((L6VariaxAcousticDevice) dev).SetHandler(handler);
		}
	}
	
	public void OnClipIndicator()
	{
		// The callback may arrive on any thread, so the Swing work is posted to the event thread.
		// The null check drops clips that arrive before OnInit has created the timer.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (m_clip_timer != null)
				{
					m_clip_indicator.setVisible(true);
					m_clip_timer.restart();
				}
			}
		});
	}

	public void OnDSPOverload()
	{	
	
	}
	
	public void OnDSPUsageUpdate(float usage)
	{
	
	}
	
	public void OnPitchEditModeChange(boolean edit_mode)
	{
		// Leaving pitch edit mode merges the edit buffer without committing; entering it does
		// nothing here.
		if (!edit_mode)
		{
			MergeEditBuffer(false);
		}
	}
	
	private void MergePitchParams(boolean commit)
	{
		MergeEditBuffer(commit);
	}
	
	/**
	 * Only the sixth call passes true as the last argument; the same first-five-false, last-true
	 * pattern appears in SetAllStringDetune and SetAllStringShift, so keep the STRING6 call last
	 * when editing.
	 */
	private void SetAllStringMix(float mix)
	{
		SetFloatParam(L6VariaxAcousticParamMap.STRING1_MIX,
																		mix, false, false);
		SetFloatParam(L6VariaxAcousticParamMap.STRING2_MIX,
																		mix, false, false);
		SetFloatParam(L6VariaxAcousticParamMap.STRING3_MIX,
																		mix, false, false);
		SetFloatParam(L6VariaxAcousticParamMap.STRING4_MIX,
																		mix, false, false);
		SetFloatParam(L6VariaxAcousticParamMap.STRING5_MIX,
																		mix, false, false);
																		
		SetFloatParam(L6VariaxAcousticParamMap.STRING6_MIX,
																		mix, false, true);
	}
	
	private void SetAllStringDetune(float detune)
	{
		SetFloatParam(L6VariaxAcousticParamMap.STRING1_DETUNE,
																		detune, false, false);
		SetFloatParam(L6VariaxAcousticParamMap.STRING2_DETUNE,
																		detune, false, false);
		SetFloatParam(L6VariaxAcousticParamMap.STRING3_DETUNE,
																		detune, false, false);
		SetFloatParam(L6VariaxAcousticParamMap.STRING4_DETUNE,
																		detune, false, false);
		SetFloatParam(L6VariaxAcousticParamMap.STRING5_DETUNE,
																		detune, false, false);
																		
		SetFloatParam(L6VariaxAcousticParamMap.STRING6_DETUNE,
																		detune, false, true);
	}

	private void SetAllStringShift(int shift)
	{
		SetIntParam(L6VariaxAcousticParamMap.STRING1_TRANSPOSE,
																	shift, false, false);
		SetIntParam(L6VariaxAcousticParamMap.STRING2_TRANSPOSE,
																	shift, false, false);
		SetIntParam(L6VariaxAcousticParamMap.STRING3_TRANSPOSE,
																	shift, false, false);
		SetIntParam(L6VariaxAcousticParamMap.STRING4_TRANSPOSE,
																	shift, false, false);
		SetIntParam(L6VariaxAcousticParamMap.STRING5_TRANSPOSE,
																	shift, false, false);
																	
		SetIntParam(L6VariaxAcousticParamMap.STRING6_TRANSPOSE,
																	shift, false, true);
	}

	/**
	 * All six values are read before any is written, and each is then set to its old value plus
	 * shift, with no clamping here. For example, transposes 0, 0, 0, 0, -2, -2 with flat (-1)
	 * become -1, -1, -1, -1, -3, -3.
	 */
	private void ShiftTuning(int shift)
	{
		int param_0 = GetIntParam(L6VariaxAcousticParamMap.STRING1_TRANSPOSE);
		int param_1 = GetIntParam(L6VariaxAcousticParamMap.STRING2_TRANSPOSE);
		int param_2 = GetIntParam(L6VariaxAcousticParamMap.STRING3_TRANSPOSE);
		int param_3 = GetIntParam(L6VariaxAcousticParamMap.STRING4_TRANSPOSE);
		int param_4 = GetIntParam(L6VariaxAcousticParamMap.STRING5_TRANSPOSE);
		int param_5 = GetIntParam(L6VariaxAcousticParamMap.STRING6_TRANSPOSE);
		SetIntParam(L6VariaxAcousticParamMap.STRING1_TRANSPOSE, param_0 + shift,
																	true, false);
		SetIntParam(L6VariaxAcousticParamMap.STRING2_TRANSPOSE, param_1 + shift,
																	true, false);
		SetIntParam(L6VariaxAcousticParamMap.STRING3_TRANSPOSE, param_2 + shift,
																	true, false);
		SetIntParam(L6VariaxAcousticParamMap.STRING4_TRANSPOSE, param_3 + shift,
																	true, false);
		SetIntParam(L6VariaxAcousticParamMap.STRING5_TRANSPOSE, param_4 + shift,
																	true, false);
		SetIntParam(L6VariaxAcousticParamMap.STRING6_TRANSPOSE, param_5 + shift,
																	true, true);
	}

	protected void OnUpdateAll()
	{
		// Body images and panel visibility depend on BODY_MODEL; the meta fields are reloaded from
		// the current patch.
		UpdateBodyImage();
		UpdateTuningPanel();
		m_meta_panel.UpdateMetaFromPatch(GetCurrentPatch());
	}
	
	private void UpdateBodyImage()
	{
		int body_id = GetIntParam(L6VariaxAcousticParamMap.BODY_MODEL);
		
		// Images reload only when the id changes. An id with no registered path yields a null
		// image, which clears both labels.
		if (body_id != m_current_body_image_modelID)
		{
			m_current_body_image_modelID = body_id;
			m_body_image.SetImage(LoadBodyImageForModel(
				m_current_body_image_modelID));
			m_body_wire_image.SetImage(LoadBodyWireframeImageForModel(
				m_current_body_image_modelID));
		}
	}
	
	/**
	 * Exotic bodies hide the tuning and 12-string panels and show the covers and the exotic panel
	 * instead. Otherwise the tuning panel stays visible but is disabled when the body is not
	 * transposable, while the 12-string panel is enabled for every body here.
	 */
	private void UpdateTuningPanel()
	{	
		int body_id = GetIntParam(L6VariaxAcousticParamMap.BODY_MODEL);
		boolean is_exotic = L6VariaxAcousticParamMap.IsExoticBody(body_id);
		boolean with_12str = true;
		boolean with_alttuning = L6VariaxAcousticParamMap.IsTransposableBody(body_id);
		
		m_12str_panel.setEnabled(with_12str);
		m_tuning_panel.setEnabled(with_alttuning);
		
		m_tuning_panel.setVisible(!is_exotic);
		m_12str_panel.setVisible(!is_exotic);
		m_tuning_disable_overlay_group.SetVisible(is_exotic);
		
		m_exotic_panel.setVisible(is_exotic);
		// These ids are the ones Images pairs with the shamisen and sitar images; any other exotic
		// body shows neither settings image.
		m_exoticpanel_shamisen.setVisible(body_id == 68157454);
		m_exoticpanel_sitar.setVisible(body_id == 68157455);
	}
	
	private L6Image LoadBodyWireframeImageForModel(int model)
	{
		// Returns null when no wireframe path is registered for the model, and SetImage receives
		// that null.
		String path = m_images.GetBodyWireImagePath(model);
		
		if (path == null)
		{
			return null;
		}
		
		return m_images.LoadImg(path);
	}
	
	private L6Image LoadBodyImageForModel(int model)
	{
		String path = m_images.GetBodyPanelImagePath(model);
		
		if (path == null)
		{
			return null;
		}
		
		return m_images.LoadImg(path);
	}
	
	/**
	 * Copies the meta panel's fields into the current patch. The window title is refreshed only
	 * when the name changed and is non-null; the handler is notified on every edit.
	 */
	public void OnMetaDataModified(L6MetaPanelBase source, L6MetaPanelBase.MetaControl control)
	{
		L6Patch patch = GetCurrentPatch();
		String old_name = patch.GetName();
		source.UpdatePatchFromMeta(patch);
		String name = patch.GetName();
		
		if (name != null && !name.equals(old_name))
		{
			UpdateFrameTitle();
		}
		
		NotifyHandlerOfMetaDataChange();
	}
	
	/**
	 * Standard value label using the 12-point font; the null argument sits in the slot where
	 * CreateParamLabelTransparent takes a colour.
	 */
	private L6ParamLabel CreateBigParamLabel(int param_id,
											L6Panel dest_panel,
											int x, int y, int width, int height)
	{
		return CreateParamLabel(param_id, dest_panel, x, y, width, height,
										null, m_param_label_font);
	}

	/**
	 * Builds a 25-stop snap slider whose stops carry the values -12 to +12, with stop 12 (value 0)
	 * at the centre. The stop pixel positions are computed below, scaled, and then normalised to
	 * the 708-pixel width.
	 */
	private void CreateStringSlider(L6Panel dest_panel, int param_id, int x, int y)
	{
		int slider_width = 708;
		// Only entries 0, 12 and 24 (13, 347 and 682) are seeds; the loops fill the others, and
		// the second loop rewrites entry 24 with the same value.
		int knob_x_positions[] = {13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 347, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 682};
		
		for (int i = 0; i < 12; i++)
		{
			// Lower half: (347 - 15 - 13) * i / 11 + 13 = 319 * i / 11 + 13, giving 13 for i 0, 42
			// for i 1 and 332 for i 11, so it ends 15 pixels short of the centre at 347.
			knob_x_positions[i] = (int) ((float) (knob_x_positions[12] - 15 - knob_x_positions[0])
					* i / 11.0f + knob_x_positions[0]);
		}
		
		for (int i = 0; i < 12; i++)
		{
			// Upper half: (682 - 362) * i / 11 + 362 = 320 * i / 11 + 362, giving 362 at index 13
			// and 682 at index 24, which leaves a 15-pixel gap on each side of the centre stop.
			knob_x_positions[i + 13] = (int) ((float) (knob_x_positions[24] - (knob_x_positions[12]
					+ 15)) * i / 11.0f + knob_x_positions[12] + 15.0f);
		}
		
		int knob_y_offset = m_images.m_string_slider_knob.Height();
		// Moves y up by half the knob height so the knob is centred on the requested y; Add then
		// lowers it by 2 more pixels.
		y -= knob_y_offset / 2;
		
		L6SnapSlider slider = new L6SnapSlider(	false, 
												m_images.m_string_slider_knob,
												null,
												null,
												null);
		
		// Scale factor (708 + 12) / 708 = 720 / 708, about 1.017, applied to each pixel position
		// before dividing by the width.
		float max_pos_adj = (slider_width + 12) / (float) slider_width;
		
		for (int i = 0; i < knob_x_positions.length; i++)
		{
			// Stop index i gets value i - 12: index 0 gives -12, index 12 gives 0, index 24 gives
			// +12. The centre 347 maps to about 352.9 / 708, or 0.498, and 682 maps to about
			// 0.980.
			slider.AddSnapPosition((knob_x_positions[i] * max_pos_adj) / (float) slider_width,
					i - 12);
		}
		
		AddControl(param_id, slider);
		AddMouseoverDescription(slider);
		dest_panel.Add(slider, x, y + 2,
							slider_width, knob_y_offset);
	}
	
	private L6Slider CreateSlider(L6Panel root,
								int param_id,
								int x, int y, int length, boolean bln_horiz)
	{
		L6Image slider_image = m_images.m_slider;
		
		L6Slider slider = new L6Slider(
						bln_horiz,
						slider_image,
						null, null, null);
		
		// When true, the slider is as wide as its image and length tall; when false, it is length
		// wide and as tall as the image.
		if (bln_horiz)
		{
			root.Add(slider, x, y, slider_image.Width(), length);
		}
		else
		{
			root.Add(slider, x, y, length, slider_image.Height());
		}
		
		AddControl(param_id, slider);
		AddMouseoverDescription(slider);
		return slider;
	}

	private L6ParamLabel CreateMiniParamLabel(
								L6Panel root,
								int param_id,
								int x, int y, int width, int height,
								boolean editable)
	{
		L6ParamLabel pl = new L6ParamLabel(editable);
		pl.setFont(m_mini_param_label_font);
		AddControl(param_id, pl);
		AddMouseoverDescription(pl);
		
		// The label is placed to the left of x, with its right edge 10 pixels before x; for
		// example, x 100 and width 20 put it at 70 to 90. It is raised 2 pixels.
		root.Add(pl, x - width - 2 - 8, y - 2, width, height);
		return pl;
	}
	
	private void UpdateEditorStatusLabel()
	{
		// Modes 0 to 3 each set their own text and icon; any other mode leaves the label as it
		// was.
		int mode = GetEditMode();
		
		if (mode == 1)
		{
			L6VariaxAcousticPatchManager man = (L6VariaxAcousticPatchManager) GetPatchManager();
			m_editor_status_label.setText("Editing patch: "
							+ man.GetLocationString(GetCurrentBankIndex(), GetCurrentPatchIndex()));
			m_editor_status_label.setIcon(m_images.m_bank_icon);
		}
		else if (mode == 0)
		{
			m_editor_status_label.setText("Editing new patch");
			m_editor_status_label.setIcon(null);
		}
		else if (mode == 2)
		{
			File f = GetCurrentFile();
			// Shows "null" in the text when there is no current file.
			m_editor_status_label.setText("Editing file: " + (f == null ? null : f.getName()));
			m_editor_status_label.setIcon(L6CommonResources.SmallFileIcons.TONE);
		}
		else if (mode == 3)
		{
			L6Bundle b = new L6PatchPath(GetCurrentPatch()).GetBundle();
			String s = null;
			L6Image i = null;
			
			// A fixed bundle is labelled as a bundle; any other is labelled as a collection, each
			// with its own small icon.
			if (b.IsFixed())
			{
				s = "Editing bundle: ";
				i = L6CommonResources.SmallFileIcons.BUNDLE;
			}
			else
			{
				s = "Editing collection: ";
				i = L6CommonResources.SmallFileIcons.COLLECTION;
			}
			
			m_editor_status_label.setText(s + (b == null ? null : b.GetName()));
			m_editor_status_label.setIcon(i);
		}
	}
	
	public void OnStructuredPopupMenuSelect(L6StructuredPopupMenu source, Object element)
	{
		L6Bundle bundle = GetPatchManager().GetBundle();
		// The bundle's children are validated before the popup choice is acted on.
		bundle.ValidateChildren();
		int bank_index = GetCurrentBankIndex();
		boolean bank_changed = false;
		
		if (source == m_getpatch_popup)
		{
			if (element instanceof L6Patch)
			{
				L6Patch patch = (L6Patch) element;
				L6PatchPath path = new L6PatchPath(patch);
				
				// Only a return value of 1 from ShowConfirm counts as confirmation.
				boolean confirm = (L6Dialog.ShowConfirm(this, "Replace", "Are you sure you want to replace the current Model with '<b>"
					+ patch.GetName() + "</b>'?", "Yes", "No") == 1);
				
				// The chosen patch must also have a valid index; otherwise nothing happens and no
				// notification is sent.
				if (confirm && path.IsValidPatchIndex())
				{
					try
					{
						// Copies the chosen patch's data into the current patch. If a MIDI
						// exception is caught, it goes to HandleException, and the controls are
						// still refreshed and the handler still notified.
						GetPatchManager().SetCurrentPatchData(patch, true, false);
					}
					catch (L6MIDIException e)
					{
						HandleException(this, e, null);
					}
					
					UpdateAllControls();
					bank_changed = true;
				}
			}
		}
		else if (source == m_setpatch_popup)
		{
			if (element instanceof L6Patch)
			{
				L6Patch patch = (L6Patch) element;
				L6PatchPath path = new L6PatchPath(patch);
				
				boolean confirm = (L6Dialog.ShowConfirm(this, "Replace", "Are you sure you want to replace '<b>"
					+ patch.GetName() + "</b>'" + " with the current Model?", "Yes", "No") == 1);
				
				if (confirm && path.IsValidPatchIndex())
				{
					try
					{
						// Writes the current patch into the chosen patch's bank and patch index;
						// the handler is notified afterwards even when the write throws and is
						// handled.
						GetPatchManager().SetPatchData(GetCurrentPatch(), path.GetBankIndex(), path.GetPatchIndex(), true);
					}
					catch (L6MIDIException e)
					{
						HandleException(this, e, null);
					}
					
					bank_changed = true;
				}
			}
		}
		
		if (bank_changed)
		{
			NotifyHandlerOfBundleStructureChanged();
		}
	}
	
	public void LoadTuningPresets(File f)
	{
		L6VariaxTuningPresets l = L6VariaxTuningPresets.Load(f);
		
		// A null result from Load keeps the preset set already in memory.
		if (l != null)
		{
			m_tuning_presets = l;
		}
	}
	
	public void SaveTuningPresets(File f)
	{
		m_tuning_presets.Save(f);
	}
	
	private void ShowTuningPresetDialog()
	{
		new TuningPresetDialog(this).Show();
	}
	
	/**
	 * Tree model for the get and send popups: the root is the bundle, its children are banks, and
	 * with m_show_patches each bank's children are its patches.
	 */
	private class PatchSelectPopupModel implements L6StructuredPopupMenu.StructuredPopupMenuModel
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
		
		public L6StructuredPopupMenu.StructuredPopupMenuItem GetMenuItemForObject(Object o)
		{
			// Each item carries its sub-elements, text, icon and leaf flag, and passes true as the
			// final argument.
			return new L6StructuredPopupMenu.StructuredPopupMenuItem(o, GetObjSubElems(o), GetObjText(o),
												GetObjIcon(o), IsObjLeaf(o), true);
		}
		
		private Object GetObjSubElems(Object o)
		{
			if (o instanceof L6Bundle)
			{
				return ((L6Bundle) o).GetBanks();
			}
			else if (o instanceof L6PatchBank)
			{
				// With m_show_patches false, banks report no children and so become the leaves.
				if (m_show_patches)
				{
					return ((L6PatchBank) o).GetPatches();
				}
				else
				{
					return null;
				}
			}
			
			return null;
		}
		
		private String GetObjText(Object o)
		{
			if (o instanceof L6Bundle)
			{
				return "Bundle";
			}
			else if (o instanceof L6PatchBank)
			{
				return ((L6PatchBank) o).GetName();
			}
			else if (o instanceof L6Patch)
			{
				L6Patch p = (L6Patch) o;
				int b = L6PatchPath.GetBankIndex(p);
				int i = L6PatchPath.GetIndex(p);
				// Patch entries read as the location string, then " - ", then the patch name.
				return GetPatchManager().GetLocationString(b, i) + " - " + p.GetName();
			}
			
			return null;
		}
		/**
		 * Bundles and banks get no icon; every patch gets the shared bank icon.
		 */
		private Icon GetObjIcon(Object o)
		{
			if (o instanceof L6Bundle)
			{
				return null;
			}
			else if (o instanceof L6PatchBank)
			{
				return null;
			}
			else if (o instanceof L6Patch)
			{
				L6PatchPath path = new L6PatchPath((L6Patch) o);
				int index = path.GetPatchIndex();
				int prog = 0;
				
				if (index < 0)
				{
					prog = 0;
				}
				else if (index > 4)
				{
					prog = 4;
				}
				
				boolean sync = GetPatchManager().IsPatchSynchronized(path.GetBankIndex(), path.GetPatchIndex());
				return m_images.m_bank_icon;
			}
			
			return null;
		}
		
		private boolean IsObjLeaf(Object o)
		{
			// Leaves are patches when patches are shown, and banks otherwise.
			return m_show_patches ? o instanceof L6Patch : o instanceof L6PatchBank; 
		}
	}
	
	/**
	 * Image loader that also keeps two maps from body model id to image path, one for the large
	 * panel image and one for the wireframe, plus control images shared by the editor.
	 */
	private class Images extends L6Editor.ImageLoader
	{
		public L6IntHashMap m_body_wire_img_map = new L6IntHashMap(16, 4);
		public L6IntHashMap m_body_panel_img_map = new L6IntHashMap(16, 4);
		
		public L6Image []m_toggle_switch = null;
		public L6Image m_string_slider_knob = null;
		public L6Image m_slider = null;
		public L6Image m_bank_icon = null;
		
		public Images(Class cls, String resource_path_root)
		{
			super(cls, resource_path_root);
		}
	
		/**
		 * Registers 16 body model ids, each with a panel path and a wireframe path; only the paths
		 * are stored here, and the images are loaded on demand by LoadBodyImageForModel and
		 * LoadBodyWireframeImageForModel.
		 */
		protected void OnInitImages()
		{
			//body images
			LoadBodyImages(68157440, "bodies/wbparlor.png", "bodies/wireframe/dbparlor.png");
			LoadBodyImages(68157441, "bodies/wbtripleo.png", "bodies/wireframe/dbtripleo.png");
			LoadBodyImages(68157442, "bodies/wbdread.png", "bodies/wireframe/dbdread.png");
			LoadBodyImages(68157443, "bodies/wbjumbo.png", "bodies/wireframe/dbjumbo.png");
			LoadBodyImages(68157444, "bodies/wbcw.png", "bodies/wireframe/dbcw.png");
			LoadBodyImages(68157445, "bodies/wbgypsy.png", "bodies/wireframe/dbgypsy.png");
			LoadBodyImages(68157446, "bodies/wbjazz.png", "bodies/wireframe/dbjazz.png");
			LoadBodyImages(68157447, "bodies/wbnylon.png", "bodies/wireframe/dbnylon.png");
			LoadBodyImages(68157448, "bodies/wbfolk12.png", "bodies/wireframe/dbfollk12.png");
			LoadBodyImages(68157449, "bodies/wbblues12.png", "bodies/wireframe/dbblues12.png");
			LoadBodyImages(68157450, "bodies/wbrndneck.png", "bodies/wireframe/dbrndneck.png");
			LoadBodyImages(68157451, "bodies/wbsquareneck.png", "bodies/wireframe/dbsquareneck.png");
			LoadBodyImages(68157452, "bodies/wbbanjo.png", "bodies/wireframe/dbbanjo.png");
			LoadBodyImages(68157453, "bodies/wbmandola.png", "bodies/wireframe/dbmandola.png");
			LoadBodyImages(68157454, "bodies/wbshamisen.png", "bodies/wireframe/dbshamisen.png");
			LoadBodyImages(68157455, "bodies/wbsitar.png", "bodies/wireframe/dbsitar.png");
			
			// Control images used while OnInit builds controls: a three-frame toggle strip, the
			// string-slider knob, the plain slider image and the bank icon.
			m_toggle_switch = LoadImgArray("controls/toggle.png", 1, 3);
			m_string_slider_knob = LoadImg("controls/string_slider.png");
			m_slider = LoadImg("controls/slider.png");
			m_bank_icon = LoadImg("icons/bank_icon.png");
		}
		
		/**
		 * Both maps use the same model id as key, so a body always has its panel and wireframe
		 * registered together.
		 */
		public void LoadBodyImages(int model_id, String panel_image, String wire_image)
		{
			m_body_wire_img_map.Put(model_id, wire_image);
			m_body_panel_img_map.Put(model_id, panel_image);
		}
		
		public String GetBodyWireImagePath(int model_id)
		{
			return (String) m_body_wire_img_map.Get(model_id);
		}
		
		public String GetBodyPanelImagePath(int model_id)
		{
			return (String) m_body_panel_img_map.Get(model_id);
		}
	}
	
	/**
	 * Translucent panel with an invisible label on top that catches clicks while the panel is
	 * disabled and explains why its controls do not respond.
	 */
	private class DisablePanel extends L6AlphaPanel implements MouseListener,
		MouseMotionListener
	{
		private JLabel m_glasslabel;
		private String m_dlgtitle = null;
		private String m_dlgtext = null;
		private boolean m_dragging = false;
		private boolean m_pressed_on_comp = false;
		
		public DisablePanel(String dlg_title, String dlg_text)
		{
			m_dlgtitle = dlg_title;
			m_dlgtext = dlg_text;
			
			// paint is overridden to draw nothing, so the label stays invisible but still receives
			// mouse events over its area.
			m_glasslabel = new JLabel() {
				public void paint(Graphics graphics) { }
			};
			
			m_glasslabel.addMouseListener(this);
			m_glasslabel.addMouseMotionListener(this);
			Add(m_glasslabel, 0, 0);
			m_glasslabel.setVisible(true);
			
			// Half transparency, which applies only while SetAlphaEnabled(true) is in effect.
			SetAlpha(0.5f);
		}
		
		protected void ShowDisabledMsg()
		{
			L6MsgDialog.ShowAlert(this, m_dlgtitle, m_dlgtext);
		}
		
		/**
		 * Disabling shows the glass label, turns alpha on, sizes the glass to the panel and brings
		 * it to the front; enabling hides the glass and turns alpha off. The glass is resized only
		 * on disable, so it matches the panel's size at that moment.
		 */
		public void setEnabled(boolean enabled)
		{
			super.setEnabled(enabled);
			m_glasslabel.setVisible(!enabled);
			SetAlphaEnabled(!enabled);
			
			if (!enabled)
			{
				m_glasslabel.setSize(getWidth(), getHeight());
				ToFront(m_glasslabel);
			}
		}
		
		public void mouseClicked(MouseEvent e)
		{
		}
		
		public void mousePressed(MouseEvent e)
		{
			// A press records whether a visible child lies under the pointer; the release shows
			// the alert only in that case, so clicks on empty parts of the panel do nothing.
			m_pressed_on_comp = IsDisabledCompAt(e);
		}
		
		public void mouseReleased(MouseEvent e)
		{
			if (m_pressed_on_comp)
			{
				// The event is consumed before the alert is shown.
				e.consume();
				ShowDisabledMsg();
			}
		}
		
		public void mouseDragged(MouseEvent e)
		{
		}

		private Component GetCompAt(MouseEvent e)
		{
			// The glass is sent to the back briefly so getComponentAt finds the control beneath
			// it, then brought back; a hit on the glass itself counts as nothing.
			ToBack(m_glasslabel);
			Component comp = getComponentAt(e.getPoint());
			ToFront(m_glasslabel);
			
			if (comp == m_glasslabel)
			{
				comp = null;
			}
			
			return comp;
		}
		
		private boolean IsDisabledCompAt(MouseEvent e)
		{
			Component comp = GetCompAt(e);
			// True only when the panel is disabled and a visible child is under the point.
			return !isEnabled() && comp != null && comp.isVisible(); 
		}
		
		public void mouseEntered(MouseEvent e)
		{
		}
		
		public void mouseExited(MouseEvent arg0)
		{
		}

		public void mouseMoved(MouseEvent arg0)
		{
		}
	}
	
	/**
	 * Modal prompt for a preset name; the caller gets the accepted name, or null, from Show.
	 */
	private class TuningPresetNameDialog extends L6Dialog
	{
		private static final String kOK = "OK";
		private static final String kCANCEL = "Cancel";
		private JTextField m_namefield = new JTextField("", 32);
		private String m_result = null;
		
		public TuningPresetNameDialog(Frame parent)
		{
			super(parent, "Tuning Preset", true);
			
			JLabel label = new JLabel(L6StaticUtils.StringToTableHTML("Enter a name for the tuning preset:", 300, 5));
			GetPanel().SetBorderLayout();
			GetPanel().Add(label, "North");
			// Fixes the field's width at 260 pixels and keeps its preferred height.
			m_namefield.setPreferredSize(new Dimension(260, (int) m_namefield.getPreferredSize().getHeight()));
			GetPanel().Add(CreateCenteredFlowPanel(m_namefield), "Center");
			
			JButton buttons[] = {
				new CommandButton("OK", this, kOK),
				new CommandButton("Cancel", this, kCANCEL)
			};
			
			SetDefaultButton(buttons[0]);
			GetPanel().Add(CreateCenteredFlowPanel(buttons), "South");
			
			pack();
		}
		
		public void OnAction(ActionEvent e)
		{
			String cmd = e.getActionCommand();
			
			if (cmd == kOK)
			{ 
				// m_result is set before validation, so it holds the typed text even while the
				// dialog stays open.
				m_result = m_namefield.getText();
				
				// An empty name shows a message and keeps the dialog open.
				if (m_result == null || m_result.equals(""))
				{
					L6MsgDialog.ShowMsg(this, "Invalid Name", "You must enter a name!");
				}
				else
				{
					// A name already in use asks to replace; unless the answer is 1 the dialog
					// stays open so the name can be changed.
					if (m_tuning_presets.ContainsPreset(m_result))
					{
						if (L6Dialog.ShowConfirm(this, "Replace?", "A preset with the name '"
							+ m_result + "' already exists. Do you want to replace it?", "Yes", "Cancel") == 1)
						{
							Close();
						}
					}
					else
					{
						Close();
					}
				}
			}
			else if (cmd == kCANCEL)
			{
				m_result = null;
				Close();
			}
		}
		
		/**
		 * show() blocks because the dialog is modal, so m_result is read only after Close; Cancel
		 * leaves it null.
		 */
		public String Show(String default_selection)
		{
			m_namefield.setText(default_selection);
			SetFocusDefaultButton(false);
			m_namefield.requestFocus();
			show();
			return m_result;
		}
	}
	
	/**
	 * Modal list of the shared tuning presets, with buttons to load, save, delete or close.
	 */
	private class TuningPresetDialog extends L6Dialog
	{
		private static final String kLOAD = "load";
		private static final String kSAVE = "save";
		private static final String kDELETE = "delete";
		private static final String kCANCEL = "Cancel";
		private JList m_tuninglist = new JList();
		
		public TuningPresetDialog(Frame parent)
		{
			super(parent, "Tuning Presets", true);
			
			L6Panel panel = GetPanel();
			panel.SetGridBagLayout();
			L6GridBagConstraints c = new L6GridBagConstraints();
			JScrollPane sp = new JScrollPane(m_tuninglist);
			sp.setPreferredSize(new Dimension(200, 350));
			
			// Grid layout: the list takes column 0 across six rows, and the buttons stack in
			// column 1, with Done spanning the last three rows.
			c.Clear(0, 0);
			c.Size(1, 6);
			c.Fill(true, true);
			c.Insets(10, 10, 10, 0);
			panel.Add(sp, c);
			m_tuninglist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			// A double-click loads the selected preset, the same as the Load button.
			m_tuninglist.addMouseListener(
				new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						if (e.getClickCount() == 2) {
							LoadTuningPreset();
						}
					}
				}
			);
			
			c.Clear(1, 0);
			c.Size(1, 1);
			c.Fill(true, false);
			c.Insets(10, 10, 10, 10);
			
			panel.Add(SetDefaultButton(new L6ActionButton("Load Selected Tuning", this, kLOAD)), c);
			c.Clear(1, 1);
			c.Size(1, 1);
			c.Fill(true, false);
			c.Insets(10, 10, 10, 10);
			panel.Add(new L6ActionButton("Save Current Tuning", this, kSAVE), c);
			c.Clear(1, 2);
			c.Size(1, 1);
			c.Fill(true, false);
			c.Insets(10, 10, 10, 10);
			panel.Add(new L6ActionButton("Delete Selected Tuning", this, kDELETE), c);
			c.Clear(1, 3);
			c.Size(1, 3);
			c.Fill(true, false);
			c.Insets(10, 10, 10, 10);
			c.Anchor(0, 1);
			panel.Add(new L6ActionButton("Done", this, kCANCEL), c);
			
			pack();
		}
		
		public void OnAction(ActionEvent e)
		{
			String cmd = e.getActionCommand();
			
			if (cmd == kLOAD)
			{ 
				LoadTuningPreset();
			}
			else if (cmd == kSAVE)
			{
				AddTuningPreset();
			}
			else if (cmd == kDELETE)
			{
				RemoveTuningPreset();
			}
			else if (cmd == kCANCEL)
			{
				Close();
			}
		}
		
		/**
		 * The list is refreshed from m_tuning_presets before each showing.
		 */
		public void Show()
		{
			UpdateTuningPresets();
			show();
		}
		
		private void UpdateTuningPresets()
		{
			// The selection is kept across the refresh when the same object is still in the list.
			Object last_sel = m_tuninglist.getSelectedValue();
			m_tuninglist.setListData(m_tuning_presets.GetPresets());
			m_tuninglist.setSelectedValue(last_sel, false);
		}
		private void AddTuningPreset()
		{
			Object selected = m_tuninglist.getSelectedValue();
			
			// The selected preset's name becomes the default name; with no selection the default
			// is null.
			String last_name = selected instanceof L6VariaxTuningPresets.Preset ? 
				((L6VariaxTuningPresets.Preset) selected).GetName() : null;
			
			String postcard_name = new TuningPresetNameDialog(L6StaticUtils.GetFrame(this)).Show(last_name);
				
			// A null name means the prompt was cancelled, and nothing is saved.
			if (postcard_name != null)
			{
				// The preset captures the current six transposes, six mixes and six detunes, and
				// is typed as an acoustic tuning.
				int s0 = GetIntParam(L6VariaxAcousticParamMap.STRING1_TRANSPOSE);
				int s1 = GetIntParam(L6VariaxAcousticParamMap.STRING2_TRANSPOSE);
				int s2 = GetIntParam(L6VariaxAcousticParamMap.STRING3_TRANSPOSE);
				int s3 = GetIntParam(L6VariaxAcousticParamMap.STRING4_TRANSPOSE);
				int s4 = GetIntParam(L6VariaxAcousticParamMap.STRING5_TRANSPOSE);
				int s5 = GetIntParam(L6VariaxAcousticParamMap.STRING6_TRANSPOSE);
				L6VariaxTuningPresets.Preset pres = new L6VariaxTuningPresets.Preset(postcard_name, s0, s1, s2, s3, s4, s5);
				int body_id = GetIntParam(L6VariaxAcousticParamMap.BODY_MODEL);
				L6VariaxAcousticParamMap.Is12StringBody(body_id);
				pres.SetType(L6VariaxTuningPresets.Preset.TYPE_ACOUSTIC_TUNING);
				
				pres.SetMix(0, GetFloatParam(L6VariaxAcousticParamMap.STRING1_MIX));
				pres.SetMix(1, GetFloatParam(L6VariaxAcousticParamMap.STRING2_MIX));
				pres.SetMix(2, GetFloatParam(L6VariaxAcousticParamMap.STRING3_MIX));
				pres.SetMix(3, GetFloatParam(L6VariaxAcousticParamMap.STRING4_MIX));
				pres.SetMix(4, GetFloatParam(L6VariaxAcousticParamMap.STRING5_MIX));
				pres.SetMix(5, GetFloatParam(L6VariaxAcousticParamMap.STRING6_MIX));
				pres.SetDetune(0, GetFloatParam(L6VariaxAcousticParamMap.STRING1_DETUNE));
				pres.SetDetune(1, GetFloatParam(L6VariaxAcousticParamMap.STRING2_DETUNE));
				pres.SetDetune(2, GetFloatParam(L6VariaxAcousticParamMap.STRING3_DETUNE));
				pres.SetDetune(3, GetFloatParam(L6VariaxAcousticParamMap.STRING4_DETUNE));
				pres.SetDetune(4, GetFloatParam(L6VariaxAcousticParamMap.STRING5_DETUNE));
				pres.SetDetune(5, GetFloatParam(L6VariaxAcousticParamMap.STRING6_DETUNE));
				
				// The index returned by AddPreset is used to select the new entry and scroll it
				// into view.
				int i = m_tuning_presets.AddPreset(pres);
				UpdateTuningPresets();
				m_tuninglist.setSelectedValue(m_tuning_presets.GetPreset(i), true);
			}
		}
		
		private void LoadTuningPreset()
		{
			Object obj = m_tuninglist.getSelectedValue();
			
			// Does nothing unless a preset is selected.
			if (obj instanceof L6VariaxTuningPresets.Preset)
			{
				L6VariaxTuningPresets.Preset pres = (L6VariaxTuningPresets.Preset) obj;
				// Read before any parameter is written, so it reflects the state before loading.
				boolean enabled = GetBooleanParam(L6VariaxAcousticParamMap.ALT_TUNE_ENABLE);
				
				// Presets without 12-string data reset every mix to 1.0 and every detune to 0.0,
				// so values from the previous tuning do not carry over.
				if (pres.Has12StrParams())
				{
					SetFloatParam(L6VariaxAcousticParamMap.STRING1_MIX, pres.GetMix(0), false, false);
					SetFloatParam(L6VariaxAcousticParamMap.STRING2_MIX, pres.GetMix(1), false, false);
					SetFloatParam(L6VariaxAcousticParamMap.STRING3_MIX, pres.GetMix(2), false, false);
					SetFloatParam(L6VariaxAcousticParamMap.STRING4_MIX, pres.GetMix(3), false, false);
					SetFloatParam(L6VariaxAcousticParamMap.STRING5_MIX, pres.GetMix(4), false, false);
					SetFloatParam(L6VariaxAcousticParamMap.STRING6_MIX, pres.GetMix(5), false, true);
					SetFloatParam(L6VariaxAcousticParamMap.STRING1_DETUNE, pres.GetDetune(0), false, false);
					SetFloatParam(L6VariaxAcousticParamMap.STRING2_DETUNE, pres.GetDetune(1), false, false);
					SetFloatParam(L6VariaxAcousticParamMap.STRING3_DETUNE, pres.GetDetune(2), false, false);
					SetFloatParam(L6VariaxAcousticParamMap.STRING4_DETUNE, pres.GetDetune(3), false, false);
					SetFloatParam(L6VariaxAcousticParamMap.STRING5_DETUNE, pres.GetDetune(4), false, false);
					SetFloatParam(L6VariaxAcousticParamMap.STRING6_DETUNE, pres.GetDetune(5), false, false);
				}
				else
				{
					SetFloatParam(L6VariaxAcousticParamMap.STRING1_MIX, 1.0f, false, false);
					SetFloatParam(L6VariaxAcousticParamMap.STRING2_MIX, 1.0f, false, false);
					SetFloatParam(L6VariaxAcousticParamMap.STRING3_MIX, 1.0f, false, false);
					SetFloatParam(L6VariaxAcousticParamMap.STRING4_MIX, 1.0f, false, false);
					SetFloatParam(L6VariaxAcousticParamMap.STRING5_MIX, 1.0f, false, false);
					SetFloatParam(L6VariaxAcousticParamMap.STRING6_MIX, 1.0f, false, true);
					SetFloatParam(L6VariaxAcousticParamMap.STRING1_DETUNE, 0.0f, false, false);
					SetFloatParam(L6VariaxAcousticParamMap.STRING2_DETUNE, 0.0f, false, false);
					SetFloatParam(L6VariaxAcousticParamMap.STRING3_DETUNE, 0.0f, false, false);
					SetFloatParam(L6VariaxAcousticParamMap.STRING4_DETUNE, 0.0f, false, false);
					SetFloatParam(L6VariaxAcousticParamMap.STRING5_DETUNE, 0.0f, false, false);
					SetFloatParam(L6VariaxAcousticParamMap.STRING6_DETUNE, 0.0f, false, false);
				}
				
				SetIntParam(L6VariaxAcousticParamMap.STRING1_TRANSPOSE, pres.GetTuning(0), false, false);
				SetIntParam(L6VariaxAcousticParamMap.STRING2_TRANSPOSE, pres.GetTuning(1), false, false);
				SetIntParam(L6VariaxAcousticParamMap.STRING3_TRANSPOSE, pres.GetTuning(2), false, false);
				SetIntParam(L6VariaxAcousticParamMap.STRING4_TRANSPOSE, pres.GetTuning(3), false, false);
				SetIntParam(L6VariaxAcousticParamMap.STRING5_TRANSPOSE, pres.GetTuning(4), false, false);
				SetIntParam(L6VariaxAcousticParamMap.STRING6_TRANSPOSE, pres.GetTuning(5), false, true);

				// Alt tuning is switched on when it was off and left alone when already on.
				if (!enabled)
				{
					SetBooleanParam(L6VariaxAcousticParamMap.ALT_TUNE_ENABLE, true, true);
				}
			}
		}
		
		private void RemoveTuningPreset()
		{
			Object obj = m_tuninglist.getSelectedValue();
			
			// Does nothing when nothing is selected.
			if (obj == null)
			{
				return;
			}
			
			boolean really_delete = (L6Dialog.ShowConfirm(this,
				"Delete?", "Are you sure you want to delete the tuning preset '" + obj + "'?",
				"Yes", "Cancel" ) == 1);
			
			if (really_delete)
			{
				// Clearing the selection first makes UpdateTuningPresets reselect nothing instead
				// of the removed preset.
				m_tuninglist.clearSelection();
				// Removes the object from the collection returned by GetPresets, then rebuilds the
				// list from it.
				m_tuning_presets.GetPresets().remove(obj);
				UpdateTuningPresets();
			}
		}
	}
}
