/*
 * Modal preferences dialog built around a tab pane and Cancel, Apply and OK buttons, with controls
 * that each bind one setting. Subclasses add tabs and make controls through the Create methods,
 * which register them. Show loads every registered control from the preference manager, blocks
 * while the dialog is open and returns whether OK ended it. Apply and OK run StoreAll, which
 * validates and saves the controls in registration order, and OK closes the dialog only if that
 * succeeds.
 */
package cmn.l6java.gui.dialogs;

import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6MsgDialog;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.io.L6FileChooser;
import cmn.l6java.utils.L6PreferenceManager;
import cmn.l6java.utils.platform.L6FileExtAssociationUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class L6PreferencesDialog extends L6Dialog {

	private L6PreferenceManager m_prefs = null;
	private static final String kAPPLY = "apply";
	private static final String kCANCEL = "cancel";
	private static final String kOK = "ok";
	private L6ActionButton m_cancel_button = null;
	private L6ActionButton m_apply_button = null;
	private L6ActionButton m_ok_button = null;
	/**
	 * Registered PreferenceControl objects in creation order; this order drives loading, checking
	 * and saving.
	 */
	private Vector m_pref_controls = new Vector();
	private JTabbedPane m_tabbed_pane = new JTabbedPane(SwingConstants.TOP);
	/**
	 * Lets the inner controls pass the dialog to the file chooser as its parent.
	 */
	protected L6PreferencesDialog m_this_dialog = this;
	private boolean m_result = false;
	
	public L6PreferencesDialog(Frame frame, String name, L6PreferenceManager prefs) {
	
		// The true flag makes the dialog modal, so the show call in Show does not return until
		// Close runs.
		super(frame, name, true);
		SetWidgetClosable(true);
		m_prefs = prefs;
		
		L6Panel panel = GetPanel();
		panel.SetBorderLayout();
		panel.Add(m_tabbed_pane, BorderLayout.CENTER);
		
		L6Panel button_panel = L6Panel.CreateFlowPanel(FlowLayout.CENTER, 5, 5, false);
		m_cancel_button = new L6ActionButton("Cancel", this, kCANCEL);
		m_apply_button = new L6ActionButton("Apply", this, kAPPLY);
		m_ok_button = new L6ActionButton("OK", this, kOK);
		SetDefaultButton(m_ok_button);
		button_panel.Add(m_cancel_button);
		button_panel.Add(m_apply_button);
		button_panel.Add(m_ok_button);
		
		panel.Add(button_panel, BorderLayout.SOUTH);
		}
	
	public boolean Show() {
		m_result = false;
		// The controls are refilled from the stored values on each showing, so edits left from a
		// cancelled earlier showing are discarded.
		RecallAll();
		show();
		return m_result;
		}
	
	public void OnAction(ActionEvent ae) {
		String command = ae.getActionCommand();
		// The commands are compared by identity with the same constants that were given to the
		// buttons.
		if(command == kOK) {
			if(StoreAll()) {
				m_result = true;
				Close();
				}
			}
		else if(command == kAPPLY)
			StoreAll();
		else if(command == kCANCEL) {
			m_result = false;
			Close();
			}
		}
	
	protected void SetVisibleButtons(boolean ok, boolean apply, boolean cancel) {
		m_ok_button.setVisible(ok);
		m_apply_button.setVisible(apply);
		m_cancel_button.setVisible(cancel);
		}
	
	public L6PreferenceManager GetPrefs() {
		return m_prefs;
		}

	protected void RecallAll() {
		if(m_prefs == null)
			return;
		int n = m_pref_controls.size();
		for(int i = 0 ; i < n ; i++)
			((PreferenceControl)m_pref_controls.get(i)).Recall(m_prefs);
		}

	protected boolean StoreAll() {
		if(m_prefs == null)
			return false;
		int n = m_pref_controls.size();
		for(int i = 0 ; i < n ; i++) {
			PreferenceControl pref = (PreferenceControl)m_pref_controls.get(i);
			// Stops at the first control that fails validation: controls before it have already
			// been stored, and those after it are not touched.
			if(!pref.Validate(m_prefs))
				return false;
			pref.Store(m_prefs);
			}
		return true;
		}

	protected void AddTab(String title, Icon icon, Component comp) {
		m_tabbed_pane.addTab(title, icon, comp);
		}
	
	protected void AddTabPadded(String title, Icon icon, Component comp) {
		// Wrapping the component in a centered FlowLayout panel keeps it at its preferred size
		// instead of stretching it over the whole tab.
		JPanel pad_panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		pad_panel.add(comp);
		m_tabbed_pane.addTab(title, icon, pad_panel);
		}
	
	protected void AddPrefControl(PreferenceControl pref_control) {
		m_pref_controls.add(pref_control);
		}
	
	protected StringPreferenceControl CreateStringPreferenceControl(String property_name, int cols) {
		StringPreferenceControl t = new StringPreferenceControl(property_name);
		// A cols value of -1 keeps the text field's default column count.
		if(cols != -1)
			t.setColumns(cols);
		AddPrefControl(t);
		return t;
		}
	
	protected BooleanPreferenceControl CreateBooleanPreferenceControl(String property_name, boolean def, String desc) {
		BooleanPreferenceControl t = new BooleanPreferenceControl(property_name, def, desc);
		AddPrefControl(t);
		return t;
		}

	protected PathPreferenceControl CreatePathPreferenceControl(String property_name, JButton button, boolean directory, boolean check_exists, boolean make_dir, int cols) {
		PathPreferenceControl t = new PathPreferenceControl(property_name, button, directory, check_exists, make_dir);
		if(cols != -1)
			t.setColumns(cols);
		AddPrefControl(t);
		return t;
		}

	protected FileAssocPreferenceControl CreateFileAssocPreferenceControl(String name, L6FileExtAssociationUtils.Association assoc) {
		FileAssocPreferenceControl t = new FileAssocPreferenceControl(assoc, name);
		AddPrefControl(t);
		return t;
		}

	//
	// Inner
	//
	
	protected interface PreferenceControl {
		public boolean Validate(L6PreferenceManager pref);
		public void Store(L6PreferenceManager pref);
		public void Recall(L6PreferenceManager pref);
		}
	
	protected class StringPreferenceControl extends JTextField implements PreferenceControl {

		private String m_key = null;

		public StringPreferenceControl(String key) {
			super();
			m_key = key;
			}

		public void Recall(L6PreferenceManager pref) {
			// Shows the stored text for m_key, the key given when the control was created.
			setText(pref.GetStringProperty(m_key));
			}
		
		public void Store(L6PreferenceManager pref) {
			pref.SetStringProperty(m_key, getText());
			}
		
		public boolean Validate(L6PreferenceManager pref) {
			return true;
			}
		
		}

	protected class BooleanPreferenceControl extends JCheckBox implements PreferenceControl {

		private String m_key = null;
		private boolean m_def = false;

		public BooleanPreferenceControl(String key, boolean def, String name) {
			super(name);
			m_def = def;
			m_key = key;
			}

		public void Recall(L6PreferenceManager pref) {
			// m_def is passed as the default for this key.
			setSelected(pref.GetBooleanProperty(m_key, m_def));
			}
		
		public void Store(L6PreferenceManager pref) {
			pref.SetBooleanProperty(m_key, isSelected());
			}
		
		public boolean Validate(L6PreferenceManager pref) {
			return true;
			}
		
		}

	/**
	 * Text field for a path, with an optional browse button whose clicks open a file chooser;
	 * Validate can require that the path exists.
	 */
	protected class PathPreferenceControl extends StringPreferenceControl implements ActionListener {
		
		private JButton m_button = null;
		private boolean m_directory = false;
		private boolean m_check_exist = false;
		private boolean m_make_dir = false;

		public PathPreferenceControl(String key, JButton button, boolean directory, boolean check_exist, boolean make_dir) {
			super(key);
			m_button = button;
			if(m_button != null)
				m_button.addActionListener(this);
			m_directory = directory;
			m_check_exist = check_exist;
			m_make_dir = make_dir;
			}
		
		public void actionPerformed(ActionEvent ae) {
			if(ae.getSource() == m_button)
				Browse();
			}
		
		public void Browse() {
			
			String curr_path = getText();
			File dir = null;
			// The current text, even if empty, becomes the chooser's starting point.
			dir = new File(curr_path);
			L6FileChooser chooser = new L6FileChooser(
				m_this_dialog,
				dir,
				0,
				(L6FileChooser.Filter)null,
				!m_directory,
				true);
				
			File new_file = chooser.Show();
			
			// Cancelling the chooser leaves the text unchanged.
			if(new_file != null)
				setText(new_file.getPath());
			}
		
		public boolean Validate(L6PreferenceManager pref) {
			
			boolean res = true;
			
			String path = getText();
			// Without m_check_exist, any text passes, including an empty one.
			if(m_check_exist) {
				if(path == null) {
					L6MsgDialog.ShowAlert(this, "Error", "You must enter a path!");
					return false;
					}
				File file = new File(path);
				if(!file.exists()) {
					// A missing folder can be created on the spot, with any missing parent
					// folders, through mkdirs; declining or failing to create it fails validation.
					// A missing file always fails.
					if(m_directory) {
						boolean makedir = L6MsgDialog.ShowYesNo(this, "Error", "The folder\n" + path + "\ndoes not exist. Would you like to create it?");
						if(makedir) {
							if(!file.mkdirs()) {
								L6MsgDialog.ShowAlert(this, "Error", "Error creating folder!");
								return false;
								}
							}
						else
							return false;
						}
					else {
						L6MsgDialog.ShowAlert(this, "Error", "The file\n" + path + "\ndoes not exist.");
						return false;
						}
					}
				}
	
			return res;
			}
		}

	protected class FileAssocPreferenceControl extends JCheckBox implements PreferenceControl {

		private L6FileExtAssociationUtils.Association m_assoc = null;

		public FileAssocPreferenceControl(L6FileExtAssociationUtils.Association assoc, String name) {
			super(name);
			m_assoc = assoc;
			}

		public void Recall(L6PreferenceManager pref) {
			// This control ignores the preference manager and reads and writes the association
			// directly, so Store changes it at once on Apply or OK.
			setSelected(m_assoc.IsAssociated());
			}
		
		public void Store(L6PreferenceManager pref) {
			m_assoc.SetAssociated(isSelected());
			}
		
		public boolean Validate(L6PreferenceManager pref) {
			return true;
			}
		
		}

	}
