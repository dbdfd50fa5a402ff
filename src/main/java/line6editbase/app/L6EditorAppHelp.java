package line6editbase.app;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.gui.L6Frame;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6ImageLoader;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.L6PanelManager;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.gui.components.L6ImageLabel;
import cmn.l6java.gui.components.L6ToggleActionButton;
import cmn.l6java.utils.L6PreferenceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.WindowConstants;

/**
 * Help window: a row of page buttons over the pages, one shown at a time, and a bottom row with
 * the close button. The subclass adds the pages in SetupHelpPages. There is one window per help
 * class; showing it again switches to the page asked for.
 */
public abstract class L6EditorAppHelp extends L6Frame implements ActionListener
{
	private static final String kCLOSE = "close";
	/**
	 * Maps each help class to its open window. OnDestroy removes the entry, so the next
	 * ShowInstance builds a new window.
	 */
	private static HashMap g_instances = new HashMap();

	private L6PreferenceManager m_prefs;
	private String m_image_path = "";
	private Vector m_page_names = new Vector();
	private L6PanelManager m_manager = new L6PanelManager(null);
	private L6Panel m_button_panel = L6Panel.CreateFlowPanel(FlowLayout.LEFT, 0, 0, false);
	private L6Panel m_page_panel = new L6Panel();
	private L6Panel m_bottom_panel = L6Panel.CreateFlowPanel(FlowLayout.RIGHT, 5, 5, false);
	private int m_page_width = 0, m_page_height = 0;

	/**
	 * Shows the help window of help_class on the named page (the first page for null or an unknown
	 * name). help_class needs a public (L6PreferenceManager, String) constructor; prefs may be null.
	 */
	public static void ShowInstance(Class help_class, L6PreferenceManager prefs, String page)
	{
		L6EditorAppHelp help = (L6EditorAppHelp)g_instances.get(help_class);
		if (help == null)
		{
			try
			{
				// Any failure, such as no matching constructor or an exception from
				// SetupHelpPages, is reported, and the window is neither shown nor remembered.
				help = (L6EditorAppHelp)help_class.getConstructor(new Class[] { L6PreferenceManager.class, String.class })
					.newInstance(new Object[] { prefs, page });
			}
			catch (Exception e)
			{
				L6Dbg.ex(e, "Could not open the help window!");
				return;
			}
			g_instances.put(help_class, help);
		}
		else
		{
			// A new window already showed its page in its constructor; only an existing one needs
			// to switch.
			help.ShowPage(page);
		}
		help.Show();
		help.toFront();
	}

	protected L6EditorAppHelp(L6PreferenceManager prefs, String page)
	{
		super((L6EditorAppConfig.APP_NAME == null) ? "Help" : L6EditorAppConfig.APP_NAME + " Help", WindowConstants.DISPOSE_ON_CLOSE);
		m_prefs = prefs;
		m_page_panel.SetAbsoluteLayout();
		m_bottom_panel.Add(new L6ActionButton("Close", this, kCLOSE));
		
		// Runs inside the superclass constructor, so the subclass's own field initialisers have
		// not run yet when SetupHelpPages is called.
		SetupHelpPages();
		
		// The page area takes the size of the largest page, so pack fits every page and the window
		// never resizes when switching.
		m_page_panel.SetSize(m_page_width, m_page_height);
		L6Panel panel = GetPanel();
		panel.SetBorderLayout(0, 0);
		panel.Add(m_button_panel, BorderLayout.NORTH);
		panel.Add(m_page_panel, BorderLayout.CENTER);
		panel.Add(m_bottom_panel, BorderLayout.SOUTH);
		ShowPage(page);
		setResizable(false);
		pack();
		CenterOnScreen();
	}

	/** Adds the pages and their buttons; called once by the constructor. */
	protected abstract void SetupHelpPages();

	protected L6PreferenceManager GetPrefs()
	{
		return m_prefs;
	}

	/** Sets the path, relative to the subclass's package, that image names are resolved against. */
	protected void SetImagePath(String path)
	{
		m_image_path = path;
	}

	protected L6Image GetImage(String name)
	{
		return new L6Image(getClass(), m_image_path + name);
	}

	protected L6Image[] GetImageArray(String name, int horzsegs, int vertsegs)
	{
		return L6ImageLoader.LoadImageGrid(getClass(), m_image_path + name, horzsegs, vertsegs);
	}

	/** button_imgs: the page button's up and down images */
	protected void AddHelpPage(String name, Component page, L6Image button_imgs[])
	{
		// A size already set on the page wins; otherwise its preferred size is used. All pages sit
		// at 0,0 on top of each other, and the manager shows one.
		int w = (page.getWidth() > 0) ? page.getWidth() : page.getPreferredSize().width;
		int h = (page.getHeight() > 0) ? page.getHeight() : page.getPreferredSize().height;
		m_page_panel.Add(page, 0, 0, w, h);
		m_page_width = Math.max(m_page_width, w);
		m_page_height = Math.max(m_page_height, h);
		L6ToggleActionButton button = new L6ToggleActionButton(button_imgs, L6ToggleActionButton.IMGARRAY_UP_DOWN, null, null);
		button.setToolTipText(name);
		m_button_panel.Add(button);
		// A page's index in m_page_names matches its index in m_manager, which ShowPage relies on.
		// Spacers go only into the button row, so they do not shift these indices.
		m_page_names.add(name);
		m_manager.AddPanel(page, button);
	}

	protected void AddHelpPage(String name, L6Image page, L6Image button_imgs[])
	{
		AddHelpPage(name, new L6ImageLabel(page), button_imgs);
	}

	protected void AddButtonSpacer(int px)
	{
		m_button_panel.Add(Box.createHorizontalStrut(px));
	}

	protected void AddToBottomPanel(Component c)
	{
		m_bottom_panel.Add(c);
	}

	private void ShowPage(String name)
	{
		int page = m_page_names.indexOf(name);
		// A null or unknown name shows the first page.
		m_manager.ShowPanel((page < 0) ? 0 : page);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand() == kCLOSE)
			Close(true);
	}

	public void OnClose(WindowEvent e)
	{
	}

	public void OnDestroy()
	{
		// getClass() is the help_class the window was created from, so this drops the right entry.
		g_instances.remove(getClass());
	}
}
