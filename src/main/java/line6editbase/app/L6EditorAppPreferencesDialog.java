package line6editbase.app;

import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.dialogs.L6PreferencesDialog;
import cmn.l6java.utils.L6PreferenceManager;
import cmn.l6java.utils.platform.L6FileExtAssociationUtils;

import java.awt.Frame;

/**
 * The application's preferences: a check box per file type the application can be associated
 * with in the operating system's shell.
 */
public class L6EditorAppPreferencesDialog extends L6PreferencesDialog
{
	/** A file type the application offers to open from the shell. */
	public static class AssociationDef
	{
		private String m_label;
		private L6FileExtAssociationUtils.Association m_assoc;

		/** icon_file: relative to the application's folder, null for the application's icon */
		public AssociationDef(String label, String ext, String desc, String icon_file, int icon_index)
		{
			m_label = label;
			// APP_NAME is read when the definition is made, so create definitions only after the
			// configuration is filled in.
			m_assoc = new L6FileExtAssociationUtils.Association(L6EditorAppConfig.APP_NAME, ext, desc, icon_file, icon_index);
		}
	}

	public L6EditorAppPreferencesDialog(Frame owner, L6PreferenceManager prefs, AssociationDef assocs[])
	{
		super(owner, L6EditorAppConfig.APP_NAME + " Preferences", prefs);
		L6Panel panel = L6Panel.CreateVerticalFlowPanel(false);
		// One check box per definition, in array order. An empty array gives an empty "File Types"
		// tab.
		for (int i = 0; i < assocs.length; i++)
		{
			panel.Add(CreateFileAssocPreferenceControl(assocs[i].m_label, assocs[i].m_assoc));
		}
		AddTabPadded("File Types", null, panel);
		pack();
	}
}
