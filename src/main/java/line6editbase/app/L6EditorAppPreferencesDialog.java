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
		private String m_label, m_ext, m_desc, m_icon_file;
		private int m_icon_index;

		/** icon_file: relative to the application's folder, null for the application's icon */
		public AssociationDef(String label, String ext, String desc, String icon_file, int icon_index)
		{
			m_label = label;
			m_ext = ext;
			m_desc = desc;
			m_icon_file = icon_file;
			m_icon_index = icon_index;
		}
	}

	public L6EditorAppPreferencesDialog(Frame owner, L6PreferenceManager prefs, AssociationDef assocs[])
	{
		super(owner, L6EditorAppConfig.APP_NAME + " Preferences", prefs);
		L6Panel panel = L6Panel.CreateVerticalFlowPanel(false);
		for (int i = 0; i < assocs.length; i++)
		{
			AssociationDef def = assocs[i];
			panel.Add(CreateFileAssocPreferenceControl(def.m_label, new L6FileExtAssociationUtils.Association(
				L6EditorAppConfig.APP_NAME, def.m_ext, def.m_desc, def.m_icon_file, def.m_icon_index)));
		}
		AddTabPadded("File Types", null, panel);
		pack();
	}
}
